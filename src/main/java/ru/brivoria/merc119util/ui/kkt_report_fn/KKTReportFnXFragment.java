/*
 * Shows an X report fetched from the KKT for the report type and FN number passed in the fragment
 * arguments, with connection settings read from shared preferences, and lets the user print, share
 * or save it from a bottom-sheet menu. Each time the view state is restored, doRequestReport
 * clears the list, shows a progress state and starts KKTHelper.requestReportX; its callback builds
 * mShareString, then posts the list and menu update to the main looper. While a KKT request or
 * print is running, mHomeButtonEnabled is false, and both the system back callback and the toolbar
 * home item check it to block leaving the screen. The operations item starts disabled and is
 * enabled only after a successful request or print. Share and save both use mShareString, which is
 * filled only by a successful request.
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
import ru.brivoria.merc119util.databinding.FragmKktReportFnXBinding;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.report.ReportItemSimpleArrayAdapter;

public class KKTReportFnXFragment extends Fragment
{
    /**
     * Set to null in onDestroyView; the posted result runnables check it, so a result that arrives
     * after the view is gone is dropped.
     */
    private FragmKktReportFnXBinding binding;
    private SharedPreferences mSharedPreferences;
    /**
     * Wraps the same mReport list, so adding lines to mReport and calling notifyDataSetChanged is
     * enough to refresh the list view.
     */
    ReportItemSimpleArrayAdapter mReportItemSimpleArrayAdapter;
    KKTConnectionParams mConnParams;
    ArrayList<String> mReport;
    /**
     * Report lines joined with "\n"; stays empty until a request succeeds, so share or save before
     * then send an empty text.
     */
    String mShareString = "";
    /**
     * Only used to build the suggested file name in doSaveReport.
     */
    String mFnNum;
    /**
     * Passed unchanged to both requestReportX and printReportX.
     */
    int mRepType;

    ActivityResultLauncher<Intent> mSaveDialogLauncher;

    /**
     * False while a KKT operation is in progress and set back to true in the result runnables,
     * whether the operation succeeded or failed.
     */
    private boolean mHomeButtonEnabled = true;

    private FragMenuProvider mFragMenuProvider;
    /**
     * Null until onCreateMenu runs, which is why every use below checks for null first.
     */
    private MenuItem miOpers;

    OnSysBackPressedCallback mSysBackPressedCallback = null;

    private class OnSysBackPressedCallback extends OnBackPressedCallback
    {
        public OnSysBackPressedCallback(boolean enabled)
        {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed()
        {
            // When navigation is blocked the back press is still consumed by this callback, so it
            // does nothing.
            if (mHomeButtonEnabled)
                ((MainActivity)getActivity()).getNavController().popBackStack();
        }
    }

    public class FragMenuProvider implements MenuProvider
    {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater)
        {
            // Starts disabled, so the operations sheet cannot be opened before a report has
            // arrived.
            miOpers = menu.findItem(R.id.action_opers);
            miOpers.setEnabled(false);
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu)
        {
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem)
        {
            if (menuItem.getItemId() == android.R.id.home)
            {
                // Returning true consumes the home click while busy; returning false leaves it for
                // the activity to handle.
                return !mHomeButtonEnabled;
            }

            if (menuItem.getItemId() == R.id.action_opers)
            {
                if (!menuItem.isEnabled())
                    return true;

                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), com.google.android.material.R.style.Theme_Material3_DayNight_BottomSheetDialog);
                bottomSheetDialog.setContentView(R.layout.kkt_report_fn_opers_bottom_menu);

                final Button        btnMenuPrint = bottomSheetDialog.findViewById(R.id.kkt_report_fn_print_mi);
                final Button        btnMenuShare = bottomSheetDialog.findViewById(R.id.kkt_report_fn_share_mi);
                final Button        btnMenuSave = bottomSheetDialog.findViewById(R.id.kkt_report_fn_save_mi);

                btnMenuPrint.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        // The sheet is dismissed 100 after the action has already started, because
                        // the action below runs at once.
                        view.postDelayed(new Runnable() {
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);
                        doPrintReport();
                    }
                });

                btnMenuShare.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        view.postDelayed(new Runnable() {
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);
                        doShareReport();
                    }
                });

                btnMenuSave.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        view.postDelayed(new Runnable() {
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = FragmKktReportFnXBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mFragMenuProvider = new FragMenuProvider();
        // Tied to the view lifecycle owner, so the menu provider is removed together with the
        // view.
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

        // Both arguments are read with getArguments(), so this fragment must always be navigated
        // to with an arguments bundle.
        mRepType = getArguments().getInt("repType");
        mFnNum = getArguments().getString("fnNum");

        mSaveDialogLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SaveDialogActivityResultCallback());

        mConnParams = new KKTConnectionParams();
        // Loads the connection settings once per view; the timeout fields set later change this
        // same object.
        mConnParams.fromPreferences(mSharedPreferences);

        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Added without a lifecycle owner, so it stays registered until it is removed explicitly
        // in onDestroy.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);
        ((MainActivity)getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy()
    {
        // Removes the back callback and turns the navigation view back on, undoing what onCreate
        // did.
        mSysBackPressedCallback.remove();
        ((MainActivity)getActivity()).navViewEnable();

        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        // Runs a fresh KKT request every time the view is created or recreated, not only the first
        // time.
        this.doRequestReport();

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Puts the screen into a busy state, empties the old report, and asks the KKT for a new one;
     * the result is shown by the runnable posted from the callback.
     */
    public void doRequestReport()
    {
        if (miOpers != null)
            miOpers.setEnabled(false);

        mHomeButtonEnabled = false;
        mReport.clear();
        mReportItemSimpleArrayAdapter.notifyDataSetChanged();
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.reportListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);

        // This is written into the shared mConnParams, so the value stays in place until
        // doPrintReport overwrites it with 10000.
        mConnParams.readTimeoutConstant = 15000;
        // The message is resolved before the request starts, so the callback does not need the
        // fragment's resources.
        final String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.requestReportX(mConnParams, mRepType, new KKTHelper.RequestReportFnResult()
        {
            @Override
            public void onResult(String[] report, boolean result, int errCode, String errDescr)
            {
                if (result)
                {
                    mShareString = "";
                    // Example: a report of {"A", "B"} gives "A\nB\n".
                    for(int i = 0; i < report.length; i++)
                    {
                        mShareString += report[i] + "\n";
                    }
                    errDescr = "Отчет получен";
                }
                else
                {
                    // The match ignores case, so "Read Timeout" also matches. The message then
                    // becomes the no-connection text, the connection name in «», a blank line, and
                    // the original error.
                    if (errDescr.toUpperCase().contains("failed to connect".toUpperCase()) || errDescr.toUpperCase().contains("read timeout".toUpperCase()) )
                        errDescr = noConnMsg + " «" + mConnParams.name +"»\r\n\r\n" + errDescr;
                }

                try {
                    // Blocks whichever thread calls onResult for 250 before the UI update is
                    // posted; an interruption is rethrown as RuntimeException.
                    Thread.sleep(250);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }

                // Effectively final copies of the reassigned parameters, needed because the
                // anonymous Runnable captures them.
                final String _errDescr = errDescr;
                final boolean _errResult = result;

                // Posting to the main looper keeps all view and adapter changes on the UI thread,
                // whichever thread delivered onResult.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (binding == null)
                            return;
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        if (_errResult) {
                            binding.procTextLabel.setVisibility(View.INVISIBLE);
                            binding.reportListView.setVisibility(View.VISIBLE);
                            // mReport was cleared at the start of the request, so the list now
                            // holds only the new report.
                            for (String line : report)
                                mReport.add(line);
                            mReportItemSimpleArrayAdapter.notifyDataSetChanged();
                            if (miOpers != null)
                                miOpers.setEnabled(true);
                        }
                        else
                        {
                            // On failure the item is hidden rather than disabled, and the back
                            // button is offered instead.
                            if (miOpers != null)
                                miOpers.setVisible(false);
                            binding.backButton.setVisibility(View.VISIBLE);
                            binding.procTextLabel.setVisibility(View.VISIBLE);
                            binding.procTextLabel.setText(_errDescr);
                        }
                        mHomeButtonEnabled = true;
                    }
                });

            }

        });
    }

    /**
     * Prints the report type on the KKT. mReport and mShareString are left untouched, so on
     * success the same list is simply shown again.
     */
    public void doPrintReport()
    {
        if (miOpers != null)
            miOpers.setEnabled(false);

        mHomeButtonEnabled = false;
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.reportListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("Печать отчета ...");
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);

        // Leaves 10000 in the shared mConnParams for any later call until doRequestReport sets
        // 15000 again.
        mConnParams.readTimeoutConstant = 10000;
        final String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.printReportX(mConnParams, mRepType, new KKTHelper.OperationResult()
        {
            @Override
            public void onResult(boolean result, int errCode, String errDescr)
            {
                if (result)
                {
                    errDescr = "Отчет распечатан";
                }
                else
                {
                    if (errDescr.toUpperCase().contains("failed to connect".toUpperCase()) || errDescr.toUpperCase().contains("read timeout".toUpperCase()) )
                        errDescr = noConnMsg + " «" + mConnParams.name +"»\r\n\r\n" + errDescr;
                }

                try {
                    Thread.sleep(250);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }

                final String _errDescr = errDescr;
                final boolean _errResult = result;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (binding == null)
                            return;
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        if (_errResult) {
                            if (miOpers != null)
                                miOpers.setEnabled(true);
                            binding.procTextLabel.setVisibility(View.INVISIBLE);
                            binding.reportListView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            if (miOpers != null)
                                miOpers.setVisible(false);
                            binding.backButton.setVisibility(View.VISIBLE);
                            // The label is still visible from the start of this method, so only
                            // its text is replaced here.
                            binding.procTextLabel.setText(_errDescr);
                        }
                        mHomeButtonEnabled = true;
                    }
                });
            }
        });

    }

    private class BackButtonOnClickListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            ((MainActivity)getActivity()).getNavController().navigateUp();
        }
    }

    /**
     * Sends the joined report text to any app that accepts plain text, through the system chooser
     * with no title.
     */
    private void doShareReport()
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mShareString);
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, null);
        startActivity(shareIntent);
    }

    private void doSaveReport()
    {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/*");
        // Example: an FN number of "123" suggests "report_fn_x_123.txt"; if the argument is null,
        // the name becomes "report_fn_x_null.txt".
        intent.putExtra(Intent.EXTRA_TITLE, "report_fn_x_" + mFnNum + ".txt");

        mSaveDialogLauncher.launch(intent);
    }

    /**
     * Writes mShareString to the document the user picked in the create-document dialog.
     */
    public class SaveDialogActivityResultCallback implements ActivityResultCallback<ActivityResult>
    {
        @Override
        public void onActivityResult(ActivityResult result)
        {
            // A cancelled dialog returns a result code other than RESULT_OK and is ignored without
            // any message.
            if (result.getResultCode() == Activity.RESULT_OK)
            {
                if ( (result.getData() == null) )
                {
                    return;
                }

                Uri fileUri = result.getData().getData();

                try
                {   // запись в файл
                    // Mode "wt" truncates any existing content before writing. try-with-resources
                    // closes the stream and the descriptor in reverse order.
                    try (ParcelFileDescriptor pfd = getActivity().getContentResolver().openFileDescriptor(fileUri, "wt");
                         FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor()))
                    {
                        // getBytes() uses the platform default charset, which is UTF-8 on Android.
                        fileOutputStream.write(mShareString.getBytes());
                        fileOutputStream.flush();
                    }
                }
                catch (Exception e)
                {
                    // Any failure while opening or writing the file ends up here and only shows a
                    // short toast.
                    Toast.makeText(getActivity(), "Не удалось сохранить файл", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
