/*
 * Lets the user edit the parameters of a marking-code check, run the check against the cash
 * register through KKTHelper, and then accept or reject the checked code. Each edited parameter is
 * written straight to the default SharedPreferences under a "CheckMarkParams." key and read back
 * when the view is created. A check, accept or reject call shows a progress screen, takes its
 * result on the thread that runs the callback, and posts every view change to the main looper.
 * mHomeButtonEnabled is false while a call runs and blocks both system back and the home menu
 * item. mCheckMarkResult holds the last call's outcome and decides what the Back button and a tap
 * on the report do.
 */
package ru.brivoria.merc119util.ui.kkt_check;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.ArrayList;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktCheckMarkBinding;
import ru.brivoria.merc119util.fr.CheckMarkOfflineResult;
import ru.brivoria.merc119util.fr.CheckMarkOnlineResult;
import ru.brivoria.merc119util.fr.CheckMarkParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.MeasureUnit;
import ru.brivoria.merc119util.fr.PlannedStatus;
import ru.brivoria.merc119util.ui.dialogs.DecimalInputDialog;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.NumInputDialog;
import ru.brivoria.merc119util.ui.dialogs.SimpleChoiceDialog;
import ru.brivoria.merc119util.ui.dialogs.TextInputDialog;
import ru.brivoria.merc119util.ui.report.ReportItem;
import ru.brivoria.merc119util.ui.report.ReportItemArrayAdapter;

public class KKTCheckMarkFragment extends Fragment {

    private FragmKktCheckMarkBinding binding;

    /**
     * Single parameter object shared by the list adapter, the edit dialogs, the scanner paths and
     * KKTHelper.checkMark. Edits change it in place and then call notifyDataSetChanged, so the
     * adapter must keep this same instance.
     */
    private CheckMarkParams mCheckMarkParams = new CheckMarkParams();

    /**
     * Loaded from preferences in onCreateView, and its readTimeoutConstant is overwritten before
     * each device call.
     */
    KKTConnectionParams mConnParams;

    /**
     * Backs reportListView through mReportItemArrayAdapter. Changes to it must be made on the main
     * thread and followed by notifyDataSetChanged.
     */
    ArrayList<ReportItem> mReport;
    ReportItemArrayAdapter mReportItemArrayAdapter;
    CheckMarkParamsListViewAdapter mCheckMarkParamsListViewAdapter;

    private SharedPreferences mSharedPreferences;

    private FragMenuProvider mFragMenuProvider;

    /**
     * Both menu items are assigned in FragMenuProvider.onCreateMenu. Code that toggles their
     * visibility relies on the menu having been created first.
     */
    private MenuItem miSetToDefaults;
    private MenuItem miSelectApplyCancelMark;
    /**
     * Outcome of the last check, accept or reject call. When true, a tap on the report reopens the
     * accept/reject sheet and the Back button leaves the screen. When false, Back returns to
     * parameter editing.
     */
    private boolean mCheckMarkResult = false;

    /**
     * Kept and reused so doBarcodeScanner can find the open code dialog and put scanned text into
     * it.
     */
    TextInputDialog mMarcCodeInputDialog = null;

    /**
     * Cleared at the start of each device call and set again in the posted result runnable. While
     * it is false, system back is ignored and the home menu item is consumed.
     */
    private boolean mHomeButtonEnabled = true;
    /**
     * Registered on the activity's dispatcher without a lifecycle owner, so it stays active until
     * onDestroy removes it.
     */
    OnSysBackPressedCallback mSysBackPressedCallback = null;

    public static KKTCheckMarkFragment newInstance() {
        return new KKTCheckMarkFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        binding = FragmKktCheckMarkBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Both the parameter keys and the connection settings come from this one default
        // preferences file.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mFragMenuProvider = new FragMenuProvider();
        // Tied to the view lifecycle owner, so the menu items are removed when the view is
        // destroyed and added again for a new view.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        binding.progressBar.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("");

        // Must run before the adapter is built so that the first list render shows the stored
        // values and not the CheckMarkParams defaults.
        restoreCheckMarkParams();

        mCheckMarkParamsListViewAdapter = new CheckMarkParamsListViewAdapter(this.getContext(), mCheckMarkParams);
        // The expanded state of the common parameter group is kept across visits. It defaults to
        // true when the key is absent.
        mCheckMarkParamsListViewAdapter.commonParamsExpanded =
                mSharedPreferences.getBoolean("CheckMarkParams.commonParamsExpanded", true);
        // The adapter calls this listener from a row's camera button. It is used only for the code
        // row, to start a camera scan.
        mCheckMarkParamsListViewAdapter.onCamButtonClickListener = new OnCamButtonClick();

        binding.paramsListView.setAdapter(mCheckMarkParamsListViewAdapter);
        binding.paramsListView.setDivider(null);
        binding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());

        // -----------------------------------------------
        mReport = new ArrayList<>();
        // The adapter wraps mReport itself, which is why later updates clear and refill that list
        // instead of replacing it.
        mReportItemArrayAdapter = new ReportItemArrayAdapter(getActivity(), R.layout.report_item, mReport);
        binding.reportListView.setAdapter(mReportItemArrayAdapter);

        binding.reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet is offered again only after a successful check. After a failed call,
                // taps on the report do nothing.
                if (mCheckMarkResult) {
                    doSelectApplyCancelMark();
                }
            }
        });

        // -----------------------------------------------
        mConnParams = new KKTConnectionParams();
        // Read once per view creation. Changes made to the connection settings elsewhere show up
        // only when the view is created again.
        mConnParams.fromPreferences(mSharedPreferences);

        binding.checkMarkButton.setOnClickListener(new CheckMarkButtonOnClickListener());
        // Back stays hidden until a device call finishes. Its action then depends on
        // mCheckMarkResult.
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, not onCreateView, so one callback lives for the whole fragment and
        // is removed once in onDestroy.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);
        ((MainActivity)getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy() {
        // Needed because the callback was added without a lifecycle owner. Without this, it would
        // keep intercepting back presses after the fragment is gone.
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
        // Result runnables posted after this point find binding null and stop. They only restore
        // mHomeButtonEnabled.
        binding = null;
    }

    // ---------------------------------------------------------------------

    public void doCheckMark() {

        // An empty code stops here with a message, before any view changes and before
        // mHomeButtonEnabled is cleared.
        if (mCheckMarkParams.marcCode.isEmpty()) {
            MessageBox mb = new MessageBox(getActivity().getSupportFragmentManager());
            mb.show("", "Не указан код марки", 0, null);
            return;
        }

        //кнопка home недоступна
        mHomeButtonEnabled = false;

        //очищаем журнал проверки
        mReport.clear();

        //готовимся к проверке, проверка запускается из главного потока
        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.reportListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Проверка марки ...");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.checkMarkButton.setVisibility(View.INVISIBLE);
        binding.backButton.setVisibility(View.INVISIBLE);

        // Defaults are hidden while the call runs so the parameters cannot be reset under an
        // active check.
        miSetToDefaults.setVisible(false);

        //CheckMark

        mConnParams.readTimeoutConstant = 1000;

        // onResult arrives off the main thread, as the comments below note. It only builds the
        // report and the message there, sets mCheckMarkResult, and posts every view and menu
        // change to the main looper.
        KKTHelper.checkMark(mConnParams, mCheckMarkParams, new KKTHelper.CheckMarkOperationResult() {
            @Override
            public void onResult(CheckMarkOfflineResult offlineResult, CheckMarkOnlineResult onlineResult, boolean success, int errCode, String errText) {

                //сохраняем результат проверки
                mCheckMarkResult = success;

                String fmsg = "";
                // The report is built in a local list on the callback thread. mReport, which the
                // adapter reads, is only replaced later inside the main-thread runnable.
                ArrayList<ReportItem> report = new ArrayList<>();

                //данные получаем из фонового потока
                if (success) {
                    fmsg = "";
                    report.add(new ReportItem("Проверка марки завершена", "", true));
                    report.add(new ReportItem("", ""));
                    offlineResult.toReport(report);
                    // The online part is appended only when the offline result says the check did
                    // not run in offline mode. A blank row separates the sections.
                    if (offlineResult.isOfflineMode == false) {
                        report.add(new ReportItem("", ""));
                        onlineResult.toReport(report);
                    }
                } else {
                    // Matching ignores case because both sides are upper-cased. For example,
                    // errText "Failed to connect to host" becomes "FAILED TO CONNECT TO HOST",
                    // which contains "FAILED TO CONNECT", so the user sees the short no-connection
                    // text instead of the raw error.
                    if (errText.toUpperCase().contains("failed to connect".toUpperCase())
                            || errText.toUpperCase().contains("read timeout".toUpperCase())) {
                        fmsg = "Не удалось проверить марку\n\nНет связи с ККТ";
                    } else {
                        fmsg = "Не удалось проверить марку\n\n" + errText;
                    }
                }

                // Blocks the callback's thread for half a second before the result is posted, so
                // the progress screen shows for at least that long after the reply.
                try {Thread.sleep(500);} catch (Exception e) {}

                // Copied into a local variable so the anonymous Runnable can capture it. fmsg is
                // assigned more than once, so it is not effectively final.
                String err = fmsg;

                //Тут нужно вывести результат в главном потоке
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        // If the view was destroyed while the call ran, the result is dropped. The
                        // flag is still restored so back navigation is not left blocked.
                        if (binding == null) {
                            mHomeButtonEnabled = true;
                            return;
                        }

                        binding.progressBar.setVisibility(View.INVISIBLE);

                        // success is the callback parameter, captured by the runnable.
                        // mCheckMarkResult holds the same value by this point.
                        if (success) {
                            binding.procTextLabel.setVisibility(View.INVISIBLE);
                            binding.reportListView.setVisibility(View.VISIBLE);
                            mReport.clear();
                            mReport.addAll(report);
                            mReportItemArrayAdapter.notifyDataSetChanged();
                            // This menu item lets the user reopen the accept/reject sheet after
                            // dismissing it.
                            miSelectApplyCancelMark.setVisible(true);

                            // A successful check opens the sheet at once. The report stays visible
                            // underneath it.
                            doSelectApplyCancelMark();

                        } else {
                            // On failure, the message replaces the progress text. Back then shows,
                            // and because mCheckMarkResult is false it returns to editing.
                            binding.procTextLabel.setText(err);
                            binding.backButton.setVisibility(View.VISIBLE);
                        }

                        //кнопка home доступна
                        mHomeButtonEnabled = true;
                    }
                });

            }
        });

    }

    private class CheckMarkButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            doCheckMark();
        }
    }

    private class BackButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Leaves the screen after a successful operation. Otherwise it restores the parameter
            // list and the check button so the user can edit and try again.
            if (mCheckMarkResult) {
                ((MainActivity) getActivity()).getNavController().navigateUp();
            } else {
                //вернуть параметры для редактирования
                binding.backButton.setVisibility(View.INVISIBLE);
                binding.checkMarkButton.setVisibility(View.VISIBLE);
                binding.paramsListView.setVisibility(View.VISIBLE);
                binding.procTextLabel.setText("");
                binding.checkMarkButton.setText("Проверить марку");

                // This branch hides the accept/reject item again. It only makes sense after a
                // successful check.
                miSetToDefaults.setVisible(true);
                miSelectApplyCancelMark.setVisible(false);
            }
        }
    }

    private class OnSysBackPressedCallback extends OnBackPressedCallback {

        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            // While a device call runs, the press is consumed and nothing happens, because this
            // enabled callback takes the event and does not pop.
            if (mHomeButtonEnabled) {
                ((MainActivity) getActivity()).getNavController().popBackStack();
            }
        }
    }

    /**
     * Dispatches on the row's name string. Each editor writes the new value to mCheckMarkParams
     * and to preferences only when its dialog returns 1.
     */
    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            CheckMarkParamsListViewAdapter.Parameter param =
                    (CheckMarkParamsListViewAdapter.Parameter) parent.getItemAtPosition(position);

            // Disabled rows ignore taps entirely.
            if (param.enabled == true) {
                //парам изменяем
                SharedPreferences.Editor editor = mSharedPreferences.edit();

                if (param.name.equals("CommonHeader")) {
                    //заголовок

                    mCheckMarkParamsListViewAdapter.commonParamsExpanded =
                            !mCheckMarkParamsListViewAdapter.commonParamsExpanded;
                    // Toggling the header only changes which rows the adapter shows. The new state
                    // is saved so the next visit opens the same way.
                    editor.putBoolean("CheckMarkParams.commonParamsExpanded", mCheckMarkParamsListViewAdapter.commonParamsExpanded);
                    editor.apply();
                    mCheckMarkParamsListViewAdapter.notifyDataSetChanged();

                } else if (param.name.equals("marcCode")) {
                    //код маркировки

                    if (mMarcCodeInputDialog == null) {
                        // Created once and reused for later taps, so doBarcodeScanner can check
                        // isShow on the same instance.
                        mMarcCodeInputDialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                    }
                    // The dialog starts with the current code, and multi-line input allows long
                    // codes.
                    mMarcCodeInputDialog.text = mCheckMarkParams.marcCode;
                    mMarcCodeInputDialog.title = param.caption;
                    mMarcCodeInputDialog.hint = "";
                    mMarcCodeInputDialog.multiLine = true;
                    mMarcCodeInputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(TextInputDialog dialog, int dialogResult) {
                            if (dialogResult == 1) {
                                mCheckMarkParams.marcCode = dialog.text;
                                editor.putString("CheckMarkParams.marcCode", mCheckMarkParams.marcCode);
                                editor.apply();
                                mCheckMarkParamsListViewAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                } else if (param.name.equals("plannedStatus")) {
                    //проверяемая позиция

                    SimpleChoiceDialog dlg = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                    // Items come from PlannedStatus, and the chosen index is mapped back to a
                    // stored code with getCode.
                    String[] items = PlannedStatus.getItems(true);
                    dlg.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(SimpleChoiceDialog dialog, int dialogResult) {
                            if (dialogResult == 1) {
                                int oldValue = mCheckMarkParams.plannedStatus;
                                mCheckMarkParams.plannedStatus = PlannedStatus.getCode(dialog.selectedIndex);
                                editor.putInt("CheckMarkParams.plannedStatus", mCheckMarkParams.plannedStatus);

                                // A different status resets the unit to 0, quantity to 1 and the
                                // fraction to 1/1, and all of them are saved. Picking the same
                                // status leaves these values alone.
                                if (mCheckMarkParams.plannedStatus != oldValue) {
                                    mCheckMarkParams.measureUnit = 0;
                                    mCheckMarkParams.qty = 1;
                                    mCheckMarkParams.partNumerator = 1;
                                    mCheckMarkParams.partDenominator = 1;
                                    editor.putInt("CheckMarkParams.measureUnit", mCheckMarkParams.measureUnit);
                                    // SharedPreferences has no double setter, so qty is stored as
                                    // its raw long bits under "qtyBits" and decoded with
                                    // longBitsToDouble on restore.
                                    editor.putLong("CheckMarkParams.qtyBits", Double.doubleToLongBits(mCheckMarkParams.qty));
                                    editor.putInt("CheckMarkParams.partNumerator", mCheckMarkParams.partNumerator);
                                    editor.putInt("CheckMarkParams.partDenominator", mCheckMarkParams.partDenominator);
                                }

                                editor.apply();
                                mCheckMarkParamsListViewAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                } else if (param.name.equals("measureUnit")) {
                    //единицы измерения

                    SimpleChoiceDialog dlg = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                    String[] items = MeasureUnit.getItems(true);
                    dlg.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(SimpleChoiceDialog dialog, int dialogResult) {
                            if (dialogResult == 1) {
                                int oldValue = mCheckMarkParams.measureUnit;
                                mCheckMarkParams.measureUnit = MeasureUnit.getCode(dialog.selectedIndex);
                                editor.putInt("CheckMarkParams.measureUnit", mCheckMarkParams.measureUnit);

                                // Changing the unit resets quantity and fraction the same way a
                                // status change does, but it keeps the status.
                                if (mCheckMarkParams.measureUnit != oldValue) {
                                    mCheckMarkParams.qty = 1;
                                    mCheckMarkParams.partNumerator = 1;
                                    mCheckMarkParams.partDenominator = 1;
                                    editor.putLong("CheckMarkParams.qtyBits", Double.doubleToLongBits(mCheckMarkParams.qty));
                                    editor.putInt("CheckMarkParams.partNumerator", mCheckMarkParams.partNumerator);
                                    editor.putInt("CheckMarkParams.partDenominator", mCheckMarkParams.partDenominator);
                                }

                                editor.apply();
                                mCheckMarkParamsListViewAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                } else if (param.name.equals("qty")) {
                    //кол-во

                    DecimalInputDialog decValueDlg = new DecimalInputDialog(getActivity().getSupportFragmentManager());
                    decValueDlg.value = mCheckMarkParams.qty;
                    decValueDlg.title = param.caption;
                    decValueDlg.hint = "";
                    // Zero is allowed as a quantity. Values are shown with up to three decimals,
                    // so 2.5 displays as "2.5" and 1.0 as "1".
                    decValueDlg.zeroAllowed = true;
                    decValueDlg.displayFormat = "0.###";
                    decValueDlg.showDialog(new DecimalInputDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(DecimalInputDialog dialog, int dialogResult) {
                            if (dialogResult == 1) {
                                mCheckMarkParams.qty = dialog.value;
                                editor.putLong("CheckMarkParams.qtyBits", Double.doubleToLongBits(mCheckMarkParams.qty));
                                editor.apply();
                                mCheckMarkParamsListViewAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else if (param.name.equals("partNumerator")) {
                    //дробная часть (числитель)

                    NumInputDialog numValueDlg = new NumInputDialog(getActivity().getSupportFragmentManager());
                    numValueDlg.value = mCheckMarkParams.partNumerator;
                    numValueDlg.title = param.caption;
                    numValueDlg.hint = "";
                    numValueDlg.showDialog(new NumInputDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(NumInputDialog dialog, int dialogResult) {
                            if (dialogResult == 1) {
                                mCheckMarkParams.partNumerator = dialog.value;
                                // A value of -1 returned by the dialog is stored as 0. Any other
                                // value is kept as entered.
                                if (mCheckMarkParams.partNumerator == -1) {
                                    mCheckMarkParams.partNumerator = 0;
                                }
                                editor.putInt("CheckMarkParams.partNumerator", mCheckMarkParams.partNumerator);
                                editor.apply();
                                mCheckMarkParamsListViewAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else if (param.name.equals("partDenominator")) {
                    //дробная часть (знаменатель)

                    NumInputDialog numValueDlg = new NumInputDialog(getActivity().getSupportFragmentManager());
                    numValueDlg.value = mCheckMarkParams.partDenominator;
                    numValueDlg.title = param.caption;
                    numValueDlg.hint = "";
                    numValueDlg.showDialog(new NumInputDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(NumInputDialog dialog, int dialogResult) {
                            if (dialogResult == 1) {
                                mCheckMarkParams.partDenominator = dialog.value;
                                // Same rule as the numerator: -1 from the dialog becomes 0.
                                if (mCheckMarkParams.partDenominator == -1) {
                                    mCheckMarkParams.partDenominator = 0;
                                }
                                editor.putInt("CheckMarkParams.partDenominator", mCheckMarkParams.partDenominator);
                                editor.apply();
                                mCheckMarkParamsListViewAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                } else if (param.name.equals("timeout")) {
                    //таймаут

                    NumInputDialog numValueDlg = new NumInputDialog(getActivity().getSupportFragmentManager());
                    numValueDlg.value = mCheckMarkParams.timeout;
                    numValueDlg.title = param.caption;
                    numValueDlg.hint = "";
                    // Only the timeout editor shows the row's hint under the input. The default of
                    // 30 comes from restoreCheckMarkParams.
                    numValueDlg.bottomHint = param.hint;
                    numValueDlg.showDialog(new NumInputDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(NumInputDialog dialog, int dialogResult) {
                            if (dialogResult == 1) {
                                mCheckMarkParams.timeout = dialog.value;
                                // Stored as 0 when the dialog returns -1.
                                if (mCheckMarkParams.timeout == -1) {
                                    mCheckMarkParams.timeout = 0;
                                }
                                editor.putInt("CheckMarkParams.timeout", mCheckMarkParams.timeout);
                                editor.apply();
                                mCheckMarkParamsListViewAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

            }
        }
    };

    /**
     * Called by the adapter with the tapped row's position. The row is read back from the list
     * view, so the position must match the adapter's current rows.
     */
    private class OnCamButtonClick implements CheckMarkParamsListViewAdapter.CamButtonClickListener {

        @Override
        public void onClick(View v, int position) {

            CheckMarkParamsListViewAdapter.Parameter param =
                    (CheckMarkParamsListViewAdapter.Parameter) binding.paramsListView.getItemAtPosition(position);

            // Only the code row starts a scan. Camera taps on any other row are ignored.
            if (param.name.equals("marcCode")) {
                //код маркировки

                ScanOptions opt = new ScanOptions();
                opt.setPrompt("Отсканируйте марку");
                opt.setBeepEnabled(false);
                // The scan uses a locked orientation with no beep, and asks the scanner to keep
                // the barcode image.
                opt.setBarcodeImageEnabled(true);
                opt.setOrientationLocked(true);
                barcodeLauncher.launch(opt);

            }
        }
    };

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is created.
     */
    private final ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(),
            result -> {
                // Null contents mean no barcode came back, for example when the scan was
                // cancelled, so the stored code stays unchanged.
                if (result.getContents() != null) {
                    String barcode = result.getContents();
                    // The control character U+001D is replaced with the literal text "<0x1D>"
                    // before storing, the same conversion doBarcodeScanner applies.
                    barcode = barcode.replace("\u001D", "<0x1D>");
                    mCheckMarkParams.marcCode = barcode;
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("CheckMarkParams.marcCode", mCheckMarkParams.marcCode);
                    editor.apply();
                    mCheckMarkParamsListViewAdapter.notifyDataSetChanged();
                }
            });

    /**
     * Public entry point for barcode text that does not come from the camera launcher. It acts
     * only while the parameter list is visible, so scans during a device call or on the result
     * screen are dropped.
     */
    public void doBarcodeScanner(String barcode) {

        //результат отсканированых данных - это строка (кода)
        //нужно записать результат в props
        if (binding.paramsListView.getVisibility() == View.VISIBLE) {

            //заменяем символ FS ("\u001D") на "<0x1D>"
            barcode = barcode.replace("\u001D","<0x1D>");

            // If the code dialog is open, the scan replaces its text and nothing is saved until
            // the user confirms the dialog.
            if ((mMarcCodeInputDialog != null) && (mMarcCodeInputDialog.isShow())) {

                //редактируется код маркировки
                mMarcCodeInputDialog.setInputText(barcode);

            } else {

                // Otherwise the scan is saved directly as the code. The common group is expanded
                // first so the new value is visible.
                SharedPreferences.Editor editor = mSharedPreferences.edit();

                //единственный вариант ввода - код маркировки
                if (mCheckMarkParamsListViewAdapter.commonParamsExpanded == false) {
                    mCheckMarkParamsListViewAdapter.commonParamsExpanded = true;
                    editor.putBoolean("CheckMarkParams.commonParamsExpanded", mCheckMarkParamsListViewAdapter.commonParamsExpanded);
                }

                mCheckMarkParams.marcCode = barcode;
                editor.putString("CheckMarkParams.marcCode", mCheckMarkParams.marcCode);
                editor.apply();
                mCheckMarkParamsListViewAdapter.notifyDataSetChanged();

            }
        }
    }

    // ---------------------------------------------------------------------

    public class FragMenuProvider implements MenuProvider {

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

            // Both items are created on each menu build, and the fields are reassigned each time.
            miSetToDefaults = menu.add("По умолчанию");
            miSetToDefaults.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    MessageBox mb = new MessageBox(getActivity().getSupportFragmentManager());
                    mb.show("Подтверждение",
                            "\nУстановить параметры по умолчанию?\n",
                            2, new MessageBox.MessageBoxResultListener() {
                                @Override
                                public void onResultListener(MessageBox messageBox, int result) {
                                    // Defaults are applied only when the message box returns 2.
                                    // setDefaults then saveCheckParams rewrites all eight stored
                                    // keys.
                                    if (result == 2) {
                                        mCheckMarkParams.setDefaults();
                                        saveCheckParams();
                                        mCheckMarkParamsListViewAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                    return true;
                }
            });

            // Hidden until a check succeeds. SHOW_AS_ACTION_ALWAYS puts it in the bar as an icon.
            miSelectApplyCancelMark = menu.add("Подтвердить реализацию");
            miSelectApplyCancelMark.setVisible(false);
            miSelectApplyCancelMark.setIcon(R.drawable.baseline_more_vert_24_white);
            miSelectApplyCancelMark.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            miSelectApplyCancelMark.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    doSelectApplyCancelMark();
                    return true;
                }
            });

        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            MenuProvider.super.onPrepareMenu(menu);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            // Returning true consumes the home press, so while a call runs (mHomeButtonEnabled
            // false) up navigation is blocked. Otherwise it falls through to the default handling.
            if (menuItem.getItemId() == android.R.id.home) {
                return !mHomeButtonEnabled;
            }
            return false;
        }
    }

    /**
     * Missing keys fall back to the defaults given here: code "", status 1, qty 1.0, unit 0,
     * processing mode 0, timeout 30, fraction 1/1.
     */
    private void restoreCheckMarkParams() {
        try {
            mCheckMarkParams.marcCode = mSharedPreferences.getString("CheckMarkParams.marcCode", "");
            mCheckMarkParams.plannedStatus = mSharedPreferences.getInt("CheckMarkParams.plannedStatus", 1);
            // The default is the bit pattern of 1.0, so a missing key decodes to exactly 1.0.
            mCheckMarkParams.qty = Double.longBitsToDouble(mSharedPreferences.getLong("CheckMarkParams.qtyBits", Double.doubleToLongBits(1)));
            mCheckMarkParams.measureUnit = mSharedPreferences.getInt("CheckMarkParams.measureUnit", 0);
            mCheckMarkParams.processingMode = mSharedPreferences.getInt("CheckMarkParams.processingMode", 0);
            mCheckMarkParams.timeout = mSharedPreferences.getInt("CheckMarkParams.timeout", 30);
            mCheckMarkParams.partNumerator = mSharedPreferences.getInt("CheckMarkParams.partNumerator", 1);
            mCheckMarkParams.partDenominator = mSharedPreferences.getInt("CheckMarkParams.partDenominator", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes all eight keys in one apply, including processingMode, which has no editor on this
     * screen. It is used after defaults are reset.
     */
    private void saveCheckParams() {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("CheckMarkParams.marcCode", mCheckMarkParams.marcCode);
            editor.putInt("CheckMarkParams.plannedStatus", mCheckMarkParams.plannedStatus);
            editor.putLong("CheckMarkParams.qtyBits", Double.doubleToLongBits(mCheckMarkParams.qty));
            editor.putInt("CheckMarkParams.measureUnit", mCheckMarkParams.measureUnit);
            editor.putInt("CheckMarkParams.processingMode", mCheckMarkParams.processingMode);
            editor.putInt("CheckMarkParams.timeout", mCheckMarkParams.timeout);
            editor.putInt("CheckMarkParams.partNumerator", mCheckMarkParams.partNumerator);
            editor.putInt("CheckMarkParams.partDenominator", mCheckMarkParams.partDenominator);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built fresh on each call, so each call shows a new sheet.
     */
    private void doSelectApplyCancelMark() {
        final BottomSheetDialog dlg = new BottomSheetDialog(getActivity(), com.google.android.material.R.style.Theme_Material3_DayNight_BottomSheetDialog);
        dlg.setContentView(R.layout.kkt_check_mark_bottom_menu);
        Button btnApply = dlg.findViewById(R.id.check_mark_apply_button);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button starts its operation at once, and the sheet closes 250 ms later
                // through a delayed post on the tapped view.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dlg.dismiss();
                    }
                }, 250);
                doAcceptMark();
            }
        });
        Button btnCancel = dlg.findViewById(R.id.check_mark_cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dlg.dismiss();
                    }
                }, 250);
                doRejectMark();
            }
        });
        dlg.show();
    }

    /**
     * Must follow a successful check, because it reuses the progress screen and sends no code or
     * parameters of its own, only mConnParams.
     */
    public void doAcceptMark() {

        //кнопка home недоступна
        mHomeButtonEnabled = false;

        //очищаем журнал проверки
        mReport.clear();

        //готовимся к подтверждению, операция запускается из главного потока
        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.reportListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Подтверждение марки ...");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.checkMarkButton.setVisibility(View.INVISIBLE);
        binding.backButton.setVisibility(View.INVISIBLE);

        miSetToDefaults.setVisible(false);
        // Both menu items stay hidden after the call, so the user cannot reset or re-accept from
        // the result screen.
        miSelectApplyCancelMark.setVisible(false);

        //AcceptMark

        mConnParams.readTimeoutConstant = 1000;

        // The result is shown only as a message. On success, mCheckMarkResult is true and Back
        // leaves the screen. On failure, Back returns to parameter editing.
        KKTHelper.acceptMarkCode(mConnParams, new KKTHelper.AcceptMarkCodeResult() {
            @Override
            public void onResult(int errorCode, boolean result, int resultValue, String errText) {

                //сохраняем результат операции
                mCheckMarkResult = result;

                // Same message rules as the check, for example a "read timeout" error text gives
                // the short no-connection message.
                String fmsg = "";

                //данные получаем из фонового потока
                if (result) {
                    fmsg = "Марка подтверждена";
                } else {
                    if (errText.toUpperCase().contains("failed to connect".toUpperCase())
                            || errText.toUpperCase().contains("read timeout".toUpperCase())) {
                        fmsg = "Не удалось подтвердить марку\n\nНет связи с ККТ";
                    } else {
                        fmsg = "Не удалось подтвердить марку\n\n" + errText;
                    }
                }

                try {Thread.sleep(500);} catch (Exception e) {}

                String err = fmsg;

                //Тут нужно вывести результат в главном потоке
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        // A destroyed view drops the message and only restores the flag.
                        if (binding == null) {
                            mHomeButtonEnabled = true;
                            return;
                        }

                        binding.progressBar.setVisibility(View.INVISIBLE);

                        // Success and failure share this path. Only the text differs, and Back
                        // becomes the only control.
                        binding.procTextLabel.setText(err);
                        binding.backButton.setVisibility(View.VISIBLE);

                        //кнопка home доступна
                        mHomeButtonEnabled = true;
                    }
                });

            }
        });

    }

    /**
     * Mirrors doAcceptMark with the reject call and its own texts.
     */
    public void doRejectMark() {

        //кнопка home недоступна
        mHomeButtonEnabled = false;

        //очищаем журнал проверки
        mReport.clear();

        //готовимся к отклонению, операция запускается из главного потока
        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.reportListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Отклонение марки ...");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.checkMarkButton.setVisibility(View.INVISIBLE);
        binding.backButton.setVisibility(View.INVISIBLE);

        miSetToDefaults.setVisible(false);
        miSelectApplyCancelMark.setVisible(false);

        //RejectMark

        mConnParams.readTimeoutConstant = 1000;

        // This callback takes result before errorCode, the reverse of the accept callback's order.
        KKTHelper.rejectMarkCode(mConnParams, new KKTHelper.OperationResult() {
            @Override
            public void onResult(boolean result, int errorCode, String errText) {

                //сохраняем результат операции
                mCheckMarkResult = result;

                String fmsg = "";

                //данные получаем из фонового потока
                if (result) {
                    // After a successful reject, mCheckMarkResult is true, so Back leaves the
                    // screen, just as after an accept.
                    fmsg = "Марка отклонена";
                } else {
                    if (errText.toUpperCase().contains("failed to connect".toUpperCase())
                            || errText.toUpperCase().contains("read timeout".toUpperCase())) {
                        fmsg = "Не удалось отклонить марку\n\nНет связи с ККТ";
                    } else {
                        fmsg = "Не удалось отклонить марку\n\n" + errText;
                    }
                }

                try {Thread.sleep(500);} catch (Exception e) {}

                String err = fmsg;

                //Тут нужно вывести результат в главном потоке
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (binding == null) {
                            mHomeButtonEnabled = true;
                            return;
                        }

                        // Same main-thread ending as accept: hide progress, show the message,
                        // reveal Back, unblock navigation.
                        binding.progressBar.setVisibility(View.INVISIBLE);

                        binding.procTextLabel.setText(err);
                        binding.backButton.setVisibility(View.VISIBLE);

                        //кнопка home доступна
                        mHomeButtonEnabled = true;
                    }
                });

            }
        });

    }

}
