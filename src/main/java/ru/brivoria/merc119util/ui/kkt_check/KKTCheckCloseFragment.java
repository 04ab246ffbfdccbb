/*
 * Shows a screen for setting the payment sums and extra texts of a receipt, then closes that
 * receipt through KKTHelper and shows the outcome. The sums and texts live in one CloseCheckParams
 * object. The list adapter and the edit dialogs share that object, and each edit also goes to
 * SharedPreferences. doCloseCheck hides the editing views and starts KKTHelper.closeCheck. The
 * callback sends its result to the main looper, which shows either a report list or an error text
 * and then turns the back button on. While a close is running, mHomeButtonEnabled is false, and
 * both the system back press and the toolbar home item are ignored.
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

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktCheckCloseBinding;
import ru.brivoria.merc119util.fr.CloseCheckParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.dialogs.DecimalInputDialog;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.TextInputDialog;
import ru.brivoria.merc119util.ui.report.ReportItem;
import ru.brivoria.merc119util.ui.report.ReportItemArrayAdapter;

public class KKTCheckCloseFragment extends Fragment {
    private FragmKktCheckCloseBinding binding;
    private FragMenuProvider mFragMenuProvider;
    private CloseCheckParams mCloseCheckParams = new CloseCheckParams();
    CloseCheckParamsListViewAdapter mCloseCheckParamsListViewAdapter;
    private SharedPreferences mSharedPreferences;
    private MenuItem miSetToDefaults;
    /**
     * Taken from the "SaleCount" argument, and 0 when there is none. doCloseCheck multiplies it by
     * 500 to get the read timeout, so 4 sales give 2000.
     */
    private int mSaleCount = 0;
    KKTConnectionParams mConnParams;
    ArrayList<ReportItem> mReport;
    ReportItemArrayAdapter mReportItemArrayAdapter;
    /**
     * Result of the last close attempt. The back button reads it to choose between leaving the
     * screen after success and going back to editing after failure.
     */
    private boolean mCloseCheckResult = false;
    /**
     * False from the start of doCloseCheck until the result has been shown. While false, the
     * system back callback and the toolbar home item both do nothing.
     */
    private boolean mHomeButtonEnabled = true;

    public static KKTCheckCloseFragment newInstance() {
        return new KKTCheckCloseFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmKktCheckCloseBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // Holds the saved text fields, the expanded state of each section and the connection
        // settings read further down.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mFragMenuProvider = new FragMenuProvider();
        // The provider is tied to the view lifecycle, so the menu item goes away with the view.
        // doCloseCheck and the back button need onCreateMenu to have set miSetToDefaults already.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());
        binding.progressBar.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("");
        // Runs before the arguments are read, so the "CheckSum" passed in replaces the cash sum
        // that this call sets to zero.
        restoreCheckParams();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getDouble and getInt return 0 for a missing key, so a bundle without these
            // keys still gives a cash sum of 0 and a timeout of 0.
            mCloseCheckParams.cashSum = bundle.getDouble("CheckSum");
            mSaleCount = bundle.getInt("SaleCount");
        }

        // The adapter gets mCloseCheckParams. Each edit handler below changes that object and then
        // calls notifyDataSetChanged so the rows show the new values.
        mCloseCheckParamsListViewAdapter = new CloseCheckParamsListViewAdapter(getContext(), mCloseCheckParams);
        // By default the sums section starts open and the rounding and extra sections start
        // closed. The item click listener flips these flags and saves them.
        mCloseCheckParamsListViewAdapter.sumParamsExpanded = mSharedPreferences.getBoolean("CloseCheckParams.sumParamsExpanded", true);
        mCloseCheckParamsListViewAdapter.roundParamsExpanded = mSharedPreferences.getBoolean("CloseCheckParams.roundParamsExpanded", false);
        mCloseCheckParamsListViewAdapter.extParamsExpanded = mSharedPreferences.getBoolean("CloseCheckParams.extParamsExpanded", false);
        mCloseCheckParamsListViewAdapter.onClearButtonClickListener = new OnClearButtonClick();
        mCloseCheckParamsListViewAdapter.onAddButtonClickListener = new OnAddButtonClick();
        binding.paramsListView.setAdapter(mCloseCheckParamsListViewAdapter);
        binding.paramsListView.setDivider(null);
        binding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());

        // mReport backs the report adapter. doCloseCheck clears it, and it is filled only on the
        // main thread after a successful close.
        mReport = new ArrayList<>();
        mReportItemArrayAdapter = new ReportItemArrayAdapter(getActivity(), R.layout.report_item, mReport);
        binding.reportListView.setAdapter(mReportItemArrayAdapter);

        mConnParams = new KKTConnectionParams();
        // Connection settings are read again from preferences each time the view is created.
        // doCloseCheck later overwrites only their read timeout.
        mConnParams.fromPreferences(mSharedPreferences);

        binding.closeCheckButton.setOnClickListener(new CloseCheckButtonOnClickListener());
        // The back button stays hidden until a close attempt has finished and shown its result.
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        return root;
    }

    OnSysBackPressedCallback mSysBackPressedCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is created enabled, so every back press goes through it, even when it
        // decides to do nothing.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        // It is registered without a lifecycle owner, so onDestroy has to remove it by hand.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                mSysBackPressedCallback);
        ((MainActivity) getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy() {
        // Removes the back callback and turns the navigation view back on, undoing both steps from
        // onCreate.
        mSysBackPressedCallback.remove();
        ((MainActivity) getActivity()).navViewEnable();
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The result runnable in doCloseCheck checks binding for null to find out whether the view
        // is already gone.
        binding = null;
    }

    /**
     * Locks navigation, hides the editing views and the reset menu item, shows a progress text and
     * spinner, and calls KKTHelper.closeCheck. All screen updates from the result are sent to the
     * main looper.
     */
    public void doCloseCheck() {
        mHomeButtonEnabled = false;
        miSetToDefaults.setVisible(false);
        // Clears the rows of an earlier attempt so a repeat close does not add to the old report.
        mReport.clear();

        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.reportListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        String procMessage = "Закрытие чека ...";
        binding.procTextLabel.setText(procMessage);
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.closeCheckButton.setVisibility(View.INVISIBLE);
        binding.backButton.setVisibility(View.INVISIBLE);

        // Sets the read timeout from the number of sales, at 500 per sale. With a sale count of 0
        // the timeout is 0.
        mConnParams.readTimeoutConstant = mSaleCount * 500;

        KKTHelper.closeCheck(mConnParams, mCloseCheckParams,
                new KKTHelper.CloseCheckResult() {
                    @Override
                    public void onResult(int lShiftNumber, int lCheck, int lFD, String sFP, Double lcash, boolean success, int error_code, String err) {
                        String err_text = "";
                        mCloseCheckResult = success;
                        final ArrayList<ReportItem> rows = new ArrayList<>();
                        if (success) {
                            rows.add(new ReportItem("Чек успешно закрыт", "", true));
                            rows.add(new ReportItem("", ""));
                            rows.add(new ReportItem("Номер смены", Integer.toString(lShiftNumber)));
                            rows.add(new ReportItem("Номер чека", Integer.toString(lCheck)));
                            rows.add(new ReportItem("Номер ФД", Integer.toString(lFD)));
                            rows.add(new ReportItem("Подпись", sFP));
                            rows.add(new ReportItem("Сумма сдачи", new DecimalFormat("0.00").format(lcash)));
                            rows.add(new ReportItem("", ""));
                        } else {
                            // Errors whose text contains "failed to connect" or "read timeout", in
                            // any letter case, are shown as one fixed no-connection message. Any
                            // other error text is added after the failure heading. This assumes
                            // err is not null when success is false.
                            if (err.toUpperCase().contains("failed to connect".toUpperCase())
                                    || err.toUpperCase().contains("read timeout".toUpperCase())) {
                                err_text = "Не удалось закрыть чек\n\nНет связи с ККТ";
                            } else {
                                err_text = "Не удалось закрыть чек\n\n" + err;
                            }
                        }

                        // Waits 500 ms on the thread that ran the callback before the screen is
                        // updated. Any exception from the sleep, interruption included, is
                        // ignored.
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {}

                        // Copied into a final local so the anonymous Runnable can use it.
                        final String errMessage = err_text;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // If the view was destroyed while the close was running, this only
                                // unlocks navigation and skips every view update.
                                if (binding == null) {
                                    mHomeButtonEnabled = true;
                                    return;
                                }
                                binding.progressBar.setVisibility(View.INVISIBLE);
                                binding.backButton.setVisibility(View.VISIBLE);
                                if (success) {
                                    binding.procTextLabel.setVisibility(View.INVISIBLE);
                                    binding.reportListView.setVisibility(View.VISIBLE);
                                    // On success the back button is placed below the report list,
                                    // because the progress label is hidden.
                                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.backButton.getLayoutParams();
                                    layoutParams.topToBottom = R.id.reportListView;
                                    binding.backButton.setLayoutParams(layoutParams);
                                    // Rows are added to mReport here on the main thread, followed
                                    // by notifyDataSetChanged so the adapter stays in step.
                                    mReport.addAll(rows);
                                    mReportItemArrayAdapter.notifyDataSetChanged();
                                } else {
                                    binding.procTextLabel.setText(errMessage);
                                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.backButton.getLayoutParams();
                                    // On failure the back button is placed below the label that
                                    // shows the error text.
                                    layoutParams.topToBottom = R.id.proc_text_label;
                                    binding.backButton.setLayoutParams(layoutParams);
                                }
                                // Navigation is unlocked only after the result is on screen, so
                                // back cannot leave the screen halfway through.
                                mHomeButtonEnabled = true;
                            }
                        });
                    }
                }
        );
    }

    /**
     * Sets all six sums to zero and loads only the two text fields from preferences. The sums
     * saved elsewhere are not read back here.
     */
    private void restoreCheckParams() {
        try {
            mCloseCheckParams.cashSum = 0.00;
            mCloseCheckParams.eCashSum = 0.00;
            mCloseCheckParams.prepaymentSum = 0.00;
            mCloseCheckParams.creditSum = 0.00;
            mCloseCheckParams.considerationSum = 0.00;
            mCloseCheckParams.roundingSum = 0.00;
            mCloseCheckParams.addHeadInfo = mSharedPreferences.getString("CloseCheckParams.addHeadInfo", "");
            mCloseCheckParams.addInfo = mSharedPreferences.getString("CloseCheckParams.addInfo", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes all sums and both texts in one editor with an asynchronous apply. Sums are stored as
     * float, so the double values lose precision beyond float range.
     */
    private void saveCheckParams() {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putFloat("CloseCheckParams.cashSum",
                    (float) mCloseCheckParams.cashSum);
            editor.putFloat("CloseCheckParams.eCashSum",
                    (float) mCloseCheckParams.eCashSum);
            editor.putFloat("CloseCheckParams.prepaymentSum",
                    (float) mCloseCheckParams.prepaymentSum);
            editor.putFloat("CloseCheckParams.creditSum",
                    (float) mCloseCheckParams.creditSum);
            editor.putFloat("CloseCheckParams.considerationSum",
                    (float) mCloseCheckParams.considerationSum);
            editor.putFloat("CloseCheckParams.roundingSum",
                    (float) mCloseCheckParams.roundingSum);
            editor.putString("CloseCheckParams.addHeadInfo",
                    mCloseCheckParams.addHeadInfo);
            editor.putString("CloseCheckParams.addInfo",
                    mCloseCheckParams.addInfo);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While a close is running, the press is used up and nothing happens, because this callback is
     * enabled and does not pass the press on.
     */
    private class OnSysBackPressedCallback extends OnBackPressedCallback {
        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            if (mHomeButtonEnabled) {
                ((MainActivity) getActivity()).getNavController().popBackStack();
            }
        }
    }

    private class OnClearButtonClick implements CloseCheckParamsListViewAdapter.ClearButtonClickListener {
        @Override
        public void onClick(View v, int position) {
            CloseCheckParamsListViewAdapter.Parameter parameter = (CloseCheckParamsListViewAdapter.Parameter) binding.paramsListView.getItemAtPosition(position);

        }
    }

    private class OnAddButtonClick implements CloseCheckParamsListViewAdapter.AddButtonClickListener {
        @Override
        public void onClick(View v, int position) {
            CloseCheckParamsListViewAdapter.Parameter parameter = (CloseCheckParamsListViewAdapter.Parameter) binding.paramsListView.getItemAtPosition(position);

        }
    }

    //Обработчик нажатия на кнопку пункта меню
    public class FragMenuProvider implements MenuProvider {
        @Override
        public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
            // Keeps a reference to the added item so doCloseCheck and the back button can hide and
            // show it.
            miSetToDefaults = menu.add("По умолчанию");
            miSetToDefaults.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    (new MessageBox(getActivity().getSupportFragmentManager())).show(
                            "Подтверждение", "\nУстановить параметры по умолчанию?\n",
                            2,
                            new MessageBox.MessageBoxResultListener() {
                                @Override
                                public void onResultListener(MessageBox messageBox, int result) {
                                    // Only result code 2 resets the parameters. Any other result
                                    // leaves the current values as they are.
                                    if (result == 2) {
                                        // Resets the parameters, saves every field at once and
                                        // redraws the list, so the screen and preferences match
                                        // the defaults.
                                        mCloseCheckParams.setDefaults();
                                        saveCheckParams();
                                        mCloseCheckParamsListViewAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                    );
                    // Returns false, so the click is not marked as handled by this listener.
                    return false;
                }
            });
        }

        @Override
        public boolean onMenuItemSelected(MenuItem menuItem) {
            // Returning true during a close uses up the home item so it cannot navigate. Returning
            // false otherwise leaves the item to be handled elsewhere.
            if (menuItem.getItemId() == android.R.id.home) {
                return !mHomeButtonEnabled;
            }
            return false;
        }

        @Override
        public void onPrepareMenu(Menu menu) {

        }
    }

    //Нажатие на кнопку Закрыть чек
    private class CloseCheckButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            doCloseCheck();
        }
    }

    //Нажатие на кнопку Назад
    private class BackButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // After a successful close the screen is left. After a failure the editing views come
            // back so the user can change the parameters and try again.
            if (mCloseCheckResult) {
                ((MainActivity) getActivity()).getNavController().navigateUp();
            } else {
                binding.backButton.setVisibility(View.INVISIBLE);
                binding.closeCheckButton.setVisibility(View.VISIBLE);
                binding.paramsListView.setVisibility(View.VISIBLE);
                // The label stays visible with empty text, and the report list stays hidden, as
                // doCloseCheck left it.
                binding.procTextLabel.setText("");
                binding.closeCheckButton.setText("Закрыть чек");
                miSetToDefaults.setVisible(true);
            }
        }
    }

    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
            // Rows are matched by parameter name. Section headers flip their expanded flag and
            // reach the shared apply and refresh at the end of the method. Value rows open a
            // dialog and return early, and names not listed return with no change.
            CloseCheckParamsListViewAdapter.Parameter parameter = (CloseCheckParamsListViewAdapter.Parameter) parent.getItemAtPosition(selectedItemPosition);

            // One editor is made per click. The dialog listeners capture it and apply it only when
            // the dialog returns result 1, so a cancelled edit changes neither the parameters nor
            // preferences.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (parameter.name.equals("SumHeader")) {
                mCloseCheckParamsListViewAdapter.sumParamsExpanded = !mCloseCheckParamsListViewAdapter.sumParamsExpanded;
                editor.putBoolean("CloseCheckParams.sumParamsExpanded",
                        mCloseCheckParamsListViewAdapter.sumParamsExpanded);
            } else if (parameter.name.equals("RoundHeader")) {
                mCloseCheckParamsListViewAdapter.roundParamsExpanded = !mCloseCheckParamsListViewAdapter.roundParamsExpanded;
                editor.putBoolean("CloseCheckParams.roundParamsExpanded",
                        mCloseCheckParamsListViewAdapter.roundParamsExpanded);
            } else if (parameter.name.equals("ExtHeader")) {
                mCloseCheckParamsListViewAdapter.extParamsExpanded = !mCloseCheckParamsListViewAdapter.extParamsExpanded;
                editor.putBoolean("CloseCheckParams.extParamsExpanded",
                        mCloseCheckParamsListViewAdapter.extParamsExpanded);
            } else if (parameter.name.equals("cashSum")) {
                DecimalInputDialog dialog = new DecimalInputDialog(getActivity().getSupportFragmentManager());
                dialog.value = mCloseCheckParams.cashSum;
                dialog.title = parameter.caption;
                dialog.hint = "";
                // Every sum dialog accepts zero, so the user can clear a payment type by entering
                // 0.
                dialog.zeroAllowed = true;
                dialog.showDialog(new DecimalInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(DecimalInputDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mCloseCheckParams.cashSum = dialog.value;
                            // Saves just this one sum as a float, unlike saveCheckParams, which
                            // writes every field.
                            editor.putFloat("CloseCheckParams.cashSum",
                                    (float) mCloseCheckParams.cashSum);
                            editor.apply();
                            mCloseCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("eCashSum")) {
                DecimalInputDialog dialog = new DecimalInputDialog(getActivity().getSupportFragmentManager());
                dialog.value = mCloseCheckParams.eCashSum;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.zeroAllowed = true;
                dialog.showDialog(new DecimalInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(DecimalInputDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mCloseCheckParams.eCashSum = dialog.value;
                            editor.putFloat("CloseCheckParams.eCashSum",
                                    (float) mCloseCheckParams.eCashSum);
                            editor.apply();
                            mCloseCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("prepaymentSum")) {
                DecimalInputDialog dialog = new DecimalInputDialog(getActivity().getSupportFragmentManager());
                dialog.value = mCloseCheckParams.prepaymentSum;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.zeroAllowed = true;
                dialog.showDialog(new DecimalInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(DecimalInputDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mCloseCheckParams.prepaymentSum = dialog.value;
                            editor.putFloat("CloseCheckParams.prepaymentSum",
                                    (float) mCloseCheckParams.prepaymentSum);
                            editor.apply();
                            mCloseCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("creditSum")) {
                DecimalInputDialog dialog = new DecimalInputDialog(getActivity().getSupportFragmentManager());
                dialog.value = mCloseCheckParams.creditSum;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.zeroAllowed = true;
                dialog.showDialog(new DecimalInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(DecimalInputDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mCloseCheckParams.creditSum = dialog.value;
                            editor.putFloat("CloseCheckParams.creditSum",
                                    (float) mCloseCheckParams.creditSum);
                            editor.apply();
                            mCloseCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("considerationSum")) {
                DecimalInputDialog dialog = new DecimalInputDialog(getActivity().getSupportFragmentManager());
                dialog.value = mCloseCheckParams.considerationSum;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.zeroAllowed = true;
                dialog.showDialog(new DecimalInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(DecimalInputDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mCloseCheckParams.considerationSum = dialog.value;
                            editor.putFloat("CloseCheckParams.considerationSum",
                                    (float) mCloseCheckParams.considerationSum);
                            editor.apply();
                            mCloseCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("roundingSum")) {
                DecimalInputDialog dialog = new DecimalInputDialog(getActivity().getSupportFragmentManager());
                dialog.value = mCloseCheckParams.roundingSum;
                dialog.title = parameter.caption;
                dialog.hint = "";
                // Only the rounding dialog also shows the parameter's own hint under the input.
                dialog.bottomHint = parameter.hint;
                dialog.zeroAllowed = true;
                dialog.showDialog(new DecimalInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(DecimalInputDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mCloseCheckParams.roundingSum = dialog.value;
                            editor.putFloat("CloseCheckParams.roundingSum",
                                    (float) mCloseCheckParams.roundingSum);
                            editor.apply();
                            mCloseCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("addHeadInfo")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mCloseCheckParams.addHeadInfo;
                dialog.title = parameter.caption;
                dialog.hint = "";
                // Both text dialogs allow several lines of input for the extra information.
                dialog.multiLine = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mCloseCheckParams.addHeadInfo = dialog.text;
                            editor.putString("CloseCheckParams.addHeadInfo",
                                    mCloseCheckParams.addHeadInfo);
                            editor.apply();
                            mCloseCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("addInfo")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mCloseCheckParams.addInfo;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.multiLine = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int dialogResult) {
                        if (dialogResult == 1) {
                            mCloseCheckParams.addInfo = dialog.text;
                            editor.putString("CloseCheckParams.addInfo",
                                    mCloseCheckParams.addInfo);
                            editor.apply();
                            mCloseCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else {
                // Rows with no matching name do nothing. This also skips the apply below, so an
                // unused editor is dropped.
                return;
            }
            // Reached only through the three header branches. It saves the flipped expanded flag
            // and redraws the list so the section opens or closes.
            editor.apply();
            mCloseCheckParamsListViewAdapter.notifyDataSetChanged();
        }
    }
}
