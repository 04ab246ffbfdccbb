/*
 * Requests the current FN report from the KKT through KKTHelper, shows its lines in a list, and
 * lets the user print, share or save it. onCreateView builds the binding, list adapter, menu
 * provider and save launcher, and loads connection and cashier data from shared preferences.
 * onViewStateRestored then starts doRequestReport, and its callback sleeps briefly before posting
 * the UI update to the main looper. While a request or print is running, mHomeButtonEnabled is
 * false, which blocks back and home navigation. mShareString holds the text of the last successful
 * report for share and save, and the operations menu item is enabled only after a success.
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
import ru.brivoria.merc119util.databinding.FragmKktReportFnCurrentBinding;
import ru.brivoria.merc119util.fr.CashierInfo;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.report.ReportItemSimpleArrayAdapter;

public class KKTReportFnCurrentFragment extends Fragment
{
    /**
     * Holds the view binding. It is non-null only between onCreateView and onDestroyView, so code
     * posted from callbacks must check it first.
     */
    private FragmKktReportFnCurrentBinding binding;

    private SharedPreferences mSharedPreferences;

    /**
     * Filled from preferences in onCreateView. Its readTimeoutConstant is overwritten before each
     * call: 15000 for the report request and 10000 for printing.
     */
    KKTConnectionParams mConnParams;
    CashierInfo mCashierInfo;
    /**
     * Taken from the "fnNum" argument and used only to build the suggested file name when saving.
     */
    String mFnNum;
    /**
     * The backing list of the adapter, so every change to it must be followed by
     * notifyDataSetChanged on the adapter.
     */
    ArrayList<String> mReport;
    ReportItemSimpleArrayAdapter mReportItemSimpleArrayAdapter;
    /**
     * The report lines joined with "\n", each line ending with one. For example, ["A", "B"] gives
     * "A\nB\n". It stays empty until a request succeeds, and share and save send it as it is.
     */
    String mShareString = "";

    /**
     * Registered inside onCreateView, before the fragment is started, as the Activity Result API
     * requires. The result goes to SaveDialogActivityResultCallback.
     */
    ActivityResultLauncher<Intent> mSaveDialogLauncher;

    /**
     * Stays null until the menu provider creates the menu, which is why every use is null-checked.
     */
    private MenuItem miOpers;
    /**
     * Set to false while the KKT is working and back to true when the result is shown. Both the
     * system back callback and the home menu item read it.
     */
    private boolean mHomeButtonEnabled = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = FragmKktReportFnCurrentBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mFragMenuProvider = new FragMenuProvider();
        // Tying the provider to the view lifecycle removes the menu entries when the view is
        // destroyed.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        // Starts hidden; doRequestReport shows the progress bar when the request begins.
        binding.progressBar.setVisibility(View.INVISIBLE);
        mReport = new ArrayList<>();
        mReportItemSimpleArrayAdapter = new ReportItemSimpleArrayAdapter(
                getActivity(),
                R.layout.report_item_simple,
                mReport);
        binding.reportListView.setAdapter(mReportItemSimpleArrayAdapter);
        binding.reportListView.setDivider(null);

        binding.procTextLabel.setText("");
        binding.procTextLabel.setVisibility(View.INVISIBLE);
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        // getArguments() must be non-null here, or this line throws a NullPointerException; a
        // missing "fnNum" key just gives null.
        mFnNum = getArguments().getString("fnNum");

        mSaveDialogLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new SaveDialogActivityResultCallback());

        //  параметры подключения к ККТ

        mConnParams = new KKTConnectionParams();
        // Loads the host and other connection fields that KKTHelper needs for every operation.
        mConnParams.fromPreferences(mSharedPreferences);

        mCashierInfo = new CashierInfo();
        // Cashier name and INN come from preferences, with resource defaults when they were never
        // set.
        mCashierInfo.cashierName = mSharedPreferences.getString(
                "cashier_name",
                getResources().getString(R.string.app_setup_cashier_name_def_val)
        );
        mCashierInfo.cashierINN = mSharedPreferences.getString(
                "cashier_inn",
                getResources().getString(R.string.app_setup_cashier_inn_def_val)
        );

        return root;
    }

    /**
     * Registers the back callback with the activity's dispatcher without a lifecycle owner, so
     * onDestroy has to remove it explicitly. It also disables the navigation view, and onDestroy
     * enables it again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity)getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy()
    {
        mSysBackPressedCallback.remove();

        ((MainActivity)getActivity()).navViewEnable();

        super.onDestroy();
    }

    /**
     * Runs after onCreateView each time the view is created, so the report is requested again
     * whenever the view is rebuilt. By then the binding and adapter that doRequestReport uses
     * already exist.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        doRequestReport();

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The binding is released with the view. The delayed result handlers check it for null
        // before use.
        binding = null;
    }

    OnSysBackPressedCallback mSysBackPressedCallback = null;

    /**
     * Created enabled, so it intercepts every system back press. While an operation is running the
     * press is swallowed; otherwise the navigation back stack is popped.
     */
    private class OnSysBackPressedCallback extends OnBackPressedCallback
    {
        public OnSysBackPressedCallback(boolean enabled)
        {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed()
        {
            if(!mHomeButtonEnabled)
            {
                return;
            }

            ((MainActivity)getActivity()).getNavController().popBackStack();

        }
    }

    /**
     * This button becomes visible only after a failed request or print and then navigates up.
     */
    private class BackButtonOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            ((MainActivity) getActivity()).getNavController().navigateUp();
        }
    }

    private FragMenuProvider mFragMenuProvider;
    public class FragMenuProvider implements MenuProvider
    {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater)
        {
            // The operations item starts disabled and is enabled only when a report or print
            // succeeds.
            miOpers = menu.findItem(R.id.action_opers);
            miOpers.setEnabled(false);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem)
        {
            // Returning true while busy consumes the home press, so no up navigation happens.
            // Returning false lets the activity handle it normally.
            if (menuItem.getItemId() == android.R.id.home)
            {
                return !mHomeButtonEnabled;
            }

            if (menuItem.getItemId() == R.id.action_opers)
            {
                // A disabled item is consumed and does nothing, so the sheet cannot open before a
                // report exists.
                if(!menuItem.isEnabled())
                {
                    return true;
                }

                // Opens a bottom sheet with print, share and save buttons, each wired the same way
                // below.
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                        getActivity(),
                        com.google.android.material.R.style.Theme_Material3_DayNight_BottomSheetDialog);
                bottomSheetDialog.setContentView(R.layout.kkt_report_fn_opers_bottom_menu);

                Button printMi = bottomSheetDialog.findViewById(R.id.kkt_report_fn_print_mi);
                printMi.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The sheet closes 100 after the tap through postDelayed, while the chosen
                        // action starts right away.
                        view.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        doPrintReport();
                    }
                });

                Button ShareMi = bottomSheetDialog.findViewById(R.id.kkt_report_fn_share_mi);
                ShareMi.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        view.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        doShareReport();
                    }
                });

                Button SaveMi = bottomSheetDialog.findViewById(R.id.kkt_report_fn_save_mi);
                SaveMi.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        view.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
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
        public void onPrepareMenu(Menu menu)
        {
        }
    }

    /**
     * Locks navigation and the menu, clears the old report, shows the progress state and asks
     * KKTHelper for the report. The anonymous callback finishes the work.
     */
    public void doRequestReport()
    {
        if(miOpers != null)
        {
            miOpers.setEnabled(false);
        }
        mHomeButtonEnabled = false;

        // Clearing here keeps a repeated request from appending to lines left over from an earlier
        // one.
        mReport.clear();
        mReportItemSimpleArrayAdapter.notifyDataSetChanged();

        binding.backButton.setVisibility(View.INVISIBLE);
        binding.reportListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);

        mConnParams.readTimeoutConstant = 15000;

        // Resolved before the call, so the callback does not need the fragment's resources when it
        // runs.
        final String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.requestReportFnCurrent(
                mConnParams,
                mCashierInfo,
                new KKTHelper.RequestReportFnResult()
        {
            @Override
            public void onResult(String[] reportStrings, boolean result, int errorCode, String errorString)
            {
                if(result)
                {
                    mShareString = "";
                    // Rebuilds the text for sharing and saving only on success, so a failed retry
                    // keeps the previous text.
                    for(int i = 0; i < reportStrings.length; i++)
                    {
                        mShareString += reportStrings[i] + "\n";
                    }
                    errorString = "Отчет получен";
                }
                else
                {
                    // Both sides are upper-cased to make the match case-insensitive, so "Read
                    // timeout" matches too. The matched error becomes noConnMsg, the connection
                    // name in «» quotes, a blank line, and then the original text.
                    if (errorString.toUpperCase().contains("failed to connect".toUpperCase())
                            || errorString.toUpperCase().contains("read timeout".toUpperCase()))
                    {
                        errorString = noConnMsg + " «" + mConnParams.name + "»\r\n\r\n" + errorString;
                    }
                }

                try
                {
                    // Waits 250 in the calling thread before posting the UI update. An
                    // interruption is rethrown as a RuntimeException.
                    Thread.sleep(250);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }

                // errorString is reassigned above, so it is not effectively final. This final copy
                // is what the posted Runnable captures.
                final String err = errorString;
                // The UI changes are posted to the main looper so they run on the UI thread. The
                // strings are added to the adapter's list there and the adapter is notified.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If the view was destroyed meanwhile, the result is dropped without
                        // touching any view.
                        if(binding == null)
                        {
                            return;
                        }
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        if(result)
                        {
                            binding.procTextLabel.setVisibility(View.INVISIBLE);
                            binding.reportListView.setVisibility(View.VISIBLE);
                            for(int i = 0; i < reportStrings.length; i++)
                            {
                                mReport.add(reportStrings[i]);
                            }
                            mReportItemSimpleArrayAdapter.notifyDataSetChanged();

                            if(miOpers!=null)
                            {
                                miOpers.setEnabled(true);
                            }
                        }
                        else
                        {
                            // On failure the operations item is hidden rather than just disabled,
                            // and the back button and error text are shown instead of the list.
                            if(miOpers!=null)
                            {
                                miOpers.setVisible(false);
                            }
                            binding.backButton.setVisibility(View.VISIBLE);
                            binding.procTextLabel.setVisibility(View.VISIBLE);
                            binding.procTextLabel.setText(err);
                        }
                        // Set only after the UI reflects the result, so navigation stays blocked
                        // until then.
                        mHomeButtonEnabled = true;
                    }
                });
            }
        });
    }

    /**
     * Follows the same lock, call, post and unlock pattern as doRequestReport, but with a 10000
     * timeout. The report list is not changed; it is only hidden during printing and shown again
     * on success.
     */
    public void doPrintReport()
    {
        if(miOpers != null)
        {
            miOpers.setEnabled(false);
        }
        mHomeButtonEnabled = false;

        binding.backButton.setVisibility(View.INVISIBLE);
        binding.reportListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("Печать отчета ...");
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);

        mConnParams.readTimeoutConstant = 10000;

        final String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.printReportFnCurrent(
                mConnParams,
                mCashierInfo,
                new KKTHelper.OperationResult()
        {
            @Override
            public void onResult(boolean result, int errorCode, String errorString)
            {
                if(result)
                {
                    errorString = "Отчет распечатан";
                }
                else
                {
                    if (errorString.toUpperCase().contains("failed to connect".toUpperCase())
                            || errorString.toUpperCase().contains("read timeout".toUpperCase()))
                    {
                        errorString = noConnMsg + " «" + mConnParams.name + "»\r\n\r\n" + errorString;
                    }
                }

                try
                {
                    Thread.sleep(250);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }

                final String err = errorString;
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(binding == null)
                        {
                            return;
                        }
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        if(result)
                        {
                            if(miOpers!=null)
                            {
                                miOpers.setEnabled(true);
                            }
                            binding.procTextLabel.setVisibility(View.INVISIBLE);
                            binding.reportListView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // On failure the list stays hidden. The label, already visible from
                            // the start of printing, shows the error.
                            if(miOpers!=null)
                            {
                                miOpers.setVisible(false);
                            }
                            binding.backButton.setVisibility(View.VISIBLE);
                            binding.procTextLabel.setText(err);
                        }
                        mHomeButtonEnabled = true;
                    }
                });
            }

        });
    }

    /**
     * Sends mShareString as plain text through the system chooser. The menu only allows this after
     * a successful request, so the text is not empty then.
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

    /**
     * Asks the system for a new document; a fnNum of "123" suggests "report_fn_current_123.txt".
     * The chosen location arrives in SaveDialogActivityResultCallback.
     */
    private void doSaveReport()
    {
        Intent saveFileIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        saveFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        saveFileIntent.setType("text/*");

        saveFileIntent.putExtra(Intent.EXTRA_TITLE, "report_fn_current_" + mFnNum + ".txt");

        mSaveDialogLauncher.launch(saveFileIntent);
    }

    public class SaveDialogActivityResultCallback implements androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>
    {
        @Override
        public void onActivityResult(androidx.activity.result.ActivityResult result)
        {
            // A cancelled picker or a missing result intent writes nothing and shows no message.
            if(result.getResultCode() == Activity.RESULT_OK)
            {
                if (result.getData() != null)
                {
                    Uri uri = result.getData().getData();
                    // Mode "wt" opens the document for writing and truncates any existing content.
                    // Try-with-resources closes both the stream and the descriptor.
                    try (ParcelFileDescriptor pfd = getActivity().getContentResolver().openFileDescriptor(uri, "wt");
                         FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor()))
                    {
                        // getBytes() uses the platform default charset, which is UTF-8 on Android.
                        fileOutputStream.write(mShareString.getBytes());

                        fileOutputStream.flush();
                    }
                    catch (Exception e)
                    {
                        // Any failure while opening or writing, including an exception from a null
                        // descriptor, ends here with a short toast.
                        Toast.makeText(getActivity(), "Не удалось сохранить файл", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
