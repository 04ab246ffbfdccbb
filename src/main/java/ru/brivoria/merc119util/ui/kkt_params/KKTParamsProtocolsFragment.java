/*
 * Loads the device's network-protocol server settings (TCP, WebSocket and HTTP ports, their enable
 * flags and a connection password) through KKTHelper, shows them in a list, and writes edited
 * values back. Reads start from onViewStateRestored and writes from the Apply button after
 * validation and confirmation. Both update the views through posted Runnables once the KKTHelper
 * callback returns. One ConfigParams instance is shared with the list adapter, so edits made
 * through dialogs, checkboxes or the defaults menu item show up after notifyDataSetChanged. The
 * mHomeButtonEnabled flag marks the screen busy and blocks Back, Up, refresh and defaults until
 * the operation's UI update has run.
 */
package ru.brivoria.merc119util.ui.kkt_params;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktParamsProtocolsBinding;
import ru.brivoria.merc119util.fr.ConfigParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.NumInputDialog;
import ru.brivoria.merc119util.ui.dialogs.TextInputDialog;

/**
 * Lifetime pairing: onCreate disables the host's navigation view and registers the back callback,
 * and onDestroy undoes both, so the host must be a MainActivity.
 */
public class KKTParamsProtocolsFragment extends Fragment {

    /**
     * Non-null only between onCreateView and onDestroyView, which is why the posted Runnables
     * check it before touching any view.
     */
    private FragmKktParamsProtocolsBinding binding;
    private FragmentManager mFragMan = null;
    private SharedPreferences mSharedPreferences;

    /**
     * Filled from default shared preferences in onCreateView. Its timeout is raised before each
     * read or write, and the same object is reused for the restart request.
     */
    KKTConnectionParams mConnParams;
    /**
     * The adapter is built around this exact instance. Reads therefore copy into it with copyFrom
     * instead of replacing it, so the list keeps rendering the same object.
     */
    private ConfigParams mConfigParams = new ConfigParams();
    KKTParamsProtocolsListViewAdapter mKKTParamsProtocolsListViewAdapter;
    /**
     * Set inside the write callback and read later by DoApplyEnd and by the restart check, which
     * is how the write result crosses into the UI Runnables.
     */
    private boolean mOperResult = false;
    private String mOperResultStr = "";

    private MenuItem miSetToDefaults, miRefresh;
    private FragMenuProvider mFragMenuProvider;

    /**
     * Busy flag. It is false from the start of a read or write until its UI update runs, and while
     * false, Back and Up do nothing while refresh and defaults are ignored.
     */
    private boolean mHomeButtonEnabled = true;

    /**
     * No arguments are stored, because every value comes from preferences and from the device.
     */
    public static KKTParamsProtocolsFragment newInstance() {
        KKTParamsProtocolsFragment fragment = new KKTParamsProtocolsFragment();
        return fragment;
    }

    /**
     * Created in onCreate and removed in onDestroy.
     */
    OnSysBackPressedCallback mSysBackPressedCallback = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmKktParamsProtocolsBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mFragMan = getActivity().getSupportFragmentManager();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mFragMenuProvider = new FragMenuProvider();
        // Registered with the view lifecycle owner, so androidx removes the provider and its menu
        // items when the view is destroyed.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        binding.progressBar.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("");

        // The listeners are assigned before the adapter is attached to the list, so every row
        // created by the list can reach them.
        mKKTParamsProtocolsListViewAdapter = new KKTParamsProtocolsListViewAdapter(getContext(), mConfigParams);
        mKKTParamsProtocolsListViewAdapter.onClearButtonClickListener = new OnClearButtonClick();
        mKKTParamsProtocolsListViewAdapter.onAddButtonClickListener = new OnAddButtonClick();
        mKKTParamsProtocolsListViewAdapter.onCheckBoxClickListener = new OnCheckBoxClick();

        binding.paramsListView.setAdapter(mKKTParamsProtocolsListViewAdapter);
        binding.paramsListView.setDivider (null);

        binding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());

        // Reloaded from preferences on every view creation, so a changed connection setting is
        // picked up the next time the screen opens.
        mConnParams = new KKTConnectionParams();
        mConnParams.fromPreferences(mSharedPreferences);

        binding.applyButton.setOnClickListener(new ApplyButtonOnClickListener());

        // Hidden here and shown only by DoApplyEnd after a failed write.
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered without a lifecycle owner, so the callback intercepts every system Back press
        // until remove() in onDestroy, including presses made while the screen is busy.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity) getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy() {
        // Removing the callback returns system Back to normal handling once the fragment is gone.
        mSysBackPressedCallback.remove();

        ((MainActivity) getActivity()).navViewEnable();

        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onCreateView whenever a view is created, so binding already exists and each
        // recreated view triggers a fresh read from the device.
        doGetConfigParams();
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private class OnSysBackPressedCallback extends OnBackPressedCallback {
        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            // While busy the press is consumed and nothing happens, because the enabled callback
            // still intercepts it.
            if (mHomeButtonEnabled) {
                MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.getNavController().popBackStack();
            }
        }
    }

    /**
     * Hides the list and the buttons, shows the progress bar and the reading text, then calls
     * readConfig. The callback touches views only through a Runnable posted to the list view.
     */
    public void doGetConfigParams(){

        // Cleared at the start so a second read, a write or navigation cannot begin until the
        // posted Runnable sets it back.
        mHomeButtonEnabled = false;

        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Чтение из ККТ ...");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.applyButton.setVisibility(View.INVISIBLE);
        binding.applyButton.setEnabled(false);
        binding.backButton.setVisibility(View.INVISIBLE);

        // Resolved now, while the fragment is attached, so the callback needs no Resources access.
        String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        mConnParams.readTimeoutConstant = 3000;  // увеличиваем таймаут для текущей операции

        KKTHelper.readConfig(mConnParams, 16, new KKTHelper.ReadConfigResult() {
            @Override
            public void onResult(ConfigParams connParams, boolean result, int errCode, String errString) {

                mOperResult = result;

                if (result){
                    // Copies only on success, so after a failed read the previous values stay in
                    // place.
                    mConfigParams.copyFrom(connParams);
                }

                // Matching is case-insensitive because both sides are upper-cased. For example,
                // "Read Timeout" matches and becomes the no-connection message, then the device
                // name in guillemets, then two CRLFs and the original text.
                if (errString.toUpperCase().contains("failed to connect".toUpperCase()) ||
                    errString.toUpperCase().contains("read timeout".toUpperCase())){
                    errString = noConnMsg +
                            " «" + mConnParams.name + "»\r\n\r\n" + errString;
                }

                try {
                    Thread.sleep(500);   // "задержка", чтобы пользователь видел какой-то прогресс и не пугался зависания
                } catch (Exception ex){}

                final String err = errString;
                // The local copy guards the post call against the view being destroyed meanwhile.
                // The Runnable checks binding again because it can run even later.
                FragmKktParamsProtocolsBinding b = binding;
                if (b == null) return;
                b.paramsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (binding == null) return;

                        binding.progressBar.setVisibility(View.INVISIBLE);

                        // On failure the list and Apply stay hidden and only the error text shows,
                        // so the menu's refresh item is the way to retry.
                        if (result){
                            binding.procTextLabel.setVisibility(View.INVISIBLE);
                            binding.paramsListView.setVisibility(View.VISIBLE);
                            binding.applyButton.setVisibility(View.VISIBLE);
                            mKKTParamsProtocolsListViewAdapter.notifyDataSetChanged();
                        } else {
                            binding.procTextLabel.setText(err);
                        }

                        // Cleared in both branches, which ends the busy state whether the read
                        // succeeded or not.
                        mHomeButtonEnabled = true;
                    }
                });

            }
        });

    }

    /**
     * Mirrors doGetConfigParams but sends mConfigParams to the device. The outcome passes through
     * mOperResult and mOperResultStr to DoApplyEnd and, on success, to DoRestartKKT.
     */
    public void doApply(){

        mHomeButtonEnabled = false;

        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Запись в ККТ ...");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.applyButton.setVisibility(View.INVISIBLE);
        binding.applyButton.setEnabled(false);
        binding.backButton.setVisibility(View.INVISIBLE);

        String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        mConnParams.readTimeoutConstant = 3000;  // увеличиваем таймаут для текущей операции

        KKTHelper.writeConfig(mConnParams, mConfigParams, 16,
                new KKTHelper.OperationResult() {
                    @Override
                    public void onResult(boolean result, int errCode, String errString) {

                        mOperResult = result;

                        if (errString.toUpperCase().contains("failed to connect".toUpperCase()) ||
                            errString.toUpperCase().contains("read timeout".toUpperCase())){
                            errString = noConnMsg +
                                    " «" + mConnParams.name + "»\r\n\r\n" + errString;
                        }

                        // Stored before any Runnable is queued, so DoApplyEnd sees the final,
                        // possibly prefixed, message.
                        mOperResultStr = errString;

                        try {
                            Thread.sleep(500);   // "задержка", чтобы пользователь видел какой-то прогресс и не пугался зависания
                        } catch (Exception ex){}

                        Activity activity = getActivity();
                        // If the fragment is detached, neither the UI update nor the restart
                        // prompt is queued.
                        if (activity == null) return;
                        activity.runOnUiThread(new DoApplyEnd());

                        // Queued after DoApplyEnd on the same UI thread, so the list is restored
                        // before the restart question appears.
                        if (mOperResult) activity.runOnUiThread(new DoRestartKKT());
                    }
                });

    }

    private class DoApplyEnd implements Runnable {
        @Override
        public void run() {
            if (binding == null) return;

            binding.progressBar.setVisibility(View.INVISIBLE);

            if (mOperResult){
                binding.procTextLabel.setVisibility(View.INVISIBLE);
                binding.paramsListView.setVisibility(View.VISIBLE);
                binding.applyButton.setVisibility(View.VISIBLE);
                // After a successful write Apply stays visible but disabled until another edit
                // enables it again.
                binding.applyButton.setEnabled(false);
            } else {
                // On failure the error text is shown with Back, which restores the list with the
                // edits, and Apply is enabled for a retry.
                binding.procTextLabel.setText(mOperResultStr);
                binding.backButton.setVisibility(View.VISIBLE);
                binding.applyButton.setEnabled(true);
            }

            mHomeButtonEnabled = true;
        }
    }

    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            KKTParamsProtocolsListViewAdapter.Parameter listViewItem =
                    (KKTParamsProtocolsListViewAdapter.Parameter) parent.getItemAtPosition(position);

            // Disabled rows ignore taps, which leaves the config and the Apply button unchanged.
            if (!listViewItem.enabled) return;

            String paramName = listViewItem.name;

            // Rows are dispatched by name. The three port rows open a numeric dialog, the password
            // row opens a text dialog, and any other name does nothing here.
            if (paramName.equals("tcpPort")) {

                NumInputDialog dlg = new NumInputDialog(getActivity().getSupportFragmentManager());
                dlg.value = mConfigParams.servers.tcpPort;
                dlg.title = listViewItem.caption;
                dlg.hint = "";
                dlg.bottomHint = listViewItem.hint;
                dlg.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(NumInputDialog dialog, int result) {
                        // Only a dialog result of 1 stores the value, and any other result leaves
                        // the config and Apply untouched.
                        if (result == 1) {
                            mConfigParams.servers.tcpPort = dialog.value;
                            mKKTParamsProtocolsListViewAdapter.notifyDataSetChanged();

                            binding.applyButton.setEnabled(true);
                        }
                    }
                });

            } else if (paramName.equals("websocketPort")) {

                NumInputDialog dlg = new NumInputDialog(getActivity().getSupportFragmentManager());
                dlg.value = mConfigParams.servers.websocketPort;
                dlg.title = listViewItem.caption;
                dlg.hint = "";
                dlg.bottomHint = listViewItem.hint;
                dlg.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(NumInputDialog dialog, int result) {
                        if (result == 1) {
                            mConfigParams.servers.websocketPort = dialog.value;
                            mKKTParamsProtocolsListViewAdapter.notifyDataSetChanged();

                            binding.applyButton.setEnabled(true);
                        }
                    }
                });

            } else if (paramName.equals("httpPort")) {

                NumInputDialog dlg = new NumInputDialog(getActivity().getSupportFragmentManager());
                dlg.value = mConfigParams.servers.httpPort;
                dlg.title = listViewItem.caption;
                dlg.hint = "";
                dlg.bottomHint = listViewItem.hint;
                dlg.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(NumInputDialog dialog, int result) {
                        if (result == 1) {
                            mConfigParams.servers.httpPort = dialog.value;
                            mKKTParamsProtocolsListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });

            } else if (paramName.equals("connectionPassword")) {

                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mConfigParams.servers.connectionPassword;
                dlg.title = listViewItem.caption;
                dlg.hint = "";
                dlg.multiLine = false;
                dlg.allowed_CR = false;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            // Trimmed before storing, so a password of only spaces becomes empty
                            // and the Apply check then rejects it.
                            mConfigParams.servers.connectionPassword = dialog.text.trim();
                            mKKTParamsProtocolsListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
            }
        }
    }

    private class OnClearButtonClick implements KKTParamsProtocolsListViewAdapter.ClearButtonClickListener {
        @Override
        public void onClick(View view, int position) {

            KKTParamsProtocolsListViewAdapter.Parameter listViewItem =
                    (KKTParamsProtocolsListViewAdapter.Parameter) binding.paramsListView.getItemAtPosition(position);
        }
    }

    private class OnAddButtonClick implements KKTParamsProtocolsListViewAdapter.AddButtonClickListener {
        @Override
        public void onClick(View view, int position) {

            KKTParamsProtocolsListViewAdapter.Parameter listViewItem =
                    (KKTParamsProtocolsListViewAdapter.Parameter) binding.paramsListView.getItemAtPosition(position);
        }
    }

    /**
     * Maps the three enable rows to their server flags. A disabled row is ignored, and any other
     * name changes nothing but still schedules the list refresh.
     */
    private class OnCheckBoxClick implements KKTParamsProtocolsListViewAdapter.CheckBoxClickListener {
        @Override
        public void onClick(View view, int position, boolean checked) {

            KKTParamsProtocolsListViewAdapter.Parameter listViewItem =
                    (KKTParamsProtocolsListViewAdapter.Parameter) binding.paramsListView.getItemAtPosition(position);

            if (!listViewItem.enabled) return;

            if (listViewItem.name.equals("tcpEnabled")) mConfigParams.servers.tcpEnabled = checked;
            else if(listViewItem.name.equals("websocketEnabled")) mConfigParams.servers.websocketEnabled = checked;
            else if(listViewItem.name.equals("httpEnabled")) mConfigParams.servers.httpEnabled = checked;

            // через таймер
            binding.getRoot().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 200 ms after the click through the root view's handler. By then the
                    // flag is already set in mConfigParams, so this step only redraws and enables
                    // Apply.
                    mKKTParamsProtocolsListViewAdapter.notifyDataSetChanged();
                    binding.applyButton.setEnabled(true);
                }
            },200);
        }
    }

    /**
     * Checks run in a fixed order: password, then the TCP, WebSocket and HTTP ports, and the first
     * failure shows a message and stops. A port of zero or below counts as missing, so password
     * "abc" with tcpPort 0 reports the TCP port and writes nothing.
     */
    private class ApplyButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            if (mConfigParams.servers.connectionPassword.isEmpty()) {
                MessageBox.make(mFragMan)
                        .show("", "Не указан пароль на связь",
                                0, null);
                return;
            }

            if (mConfigParams.servers.tcpPort <= 0){
                MessageBox.make(mFragMan)
                        .show("", "Не указан порт TCP",
                                0, null);
                return;
            }

            if (mConfigParams.servers.websocketPort <= 0){
                MessageBox.make(mFragMan)
                        .show("", "Не указан порт WebSocket",
                                0, null);
                return;
            }

            if (mConfigParams.servers.httpPort <= 0) {
                MessageBox.make(mFragMan)
                        .show("", "Не указан порт HTTP",
                                0, null);
                return;
            }

            MessageBox.make(mFragMan)                 // диалог подтверждения
                    .show("Подтверждение", "\nЗаписать параметры сетевых протоколов в ККТ?",
                            2,
                            new MessageBox.MessageBoxResultListener() {
                                @Override
                                public void onResultListener(MessageBox box, int btnCode){
                                    // Only button code 2 starts the write, and any other code
                                    // leaves the edits unsent.
                                    if (btnCode == 2) {

                                        doApply();

                                    }
                                }
                            });
        }
    }

    /**
     * Asks whether to restart the device now. On button code 2 it shows a five-second snackbar and
     * calls resetKKT with a null listener, so the restart's outcome is never reported back.
     */
    private class DoRestartKKT implements Runnable {
        @Override
        public void run() {
            if (binding == null) return;

            MessageBox.make(mFragMan)
                    .show("", "Параметры протоколов успешно записаны. " +
                            "Для вступления изменений в силу необходимо перезапустить ККТ.\n\n" +
                            "Сделать это сейчас?",
                            2,
                            new MessageBox.MessageBoxResultListener() {
                                @Override
                                public void onResultListener(MessageBox box, int btnCode) {
                                    if (btnCode == 2) {
                                        Snackbar.make(binding.getRoot(), "Перезапуск ККТ ...",5000).show();
                                        KKTHelper.resetKKT(mConnParams, 0, null);
                                    }
                                }
                            });
        }
    }

    /**
     * The defaults item is added in code on every menu creation. The refresh item is looked up by
     * its id, and findItem yields null if the menu has no such item.
     */
    public class FragMenuProvider implements MenuProvider {

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

            // установить параметры по умолчанию
            miSetToDefaults = menu.add("По умолчанию");
            miSetToDefaults.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    // While busy the click is consumed without opening the confirmation.
                    if (!mHomeButtonEnabled) return true;

                    MessageBox.make(mFragMan)                 // диалог подтверждения
                            .show("Подтверждение", "\nУстановить параметры по умолчанию?\n",
                                    2,
                                    new MessageBox.MessageBoxResultListener() {
                                        @Override
                                        public void onResultListener(MessageBox box, int btnCode){

                                            if (btnCode == 2){
                                                // Only the server section is reset, and the change
                                                // reaches the device only after Apply.
                                                mConfigParams.servers.setDefaults();
                                                mKKTParamsProtocolsListViewAdapter.notifyDataSetChanged();
                                                binding.applyButton.setEnabled(true);
                                            }
                                        }
                                    });

                    return true;
                }
            });
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu){

            miRefresh = menu.findItem(R.id.action_refresh);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

            final int itemID = menuItem.getItemId();

            // Returns true while busy, which consumes Up so no navigation happens. When idle it
            // returns false so the normal Up handling proceeds.
            if (itemID == android.R.id.home){
                return !mHomeButtonEnabled;
            } else if (itemID == R.id.action_refresh){
                // A refresh while busy is consumed and ignored. Otherwise the read starts and
                // false is returned, so the selection is not marked as handled.
                if (!mHomeButtonEnabled) return true;
                doGetConfigParams();
            }

            return false;
        }
    }

    /**
     * Only used after a failed write. The error text is cleared but the label stays visible, and
     * Apply keeps the enabled state that DoApplyEnd gave it.
     */
    private class BackButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            binding.backButton.setVisibility(View.INVISIBLE);
            binding.applyButton.setVisibility(View.VISIBLE);
            binding.paramsListView.setVisibility(View.VISIBLE);
            binding.procTextLabel.setText("");
        }
    }

}
