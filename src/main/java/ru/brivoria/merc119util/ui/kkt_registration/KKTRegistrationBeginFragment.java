/*
 * Lets the user review and edit KKT registration parameters, check them, and then run registration
 * or re-registration through KKTHelper.registerKkt. The fragment parses the INI text passed as
 * argument "RegInfo" into two RegistrationInfo objects. mDefaultRegistrationParams stays fixed and
 * is used for Restore, Clear, file loading and the re-registration match checks.
 * mRegistrationParams is the copy that list taps, checkboxes, menu actions and file loading edit
 * in place before calling notifyDataSetChanged. Pressing the button runs checkRegParams, then a
 * confirmation box, then locks the form and waits for the helper's callback. The result is posted
 * to the main thread, where the Back button either leaves the screen or restores the form for
 * another try.
 */
package ru.brivoria.merc119util.ui.kkt_registration;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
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
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.IniFile;
import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktRegistrationBeginBinding;
import ru.brivoria.merc119util.fr.CashierInfo;
import ru.brivoria.merc119util.fr.FNReregReasons;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.RegistrationInfo;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.MultiChoiceDialog;
import ru.brivoria.merc119util.ui.dialogs.NumInputDialog;
import ru.brivoria.merc119util.ui.dialogs.TextInputDialog;

/**
 * Screen that edits the parameters and runs the operation; create it through newInstance, with an
 * argument bundle that carries the "RegInfo" INI text.
 */
public class KKTRegistrationBeginFragment extends Fragment {

    /**
     * View binding, valid only between onCreateView and onDestroyView. Delayed runnables and the
     * result callback test it for null, because the view may already be gone when they run.
     */
    private FragmKktRegistrationBeginBinding binding;
    private SharedPreferences mSharedPreferences;
    /**
     * The activity's support fragment manager, taken in onCreateView; the MessageBox instances for
     * validation errors and confirmations are created on it.
     */
    private FragmentManager mFragMan = null;
    /**
     * Cashier name and INN read from the app preferences, with resource strings as fallbacks; the
     * Clear menu action copies them back into the edited parameters.
     */
    CashierInfo mCashierInfo;
    /**
     * Message for the first failed rule in checkRegParams, shown by doBeginRegistration; it is
     * reset to empty when every check passes.
     */
    private String mCheckRegParamsError = "";
    /**
     * Raw INI text from the "RegInfo" argument, kept so the Restore menu action can parse it again
     * and discard all edits.
     */
    String mDefaultRegInfoString = "";

    // Параметры регистрации различаются у уже зарегистрированного ККТ
    // от ККТ еще не прошедшего регистрацию.
    // Если mRegistrationParams.isRegistered, то открыт режим перерегистрации
    // фискальника. В этом случае некоторые параметры регистрации изменять нельзя.

    // Параметры текущей регистрации
    private RegistrationInfo mDefaultRegistrationParams = new RegistrationInfo();
    // Параметры регистрации, отображаемые на форме.
    // Передаются в адаптер BeginRegistrationParamsListViewAdapter
    private RegistrationInfo mRegistrationParams = new RegistrationInfo();

    /**
     * Outcome of the last registration attempt, written in the result callback and read by the
     * Back button to choose between leaving the screen and returning to the form.
     */
    private boolean mRegistrationResult = false;
    /**
     * Set to false when an operation starts and back to true when its result has been posted,
     * including when the view is already gone; the system back callback and the home menu item
     * both check it.
     */
    private boolean mHomeButtonEnabled = true; // флаг доступности кнопки "домой" в актионбаре

    /**
     * Connection settings loaded from preferences in onCreateView; doBeginRegistration overwrites
     * readTimeoutConstant on this same object before each attempt.
     */
    KKTConnectionParams mConnParams;
    /**
     * Built over mRegistrationParams. That field is never reassigned, only changed in place, so
     * every handler follows a change with notifyDataSetChanged to redraw the rows.
     */
    BeginRegistrationParamsListViewAdapter mBeginRegistrationParamsListViewAdapter;
    /**
     * Launcher for the system "create document" picker, answered by
     * SaveDialogActivityResultCallback.
     */
    ActivityResultLauncher<Intent> mSaveDialogLauncher;
    /**
     * Launcher for the system "open document" picker, answered by
     * OpenDialogActivityResultCallback.
     */
    ActivityResultLauncher<Intent> mOpenDialogLauncher;
    private FragMenuProvider mFragMenuProvider;
    private MenuItem miLoadFromFile;
    /**
     * These four menu items are assigned in onCreateMenu; doBeginRegistration hides them while an
     * operation runs and the Back button shows them again after a failure.
     */
    private MenuItem miSaveToFile;
    private MenuItem miRestoreParams;
    private MenuItem miClearAll;
    /**
     * Created in onCreate and removed in onDestroy, because it is added to the dispatcher without
     * a lifecycle owner.
     */
    OnSysBackPressedCallback mSysBackPressedCallback = null;

    /**
     * Returns a fragment without arguments; in that case onCreateView skips INI parsing and both
     * parameter objects keep their constructor state.
     */
    public static KKTRegistrationBeginFragment newInstance() {
        return new KKTRegistrationBeginFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflates the layout and wires every handler; the menu, the result launchers and the
        // adapter are all created here, so each view creation sets them up again.
        binding = FragmKktRegistrationBeginBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mFragMan = getActivity().getSupportFragmentManager();

        // Обработчик меню
        mFragMenuProvider = new FragMenuProvider();
        // Tying the provider to the view lifecycle owner removes the menu items again when the
        // view is destroyed.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        // Progress bar and status text start hidden or empty; they are used only while an
        // operation runs.
        binding.progressBar.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("");
        mCashierInfo = new CashierInfo();
        // The second argument of getString is the fallback used when the preference key is absent.
        mCashierInfo.cashierName = mSharedPreferences.getString("cashier_name", getResources().getString(R.string.app_setup_cashier_name_def_val));
        mCashierInfo.cashierINN = mSharedPreferences.getString("cashier_inn", getResources().getString(R.string.app_setup_cashier_inn_def_val));

        // получим параметры регистрации кассы (из фр)
        Bundle args = getArguments();
        // Both objects are parsed separately from the same text, so edits to mRegistrationParams
        // leave the baseline in mDefaultRegistrationParams untouched.
        if (args != null) {
            mDefaultRegInfoString = args.getString("RegInfo");
            mDefaultRegistrationParams.fromIniFile(mDefaultRegInfoString);
            mRegistrationParams.fromIniFile(mDefaultRegInfoString);
        }

        // настройим список параметров регистрации
        mBeginRegistrationParamsListViewAdapter = new BeginRegistrationParamsListViewAdapter(getContext(), mRegistrationParams);
        // The expanded or collapsed state of each group is read from preferences. Reason and
        // common groups default to expanded and the others to collapsed; onItemClick toggles the
        // flags and writes them back under the same keys.
        mBeginRegistrationParamsListViewAdapter.reasonParamsExpanded = mSharedPreferences.getBoolean("RegistrationParams.reasonParamsExpanded", true);
        mBeginRegistrationParamsListViewAdapter.commonParamsExpanded = mSharedPreferences.getBoolean("RegistrationParams.commonParamsExpanded", true);
        mBeginRegistrationParamsListViewAdapter.cashierParamsExpanded = mSharedPreferences.getBoolean("RegistrationParams.cashierParamsExpanded", false);
        mBeginRegistrationParamsListViewAdapter.snoParamsExpanded = mSharedPreferences.getBoolean("RegistrationParams.snoParamsExpanded", false);
        mBeginRegistrationParamsListViewAdapter.modeParamsExpanded = mSharedPreferences.getBoolean("RegistrationParams.modeParamsExpanded", false);
        mBeginRegistrationParamsListViewAdapter.ofdParamsExpanded = mSharedPreferences.getBoolean("RegistrationParams.ofdParamsExpanded", false);
        mBeginRegistrationParamsListViewAdapter.oismParamsExpanded = mSharedPreferences.getBoolean("RegistrationParams.oismParamsExpanded", false);
        // Checkbox rows report changes through OnCheckBoxClick; other rows go through
        // AdapterViewOnItemClickListener.
        mBeginRegistrationParamsListViewAdapter.onCheckBoxClickListener = new OnCheckBoxClick();
        binding.paramsListView.setAdapter(mBeginRegistrationParamsListViewAdapter);
        binding.paramsListView.setDivider(null);
        binding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());

        // обработчик выхода из окна сохранения файла
        mSaveDialogLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SaveDialogActivityResultCallback());
        // обработчик выхода из окна открыти файла
        mOpenDialogLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new OpenDialogActivityResultCallback());

        // Connection settings come from shared preferences, the same store as the cashier data
        // above.
        mConnParams = new KKTConnectionParams();
        mConnParams.fromPreferences(mSharedPreferences);

        // определим надпись на кнопке выполнения операции
        if (mRegistrationParams.isRegistered)
            binding.beginRegistrationButton.setText("Выполнить перерегистрацию");
        else
            binding.beginRegistrationButton.setText("Выполнить регистрацию");

        // обработчик нажатия кнопки "далее"
        binding.beginRegistrationButton.setOnClickListener(new BeginRegistrationButtonOnClickListener());

        // обработчик нажатия кнопки "назад"
        binding.backButton.setVisibility(View.INVISIBLE);
        // The back button stays invisible until an operation result has been shown.
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        return root;
    }

    /**
     * Runs before onCreateView: it sets up back handling and turns off the navigation menu for as
     * long as this fragment exists. onDestroy undoes both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // обработчик кнопки "назад"
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        // Added without a lifecycle owner, so the callback stays active until onDestroy removes it
        // explicitly.
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);
        // отключим навигационное меню
        ((MainActivity) getActivity()).navViewDisable();
    }

    /**
     * Reverses onCreate: removes the back callback and turns the navigation menu back on.
     */
    @Override
    public void onDestroy() {
        mSysBackPressedCallback.remove();
        ((MainActivity) getActivity()).navViewEnable();
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Clearing the binding lets pending delayed runnables and result posts detect that the view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Always-enabled back handler. It consumes every back press and pops the navigation back stack
     * only when mHomeButtonEnabled is true, so back does nothing while registration runs.
     */
    private class OnSysBackPressedCallback extends OnBackPressedCallback {

        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            if (mHomeButtonEnabled)
                ((MainActivity)getActivity()).getNavController().popBackStack();
        }
    }

    // обработчик выбора элемента списка параметров регистрации
    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Dispatches on param.name. Header rows flip and persist their group flag. Field rows open
         * a dialog filled with the current value and write the value back only when the dialog
         * returns result 1; any other result leaves the model unchanged.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BeginRegistrationParamsListViewAdapter.Parameter param = (BeginRegistrationParamsListViewAdapter.Parameter)parent.getItemAtPosition(position);
            // Rows the adapter marks as disabled ignore taps, which keeps locked fields from being
            // edited.
            if (!param.enabled)
                return;

            if (param.name.equals("ReasonHeader")) {
                // apply() saves the flag in the background, so the group state survives the next
                // visit to the screen.
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                mBeginRegistrationParamsListViewAdapter.reasonParamsExpanded = !mBeginRegistrationParamsListViewAdapter.reasonParamsExpanded;
                editor.putBoolean("RegistrationParams.reasonParamsExpanded", mBeginRegistrationParamsListViewAdapter.reasonParamsExpanded);
                editor.apply();
                mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                return;
            }

            if (param.name.equals("CommonHeader")) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                mBeginRegistrationParamsListViewAdapter.commonParamsExpanded = !mBeginRegistrationParamsListViewAdapter.commonParamsExpanded;
                editor.putBoolean("RegistrationParams.commonParamsExpanded", mBeginRegistrationParamsListViewAdapter.commonParamsExpanded);
                editor.apply();
                mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                return;
            }

            if (param.name.equals("CashierHeader")) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                mBeginRegistrationParamsListViewAdapter.cashierParamsExpanded = !mBeginRegistrationParamsListViewAdapter.cashierParamsExpanded;
                editor.putBoolean("RegistrationParams.cashierParamsExpanded", mBeginRegistrationParamsListViewAdapter.cashierParamsExpanded);
                editor.apply();
                mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                return;
            }

            if (param.name.equals("SnoHeader")) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                mBeginRegistrationParamsListViewAdapter.snoParamsExpanded = !mBeginRegistrationParamsListViewAdapter.snoParamsExpanded;
                editor.putBoolean("RegistrationParams.snoParamsExpanded", mBeginRegistrationParamsListViewAdapter.snoParamsExpanded);
                editor.apply();
                mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                return;
            }

            if (param.name.equals("ModeHeader")) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                mBeginRegistrationParamsListViewAdapter.modeParamsExpanded = !mBeginRegistrationParamsListViewAdapter.modeParamsExpanded;
                editor.putBoolean("RegistrationParams.modeParamsExpanded", mBeginRegistrationParamsListViewAdapter.modeParamsExpanded);
                editor.apply();
                mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                return;
            }

            if (param.name.equals("OfdHeader")) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                mBeginRegistrationParamsListViewAdapter.ofdParamsExpanded = !mBeginRegistrationParamsListViewAdapter.ofdParamsExpanded;
                editor.putBoolean("RegistrationParams.ofdParamsExpanded", mBeginRegistrationParamsListViewAdapter.ofdParamsExpanded);
                editor.apply();
                mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                return;
            }

            if (param.name.equals("OismHeader")) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                mBeginRegistrationParamsListViewAdapter.oismParamsExpanded = !mBeginRegistrationParamsListViewAdapter.oismParamsExpanded;
                editor.putBoolean("RegistrationParams.oismParamsExpanded", mBeginRegistrationParamsListViewAdapter.oismParamsExpanded);
                editor.apply();
                mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                return;
            }

            // The dialog rows are built in the order of FNReregReasons.getItems, and each row is
            // checked when that reason's bit is set in the current reasonCode.
            if (param.name.equals("reasonCode")) {
                MultiChoiceDialog dlg = new MultiChoiceDialog(getActivity().getSupportFragmentManager());
                dlg.title = "Причины перерегистрации";
                dlg.choiceList.clear();
                // добавим список причин перерегистрации в диалог
                final ArrayList<FNReregReasons.Reason> reasons = FNReregReasons.getItems();
                for (FNReregReasons.Reason reason: reasons) {
                    Boolean isChecked = FNReregReasons.reasonIsChecked(reason.getBitNum(), mRegistrationParams.reasonCode);
                    dlg.choiceList.add(new MultiChoiceDialog.MultiChoiceDialogItem(reason.getName(), isChecked));
                }
                dlg.showDialog(new MultiChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(MultiChoiceDialog dialog, int result) {
                        if (result == 1) {
                            ArrayList<Integer> choicedItems = new ArrayList<>();
                            // Row index i is mapped back to reasons.get(i). This relies on the
                            // dialog keeping the order in which the items were added.
                            for (int i=0; i<dialog.choiceList.size(); i++) {
                                if (dialog.choiceList.get(i).getChecked())
                                    choicedItems.add(reasons.get(i).getBitNum());
                            }

                            // The new reasonCode is computed from the bit numbers of the checked
                            // rows. With no rows checked, checkRegParams later rejects a
                            // re-registration if the resulting code is 0.
                            mRegistrationParams.reasonCode = FNReregReasons.calcReasonCode(choicedItems);
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            if (param.name.equals("kktRegNum")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.kktRegNum;
                dlg.title = param.caption;
                dlg.hint = "";
                // Digits only; the value is stored untrimmed here and trimmed and checked for 16
                // digits in checkRegParams.
                dlg.onlyNum = true;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.kktRegNum = dialog.text;
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            if (param.name.equals("kktNum")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.kktNum;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.onlyNum = true;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.kktNum = dialog.text;
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            if (param.name.equals("ownerName")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.ownerName;
                dlg.title = param.caption;
                dlg.hint = "";
                // Multi-line editing with carriage returns not allowed; the result is trimmed
                // before it is stored.
                dlg.multiLine = true;
                dlg.allowed_CR = false;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.ownerName = dialog.text.trim();
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            if (param.name.equals("ownerInn")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.ownerInn;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.onlyNum = true;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.ownerInn = dialog.text;
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            if (param.name.equals("kktAddress")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.kktAddress;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.multiLine = true;
                dlg.allowed_CR = false;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.kktAddress = dialog.text.trim();
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            if (param.name.equals("kktLocation")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.kktLocation;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.multiLine = true;
                dlg.allowed_CR = false;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.kktLocation = dialog.text.trim();
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            if (param.name.equals("senderEmail")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.senderEmail;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.multiLine = false;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.senderEmail = dialog.text.trim();
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            if (param.name.equals("siteFNS")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.siteFNS;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.multiLine = false;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.siteFNS = dialog.text.trim();
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            if (param.name.equals("cashierName")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.cashierName;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.multiLine = true;
                dlg.allowed_CR = false;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.cashierName = dialog.text.trim();
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            if (param.name.equals("cashierInn")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.cashierInn;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.onlyNum = true;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.cashierInn = dialog.text;
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            if (param.name.equals("automatNum")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.automatNum;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.multiLine = false;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.automatNum = dialog.text.trim();
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            // Unlike the owner name and address, allowed_CR is not set here, so the dialog's own
            // default applies.
            if (param.name.equals("ofdName")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.ofdName;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.multiLine = true;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.ofdName = dialog.text.trim();
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            if (param.name.equals("ofdInn")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.ofdInn;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.onlyNum = true;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.ofdInn = dialog.text;
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            if (param.name.equals("ofdUrl")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.ofdUrl;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.multiLine = true;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.ofdUrl = dialog.text.trim();
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            // Ports are edited as numbers. A value of -1 returned by the dialog is stored as 0;
            // for example, result 1 with value -1 leaves ofdPort at 0.
            if (param.name.equals("ofdPort")) {
                NumInputDialog dlg = new NumInputDialog(getActivity().getSupportFragmentManager());
                dlg.value = mRegistrationParams.ofdPort;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(NumInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.ofdPort = dialog.value;
                            if (mRegistrationParams.ofdPort == -1)
                                mRegistrationParams.ofdPort = 0;
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            if (param.name.equals("oismUrl")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mRegistrationParams.oismUrl;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.multiLine = true;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.oismUrl = dialog.text.trim();
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }

            // Same handling as ofdPort: a returned -1 becomes 0 before the list is redrawn.
            if (param.name.equals("oismPort")) {
                NumInputDialog dlg = new NumInputDialog(getActivity().getSupportFragmentManager());
                dlg.value = mRegistrationParams.oismPort;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(NumInputDialog dialog, int result) {
                        if (result == 1) {
                            mRegistrationParams.oismPort = dialog.value;
                            if (mRegistrationParams.oismPort == -1)
                                mRegistrationParams.oismPort = 0;
                            mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }
        }
    }

    // обработчик нажатия на checkbox'ы в параметрах настроек
    private class OnCheckBoxClick implements BeginRegistrationParamsListViewAdapter.CheckBoxClickListener {
        /**
         * Looks up the row by group_pos through the list view and copies isChecked into the
         * matching flag of mRegistrationParams; each branch returns after one match.
         */
        public void onClick(View view, int group_pos, boolean isChecked) {
            BeginRegistrationParamsListViewAdapter.Parameter param = (BeginRegistrationParamsListViewAdapter.Parameter)binding.paramsListView.getItemAtPosition(group_pos);
            // Clicks on disabled rows are ignored, so the model keeps its value even if the
            // checkbox was touched.
            if (param.enabled) {
                if (param.name.equals("taxSystems.osn")) {
                    mRegistrationParams.taxSystems.osn = isChecked;
                    return;
                }
                if (param.name.equals("taxSystems.usn_d")) {
                    mRegistrationParams.taxSystems.usn_d = isChecked;
                    return;
                }
                if (param.name.equals("taxSystems.usn_dr")) {
                    mRegistrationParams.taxSystems.usn_dr = isChecked;
                    return;
                }
                if (param.name.equals("taxSystems.envd")) {
                    mRegistrationParams.taxSystems.envd = isChecked;
                    return;
                }
                if (param.name.equals("taxSystems.eshn")) {
                    mRegistrationParams.taxSystems.eshn = isChecked;
                    return;
                }
                if (param.name.equals("taxSystems.psn")) {
                    mRegistrationParams.taxSystems.psn = isChecked;
                    return;
                }
                if (param.name.equals("kktMode.encryptData")) {
                    mRegistrationParams.kktMode.encryptData = isChecked;
                    return;
                }
                if (param.name.equals("kktMode.offline")) {
                    mRegistrationParams.kktMode.offline = isChecked;
                    return;
                }
                if (param.name.equals("kktMode.isASBSO")) {
                    mRegistrationParams.kktMode.isASBSO = isChecked;
                    return;
                }
                if (param.name.equals("kktMode.automatMode")) {
                    // Only this flag triggers a list refresh; checkRegParams also makes automatNum
                    // required while it is set.
                    mRegistrationParams.kktMode.automatMode = isChecked;
                    mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                    return;
                }
                if (param.name.equals("kktMode.printerMode")) {
                    mRegistrationParams.kktMode.printerMode = isChecked;
                    return;
                }
                if (param.name.equals("kktMode.forService")) {
                    mRegistrationParams.kktMode.forService = isChecked;
                    return;
                }
                if (param.name.equals("kktMode.forInternet")) {
                    mRegistrationParams.kktMode.forInternet = isChecked;
                    return;
                }
                if (param.name.equals("kktMode.forExcisableGoods")) {
                    mRegistrationParams.kktMode.forExcisableGoods = isChecked;
                    return;
                }
                if (param.name.equals("kktMode.forGambling")) {
                    mRegistrationParams.kktMode.forGambling = isChecked;
                    return;
                }
                if (param.name.equals("kktMode.forLottery")) {
                    mRegistrationParams.kktMode.forLottery = isChecked;
                    return;
                }
                if (param.name.equals("kktMode.forMarkedGoods")) {
                    mRegistrationParams.kktMode.forMarkedGoods = isChecked;
                    return;
                }
                if (param.name.equals("kktMode.forLombard")) {
                    mRegistrationParams.kktMode.forLombard = isChecked;
                    return;
                }
                if (param.name.equals("kktMode.forInsurance")) {
                    mRegistrationParams.kktMode.forInsurance = isChecked;
                }
            }
        }
    }

    // Класс для работы с менб фрагмента
    public class FragMenuProvider implements MenuProvider {
        /**
         * Adds four items without ids and attaches a click listener to each one directly. The
         * items are kept in fields so the operation flow can hide and show them.
         */
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            // Пункт меню загрузить из файла
            miLoadFromFile = menu.add("Загрузить из файла");
            miLoadFromFile.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(@NonNull MenuItem item) {
                    // Opens the system file picker; the parameters are replaced only after the
                    // picker returns a readable file.
                    doLoadRegistrationParams();
                    return true;
                }
            });

            // Пункт меню сохранить в файл
            miSaveToFile = menu.add("Сохранить в файл");
            miSaveToFile.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(@NonNull MenuItem item) {
                    doSaveRegistrationParams();
                    return true;
                }
            });

            // пункт меню "восстановить"
            miRestoreParams = menu.add("Восстановить");
            miRestoreParams.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(@NonNull MenuItem item) {
                    // Asks for confirmation; only result code 2 re-parses mDefaultRegInfoString
                    // into the edited object, which discards every change, reasonCode included.
                    MessageBox msg = new MessageBox(getActivity().getSupportFragmentManager());
                    msg.show("Подтверждение", "\nВосстановить все параметры из текущей регистрации?\n",
                            2, new MessageBox.MessageBoxResultListener() {
                                @Override
                                public void onResultListener(MessageBox messageBox, int resultCode) {
                                    if (resultCode == 2) {
                                        mRegistrationParams.fromIniFile(mDefaultRegInfoString);
                                        mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                    return true;
                }
            });

            // пункт меню "очистить"
            miClearAll = menu.add("Очистить");
            miClearAll.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(@NonNull MenuItem item) {
                    MessageBox msg = new MessageBox(getActivity().getSupportFragmentManager());
                    msg.show("Подтверждение", "\nОчистить все параметры?\n",
                            2, new MessageBox.MessageBoxResultListener() {
                                @Override
                                public void onResultListener(MessageBox messageBox, int resultCode) {
                                    if (resultCode == 2) {
                                        // Resets the model to its defaults. It then restores
                                        // isRegistered and kktNum, and for a registered KKT also
                                        // the registration number and owner INN, because
                                        // doBeginRegistration requires those to match the current
                                        // registration.
                                        mRegistrationParams.setDefaults();
                                        // восстановим параметры, которые берутся из текущей регистрации
                                        mRegistrationParams.isRegistered = mDefaultRegistrationParams.isRegistered;
                                        mRegistrationParams.kktNum = mDefaultRegistrationParams.kktNum;
                                        if (mRegistrationParams.isRegistered) {
                                            mRegistrationParams.kktRegNum = mDefaultRegistrationParams.kktRegNum;
                                            mRegistrationParams.ownerInn = mDefaultRegistrationParams.ownerInn;
                                        }
                                        // Cashier fields are refilled from the preference values
                                        // read in onCreateView rather than from the current
                                        // registration.
                                        mRegistrationParams.cashierName = mCashierInfo.cashierName;
                                        mRegistrationParams.cashierInn = mCashierInfo.cashierINN;
                                        mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                    return true;
                }
            });
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem item) {
            // Consumes the home item while an operation runs (returns true when the flag is
            // false), so the press goes no further; otherwise it returns false and leaves the
            // press to other handlers.
            if (item.getItemId() == android.R.id.home)
                return !mHomeButtonEnabled;
            return false;
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {}
    }


    /**
     * Reads a file chosen in the open picker as WINDOWS-1251 INI text and, if it has a
     * RegistrationInfo section, loads it into the edited parameters.
     */
    public class OpenDialogActivityResultCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled picker or missing data re-enables the register button at once; the other
            // path re-enables it after a delay.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Uri uriFile = result.getData().getData();
                try {
                    byte[] fileData;
                    // try-with-resources closes the stream even when reading fails;
                    // CommonHelper.readAll returns the whole content as bytes.
                    try (InputStream is = getActivity().getContentResolver().openInputStream(uriFile)) {
                        fileData = CommonHelper.readAll(is);
                    }
                    // Uses the same charset as the save callback, so a saved file reads back with
                    // the same text.
                    String iniFileContent = new String(fileData, Charset.forName("WINDOWS-1251"));
                    IniFile iniFile = new IniFile();
                    iniFile.fromString(iniFileContent);
                    // Files without this section are rejected before the model is touched, so the
                    // current edits survive.
                    if (!iniFile.sectionExists("RegistrationInfo")) {
                        Snackbar.make(binding.getRoot(), "Указанный файл не содержит параметров регистрации ККТ", 1000).setAnchorView(binding.beginRegistrationButton).show();
                    } else {
                        // из полученного файла заполняем параметры регистрации
                        mRegistrationParams.fromIniFile(iniFileContent);
                        mRegistrationParams.isRegistered = mDefaultRegistrationParams.isRegistered;
                        mRegistrationParams.kktNum = mDefaultRegistrationParams.kktNum;
                        if (mRegistrationParams.isRegistered) {
                            mRegistrationParams.kktRegNum = mDefaultRegistrationParams.kktRegNum;
                            mRegistrationParams.ownerInn = mDefaultRegistrationParams.ownerInn;
                        }

                        mBeginRegistrationParamsListViewAdapter.notifyDataSetChanged();
                        Snackbar.make(binding.getRoot(), "Загрузка из файла успешно", 1000).setAnchorView(binding.beginRegistrationButton).show();
                    }
                } catch (Exception e) {
                    Snackbar.make(binding.getRoot(), "Не удалось открыть файл", 1000).setAnchorView(binding.beginRegistrationButton).show();
                } finally {
                    // Whatever the outcome, the button is re-enabled 1700 ms later. The null check
                    // covers a view destroyed during that delay.
                    binding.beginRegistrationButton.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (binding != null) binding.beginRegistrationButton.setEnabled(true);
                                }
                            }, 1700);
                }
            } else {
                binding.beginRegistrationButton.setEnabled(true);
            }

        }
    }

    // вызов системнуо окна открытия файла
    public void doLoadRegistrationParams() {
        // The button stays disabled while the picker is open; the result callback enables it again
        // in every branch.
        binding.beginRegistrationButton.setEnabled(false);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is accepted; the content is checked after reading instead.
        intent.setType("*/*");
        mOpenDialogLauncher.launch(intent);
    }

    // класс обработки результата вызова окна "сохранить файл"
    public class SaveDialogActivityResultCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Writes the edited parameters as INI text into the file chosen in the create-document
            // picker.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Uri uriFile = result.getData().getData();
                try {
                    // The model is serialized as it stands, without running checkRegParams, so
                    // incomplete parameters can be saved too.
                    String iniFileContent = mRegistrationParams.toIniFile();
                    // Mode "wt" opens the file for writing and truncates it, so shorter content
                    // leaves no tail of an older file behind.
                    try (ParcelFileDescriptor pfd = getActivity().getContentResolver().openFileDescriptor(uriFile, "wt");
                         FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
                        // Encoded as WINDOWS-1251 to match the load path.
                        fileOutputStream.write(iniFileContent.getBytes(Charset.forName("WINDOWS-1251")));
                        fileOutputStream.flush();
                    }
                    Snackbar.make(binding.getRoot(), "Сохранение в файл успешно", 1000).setAnchorView(binding.beginRegistrationButton).show();
                } catch (Exception e) {
                    Snackbar.make(binding.getRoot(), "Не удалось сохранить файл", 1000).setAnchorView(binding.beginRegistrationButton).show();
                } finally {
                    // Same delayed re-enable and null check as in the open callback.
                    binding.beginRegistrationButton.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (binding != null) binding.beginRegistrationButton.setEnabled(true);
                                }
                            }, 1700);
                }

            } else {
                binding.beginRegistrationButton.setEnabled(true);
            }
        }
    }

    // вызов системного окна "сохранить файл"
    public void doSaveRegistrationParams() {
        if (mRegistrationParams == null)
            return;
        // Disabled until the save callback re-enables it.
        binding.beginRegistrationButton.setEnabled(false);
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Suggests a name built from the factory number; for example, kktNum "123" gives
        // "RegInfo_123.cfg".
        intent.putExtra(Intent.EXTRA_TITLE, "RegInfo_" + mRegistrationParams.kktNum + ".cfg");
        mSaveDialogLauncher.launch(intent);
    }

    // класс для обработки нажатия на кнопку "далее"
    private class BeginRegistrationButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            doBeginRegistration();
        }
    }

    // проверка введенных параметров регистрации
    public boolean checkRegParams() {
        // A re-registration needs at least one reason bit, meaning a non-zero reasonCode.
        if (mRegistrationParams.isRegistered && mRegistrationParams.reasonCode == 0) {
            mCheckRegParamsError = "Не указана причина перерегистрации";
            return false;
        }

        mRegistrationParams.kktNum = mRegistrationParams.kktNum.trim();
        if (mRegistrationParams.kktNum.isEmpty()) {
            mCheckRegParamsError = "Не указан заводской номер ККТ";
            return false;
        }

        mRegistrationParams.kktRegNum = mRegistrationParams.kktRegNum.trim();
        if (mRegistrationParams.kktRegNum.isEmpty()) {
            mCheckRegParamsError = "Не указан регистрационный номер ККТ";
            return false;
        }

        // Exactly 16 digits and nothing else; for example, "123456789012345" (15 digits) or a
        // value with a space inside fails.
        if (!mRegistrationParams.kktRegNum.matches("[0-9]{16,16}")) {
            mCheckRegParamsError = "Регистрационный номер ККТ должен содержать 16 цифровых символов";
            return false;
        }

        mRegistrationParams.ownerName = mRegistrationParams.ownerName.trim();
        if (mRegistrationParams.ownerName.isEmpty()) {
            mCheckRegParamsError = "Не указан пользователь ККТ";
            return false;
        }

        mRegistrationParams.ownerInn = mRegistrationParams.ownerInn.trim();
        if (mRegistrationParams.ownerInn.isEmpty()) {
            mCheckRegParamsError = "Не указан ИНН пользователя ККТ";
            return false;
        }

        // The owner INN must be non-empty and must also pass CommonHelper.checkINN.
        if (!CommonHelper.checkINN(mRegistrationParams.ownerInn)) {
            mCheckRegParamsError = "Указан некорректный ИНН пользователя ККТ";
            return false;
        }

        mRegistrationParams.kktAddress = mRegistrationParams.kktAddress.trim();
        if (mRegistrationParams.kktAddress.isEmpty()) {
            mCheckRegParamsError = "Не указан адрес расчетов";
            return false;
        }

        mRegistrationParams.kktLocation = mRegistrationParams.kktLocation.trim();
        if (mRegistrationParams.kktLocation.isEmpty()) {
            mCheckRegParamsError = "Не указано место расчетов";
            return false;
        }

        mRegistrationParams.senderEmail = mRegistrationParams.senderEmail.trim();
        mRegistrationParams.siteFNS = mRegistrationParams.siteFNS.trim();
        mRegistrationParams.cashierName = mRegistrationParams.cashierName.trim();
        mRegistrationParams.cashierInn = mRegistrationParams.cashierInn.trim();

        // Cashier INN is optional. Once given, it must pass checkINN and needs a cashier name; a
        // name without an INN is accepted.
        if (!mRegistrationParams.cashierInn.isEmpty()) {
            if (!CommonHelper.checkINN(mRegistrationParams.cashierInn)) {
                mCheckRegParamsError = "Указан некорректный ИНН кассира";
                return false;
            }

            if (mRegistrationParams.cashierName.isEmpty()) {
                mCheckRegParamsError = "Не указано имя кассира";
                return false;
            }
        }

        // Always trimmed, but required only in automat mode.
        mRegistrationParams.automatNum = mRegistrationParams.automatNum.trim();
        if (mRegistrationParams.kktMode.automatMode) {
            if (mRegistrationParams.automatNum.isEmpty()) {
                mCheckRegParamsError = "Не указан номер автомата";
                return false;
            }
        }

        mRegistrationParams.ofdName = mRegistrationParams.ofdName.trim();
        mRegistrationParams.ofdInn = mRegistrationParams.ofdInn.trim();
        mRegistrationParams.ofdUrl = mRegistrationParams.ofdUrl.trim();
        // OFD name and a valid OFD INN are required only when offline mode is off. The URL is
        // trimmed but not required, and the ports are not checked.
        if (!mRegistrationParams.kktMode.offline) {
            if (mRegistrationParams.ofdName.isEmpty()) {
                mCheckRegParamsError = "Не указано наименование ОФД";
                return false;
            }

            if (mRegistrationParams.ofdInn.isEmpty()) {
                mCheckRegParamsError = "Не указан ИНН ОФД";
                return false;
            }

            if (!CommonHelper.checkINN(mRegistrationParams.ofdInn)) {
                mCheckRegParamsError = "Указан некорректный ИНН ОФД";
                return false;
            }
        }

        mRegistrationParams.oismUrl = mRegistrationParams.oismUrl.trim();

        // At least one tax system flag must be set; six flags are checked.
        if (!(mRegistrationParams.taxSystems.osn || mRegistrationParams.taxSystems.usn_d || mRegistrationParams.taxSystems.usn_dr
                || mRegistrationParams.taxSystems.envd || mRegistrationParams.taxSystems.eshn || mRegistrationParams.taxSystems.psn)) {
            mCheckRegParamsError = "Не указана система налогообложения";
            return false;
        }

        mCheckRegParamsError = "";
        return true;
    }

    // процедура выполнения процесса регистрации/перерегистрации
    public void doBeginRegistration() {
        // проверка введенных параметров регистрации
        if (!checkRegParams()) {
            // An information box with type 0 and no listener; the user has to correct the field
            // and press the button again.
            MessageBox.make(mFragMan).show("", mCheckRegParamsError, 0, null);
            return;
        }

        // для перерегистрации
        if (mRegistrationParams.isRegistered) {

            // Проверка ИНН пользователя ККТ
            if (!mRegistrationParams.ownerInn.equals(mDefaultRegistrationParams.ownerInn)) {
                String msg = "Указанный ИНН пользователя ККТ (" + mRegistrationParams.ownerInn + ") не совпадает с ИНН пользователя текущей регистрации (" + mDefaultRegistrationParams.ownerInn + ").";
                MessageBox.make(mFragMan).show("", msg, 0, null);
                return;
            }

            // проверка регистрационного номера ККТ
            if (!mRegistrationParams.kktRegNum.equals(mDefaultRegistrationParams.kktRegNum)) {
                String msg = "Указанный регистрационный номер ККТ (" + mRegistrationParams.kktRegNum + ") не совпадает регистрационным номером ККТ текущей регистрации (" + mDefaultRegistrationParams.kktRegNum + ").";
                MessageBox.make(mFragMan).show("", msg, 0, null);
                return;
            }

            // проверка заводского номера ККТ
            if (!mRegistrationParams.kktNum.equals(mDefaultRegistrationParams.kktNum)) {
                String msg = "Указанный заводской номер ККТ (" + mRegistrationParams.kktNum + ") не совпадает заводским номером ККТ текущей регистрации (" + mDefaultRegistrationParams.kktNum + ").";
                MessageBox.make(mFragMan).show("", msg, 0, null);
                return;
            }
        }

        String massage;
        if (mRegistrationParams.isRegistered)
            massage = "Выполнить перерегистрацию ККТ?";
        else
            massage = "Выполнить регистрацию ККТ?";

        MessageBox.make(mFragMan).show("Подтверждение", "\n" + massage + "\n", 2, new MessageBox.MessageBoxResultListener() {
            @Override
            public void onResultListener(MessageBox messageBox, int resultCode) {
                // Only result code 2 starts the operation. From this point the form is locked:
                // back and home are blocked, menu items and the parameter list are hidden, and
                // only the progress indicator and status text remain.
                if (resultCode == 2) {
                    mHomeButtonEnabled = false;
                    miRestoreParams.setVisible(false);
                    miClearAll.setVisible(false);
                    miLoadFromFile.setVisible(false);
                    miSaveToFile.setVisible(false);
                    binding.paramsListView.setVisibility(View.INVISIBLE);
                    binding.procTextLabel.setVisibility(View.VISIBLE);
                    binding.procTextLabel.setText("Операция выполняется ...");
                    binding.procTextLabel.setGravity(Gravity.CENTER);
                    binding.progressBar.setVisibility(View.VISIBLE);
                    binding.beginRegistrationButton.setVisibility(View.INVISIBLE);
                    binding.backButton.setVisibility(View.INVISIBLE);

                    // установим время ожидания ответа от ККТ
                    mConnParams.readTimeoutConstant = 10000;
                    // The timestamp is taken at confirmation time, so a retry after failure gets a
                    // new one.
                    mRegistrationParams.registrationDateTime = Calendar.getInstance().getTime();
                    // The result callback does not touch views directly. Every view change is
                    // posted to the main looper, so the UI work runs on the main thread.
                    // mRegistrationResult is set before that post, so it is ready by the time the
                    // back button becomes visible.
                    KKTHelper.registerKkt(mConnParams, mRegistrationParams, new KKTHelper.OperationResult() {
                        @Override
                        public void onResult(boolean result, int operationCode, String error) {
                            // Stored before the UI update is posted, so the Back button reads the
                            // value for this attempt.
                            mRegistrationResult = result;
                            String errorDescr;
                            if (result) {
                                errorDescr = mRegistrationParams.isRegistered?"Перерегистрация ККТ":"Регистрация ККТ";
                                errorDescr = errorDescr.concat("\r\nуспешно завершена");
                            } else {
                                // Case-insensitive substring match on the error text. For example,
                                // "Read timeout" or "failed to connect to host" becomes the
                                // generic no-link message, while any other error is shown as is
                                // after a blank line.
                                if (error.toUpperCase().contains("failed to connect".toUpperCase()) || error.toUpperCase().contains("read timeout".toUpperCase()))
                                    errorDescr = "Не удалось выполнить операцию\n\nНет связи с ККТ";
                                else
                                    errorDescr = "Не удалось выполнить операцию\n\n" + error;
                            }

                            try {
                                // Pauses for 500 ms on the thread that runs the callback before
                                // posting; an interruption is ignored and the code continues.
                                Thread.sleep(500);
                            } catch (Exception e) {}

                            // Copied into a final local so the posted Runnable can use it.
                            final String resultText = errorDescr;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // If the view is gone, only the home/back lock is released, so
                                    // navigation works again.
                                    if (binding == null) {
                                        mHomeButtonEnabled = true;
                                        return;
                                    }
                                    binding.progressBar.setVisibility(View.INVISIBLE);
                                    // Only the progress bar is hidden and the Back button shown.
                                    // The list, the register button and the menu items stay hidden
                                    // until the Back button is pressed.
                                    binding.backButton.setVisibility(View.VISIBLE);
                                    binding.procTextLabel.setText(resultText);
                                    mHomeButtonEnabled = true;
                                }
                            });
                        }
                    });
                }
            }
        });
    }


    // класс для обработки нажатия на кнопку "назад" после выполнения операции
    private class BackButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mRegistrationResult) {
                ((MainActivity) getActivity()).getNavController().navigateUp();
            } else {
                binding.backButton.setVisibility(View.INVISIBLE);
                binding.beginRegistrationButton.setVisibility(View.VISIBLE);
                binding.paramsListView.setVisibility(View.VISIBLE);
                binding.procTextLabel.setText("");

                // определим надпись на кнопке продолжения выполнения операции
                if (mRegistrationParams.isRegistered)
                    binding.beginRegistrationButton.setText("Выполнить перерегистрацию");
                else
                    binding.beginRegistrationButton.setText("Выполнить регистрацию");

                // Makes the menu actions available again; they were hidden when the operation
                // started.
                miRestoreParams.setVisible(true);
                miClearAll.setVisible(true);
                miLoadFromFile.setVisible(true);
                miSaveToFile.setVisible(true);
            }
        }
    }
}
