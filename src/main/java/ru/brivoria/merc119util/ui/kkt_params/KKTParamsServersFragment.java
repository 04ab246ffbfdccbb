/*
 * Reads the device's server settings through KKTHelper and shows them in a list with three groups
 * of URL, port and wait timeout, labelled OFD, OISM and OKP. The user edits each value in a
 * dialog, then Apply validates and writes the settings back and offers to restart the device. The
 * list adapter and the read and write calls all share one ConfigParams object, and every edit
 * writes straight into its ofd fields. While a read or write runs, mHomeButtonEnabled is false,
 * and back, home, refresh and defaults ignore input until the result arrives. onCreateView must
 * set up the binding and connection settings before onViewStateRestored starts the first read.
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
import ru.brivoria.merc119util.databinding.FragmKktParamsServersBinding;
import ru.brivoria.merc119util.fr.ConfigParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.NumInputDialog;
import ru.brivoria.merc119util.ui.dialogs.TextInputDialog;

/**
 * The adapter is built around mConfigParams, so reads copy into that object rather than replace
 * it, and the list keeps showing the same instance for the fragment's whole life.
 */
public class KKTParamsServersFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView; the delayed callbacks check it for null so
     * they do nothing once the view is gone.
     */
    private FragmKktParamsServersBinding binding;

    private SharedPreferences mSharedPreferences;
    /**
     * The activity's support fragment manager, used to host every MessageBox this screen opens.
     */
    private FragmentManager mFragMan = null;

    /**
     * Reads values from mConfigParams and uses the three expanded flags to decide which groups
     * show their rows.
     */
    KKTParamsServersListViewAdapter mKKTParamsServersListViewAdapter;
    private FragMenuProvider mFragMenuProvider;

    /**
     * Loaded from shared preferences in onCreateView; the read, write and reset calls all use it,
     * and its name appears in no-connection messages.
     */
    KKTConnectionParams mConnParams;
    /**
     * Created once with the fragment, so values edited or read survive view recreation until the
     * next successful read overwrites them.
     */
    private ConfigParams mConfigParams = new ConfigParams();

    /**
     * Outcome of the last read or write, set in the KKTHelper callback and later read on the UI
     * thread by DoApplyEnd.
     */
    private boolean mOperResult = false;
    /**
     * Only the write path fills this; DoApplyEnd reads it because it is a separate class and
     * cannot capture the callback's local error text.
     */
    private String mOperResultStr = "";

    /**
     * Busy flag: false from the start of a read or write until its UI update runs. It starts true,
     * so navigation works before the first read.
     */
    private boolean mHomeButtonEnabled = true;

    /**
     * Looked up in onPrepareMenu; the defaults item below is created in onCreateMenu.
     */
    private MenuItem miRefresh;
    private MenuItem miSetToDefaults;

    public KKTParamsServersFragment() {}

    public static KKTParamsServersFragment newInstance() {
        return new KKTParamsServersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attach because the fragment manager attaches the returned root itself.
        binding = FragmKktParamsServersBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mFragMan = getActivity().getSupportFragmentManager();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mFragMenuProvider = new FragMenuProvider();
        // Tying the provider to the view lifecycle removes it when the view is destroyed, so a
        // recreated view does not add the menu item twice.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        binding.progressBar.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("");
        mKKTParamsServersListViewAdapter = new KKTParamsServersListViewAdapter(getContext(), mConfigParams);
        // Each flag defaults to true, so all three groups start expanded until the user collapses
        // one; the keys match those written in AdapterViewOnItemClickListener.
        mKKTParamsServersListViewAdapter.ofdParamsExpanded = mSharedPreferences.getBoolean("KKTParams.Servers.ofdParamsExpanded", true);
        mKKTParamsServersListViewAdapter.oismParamsExpanded = mSharedPreferences.getBoolean("KKTParams.Servers.oismParamsExpanded", true);
        mKKTParamsServersListViewAdapter.okpParamsExpanded = mSharedPreferences.getBoolean("KKTParams.Servers.okpParamsExpanded", true);
        mKKTParamsServersListViewAdapter.onClearButtonClickListener = new OnClearButtonClick();
        mKKTParamsServersListViewAdapter.onAddButtonClickListener = new OnAddButtonClick();
        binding.paramsListView.setAdapter(mKKTParamsServersListViewAdapter);
        binding.paramsListView.setDivider(null); // убираем разделительную линию
        binding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());

        // Must be ready here because onViewStateRestored runs after onCreateView and starts a read
        // with these settings.
        mConnParams = new KKTConnectionParams();
        mConnParams.fromPreferences(mSharedPreferences);

        binding.applyButton.setOnClickListener(new ApplyButtonOnClickListener());

        // Stays hidden unless a write fails; DoApplyEnd shows it then.
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate without a lifecycle owner, so it intercepts back for the
        // fragment's whole life, including while the view is rebuilt.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);
        ((MainActivity) getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy() {
        // Pairs with addCallback in onCreate; without this the callback would keep catching back
        // presses after the fragment is destroyed.
        mSysBackPressedCallback.remove();
        ((MainActivity) getActivity()).navViewEnable();
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs each time the view is created, including a return from the back stack, so the list
        // is always refilled from the device. It relies on the binding already set in
        // onCreateView.
        doGetConfigParams();
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Hides the list and Apply button and shows a reading label with a spinner, then asks
     * KKTHelper for the configuration. On success the values are copied into mConfigParams and the
     * list is shown again. On failure the error text replaces the label, the list stays hidden and
     * the back button stays hidden, so the refresh menu item is the way to retry. Both paths clear
     * the busy flag at the end.
     */
    public void doGetConfigParams() {
        mHomeButtonEnabled = false;
        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Чтение из ККТ ...");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.applyButton.setVisibility(View.INVISIBLE);
        binding.applyButton.setEnabled(false);
        binding.backButton.setVisibility(View.INVISIBLE);
        String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        // Set on the shared connection object before each read and write, so both use the same
        // value whatever the preferences held.
        mConnParams.readTimeoutConstant = 3000;
        KKTHelper.readConfig(mConnParams, 4, new KKTHelper.ReadConfigResult() {
            @Override
            public void onResult(ConfigParams configParams, boolean result, int error_code, String error_text) {
                mOperResult = result;
                // copyFrom keeps the adapter's reference valid; a failed read leaves the earlier
                // values in place.
                if (mOperResult) mConfigParams.copyFrom(configParams);
                // The match ignores case, so "Read timeout" qualifies and becomes the
                // no-connection text, then " «" plus the connection name plus "»", two line
                // breaks, and then "Read timeout".
                if (error_text.toUpperCase().contains("failed to connect".toUpperCase())
                        || error_text.toUpperCase().contains("read timeout".toUpperCase()))
                    error_text = noConnMsg
                            + " «" + mConnParams.name +"»\r\n\r\n" + error_text;
                // Holds the callback's thread for 500 ms before the UI update; an interrupt is
                // swallowed and the update still follows.
                try { Thread.sleep(500); } catch (Exception ignored) { }
                final String err = error_text;
                // The snapshot guards the post call itself. The runnable checks binding again
                // because the view can be destroyed between posting and running.
                FragmKktParamsServersBinding b = binding;
                if (b == null) return;
                // Posting through a view moves the UI update onto the main thread whichever thread
                // delivers the callback.
                b.paramsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (binding == null) return;
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        // result is the callback parameter, captured directly, not the shared
                        // mOperResult field.
                        if (result) {
                            binding.procTextLabel.setVisibility(View.INVISIBLE);
                            binding.paramsListView.setVisibility(View.VISIBLE);
                            // Apply becomes visible but stays disabled from the start of the read
                            // until an edit or defaults enable it.
                            binding.applyButton.setVisibility(View.VISIBLE);
                            mKKTParamsServersListViewAdapter.notifyDataSetChanged();
                        }
                        else binding.procTextLabel.setText(err);
                        mHomeButtonEnabled = true;
                    }
                });
            }
        });
    }

    /**
     * Shows a writing label and spinner, then sends mConfigParams to the device. The callback
     * hands off to two runnables on the UI thread: DoApplyEnd always restores the screen, and
     * DoRestartKKT runs only on success. Both are queued through the same activity in this order,
     * so the restart prompt appears after the screen is restored.
     */
    public void doApply() {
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
        mConnParams.readTimeoutConstant = 3000;
        KKTHelper.writeConfig(mConnParams, mConfigParams, 4, new KKTHelper.OperationResult() {
            @Override
            public void onResult(boolean result, int error_code, String error_text) {
                mOperResult = result;
                // Same case-insensitive check as the read path: connection failures and timeouts
                // get the no-connection text and the connection name in front.
                if (error_text.toUpperCase().contains("failed to connect".toUpperCase())
                    || error_text.toUpperCase().contains("read timeout".toUpperCase()))
                    error_text = noConnMsg
                            + " «" + mConnParams.name +"»\r\n\r\n" + error_text;
                mOperResultStr = error_text;
                try { Thread.sleep(500); } catch (Exception ignored) { }
                // A detached fragment has no activity; the UI update is then skipped, which
                // matches the view already being gone.
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new DoApplyEnd());
                if (mOperResult) activity.runOnUiThread(new DoRestartKKT());
            }
        });
    }

    /**
     * Receives the adapter's clear-button taps with the row position and only resolves that row's
     * Parameter from the list view.
     */
    private class OnClearButtonClick implements KKTParamsServersListViewAdapter.ClearButtonClickListener {
        @Override
        public void onClick(View v, int position) {
            KKTParamsServersListViewAdapter.Parameter par = (KKTParamsServersListViewAdapter.Parameter) binding.paramsListView.getItemAtPosition(position);
        }
    }

    /**
     * Receives the adapter's add-button taps with the row position and only resolves that row's
     * Parameter from the list view.
     */
    private class OnAddButtonClick implements KKTParamsServersListViewAdapter.AddButtonClickListener {
        @Override
        public void onClick(View v, int position) {
            KKTParamsServersListViewAdapter.Parameter par = (KKTParamsServersListViewAdapter.Parameter) binding.paramsListView.getItemAtPosition(position);
        }
    }

    /**
     * Restores the screen after a write. On success the list returns and Apply stays disabled
     * until the next edit. On failure the error stays on screen with the back button shown, and
     * Apply is enabled again so the same values can be resent after going back.
     */
    private class DoApplyEnd implements Runnable {
        @Override
        public void run() {
            if (binding == null) return;
            binding.progressBar.setVisibility(View.INVISIBLE);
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
            mHomeButtonEnabled = true;
        }
    }

    /**
     * Asks whether to restart the device now. A confirmed answer shows a five-second snackbar and
     * calls resetKKT with a null callback, so its outcome is not reported here.
     */
    private class DoRestartKKT implements Runnable {
        @Override
        public void run() {
            // Checked because the runnable can run after the view is destroyed, and the dialog
            // listener below uses binding.getRoot().
            if (binding == null) return;
            MessageBox.make(mFragMan).show("","Параметры серверов успешно записаны. " +
                    "Для вступления изменений в силу необходимо перезапустить ККТ.\n" +
                    "\n" +
                    "Сделать это сейчас?", 2, new MessageBox.MessageBoxResultListener() {
                @Override
                public void onResultListener(MessageBox mb, int res) {
                    // Only a result of 2 from the two-button box proceeds, the same convention the
                    // other confirmations use.
                    if (res == 2) {
                        Snackbar.make(binding.getRoot(),"Перезапуск ККТ ...", 5000).show();
                        KKTHelper.resetKKT(mConnParams, 0, null);
                    }
                }
            });
        }
    }

    /**
     * Adds a defaults item and intercepts home and refresh. The home check returns true while
     * busy, which consumes the event and blocks navigating up. When idle it returns false so the
     * activity handles home. After refresh starts a read it still returns false, so the event is
     * not marked consumed.
     */
    public class FragMenuProvider implements MenuProvider {

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            miSetToDefaults = menu.add("По умолчанию");
            miSetToDefaults.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(@NonNull MenuItem menuItem) {
                    // While busy the tap is consumed without opening the confirmation, so defaults
                    // cannot overwrite values during a read or write.
                    if (!mHomeButtonEnabled) return true;
                    MessageBox.make(mFragMan).show("Подтверждение","\n" +
                            "Установить параметры по умолчанию?\n", 2, new MessageBox.MessageBoxResultListener() {
                        @Override
                        public void onResultListener(MessageBox mb, int res) {
                            if (res == 2) {
                                // All three groups' fields live on the ofd object, so this one
                                // call resets them. Nothing reaches the device until Apply, which
                                // is why the button is enabled here.
                                mConfigParams.ofd.setDefaults();
                                mKKTParamsServersListViewAdapter.notifyDataSetChanged();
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
            // This provider only adds the defaults item; findItem returns null if no menu has
            // added an action_refresh item.
            miRefresh = menu.findItem(R.id.action_refresh);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            if (menuItem.getItemId() == android.R.id.home) return !mHomeButtonEnabled; else
            if (menuItem.getItemId() == R.id.action_refresh) {
                // A refresh during a read or write is consumed and ignored, so only one device
                // operation runs at a time.
                if (!mHomeButtonEnabled) return true;
                doGetConfigParams();
            }
            return false;
        }
    }

    /**
     * Returns from the write error to the list without rereading; mConfigParams still holds the
     * user's edits, and DoApplyEnd already enabled Apply for a retry.
     */
    private class BackButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            binding.backButton.setVisibility(View.INVISIBLE);
            binding.applyButton.setVisibility(View.VISIBLE);
            binding.paramsListView.setVisibility(View.VISIBLE);
            binding.procTextLabel.setText("");
        }
    }

    /**
     * Assigned in onCreate, removed in onDestroy.
     */
    OnSysBackPressedCallback mSysBackPressedCallback = null;
    private class OnSysBackPressedCallback extends OnBackPressedCallback {
        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }
        @Override
        public void handleOnBackPressed() {
            // While busy the back press is swallowed; otherwise the callback pops the navigation
            // back stack itself, since an enabled callback replaces the default back handling.
            if (!mHomeButtonEnabled) return;
            ((MainActivity) getActivity()).getNavController().popBackStack();
        }
    }

    private class ApplyButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Checks run in order: OFD URL, OFD port, OISM URL, OISM port, OKP URL, OKP port. The
            // first failure shows its message and stops. URLs are trimmed when edited, so a
            // spaces-only entry becomes empty and fails here. A port of 0 counts as missing. Wait
            // timeouts are not checked.
            if (mConfigParams.ofd.ofdUrl.isEmpty()) {
                MessageBox.make(mFragMan).show("", "Не указан URL сервера ОФД", 0, null);
                return;
            }
            if (mConfigParams.ofd.ofdPort <= 0) {
                MessageBox.make(mFragMan).show("", "Не указан порт сервера ОФД", 0, null);
                return;
            }
            if (mConfigParams.ofd.oismUrl.isEmpty()) {
                MessageBox.make(mFragMan).show("", "Не указан URL сервера ОИСМ", 0, null);
                return;
            }
            if (mConfigParams.ofd.oismPort <= 0) {
                MessageBox.make(mFragMan).show("", "Не указан порт сервера ОИСМ", 0, null);
                return;
            }
            if (mConfigParams.ofd.okpUrl.isEmpty()) {
                MessageBox.make(mFragMan).show("", "Не указан URL сервера ОКП", 0, null);
                return;
            }
            if (mConfigParams.ofd.okpPort <= 0) {
                MessageBox.make(mFragMan).show("", "Не указан порт сервера ОКП", 0, null);
                return;
            }
            // Nothing is written until the user confirms; then doApply starts the write.
            MessageBox.make(mFragMan).show("Подтверждение","\n" +
                    "Записать параметры серверов в ККТ?", 2, new MessageBox.MessageBoxResultListener() {
                @Override
                public void onResultListener(MessageBox mb, int res) {
                    if (res == 2) doApply();
                }
            });
        }
    }

    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are told apart by their Parameter name. Disabled rows ignore taps. Header rows
            // toggle their group and save the new state. Value rows open an input dialog that
            // writes into mConfigParams.ofd only when it returns 1.
            KKTParamsServersListViewAdapter.Parameter par = (KKTParamsServersListViewAdapter.Parameter) parent.getItemAtPosition(position);
            if (!par.enabled) return;
            if (par.name.equals("OfdParamsHeader")) {
                mKKTParamsServersListViewAdapter.ofdParamsExpanded = !mKKTParamsServersListViewAdapter.ofdParamsExpanded;
                // apply() saves asynchronously, so the toggle does not block the UI thread; the
                // adapter redraws right after.
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("KKTParams.Servers.ofdParamsExpanded", mKKTParamsServersListViewAdapter.ofdParamsExpanded);
                editor.apply();
                mKKTParamsServersListViewAdapter.notifyDataSetChanged();
                return;
            }
            else if (par.name.equals("OismParamsHeader")) {
                mKKTParamsServersListViewAdapter.oismParamsExpanded = !mKKTParamsServersListViewAdapter.oismParamsExpanded;
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("KKTParams.Servers.oismParamsExpanded", mKKTParamsServersListViewAdapter.oismParamsExpanded);
                editor.apply();
                mKKTParamsServersListViewAdapter.notifyDataSetChanged();
                return;
            }
            else if (par.name.equals("OkpParamsHeader")) {
                mKKTParamsServersListViewAdapter.okpParamsExpanded = !mKKTParamsServersListViewAdapter.okpParamsExpanded;
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("KKTParams.Servers.okpParamsExpanded", mKKTParamsServersListViewAdapter.okpParamsExpanded);
                editor.apply();
                mKKTParamsServersListViewAdapter.notifyDataSetChanged();
                return;
            }
            else if (par.name.equals("ofdUrl")) {
                // Single-line text without carriage returns, seeded with the current value; the
                // accepted text is trimmed before it is stored.
                TextInputDialog tid = new TextInputDialog(getActivity().getSupportFragmentManager());
                tid.text = mConfigParams.ofd.ofdUrl;
                tid.title = par.caption;
                tid.hint = "";
                tid.multiLine = false;
                tid.allowed_CR = false;
                tid.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mConfigParams.ofd.ofdUrl = dialog.text.trim();
                            mKKTParamsServersListViewAdapter.notifyDataSetChanged();
                            // Any accepted edit enables Apply, even when the value is unchanged.
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
                return;
            }
            else if (par.name.equals("ofdPort")) {
                // The number is stored as entered; only Apply's check that the port is above zero
                // limits it.
                NumInputDialog nid = new NumInputDialog(getActivity().getSupportFragmentManager());
                nid.value = mConfigParams.ofd.ofdPort;
                nid.title = par.caption;
                nid.hint = "";
                nid.bottomHint = par.hint;
                nid.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(NumInputDialog dialog, int result) {
                        if (result == 1) {
                            mConfigParams.ofd.ofdPort = dialog.value;
                            mKKTParamsServersListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
                return;
            }
            else if (par.name.equals("ofdWaitTimeout")) {
                NumInputDialog nid = new NumInputDialog(getActivity().getSupportFragmentManager());
                nid.value = mConfigParams.ofd.ofdWaitTimeout;
                nid.title = par.caption;
                nid.hint = "";
                nid.bottomHint = par.hint;
                nid.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(NumInputDialog dialog, int result) {
                        if (result == 1) {
                            mConfigParams.ofd.ofdWaitTimeout = dialog.value;
                            mKKTParamsServersListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
                return;
            }
            else if (par.name.equals("oismUrl")) {
                // Same single-line text editing as the OFD URL, stored into the OISM URL field.
                TextInputDialog tid = new TextInputDialog(getActivity().getSupportFragmentManager());
                tid.text = mConfigParams.ofd.oismUrl;
                tid.title = par.caption;
                tid.hint = "";
                tid.multiLine = false;
                tid.allowed_CR = false;
                tid.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mConfigParams.ofd.oismUrl = dialog.text.trim();
                            mKKTParamsServersListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
                return;
            }
            else if (par.name.equals("oismPort")) {
                // OISM port, edited and stored like the OFD port; Apply rejects values of zero or
                // below.
                NumInputDialog nid = new NumInputDialog(getActivity().getSupportFragmentManager());
                nid.value = mConfigParams.ofd.oismPort;
                nid.title = par.caption;
                nid.hint = "";
                nid.bottomHint = par.hint;
                nid.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(NumInputDialog dialog, int result) {
                        if (result == 1) {
                            mConfigParams.ofd.oismPort = dialog.value;
                            mKKTParamsServersListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
                return;
            }
            else if (par.name.equals("oismWaitTimeout")) {
                // OISM wait timeout, stored as entered with no later check.
                NumInputDialog nid = new NumInputDialog(getActivity().getSupportFragmentManager());
                nid.value = mConfigParams.ofd.oismWaitTimeout;
                nid.title = par.caption;
                nid.hint = "";
                nid.bottomHint = par.hint;
                nid.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(NumInputDialog dialog, int result) {
                        if (result == 1) {
                            mConfigParams.ofd.oismWaitTimeout = dialog.value;
                            mKKTParamsServersListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
                return;
            }
            else if (par.name.equals("okpUrl")) {
                // Same single-line text editing, stored into the OKP URL field after trimming.
                TextInputDialog tid = new TextInputDialog(getActivity().getSupportFragmentManager());
                tid.text = mConfigParams.ofd.okpUrl;
                tid.title = par.caption;
                tid.hint = "";
                tid.multiLine = false;
                tid.allowed_CR = false;
                tid.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mConfigParams.ofd.okpUrl = dialog.text.trim();
                            mKKTParamsServersListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
                return;
            }
            else if (par.name.equals("okpPort")) {
                // OKP port, edited like the other ports and checked by Apply for a value above
                // zero.
                NumInputDialog nid = new NumInputDialog(getActivity().getSupportFragmentManager());
                nid.value = mConfigParams.ofd.okpPort;
                nid.title = par.caption;
                nid.hint = "";
                nid.bottomHint = par.hint;
                nid.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(NumInputDialog dialog, int result) {
                        if (result == 1) {
                            mConfigParams.ofd.okpPort = dialog.value;
                            mKKTParamsServersListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
                return;
            }
            else if (par.name.equals("okpWaitTimeout")) {
                // OKP wait timeout; a name that matches no branch falls through and the tap does
                // nothing.
                NumInputDialog nid = new NumInputDialog(getActivity().getSupportFragmentManager());
                nid.value = mConfigParams.ofd.okpWaitTimeout;
                nid.title = par.caption;
                nid.hint = "";
                nid.bottomHint = par.hint;
                nid.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(NumInputDialog dialog, int result) {
                        if (result == 1) {
                            mConfigParams.ofd.okpWaitTimeout = dialog.value;
                            mKKTParamsServersListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }
                });
                return;
            }
        }
    }
}
