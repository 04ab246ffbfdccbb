/*
 * Shows a status report read from the device described by the saved connection settings, with a
 * progress bar and a refresh menu item. onCreateView builds the report list and its adapter and
 * loads the connection parameters from default shared preferences; if that fails, the parameters
 * stay null and a message box pops back to the previous screen. onViewStateRestored and the
 * refresh item both call doGetStatusInfo, which clears the report, calls KKTHelper.getStatusInfo
 * and posts the result to the main looper. The mHomeButtonEnabled flag is false while a request is
 * pending, and the system back key and the home button are swallowed during that time.
 */
package ru.brivoria.merc119util.ui.kkt_state;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktStateBinding;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.StatusInfo;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.report.ReportItem;
import ru.brivoria.merc119util.ui.report.ReportItemArrayAdapter;

public class KKTStateFragment extends Fragment
{
    /**
     * The same list instance backs the adapter, so clearing or filling it only shows on screen
     * after notifyDataSetChanged.
     */
    ArrayList<ReportItem> mReport;
    ReportItemArrayAdapter mReportItemArrayAdapter;

    /**
     * Non-null only between onCreateView and onDestroyView; the posted runnable checks it before
     * touching any view.
     */
    private FragmKktStateBinding binding;

    private SharedPreferences mSharedPreferences;
    /**
     * Null when no device could be loaded from preferences; doGetStatusInfo then returns at once.
     */
    KKTConnectionParams mConnParams;
    private FragMenuProvider mFragMenuProvider;
    /**
     * Set in onPrepareMenu and null until the menu is prepared, so every use is guarded.
     */
    private MenuItem miRefresh;
    private MenuItem refreshMenuItem;
    /**
     * Read by the back callback and by the home menu handling; cleared at request start and set
     * again in the posted runnable.
     */
    private boolean mHomeButtonEnabled = true;
    OnSysBackPressedCallback mSysBackPressedCallback = null;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    )
    {

        binding = FragmKktStateBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mFragMenuProvider = new FragMenuProvider();
        // Tied to the view lifecycle owner, so the provider is removed when the view is destroyed.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        binding.progressBar.setVisibility(View.INVISIBLE);

        mReport = new ArrayList<>();
        mReportItemArrayAdapter = new ReportItemArrayAdapter(getActivity(), R.layout.report_item, mReport);
        binding.reportListView.setAdapter(mReportItemArrayAdapter);

        mConnParams = new KKTConnectionParams();
        // On failure, dismissing the message pops this screen; doGetStatusInfo still runs from
        // onViewStateRestored but sees null params and only clears the label.
        if (!mConnParams.fromPreferences(mSharedPreferences)) {
            mConnParams = null;
            MessageBox.make(getActivity().getSupportFragmentManager()).show("", getResources().getString(R.string.message_empty_kkt_list), 0, new MessageBox.MessageBoxResultListener() {
                @Override
                public void onResultListener(MessageBox thisMessageBox, int result) {
                    ((MainActivity)getActivity()).getNavController().popBackStack();
                }
            });
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered enabled for the fragment's whole life and removed in onDestroy, so every
        // system back press goes through handleOnBackPressed; navViewDisable here is paired with
        // navViewEnable in onDestroy.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);
        ((MainActivity) getActivity()).navViewDisable();
    }


    @Override
    public void onDestroy()
    {
        mSysBackPressedCallback.remove();
        ((MainActivity) getActivity()).navViewEnable();
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        // Runs after onCreateView, when binding and the adapter exist, so a request starts each
        // time the view is created.
        doGetStatusInfo();
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the binding makes a result that arrives after the view is gone skip all UI
        // updates.
        binding = null;
    }

    public void doGetStatusInfo()
    {
        if (mConnParams == null) {
            binding.procTextLabel.setText("");
            return; //Если мы здесь то мы еще не получили настройки
        }

        // Refresh stays disabled until the posted runnable enables it again, so a second request
        // cannot start while one is pending.
        if (miRefresh !=null)
            miRefresh.setEnabled(false);
        mHomeButtonEnabled = false;

        // Emptying the list first means a failed request leaves an empty report rather than stale
        // rows.
        mReport.clear();
        mReportItemArrayAdapter.notifyDataSetChanged();

        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.progressBar.setVisibility(View.VISIBLE);

        // This writes to the shared params object, so the value also holds for every later request
        // from this fragment.
        mConnParams.readTimeoutConstant = 15000;

        // Read here, while the fragment is attached, because getResources inside the later
        // callback would throw if the fragment had been detached by then.
        final String noConnectionMessage = getResources().getString(R.string.message_no_kkt_connection);

        KKTHelper.getStatusInfo(mConnParams, new KKTHelper.GetStatusInfoResult() {
            @Override
            public void onResult(StatusInfo statInfo, boolean operationResult, int resultCode, String resultDescription) {

                // On success the label is cleared. On failure, text containing "failed to connect"
                // or "read timeout" in any letter case gets the no-connection message and the
                // device name prepended: "Read timeout" becomes the message, " «name»", a blank
                // line, then "Read timeout". Any other error text is shown unchanged.
                if (operationResult) {
                    resultDescription = "";
                }
                else
                {
                    if ((resultDescription.toUpperCase().contains("failed to connect".toUpperCase()))||
                            (resultDescription.toUpperCase().contains("read timeout".toUpperCase())))
                        resultDescription =
                                noConnectionMessage + " «" + mConnParams.name + "»\r\n\r\n" + resultDescription;
                }

                // Waits 500 ms before posting the result; if the wait is interrupted, it is
                // rethrown as a RuntimeException.
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // The anonymous Runnable can only capture an effectively final variable, and
                // resultDescription was reassigned above.
                final String procTextLabelText = resultDescription;

                // Posting to the main looper runs the report update, these UI changes and
                // notifyDataSetChanged on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With the view gone, only the flag is restored, so back and home work
                        // again; the report is not filled.
                        if (binding == null) {
                            mHomeButtonEnabled = true;
                            return;
                        }
                        // toReport appends rows to mReport only on success; on failure the list
                        // stays empty from the clear at request start.
                        if (operationResult)
                            statInfo.toReport(mReport);
                        if (miRefresh !=null)
                            miRefresh.setEnabled(true);
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        binding.procTextLabel.setText(procTextLabelText);
                        mReportItemArrayAdapter.notifyDataSetChanged();
                        mHomeButtonEnabled = true;
                    }
                });
            }
        });
    }

    private class OnSysBackPressedCallback extends OnBackPressedCallback
    {

        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() { //вызывается при системной клавише «назад»; во время запроса игнорируется
            // While a request is pending the callback still consumes the event, so back does
            // nothing.
            if (mHomeButtonEnabled)
                ((MainActivity) getActivity()).getNavController().popBackStack();
        }
    }


    public class FragMenuProvider implements MenuProvider
    {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater)
        {
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu)
        {
            // findItem returns null when the menu has no refresh item, which the null checks on
            // miRefresh cover.
            miRefresh = menu.findItem(R.id.action_refresh);
        }

        @Override
        public boolean onMenuItemSelected(MenuItem menuItem) {
            if (menuItem.getItemId() == android.R.id.home) { //во время запроса кнопка «домой» поглощается
                // Returning true while a request is pending consumes the home press; returning
                // false otherwise lets the activity handle the up navigation.
                return !mHomeButtonEnabled;
            }
            if (menuItem.getItemId() == R.id.action_refresh)
            {
                doGetStatusInfo();
                return true;
            }

            // Other items are left for other providers or the activity.
            return false;
        }
    }


}
