/*
 * Reads the receipt settings from the KKT over the saved connection, shows them in an editable
 * list and writes the edited set back after confirmation. One ConfigParams instance is shared: the
 * list adapter reads it, and the row dialogs, the defaults menu item and a successful read all
 * change it, with each edit enabling the apply button. A read or write sets mHomeButtonEnabled to
 * false, which blocks back, up, refresh and defaults until the UI-thread completion code resets
 * it. Completion code checks that binding still exists before touching views. The navigation view
 * is disabled from onCreate until onDestroy.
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
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktParamsCheckBinding;
import ru.brivoria.merc119util.fr.ConfigParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.SimpleChoiceDialog;
import ru.brivoria.merc119util.ui.dialogs.TextInputDialog;

/**
 * The back-press callback is registered in onCreate, and the view, menu and first read are set up
 * in onCreateView and onViewStateRestored.
 */
public class KKTParamsCheckFragment extends Fragment {

    /**
     * Valid only between onCreateView and onDestroyView, where it is set to null; every
     * asynchronous completion checks it before touching views.
     */
    private FragmKktParamsCheckBinding binding;

    /**
     * The activity's support fragment manager, used to host the MessageBox dialogs.
     */
    private FragmentManager mFragMan = null;
    private  SharedPreferences mSharedPreferences;
    /**
     * The adapter receives this instance and the field is never reassigned, so every edit lands in
     * the object the list draws from.
     */
    private ConfigParams mConfigParams = new ConfigParams();
    /**
     * Written by the read and write callbacks and read later by DoApplyEnd on the UI thread,
     * together with mOperResultStr.
     */
    private boolean mOperResult = false;
    private String mOperResultStr = "";

    KKTParamsCheckListViewAdapter mKKTParamsCheckListViewAdapter;
    /**
     * Loaded from default shared preferences in onCreateView; the name shown in connection errors
     * and the values for read, write and reset all come from here.
     */
    KKTConnectionParams mConnParams;
    private MenuItem miSetToDefaults, miRefresh;
    private FragMenuProvider mFragMenuProvider;
    private boolean mHomeButtonEnabled = true;  // при false запрет нажатия кнопок панели навигации и кнопки назад

    OnSysBackPressedCallback mSysBackPressedCallback = null; // ссылка на слушатель нажатий сис кнопки Назад

    public static KKTParamsCheckFragment newInstance() {
        return new KKTParamsCheckFragment();
    }

//--------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Views start in a neutral state here; the first read in onViewStateRestored then hides
        // the list until data arrives.
        binding = FragmKktParamsCheckBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mFragMan = getActivity().getSupportFragmentManager();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // инициализация меню, добавление в активити
        mFragMenuProvider = new FragMenuProvider();
        // Tying the provider to the view lifecycle owner removes the menu items when the view is
        // destroyed, so they do not add up on each view re-creation.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        binding.progressBar.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("");
        // Only the apply and back buttons and the list's item clicks are wired here; the clear and
        // add callbacks are assigned as public adapter fields.
        mKKTParamsCheckListViewAdapter = new KKTParamsCheckListViewAdapter(getContext(), mConfigParams);
        mKKTParamsCheckListViewAdapter.onClearButtonClickListener = new OnClearButtonClick();
        mKKTParamsCheckListViewAdapter.onAddButtonClickListener = new OnAddButtonClick();
        binding.paramsListView.setAdapter(mKKTParamsCheckListViewAdapter);
        binding.paramsListView.setDivider(null);
        binding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());

        mConnParams = new KKTConnectionParams();
        mConnParams.fromPreferences(mSharedPreferences);

        binding.applyButton.setOnClickListener(new ApplyButtonOnClickListener());

        // Back stays hidden until a write fails; pressing it restores the list and apply button.
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        return root;
    }

    /**
     * The back callback is created enabled and stays enabled, so every system back press goes
     * through handleOnBackPressed rather than the default behaviour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // слушатель кнопки "Назад" телфона
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity)getActivity()).navViewDisable();
    }

    /**
     * Undoes what onCreate did: it removes the back callback and enables the activity's navigation
     * view again.
     */
    @Override
    public void onDestroy() {
        mSysBackPressedCallback.remove();
        ((MainActivity)getActivity()).navViewEnable();
        super.onDestroy();
    }

   @Override
   public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs each time the view is (re)created, so every entry to this screen starts with a
        // fresh read from the device before any edit is possible.
        doGetConfigParams();
        super.onViewStateRestored(savedInstanceState);
   }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }


//--------------------------------------------------------------------------------------------------
    // слушатель нажатий системной кнопки "назад"
    private class OnSysBackPressedCallback extends OnBackPressedCallback {

        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        /**
         * While an operation is in progress the press is swallowed and nothing happens; otherwise
         * the nav controller's back stack is popped.
         */
        @Override
        public void handleOnBackPressed() {
            if (mHomeButtonEnabled)  // нельзя выходить из окна пока не завершится операция запись/чтение ККТ
                ((MainActivity)getActivity()).getNavController().popBackStack();
        }
    }

//--------------------------------------------------------------------------------------------------
    // меню
    public class FragMenuProvider implements MenuProvider {

        @Override
        public void onCreateMenu(Menu menu, MenuInflater menuInflater) {

            // The defaults item is added in code with a click listener of its own, so
            // onMenuItemSelected never sees it.
            miSetToDefaults = menu.add("По умолчанию");
            miSetToDefaults.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    // Returning true consumes the click, so nothing else handles it while the
                    // device is busy.
                    if (!mHomeButtonEnabled) return true; // время операции - запрет нажатий

                    MessageBox.make(mFragMan).show("Подтверждение",
                            "\nУстановить параметры по умолчанию?\n", 2, new MessageBox.MessageBoxResultListener() {
                                @Override
                                public void onResultListener(MessageBox box, int dialogResult) {
                                    // Only result value 2 resets headers and options; the reset
                                    // stays local until apply is confirmed and the write succeeds.
                                    if (dialogResult == 2) {
                                        mConfigParams.headers.setDefaults();
                                        mConfigParams.options.setDefaults();
                                        mKKTParamsCheckListViewAdapter.notifyDataSetChanged();
                                        binding.applyButton.setEnabled(true);
                                    }
                                }
                            });

                    return true;
                }
            });
        }

        // меню настраиваем при его показе
        @Override
        public void onPrepareMenu(Menu menu) {
            // Only stores a reference to the refresh item; its state is not changed here.
            miRefresh = menu.findItem(R.id.action_refresh);
        }


        @Override
        public boolean onMenuItemSelected(MenuItem menuItem) {

            // While busy, true consumes the up press so navigation does not happen; when idle,
            // false leaves it to the activity.
            if(menuItem.getItemId() == android.R.id.home) {
                return !mHomeButtonEnabled;
            }

            else if(menuItem.getItemId() == R.id.action_refresh) {
                // Refresh re-reads from the device and drops any unsaved edits, because a
                // successful read replaces the shared parameters and disables apply.
                if (!mHomeButtonEnabled) return true;  // запрет нажатий
                doGetConfigParams();
            }

            // Refresh also falls through to false, so it is reported as not consumed.
            return false;
        }
    }

    //--------------------------------
    private class OnClearButtonClick implements KKTParamsCheckListViewAdapter.ClearButtonClickListener {
        @Override
        public void onClick(View view, int position) {
            KKTParamsCheckListViewAdapter.Parameter param = (KKTParamsCheckListViewAdapter.Parameter) binding.paramsListView.getItemAtPosition(position);
        }
    }

    //--------------------------------
    private class OnAddButtonClick implements KKTParamsCheckListViewAdapter.AddButtonClickListener {
        @Override
        public void onClick(View view, int position) {
            KKTParamsCheckListViewAdapter.Parameter param = (KKTParamsCheckListViewAdapter.Parameter) binding.paramsListView.getItemAtPosition(position);

        }
    }



//--------------------------------------------------------------------------------------------------
    // слушатель нажатий на элементы списка
    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Rows are dispatched by the parameter's name; a name not matched below does nothing.
            KKTParamsCheckListViewAdapter.Parameter param = (KKTParamsCheckListViewAdapter.Parameter) parent.getItemAtPosition(position);

            // Disabled rows ignore clicks.
            if (!param.enabled) return;  // элемент списка неактивен?

            // HEADER
            if (param.name.equals("head")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                // The dialog starts with the current header text; only result 1 stores the edited
                // text, redraws the list and enables apply.
                dlg.text = mConfigParams.headers.head;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.multiLine = true;
                dlg.allowed_CR = false;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mConfigParams.headers.head = dialog.text;
                            mKKTParamsCheckListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }

                });
                return;
            }

            // TILE
            if (param.name.equals("tile")) {
                // Same flow as the header row, for the tile text.
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mConfigParams.headers.tile;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.multiLine = true;
                dlg.allowed_CR = false;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mConfigParams.headers.tile = dialog.text;
                            mKKTParamsCheckListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }
                    }

                });
                return;
            }

            // printCheckMode
            if (param.name.equals("printCheckMode")) {
                // The stored mode is the chosen index itself, so the first option stores 0 and the
                // second stores 1.
                SimpleChoiceDialog dlg = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                String [] list = {
                        "Только обязательные данные",
                        "Все данные",
                };
                dlg.showDialog(param.caption, list, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mConfigParams.options.printCheckMode = dialog.selectedIndex;
                            mKKTParamsCheckListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }

                    }
                });
                return;
            }

            // itogFontNum
            if (param.name.equals("itogFontNum")) {
                SimpleChoiceDialog dlg = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                // Nine entries labelled from 1; the chosen index plus one is stored, so index 0
                // stores 1 and index 8 stores 9.
                String [] list = new String[9];
                for (int i = 0; i < list.length; i++)
                    list[i] = "Шрифт " + Integer.toString(i+1);

                dlg.showDialog(param.caption, list, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mConfigParams.options.itogFontNum = dialog.selectedIndex+1;
                            mKKTParamsCheckListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }

                    }
                });
                return;
            }

            if (param.name.equals("itogXScale")) {
                SimpleChoiceDialog dlg = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                // Three entries labelled from 1; index 2 stores a scale of 3.
                String [] list = new String[3];
                for (int i = 0; i < list.length; i++)
                    list[i] = "Масштаб " + Integer.toString(i+1);

                dlg.showDialog(param.caption, list, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mConfigParams.options.itogXScale = dialog.selectedIndex+1;
                            mKKTParamsCheckListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }

                    }
                });
                return;
            }

            // Same mapping as the horizontal scale, stored in itogYScale.
            if (param.name.equals("itogYScale")) {
                SimpleChoiceDialog dlg = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                String [] list = new String[3];
                for (int i = 0; i < list.length; i++)
                    list[i] = "Масштаб " + Integer.toString(i+1);

                dlg.showDialog(param.caption, list, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mConfigParams.options.itogYScale = dialog.selectedIndex+1;
                            mKKTParamsCheckListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }

                    }
                });
                return;
            }

            if (param.name.equals("qrCodeSize")) {
                SimpleChoiceDialog dlg = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                // Six entries labelled from 3; the index plus three is stored, so index 0 stores 3
                // and index 5 stores 8.
                String [] list = new String[6];
                for (int i = 0; i < list.length; i++)
                    list[i] = "Размер " + Integer.toString(i+3);

                dlg.showDialog(param.caption, list, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mConfigParams.options.qrCodeSize = dialog.selectedIndex+3;
                            mKKTParamsCheckListViewAdapter.notifyDataSetChanged();
                            binding.applyButton.setEnabled(true);
                        }

                    }
                });
                return;
            }

        }
    }

//--------------------------------------------------------------------------------------------------
    private class ApplyButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The write starts only after result value 2 from the confirmation; the apply button
            // is enabled only after an edit or a failed write.
            MessageBox.make(mFragMan).show("Подтверждение",
                    "\nЗаписать параметры чека в ККТ?",
                    2, new MessageBox.MessageBoxResultListener() {
                        @Override
                        public void onResultListener(MessageBox box, int dialogResult) {
                            if (dialogResult == 2) {
                                doApply();
                            }
                        }
                    });
            }
        }

//--------------------------------------------------------------------------------------------------
    private class BackButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Shown only after a failed write; restores the edit view with the unchanged local
            // parameters, so the user can retry apply.
            binding.backButton.setVisibility(View.INVISIBLE);
            binding.applyButton.setVisibility(View.VISIBLE);
            binding.paramsListView.setVisibility(View.VISIBLE);
            binding.procTextLabel.setText("");
        }
    }

//--------------------------------------------------------------------------------------------------
    // чтение из ККТ
    public void doGetConfigParams() {

        // From here until the posted runnable resets it, back, up, refresh and defaults are
        // blocked; the list and apply button are hidden, so they cannot be used either.
        mHomeButtonEnabled = false;

        binding.paramsListView.setVisibility(View.INVISIBLE);

        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Чтение из ККТ ...");
        binding.procTextLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        binding.progressBar.setVisibility(View.VISIBLE);

        binding.applyButton.setVisibility(View.INVISIBLE);
        // Disabled here, so after a successful read apply stays disabled until the user edits a
        // row.
        binding.applyButton.setEnabled(false);

        binding.backButton.setVisibility(View.INVISIBLE);

        // Fetched now, on the calling thread, so the callback does not need the fragment's
        // resources.
        String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        // The same fixed read-timeout value is set before each read and write.
        mConnParams.readTimeoutConstant = 3000;
        KKTHelper.readConfig(mConnParams, 9, new KKTHelper.ReadConfigResult() {
            @Override
            public void onResult(ConfigParams configParams, boolean result, int errCode, String msg) {

                mOperResult = result;
                // The shared parameters are updated only on success; after a failure the list
                // keeps its previous contents and stays hidden.
                if (result)
                    mConfigParams.copyFrom(configParams);

                // дополним сообщение при отсутствии связи с ККТ
                if (msg.toUpperCase().contains("failed to connect".toUpperCase()) || msg.toUpperCase().contains("read timeout".toUpperCase())) {
                    // Matching is case-insensitive, so "Read Timeout" also matches; the message
                    // becomes the no-connection text, the connection name in «», a blank line and
                    // the original message.
                    msg = noConnMsg +
                            " «" + mConnParams.name + "»\r\n\r\n" + msg;
                }

                // Holds the callback's thread for half a second before the UI update.
                try { Thread.sleep(500); } catch (Exception e) {}

                String strResult = msg;

                // A local copy, so the null check and the post use the same reference even if
                // onDestroyView clears the field in between.
                FragmKktParamsCheckBinding b = binding;
                if (b == null) return;
                b.paramsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the view may be destroyed between posting and
                        // running.
                        if (binding == null) return;
                        binding.progressBar.setVisibility(View.INVISIBLE);

                        if (result) {
                            binding.procTextLabel.setVisibility(View.INVISIBLE);
                            binding.paramsListView.setVisibility(View.VISIBLE);
                            binding.applyButton.setVisibility(View.VISIBLE);

                            mKKTParamsCheckListViewAdapter.notifyDataSetChanged();
                        }
                        else {
                            // On failure only the message stays visible; the list, apply and back
                            // stay hidden, and refresh is the way to try again.
                            binding.procTextLabel.setText(strResult);
                        }

                        // Reset in both outcomes, so back, up and the menu work again after any
                        // read.
                        mHomeButtonEnabled = true;
                    }
                });

            }
        });

    }

//--------------------------------------------------------------------------------------------------
    public void doApply() {

        // Same busy state and views as a read, but the label says writing.
        mHomeButtonEnabled = false;

        binding.paramsListView.setVisibility(View.INVISIBLE);

        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Запись в ККТ ...");
        binding.procTextLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        binding.progressBar.setVisibility(View.VISIBLE);

        binding.applyButton.setVisibility(View.INVISIBLE);
        binding.applyButton.setEnabled(false);

        binding.backButton.setVisibility(View.INVISIBLE);

        String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        mConnParams.readTimeoutConstant = 3000;
        // The whole mConfigParams is sent, including any fields the user did not change.
        KKTHelper.writeConfig(mConnParams, mConfigParams, 9, new KKTHelper.OperationResult() {
            @Override
            public void onResult(boolean result, int errCode, String msg) {
                // Outcome and message go into fields because DoApplyEnd runs later as a separate
                // Runnable and reads them there.
                mOperResult = result;

                // дополним сообщение при отсутствии связи с ККТ
                if (msg.toUpperCase().contains("failed to connect".toUpperCase()) || msg.toUpperCase().contains("read timeout".toUpperCase()))
                    msg = noConnMsg +
                            " «" + mConnParams.name + "»\r\n\r\n" + msg;
                mOperResultStr = msg;

                try { Thread.sleep(500); } catch (Exception e) {}

                // If the fragment is already detached, neither the UI update nor the restart offer
                // happens.
                Activity activity = getActivity();
                if (activity == null) return;
                // runOnUiThread runs at once on the UI thread or queues in call order otherwise,
                // so DoApplyEnd always runs before DoRestartKKT.
                activity.runOnUiThread(new DoApplyEnd());

                if (mOperResult)
                    activity.runOnUiThread(new DoRestartKKT());
            }
        });
    }

    /**
     * Restores the UI after a write using mOperResult and mOperResultStr set in doApply's
     * callback.
     */
    private class DoApplyEnd implements Runnable{

        @Override
        public void run() {
            if (binding == null) return;
            binding.progressBar.setVisibility(View.INVISIBLE);

            if (mOperResult) {
                binding.procTextLabel.setVisibility(View.INVISIBLE);
                binding.paramsListView.setVisibility(View.VISIBLE);
                binding.applyButton.setVisibility(View.VISIBLE);
                // After a successful write nothing is pending, so apply stays disabled until the
                // next edit.
                binding.applyButton.setEnabled(false);
            }
            else {
                // On failure the message stays visible, Back is offered to return to the list, and
                // apply is re-enabled for a retry.
                binding.procTextLabel.setText(mOperResultStr);
                binding.backButton.setVisibility(View.VISIBLE);
                binding.applyButton.setEnabled(true);
            }

            // Reset in both outcomes, so back, up and the menu work again after any write.
            mHomeButtonEnabled = true;
        }
    }

//--------------------------------------------------------------------------------------------------
    private class DoRestartKKT implements Runnable {

        /**
         * Posted only after a successful write.
         */
        @Override
        public void run() {
            // If the view is gone, no restart offer is shown.
            if (binding == null) return;

            MessageBox.make(mFragMan).show("",
                    "Параметры чека успешно записаны. Для вступления изменений в силу необходимо перезапустить ККТ.\n\nСделать это сейчас?",
                    2,
                    new MessageBox.MessageBoxResultListener() {
                        @Override
                        public void onResultListener(MessageBox messageBox, int dialogResult) {

                            // Only result value 2 starts the reset; the Snackbar stays up for 5000
                            // ms.
                            if (dialogResult == 2) {
                                Snackbar.make(binding.getRoot(), "Перезапуск ККТ ...", 5000).show();
                                // No result listener is passed, so this screen never reports how
                                // the reset went.
                                KKTHelper.resetKKT(mConnParams, 0, null);
                            }
                        }
                    });

        }
    }

}
