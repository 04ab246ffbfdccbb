/*
 * Shows a device's option parameters as an editable list: it reads them over the saved connection
 * each time the view is built, and writes them back after the user confirms. KKTHelper.readConfig
 * fills mConfigParams, which the list adapter also holds and draws. Item clicks open choice or
 * number dialogs that change its fields in place and enable Apply. Apply confirms, passes the same
 * object to writeConfig, then offers a restart. mHomeButtonEnabled is cleared while a read or
 * write runs and is set again when its UI update runs; back, up, refresh and defaults all check it
 * before acting.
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
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktParamsOptionsBinding;
import ru.brivoria.merc119util.fr.ConfigParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.NumInputDialog;
import ru.brivoria.merc119util.ui.dialogs.SimpleChoiceDialog;

public class KKTParamsOptionsFragment extends Fragment {

    //---------------------------------------------------------------------------------------------------
    private FragmKktParamsOptionsBinding binding;

    //---------------------------------------------------------------------------------------------------
    KKTConnectionParams mConnParams;
    private FragmentManager mFragMan = null;
    private SharedPreferences mSharedPreferences;
    /**
     * Holds the result of the last write so that DoApplyEnd and the restart decision can see it
     * once the write callback has returned; the read path sets it too but decides from its own
     * result argument.
     */
    private boolean mOperResult = false;
    private String mOperResultStr = "";
    /**
     * Serves as the busy flag despite its name: false from the start of doGetConfigParams or
     * doApply until their UI runnable runs, true otherwise. While it is false, system back,
     * toolbar up, refresh and the defaults item do nothing.
     */
    private boolean mHomeButtonEnabled = true;
    private MenuItem miRefresh, miSetToDefaults;


    /**
     * The adapter keeps a reference to mConfigParams, so edits to that object show up after
     * notifyDataSetChanged without passing data again.
     */
    KKTParamsOptionsListViewAdapter mKKTParamsOptionsListViewAdapter;
    /**
     * Created once and never reassigned; reads copy into it with copyFrom so the adapter's
     * reference stays valid.
     */
    private ConfigParams mConfigParams = new ConfigParams();

    //---------------------------------------------------------------------------------------------------
    public static KKTParamsOptionsFragment newInstance() {
        return new KKTParamsOptionsFragment();
    }

    //---------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmKktParamsOptionsBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // Dialogs and message boxes are shown through the activity's support fragment manager,
        // cached here for MessageBox.
        mFragMan = getActivity().getSupportFragmentManager();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //-----------------------------------------------------------------------------------------------
        mFragMenuProvider = new FragMenuProvider();
        // Passing the view lifecycle owner removes the menu provider when this view is destroyed,
        // so a rebuilt view adds its items again instead of duplicating them.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        // The progress UI starts hidden; onViewStateRestored runs right after this and switches it
        // on for the first read.
        binding.progressBar.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("");


        mKKTParamsOptionsListViewAdapter = new KKTParamsOptionsListViewAdapter(getContext(), mConfigParams);
        // Each section's expanded state comes from preferences and defaults to true, so all four
        // sections start open on first use; the item click handler writes these same keys.
        mKKTParamsOptionsListViewAdapter.printParamsExpanded = mSharedPreferences.getBoolean("KKTParams.Options.printParamsExpanded", true);
        mKKTParamsOptionsListViewAdapter.cutParamsExpanded = mSharedPreferences.getBoolean("KKTParams.Options.cutParamsExpanded", true);
        mKKTParamsOptionsListViewAdapter.drawerParamsExpanded = mSharedPreferences.getBoolean("KKTParams.Options.drawerParamsExpanded", true);
        mKKTParamsOptionsListViewAdapter.otherParamsExpanded = mSharedPreferences.getBoolean("KKTParams.Options.otherParamsExpanded", true);
        // The adapter reports clicks on its per-row buttons through these listeners.
        mKKTParamsOptionsListViewAdapter.onClearButtonClickListener = new OnClearButtonClick();
        mKKTParamsOptionsListViewAdapter.onAddButtonClickListener = new OnAddButtonClick();

        binding.paramsListView.setAdapter(mKKTParamsOptionsListViewAdapter);
        binding.paramsListView.setDivider(null);
        binding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());

        // The connection settings are rebuilt from shared preferences on every view creation, so
        // changes saved elsewhere apply to the next read or write.
        mConnParams = new KKTConnectionParams();
        mConnParams.fromPreferences(mSharedPreferences);

        binding.applyButton.setOnClickListener(new ApplyButtonOnClickListener());
        // Back is only shown after a failed write, where it returns from the error text to the
        // list.
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        return root;
    }

    //---------------------------------------------------------------------------------------------------
    // system back button: navigates back only when no operation is in progress
    private class OnSysBackPressedCallback extends OnBackPressedCallback {

        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            // While a read or write is in progress the press is swallowed: the callback stays
            // enabled, so the dispatcher does not fall back to the default back action.
            if (mHomeButtonEnabled) {
                ((MainActivity) getActivity()).getNavController().popBackStack();
            }
        }
    };

    //---------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so it lives for the whole fragment and
        // must be removed in onDestroy.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);
        ((MainActivity)getActivity()).navViewDisable();
    }

    //---------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // Removes the back callback and turns the navigation view back on, pairing with the setup
        // in onCreate; both run only once per fragment instance.
        mSysBackPressedCallback.remove();
        ((MainActivity)getActivity()).navViewEnable();
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onCreateView, so binding and mConnParams exist; every new view, including
        // after a configuration change, reads the options from the device again rather than
        // restoring them.
        doGetConfigParams();
        super.onViewStateRestored(savedInstanceState);
    }

    //---------------------------------------------------------------------------------------------------
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the posted runnables below can tell that the view has gone and skip their
        // updates.
        binding = null;
    }

    //---------------------------------------------------------------------------------------------------
    public void doGetConfigParams() {
        // Marks the fragment busy before any UI change so back and menu actions are ignored while
        // the read runs.
        mHomeButtonEnabled = false;

        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Чтение из ККТ ...");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.applyButton.setVisibility(View.INVISIBLE);
        // Apply stays disabled after a successful read, even once shown again, until an edit or
        // Set defaults enables it.
        binding.applyButton.setEnabled(false);
        binding.backButton.setVisibility(View.INVISIBLE);

        // The same timeout is set again before each write in doApply.
        mConnParams.readTimeoutConstant = 3_000;

        String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        // Captures the current binding so the posted runnable can tell whether it still belongs to
        // the same view.
        final FragmKktParamsOptionsBinding b = binding;
        KKTHelper.readConfig(mConnParams, 8, new KKTHelper.ReadConfigResult() {
            @Override
            public void onResult(ConfigParams params, boolean result, int ecrCode, String errorMessage) {
                // errorMessage is uppercased below without a check, so this callback relies on it
                // being non-null even when result is true.
                mOperResult = result;
                if (result) {
                    // Only a successful read replaces the values; on failure mConfigParams keeps
                    // whatever it held before.
                    mConfigParams.copyFrom(params);
                }

                // A case-insensitive match on either phrase prefixes the no-connection text and
                // the connection name. For example, "Read timeout" with name "A" becomes the
                // resource text, then « A », a blank line, then "Read timeout".
                if(errorMessage.toUpperCase().contains ("Failed to connect".toUpperCase())
                || errorMessage.toUpperCase().contains ("Read timeout".toUpperCase())) {
                    errorMessage = noConnMsg + " «" + mConnParams.name + "»\r\n\r\n" + errorMessage;
                }

                // Delays the UI update by half a second after the result arrives; an interrupt is
                // ignored and the update still follows.
                try { Thread.sleep(500); } catch (Exception ex) {}

                String err = errorMessage;
                b.paramsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update if the view was destroyed (binding null) or replaced by
                        // a newer one since the read began.
                        if (binding != b) return;
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        if (result) {
                            binding.procTextLabel.setVisibility(View.INVISIBLE);
                            binding.paramsListView.setVisibility(View.VISIBLE);
                            binding.applyButton.setVisibility(View.VISIBLE);
                            // Redraws the list from the values just copied into mConfigParams.
                            mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                        }
                        else {
                            // On failure the list and Apply stay hidden and the label shows the
                            // error; Refresh from the menu starts another read.
                            binding.procTextLabel.setText(err);
                        }
                        // Cleared busy state is restored on both paths, so back and refresh work
                        // again.
                        mHomeButtonEnabled = true;
                    }
                });
            }
        });

    }

    //---------------------------------------------------------------------------------------------------
    // click on a ListView item: toggles section headers or opens an editor for the parameter
    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            // Items come from the adapter as Parameter objects; the name picks the action and the
            // caption becomes the dialog title.
            KKTParamsOptionsListViewAdapter.Parameter param = (KKTParamsOptionsListViewAdapter.Parameter)adapterView.getItemAtPosition(index);
            // Disabled items ignore clicks, and names matching no branch below do nothing.
            if (param.enabled) {
                if (param.name.equals("PrintParamsHeader")) {
                    // Each header toggles its own section flag, saves it under the key read in
                    // onCreateView, and redraws the list so the section folds or unfolds.
                    mKKTParamsOptionsListViewAdapter.printParamsExpanded = !mKKTParamsOptionsListViewAdapter.printParamsExpanded;
                    SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
                    prefEditor.putBoolean("KKTParams.Options.printParamsExpanded", mKKTParamsOptionsListViewAdapter.printParamsExpanded);
                    prefEditor.apply();
                    mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                }
                else
                if (param.name.equals("CutParamsHeader")) {
                    mKKTParamsOptionsListViewAdapter.cutParamsExpanded = !mKKTParamsOptionsListViewAdapter.cutParamsExpanded;
                    SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
                    prefEditor.putBoolean("KKTParams.Options.cutParamsExpanded", mKKTParamsOptionsListViewAdapter.cutParamsExpanded);
                    prefEditor.apply();
                    mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                }
                else
                if (param.name.equals("DrawerParamsHeader")) {
                    mKKTParamsOptionsListViewAdapter.drawerParamsExpanded = !mKKTParamsOptionsListViewAdapter.drawerParamsExpanded;
                    SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
                    prefEditor.putBoolean("KKTParams.Options.drawerParamsExpanded", mKKTParamsOptionsListViewAdapter.drawerParamsExpanded);
                    prefEditor.apply();
                    mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                }
                else
                if (param.name.equals("OtherParamsHeader")) {
                    mKKTParamsOptionsListViewAdapter.otherParamsExpanded = !mKKTParamsOptionsListViewAdapter.otherParamsExpanded;
                    SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
                    prefEditor.putBoolean("KKTParams.Options.otherParamsExpanded", mKKTParamsOptionsListViewAdapter.otherParamsExpanded);
                    prefEditor.apply();
                    mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                }
                else if (param.name.equals("paperWidth")) {
                    SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                    // The chosen index is stored as is, so the three entries map to 0, 1 and 2.
                    String items[] = {"80 мм", "57 мм", "57 мм + ограничитель"};
                    dialog.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(SimpleChoiceDialog dlg, int result) {
                            if (result == 1) {
                                // Dialog result 1 is the only one handled; any other result leaves
                                // the value unchanged and Apply untouched.
                                mConfigParams.options.paperWidth = dlg.selectedIndex;
                                mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                                binding.applyButton.setEnabled(true);
                            }
                        }
                    });
                }
                else if (param.name.equals("printBrightness")) {
                    SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                    String items[] = new String[9];
                    for(int i = 0; i < 9; i++) {
                        // The nine entries are labelled 1 to 9 while the dialog returns indices 0
                        // to 8.
                        items[i] = "Яркость " + Integer.toString(i+1);
                    }
                    dialog.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(SimpleChoiceDialog dlg, int result) {
                            if (result == 1) {
                                // Adds one to match the labels: picking the third entry (index 2)
                                // stores brightness 3.
                                mConfigParams.options.printBrightness = dlg.selectedIndex + 1;
                                mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                                binding.applyButton.setEnabled(true);
                            }
                        }
                    });
                }
                else if (param.name.equals("sysFontNum")) {
                    SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                    String items[] = new String[9];
                    for(int i = 0; i < 9; i++) {
                        items[i] = "Шрифт " + Integer.toString(i+1);
                    }
                    dialog.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(SimpleChoiceDialog dlg, int result) {
                            if (result == 1) {
                                // Same offset as brightness: index 0 stores font 1 and index 8
                                // stores font 9.
                                mConfigParams.options.sysFontNum = dlg.selectedIndex + 1;
                                mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                                binding.applyButton.setEnabled(true);
                            }
                        }
                    });
                }
                else if (param.name.equals("extFontNum")) {
                    SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                    String items[] = new String[9];
                    for(int i = 0; i < 9; i++) {
                        items[i] = "Шрифт " + Integer.toString(i+1);
                    }
                    dialog.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(SimpleChoiceDialog dlg, int result) {
                            if (result == 1) {
                                // Uses the same nine-entry list and offset as the system font.
                                mConfigParams.options.extFontNum = dlg.selectedIndex + 1;
                                mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                                binding.applyButton.setEnabled(true);
                            }
                        }
                    });
                }
                else if (param.name.equals("paperCutMode")) {
                    SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                    String items[] = {"Нет", "Да"};
                    dialog.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(SimpleChoiceDialog dlg, int result) {
                            if (result == 1) {
                                // No and Yes map to indices 0 and 1, which are stored directly.
                                mConfigParams.options.paperCutMode = dlg.selectedIndex;
                                mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                                binding.applyButton.setEnabled(true);
                            }
                        }
                    });
                }
                else if (param.name.equals("stepCountBeforeCut")) {
                    NumInputDialog dialog = new NumInputDialog(getActivity().getSupportFragmentManager());
                    // The number dialog opens on the current value, and its hint text below the
                    // field comes from the parameter's hint.
                    dialog.value = mConfigParams.options.stepCountBeforeCut;
                    dialog.title = param.caption;
                    dialog.hint = "";
                    dialog.bottomHint = param.hint;
                    dialog.showDialog(new NumInputDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(NumInputDialog dlg, int result) {
                            if (result == 1) {
                                // The accepted number is stored without range checks in this
                                // class; any limits are up to the dialog or the device.
                                mConfigParams.options.stepCountBeforeCut = dlg.value;
                                mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                                binding.applyButton.setEnabled(true);
                            }
                        }
                    });
                }
                else if (param.name.equals("moneyBoxOpeningControl")) {
                    SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                    String items[] = {"Нет", "Да"};
                    dialog.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(SimpleChoiceDialog dlg, int result) {
                            if (result == 1) {
                                // Same mapping as the cut mode: the first entry stores 0, the
                                // second 1.
                                mConfigParams.options.moneyBoxOpeningControl = dlg.selectedIndex;
                                mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                                binding.applyButton.setEnabled(true);
                            }
                        }
                    });
                }
                else if (param.name.equals("moneyBoxPulseDuration")) {
                    NumInputDialog dialog = new NumInputDialog(getActivity().getSupportFragmentManager());
                    dialog.value = mConfigParams.options.moneyBoxPulseDuration;
                    dialog.title = param.caption;
                    dialog.hint = "";
                    dialog.bottomHint = param.hint;
                    dialog.showDialog(new NumInputDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(NumInputDialog dlg, int result) {
                            if (result == 1) {
                                // The pulse, pause and repeat-count editors share one pattern:
                                // open on the current value and store the accepted number.
                                mConfigParams.options.moneyBoxPulseDuration = dlg.value;
                                mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                                binding.applyButton.setEnabled(true);
                            }
                        }
                    });
                }
                else if (param.name.equals("moneyBoxPauseDuration")) {
                    NumInputDialog dialog = new NumInputDialog(getActivity().getSupportFragmentManager());
                    dialog.value = mConfigParams.options.moneyBoxPauseDuration;
                    dialog.title = param.caption;
                    dialog.hint = "";
                    dialog.bottomHint = param.hint;
                    dialog.showDialog(new NumInputDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(NumInputDialog dlg, int result) {
                            if (result == 1) {
                                mConfigParams.options.moneyBoxPauseDuration = dlg.value;
                                mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                                binding.applyButton.setEnabled(true);
                            }
                        }
                    });
                }
                else if (param.name.equals("moneyBoxRepeatCount")) {
                    NumInputDialog dialog = new NumInputDialog(getActivity().getSupportFragmentManager());
                    dialog.value = mConfigParams.options.moneyBoxRepeatCount;
                    dialog.title = param.caption;
                    dialog.hint = "";
                    dialog.bottomHint = param.hint;
                    dialog.showDialog(new NumInputDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(NumInputDialog dlg, int result) {
                            if (result == 1) {
                                mConfigParams.options.moneyBoxRepeatCount = dlg.value;
                                mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                                binding.applyButton.setEnabled(true);
                            }
                        }
                    });
                }
                else if (param.name.equals("cashMode")) {
                    SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                    String items[] = {"Да", "Нет"};
                    dialog.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(SimpleChoiceDialog dlg, int result) {
                            if (result == 1) {
                                // The first entry listed here is Yes, so Yes stores 0 and No
                                // stores 1, the reverse of the other yes/no choices above.
                                mConfigParams.options.cashMode = dlg.selectedIndex;
                                mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                                binding.applyButton.setEnabled(true);
                            }
                        }
                    });
                }
                else if (param.name.equals("fnBaudRate")) {
                    SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                    String items[] = {"Обычная (115200 бит/с)", "Повышенная (921600 бит/с)"};
                    dialog.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(SimpleChoiceDialog dlg, int result) {
                            if (result == 1) {
                                // Stores 0 for the normal rate and 1 for the higher rate,
                                // following the list order.
                                mConfigParams.options.fnBaudRate = dlg.selectedIndex;
                                mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
                                binding.applyButton.setEnabled(true);
                            }
                        }
                    });
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------------------
    private class BackButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Leaves the error text view and shows the list again with the user's unsaved edits
            // still in mConfigParams; the label text is cleared.
            binding.backButton.setVisibility(View.INVISIBLE);
            binding.applyButton.setVisibility(View.VISIBLE);
            binding.paramsListView.setVisibility(View.VISIBLE);
            binding.procTextLabel.setText("");
        }
    }

    //---------------------------------------------------------------------------------------------------
    private class ApplyButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shows a two-button confirmation before anything is sent to the device.
            MessageBox.make(mFragMan).show(
                "Подтверждение",
                "\nЗаписать опции в ККТ?",
                2,
                new MessageBox.MessageBoxResultListener() {
                @Override
                public void onResultListener(MessageBox sender, int result) {
                    // Only result 2 starts the write; any other result closes the box without
                    // changes.
                    if (result == 2) {
                        doApply();
                    }
                }
            });
        }
    }

    //---------------------------------------------------------------------------------------------------
    public void doApply() {
        // Sets the busy state and shows the progress UI in the same way as a read, but with the
        // write label.
        mHomeButtonEnabled = false;

        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Запись в ККТ ...");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.applyButton.setVisibility(View.INVISIBLE);
        // Apply is disabled during the write; DoApplyEnd re-enables it only if the write fails.
        binding.applyButton.setEnabled(false);
        binding.backButton.setVisibility(View.INVISIBLE);

        mConnParams.readTimeoutConstant = 3_000;

        String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.writeConfig(mConnParams, mConfigParams, 8, new KKTHelper.OperationResult() {
            @Override
            public void onResult(boolean result, int ecrCode, String errorMessage) {
                // Stored in fields, not locals, because DoApplyEnd and the restart step read them
                // later from separate runnables.
                mOperResult = result;
                String mess = errorMessage;
                if(errorMessage.toUpperCase().contains ("Failed to connect".toUpperCase())
                || errorMessage.toUpperCase().contains ("Read timeout".toUpperCase())) {
                    mess = noConnMsg + " «" + mConnParams.name + "»\r\n\r\n" + errorMessage;
                }
                // Uses the same connection-error prefixing as the read path; other messages pass
                // through unchanged.
                mOperResultStr = mess;

                try { Thread.sleep(500); } catch (Exception ex) {}

                Activity activity = getActivity();
                // If the fragment is no longer attached the result is dropped and no UI or restart
                // prompt follows.
                if (activity == null) return;
                // Both runnables go through the same activity's runOnUiThread in order, so the
                // restart prompt appears after the list has been restored.
                activity.runOnUiThread(new DoApplyEnd());

                // The restart prompt is offered only after a successful write.
                if (mOperResult)
                    activity.runOnUiThread(new DoRestartKKT());
            }
        });

    }

    //---------------------------------------------------------------------------------------------------
    private class DoApplyEnd implements Runnable {
        @Override
        public void run() {
            if (binding == null) return;
            binding.progressBar.setVisibility(View.INVISIBLE);
            // After a successful write the list is shown again and Apply stays disabled, since the
            // device now holds the edited values.
            if (mOperResult) {
                binding.procTextLabel.setVisibility(View.INVISIBLE);
                binding.paramsListView.setVisibility(View.VISIBLE);
                binding.applyButton.setVisibility(View.VISIBLE);
                binding.applyButton.setEnabled(false);
            }
            else {
                // On failure the label shows the error text with Back, which restores the list
                // with the edits, and Apply is enabled for a retry.
                binding.procTextLabel.setText(mOperResultStr);
                binding.applyButton.setEnabled(true);
                binding.backButton.setVisibility(View.VISIBLE);
            }
            mHomeButtonEnabled = true;
        }
    }

    //---------------------------------------------------------------------------------------------------
    private class DoRestartKKT implements Runnable {
        @Override
        public void run() {
            // Skips the prompt if the view has been destroyed in the meantime.
            if (binding == null) return;

            MessageBox.make(mFragMan).show(
                    "",
                    "Опции успешно записаны. Для вступления изменений в силу необходимо перезапустить ККТ.\n\nСделать это сейчас?",
                    2,
                    new MessageBox.MessageBoxResultListener() {
                        @Override
                        public void onResultListener(MessageBox sender, int result) {
                            if (result == 2) {


                                // A non-constant duration passed to Snackbar is taken as
                                // milliseconds, so the notice stays about five seconds.
                                Snackbar.make(binding.getRoot(), "Перезапуск ККТ ...", 5_000).show();



                                // No listener is passed, so this fragment gets no result from the
                                // reset and does not reread the options afterwards.
                                KKTHelper.resetKKT(mConnParams, 0, null);
                            }
                        }
                    });
        }
    }

    //---------------------------------------------------------------------------------------------------
    // toolbar menu handling
    private FragMenuProvider mFragMenuProvider;
    public class FragMenuProvider implements MenuProvider {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            // Adds a Set defaults item on each menu creation; it is built in code, not from a menu
            // resource.
            miSetToDefaults = menu.add("По умолчанию");
            miSetToDefaults.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // While busy the click is consumed and nothing else happens.
                    if (!mHomeButtonEnabled) {
                        return true;
                    }
                    MessageBox.make(mFragMan).show(
                            "Подтверждение",
                            "\n" + "Установить параметры по умолчанию?" + "\n",
                            2,
                            new MessageBox.MessageBoxResultListener() {
                                @Override
                                public void onResultListener(MessageBox sender, int result) {
                                    if (result == 2) {
                                        // Resets only the local copy; nothing reaches the device
                                        // until Apply, which this enables.
                                        mConfigParams.options.setDefaults();
                                        mKKTParamsOptionsListViewAdapter.notifyDataSetChanged();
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
            // Looks up a refresh item that this provider does not add, so it finds one only if
            // another menu source supplies it.
            miRefresh = menu.findItem(R.id.action_refresh);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                // Returning true while busy consumes the up action; returning false otherwise lets
                // the activity navigate as usual.
                return !mHomeButtonEnabled;
            }
            else if (item.getItemId() == R.id.action_refresh) {
                // Refresh is ignored while a read or write is in progress; otherwise it starts a
                // new read.
                if (!mHomeButtonEnabled) {
                    return true;
                }
                doGetConfigParams();

            }
            return false;
        }
    }

    //---------------------------------------------------------------------------------------------------
    // click on the clear button of a ListView item
    private class OnClearButtonClick implements KKTParamsOptionsListViewAdapter.ClearButtonClickListener {
        @Override
        public void onClick(View v, int index) {
            // Looks up the row's parameter.
            KKTParamsOptionsListViewAdapter.Parameter param = (KKTParamsOptionsListViewAdapter.Parameter) binding.paramsListView.getItemAtPosition(index);

        }
    }

    //---------------------------------------------------------------------------------------------------
    // click on the add button of a ListView item
    private class OnAddButtonClick implements KKTParamsOptionsListViewAdapter.AddButtonClickListener {
        @Override
        public void onClick(View v, int index) {
            KKTParamsOptionsListViewAdapter.Parameter param = (KKTParamsOptionsListViewAdapter.Parameter) binding.paramsListView.getItemAtPosition(index);

        }
    }

    /**
     * Created in onCreate and removed in onDestroy.
     */
    OnSysBackPressedCallback mSysBackPressedCallback = null;

}
