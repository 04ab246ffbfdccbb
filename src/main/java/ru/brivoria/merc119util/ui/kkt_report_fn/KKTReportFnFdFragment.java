/*
 * Shows one document, numbered by the "fdNum" argument, read from the device described by the
 * saved KKTConnectionParams, and lets the user print, share or save it. When the view state is
 * restored, doRequestDoc clears the list, shows a progress label and asks KKTHelper for the
 * document. The result callback fills mShareString and posts the list and label updates to the
 * main looper. While a request or print runs, mHomeButtonEnabled is false, which blocks both
 * system back and the toolbar home action. The operations item stays disabled until a request
 * succeeds; its bottom sheet calls doPrintDoc, doShareReport or doSaveReport, and the last two use
 * the text in mShareString.
 */
package ru.brivoria.merc119util.ui.kkt_report_fn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktReportFnFdBinding;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.report.ReportItemSimpleArrayAdapter;

public class KKTReportFnFdFragment extends Fragment {
    private FragmKktReportFnFdBinding binding;
    private SharedPreferences mSharedPreferences;
    private FragMenuProvider mFragMenuProvider;

    /**
     * Loaded from default shared preferences in onCreateView. doRequestDoc and doPrintDoc
     * overwrite its readTimeoutConstant before each call, and connection error messages quote its
     * name.
     */
    KKTConnectionParams mConnParams;
    /**
     * These three fields come from the arguments "fdNum", "fnNum" and "withTags". mFnNum is used
     * only in the suggested save file name. mWithTags picks requestFnDoc/printFnDoc over the Copy
     * variants.
     */
    int mFdNum;
    String mFnNum;
    boolean mWithTags = false;

    /**
     * Backing list of the adapter. It is cleared in doRequestDoc and refilled in the success
     * runnable, and each change is followed by notifyDataSetChanged.
     */
    ArrayList<String> mReport;
    ReportItemSimpleArrayAdapter mReportItemSimpleArrayAdapter;
    /**
     * Holds the report lines, each followed by "\n", and is rebuilt only on a successful request.
     * A failed request leaves the previous text, which share and save still send.
     */
    String mShareString = "";

    /**
     * Set in onCreateMenu, so it may still be null when the first request starts; the null checks
     * cover either order.
     */
    private MenuItem miOpers;

    /**
     * False while a request or print is in progress. The back callback and the home item check it
     * to keep the user here until the result arrives.
     */
    private boolean mHomeButtonEnabled = true;
    OnSysBackPressedCallback mSysBackPressedCallback = null;

    ActivityResultLauncher<Intent> mSaveDialogLauncher;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmKktReportFnFdBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mFragMenuProvider = new FragMenuProvider();
        // Tied to the view lifecycle owner, so the provider is removed when the view is destroyed
        // and added again when it is recreated.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        binding.progressBar.setVisibility(View.INVISIBLE);

        mReport = new ArrayList<>();
        mReportItemSimpleArrayAdapter = new ReportItemSimpleArrayAdapter(getActivity(), R.layout.report_item_simple, mReport);

        binding.reportListView.setAdapter(mReportItemSimpleArrayAdapter);
        binding.reportListView.setDivider(null);

        binding.procTextLabel.setText("");
        binding.procTextLabel.setVisibility(View.INVISIBLE);

        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        // A missing key gives the Bundle defaults: 0, null and false.
        mFdNum = getArguments().getInt("fdNum");
        mFnNum = getArguments().getString("fnNum");
        mWithTags = getArguments().getBoolean("withTags");

        // Registered on each view creation; the callback writes mShareString to the document the
        // user picks.
        mSaveDialogLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new SaveDialogActivityResultCallback());

        mConnParams = new KKTConnectionParams();
        mConnParams.fromPreferences(mSharedPreferences);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Системная кнопка Back
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        // The callback is created enabled and stays registered until onDestroy removes it, so it
        // receives every system back press. onDestroy also re-enables the nav view disabled here.
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity) getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy() {
        mSysBackPressedCallback.remove();
        ((MainActivity) getActivity()).navViewEnable();

        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs each time the view is rebuilt, including a return from the back stack, so the
        // document is fetched again and the list refilled from scratch.
        doRequestDoc();
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Callbacks that arrive after this see null and skip their UI updates.
        binding = null;
    }

    public void doRequestDoc() {
        if (miOpers != null)
            miOpers.setEnabled(false);

        mHomeButtonEnabled = false;

        // The list is emptied before the request, so the success runnable can append the lines
        // without duplicates.
        mReport.clear();
        mReportItemSimpleArrayAdapter.notifyDataSetChanged();

        binding.backButton.setVisibility(View.INVISIBLE);
        binding.reportListView.setVisibility(View.INVISIBLE);

        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);

        // A request waits with 15000 here, while printing sets 10000. The value stays in
        // mConnParams until the next operation changes it.
        mConnParams.readTimeoutConstant = 15000;

        if (mWithTags)
            KKTHelper.requestFnDoc(mConnParams, mFdNum, new RequestReportFnResult());
        else
            KKTHelper.requestFnDocCopy(mConnParams, mFdNum, new RequestReportFnResult());
    }

    public void doPrintDoc() {
        if (miOpers != null)
            miOpers.setEnabled(false);

        mHomeButtonEnabled = false;

        binding.backButton.setVisibility(View.INVISIBLE);
        binding.reportListView.setVisibility(View.INVISIBLE);

        binding.procTextLabel.setText("Печать документа ...");
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);

        mConnParams.readTimeoutConstant = 10000;

        // Printing does not touch mReport or mShareString, so the list shown before printing is
        // still valid afterwards.
        if (mWithTags)
            KKTHelper.printFnDoc(mConnParams, mFdNum, new OperationResult());
        else
            KKTHelper.printFnDocCopy(mConnParams, mFdNum, new OperationResult());

    }

    private void doShareReport() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mShareString);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        startActivity(shareIntent);
    }

    private void doSaveReport() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/*");
        // For example, mFnNum "123" and mFdNum 45 suggest "report_fn_fd_123_45.txt".
        intent.putExtra(Intent.EXTRA_TITLE, "report_fn_fd_" + mFnNum + "_" + Integer.toString(mFdNum) + ".txt");
        mSaveDialogLauncher.launch(intent);
    }

    private class RequestReportFnResult implements KKTHelper.RequestReportFnResult {
        // Read when the callback is created on the UI thread, before the request starts.
        private final String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);

        @Override
        public void onResult(String[] report, boolean result, int code, String strMsg) {
            // On success the lines are joined with a trailing newline each, so ["A", "B"] becomes
            // "A\nB\n".
            if (result) {
                mShareString = "";
                for (int i = 0; i < report.length; i++) {
                    mShareString += report[i] + "\n";
                }
                strMsg = "Отчет получен";
            } else {
                // The check ignores case. A message "Read timeout" becomes the no-connection text,
                // then the connection name in «», then a blank line, then "Read timeout".
                if ((strMsg.toUpperCase().contains("failed to connect".toUpperCase())) ||
                    (strMsg.toUpperCase().contains("read timeout".toUpperCase())))
                    strMsg = noConnMsg + " «" +
                            mConnParams.name + "»\r\n\r\n" + strMsg;
            }

            // The 250 ms wait runs on whichever thread calls onResult, before the UI update is
            // posted.
            try { Thread.sleep(250); } catch (Exception ex) { throw new RuntimeException(ex); }

            String finalStrMsg = strMsg;
            // All view changes are posted to the main looper so they run on the UI thread,
            // after the wait above.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The view may have been destroyed while the request ran.
                    if (binding == null)
                        return;
                    binding.progressBar.setVisibility(View.INVISIBLE);
                    // Lines are added to mReport here on the main thread rather than in onResult,
                    // so the adapter's list changes only on the UI thread.
                    if (result) {
                        binding.procTextLabel.setVisibility(View.INVISIBLE);
                        binding.reportListView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < report.length; i++)
                            mReport.add(report[i]);
                        mReportItemSimpleArrayAdapter.notifyDataSetChanged();
                        if (miOpers != null)
                            miOpers.setEnabled(true);
                    }
                    else {
                        // On failure the operations item is hidden rather than disabled, and the
                        // back button becomes visible under the error text.
                        if (miOpers != null)
                            miOpers.setVisible(false);
                        binding.backButton.setVisibility(View.VISIBLE);
                        binding.procTextLabel.setVisibility(View.VISIBLE);
                        binding.procTextLabel.setText(finalStrMsg);
                    }
                    mHomeButtonEnabled = true;
                }
            });
        }
    }

    /**
     * Same message handling as the request callback, but on success it only re-shows the list and
     * re-enables the operations item.
     */
    private class OperationResult implements KKTHelper.OperationResult {
        // Read when the callback is created on the UI thread, before printing starts.
        private final String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);

        @Override
        public void onResult(boolean result, int code, String strMsg) {
            if (result)
                strMsg = "Отчет распечатан";
            else {
                if ((strMsg.toUpperCase().contains("failed to connect".toUpperCase())) ||
                    (strMsg.toUpperCase().contains("read timeout".toUpperCase())))
                    strMsg = noConnMsg + " «" +
                            mConnParams.name + "»\r\n\r\n" + strMsg;
            }

            try { Thread.sleep(250); } catch (Exception ex) { throw new RuntimeException(ex); }

            String finalStrMsg = strMsg;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (binding == null)
                        return;
                    binding.progressBar.setVisibility(View.INVISIBLE);
                    if (result) {
                        if (miOpers != null)
                            miOpers.setEnabled(true);
                        binding.procTextLabel.setVisibility(View.INVISIBLE);
                        binding.reportListView.setVisibility(View.VISIBLE);
                    }
                    else {
                        if (miOpers != null)
                            miOpers.setVisible(false);
                        binding.backButton.setVisibility(View.VISIBLE);
                        // The label was already made visible in doPrintDoc, so only its text
                        // changes. The list stays hidden.
                        binding.procTextLabel.setText(finalStrMsg);
                    }
                    mHomeButtonEnabled = true;
                }
            });
        }
    }

    private class OnSysBackPressedCallback extends OnBackPressedCallback {
        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        /**
         * The callback stays enabled, so a back press while an operation runs is consumed and does
         * nothing.
         */
        @Override
        public void handleOnBackPressed() { if (mHomeButtonEnabled) ((MainActivity) getActivity()).getNavController().popBackStack(); }
    }

    private class BackButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).getNavController().navigateUp();
        }
    }

    public class SaveDialogActivityResultCallback
            implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult activityResult) {

            // A cancelled picker or missing data writes nothing.
            if (activityResult.getResultCode() == Activity.RESULT_OK) {
                if (activityResult.getData() != null) {

                    Uri uri = activityResult.getData().getData();
                    // Mode "wt" truncates an existing file. Try-with-resources closes the stream
                    // and then the descriptor.
                    try (
                        ParcelFileDescriptor pfd = getActivity().getContentResolver().
                                openFileDescriptor(uri, "wt");
                        FileOutputStream fileOutputStream =
                                new FileOutputStream(pfd.getFileDescriptor())) {
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        fileOutputStream.write(mShareString.getBytes());
                        fileOutputStream.flush();
                    } catch (Exception e) {
                        // Any failure while opening or writing, including a null descriptor, ends
                        // here with a short toast.
                        Toast.makeText(getActivity(), "Не удалось сохранить файл", Toast.LENGTH_SHORT).show();
                    }

                }
            }

        }
    }

    public class FragMenuProvider implements MenuProvider {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            miOpers = menu.findItem(R.id.action_opers);
            // The item starts disabled, so doRequestDoc's success path is what first enables it.
            miOpers.setEnabled(false);
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {

        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            // Returning true while busy consumes the home press and blocks up navigation.
            // Returning false lets the default handling go ahead.
            if (menuItem.getItemId() == android.R.id.home)
                return !mHomeButtonEnabled;
            else if (menuItem.getItemId() == R.id.action_opers) {
                // A tap on the disabled item is still reported as handled, but no sheet opens.
                if (menuItem.isEnabled()) {

                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(),
                            com.google.android.material.R.style.Theme_Material3_DayNight_BottomSheetDialog);
                    bottomSheetDialog.setContentView(R.layout.kkt_report_fn_opers_bottom_menu);

                    ((Button) bottomSheetDialog.findViewById(R.id.kkt_report_fn_print_mi)).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The sheet is dismissed 100 ms later, while printing starts
                                    // at once.
                                    view.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            bottomSheetDialog.dismiss();
                                        }
                                    }, 100);
                                    doPrintDoc();
                                }
                            });

                    ((Button) bottomSheetDialog.findViewById(R.id.kkt_report_fn_share_mi)).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same delayed dismissal as print; sharing starts a chooser
                                    // with no title.
                                    view.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            bottomSheetDialog.dismiss();
                                        }
                                    }, 100);
                                    doShareReport();
                                }
                            });

                    ((Button) bottomSheetDialog.findViewById(R.id.kkt_report_fn_save_mi)).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same delayed dismissal; the save picker's result is handled
                                    // by SaveDialogActivityResultCallback.
                                    view.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            bottomSheetDialog.dismiss();
                                        }
                                    }, 100);
                                    doSaveReport();
                                }
                            });

                    bottomSheetDialog.show();
                    // Consumed so no other provider handles the operations item.
                    return true;
                }
                else
                    return true;
            }
            else
                return false;
        }
    }
}
