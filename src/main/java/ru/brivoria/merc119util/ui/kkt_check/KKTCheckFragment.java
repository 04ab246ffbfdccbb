/*
 * Shows the contents of the receipt currently open on a KKT device and runs operations on it.
 * onCreateView reads cashier and connection settings from shared preferences, and
 * onViewStateRestored then calls doGetCheckInfo. doGetCheckInfo asks KKTHelper for the open check
 * and posts the resulting report rows to the list on the main looper. An options menu offers a
 * refresh and a bottom sheet of operations: some navigate to other screens, and others run cancel,
 * reprint or mark-table clearing through KKTHelper. While any request is pending, the shared flag
 * mHomeButtonEnabled is false, which blocks system back and the Home item.
 */
package ru.brivoria.merc119util.ui.kkt_check;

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
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktCheckBinding;
import ru.brivoria.merc119util.fr.CashierInfo;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.OpenCheckInfo;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.report.ReportItem;
import ru.brivoria.merc119util.ui.report.ReportItemArrayAdapter;

public class KKTCheckFragment extends Fragment {
    private SharedPreferences mSharedPreferences;
    private FragmKktCheckBinding binding;
    /**
     * Set to null in onCreateView when no device is selected in preferences; doGetCheckInfo checks
     * for that null and returns early.
     */
    KKTConnectionParams mConnParams;
    CashierInfo mCashierInfo;
    /**
     * Header sum from the last successful read. It is passed to the close-check screen as
     * "CheckSum" and stays 0.0 until a read succeeds.
     */
    private Double mCheckSum = 0.0;


    /**
     * Number of content entries in the last successful read, passed to the close-check screen as
     * "SaleCount".
     */
    private int mSaleCount = 0;
    /**
     * False from the start of a KKTHelper request until its posted runnable runs; the back
     * callback and the Home menu item both consult it.
     */
    private boolean mHomeButtonEnabled = true;
    /**
     * Only miOpers and miRefresh are assigned, in onPrepareMenu; they stay null until then, so
     * every use checks for null first.
     */
    private MenuItem miOpers, miRefresh,                       //Кнопки меню фрагмента
            miOpenCheck, miAddSale, miCloseCheck, miCancelCheck, miRepeatPrint;
    private FragMenuProvider mFragMenuProvider;

    /**
     * Backing list of the adapter; it is cleared in doGetCheckInfo and refilled only inside the
     * posted runnable, each time followed by notifyDataSetChanged.
     */
    ArrayList<ReportItem> mReport;
    ReportItemArrayAdapter mReportItemArrayAdapter;
    /**
     * Registered in onCreate and removed in onDestroy, so it lives with the fragment rather than
     * with its view.
     */
    OnSysBackPressedCallback mSysBackPressedCallback = null;

    /**
     * Builds the view, loads settings and registers the menu provider; the first device request is
     * started later, from onViewStateRestored.
     */
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FragmKktCheckBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        mFragMenuProvider = new FragMenuProvider();
        // Tied to the view lifecycle owner, so the provider is removed again when the view is
        // destroyed.
        getActivity().addMenuProvider(mFragMenuProvider,
                getViewLifecycleOwner());

        binding.progressBar.setVisibility(View.INVISIBLE);                     //Прогрессбар


        mReport = new ArrayList<ReportItem>();
        // The adapter keeps this same list object, so later changes to mReport only need
        // notifyDataSetChanged to show.
        mReportItemArrayAdapter = new ReportItemArrayAdapter(this.getActivity(), R.layout.report_item, mReport);
        binding.reportListView.setAdapter(mReportItemArrayAdapter);

        mCashierInfo = new CashierInfo();

        //region ========= Чтение настроек программы из preferences =========

        mCashierInfo.cashierName = mSharedPreferences.getString("cashier_name",
                getResources().getString(R.string.app_setup_cashier_name_def_val));

        // Both cashier values fall back to string resources when the preference key is absent.
        mCashierInfo.cashierINN = mSharedPreferences.getString("cashier_inn",
                getResources().getString(R.string.app_setup_cashier_inn_def_val));

        //endregion
        //region ========= Читаем список настроек подключения к КККТ =========
        mConnParams = new KKTConnectionParams();
        // fromPreferences fills the params and returns whether a device is selected.
        boolean kktSelected = mConnParams.fromPreferences(mSharedPreferences);

        // With no device, the params are dropped and a message box is shown; whatever result it
        // returns, its listener pops the back stack and leaves this screen.
        if(!kktSelected) {
            mConnParams = null;
            MessageBox.make(getActivity().getSupportFragmentManager()).show("",
                getResources().getString(R.string.message_empty_kkt_list),
                0,
                new MessageBox.MessageBoxResultListener() {
                    @Override
                    public void onResultListener(MessageBox messageBox, int result) {

                        ((MainActivity) getActivity()).getNavController().popBackStack();

                    }
                });
        }

        //endregion


        //Скрываем кнопку Обновить отчет
        binding.backButton.setVisibility(View.INVISIBLE);
        // The back button starts hidden. It is shown after a cancel, reprint or clear finishes,
        // and clicking it reloads the check.
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        return root;
    }

    /**
     * Registers the back callback and disables the bottom navigation; onDestroy undoes both, so
     * the two must stay paired.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity)getActivity()).navViewDisable();      //Отключаем BottomNavigationView
    }

    @Override
    public void onDestroy() {
        mSysBackPressedCallback.remove();

        ((MainActivity)getActivity()).navViewEnable();      //Включаем BottomNavigationView

        super.onDestroy();
    }

    /**
     * Runs after onCreateView, so binding is set when doGetCheckInfo uses it; each restore of the
     * view state triggers a fresh read.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        doGetCheckInfo();
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, binding is null; the posted runnables check for that before touching views.
        binding = null;
    }

    /**
     * Reads the open check through KKTHelper and fills the report list. Menu items and back are
     * locked for the duration and restored in the posted runnable.
     */
    public void doGetCheckInfo() {

        if(null == mConnParams) {

            // Without connection params, nothing is requested and the status label is just
            // emptied.
            binding.procTextLabel.setText("");

            return;
        }

        mHomeButtonEnabled = false;

        // Items may still be null if the menu has not been prepared yet.
        if (null != miOpers) miOpers.setEnabled(false);
        if (null != miRefresh) miRefresh.setEnabled(false);

        binding.backButton.setVisibility(View.INVISIBLE);        //Скрываем кнопку Обновить отчет

        // The other operations hide the list, so it is made visible again here.
        binding.reportListView.setVisibility(View.VISIBLE);

        // Old rows are removed at once, so the list is empty while waiting for the reply.
        mReport.clear();
        mReportItemArrayAdapter.notifyDataSetChanged();
        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.progressBar.setVisibility(View.VISIBLE);

        // Each request resets readTimeoutConstant to 0 on the shared params object before calling
        // KKTHelper.
        mConnParams.readTimeoutConstant = 0;
        // Resolved before the call, so the callback needs no access to the fragment's resources.
        final String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.getOpenCheckInfo(mConnParams, new KKTHelper.GetOpenCheckInfoResult() {
            @Override
            public void onResult(OpenCheckInfo checkInfo, boolean succes, int retCode, String message) {

                // Rows are collected into this local list and handed to mReport only inside the
                // posted runnable.
                ArrayList<ReportItem> rows = new ArrayList<ReportItem>();
                if (succes) {
                    // Collects rows into a local list. They are added to mReport and the adapter
                    // is notified only in the posted runnable below.
                    checkInfo.toReport(rows, true);

                    // These two values are what the close-check button later passes on as
                    // navigation arguments.
                    mCheckSum = checkInfo.header.sum;
                    mSaleCount = checkInfo.content.size();

                    // On success the status label is cleared, leaving only the report rows on
                    // screen.
                    message = "";

                } else {
                    // Case-insensitive substring match. For example, "Read timeout" matches "READ
                    // TIMEOUT", so the message becomes noConnMsg, then the device name in «», then
                    // a blank line, then the original text.
                    if (message.toUpperCase().contains("failed to connect".toUpperCase()) ||
                            message.toUpperCase().contains("read timeout".toUpperCase())) {

                        message = noConnMsg +
                                " «" + mConnParams.name + "»\r\n\r\n" +
                                message;

                    }
                }

                // Pauses the thread running the callback for 250 ms before the result is posted;
                // an interruption is rethrown as a RuntimeException.
                try{Thread.sleep(250);}catch(Exception e){throw new RuntimeException(e);}

                // Copied to a new local because message is reassigned above, and the runnable
                // needs an effectively final value.
                String err = message;
                // View changes are posted to the UI thread through the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The menu is re-enabled even when the view is already gone.
                        if (null != miOpers) miOpers.setEnabled(true);
                        if (null != miRefresh) miRefresh.setEnabled(true);

                        // If the view was destroyed while waiting, the fetched rows are dropped
                        // and only the flags are restored.
                        if (null != binding) {
                            binding.progressBar.setVisibility(View.INVISIBLE);
                            binding.procTextLabel.setText(err);

                            mReport.addAll(rows);
                            mReportItemArrayAdapter.notifyDataSetChanged();
                        }

                        // The flag is restored in every case, so back and Home work again.
                        mHomeButtonEnabled = true;
                    }
                });

            }
        });
    }

    /**
     * Cancels the open check on the device. It is reached only after the user confirms in the
     * message box; on completion it shows a status text and the back button, which reloads the
     * check.
     */
    public void doResetCheck() {

        mHomeButtonEnabled = false;

        if (null != miOpers) miOpers.setEnabled(false);
        if (null != miRefresh) miRefresh.setEnabled(false);

        binding.backButton.setVisibility(View.INVISIBLE);        //Скрываем кнопку Обновить отчет

        // The list stays hidden after the operation; it only returns through the back button,
        // whose doGetCheckInfo call makes it visible again.
        binding.reportListView.setVisibility(View.INVISIBLE);

        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.progressBar.setVisibility(View.VISIBLE);

        mConnParams.readTimeoutConstant = 0;
        final String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.resetCheck(mConnParams, new KKTHelper.OperationResult() {
            @Override
            public void onResult(boolean succes, int retCode, String message) {

                if(succes) {

                    // On success, whatever text the device returned is replaced by a fixed
                    // confirmation.
                    message = "Чек отменен";

                } else if (message.toUpperCase().contains("failed to connect".toUpperCase()) ||
                        message.toUpperCase().contains("read timeout".toUpperCase())) {

                    // Same connection-failure wrapping as in doGetCheckInfo, with "\r\n" added as
                    // a separate piece.
                    message = noConnMsg +
                            " «" + mConnParams.name + "»\r\n" +
                            "\r\n" +
                            message;
                }

                try{Thread.sleep(250);}catch(Exception e){throw new RuntimeException(e);}

                String err = message;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null !=  miOpers) miOpers.setEnabled(true);
                        if (null !=  miRefresh) miRefresh.setEnabled(true);

                        // If the view is gone, return early, but only after restoring the flag so
                        // back is not left blocked.
                        if (null == binding) {
                            mHomeButtonEnabled = true;
                            return;
                        }
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        binding.procTextLabel.setText(err);

                        // The back button becomes the way to read the check again after the
                        // operation.
                        binding.backButton.setVisibility(View.VISIBLE);        //Покаживаем кнопку Обновить отчет

                        mHomeButtonEnabled = true;
                    }
                });

            }
        });

    }

    /**
     * Asks the device to print the check again; it runs without a confirmation dialog and
     * otherwise follows the same lock, post and unlock flow as doResetCheck.
     */
    public void doRepeatPrint() {

        mHomeButtonEnabled = false;

        if (null != miOpers) miOpers.setEnabled(false);
        if (null != miRefresh) miRefresh.setEnabled(false);

        binding.backButton.setVisibility(View.INVISIBLE);        //Скрываем кнопку Обновить отчет

        binding.reportListView.setVisibility(View.INVISIBLE);

        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.progressBar.setVisibility(View.VISIBLE);

        mConnParams.readTimeoutConstant = 0;
        final String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.repeatPrint(mConnParams, new KKTHelper.OperationResult() {
            @Override
            public void onResult(boolean succes, int retCode, String message) {

                if(succes) {

                    // On success, the device text is replaced by a fixed confirmation.
                    message = "Чек допечатан";

                } else if (message.toUpperCase().contains("failed to connect".toUpperCase()) ||
                        message.toUpperCase().contains("read timeout".toUpperCase())) {

                    message = noConnMsg +
                            " «" + mConnParams.name + "»\r\n" +
                            "\r\n" +
                            message;
                }

                try{Thread.sleep(250);}catch(Exception e){throw new RuntimeException(e);}

                String err = message;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null !=  miOpers) miOpers.setEnabled(true);
                        if (null !=  miRefresh) miRefresh.setEnabled(true);

                        // Same early-return rule as in doResetCheck: the flag is restored before
                        // leaving.
                        if (null == binding) {
                            mHomeButtonEnabled = true;
                            return;
                        }
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        binding.procTextLabel.setText(err);

                        binding.backButton.setVisibility(View.VISIBLE);        //Покаживаем кнопку Обновить отчет

                        mHomeButtonEnabled = true;
                    }
                });

            }
        });
    }

    /**
     * Clears the device table of checked mark codes after confirmation; it follows the same flow
     * as doResetCheck but uses its own waiting text.
     */
    public void doClearMarkCodeValidationTable() {

        mHomeButtonEnabled = false;

        if (null != miOpers) miOpers.setEnabled(false);
        if (null != miRefresh) miRefresh.setEnabled(false);

        binding.backButton.setVisibility(View.INVISIBLE);        //Скрываем кнопку Обновить отчет

        binding.reportListView.setVisibility(View.INVISIBLE);

        binding.procTextLabel.setText("Очистка таблицы ...");
        binding.progressBar.setVisibility(View.VISIBLE);

        mConnParams.readTimeoutConstant = 0;
        final String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.clearMarkCodeValidationTable(mConnParams, new KKTHelper.OperationResult() {
            @Override
            public void onResult(boolean succes, int retCode, String message) {

                if(succes) {

                    message = "Таблица проверенных марок очищена";

                } else if (message.toUpperCase().contains("failed to connect".toUpperCase()) ||
                        message.toUpperCase().contains("read timeout".toUpperCase())) {

                    // A failed connection or a read timeout is prefixed with the device name, as
                    // in the other operations.
                    message = noConnMsg +
                            " «" + mConnParams.name + "»\r\n" +
                            "\r\n" +
                            message;
                }

                try{Thread.sleep(250);}catch(Exception e){throw new RuntimeException(e);}

                String err = message;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null !=  miOpers) miOpers.setEnabled(true);
                        if (null !=  miRefresh) miRefresh.setEnabled(true);

                        // Views are not touched once binding is null; only the flag is reset.
                        if (null == binding) {
                            mHomeButtonEnabled = true;
                            return;
                        }
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        binding.procTextLabel.setText(err);

                        binding.backButton.setVisibility(View.VISIBLE);        //Покаживаем кнопку Обновить отчет

                        mHomeButtonEnabled = true;
                    }
                });

            }
        });
    }

    /**
     * Adds no menu items itself; it looks up two existing items for locking, handles Home, refresh
     * and operations, and returns false for all other items.
     */
    public class FragMenuProvider implements MenuProvider {

        Toast toast;

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            // findItem returns null when an id is absent from the menu, which is another reason
            // for the null checks at each use.
            miOpers = menu.findItem(R.id.action_opers);
            miRefresh = menu.findItem(R.id.action_refresh);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

            if (menuItem.getItemId() == android.R.id.home) {

                // Returns true while busy, which consumes the event so Home does nothing; when
                // idle it returns false and the event continues to normal handling.
                return !mHomeButtonEnabled;

            } else if (menuItem.getItemId() == R.id.action_refresh) {

                doGetCheckInfo();

            } else if (menuItem.getItemId() == R.id.action_opers) {


                // A new bottom sheet is built each time the operations item is chosen, so each
                // listener below belongs to that one instance.
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(),
                        com.google.android.material.R.style.Theme_Material3_DayNight_BottomSheetDialog);

                bottomSheetDialog.setContentView(R.layout.kkt_check_bottom_menu);

                Button btn = (Button) bottomSheetDialog.findViewById(R.id.kkt_check_open_button);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Navigation starts at once, and the sheet is dismissed 100 ms later from
                        // the clicked view's queue.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        ((MainActivity)getActivity()).getNavController().navigate(R.id.nav_kkt_check_open);
                    }
                });

                btn = (Button) bottomSheetDialog.findViewById(R.id.kkt_check_add_sale_button);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        ((MainActivity)getActivity()).getNavController().navigate(R.id.nav_kkt_check_add_sale);
                    }
                });

                btn = (Button) bottomSheetDialog.findViewById(R.id.kkt_check_close_button);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        Bundle args = new Bundle();
                        // The values come from the last successful read; if none has succeeded
                        // yet, they are 0.0 and 0.
                        args.putDouble("CheckSum", mCheckSum);
                        args.putInt("SaleCount", mSaleCount);

                        ((MainActivity)getActivity()).getNavController().navigate(R.id.nav_kkt_check_close, args);
                    }
                });

                btn = (Button) bottomSheetDialog.findViewById(R.id.kkt_check_cancel_button);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        // The confirmation is shown after the sheet's dismissal is scheduled; the
                        // cancel itself starts only from the dialog result.
                        MessageBox mb = new MessageBox(getActivity().getSupportFragmentManager());
                        mb.show("Подтверждение", "\n" +
                                        "Отменить открытый чек?" +
                                        "\n",
                                2,
                                new MessageBox.MessageBoxResultListener() {
                                    @Override
                                    public void onResultListener(MessageBox messageBox, int messageBoxResult) {
                                        // Only a result of 2 starts the cancel; any other result
                                        // does nothing.
                                        if (messageBoxResult == 2) {
                                            doResetCheck();
                                        }
                                    }
                                });
                    }
                });

                btn = (Button) bottomSheetDialog.findViewById(R.id.kkt_check_repeat_button);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        // Unlike cancel and clear, reprint starts straight away without asking.
                        doRepeatPrint();
                    }
                });

                btn = (Button) bottomSheetDialog.findViewById(R.id.kkt_check_mark_button);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        ((MainActivity)getActivity()).getNavController().navigate(R.id.nav_kkt_check_mark);

                    }
                });

                btn = (Button) bottomSheetDialog.findViewById(R.id.kkt_clear_check_marks_button);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        MessageBox mb = new MessageBox(getActivity().getSupportFragmentManager());
                        mb.show("Подтверждение", "\n" +
                                        "Очистить в ККТ таблицу проверенных марок?" +
                                        "\n",
                                2,
                                new MessageBox.MessageBoxResultListener() {
                                    @Override
                                    public void onResultListener(MessageBox messageBox, int messageBoxResult) {
                                        // A result of 2 starts the table clearing; other results
                                        // leave the device untouched.
                                        if (messageBoxResult == 2) {
                                            doClearMarkCodeValidationTable();
                                        }
                                    }
                                });

                    }
                });

                bottomSheetDialog.show();

                // True marks the operations item as handled; refresh falls through to false after
                // doGetCheckInfo has started.
                return true;
            }

            return false;
        }
    }

    /**
     * Hides itself and rereads the check; doGetCheckInfo also hides it and makes the list visible.
     */
    private class BackButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            binding.backButton.setVisibility(View.INVISIBLE);
            doGetCheckInfo();
        }
    }

    /**
     * Created enabled, so it always receives system back. It pops the back stack only when no
     * request is pending and otherwise swallows the press.
     */
    private class OnSysBackPressedCallback extends OnBackPressedCallback {

        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            if(mHomeButtonEnabled) {
                ((MainActivity)getActivity()).getNavController().popBackStack();
            }
        }
    }
}
