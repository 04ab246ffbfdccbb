/*
 * Runs KKTHelper.closeFn from a form of cashier and device parameters held in one CloseFnParams
 * object, which KKTCloseFnAdapter displays and the item-click dialogs edit in place. Cashier name
 * and INN are read from shared preferences in onCreateView and kept in mCashierInfo so the
 * defaults menu item can restore them. Pressing exec validates with checkRegParams and asks for
 * confirmation. doExec then hides the form and starts the operation, and its callback stores the
 * result and posts DoExecEnd to the UI thread. While mHomeButtonEnabled is false, system back,
 * toolbar home and the defaults item are all blocked.
 */
package ru.brivoria.merc119util.ui.kkt_service_fn;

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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktServiceFnCloseFnBinding;
import ru.brivoria.merc119util.fr.CashierInfo;
import ru.brivoria.merc119util.fr.CloseFnParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.TextInputDialog;

public class KKTCloseFnFragment extends Fragment {

    /**
     * The activity's fragment manager, used as the host for every MessageBox this screen shows.
     */
    private FragmentManager  mFragMan = null;
    private FragmKktServiceFnCloseFnBinding binding = null;
    /**
     * Connection settings loaded from preferences in onCreateView; doExec overrides its read
     * timeout, and the callback puts its name into the no-connection message.
     */
    KKTConnectionParams  mConnParams = null;
    private SharedPreferences mSharedPreferences = null;
    private MenuItem miRefresh = null;
    private MenuItem miSetToDefaults = null;
    private ru.brivoria.merc119util.ui.kkt_service_fn.KKTCloseFnFragment.FragMenuProvider mFragMenuProvider = null;
    /**
     * A single parameters object shared by the adapter, the edit dialogs, the validator and
     * closeFn; it is changed in place, so the list only needs notifyDataSetChanged after each
     * edit.
     */
    private CloseFnParams mCloseFnParams = new CloseFnParams();
    KKTCloseFnAdapter mKKTCloseFnAdapter = null;
    /**
     * Cashier values from preferences, kept apart from mCloseFnParams so the defaults action can
     * put them back after setDefaults.
     */
    CashierInfo mCashierInfo = null;
    /**
     * True when the last callback reported success; the back button uses it to choose between
     * leaving the screen and returning to the form.
     */
    private boolean mOperResult = false;
    private String mOperResultStr = "";
    /**
     * False from the start of doExec until DoExecEnd runs; while false, the system back callback,
     * the toolbar home item and the defaults item do nothing.
     */
    private boolean mHomeButtonEnabled = true;
    OnSysBackPressedCallback mSysBackPressedCallback = null;
    /**
     * Reason from the last failing checkRegParams call, reset to empty when a check passes.
     */
    private String mCheckRegParamsError = "";


    public static KKTCloseFnFragment newInstance() {
        return new KKTCloseFnFragment();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmKktServiceFnCloseFnBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mFragMan = getActivity().getSupportFragmentManager();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mFragMenuProvider = new ru.brivoria.merc119util.ui.kkt_service_fn.KKTCloseFnFragment.FragMenuProvider();
        // Registered against the view lifecycle owner, so the menu items go away when the view is
        // destroyed and are added again on the next onCreateView.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        binding.progressBar.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("");

        mKKTCloseFnAdapter = new KKTCloseFnAdapter(getContext(), mCloseFnParams);
        mKKTCloseFnAdapter.onClearButtonClickListener = new OnClearButtonClick();
        mKKTCloseFnAdapter.onAddButtonClickListener = new OnAddButtonClick();
        binding.paramsListView.setAdapter(mKKTCloseFnAdapter);
        binding.paramsListView.setDivider(null);
        binding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());
        mCashierInfo = new CashierInfo();
        // Stored preference values take precedence over the resource defaults; both are then
        // copied into the params, replacing whatever they held, so the form starts with the
        // configured cashier.
        mCashierInfo.cashierName = mSharedPreferences.getString("cashier_name", getResources().getString(R.string.app_setup_cashier_name_def_val));
        mCashierInfo.cashierINN = mSharedPreferences.getString("cashier_inn", getResources().getString(R.string.app_setup_cashier_inn_def_val));
        mCloseFnParams.cashierName = mCashierInfo.cashierName;
        mCloseFnParams.cashierInn = mCashierInfo.cashierINN;

        mConnParams = new KKTConnectionParams();
        mConnParams.fromPreferences(mSharedPreferences);

        binding.execButton.setOnClickListener(new ExecButtonOnClickListener());
        // The back button stays hidden until an operation finishes and DoExecEnd shows it.
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        return root;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback is enabled from the start and registered without a lifecycle owner, so it
        // catches every system back press until onDestroy removes it by hand; the navigation view
        // is likewise disabled here and re-enabled there.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity)getActivity()).navViewDisable();
    }


    @Override
    public void onDestroy() {
        // Undoes both onCreate steps: back interception first, then the navigation view.
        mSysBackPressedCallback.remove();
        ((MainActivity)getActivity()).navViewEnable();
        super.onDestroy();
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a late result can see the view is gone; DoExecEnd checks for null before
        // touching it.
        binding = null;
    }


    /**
     * Switches the screen to progress mode and starts closeFn; the result comes back through the
     * callback, which may run after the view or the fragment is gone, hence the null checks there
     * and in DoExecEnd.
     */
    public void doExec() {
        mHomeButtonEnabled = false;

        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Выполняется закрытие ФН ...");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.execButton.setVisibility(View.INVISIBLE);
        binding.backButton.setVisibility(View.INVISIBLE);

        // Set to 5000 on every run, replacing the value read from preferences.
        mConnParams.readTimeoutConstant = 5000;
        // The string is read before the call, because the callback cannot count on the fragment
        // still being attached.
        final String noConnectionStr = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.closeFn(mConnParams, mCloseFnParams, new KKTHelper.OperationResult() {
            @Override
            public void onResult(boolean throwError, int errorCode, String errorMessage) {
                String resultStr = errorMessage;
                // The first callback argument is treated as success: true gives the fixed success
                // text, and false keeps the error message.
                mOperResult = throwError;
                if (mOperResult) resultStr = "Закрытие ФН выполнено";
                else {
                    // The match ignores case; for example, an errorMessage of "Read timeout"
                    // becomes the no-connection text, the device name in guillemets, a blank line,
                    // then "Read timeout".
                    if (resultStr.toUpperCase().contains("failed to connect".toUpperCase()) || resultStr.toUpperCase().contains("read timeout".toUpperCase())) {
                        resultStr = noConnectionStr + " «" + mConnParams.name + "»\r\n\r\n" + resultStr;
                    }
                }
                mOperResultStr = resultStr;
                // Waits 500 ms on the callback's thread before the result is posted to the UI
                // thread.
                try {
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }
                // If the fragment is detached, the UI update is skipped and mHomeButtonEnabled
                // stays false on this instance.
                FragmentActivity activity = getActivity();
                if (activity != null)
                    activity.runOnUiThread(new DoExecEnd());
            }
        });
    }


    /**
     * Trims both cashier fields in place, so neither may be null. It then passes if both are
     * empty, or if both are present and the INN passes CommonHelper.checkINN. A name alone fails
     * as a missing INN and an INN alone fails as a missing name; a bad INN fails first, even with
     * an empty name. The reason is left in mCheckRegParamsError.
     */
    public boolean checkRegParams() {

        mCloseFnParams.cashierName = mCloseFnParams.cashierName.trim();
        mCloseFnParams.cashierInn = mCloseFnParams.cashierInn.trim();

        if (!mCloseFnParams.cashierInn.isEmpty()) {
            if (!CommonHelper.checkINN(mCloseFnParams.cashierInn)) {
                mCheckRegParamsError = "Указан некорректный ИНН кассира";
                return false;
            } else {
                if (mCloseFnParams.cashierName.isEmpty()) {
                    mCheckRegParamsError = "Не указано имя кассира";
                    return false;
                }
            }
        } else {
            if (!mCloseFnParams.cashierName.isEmpty()) {
                mCheckRegParamsError = "Не указан ИНН кассира";
                return false;
            }
        }

        mCheckRegParamsError = "";
        return true;
    }


    /**
     * Ignores system back while an operation runs; otherwise it pops the nav controller's back
     * stack itself, because an enabled callback consumes the press.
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


    public class FragMenuProvider implements MenuProvider {

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

            // A new item is added on every onCreateMenu call, and the field keeps the latest one.
            miSetToDefaults = menu.add("По умолчанию");
            miSetToDefaults.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (!mHomeButtonEnabled)
                        return true;

                    MessageBox.make(mFragMan).show("Подтверждение", "\nУстановить параметры по умолчанию?\n", 2, new MessageBox.MessageBoxResultListener() {
                        @Override
                        public void onResultListener(MessageBox msgbox, int button) {
                            // Only button 2 resets the form; any other result leaves the
                            // parameters untouched.
                            if (button == 2) {
                                mCloseFnParams.setDefaults();
                                // setDefaults is followed by putting back the preference cashier,
                                // so the defaults action never clears the configured cashier.
                                mCloseFnParams.cashierName = mCashierInfo.cashierName;
                                mCloseFnParams.cashierInn = mCashierInfo.cashierINN;
                                mKKTCloseFnAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    return true;
                }
            });
        }


        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            miRefresh = menu.findItem(R.id.action_refresh);
        }

        @Override
        public boolean onMenuItemSelected(MenuItem item) {
            // Returning true consumes the home/up click while an operation runs; otherwise false
            // leaves it to the activity.
            if (item.getItemId() == android.R.id.home)
                return !mHomeButtonEnabled;

            return false;
        }
    }


    private class OnClearButtonClick implements KKTCloseFnAdapter.ClearButtonClickListener {
        @Override
        public void onClick(View view, int position) {
            KKTCloseFnAdapter.Parameter param = (KKTCloseFnAdapter.Parameter)binding.paramsListView.getItemAtPosition(position);

        }
    }


    private class OnAddButtonClick implements KKTCloseFnAdapter.AddButtonClickListener {
        @Override
        public void onClick(View view, int position) {
            KKTCloseFnAdapter.Parameter param = (KKTCloseFnAdapter.Parameter)binding.paramsListView.getItemAtPosition(position);

        }
    }


    private class ExecButtonOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {

            // Validation runs before the confirmation dialog, so an invalid form never reaches
            // doExec.
            if (!checkRegParams()) {
                MessageBox.make(mFragMan).show("", mCheckRegParamsError, 0, null);
                return;
            }

            MessageBox.make(mFragMan).show("Внимание!", "Операция закрытия фискального накопителя является необратимой. Статус ФН изменится на <Чтение данных из архива>. Выполнение любых кассовых операций станет невозможным.\n\nВыполнить закрытие ФН?", 2, new MessageBox.MessageBoxResultListener() {
                @Override
                public void onResultListener(MessageBox msgbox, int button) {
                    // Only button 2 starts the operation; any other result just closes the dialog.
                    if (button == 2)
                        doExec();
                }
            });
        }
    }


    private class DoExecEnd implements Runnable {
        @Override
        public void run() {
            // Re-enabled before the binding check, so navigation works again even when the view is
            // gone.
            mHomeButtonEnabled = true;
            if (binding == null)
                return;
            binding.progressBar.setVisibility(View.INVISIBLE);
            // Shows either the success text or the error, which may carry the no-connection
            // prefix.
            binding.procTextLabel.setText(mOperResultStr);
            binding.backButton.setVisibility(View.VISIBLE);
        }
    }


    private class BackButtonOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // After success the screen closes; after failure the form comes back with the same
            // parameters for another attempt.
            if (mOperResult) {
                ((MainActivity)getActivity()).getNavController().popBackStack();
            } else {
                binding.backButton.setVisibility(View.INVISIBLE);
                binding.execButton.setVisibility(View.VISIBLE);
                binding.paramsListView.setVisibility(View.VISIBLE);
                binding.procTextLabel.setText("");
            }
        }
    }


    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            KKTCloseFnAdapter.Parameter param = (KKTCloseFnAdapter.Parameter)adapterView.getItemAtPosition(position);
            // Taps on disabled rows are ignored.
            if (!param.enabled)
                return;

            // Each branch opens a TextInputDialog on the current value of one field, writes it
            // back only when result is 1, then refreshes the list; row names not matched here do
            // nothing.
            if (param.name.equals("cashierName")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mCloseFnParams.cashierName;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.multiLine = false;
                dlg.allowed_CR = false;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog textInputDialog, int result) {
                        if (result == 1) {
                            mCloseFnParams.cashierName = textInputDialog.text;
                            mKKTCloseFnAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else if (param.name.equals("cashierInn")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mCloseFnParams.cashierInn;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.multiLine = false;
                dlg.allowed_CR = false;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog textInputDialog, int result) {
                        if (result == 1) {
                            mCloseFnParams.cashierInn = textInputDialog.text;
                            mKKTCloseFnAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else if (param.name.equals("kktAddress")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mCloseFnParams.kktAddress;
                dlg.title = param.caption;
                dlg.hint = "";
                // Address and location accept multi-line input, while name and INN do not; no
                // branch checks the text, and only the cashier fields are checked, by
                // checkRegParams when exec is pressed.
                dlg.multiLine = true;
                dlg.allowed_CR = false;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog textInputDialog, int result) {
                        if (result == 1) {
                            mCloseFnParams.kktAddress = textInputDialog.text;
                            mKKTCloseFnAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else if (param.name.equals("kktLocation")) {
                TextInputDialog dlg = new TextInputDialog(getActivity().getSupportFragmentManager());
                dlg.text = mCloseFnParams.kktLocation;
                dlg.title = param.caption;
                dlg.hint = "";
                dlg.multiLine = true;
                dlg.allowed_CR = false;
                dlg.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog textInputDialog, int result) {
                        if (result == 1) {
                            mCloseFnParams.kktLocation = textInputDialog.text;
                            mKKTCloseFnAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }


}
