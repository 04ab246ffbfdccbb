/*
 * Loads the KKT connection settings from the app's shared preferences and shows the device's
 * common information as a list of report items. onCreateView reads the settings. If reading fails,
 * it sets mConnParams to null and shows a message whose listener pops the back stack.
 * onViewStateRestored then calls doGetCommonInfo, which clears the list, shows the progress bar
 * and hands the request to KKTHelper.getCommonInfo. The result callback builds the items, waits,
 * and posts the list update to the main thread. While a request is pending, mHomeButtonEnabled is
 * false: the system Back callback ignores presses, and the menu provider consumes the Up item so
 * Up navigation is blocked.
 */
package ru.brivoria.merc119util.ui.kkt_info;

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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktInfoBinding;
import ru.brivoria.merc119util.fr.CommonInfo;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.report.ReportItem;
import ru.brivoria.merc119util.ui.report.ReportItemArrayAdapter;

public class KKTInfoFragment extends Fragment
{
    /**
     * Set in onCreateView and cleared in onDestroyView. The posted result Runnable checks it for
     * null to tell whether the view still exists.
     */
    private FragmKktInfoBinding binding;

    private SharedPreferences mSharedPreferences;

    private FragMenuProvider mFragMenuProvider;

    /**
     * Null when the preferences did not yield connection parameters. doGetCommonInfo then only
     * clears the status label and sends no request.
     */
    KKTConnectionParams mConnParams;

    /**
     * The adapter's backing list. It is cleared and refilled in place, so the adapter keeps the
     * same list object and only needs notifyDataSetChanged.
     */
    ArrayList<ReportItem> mReport;
    ReportItemArrayAdapter mReportItemArrayAdapter;

    //Обратный вызов для системной кнопки Back
    OnSysBackPressedCallback mSysBackPressedCallback = null;

    private MenuItem refreshMenuItem;

    /**
     * Captured in onPrepareMenu. It can still be null when a request starts, so every use is
     * null-checked.
     */
    private MenuItem miRefresh;

    /**
     * False from the start of a request until its result is applied on the main thread. Both the
     * Back callback and the Up menu item read it.
     */
    private boolean mHomeButtonEnabled = true;

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmKktInfoBinding.inflate(inflater, container, false);
        ConstraintLayout rootView = binding.getRoot();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //Инициализация пункта меню фрагмента
        mFragMenuProvider = new FragMenuProvider();
        // Tied to the view lifecycle owner, so the provider is removed when the view is destroyed
        // and added again with each new view.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        //Progress bar
        binding.progressBar.setVisibility(View.INVISIBLE);

        mReport = new ArrayList<>();

        mReportItemArrayAdapter = new ReportItemArrayAdapter(getActivity(), R.layout.report_item, mReport);
        binding.reportListView.setAdapter(mReportItemArrayAdapter);

        mConnParams = new KKTConnectionParams();

        //Заполняем параметры подключения из настроечных параметров приложения
        if (!mConnParams.fromPreferences(mSharedPreferences))
        {
            // Nulling the parameters makes the doGetCommonInfo call from onViewStateRestored stop
            // early instead of sending a request.
            mConnParams = null;
            // The listener ignores the result code: any way of closing the message pops the back
            // stack.
            MessageBox.make(getActivity().getSupportFragmentManager()).show("", getResources().getString(R.string.message_empty_kkt_list), 0, new MessageBox.MessageBoxResultListener() {
                @Override
                public void onResultListener(MessageBox messageBox, int result) {
                    ((MainActivity)getActivity()).getNavController().popBackStack();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Вешаем callback на кнопку системной Back
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        // Registered without a lifecycle owner, so onDestroy must call remove() itself. Otherwise
        // the callback would keep intercepting Back after the fragment is gone.
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity)getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy()
    {
        //Снимаем обратный вызов для кнопки системной Back
        mSysBackPressedCallback.remove();

        ((MainActivity)getActivity()).navViewEnable();

        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        //После того как view будет полностью загружен запускаем выполнение запроса общей информации от ККТ
        doGetCommonInfo();

        // doGetCommonInfo runs on each call here, so every time the view is recreated, a fresh
        // request is sent.
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        binding = null;
    }

    //Запрос общей информации от ККТ, вывод результатов запроса в таблицу ListView
    //"ПРОЦЕДУРА" АСИНХРОННАЯ
    public void doGetCommonInfo()
    {
        // Without connection parameters there is nothing to query, so the refresh item and the
        // Back flag are left untouched.
        if (mConnParams == null)
        {
            binding.procTextLabel.setText("");
            return;
        }

        if (miRefresh != null)
            miRefresh.setEnabled(false);

        // Set before the request starts, so Back and Up are blocked until the posted Runnable sets
        // the flag to true again.
        mHomeButtonEnabled = false;
        mReport.clear();
        mReportItemArrayAdapter.notifyDataSetChanged();
        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.progressBar.setVisibility(View.VISIBLE);

        final String noConnectionMessage = getResources().getString(R.string.message_no_kkt_connection);

        // The callback may arrive on a thread other than the main one. That is why all view and
        // list changes are deferred to the Handler below.
        KKTHelper.getCommonInfo(mConnParams, new KKTHelper.GetCommonInfoResult() {
            @Override
            public void onResult(CommonInfo commonInfo, boolean isSuccess, int kktResultCode, String errMessage)
            {
                final ArrayList<ReportItem> items = new ArrayList<>();
                if (isSuccess) {
                    //Команда выполнилась без ошибок
                    commonInfo.toReport(items);
                    errMessage = "";
                }
                else
                {
                    //Команда выполнилась с ошибкой
                    if (errMessage.toUpperCase().contains("failed to connect".toUpperCase()) ||
                            errMessage.toUpperCase().contains("read timeout".toUpperCase()))
                    {
                        // Only connection failures get the prefix. The match ignores case because
                        // both strings are upper-cased; for example, "Read Timeout" matches, and
                        // the label then shows the no-connection text, the KKT name in «», a blank
                        // line and the original error.
                        errMessage = noConnectionMessage + " «" + mConnParams.name + "»\r\n\r\n" + errMessage;
                    }
                }

                try {
                    // Blocks the thread that delivered onResult for 500 ms before the UI is
                    // updated. An interruption is rethrown as a RuntimeException.
                    Thread.sleep(500);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                // errMessage is reassigned above, so a final copy is needed for the Runnable to
                // capture it.
                final String err = errMessage;
                // The list and menu updates are posted to the main looper so they run on the main
                // thread whichever thread delivered onResult.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The view was destroyed while the request ran. Only the flag is reset,
                        // and the items are dropped.
                        if (binding == null)
                        {
                            mHomeButtonEnabled = true;
                            return;
                        }
                        if (miRefresh != null)
                            miRefresh.setEnabled(true);
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        binding.procTextLabel.setText(err);
                        // Items are collected in a separate list and added here on the main
                        // thread, so the adapter's list is never changed from another thread.
                        mReport.addAll(items);
                        mReportItemArrayAdapter.notifyDataSetChanged();
                        mHomeButtonEnabled = true;
                    }
                });
            }
        });
    }

    public class FragMenuProvider implements MenuProvider
    {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem)
        {
            if (menuItem.getItemId() == android.R.id.home) {
                // Returns true, consuming the Up item, while a request is pending. Returning false
                // lets the default Up handling proceed.
                return !mHomeButtonEnabled;
            }
            else if (menuItem.getItemId() == R.id.action_refresh)
            {
                doGetCommonInfo();
                return true;
            }
            return false;
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu)
        {
            // Called whenever the menu is prepared, so the reference follows the current menu
            // instance.
            miRefresh = menu.findItem(R.id.action_refresh);
        }
    }

    //Перехват кнопки Back
    private class OnSysBackPressedCallback extends OnBackPressedCallback
    {
        public OnSysBackPressedCallback(boolean enabled)
        {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            // A Back press during a request is swallowed, because the callback stays enabled and
            // does nothing.
            if (mHomeButtonEnabled)
                ((MainActivity)getActivity()).getNavController().popBackStack();
        }
    }
}
