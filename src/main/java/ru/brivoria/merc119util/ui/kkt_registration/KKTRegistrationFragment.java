/*
 * Shows the registration data of the KKT whose connection settings are stored in preferences, and
 * lets the user refresh it, share or save it, close the shift, or open the registration screen.
 * Each time the view is created, onViewStateRestored starts doGetRegistrationInfo. KKTHelper
 * answers through a callback, and the callback posts its UI changes to the main looper, checking
 * first that binding still exists. The mRegInfo and mStatInfo fields hold the last answer and
 * decide which menu actions are allowed. The mHomeButtonEnabled flag is cleared while a request
 * runs, and both the home item and the system back callback read it to block leaving the screen
 * until the answer arrives.
 */
package ru.brivoria.merc119util.ui.kkt_registration;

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
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktRegistrationBinding;
import ru.brivoria.merc119util.fr.CashierInfo;
import ru.brivoria.merc119util.fr.FiscalDocInfo;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.RegistrationInfo;
import ru.brivoria.merc119util.fr.StatusInfo;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.report.ReportItem;
import ru.brivoria.merc119util.ui.report.ReportItemArrayAdapter;

public class KKTRegistrationFragment extends Fragment {
    /**
     * Non-null only between onCreateView and onDestroyView; the posted callbacks test it for null
     * because a KKT answer can arrive after the view is gone.
     */
    private FragmKktRegistrationBinding binding;
    private FragMenuProvider mFragMenuProvider;
    private SharedPreferences mSharedPreferences;
    /**
     * Both menu items are looked up in onPrepareMenu and can still be null when a request starts,
     * so every use is guarded by a null check.
     */
    private MenuItem miRefresh;
    private MenuItem miOpers;
    /**
     * False while a KKT request is in flight; the system back callback and the home menu item both
     * read it and refuse to navigate until the posted result sets it back to true.
     */
    private boolean mHomeButtonEnabled = true;
    OnSysBackPressedCallback mSysBackPressedCallback = null;
    /**
     * Null until a successful read and reset to null on a failed one; the share, save and register
     * buttons are enabled only while it is set.
     */
    private RegistrationInfo mRegInfo = null;
    /**
     * Set only on success and left unchanged by a failed read, so it keeps the status from the
     * last successful answer.
     */
    private StatusInfo mStatInfo = null;
    /**
     * Null when preferences yield no usable KKT; doGetRegistrationInfo then returns at once.
     */
    KKTConnectionParams mConnParams;
    private FragmentManager mFragMan = null;
    CashierInfo mCashierInfo;
    ReportItemArrayAdapter mReportItemArrayAdapter;
    /**
     * The adapter holds this same list, so the code clears it or adds to it in place and then
     * calls notifyDataSetChanged.
     */
    ArrayList<ReportItem> mReport;
    ActivityResultLauncher<Intent> mSaveDialogLauncher;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmKktRegistrationBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mFragMan = getActivity().getSupportFragmentManager();

        mFragMenuProvider = new FragMenuProvider();
        // Registered with the view lifecycle owner, so the provider is removed together with the
        // view.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        binding.progressBar.setVisibility(View.INVISIBLE);

        mReport = new ArrayList<ReportItem>();
        mReportItemArrayAdapter = new ReportItemArrayAdapter(getActivity(), R.layout.report_item, mReport);
        binding.reportListView.setAdapter(mReportItemArrayAdapter);

        binding.procTextLabel.setText("");
        binding.procTextLabel.setVisibility(View.INVISIBLE);

        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        binding.beginRegButton.setOnClickListener(new BeginRegButtonOnClickListener());

        // Its result is handled by SaveDialogActivityResultCallback, which writes the file that
        // doSaveRegistrationInfo asks the user to create.
        mSaveDialogLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new SaveDialogActivityResultCallback());

        // Cashier name and INN come from preferences, falling back to resource defaults;
        // doCloseShift passes them to the KKT.
        mCashierInfo = new CashierInfo();
        mCashierInfo.cashierName =
                mSharedPreferences.getString("cashier_name",
                        getResources().getString(R.string.app_setup_cashier_name_def_val));
        mCashierInfo.cashierINN =
                mSharedPreferences.getString("cashier_inn",
                        getResources().getString(R.string.app_setup_cashier_inn_def_val));

        mConnParams = new KKTConnectionParams();
        // When fromPreferences returns false the params are dropped and a message is shown whose
        // listener pops the back stack on whatever button is pressed, leaving the screen.
        if(!mConnParams.fromPreferences(mSharedPreferences)) {
            mConnParams = null;
            MessageBox.make(getActivity().getSupportFragmentManager())
                .show(
                    "",
                    getResources().getString(R.string.message_empty_kkt_list),
                    0,
                    new MessageBox.MessageBoxResultListener() {
                        @Override
                        public void onResultListener(MessageBox messageBox, int buttonResult) {
                            ((MainActivity) getActivity()).getNavController().popBackStack();
                        }
                    }
                );
        }

        return root;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created enabled, so every system back press comes here rather than to the default
        // handling.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity)getActivity()).navViewDisable();
    }
    @Override
    public void onDestroy() {
        // Unhooks the back callback from the activity's dispatcher before the fragment goes away.
        mSysBackPressedCallback.remove();

        ((MainActivity)getActivity()).navViewEnable();
        super.onDestroy();
    }
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after every onCreateView, so the registration data is read again each time the view
        // is rebuilt.
        doGetRegistrationInfo();
        super.onViewStateRestored(savedInstanceState);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Locks navigation and the menu, clears the list and shows the waiting text with the progress
     * bar, then requests registration and status info. The answer is turned into report rows on
     * the callback thread and applied on the main thread.
     */
    public void doGetRegistrationInfo() {
        if(mConnParams == null) {
            binding.procTextLabel.setText("");
            return;
        }

        mHomeButtonEnabled = false;
        if(miOpers != null) miOpers.setEnabled(false);
        if(miRefresh != null) miRefresh.setEnabled(false);

        mReport.clear();
        mReportItemArrayAdapter.notifyDataSetChanged();
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.beginRegButton.setVisibility(View.INVISIBLE);
        binding.reportListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);

        // 15000 is written before this request, and doCloseShift writes 10000 into the same
        // object, so each operation sets its own value and does not rely on the one left behind.
        mConnParams.readTimeoutConstant = 15000;
        // Read on the calling thread before the request, so the callback does not need fragment
        // resources.
        final String noConnectionMessage = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.getRegistrationInfo(mConnParams, 0, new KKTHelper.GetRegistrationInfoResult() {
            @Override
            public void onResult(RegistrationInfo regInfo, StatusInfo statusInfo, boolean success, int resultCode, String errText) {
                // Filled on the callback thread; only the posted block touches the views and
                // mReport.
                final ArrayList<ReportItem> items = new ArrayList<ReportItem>();
                if(success) {
                    mRegInfo = regInfo;
                    mStatInfo = statusInfo;
                    // Cleared on success so the posted block receives an empty text.
                    errText = "";
                    // A title row and an empty row are added above the data only when the device
                    // is registered.
                    if(mRegInfo.isRegistered) {
                        items.add(new ReportItem("Текущая регистрация", "", true));
                        items.add(new ReportItem("", ""));
                    }
                    // The posted block adds these rows to mReport, the list the adapter holds; it
                    // was cleared before the request, so entries do not pile up across refreshes.
                    mRegInfo.toReport(items);
                }
                else {
                    mRegInfo = null;
                    // Matching is case-insensitive: a text such as "Read Timeout" matches, and it
                    // becomes the no-connection message, the KKT name in «», a blank line and then
                    // the original text.
                    if(errText.toUpperCase().contains("failed to connect".toUpperCase()) ||
                            errText.toUpperCase().contains("read timeout".toUpperCase())) {
                        errText = noConnectionMessage +
                                " «" + mConnParams.name + "»" + "\r\n\r\n" + errText;
                    }
                }
                // All the work happens in the constructor, so creating the instance below is what
                // waits and posts the UI update.
                class Task {
                    private boolean mSuccess;
                    private String mErrText;
                    public Task(boolean success, String errText) {
                        mSuccess = success;
                        mErrText = errText;

                        // Waits 250 ms on the thread that calls onResult, then applies the result
                        // on the UI thread through the main looper.
                        try{ Thread.sleep(250); } catch (Exception e) { throw new RuntimeException(e); }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // If the view is gone, only the navigation lock is released, so
                                // back still works for the fragment.
                                if(binding == null) { mHomeButtonEnabled = true; return; }
                                // The menu items are re-enabled on both outcomes, so a failed read
                                // can be retried through refresh.
                                if(miOpers != null) miOpers.setEnabled(true);
                                if(miRefresh != null) miRefresh.setEnabled(true);
                                binding.progressBar.setVisibility(View.INVISIBLE);
                                if(mSuccess) {
                                    if(miOpers != null) miOpers.setVisible(true);
                                    binding.procTextLabel.setVisibility(View.INVISIBLE);
                                    binding.reportListView.setVisibility(View.VISIBLE);
                                    // The begin-registration button appears only for an
                                    // unregistered device.
                                    if(!mRegInfo.isRegistered) binding.beginRegButton.setVisibility(View.VISIBLE);
                                    mReport.addAll(items);
                                    mReportItemArrayAdapter.notifyDataSetChanged();
                                }
                                else {
                                    // On failure the operations menu is hidden, because mRegInfo
                                    // is now null.
                                    if(miOpers != null) miOpers.setVisible(false);
                                    binding.reportListView.setVisibility(View.INVISIBLE);
                                    binding.procTextLabel.setText(mErrText);
                                    binding.procTextLabel.setVisibility(View.VISIBLE);
                                }
                                mHomeButtonEnabled = true;
                            }
                        });
                    }
                }
                Task t = new Task(success, errText);
            }
        });
    }

    /**
     * Hides itself and repeats the registration read.
     */
    private class BackButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            binding.backButton.setVisibility(View.INVISIBLE);
            doGetRegistrationInfo();
        }
    }

    /**
     * Opens the registration screen, passing the current data as an INI string under the "RegInfo"
     * key.
     */
    private class BeginRegButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only FN status values 100 and 101 let the code go on; any other value shows a
            // message and stops.
            if(mStatInfo.fnInfo.status != 100 && mStatInfo.fnInfo.status != 101) {
                MessageBox.make(mFragMan)
                        .show(
                                "",
                                "Текущее состояние ФН не позволяет выполнить регистрацию или перерегистрацию ККТ",
                                0,
                                null
                        );
                return;
            }
            Bundle params = new Bundle();
            params.putString("RegInfo", mRegInfo.toIniFile());
            ((MainActivity)getActivity()).getNavController().navigate(R.id.nav_kkt_registration_begin, params);
        }
    }

    /**
     * Builds plain text from the same rows as the on-screen list and hands it to the system share
     * chooser; it does nothing unless the device is registered.
     */
    private void doShareRegistrationInfo() {
        if(mRegInfo == null || !mRegInfo.isRegistered) return;
        ArrayList<ReportItem> report = new ArrayList<ReportItem>();
        mRegInfo.toReport(report);
        String text = "";
        for (ReportItem item : report) {
            // Rows that show only a name become a single line; others read "name :  value", for
            // example "A :  B\n".
            if(item.getViewOnlyName()) {
                text = text + item.getName() + "\n";
            }
            else {
                text = text + item.getName() + " :  " + item.getValue() + "\n";
            }
        }

        Intent share_Intent = new Intent();
        share_Intent.setAction(Intent.ACTION_SEND);
        share_Intent.putExtra(Intent.EXTRA_TEXT, text);
        share_Intent.setType("text/plain");

        // A null title leaves the chooser's heading to the system.
        Intent shareIntent = Intent.createChooser(share_Intent, null);
        startActivity(shareIntent);
    }

    /**
     * Asks the user where to create the file, suggesting "RegInfo_" plus kktNum plus ".cfg"; the
     * write happens later in SaveDialogActivityResultCallback.
     */
    public void doSaveRegistrationInfo() {
        if(mRegInfo == null || !mRegInfo.isRegistered) return;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, "RegInfo_" + mRegInfo.kktNum + ".cfg");
        mSaveDialogLauncher.launch(intent);
    }
    public class SaveDialogActivityResultCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled dialog or a missing result intent writes nothing.
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null) {
                    Uri uri;
                    uri = result.getData().getData();
                    try {
                        String iniStr = mRegInfo.toIniFile();
                        // Mode "wt" truncates any existing content; try-with-resources closes both
                        // the stream and the descriptor.
                        try (ParcelFileDescriptor pfd = getActivity().getContentResolver().openFileDescriptor(uri, "wt");
                             FileOutputStream outStream = new FileOutputStream(pfd.getFileDescriptor())) {
                            // The INI text is written in WINDOWS-1251 rather than the platform
                            // default charset.
                            byte[] b = iniStr.getBytes(Charset.forName("WINDOWS-1251"));
                            outStream.write(b);
                            outStream.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, from opening the URI through to the write, ends in a short
                        // toast instead of an exception.
                        Toast.makeText(getActivity(), "Не удалось сохранить файл", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Runs when the user agrees to close the shift before registering. It locks navigation and the
     * menu, and disables the list rather than hiding it, while the request runs.
     */
    private void doCloseShift() {
        mHomeButtonEnabled = false;
        if(miOpers != null) miOpers.setEnabled(false);
        if(miRefresh != null) miRefresh.setEnabled(false);

        binding.reportListView.setEnabled(false);
        binding.progressBar.setVisibility(View.VISIBLE);

        mConnParams.readTimeoutConstant = 10000;
        final String noConnectionMessage = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.closeShift(mConnParams, mCashierInfo, true, new KKTHelper.CloseOpenShiftResult() {
            @Override
            public void onResult(FiscalDocInfo docInfo, int docNumber, boolean success, int status, String errText) {
                String finalErrText;
                // Connection and timeout errors are replaced by the plain no-connection message
                // without the KKT name; other errors are shown as they are.
                if(!success) {
                    if (errText.toUpperCase().contains("failed to connect".toUpperCase()) ||
                            errText.toUpperCase().contains("read timeout".toUpperCase())) {
                        finalErrText = noConnectionMessage;
                    }
                    else {
                        finalErrText = errText;
                    }
                }
                else {
                    // Updating the cached status lets the next registration tap pass the
                    // open-shift check without a refresh.
                    mStatInfo.shiftInfo.isOpen = false;
                    finalErrText = "Смена закрыта";
                }
                // Waits 500 ms on the thread that calls onResult, then posts the UI update through
                // the main looper.
                try { Thread.sleep(500); } catch (Exception e) { throw new RuntimeException(e); }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(binding == null) { mHomeButtonEnabled = true; return; }
                        mHomeButtonEnabled = true;
                        if(miRefresh != null) miRefresh.setEnabled(true);
                        if(miOpers != null) miOpers.setEnabled(true);
                        binding.reportListView.setEnabled(true);
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        // A duration of 1000 is taken as milliseconds, so the result is shown for
                        // about a second.
                        Snackbar.make(binding.reportListView, finalErrText, 1000).show();
                    }
                });
            }
        });
    }

    /**
     * Adds no items of its own in onCreateMenu; it only takes the existing refresh and operations
     * items and handles their clicks.
     */
    public class FragMenuProvider implements MenuProvider {
        Toast toast;

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        }
        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            // The items are fetched again on each prepare so the fields point at the current menu.
            miOpers = menu.findItem(R.id.action_opers);
            miRefresh = menu.findItem(R.id.action_refresh);
        }
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            if(menuItem.getItemId() == android.R.id.home) {
                // Returning true while navigation is locked consumes the home click, so no up
                // navigation happens during a request.
                return !mHomeButtonEnabled;
            }
            else if(menuItem.getItemId() == R.id.action_refresh) {
                doGetRegistrationInfo();
            }
            else if(menuItem.getItemId() == R.id.action_opers) {
                // The operations item is disabled during a request; a tap on it is consumed and
                // nothing opens.
                if(!menuItem.isEnabled()) return true;
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                        getActivity(),
                        com.google.android.material.R.style.Theme_Material3_DayNight_BottomSheetDialog);
                bottomSheetDialog.setContentView(R.layout.kkt_registration_bottom_menu);

                Button regPerregBtn = bottomSheetDialog.findViewById(R.id.kkt_registration_reg_mi);
                // Enabled only after a successful read; the label depends on whether the device is
                // already registered.
                regPerregBtn.setEnabled(mRegInfo != null);
                if(mRegInfo != null) {
                    if (!mRegInfo.isRegistered) {
                        regPerregBtn.setText("Регистрировать ККТ");
                    }
                    else {
                        regPerregBtn.setText("Перерегистрировать ККТ");
                    }
                }
                regPerregBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The sheet is dismissed 100 ms later while the click handling goes on at
                        // once.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() { bottomSheetDialog.dismiss(); }
                        }, 100);
                        if(mStatInfo.fnInfo.status != 100 && mStatInfo.fnInfo.status != 101) {
                            MessageBox.make(mFragMan)
                                    .show(
                                            "",
                                            "Текущее состояние ФН не позволяет выполнить регистрацию или перерегистрацию ККТ",
                                            0,
                                            null
                                    );
                            return;
                        }

                        // With an open shift the user is offered to close it; only a button result
                        // of 2 starts doCloseShift, and registration must then be chosen again.
                        if(mStatInfo.shiftInfo.isOpen) {
                            MessageBox.make(mFragMan)
                                    .show(
                                            "",
                                            "Необходимо закрыть кассовую смену\n\nСделать это сейчас?",
                                            2,
                                            new MessageBox.MessageBoxResultListener() {
                                                @Override
                                                public void onResultListener(MessageBox messageBox, int buttonResult) {
                                                    if(buttonResult == 2) {
                                                        doCloseShift();
                                                    }
                                                }
                                            }
                                    );
                            return;
                        }
                        Bundle params = new Bundle();
                        params.putString("RegInfo", mRegInfo.toIniFile());
                        ((MainActivity)getActivity()).getNavController().navigate(R.id.nav_kkt_registration_begin, params);
                    }
                });

                Button shareBtn = bottomSheetDialog.findViewById(R.id.kkt_registration_share_mi);
                // Like the save button, it is enabled once data is present, but
                // doShareRegistrationInfo also returns at once for an unregistered device.
                shareBtn.setEnabled(mRegInfo != null);
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() { bottomSheetDialog.dismiss(); }
                        }, 100);
                        doShareRegistrationInfo();
                    }
                });

                Button saveBtn = bottomSheetDialog.findViewById(R.id.kkt_registration_save_mi);
                saveBtn.setEnabled(mRegInfo != null);
                saveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() { bottomSheetDialog.dismiss(); }
                        }, 100);
                        doSaveRegistrationInfo();
                    }
                });
                bottomSheetDialog.show();

                return true;
            }
            return false;
        }
    }

    /**
     * Because it is always enabled, a back press during a request is swallowed rather than passed
     * on to the default handling.
     */
    private class OnSysBackPressedCallback extends OnBackPressedCallback {
        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            if(mHomeButtonEnabled)
                ((MainActivity)getActivity()).getNavController().popBackStack();
        }
    }
}
