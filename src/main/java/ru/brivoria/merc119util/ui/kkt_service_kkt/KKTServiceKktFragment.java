/*
 * Shows a list of nine device service commands and runs the chosen one against the device whose
 * connection settings are stored in the default shared preferences. A click on a list row is
 * routed by its position either to a do* method, a dialog or another navigation screen. Each do*
 * method locks the UI and calls an asynchronous KKTHelper operation. The operation's callback maps
 * the error text, then posts a Runnable via runOnUiThread that unlocks the UI and shows a snackbar
 * or a follow-up dialog. mHomeButtonEnabled is shared with the back-press callback and blocks back
 * navigation while an operation is running. The mOperResult* fields carry each callback's outcome
 * into its Runnable.
 */
package ru.brivoria.merc119util.ui.kkt_service_kkt;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Date;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktServiceKktBinding;
import ru.brivoria.merc119util.fr.CommonInfo;
import ru.brivoria.merc119util.fr.ConfigParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.StatusInfo;
import ru.brivoria.merc119util.ui.dialogs.BeepDialog;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.PrintStrDialog;
import ru.brivoria.merc119util.ui.dialogs.SetDateTimeDialog;
import ru.brivoria.merc119util.ui.dialogs.SetLogoDialog;
import ru.brivoria.merc119util.ui.dialogs.SetMacNumDialog;

//----------------------------------------------------------------------------------------------------

public class KKTServiceKktFragment extends Fragment {

    /**
     * Non-null only between onCreateView and onDestroyView. The posted Runnables check it for null
     * because a device reply can arrive after the view is gone.
     */
    private FragmKktServiceKktBinding binding;
    /**
     * False from the start of a do* operation until its Runnable runs. The Runnable sets it back
     * to true before the binding null check, so it is reset even when the view has already been
     * destroyed.
     */
    private boolean mHomeButtonEnabled=true;

    /**
     * Registered in onCreate and removed in onDestroy, so it lives as long as the fragment, not
     * the view.
     */
    OnSysBackPressedCallback mSysBackPressedCallback=null;
    /**
     * Cached in onCreateView. The Wi-Fi warning and the restart confirmation are shown through it.
     */
    private FragmentManager mFragMan=null;
    KKTServiceKktAdapter mKKTServiceKktAdapter;
    /**
     * The order of entries sets the positions 0..8 that ListViewItemClickListener switches on.
     * Inserting or reordering an entry shifts every later case, so both places must change
     * together.
     */
    ArrayList<String> mParams;

    private SharedPreferences mSharedPreferences;

    /**
     * Written in a KKTHelper callback and read inside the Runnable that callback posts. The
     * operation's outcome passes to the UI code through these fields, not through Runnable
     * parameters.
     */
    private boolean mOperResult=false;
    private String mOperResultStr="";
    private Date mOperDateTime=null;

    /**
     * Filled by the doSetMacNum callback and read only in its Runnable to prefill SetMacNumDialog.
     */
    private CommonInfo mCommonInfo=null;
    private StatusInfo mStatusInfo=null;

    /**
     * Set to null when the preferences hold no usable connection. Every do* method and the
     * MAC/number result listener dereference it, so they rely on the fragment being popped before
     * any of them runs.
     */
    KKTConnectionParams mConnParams;

    //----------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned root itself.
        binding=FragmKktServiceKktBinding. inflate(inflater, container, false);
        View root=binding.getRoot();

        // Stays hidden until an operation that shows progress starts.
        binding.progressBar.setVisibility(View.INVISIBLE);
        mFragMan= getActivity().getSupportFragmentManager();

        mSharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Rebuilt on every onCreateView, so a recreated view gets a fresh list from the current
        // string resources.
        mParams=new ArrayList<String>();
        mParams.add(getResources().getString(R.string.menu_kkt_service_kkt_set_datetime));
        mParams.add(getResources().getString(R.string.menu_kkt_service_kkt_update_firmware));
        mParams.add(getResources().getString(R.string.menu_kkt_service_kkt_update_firmware_wifi));
        mParams.add(getResources().getString(R.string.menu_kkt_service_kkt_upload_logo));
        mParams.add(getResources().getString(R.string.menu_kkt_service_kkt_num_mac));
        mParams.add(getResources().getString(R.string.menu_kkt_service_kkt_print_str));
        mParams.add(getResources().getString(R.string.menu_kkt_service_kkt_beep));
        mParams.add(getResources().getString(R.string.menu_kkt_service_kkt_drawer));
        mParams.add(getResources().getString(R.string.menu_kkt_service_kkt_restart));

        // The adapter receives the same list object. Entries added to mParams later would appear
        // in the list.
        mKKTServiceKktAdapter=new KKTServiceKktAdapter(getActivity(),R.layout.service_kkt_item,mParams);
        binding.listView.setAdapter(mKKTServiceKktAdapter);
        binding.listView.setOnItemClickListener(new ListViewItemClickListener());

        mConnParams =new KKTConnectionParams();

        // fromPreferences reports false when no connection is stored. The root is still returned,
        // so the empty list shows behind the message box. Closing the box pops this screen off the
        // navigation back stack.
        if(!mConnParams.fromPreferences(mSharedPreferences)){
            mConnParams =null;
            MessageBox.make(getActivity().getSupportFragmentManager()).show("",getResources().getString(R.string.message_empty_kkt_list),0,new MessageBox.MessageBoxResultListener() {
                @Override
                public void onResultListener(MessageBox msg, int result) {
                    ((MainActivity)getActivity()).getNavController().popBackStack();
                }
            });
        }

        return root;
    }

    //----------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created enabled, so it takes over the system back press for the fragment's whole life.
        // The platform default back behaviour never runs here; only handleOnBackPressed decides.
        mSysBackPressedCallback=new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity)getActivity()).navViewDisable();
    }

    //----------------------------------------------------------------------------------------------------

    @Override
    public void onDestroy() {
        // Unregisters from the activity's dispatcher so the activity does not keep calling this
        // destroyed fragment. The nav view is re-enabled to undo the disable in onCreate.
        mSysBackPressedCallback.remove();
        ((MainActivity)getActivity()).navViewEnable();
        super.onDestroy();
    }

    //----------------------------------------------------------------------------------------------------

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Only delegates to the superclass; no state is restored here.
        super.onViewStateRestored(savedInstanceState);
    }

    //----------------------------------------------------------------------------------------------------

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding drops view references. The null checks in the posted Runnables
        // depend on this.
        binding=null;
    }

    //----------------------------------------------------------------------------------------------------

    public void doResetKkt(){
        // Locks the UI and asks the device to restart, with a second argument of 0. After a
        // successful reply the callback waits 5000 ms before posting; after a failure it waits 500
        // ms. The UI stays locked for that whole time.
        mHomeButtonEnabled=false;
        ((MainActivity)getActivity()).navViewDisable();

        binding.listView.setEnabled(false);
        binding.progressBar.setVisibility(View.VISIBLE);
        // The same mConnParams object is shared by all operations, and doWiFiUpdate sets this to
        // 5000. Each method therefore sets its own value before calling KKTHelper.
        mConnParams.readTimeoutConstant=0;
        KKTHelper.resetKKT(mConnParams,0, new KKTHelper.OperationResult() {
            @Override
            public void onResult(boolean succ, int errCode, String errStr) {
                final FragmentActivity activity=getActivity();
                // If the fragment is detached when the reply arrives, the result is dropped and no
                // UI work is attempted.
                if(activity==null) return;
                mOperResult=succ;
                String description="";
                if(mOperResult){
                    try {
                        // Blocks the thread that delivers the callback for five seconds. Any
                        // exception, including interruption, is swallowed and the method goes on.
                        Thread.sleep(5000);
                    }catch (Exception e){}
                    description="Перезапуск ККТ выполнен";
                }else{
                    description=errStr;
                    // Case-insensitive substring match. For example, "Read timeout: 3000ms"
                    // uppercases to text containing "READ TIMEOUT" and is replaced by the
                    // localized no-connection message. Any other error text is shown unchanged.
                    if(description.toUpperCase().contains("failed to connect".toUpperCase()) || description.toUpperCase().contains("read timeout".toUpperCase())){
                        description=activity.getResources().getString(R.string.message_no_kkt_connection);
                    }
                    try {
                        Thread.sleep(500);
                    }catch (Exception e){}
                }
                mOperResultStr=description;
                // All view changes happen inside this Runnable. mHomeButtonEnabled is restored
                // before the binding check so that back navigation is not left blocked.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHomeButtonEnabled=true;
                        if(binding==null) return;
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        binding.listView.setEnabled(true);
                        ((MainActivity)getActivity()).navViewEnable();
                        // 1500 is passed as a raw duration in milliseconds, not as one of the
                        // Snackbar length constants.
                        Snackbar.make(binding.getRoot(), mOperResultStr, 1500).show();
                    }
                });
            }
        });
    }

    //----------------------------------------------------------------------------------------------------

    public void doOpenBox(){
        // Unlike the other operations it does not show the progress bar, only disables the list.
        // It waits 250 ms on both outcomes before posting.
        mHomeButtonEnabled=false;
        ((MainActivity)getActivity()).navViewDisable();
        binding.listView.setEnabled(false);
        mConnParams.readTimeoutConstant=0;

        KKTHelper.openBox(mConnParams, new KKTHelper.OperationResult() {
            @Override
            public void onResult(boolean succ, int errCode, String errStr) {
                final FragmentActivity activity=getActivity();
                if(activity==null) return;
                mOperResult=succ;
                String description="";
                if(mOperResult){
                    description="Денежный ящик открыт";
                }else {
                    description=errStr;
                    if(description.toUpperCase().contains("failed to connect".toUpperCase()) || description.toUpperCase().contains("read timeout".toUpperCase())){
                        description=activity.getResources().getString(R.string.message_no_kkt_connection);
                    }
                }
                try {
                    Thread.sleep(250);
                }catch (Exception e){}
                mOperResultStr=description;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHomeButtonEnabled=true;
                        if(binding==null) return;
                        binding.listView.setEnabled(true);
                        ((MainActivity)getActivity()).navViewEnable();
                        Snackbar.make(binding.getRoot(), mOperResultStr, 1500).show();
                    }
                });
            }
        });

    }

    //----------------------------------------------------------------------------------------------------

    public void doSetDateTime(){
        // Writes nothing itself: it reads the device's current date and time and, on success,
        // opens SetDateTimeDialog prefilled with it. The write happens in the dialog and is
        // reported by SetDateTimeDialogResultListener.
        mHomeButtonEnabled=false;
        ((MainActivity)getActivity()).navViewDisable();
        binding.listView.setEnabled(false);
        binding.progressBar.setVisibility(View.VISIBLE);
        mConnParams.readTimeoutConstant=0;
        KKTHelper.getDateTime(mConnParams, new KKTHelper.GetDateTimeResult() {
            @Override
            public void onResult(Date dateTime, boolean succ, int errCode, String errStr) {
                final FragmentActivity activity=getActivity();
                if(activity==null) return;
                mOperResult=succ;
                mOperDateTime=dateTime;
                String description="";
                if(mOperResult){
                    // Success needs no text because the Runnable opens the dialog instead of a
                    // snackbar.
                    description="";
                }else {
                    description=errStr;
                    if(description.toUpperCase().contains("failed to connect".toUpperCase()) || description.toUpperCase().contains("read timeout".toUpperCase())){
                        description=activity.getResources().getString(R.string.message_no_kkt_connection);
                    }
                }
                try {
                    Thread.sleep(500);
                }catch (Exception e){}
                mOperResultStr=description;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHomeButtonEnabled=true;
                        if(binding==null) return;
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        binding.listView.setEnabled(true);
                        ((MainActivity)getActivity()).navViewEnable();
                        if(mOperResult){
                            SetDateTimeDialog dlg=new SetDateTimeDialog(getActivity().getSupportFragmentManager());
                            dlg.dateTime=mOperDateTime;
                            dlg.showDialog(new SetDateTimeDialogResultListener());
                        }else{
                            Snackbar.make(binding.getRoot(), mOperResultStr, 1500).show();
                        }
                    }
                });
            }
        });

    }

    //----------------------------------------------------------------------------------------------------

    public void doSetMacNum(){
        // Reads common and status info first so SetMacNumDialog opens with the current serial
        // number, a MAC and the storage module status. The write and any restart follow in
        // SetMacNumDialogResultListener.
        mHomeButtonEnabled=false;
        ((MainActivity)getActivity()).navViewDisable();
        binding.listView.setEnabled(false);
        binding.progressBar.setVisibility(View.VISIBLE);
        mConnParams.readTimeoutConstant=0;
        KKTHelper.getCommonAndStatusInfo(mConnParams,new KKTHelper.GetCommonAndStausInfoResult() {
            @Override
            public void onResult(CommonInfo commonInfo, StatusInfo statusInfo, boolean succ, int errCode, String errStr) {
                final FragmentActivity activity=getActivity();
                if(activity==null) return;
                mOperResult=succ;
                mCommonInfo=commonInfo;
                mStatusInfo=statusInfo;
                String description="";
                if(mOperResult){
                    description="";
                }else {
                    description=errStr;
                    if(description.toUpperCase().contains("failed to connect".toUpperCase()) || description.toUpperCase().contains("read timeout".toUpperCase())){
                        description=activity.getResources().getString(R.string.message_no_kkt_connection);
                    }
                }
                try {
                    Thread.sleep(500);
                }catch (Exception e){}
                mOperResultStr=description;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHomeButtonEnabled=true;
                        if(binding==null) return;
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        binding.listView.setEnabled(true);
                        ((MainActivity)getActivity()).navViewEnable();
                        if(mOperResult){
                            SetMacNumDialog dlg=new SetMacNumDialog(getActivity().getSupportFragmentManager());
                            dlg.num= mCommonInfo.kktNum;
                            // MAC priority: the wired mac if it is non-empty, else wifi_mac, else
                            // a value computed from kktNum. For example, with mac="" and
                            // wifi_mac="" the dialog gets CommonHelper.calcMac(kktNum).
                            if(!mCommonInfo.mac.isEmpty()) {
                                dlg.mac=mCommonInfo.mac;
                            }else if(!mCommonInfo.wifi_mac.isEmpty()){
                                dlg.mac=mCommonInfo.wifi_mac;
                            }else{
                                dlg.mac=CommonHelper.calcMac(mCommonInfo.kktNum);
                            }
                            // Reads statusInfo.fnInfo.status and relies on the status object being
                            // filled when the call succeeds.
                            dlg.fnStatus = mStatusInfo.fnInfo.status;
                            dlg.showDialog(new SetMacNumDialogResultListener());
                        }else{
                            Snackbar.make(binding.getRoot(), mOperResultStr, 1500).show();
                        }
                    }
                });
            }
        });

    }

    //----------------------------------------------------------------------------------------------------

    public void doWiFiUpdate(){
        mHomeButtonEnabled=false;
        ((MainActivity)getActivity()).navViewDisable();
        binding.listView.setEnabled(false);
        binding.progressBar.setVisibility(View.VISIBLE);
        // The only operation that sets a non-zero read timeout constant (5000) before reading the
        // configuration with argument 2.
        mConnParams.readTimeoutConstant=5000;
        KKTHelper.readConfig(mConnParams, 2, new KKTHelper.ReadConfigResult() {
            // Holds the mapped error for the Runnable. Unlike the other operations, this path
            // keeps its result in the anonymous class instead of mOperResult/mOperResultStr.
            String err="";
            @Override
            public void onResult(ConfigParams params, boolean succ, int errCode, String errStr) {
                final FragmentActivity activity=getActivity();
                if(activity==null) return;
                err=errStr;
                // The mapping runs on success too. Its result is used only when succ is false.
                if(err.toUpperCase().contains("failed to connect".toUpperCase()) || err.toUpperCase().contains("read timeout".toUpperCase())){
                    err=activity.getResources().getString(R.string.message_no_kkt_connection);
                }
                try {
                    Thread.sleep(500);
                }catch (Exception e){}
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHomeButtonEnabled=true;
                        if(binding==null) return;
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        binding.listView.setEnabled(true);
                        ((MainActivity)getActivity()).navViewEnable();
                        if(succ){
                            // When currentInterface is 1 the update is refused with an explanatory
                            // message. Any other value navigates to the Wi-Fi update screen.
                            if(params.net.currentInterface==1){
                                MessageBox.make(mFragMan).show("","WiFi подключение сейчас активно. Обновление ПО WiFi модуля можно выполнять только при подключении к ККТ по Ethernet или USB/RNDIS",0,null);
                            }else{
                                ((MainActivity)getActivity()).getNavController().navigate(R.id.nav_wifi_update_kkt);
                            }
                        }else{
                            Snackbar.make(binding.getRoot(), err, 1500).show();
                        }
                    }
                });
            }
        });
    }

    //----------------------------------------------------------------------------------------------------

    private class SetDateTimeDialogResultListener implements SetDateTimeDialog.DialogResultListener {
        @Override
        public void onDialogResult(SetDateTimeDialog dlg) {
            // Starts with the failure text plus the dialog's operResultStr and its own trailing
            // period. It is overwritten only when the dialog reports success. Shown for 3000 ms.
            String descr="Не удалось записать в ККТ дату и время. "+dlg.operResultStr+".";
            if(dlg.operResult){
                descr="Дата и время успешно записаны в ККТ";
            }
            Snackbar.make(binding.getRoot(), descr, 3000).show();
        }
    }

    //----------------------------------------------------------------------------------------------------

    private class SetLogoDialogResultListener implements SetLogoDialog.DialogResultListener {
        @Override
        public void onDialogResult(SetLogoDialog dlg) {
            // Same pattern as the date/time listener: failure text with the dialog's error
            // appended, replaced on success.
            String descr="Не удалось записать логотип в ККТ. "+dlg.operResultStr+".";
            if(dlg.operResult){
                descr="Логотип успешно записан в ККТ";
            }
            Snackbar.make(binding.getRoot(), descr, 3000).show();
        }
    }

    //----------------------------------------------------------------------------------------------------

    private class SetMacNumDialogResultListener implements SetMacNumDialog.DialogResultListener {
        @Override
        public void onDialogResult(SetMacNumDialog dlg) {
            String descr="Не удалось записать в ККТ заводской номер и MAC адрес. "+dlg.operResultStr+".";
            if(dlg.operResult){
                // After a successful write it requests a restart with a null callback, so the
                // restart's own outcome is never reported. The success message is shown
                // immediately.
                KKTHelper.resetKKT(mConnParams,0,null);
                descr="Заводской номер и MAC адрес успешно записаны. ККТ будет перезагружена.";
            }
            Snackbar.make(binding.getRoot(), descr, 3000).show();
        }
    }

    //----------------------------------------------------------------------------------------------------

    private class OnSysBackPressedCallback extends OnBackPressedCallback {
        public OnSysBackPressedCallback(boolean enabled){
            super(enabled);
        }
        @Override
        public void handleOnBackPressed() {
            // While an operation is running, back presses are swallowed entirely instead of being
            // queued.
            if(mHomeButtonEnabled){
                ((MainActivity)getActivity()).getNavController().popBackStack();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------

    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The indexes match the order of mParams. Index 1 navigates straight to the firmware
            // update screen without talking to the device. Indexes 3, 5 and 6 open dialogs that do
            // their own work. Index 8 asks for confirmation first.
            if(i==0){
                // Запись времени
                doSetDateTime();
            } else if(i==1){
                // Обновление прошивки
                ((MainActivity)getActivity()).getNavController().navigate(R.id.nav_fw_update_kkt);
            } else if(i==2) {
                // Обновление прошивки по WiFi
                doWiFiUpdate();
            } else if(i==3){
                // Загрузка логотипа
                SetLogoDialog dlg=new SetLogoDialog(getActivity().getSupportFragmentManager());
                // The logo dialog does the upload itself; its result comes back through
                // SetLogoDialogResultListener.
                dlg.showDialog(new SetLogoDialogResultListener());
            } else if(i==4){
                // Запись номера и МАС адреса
                doSetMacNum();
            } else if(i==5){
                // Печать строки
                PrintStrDialog dlg=new PrintStrDialog(getActivity().getSupportFragmentManager());
                // Shown without a result listener, so this fragment reports nothing after
                // printing.
                dlg.showDialog();
            } else if(i==6){
                // Гудок
                BeepDialog dlg=new BeepDialog(getActivity().getSupportFragmentManager());
                // Like the print dialog, opened without a listener; any feedback is left to the
                // dialog.
                dlg.showDialog();
            } else if(i==7){
                // Открыть денежный ящик
                doOpenBox();
            } else if(i==8){
                // Перезагрузка ККТ
                MessageBox.make(mFragMan).show("Подтверждение","\nВыполнить перезапуск ККТ?", 2, new MessageBox.MessageBoxResultListener() {
                    @Override
                    public void onResultListener(MessageBox msg, int result) {
                        // The restart runs only when the result equals 2, the same value passed as
                        // the third argument to show. Any other result leaves the device
                        // untouched.
                        if(result==2){
                            doResetKkt();
                        }
                    }
                });
            }
        }
    }

    //----------------------------------------------------------------------------------------------------

}
