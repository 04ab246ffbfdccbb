/*
 * Reads the network-interface settings (Ethernet, USB/RNDIS, WiFi access points and the current
 * interface) from a KKT device, shows them in an editable list, and writes them back after
 * validation, then offers to restart the device. When the view is restored, doGetConfigParams
 * starts a read whose result is copied into mConfigParams, the object the list adapter displays.
 * Row clicks open dialogs that edit mConfigParams in place and enable the Apply button. Apply asks
 * for confirmation, then doApply validates with checkParams and calls KKTHelper.writeConfig, whose
 * result is shown by DoApplyEnd and, on success, followed by DoRestartKKT. While a read or write
 * is running, mHomeButtonEnabled is false, and back, home, refresh and "defaults" are ignored.
 */
package ru.brivoria.merc119util.ui.kkt_params;

import android.app.Activity;
import android.content.Intent;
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
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktParamsIntfsBinding;
import ru.brivoria.merc119util.fr.ConfigParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.dialogs.IpInputDialog;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.SimpleChoiceDialog;

public class KKTParamsIntfsFragment extends Fragment {

    /**
     * Set in onCreateView and nulled in onDestroyView; the KKT callbacks and posted runnables test
     * it for null because an operation can finish after the view is gone.
     */
    private FragmKktParamsIntfsBinding binding;

    /**
     * Activity's support fragment manager, used to host the MessageBox confirmations.
     */
    private FragmentManager mFragMan = null;

    private SharedPreferences mSharedPreferences;
    /**
     * The one config object handed to the adapter's constructor; reads use copyFrom and edits
     * assign its fields, so this reference is never replaced and a notifyDataSetChanged is enough
     * to show new values.
     */
    private ConfigParams mConfigParams = new ConfigParams();
    KKTParamsIntfsListViewAdapter mKKTParamsIntfsListViewAdapter;
    /**
     * Outcome of the last read or write, set inside the KKT result callbacks and read later by
     * DoApplyEnd on the UI thread.
     */
    private boolean mOperResult = false;
    /**
     * Formatted error text of the last write, kept so DoApplyEnd can show it after the callback
     * returns.
     */
    private String mOperResultStr = "";
    /**
     * Loaded from the default shared preferences in onCreateView; its read timeout is raised to
     * 3000 before each read or write.
     */
    KKTConnectionParams mConnParams;
    /**
     * Busy flag: false from the start of a read or write until its UI update runs. While false,
     * system back does nothing, the home item is consumed, and refresh and "defaults" are ignored.
     */
    private boolean mHomeButtonEnabled = true;
    /**
     * Registered with the activity's back dispatcher in onCreate and removed in onDestroy.
     */
    OnSysBackPressedCallback mSysBackPressedCallback = null;
    /**
     * Filled by FragMenuProvider: the "defaults" item when the menu is created, the refresh item
     * each time the menu is prepared.
     */
    private MenuItem miRefresh, miSetToDefaults;
    /**
     * Created in onCreateView; it launches the access-point list activity, and its result reaches
     * ApsActivityResultCallback.
     */
    private ActivityResultLauncher<Intent> mApsActivityLauncher;
    private FragMenuProvider mFragMenuProvider;

    public static KKTParamsIntfsFragment newInstance() {
        return new KKTParamsIntfsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; the fragment framework attaches the
        // returned root.
        binding = FragmKktParamsIntfsBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mFragMan = getActivity().getSupportFragmentManager();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mFragMenuProvider = new FragMenuProvider();
        // Bound to the view lifecycle owner, so the provider and its menu items are removed when
        // the view is destroyed and added again with the next view.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        // Верхняя строка: прогресс и надпись рядом
        binding.progressBar.setVisibility(View.INVISIBLE);
        // Idle state of the top row; the read started from onViewStateRestored replaces it right
        // away.
        binding.procTextLabel.setText("");

        // Основное поле
        mKKTParamsIntfsListViewAdapter = new KKTParamsIntfsListViewAdapter(getContext(), mConfigParams);
        // The row buttons report back through these two listeners together with the row position.
        mKKTParamsIntfsListViewAdapter.onClearButtonClickListener = new OnClearButtonClick();
        mKKTParamsIntfsListViewAdapter.onAddButtonClickListener = new OnAddButtonClick();
        binding.paramsListView.setAdapter(mKKTParamsIntfsListViewAdapter);
        // A null divider removes the separator lines between rows.
        binding.paramsListView.setDivider(null);
        binding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());

        // Параметры соединения
        mConnParams = new KKTConnectionParams();
        // A fresh connection object is built for each view and filled from the saved preferences.
        mConnParams.fromPreferences(mSharedPreferences);

        // Нижняя строка
        binding.applyButton.setOnClickListener(new ApplyButtonOnClickListener());
        // The back button stays hidden until a write fails; BackButtonOnClickListener hides it
        // again.
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        // Each launch result is passed to ApsActivityResultCallback, which parses the returned
        // access-point list.
        mApsActivityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ApsActivityResultCallback()
        );

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created enabled, so every system back press while this fragment exists goes through
        // handleOnBackPressed, even while busy.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        // Registered without a lifecycle owner, so it stays active until the explicit remove() in
        // onDestroy.
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity)getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy() {
        // Unregisters the back callback and, next, re-enables the navigation view that onCreate
        // disabled; the two calls form a pair with onCreate.
        mSysBackPressedCallback.remove();

        ((MainActivity)getActivity()).navViewEnable();

        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onCreateView, so binding is set; every time the view is created or restored,
        // a fresh read from the device starts.
        doGetConfigParams();

        super.onViewStateRestored(savedInstanceState);
    }

    // Системная кнопка "Назад"
    private class OnSysBackPressedCallback extends OnBackPressedCallback {
        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            // While busy, the press is consumed and ignored: the callback stays enabled, so the
            // activity does not fall back to its default back handling.
            if(mHomeButtonEnabled) {
                MainActivity mainActivity = (MainActivity) getActivity();
                NavController navController = mainActivity.getNavController();
                // When idle, back leaves this screen by popping the navigation back stack.
                navController.popBackStack();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null binding is the signal the late callbacks check before touching any views.
        binding = null;
    }

    // Считывание и отображение конфигурационных параметров
    public void doGetConfigParams() {
        // Marks the screen busy before any UI change, so back, refresh and "defaults" are blocked
        // for the whole read.
        mHomeButtonEnabled = false;

        // Read-in-progress layout: list and buttons hidden, centered label and progress bar shown;
        // Apply is also disabled until the next edit.
        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Чтение из ККТ ...");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.applyButton.setVisibility(View.INVISIBLE);
        binding.applyButton.setEnabled(false);
        binding.backButton.setVisibility(View.INVISIBLE);

        // Fetched now, while the fragment is attached, so the result callback needs no resources.
        String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        // Увеличенный таймаут чтения
        mConnParams.readTimeoutConstant = 3000;

        // Читаем параметры ККТ
        KKTHelper.readConfig(mConnParams, 2, new KKTHelper.ReadConfigResult() {
            // Result of the read: on success the device values are copied into mConfigParams, and
            // the view is then updated through a post to the list view.
            @Override
            public void onResult(ConfigParams cfgParams, boolean result, int errCode, String errDescription) {
                // errDescription must be non-null here, because it is upper-cased before any
                // check.
                mOperResult = result;

                // On failure mConfigParams keeps its earlier values, and the list stays hidden.
                if (mOperResult)
                    mConfigParams.copyFrom(cfgParams);

                // Получение ошибки форматируем для показа
                if(errDescription.toUpperCase().contains("failed to connect".toUpperCase()) ||
                        errDescription.toUpperCase().contains("read timeout".toUpperCase())) {
                    // Connection errors, matched case-insensitively on "failed to connect" or
                    // "read timeout", get a prefix. Example: device name "K1" and error "Read
                    // timeout" become the no-connection message, " «K1»", a blank line, then "Read
                    // timeout".
                    String s = noConnMsg;
                    s += " «" + mConnParams.name + "»";
                    s += "\r\n\r\n";
                    s += errDescription;
                    errDescription = s;
                }

                // Effectively final copy, required for capture by the anonymous Runnable below.
                String finalErrDescription = errDescription;
                try {
                    // Waits 500 ms on the callback's thread before updating the UI; an interrupt
                    // or any other exception is ignored.
                    Thread.sleep(500);
                } catch (Exception ex) {
                }
                // If the view is already destroyed, only the busy flag is cleared so that
                // navigation works again.
                FragmKktParamsIntfsBinding b = binding;
                if (b == null) {
                    mHomeButtonEnabled = true;
                    return;
                }
                // Posting to a view moves the update onto the UI thread; binding is tested again
                // inside because the view may be destroyed between the post and the run.
                b.paramsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (binding == null) {
                            mHomeButtonEnabled = true;
                            return;
                        }
                        binding.progressBar.setVisibility(View.INVISIBLE);

                        // Uses the captured result parameter, which equals mOperResult at the time
                        // of the callback.
                        if (result) {
                            binding.procTextLabel.setVisibility(View.INVISIBLE);
                            binding.paramsListView.setVisibility(View.VISIBLE);
                            binding.applyButton.setVisibility(View.VISIBLE);
                            // The adapter reads the values just copied into mConfigParams.
                            mKKTParamsIntfsListViewAdapter.notifyDataSetChanged();
                        } else {
                            // On failure the label stays in place with the error text, while the
                            // list and Apply stay hidden; the refresh menu item can start the read
                            // again.
                            binding.procTextLabel.setText(finalErrDescription);
                        }

                        // Cleared on both paths, so the screen leaves the busy state after any
                        // completed read that still has a view.
                        mHomeButtonEnabled = true;
                    }
                });
            }
        });
    }

    // Проверка введённых параметров
    private boolean checkParams() {
        // Validates in a fixed order: Ethernet ip, mask, gate and dns, then the same four for
        // RNDIS. The first problem shows a 1000 ms snackbar above Apply and returns false. Each
        // empty check comes before its format check, so an empty field gets its own message.
        // Fields must be non-null. All values are required even when DHCP is on. The WiFi list and
        // the DHCP flags are not checked.
        if (mConfigParams.net.ethernet.ip.isEmpty()) {
            Snackbar.make(binding.getRoot(), "Не указан IP адрес Ethernet", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }
        if (!CommonHelper.checkIpAddr(mConfigParams.net.ethernet.ip)) {
            Snackbar.make(binding.getRoot(), "Указан некорректный IP адрес Ethernet", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }
        if (mConfigParams.net.ethernet.mask.isEmpty()) {
            Snackbar.make(binding.getRoot(), "Не указана маска Ethernet", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }
        if (!CommonHelper.checkIpAddr(mConfigParams.net.ethernet.mask)) {
            Snackbar.make(binding.getRoot(), "Указана некорректная маска Ethernet", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }
        if (mConfigParams.net.ethernet.gate.isEmpty()) {
            Snackbar.make(binding.getRoot(), "Не указан адрес шлюза Ethernet", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }
        if (!CommonHelper.checkIpAddr(mConfigParams.net.ethernet.gate)) {
            Snackbar.make(binding.getRoot(), "Указан некорректный адрес шлюза Ethernet", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }
        if (mConfigParams.net.ethernet.dns.isEmpty()) {
            Snackbar.make(binding.getRoot(), "Не указан DNS Ethernet", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }
        if (!CommonHelper.checkIpAddr(mConfigParams.net.ethernet.dns)) {
            Snackbar.make(binding.getRoot(), "Указан некорректный DNS Ethernet", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }

        // RNDIS checks mirror the Ethernet block, with the same empty-then-format order for each
        // field.
        if (mConfigParams.net.rndis.ip.isEmpty()) {
            Snackbar.make(binding.getRoot(), "Не указан IP адрес USB/RNDIS", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }
        if (!CommonHelper.checkIpAddr(mConfigParams.net.rndis.ip)) {
            Snackbar.make(binding.getRoot(), "Указан некорректный IP адрес USB/RNDIS", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }
        if (mConfigParams.net.rndis.mask.isEmpty()) {
            Snackbar.make(binding.getRoot(), "Не указана маска USB/RNDIS", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }
        if (!CommonHelper.checkIpAddr(mConfigParams.net.rndis.mask)) {
            Snackbar.make(binding.getRoot(), "Указана некорректная маска USB/RNDIS", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }
        if (mConfigParams.net.rndis.gate.isEmpty()) {
            Snackbar.make(binding.getRoot(), "Не указан адрес шлюза USB/RNDIS", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }
        if (!CommonHelper.checkIpAddr(mConfigParams.net.rndis.gate)) {
            Snackbar.make(binding.getRoot(), "Указан некорректный адрес шлюза USB/RNDIS", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }
        if (mConfigParams.net.rndis.dns.isEmpty()) {
            Snackbar.make(binding.getRoot(), "Не указан DNS USB/RNDIS", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }
        if (!CommonHelper.checkIpAddr(mConfigParams.net.rndis.dns)) {
            Snackbar.make(binding.getRoot(), "Указан некорректный DNS USB/RNDIS", 1000).
                    setAnchorView(binding.applyButton).show();
            return false;
        }

        // Reached only when all eight addresses are non-empty and pass CommonHelper.checkIpAddr.
        return true;
    }

    // Запись параметров
    public void doApply() {
        // Validation runs before any UI change, so a rejected input leaves the edit screen as it
        // was, with only the snackbar shown.
        if(!checkParams())
            return;

        // From here the write follows the same busy and layout steps as a read, with "Writing"
        // shown in the label.
        mHomeButtonEnabled = false;

        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Запись в ККТ ...");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.applyButton.setVisibility(View.INVISIBLE);
        binding.applyButton.setEnabled(false);
        binding.backButton.setVisibility(View.INVISIBLE);

        // Fetched while attached, for the same reason as in doGetConfigParams.
        String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        // Увеличенный таймаут чтения
        mConnParams.readTimeoutConstant = 3000;

        // Записываем параметры в ККТ
        KKTHelper.writeConfig(mConnParams, mConfigParams, 2, new KKTHelper.OperationResult() {
            // Result of the write: it stores the outcome and the formatted error in fields, then
            // hands the UI update to runnables run on the UI thread.
            @Override
            public void onResult(boolean result, int errCode, String errDescription) {
                mOperResult = result;

                // Same connection-error prefixing as in a read, so both operations report a lost
                // connection the same way.
                if (errDescription.toUpperCase().contains("failed to connect".toUpperCase()) ||
                        errDescription.toUpperCase().contains("read timeout".toUpperCase())) {
                    String s = noConnMsg;
                    s += " «" + mConnParams.name + "»";
                    s += "\r\n\r\n";
                    s += errDescription;
                    errDescription = s;
                }
                // Kept in a field rather than captured, because DoApplyEnd is a named class that
                // reads it later.
                mOperResultStr = errDescription;

                // Same 500 ms pause as after a read, with exceptions ignored.
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                }
                // If the fragment is no longer attached to an activity, nothing is shown, and
                // mHomeButtonEnabled is left false.
                Activity activity = getActivity();
                if (activity == null)
                    return;
                // Queued first, so the list is back in view before the restart prompt appears.
                activity.runOnUiThread(new DoApplyEnd());
                if(mOperResult) {
                    // The restart prompt is offered only after a successful write.
                    activity.runOnUiThread(new DoRestartKKT());
                }
            }
        });
    }

    // Кнопка "Обновить" и "По умолчанию"
    public class FragMenuProvider implements MenuProvider {
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            // Returning true while busy consumes the home item, so the up navigation cannot leave
            // during a read or write; when idle, false lets the activity handle it.
            if (menuItem.getItemId() == android.R.id.home) {
                return !mHomeButtonEnabled;
            }

            // Refresh is consumed and ignored while busy; otherwise it starts a new read, and the
            // method still returns false.
            if (menuItem.getItemId() == R.id.action_refresh) {
                if(!mHomeButtonEnabled) {
                    return true;
                }
                doGetConfigParams();
            }

            return false;
        }

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            // Added without an id, so onMenuItemSelected never matches it; its own click listener
            // handles it and returns true to consume the click.
            miSetToDefaults = menu.add("По умолчанию");
            miSetToDefaults.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Ignored while a read or write is running.
                    if(!mHomeButtonEnabled) {
                        return true;
                    }
                    // Only result code 2 applies the defaults, the same code the other
                    // confirmations here act on.
                    MessageBox mb = MessageBox.make(mFragMan);
                    mb.show("Подтверждение", "\nУстановить параметры по умолчанию?\n",
                            2, new MessageBox.MessageBoxResultListener() {
                                @Override
                                public void onResultListener(MessageBox messageBox, int result) {
                                    if (result == 2) {
                                        // Only the network section is reset, and only in memory;
                                        // nothing reaches the device until Apply is confirmed.
                                        mConfigParams.net.setDefaults();
                                        mKKTParamsIntfsListViewAdapter.notifyDataSetChanged();
                                        binding.applyButton.setEnabled(true);
                                    }
                                }
                            });
                    return true;
                }
            });
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            // Looked up again each time the menu is prepared, because menu items are rebuilt with
            // the view.
            miRefresh = menu.findItem(R.id.action_refresh);
        }
    }

    // Для вывода окна запроса на перезагрузку ККТ
    private class DoRestartKKT implements Runnable {
        @Override
        public void run() {
            // The prompt is skipped if the view was destroyed before this runnable ran.
            if (binding == null) return;
            MessageBox mb = MessageBox.make(mFragMan);
            String s = "Параметры сетевых интерфейсов успешно записаны. Для вступления изменений в " +
                    "силу необходимо перезапустить ККТ.\n\n";
            s += "Сделать это сейчас?";
            // On result code 2 a 5000 ms snackbar is shown and a reset is sent with argument 0 and
            // no result listener, so the outcome of the reset is not reported.
            mb.show("", s, 2,
                    new MessageBox.MessageBoxResultListener() {
                        @Override
                        public void onResultListener(MessageBox messageBox, int result) {
                            if (result == 2){
                                Snackbar.make(binding.getRoot(),
                                        "Перезапуск ККТ ...", 5000).show();
                                KKTHelper.resetKKT(mConnParams, 0, null);
                            }
                        }
                    });
        }
    }

    // Для вывода информации о результате записи параметров
    private class DoApplyEnd implements Runnable {
        @Override
        public void run() {
            // Shows the write result; it runs on the UI thread through runOnUiThread from doApply.
            if (binding == null) return;
            binding.progressBar.setVisibility(View.INVISIBLE);

            // Success: the list returns, and Apply is visible but disabled until the next edit
            // enables it.
            if (mOperResult) {
                binding.procTextLabel.setVisibility(View.INVISIBLE);
                binding.paramsListView.setVisibility(View.VISIBLE);
                binding.applyButton.setVisibility(View.VISIBLE);
                binding.applyButton.setEnabled(false);
            } else {
                binding.procTextLabel.setText(mOperResultStr);
                binding.backButton.setVisibility(View.VISIBLE);
                binding.applyButton.setEnabled(true);
            }

            // Ends the busy state started in doApply.
            mHomeButtonEnabled = true;
        }
    }

    // Результат активности списка точек доступа WiFi
    public class ApsActivityResultCallback implements ActivityResultCallback<ActivityResult> {

        @Override
        public void onActivityResult(ActivityResult result) {
            // Only a RESULT_OK result with data is used; a cancel leaves the list unchanged.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null) {
                    // Reads the same "aps" extra key that the list is sent under in the wifi.edit
                    // branch, as ini-formatted text.
                    String strRes = intent.getStringExtra("aps");
                    mConfigParams.net.aps.fromIniFile(strRes);
                    // The new access-point list is shown, and Apply is enabled so it can be
                    // written to the device.
                    mKKTParamsIntfsListViewAdapter.notifyDataSetChanged();
                    binding.applyButton.setEnabled(true);
                }
            }
        }
    }

    // Выбор параметра в списке
    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Dispatches on the row's name; disabled rows, and names matched by no branch, do
            // nothing.
            KKTParamsIntfsListViewAdapter.Parameter param =
                    (KKTParamsIntfsListViewAdapter.Parameter) adapterView.getItemAtPosition(i);
            if(!param.enabled)
                return;

            // Stores the chosen index in list order: Ethernet 0, WiFi 1, USB/RNDIS 2 (picking
            // "WiFi" gives 1). Only result code 1 applies a choice.
            if (param.name.equals("currentInterface")) {

                // Вывод окна выбора
                SimpleChoiceDialog scd = new
                        SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                String[] lst = {"Ethernet", "WiFi", "USB/RNDIS"};
                scd.showDialog(param.caption, lst, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog simpleChoiceDialog, int result) {
                        if(result == 1) {
                            mConfigParams.net.currentInterface = simpleChoiceDialog.selectedIndex;
                            mKKTParamsIntfsListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
            } else
            if (param.name.equals("ethernet.dhcp")) {

                // Вывод окна выбора
                SimpleChoiceDialog scd = new
                        SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                // Choice list order is "No", "Yes", so index 1 maps to dhcp true and index 0 to
                // false.
                String[] lst = { "Нет", "Да" };
                scd.showDialog(param.caption, lst, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog simpleChoiceDialog, int result) {
                            if(result == 1) {
                                mConfigParams.net.ethernet.dhcp = (simpleChoiceDialog.selectedIndex == 1);
                                mKKTParamsIntfsListViewAdapter.notifyDataSetChanged();
                                binding.applyButton.setEnabled(true);
                            }
                    }
                });
            }else
            if (param.name.equals("ethernet.ip")) {

                // Вывод окна ввода IP-адреса
                IpInputDialog ipd = new IpInputDialog(getActivity().getSupportFragmentManager());
                // The IP dialog opens with the current value; on result code 1 the text is stored
                // as entered, and it is validated only later, by checkParams on Apply.
                ipd.text = mConfigParams.net.ethernet.ip;
                ipd.title = param.caption;
                ipd.showDialog(new IpInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(IpInputDialog ipInputDialog, int result) {
                        if(result == 1) {
                            mConfigParams.net.ethernet.ip = ipInputDialog.text;
                            mKKTParamsIntfsListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
            }else
            if (param.name.equals("ethernet.mask")) {

                // Вывод окна ввода IP-адреса
                IpInputDialog ipd = new IpInputDialog(getActivity().getSupportFragmentManager());
                // Same pattern for the Ethernet mask: it is prefilled, stored on result code 1,
                // and checked only on Apply.
                ipd.text = mConfigParams.net.ethernet.mask;
                ipd.title = param.caption;
                ipd.showDialog(new IpInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(IpInputDialog ipInputDialog, int result) {
                        if(result == 1) {
                            mConfigParams.net.ethernet.mask = ipInputDialog.text;
                            mKKTParamsIntfsListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
            }else
            if (param.name.equals("ethernet.gate")) {

                // Вывод окна ввода IP-адреса
                IpInputDialog ipd = new IpInputDialog(getActivity().getSupportFragmentManager());
                // Same pattern for the Ethernet gateway.
                ipd.text = mConfigParams.net.ethernet.gate;
                ipd.title = param.caption;
                ipd.showDialog(new IpInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(IpInputDialog ipInputDialog, int result) {
                        if(result == 1) {
                            mConfigParams.net.ethernet.gate = ipInputDialog.text;
                            mKKTParamsIntfsListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
            }else
            if (param.name.equals("ethernet.dns")) {

                // Вывод окна ввода IP-адреса
                IpInputDialog ipd = new IpInputDialog(getActivity().getSupportFragmentManager());
                // Same pattern for the Ethernet DNS address.
                ipd.text = mConfigParams.net.ethernet.dns;
                ipd.title = param.caption;
                ipd.showDialog(new IpInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(IpInputDialog ipInputDialog, int result) {
                        if(result == 1) {
                            mConfigParams.net.ethernet.dns = ipInputDialog.text;
                            mKKTParamsIntfsListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
            }else
            if (param.name.equals("rndis.dhcp")) {

                // Вывод окна выбора
                SimpleChoiceDialog scd = new
                        SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                // Same No/Yes mapping as the Ethernet DHCP row, applied to the RNDIS flag.
                String[] lst = { "Нет", "Да" };
                scd.showDialog(param.caption, lst, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog simpleChoiceDialog, int result) {
                        if(result == 1) {
                            mConfigParams.net.rndis.dhcp = (simpleChoiceDialog.selectedIndex == 1);
                            mKKTParamsIntfsListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
            }else
            if (param.name.equals("rndis.ip")) {

                // Вывод окна ввода IP-адреса
                IpInputDialog ipd = new IpInputDialog(getActivity().getSupportFragmentManager());
                // From here the RNDIS address rows follow the same dialog pattern as the Ethernet
                // ones.
                ipd.text = mConfigParams.net.rndis.ip;
                ipd.title = param.caption;
                ipd.showDialog(new IpInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(IpInputDialog ipInputDialog, int result) {
                        if(result == 1) {
                            mConfigParams.net.rndis.ip = ipInputDialog.text;
                            mKKTParamsIntfsListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
            }else
            if (param.name.equals("rndis.mask")) {

                // Вывод окна ввода IP-адреса
                IpInputDialog ipd = new IpInputDialog(getActivity().getSupportFragmentManager());
                // RNDIS mask, with the same prefill and store on result code 1.
                ipd.text = mConfigParams.net.rndis.mask;
                ipd.title = param.caption;
                ipd.showDialog(new IpInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(IpInputDialog ipInputDialog, int result) {
                        if(result == 1) {
                            mConfigParams.net.rndis.mask = ipInputDialog.text;
                            mKKTParamsIntfsListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
            }else
            if (param.name.equals("rndis.gate")) {

                // Вывод окна ввода IP-адреса
                IpInputDialog ipd = new IpInputDialog(getActivity().getSupportFragmentManager());
                // RNDIS gateway, with the same prefill and store on result code 1.
                ipd.text = mConfigParams.net.rndis.gate;
                ipd.title = param.caption;
                ipd.showDialog(new IpInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(IpInputDialog ipInputDialog, int result) {
                        if(result == 1) {
                            mConfigParams.net.rndis.gate = ipInputDialog.text;
                            mKKTParamsIntfsListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
            }else
            if (param.name.equals("rndis.dns")) {

                // Вывод окна ввода IP-адреса
                IpInputDialog ipd = new IpInputDialog(getActivity().getSupportFragmentManager());
                // RNDIS DNS address, with the same prefill and store on result code 1.
                ipd.text = mConfigParams.net.rndis.dns;
                ipd.title = param.caption;
                ipd.showDialog(new IpInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(IpInputDialog ipInputDialog, int result) {
                        if(result == 1) {
                            mConfigParams.net.rndis.dns = ipInputDialog.text;
                            mKKTParamsIntfsListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
            } else
            if (param.name.equals("wifi.edit")) {

                // The access-point list is sent as ini text under "aps"; the edited list comes
                // back through ApsActivityResultCallback.
                Intent apsIntent = new Intent(getActivity(), KKTParamsApsActivity.class);
                apsIntent.putExtra("aps", mConfigParams.net.aps.toIniFile());
                mApsActivityLauncher.launch(apsIntent);
            }
        }
    }

    // Обработчик нажатий на кнопки "Очистить" в списке параметров
    private class OnClearButtonClick implements KKTParamsIntfsListViewAdapter.ClearButtonClickListener {

        @Override
        public void onClick(View view, int position) {
            KKTParamsIntfsListViewAdapter.Parameter param =
                    (KKTParamsIntfsListViewAdapter.Parameter)binding.paramsListView.
                            getItemAtPosition(position);
        }
    }

    // Обработчик нажатий на кнопки "Добавить" в списке параметров
    private class OnAddButtonClick implements KKTParamsIntfsListViewAdapter.AddButtonClickListener {

        @Override
        public void onClick(View view, int position) {
            KKTParamsIntfsListViewAdapter.Parameter param =
                    (KKTParamsIntfsListViewAdapter.Parameter)binding.paramsListView.
                            getItemAtPosition(position);
        }
    }

    // Обработчик кнопки "Записать параметры"
    private class ApplyButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Only result code 2 calls doApply, which still validates before anything is written.
            MessageBox mb = MessageBox.make(mFragMan);
            mb.show("Подтверждение", "\nЗаписать параметры сетевых интерфейсов в ККТ?",
                    2, new MessageBox.MessageBoxResultListener() {
                        @Override
                        public void onResultListener(MessageBox messageBox, int result) {
                            if(result == 2)
                                doApply();
                        }
                    });
        }
    }

    // Обработчик кнопки "Назад"
    private class BackButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Returns from a failed write to the edit view. mConfigParams still holds the edited
            // values, and DoApplyEnd already enabled Apply, so the write can be retried straight
            // away.
            binding.backButton.setVisibility(View.INVISIBLE);
            binding.applyButton.setVisibility(View.VISIBLE);
            binding.paramsListView.setVisibility(View.VISIBLE);

            // Clears the error text left by DoApplyEnd, though the label itself stays visible.
            binding.procTextLabel.setText("");
        }
    }
}
