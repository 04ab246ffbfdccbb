/*
 * Fetches a fiscal-drive registration report from the cash register through KKTHelper, shows its
 * lines in a list, and lets the user print it on the device, share it as text or save it to a
 * document. The request starts from onViewStateRestored, using connection settings read from the
 * default shared preferences and the registration number and drive number from the fragment
 * arguments. Each helper callback builds its result, waits briefly, then posts its UI changes to
 * the main looper. mHomeButtonEnabled blocks both back paths while an operation runs. miOpers
 * stays disabled until a report arrives. mShareString holds the text reused by share and save.
 */
package ru.brivoria.merc119util.ui.kkt_report_fn;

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
import ru.brivoria.merc119util.databinding.FragmKktReportFnRegBinding;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.report.ReportItemSimpleArrayAdapter;

/**
 * Hides the navigation view for its whole lifetime and takes over the system back action, so the
 * user leaves only through back or up once no operation is running.
 */
public class KKTReportFnRegFragment extends Fragment {

    /**
     * Set to null in onDestroyView; the posted UI runnables check it because the helper callbacks
     * can finish after the view is gone.
     */
    private FragmKktReportFnRegBinding binding;
    private SharedPreferences mSharedPreferences;
    private FragMenuProvider mFragMenuProvider;

    /**
     * Backed by mReport, so every change to that list must be followed by notifyDataSetChanged for
     * the list view to show it.
     */
    ReportItemSimpleArrayAdapter mReportItemSimpleArrayAdapter;
    ArrayList<String> mReport;
    /**
     * Null until the menu provider's onCreateMenu runs, which is why every use is null-checked.
     */
    private MenuItem miOpers;
    /**
     * Rebuilt only on a successful request. Share and save are reachable only through miOpers,
     * which is enabled only after success.
     */
    String mShareString = "";
    /**
     * Read from the "regNum" argument; 0 is shown as the current registration rather than a
     * numbered one.
     */
    int mRegNum;
    String mFnNum;
    KKTConnectionParams mConnParams;
    /**
     * False from the start of a request or print until its result is posted. While false, the home
     * item is consumed and the system back press does nothing.
     */
    private boolean mHomeButtonEnabled = true;
    ActivityResultLauncher<Intent> mSaveDialogLauncher;
    /**
     * Registered in onCreate and removed in onDestroy, so it lives exactly as long as the fragment
     * instance.
     */
    OnSysBackPressedCallback mSysBackPressedCallback = null;
    /**
     * Builds the initial waiting state: progress, label and back button hidden, list empty.
     * getArguments must be non-null here; a missing "regNum" reads as 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FragmKktReportFnRegBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mFragMenuProvider = new FragMenuProvider();
        // Bound to the view lifecycle owner, so the provider is removed automatically when the
        // view is destroyed.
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
        mRegNum = getArguments().getInt("regNum");
        mFnNum = getArguments().getString("fnNum");

        // Save-dialog results are routed to SaveDialogActivityResultCallback.
        mSaveDialogLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SaveDialogActivityResultCallback());

        mConnParams = new KKTConnectionParams();
        // Loaded each time the view is created. Each operation then overwrites only
        // readTimeoutConstant before use.
        mConnParams.fromPreferences(mSharedPreferences);

       return root;
    }

    /**
     * Pairs with onDestroy: the back callback is added and the navigation view disabled here, then
     * both are undone there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Регистрируем обработчик нажатия кнопки Назад
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);
        ((MainActivity)getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy() {
        // Убираем обработчик нажатия кнопки Назад
        mSysBackPressedCallback.remove();
        ((MainActivity)getActivity()).navViewEnable();
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs each time the view is created, so returning to this screen or recreating it repeats
        // the request to the register.
        doRequestReport(mRegNum);
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Clears the list and shows the waiting state, then asks KKTHelper for the report with a 15 s
     * read timeout. On success the first row is a heading, for example "Номер регистрации: 3" for
     * regNum 3, followed by each returned line. The same text, joined with newlines, becomes
     * mShareString. On failure only the error text is shown.
     */
    public void doRequestReport(int regNumMode) {
        if (miOpers != null) { miOpers.setEnabled(false); }
        mHomeButtonEnabled = false;
        final int regNum = regNumMode;
        mReport.clear();
        mReportItemSimpleArrayAdapter.notifyDataSetChanged();
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.reportListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);

        mConnParams.readTimeoutConstant = 15000;
        // Read on the calling thread so the callback needs no fragment resources, which
        // getResources cannot supply once the fragment is detached.
        final String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.requestReportFnRegistration(mConnParams, regNum, new KKTHelper.RequestReportFnResult() {
            @Override
            public void onResult(String[] rep_data, boolean result, int err_no, String err_text) {
                final ArrayList<String> rows = new ArrayList<>();
                if (result) {
                    String reportPref;
                    if (regNum == 0) {
                        reportPref = "Текущая регистрация";
                    } else {
                        reportPref = "Номер регистрации: " + Integer.toString(regNum);
                    }
                    mShareString = reportPref + "\n";
                    rows.add(reportPref);
                    for (int i = 0; i < rep_data.length; i++) {
                        rows.add(rep_data[i]);
                        mShareString += rep_data[i] + "\n";
                    }
                    err_text = "Отчет получен";
                } else {
                    // The match ignores case because both sides are uppercased, so "Read timeout"
                    // also matches. Only these two connection errors get the configured device
                    // name prepended, followed by a blank line.
                    if (err_text.toUpperCase().contains("failed to connect".toUpperCase()) ||
                        err_text.toUpperCase().contains("read timeout".toUpperCase())) {
                        err_text = noConnMsg + " «" + mConnParams.name + "»\r\n\r\n" + err_text;
                    }
                }
                // Blocks the callback's thread for 250 ms before posting. An interrupt is rethrown
                // unchecked.
                try {
                    // Короткая пауза перед обновлением интерфейса
                    Thread.sleep(250);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                final String err = err_text;
                // All view and adapter changes happen on the main thread. The rows are built off
                // it and only added to mReport here.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (binding == null) { return; }
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        if (result) {
                            binding.procTextLabel.setVisibility(View.INVISIBLE);
                            binding.reportListView.setVisibility(View.VISIBLE);
                            mReport.addAll(rows);
                            mReportItemSimpleArrayAdapter.notifyDataSetChanged();
                            if (miOpers != null) { miOpers.setEnabled(true); }
                        } else {
                            // After a failure the operations item is hidden for good and the
                            // on-screen back button becomes the way out. In either case the home
                            // and back paths are unblocked.
                            if (miOpers != null) { miOpers.setVisible(false); }
                            binding.backButton.setVisibility(View.VISIBLE);
                            binding.procTextLabel.setVisibility(View.VISIBLE);
                            binding.procTextLabel.setText(err);
                        }
                        mHomeButtonEnabled = true;
                    }
                });
            }
        }
        );
    }

    /**
     * Same flow as doRequestReport but with a 5 s timeout. It leaves mReport untouched, so a
     * success simply shows the already loaded list again. On failure the label, still visible from
     * the start of the call, shows the error.
     */
    public void doPrintReport(int regNumMode) {
        if (miOpers != null) { miOpers.setEnabled(false); }
        mHomeButtonEnabled = false;
        final int regNum = regNumMode;
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.reportListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("Печать отчета ...");
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);

        mConnParams.readTimeoutConstant = 5000;
        final String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.printReportFnRegistration(mConnParams, regNum, new KKTHelper.OperationResult() {
                    @Override
                    public void onResult(boolean result, int err_no, String err_text) {
                        if (result) {
                            err_text = "Отчет распечатан";
                        } else {
                            if (err_text.toUpperCase().contains("failed to connect".toUpperCase()) ||
                                    err_text.toUpperCase().contains("read timeout".toUpperCase())) {
                                err_text = noConnMsg + " «" + mConnParams.name + "»\r\n\r\n" + err_text;
                            }
                        }
                        try {
                            // Короткая пауза перед обновлением интерфейса
                            Thread.sleep(250);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        final String err = err_text;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (binding == null) { return; }
                                binding.progressBar.setVisibility(View.INVISIBLE);
                                if (result) {
                                    if (miOpers != null) { miOpers.setEnabled(true); }
                                    binding.procTextLabel.setVisibility(View.INVISIBLE);
                                    binding.reportListView.setVisibility(View.VISIBLE);
                                } else {
                                    if (miOpers != null) { miOpers.setVisible(false); }
                                    binding.backButton.setVisibility(View.VISIBLE);
                                    binding.procTextLabel.setText(err);
                                }
                                mHomeButtonEnabled = true;
                            }
                        });
                    }
                }
        );
    }

    /**
     * Sends the cached report text through a system chooser with no title.
     */
    private void doShareReport() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, mShareString);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Suggests a file name built from the drive number and registration number, for example fnNum
     * 9999 and regNum 2 give report_fn_reg_9999_2.txt.
     */
    private void doSaveReport() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TITLE, "report_fn_reg_" + mFnNum + "_" + Integer.toString(mRegNum) + ".txt");
        mSaveDialogLauncher.launch(intent);
    }

    public class SaveDialogActivityResultCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            // -1 is Activity.RESULT_OK. A cancelled picker or a missing URI writes nothing.
            if (result.getResultCode() == -1 && result.getData() != null) {
                Uri uri;
                uri = result.getData().getData();
                // Mode "wt" truncates an existing document before writing. Both resources close
                // even when a write throws.
                try (ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "wt");
                     FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {
                    // String.getBytes uses the platform default charset, which is UTF-8 on
                    // Android, so the Cyrillic text is written as UTF-8.
                    fileOutputStream.write(mShareString.getBytes());
                    fileOutputStream.flush();
                } catch (Exception e) {
                    // Any failure while opening or writing only shows this short toast; nothing is
                    // retried.
                    Toast.makeText(getActivity(), "Не удалось сохранить файл", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Inflates no menu itself; it looks up action_opers in a menu the activity has already built
     * and keeps it disabled until a report arrives.
     */
    public class FragMenuProvider implements MenuProvider {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            miOpers = menu.findItem(R.id.action_opers);
            miOpers.setEnabled(false);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                // Returning true while an operation runs consumes the home click so navigation up
                // does not happen. Returning false lets the activity handle it normally.
                return ! mHomeButtonEnabled;
            } else
            if (item.getItemId() == R.id.action_opers) {
                // Clicks on a disabled item are swallowed so the sheet cannot open while busy or
                // before a report exists.
                if (!item.isEnabled()) { return true; }
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), com.google.android.material.R.style.Theme_Material3_DayNight_BottomSheetDialog);
                bottomSheetDialog.setContentView(R.layout.kkt_report_fn_opers_bottom_menu);

                Button buttonPrint = bottomSheetDialog.findViewById(R.id.kkt_report_fn_print_mi);
                buttonPrint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action starts right away, while the sheet closes 100 ms later from
                        // the clicked view's queue. The share and save buttons below follow the
                        // same pattern.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);
                        doPrintReport(mRegNum);
                    }
                });

                Button buttonShare = bottomSheetDialog.findViewById(R.id.kkt_report_fn_share_mi);
                buttonShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);
                        doShareReport();
                    }
                });

                Button buttonSave = bottomSheetDialog.findViewById(R.id.kkt_report_fn_save_mi);
                buttonSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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

                return true;
            }
            return false;
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
        }
    }

    /**
     * The on-screen back button appears only after a failed request or print.
     */
    private class BackButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ((MainActivity)getActivity()).getNavController().navigateUp();
        }
    }

    /**
     * Stays enabled, so the system back press always reaches this callback. While an operation
     * runs it is swallowed; otherwise the navigation back stack is popped.
     */
    private class OnSysBackPressedCallback extends OnBackPressedCallback {
        /**
         * Callback for handling events related to the back button or back gesture.
         *
         * @param enabled The default enabled state for the callback.
         */
        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            if (mHomeButtonEnabled) {
                ((MainActivity)getActivity()).getNavController().popBackStack();
            }
        }
    }
}
