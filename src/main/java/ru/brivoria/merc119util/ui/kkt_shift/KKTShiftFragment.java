/*
 * Shows the state of a cash register's (KKT) shift and runs shift and cash operations on it
 * through KKTHelper, using connection parameters and cashier data read from the app's default
 * preferences. Each do* method follows one sequence: it disables the refresh and operations menu
 * items and back navigation, clears the report list, and shows a progress bar. It then sets a read
 * timeout on the shared KKTConnectionParams and calls KKTHelper with a callback. That callback
 * builds the status text, waits half a second, and posts a runnable to the main looper that
 * restores the controls, shows the text and fills the report rows. The flag mHomeButtonEnabled is
 * shared by the do* methods, the system back callback and the toolbar home handling, so leaving
 * the screen is blocked while a request is pending. The menu provider finds the menu items and
 * opens a bottom sheet whose buttons lead through choice or amount dialogs into the do* methods.
 */
package ru.brivoria.merc119util.ui.kkt_shift;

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

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktShiftBinding;
import ru.brivoria.merc119util.fr.CashierInfo;
import ru.brivoria.merc119util.fr.FiscalDocInfo;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.StatusInfo;
import ru.brivoria.merc119util.ui.dialogs.DecimalInputDialog;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.SimpleChoiceDialog;
import ru.brivoria.merc119util.ui.report.ReportItem;
import ru.brivoria.merc119util.ui.report.ReportItemArrayAdapter;

//отчет по смене
public class KKTShiftFragment extends Fragment {

    /**
     * View binding, set in onCreateView and nulled in onDestroyView; the runnables posted from
     * KKTHelper callbacks check it for null before touching any view.
     */
    private FragmKktShiftBinding binding;
    /**
     * Default preferences, read in onCreateView for the cashier name, cashier INN and KKT
     * connection parameters.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Rows shown by reportListView; the adapter wraps this same list, so each change must be
     * followed by notifyDataSetChanged. Every do* method clears it before its request, and the
     * posted runnable appends the rows of the reply.
     */
    ArrayList<ReportItem> mReport;
    ReportItemArrayAdapter mReportItemArrayAdapter;

    /**
     * Filled from preferences with resource defaults; passed to the open, close, bring and
     * withdraw calls but not to the status request.
     */
    CashierInfo mCashierInfo;
    /**
     * Shared by every request; null when the preferences hold no connection, in which case
     * doGetShiftInfo makes no request. Each request overwrites readTimeoutConstant on this object
     * before calling KKTHelper.
     */
    KKTConnectionParams mConnParams;

    /**
     * Registered against the view lifecycle in onCreateView, so a new provider is added each time
     * the view is created.
     */
    private FragMenuProvider mFragMenuProvider;
    /**
     * Found by id in onPrepareMenu and null until the menu has been prepared, which is why every
     * do* method null-checks it and miOpers.
     */
    private MenuItem miRefresh;
    private MenuItem miOpers;
    private MenuItem miOpenShift;
    private MenuItem miCloseShift;
    private MenuItem miAddSum;
    private MenuItem miSubSum;

    private boolean mHomeButtonEnabled=true; //при false нажатие системной кнопки "назад" или кнопки "назад" на toolbar не приводит к закрытию данного фрагмента
    /**
     * Created in onCreate and removed in onDestroy; it is constructed enabled and never disabled,
     * so back presses always reach it and are ignored while mHomeButtonEnabled is false.
     */
    OnSysBackPressedCallback mSysBackPressedCallback=null;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Inflated without attaching; the fragment framework adds the returned root to the
        // container itself.
        binding = FragmKktShiftBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity()); //получаем настройки приложения

        mFragMenuProvider = new FragMenuProvider();
        // Tying the provider to the view lifecycle owner removes it when the view is destroyed, so
        // the menu callbacks never run against a null binding from an old view.
        getActivity().addMenuProvider(mFragMenuProvider,  getViewLifecycleOwner() );

        // Kept hidden until a request starts; each posted result hides it again.
        binding.progressBar.setVisibility(View.INVISIBLE);

        //настройка binding.reportListView и связанных объектов
        mReport = new ArrayList<>();
        // The adapter is given mReport itself, so clearing or appending to the list and notifying
        // is all that is needed to redraw.
        mReportItemArrayAdapter = new ReportItemArrayAdapter(getActivity(), R.layout.report_item, mReport);
        binding.reportListView.setAdapter(mReportItemArrayAdapter);

        mCashierInfo = new CashierInfo();
        // Missing preference keys fall back to the default strings from resources, so the cashier
        // fields are never left unset here.
        mCashierInfo.cashierName = mSharedPreferences.getString("cashier_name",
                getResources().getString(R.string.app_setup_cashier_name_def_val));
        mCashierInfo.cashierINN = mSharedPreferences.getString("cashier_inn",
                getResources().getString(R.string.app_setup_cashier_inn_def_val));

        mConnParams = new KKTConnectionParams();
        // When fromPreferences reports failure, mConnParams is dropped to null and a message box
        // is shown; whatever button id it returns, its listener pops the back stack, leaving this
        // screen.
        if (!mConnParams.fromPreferences(mSharedPreferences)) {  //извлекает параметры подключения к ККТ из настроек
            mConnParams = null;

            //вывод сообщения
            MessageBox.make(getActivity().getSupportFragmentManager()).show("",
                    getResources().getString(R.string.message_empty_kkt_list), 0,
                    new MessageBox.MessageBoxResultListener(){
                        @Override
                        public void onResultListener(MessageBox dlg, int id) {
                            ((MainActivity) KKTShiftFragment.this.getActivity()).getNavController().popBackStack();
                        }
                    });

        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate without a lifecycle owner, so one callback lives for the whole
        // fragment instance and onDestroy must remove it; the nav view is also disabled here and
        // re-enabled in onDestroy.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true); //для перехвата события возврата
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity)getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy() {

        // Undoes both steps of onCreate: the back callback is removed from the dispatcher and the
        // nav view disabled there is enabled again.
        mSysBackPressedCallback.remove();
        ((MainActivity)getActivity()).navViewEnable();

        super.onDestroy();
    }

    //перехват события возврата
    private class OnSysBackPressedCallback extends OnBackPressedCallback {

        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        /**
         * Pops the back stack only when no request is pending; otherwise the press is consumed and
         * nothing happens.
         */
        @Override
        public void handleOnBackPressed() {
            //перейти на предыдущий фрагмент
            if ( mHomeButtonEnabled ) {
                ((MainActivity) getActivity()).getNavController().popBackStack();
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        // Runs after onCreateView, so mConnParams is already set or nulled; the status request is
        // therefore repeated every time the view is recreated.
        doGetShiftInfo(); //получение инф. о смене от ККТ
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that results posted after the view is gone see null and skip the view
        // updates.
        binding = null;
    }

    /**
     * Requests the KKT status and shows its shift part in the report list; also called from the
     * refresh menu item.
     */
    public void doGetShiftInfo(){

        // With no connection parameters, the label is only cleared; leaving the screen is handled
        // by the message box shown in onCreateView.
        if ( mConnParams==null ){
            binding.procTextLabel.setText(""); //убираем от прошлого сообщения
            return;
        }

        //мешаетесь нам
        if (miRefresh!=null) miRefresh.setEnabled(false);
        if (miOpers!=null) miOpers.setEnabled(false);
        // Blocks both system back and toolbar home until the posted runnable sets it back, so the
        // screen stays while the reply is awaited.
        this.mHomeButtonEnabled=false;

        // Emptied before the request so an old report is not shown next to the waiting text.
        mReport.clear();
        mReportItemArrayAdapter.notifyDataSetChanged();
        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.progressBar.setVisibility(View.VISIBLE);

        // Each request sets its own timeout value (0 here, 2000, 10000 and 3000 in the others);
        // because mConnParams persists, skipping this would reuse the previous operation's value.
        mConnParams.readTimeoutConstant = 0;
        // Read here and captured as final so the callback only uses a ready string.
        final String noConnectionMessage = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.getStatusInfo(mConnParams, new KKTHelper.GetStatusInfoResult() {
            @Override
            public void onResult(StatusInfo statusInfo, boolean result, int code, String message) {

                // The posted block has toReport append to mReport, which was cleared before the
                // request, so the list shows only this reply. The notify is posted in both cases.
                if ( result ){
                    message="";
                } else if (message.toUpperCase().contains("failed to connect".toUpperCase()) ||
                        message.toUpperCase().contains("read timeout".toUpperCase())  ) {
                    // Match is case-insensitive; for example a message "Read timeout" becomes the
                    // no-connection text, a space, the KKT name in «», two CRLF pairs, then "Read
                    // timeout". Other failure texts are shown unchanged here, while the operation
                    // methods add their own prefix.
                    message = noConnectionMessage + " «" + mConnParams.name + "»\r\n\r\n" + message;
                }

                try{
                    // Delays posting the result by half a second; an interrupt is rethrown as a
                    // RuntimeException from the callback.
                    Thread.sleep(500);
                } catch (Exception e) {
                    throw  new RuntimeException(e);
                }

                // Copied to a final local because the anonymous Runnable cannot capture the
                // reassigned parameter.
                final String message1 = message;
                // The main-looper Handler runs this block on the UI thread, where the menu items,
                // progress bar and label may be touched. mHomeButtonEnabled is set back to true
                // there, after the result is shown.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was destroyed meanwhile, only back navigation is released;
                        // the report and labels are left untouched.
                        if (binding == null) { mHomeButtonEnabled=true; return; }
                        //разрешаем вам, шоб вы не мешались
                        if (miRefresh!=null) miRefresh.setEnabled(true);
                        if (miOpers!=null) miOpers.setEnabled(true);

                        binding.progressBar.setVisibility(View.INVISIBLE);
                        binding.procTextLabel.setText(message1);
                        // Rows are appended only on success; on failure the list stays empty from
                        // the earlier clear, and notify still runs.
                        if ( result ) statusInfo.shiftInfo.toReport(mReport, false);
                        mReportItemArrayAdapter.notifyDataSetChanged();
                        mHomeButtonEnabled=true;
                    }
                });

            }
        });

    }

    /**
     * Opens the shift with the current cashier, printing a receipt when printCheck is true;
     * printCheck comes from the choice dialog in the operations sheet.
     */
    public void doOpenShift(boolean printCheck){

        //мешаетесь нам
        if (miRefresh!=null) miRefresh.setEnabled(false);
        if (miOpers!=null) miOpers.setEnabled(false);
        this.mHomeButtonEnabled=false;

        mReport.clear();
        mReportItemArrayAdapter.notifyDataSetChanged();
        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.progressBar.setVisibility(View.VISIBLE);

        // Timeout set for the open-shift call, replacing whatever the previous request left.
        mConnParams.readTimeoutConstant = 2000;
        final String noConnectionMessage = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.openShift(mConnParams,
                mCashierInfo,
                printCheck,
                new KKTHelper.CloseOpenShiftResult() {
            @Override
            public void onResult(FiscalDocInfo fiscalDocInfo, int shiftNumber, boolean result, int code, String message) {

                if ( result ){
                    message="";
                } else{
                    if ( message.toUpperCase().contains("failed to connect".toUpperCase()) ||
                        message.toUpperCase().contains("read timeout".toUpperCase()) ){
                        // Connection failures get the same KKT-name wording as the status request;
                        // any other failure is prefixed with an "opening not done" line and a
                        // blank line.
                        message = noConnectionMessage + " «" + mConnParams.name + "»\r\n\r\n" + message;
                    }else{
                        message = "Открытие смены не выполнено\r\n\r\n" + message;
                    }
                }

                try{
                    Thread.sleep(500);
                } catch (Exception e) {
                    throw  new RuntimeException(e);
                }

                final String message1 = message;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (binding == null) { mHomeButtonEnabled=true; return; }
                        //разрешаем вам, шоб вы не мешались
                        if (miRefresh!=null) miRefresh.setEnabled(true);
                        if (miOpers!=null) miOpers.setEnabled(true);

                        binding.progressBar.setVisibility(View.INVISIBLE);
                        binding.procTextLabel.setText(message1);

                        // On success the report gets a section header, an empty row, then the
                        // shift number, fiscal document number, signature, and the document time
                        // as two-digit day and month, four-digit year and 24-hour time.
                        if ( result ) {
                            mReport.add(new ReportItem("Смена открыта", "", true));  //секция
                            mReport.add(new ReportItem("", ""));  //пустая строка

                            mReport.add(new ReportItem("Номер смены", Integer.toString(shiftNumber)));
                            mReport.add(new ReportItem("Номер ФД", Integer.toString(fiscalDocInfo.num)));
                            mReport.add(new ReportItem("Подпись",  fiscalDocInfo.sign));
                            mReport.add(new ReportItem("Дата/время",
                                    new SimpleDateFormat("dd.MM.yyyy HH:mm").format( fiscalDocInfo.dateTime) )  );
                            mReportItemArrayAdapter.notifyDataSetChanged();
                        }
                        // Released after the rows are added, on both success and failure.
                        mHomeButtonEnabled=true;
                    }
                });

            }
        });

    }

    /**
     * Same sequence as doOpenShift but calls closeShift, uses its own timeout and a "closing not
     * done" prefix on failure.
     */
    public void doCloseShift(boolean printCheck){

        //мешаетесь нам
        if (miRefresh!=null) miRefresh.setEnabled(false);
        if (miOpers!=null) miOpers.setEnabled(false);
        this.mHomeButtonEnabled=false;

        mReport.clear();
        mReportItemArrayAdapter.notifyDataSetChanged();
        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.progressBar.setVisibility(View.VISIBLE);

        // Largest timeout of the four requests; it is set on the shared parameters just as the
        // others are.
        mConnParams.readTimeoutConstant = 10000;
        final String noConnectionMessage = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.closeShift(mConnParams,
                mCashierInfo,
                printCheck,
                new KKTHelper.CloseOpenShiftResult() {
            @Override
            public void onResult(FiscalDocInfo fiscalDocInfo, int shiftNumber, boolean result, int code, String message) {

                if ( result ){
                    message="";
                } else{
                    if (message.toUpperCase().contains("failed to connect".toUpperCase()) ||
                            message.toUpperCase().contains("read timeout".toUpperCase())  ) {
                        message = noConnectionMessage + " «" + mConnParams.name + "»\r\n\r\n" + message;
                    } else{
                        message = "Закрытие смены не выполнено\r\n\r\n" + message;
                    }
                }

                try{
                    Thread.sleep(500);
                } catch (Exception e) {
                    throw  new RuntimeException(e);
                }

                final String message1 = message;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (binding == null) { mHomeButtonEnabled=true; return; }
                        //разрешаем вам, шоб вы не мешались
                        if (miRefresh!=null) miRefresh.setEnabled(true);
                        if (miOpers!=null) miOpers.setEnabled(true);

                        binding.progressBar.setVisibility(View.INVISIBLE);
                        binding.procTextLabel.setText(message1);

                        if ( result ) {
                            // Same rows as after opening, under a "shift closed" section header.
                            mReport.add(new ReportItem("Смена закрыта", "", true));  //секция
                            mReport.add(new ReportItem("", ""));  //пустая строка

                            mReport.add(new ReportItem("Номер смены", Integer.toString(shiftNumber)));
                            mReport.add(new ReportItem("Номер ФД", Integer.toString(fiscalDocInfo.num)));
                            mReport.add(new ReportItem("Подпись",  fiscalDocInfo.sign));
                            mReport.add(new ReportItem("Дата/время",
                                    new SimpleDateFormat("dd.MM.yyyy HH:mm").format( fiscalDocInfo.dateTime) )  );
                            mReportItemArrayAdapter.notifyDataSetChanged();
                        }
                        mHomeButtonEnabled=true;
                    }
                });

            }
        });

    }

    /**
     * Sends the given sum to KKTHelper.bringMoney; the sum is the value confirmed in the amount
     * dialog, passed through as entered.
     */
    public void doAddSum(double sum, boolean printCheck){

        //мешаетесь нам
        if (miRefresh!=null) miRefresh.setEnabled(false);
        if (miOpers!=null) miOpers.setEnabled(false);
        this.mHomeButtonEnabled=false;

        mReport.clear();
        mReportItemArrayAdapter.notifyDataSetChanged();
        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.progressBar.setVisibility(View.VISIBLE);

        mConnParams.readTimeoutConstant = 3000;
        final String noConnectionMessage = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.bringMoney(mConnParams,
                mCashierInfo,
                sum,
                printCheck,
                new KKTHelper.OperationResult() {
                    @Override
                    public void onResult(boolean result, int code, String message) {

                        if ( result ){
                            message="";
                        } else{
                            if ( message.toUpperCase().contains("failed to connect".toUpperCase()) ||
                                    message.toUpperCase().contains("read timeout".toUpperCase()) ) {
                                message = noConnectionMessage + " «" + mConnParams.name + "»\r\n\r\n" + message;
                            }else{
                                // Non-connection failures get a "deposit not done" prefix and a
                                // blank line before the KKT's text.
                                message = "Внесение суммы не выполнено\r\n\r\n" + message;
                            }
                        }

                        try{
                            Thread.sleep(500);
                        } catch (Exception e) {
                            throw  new RuntimeException(e);
                        }

                        final String message1 = message;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (binding == null) { mHomeButtonEnabled=true; return; }
                                //разрешаем вам, шоб вы не мешались
                                if (miRefresh!=null) miRefresh.setEnabled(true);
                                if (miOpers!=null) miOpers.setEnabled(true);

                                binding.progressBar.setVisibility(View.INVISIBLE);
                                binding.procTextLabel.setText(message1);

                                if ( result ) {
                                    mReport.add(new ReportItem("Операция выполнена", "", true));  //секция
                                    mReport.add(new ReportItem("", ""));  //пустая строка
                                    // DecimalFormat "0.00" always shows two fraction digits: 1500
                                    // becomes "1500.00" and 0.5 becomes "0.50", with the default
                                    // locale's decimal separator.
                                    mReport.add(new ReportItem("Внесена сумма", new DecimalFormat("0.00").format(sum)));
                                    mReportItemArrayAdapter.notifyDataSetChanged();
                                }
                                mHomeButtonEnabled=true;
                            }
                        });

                    }
                });

    }

    /**
     * Mirror of doAddSum calling withdrawMoney, with the same timeout and a "withdrawal not done"
     * prefix on failure.
     */
    public void doSubSum(double sum, boolean printCheck){

        //мешаетесь нам
        if (miRefresh!=null) miRefresh.setEnabled(false);
        if (miOpers!=null) miOpers.setEnabled(false);
        this.mHomeButtonEnabled=false;

        mReport.clear();
        mReportItemArrayAdapter.notifyDataSetChanged();
        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.progressBar.setVisibility(View.VISIBLE);

        mConnParams.readTimeoutConstant = 3000;
        final String noConnectionMessage = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.withdrawMoney(mConnParams,
                mCashierInfo,
                sum,
                printCheck,
                new KKTHelper.OperationResult() {
                    @Override
                    public void onResult(boolean result, int code, String message) {
                        if ( result ){
                            message="";
                        } else{
                            if ( message.toUpperCase().contains("failed to connect".toUpperCase()) ||
                                    message.toUpperCase().contains("read timeout".toUpperCase())  ) {
                                message = noConnectionMessage + " «" + mConnParams.name + "»\r\n\r\n" + message;
                            }else{
                                message = "Снятие суммы не выполнено\r\n\r\n" + message;
                            }
                        }

                        try{
                            Thread.sleep(500);
                        } catch (Exception e) {
                            throw  new RuntimeException(e);
                        }

                        final String message1 = message;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (binding == null) { mHomeButtonEnabled=true; return; }
                                //разрешаем вам, шоб вы не мешались
                                if (miRefresh!=null) miRefresh.setEnabled(true);
                                if (miOpers!=null) miOpers.setEnabled(true);

                                binding.progressBar.setVisibility(View.INVISIBLE);
                                binding.procTextLabel.setText(message1);

                                if ( result ) {
                                    mReport.add(new ReportItem("Операция выполнена", "", true));  //секция
                                    mReport.add(new ReportItem("", ""));  //пустая строка
                                    // Shows the withdrawn amount in the same two-decimal format as
                                    // the deposit report.
                                    mReport.add(new ReportItem("Снята сумма", new DecimalFormat("0.00").format(sum)));
                                    mReportItemArrayAdapter.notifyDataSetChanged();
                                }
                                mHomeButtonEnabled=true;
                            }
                        });

                    }
                });

    }

    /**
     * Connects the host toolbar menu to this fragment: it inflates nothing itself and only looks
     * up and handles items by id.
     */
    public class FragMenuProvider implements MenuProvider {

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            // findItem yields null when the menu lacks the id; the do* methods allow for that.
            miOpers = menu.findItem( R.id.action_opers );
            miRefresh = menu.findItem(R.id.action_refresh);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            if ( menuItem.getItemId()==android.R.id.home) { //нажатие кнопки "назад" на toolbar
                // Returning false while idle lets the default up handling run; returning true
                // during a request consumes the press so the toolbar back does nothing.
                return !mHomeButtonEnabled; //стандартное действие
            } else if (menuItem.getItemId()==R.id.action_refresh){ //обновить
                doGetShiftInfo();
                return true;
            } else if (menuItem.getItemId()==R.id.action_opers){ //операции

                // A new bottom sheet is built for each tap, so its buttons and listeners are never
                // reused.
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(),
                        com.google.android.material.R.style.Theme_Material3_DayNight_BottomSheetDialog);
                bottomSheetDialog.setContentView(R.layout.kkt_shift_bottom_menu);
                Button buttonOpenShift = bottomSheetDialog.findViewById(R.id.kkt_shift_open_button);
                Button buttonCloseShift = bottomSheetDialog.findViewById(R.id.kkt_shift_close_button);
                Button buttonAddSum = bottomSheetDialog.findViewById(R.id.kkt_shift_add_sum_button);
                Button buttonSubSum = bottomSheetDialog.findViewById(R.id.kkt_shift_sub_sum_button);

                buttonOpenShift.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The sheet is dismissed 100 ms later, after the next dialog has already
                        // been asked to show.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        SimpleChoiceDialog dlg = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());

                        List<String> ls = new ArrayList<>();
                        ls.add("с печатью чека");
                        ls.add("без печати чека");
                        String[] listOfValues = new String[ls.size()];
                        ls.toArray(listOfValues);

                        dlg.showDialog("Открыть смену",
                                listOfValues,
                                true, new SimpleChoiceDialog.DialogResultListener() {
                                    @Override
                                    public void onDialogResult(SimpleChoiceDialog dialog, int result) {
                                        // Only result 1 starts the operation; any other result
                                        // leaves the screen unchanged.
                                        if (result == 1) {
                                            // Index 0 is the first entry (with receipt printing),
                                            // so it gives printCheck true; index 1 gives false.
                                            boolean printCheck = (dialog.selectedIndex == 0);
                                            doOpenShift(printCheck);
                                        }
                                    }
                                });

                    }
                });

                buttonCloseShift.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        SimpleChoiceDialog dlg = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());

                        List<String> ls = new ArrayList<>();
                        ls.add("с печатью чека");
                        ls.add("без печати чека");
                        String[] listOfValues = new String[ls.size()];
                        ls.toArray(listOfValues);

                        dlg.showDialog("Закрыть смену",
                                listOfValues,
                                true, new SimpleChoiceDialog.DialogResultListener() {
                                    @Override
                                    public void onDialogResult(SimpleChoiceDialog dialog, int result) {
                                        if (result == 1) {
                                            boolean printCheck = (dialog.selectedIndex == 0);
                                            // Same choice mapping as for opening: the first entry
                                            // prints a receipt.
                                            doCloseShift(printCheck);
                                        }
                                    }
                                });

                    }
                });

                buttonAddSum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        DecimalInputDialog dlg =
                                new DecimalInputDialog(getActivity().getSupportFragmentManager());
                        // The amount dialog starts at 0.00; on confirmation its updated value is
                        // passed on.
                        dlg.value = 0.00;
                        dlg.title = "Внесение суммы";
                        dlg.hint = "введите сумму";
                        dlg.showDialog(new DecimalInputDialog.DialogResultListener() {
                            @Override
                            public void onDialogResult(DecimalInputDialog dialog, int result) {
                                if (result == 1) {

                                    // A receipt is always requested for deposits; no print choice
                                    // is offered here.
                                    doAddSum(dialog.value, true);

                                }
                            }
                        });

                    }
                });

                buttonSubSum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        DecimalInputDialog dlg =
                                new DecimalInputDialog(getActivity().getSupportFragmentManager());
                        dlg.value = 0.00;
                        dlg.title = "Снятие суммы";
                        dlg.hint = "введите сумму";
                        dlg.showDialog(new DecimalInputDialog.DialogResultListener() {
                            @Override
                            public void onDialogResult(DecimalInputDialog dialog, int result) {
                                if (result == 1) {

                                    // Withdrawals likewise always request a receipt.
                                    doSubSum(dialog.value, true);

                                }
                            }
                        });

                    }
                });


                // Returning true after showing marks the operations item as handled.
                bottomSheetDialog.show();
                return true;
            } else{
                // Other item ids are left to the host activity or other providers.
                return false;
            }
        }
    }

}
