/*
 * Lets the user edit the parameters of one sale item and submit it to a KKT device through
 * KKTHelper.addSale, then shows the outcome on the same screen. All values live in one
 * AddSaleParams object that the row adapter displays. A row tap opens a dialog, and an accepted
 * value is written both to that object and to default SharedPreferences under "AddSaleParams."
 * keys, which restoreSaleParams reads back each time the view is created. Barcodes reach the
 * marking-code or EAN fields from the camera scan launcher or from doBarcodeScanner. doAddSale
 * validates the fields, hides the editor, runs the device call, and posts the report or error text
 * to the main thread, while mHomeButtonEnabled blocks back and home navigation until the result is
 * shown.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktCheckAddSaleBinding;
import ru.brivoria.merc119util.fr.AddSaleParams;
import ru.brivoria.merc119util.fr.Country;
import ru.brivoria.merc119util.fr.IndustryAttribute;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.MeasureUnit;
import ru.brivoria.merc119util.fr.PayAgentType;
import ru.brivoria.merc119util.fr.PaymentForm;
import ru.brivoria.merc119util.fr.PlannedStatus;
import ru.brivoria.merc119util.fr.ProductType;
import ru.brivoria.merc119util.fr.Tax;
import ru.brivoria.merc119util.ui.dialogs.DecimalInputDialog;
import ru.brivoria.merc119util.ui.dialogs.IndAttrInputDialog;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.NumInputDialog;
import ru.brivoria.merc119util.ui.dialogs.SimpleChoiceDialog;
import ru.brivoria.merc119util.ui.dialogs.TextInputDialog;
import ru.brivoria.merc119util.ui.report.ReportItem;
import ru.brivoria.merc119util.ui.report.ReportItemArrayAdapter;

/**
 * One layout serves two states: the editor state (parameter list and add button visible) and the
 * result state (progress, then report or error text, with the back button). doAddSale moves from
 * the editor to the result state, and BackButtonOnClickListener either returns to the editor or
 * leaves the screen.
 */
public class KKTCheckAddSaleFragment extends Fragment {

    // parameters
    KKTConnectionParams mConnParams;
    /**
     * The same instance is handed to AddSaleParamsListViewAdapter in onCreateView. Every handler
     * therefore changes its fields in place and calls notifyDataSetChanged, and never replaces the
     * object.
     */
    private AddSaleParams mAddSaleParams = new AddSaleParams();

    // report
    ArrayList<ReportItem> mReport;
    /**
     * Wraps mReport, which doAddSale clears before each run and which the posted result Runnable
     * fills on the main thread.
     */
    ReportItemArrayAdapter mReportItemArrayAdapter;

    // processing result
    private boolean mAddSaleResult = false;

    // variable for storing preferences
    private SharedPreferences mSharedPreferences;

    // Menu items
    private FragMenuProvider mFragMenuProvider;
    /**
     * Assigned only in FragMenuProvider.onCreateMenu. doAddSale hides it for the duration of a
     * sale, and the back button shows it again when returning to the editor.
     */
    private MenuItem miSetToDefaults;

    // text input dialog
    TextInputDialog mMarcCodeInputDialog = null;
    /**
     * The marking-code and EAN dialogs are kept in fields and created lazily. doBarcodeScanner can
     * then check whether one of them is open and push scanned text into it, instead of changing
     * the stored value directly.
     */
    TextInputDialog mEanInputDialog = null;

    // Home button status flag
    private boolean mHomeButtonEnabled = true;

    // System Back button handler
    OnSysBackPressedCallback mSysBackPressedCallback = null;

    // FragmKktCheckAddSaleBinding instance
    private FragmKktCheckAddSaleBinding binding;

    // ParamsListViewAdapter
    AddSaleParamsListViewAdapter mAddSaleParamsListViewAdapter;

    /**
     * Takes no arguments. All state comes from SharedPreferences when the view is created.
     */
    public static KKTCheckAddSaleFragment newInstance() {
        return new KKTCheckAddSaleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is valid from here until onDestroyView sets it to null. Code that can run
        // after the view is gone, such as the posted sale result, must check it for null first.
        binding = FragmKktCheckAddSaleBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // get preferences
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // creating and adding menu provider to the activity
        mFragMenuProvider = new FragMenuProvider();
        // The provider is tied to the view lifecycle owner, so the "По умолчанию" menu item exists
        // only while this fragment's view does.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        // hide progressbar
        binding.progressBar.setVisibility(ProgressBar.INVISIBLE);

        // clear proc_text_label caption
        binding.procTextLabel.setText("");

        // restore parameters of add sale
        restoreSaleParams();

        // add sale parameters data source
        mAddSaleParamsListViewAdapter = new AddSaleParamsListViewAdapter(getContext(), mAddSaleParams);
        // Section expansion states survive restarts. Defaults apply only when a key is absent:
        // common, marked and pay-agent sections start open, extended and industry-attribute
        // sections start closed. Header taps and doBarcodeScanner change these flags later.
        mAddSaleParamsListViewAdapter.commonParamsExpanded = mSharedPreferences.getBoolean("AddSaleParams.commonParamsExpanded", true);
        mAddSaleParamsListViewAdapter.extParamsExpanded = mSharedPreferences.getBoolean("AddSaleParams.extParamsExpanded", false);
        mAddSaleParamsListViewAdapter.markedParamsExpanded = mSharedPreferences.getBoolean("AddSaleParams.markedParamsExpanded", true);
        mAddSaleParamsListViewAdapter.payAgentParamsExpanded = mSharedPreferences.getBoolean("AddSaleParams.payAgentParamsExpanded", true);
        mAddSaleParamsListViewAdapter.indAttrParamsExpanded = mSharedPreferences.getBoolean("AddSaleParams.indAttrParamsExpanded", false);
        // The adapter calls these listeners with the row position. Each listener looks the row up
        // and acts only for the parameter names it knows.
        mAddSaleParamsListViewAdapter.onCamButtonClickListener = new OnCamButtonClick();
        mAddSaleParamsListViewAdapter.onClearButtonClickListener = new OnClearButtonClick();
        mAddSaleParamsListViewAdapter.onAddButtonClickListener = new OnAddButtonClick();
        binding.paramsListView.setAdapter(mAddSaleParamsListViewAdapter);
        // The rows are separated visually by their own layouts rather than by list dividers.
        binding.paramsListView.setDivider(null);
        binding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());

        // report data source
        mReport = new ArrayList<ReportItem>();
        // The report list starts empty and stays so until a sale succeeds.
        mReportItemArrayAdapter = new ReportItemArrayAdapter(getActivity(), R.layout.report_item, mReport);
        binding.reportListView.setAdapter(mReportItemArrayAdapter);

        // connection parameters
        mConnParams = new KKTConnectionParams();
        // Connection settings are read once per view creation. doAddSale overrides only the read
        // timeout before each call.
        mConnParams.fromPreferences(mSharedPreferences);

        // setup add sale Button
        binding.addSaleButton.setOnClickListener(new AddSaleButtonOnClickListener());

        // setup Back button
        binding.backButton.setVisibility(View.INVISIBLE);
        // The back button is hidden in the editor state. The posted result Runnable shows it once
        // the sale call has returned.
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The back callback and the nav view lock are set up in onCreate, not with the view, so
        // they last for the whole fragment instance. onDestroy undoes both.
        super.onCreate(savedInstanceState);

        // add system back buton pressed handler
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        // Registered without a lifecycle owner and created enabled, so it intercepts every system
        // back press until onDestroy removes it. Because of this, the activity's default back
        // handling never runs while the fragment exists.
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity)getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy() {
        // Removing the callback is needed because it was not bound to a lifecycle. Without this it
        // would stay in the dispatcher and keep consuming back presses after the fragment is gone.
        mSysBackPressedCallback.remove();

        ((MainActivity)getActivity()).navViewEnable();
        super.onDestroy();
    }   // onDestroy()

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Adds nothing to the base behaviour. Parameter state comes from SharedPreferences, not
        // from the saved bundle.
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view binding. The posted sale result checks for null so that it does not
        // touch views after this point.
        binding = null;
    }

    // system back button pressed handler
    private class OnSysBackPressedCallback extends OnBackPressedCallback {
        /**
         * The flag passed in only decides the initial enabled state. The instance in onCreate
         * always passes true.
         */
        public OnSysBackPressedCallback(boolean enabled) { super(enabled); }

        @Override
        public void handleOnBackPressed() {
            // While a sale is running mHomeButtonEnabled is false, so the press is swallowed and
            // nothing happens. Otherwise the nav controller pops this screen.
            if(mHomeButtonEnabled)
                ((MainActivity)getActivity()).getNavController().popBackStack();
        }
    }   // OnSysBackPressedCallback class

    //
    // menu provider
    //
    public class FragMenuProvider implements MenuProvider {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            // Set to defaults menu item
            miSetToDefaults = menu.add("По умолчанию");
            // Resetting goes through a confirmation box. Nothing changes unless that box reports
            // result code 2.
            miSetToDefaults.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(@NonNull MenuItem item) {
                    new MessageBox(getActivity().getSupportFragmentManager()).show(
                            "Подтверждение",
                            "\nУстановить параметры по умолчанию?\n", 2, new MessageBox.MessageBoxResultListener() {
                                @Override public void onResultListener(MessageBox messageBox, int resultCode) {
                                    if(resultCode == 2) {
                                        // setDefaults changes only the in-memory object.
                                        // saveSaleParams then rewrites every stored key, including
                                        // the industry-attribute list, and the adapter refresh
                                        // shows the new values.
                                        mAddSaleParams.setDefaults();
                                        saveSaleParams();
                                        mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                    // Returning false reports that the click was not fully consumed here. The
                    // reset itself happens later, in the message box callback.
                    return (false);
                }   // onMenuItemClick()
            });

        }   // onCreateMenu()
        @Override
        public void onPrepareMenu(@NonNull Menu menu) {  }
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            // For the toolbar home item this returns true while a sale runs, which consumes the
            // click so no up navigation happens. When home is enabled it returns false and normal
            // handling goes ahead.
            if(menuItem.getItemId() == android.R.id.home)
                return (!mHomeButtonEnabled);
            return (false);
        }   // onMenuItemSelected()
    } // FragMenuProvider class

    // add AddSale click handler
    private class AddSaleButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Validation, UI switching and the device call all happen inside doAddSale. This
            // listener only forwards the tap.
            doAddSale();
        }   // onClick()
    } // AddSaleButtonOnClickListener class

    //
    // OnItemClickListener
    //
    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int itemIndex, long itemId) {
            // Rows come from AddSaleParamsListViewAdapter as Parameter objects identified by their
            // name string. Rows marked not enabled ignore taps completely.
            AddSaleParamsListViewAdapter.Parameter parameter = (AddSaleParamsListViewAdapter.Parameter)adapterView.getItemAtPosition(itemIndex);
            if (!parameter.enabled)
                return;
            // One editor is created per tap. Header branches write to it and fall through to the
            // apply below. Every dialog branch captures it in its callback, applies it only after
            // the dialog returns result 1, and returns early so the apply below is skipped.
            final SharedPreferences.Editor editor = mSharedPreferences.edit();

            // The five header rows only flip their section flag and store it. They are the only
            // branches that reach the shared apply and refresh at the end of this method.
            if (parameter.name.equals("CommonHeader")) {
                mAddSaleParamsListViewAdapter.commonParamsExpanded = !mAddSaleParamsListViewAdapter.commonParamsExpanded;
                editor.putBoolean("AddSaleParams.commonParamsExpanded", mAddSaleParamsListViewAdapter.commonParamsExpanded);
            } else if (parameter.name.equals("ExtHeader")) {
                mAddSaleParamsListViewAdapter.extParamsExpanded = !mAddSaleParamsListViewAdapter.extParamsExpanded;
                editor.putBoolean("AddSaleParams.extParamsExpanded", mAddSaleParamsListViewAdapter.extParamsExpanded);
            } else if (parameter.name.equals("MarkedHeader")) {
                mAddSaleParamsListViewAdapter.markedParamsExpanded = !mAddSaleParamsListViewAdapter.markedParamsExpanded;
                editor.putBoolean("AddSaleParams.markedParamsExpanded", mAddSaleParamsListViewAdapter.markedParamsExpanded);
            } else if (parameter.name.equals("PayAgentHeader")) {
                mAddSaleParamsListViewAdapter.payAgentParamsExpanded = !mAddSaleParamsListViewAdapter.payAgentParamsExpanded;
                editor.putBoolean("AddSaleParams.payAgentParamsExpanded", mAddSaleParamsListViewAdapter.payAgentParamsExpanded);
            } else if (parameter.name.equals("IndAttrHeader")) {
                mAddSaleParamsListViewAdapter.indAttrParamsExpanded = !mAddSaleParamsListViewAdapter.indAttrParamsExpanded;
                editor.putBoolean("AddSaleParams.indAttrParamsExpanded", mAddSaleParamsListViewAdapter.indAttrParamsExpanded);
            } else if (parameter.name.equals("productName")) {
                // Text dialog pattern used by many branches: seed the dialog with the current
                // value and the row caption, and store nothing unless the result is 1. An accepted
                // value is written to the object and to its key, applied, and the list refreshed.
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mAddSaleParams.productName;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.multiLine = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.productName = dialog.text;
                            editor.putString("AddSaleParams.productName", mAddSaleParams.productName);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // Returning here leaves the editor unapplied for now. The dialog callback applies
                // it once the user confirms.
                return;
            } else if (parameter.name.equals("qty")) {
                // Quantity and money use DecimalInputDialog with zero allowed. Quantity is shown
                // with the "0.###" pattern, and price and excise with "0.00".
                DecimalInputDialog dialog = new DecimalInputDialog(getActivity().getSupportFragmentManager());
                dialog.value = mAddSaleParams.qty;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.zeroAllowed = true;
                dialog.displayFormat = "0.###";
                dialog.showDialog(new DecimalInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(DecimalInputDialog dialog, int result) {
                        if (result == 1) {
                            mAddSaleParams.qty = dialog.value;
                            // SharedPreferences has no double putter, so the raw IEEE bits go
                            // through putLong. restoreSaleParams turns them back with
                            // longBitsToDouble. For example, a quantity of 1.0 is stored as the
                            // long from doubleToLongBits(1.0).
                            editor.putLong("AddSaleParams.qtyBits", Double.doubleToLongBits(mAddSaleParams.qty));
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("price")) {
                DecimalInputDialog dialog = new DecimalInputDialog(getActivity().getSupportFragmentManager());
                dialog.value = mAddSaleParams.price;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.zeroAllowed = true;
                dialog.displayFormat = "0.00";
                dialog.showDialog(new DecimalInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(DecimalInputDialog dialog, int result) {
                        if (result == 1) {
                            mAddSaleParams.price = dialog.value;
                            // Same bit-level storage as quantity, under the "priceBits" key.
                            editor.putLong("AddSaleParams.priceBits", Double.doubleToLongBits(mAddSaleParams.price));
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("productTypeCode")) {
                SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                // Choice dialogs show item lists from ProductType, MeasureUnit, Tax and the
                // others, built with getItems(true). The chosen list index is turned back into a
                // stored code through the matching getCode, so the list position and the stored
                // code need not be equal.
                String[] itemList = ProductType.getItems(true);
                dialog.showDialog(parameter.caption, itemList, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override public void onDialogResult(SimpleChoiceDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.productTypeCode = ProductType.getCode(dialog.selectedIndex);
                            editor.putInt("AddSaleParams.productTypeCode", mAddSaleParams.productTypeCode);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("measureUnit")) {
                SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                String[] itemList = MeasureUnit.getItems(true);
                dialog.showDialog(parameter.caption, itemList, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override public void onDialogResult(SimpleChoiceDialog dialog, int result) {
                        if(result == 1) {
                            // The old unit is kept so the follow-up adjustments below run only
                            // when the unit actually changes. Picking the same unit again just
                            // rewrites the key.
                            int old_measureUnit =  mAddSaleParams.measureUnit;
                            mAddSaleParams.measureUnit = MeasureUnit.getCode(dialog.selectedIndex);
                            editor.putInt("AddSaleParams.measureUnit", mAddSaleParams.measureUnit);
                            if(mAddSaleParams.measureUnit != old_measureUnit) {
                                // Any non-zero unit resets the marked-item fraction to 1/1. For
                                // example, changing the unit from 0 to another code with a
                                // fraction of 1/2 stores 1/1.
                                if(mAddSaleParams.measureUnit != 0) {
                                    // extended measure unit
                                    mAddSaleParams.markedParams.partNumerator = 1;
                                    mAddSaleParams.markedParams.partDenominator = 1;
                                    editor.putInt("AddSaleParams.markedParams_partNumerator", mAddSaleParams.markedParams.partNumerator);
                                    editor.putInt("AddSaleParams.markedParams_partDenominator", mAddSaleParams.markedParams.partDenominator);
                                } else {
                                    // Switching back to unit 0 on a marked item forces quantity to
                                    // 1. On an unmarked item the quantity is left as it was.
                                    if(mAddSaleParams.marked) {
                                        // set qty to 1
                                        mAddSaleParams.qty = 1;
                                        editor.putLong("AddSaleParams.qtyBits", Double.doubleToLongBits(mAddSaleParams.qty));
                                    }
                                }
                            }
                            // Applies the unit together with any fraction or quantity changes in
                            // one commit.
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("taxCode")) {
                SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                String[] itemList = Tax.getItems(true);
                dialog.showDialog(parameter.caption, itemList, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override public void onDialogResult(SimpleChoiceDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.taxCode = Tax.getCode(dialog.selectedIndex);
                            editor.putInt("AddSaleParams.taxCode", mAddSaleParams.taxCode);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("paymentFormCode")) {
                SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                String[] itemList = PaymentForm.getItems(true);
                dialog.showDialog(parameter.caption, itemList, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override public void onDialogResult(SimpleChoiceDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.paymentFormCode = PaymentForm.getCode(dialog.selectedIndex);
                            editor.putInt("AddSaleParams.paymentFormCode", mAddSaleParams.paymentFormCode);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("marked")) {
                SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                // Index 0 is "Да" and index 1 is "Нет", so the boolean below is true only for
                // index 0.
                String[] itemList = { "Да", "Нет" };
                dialog.showDialog(parameter.caption, itemList, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override public void onDialogResult(SimpleChoiceDialog dialog, int result) {
                        if(result == 1) {
                            boolean old_marked = mAddSaleParams.marked;
                            mAddSaleParams.marked = dialog.selectedIndex == 0;
                            editor.putBoolean("AddSaleParams.marked", mAddSaleParams.marked);
                            // Side effects run only when the flag changes. Marking sets unit 0,
                            // quantity 1, product type 33, planned status 1 and fraction 1/1, and
                            // stores each of them. Unmarking only sets product type back to 1.
                            // Re-selecting the current answer stores the flag alone.
                            if(mAddSaleParams.marked != old_marked) {
                                if(mAddSaleParams.marked) {
                                    mAddSaleParams.measureUnit = 0;
                                    mAddSaleParams.qty = 1;
                                    mAddSaleParams.productTypeCode = 33;
                                    mAddSaleParams.markedParams.plannedStatus = 1;
                                    mAddSaleParams.markedParams.partNumerator = 1;
                                    mAddSaleParams.markedParams.partDenominator = 1;
                                    // The marked flag is put a second time here. Both puts go to
                                    // the same key in the same editor, so the stored value is the
                                    // same.
                                    editor.putBoolean("AddSaleParams.marked", mAddSaleParams.marked);
                                    editor.putInt("AddSaleParams.measureUnit", mAddSaleParams.measureUnit);
                                    editor.putLong("AddSaleParams.qtyBits", Double.doubleToLongBits(mAddSaleParams.qty));
                                    editor.putInt("AddSaleParams.productTypeCode", mAddSaleParams.productTypeCode);
                                    editor.putInt("AddSaleParams.markedParams_plannedStatus", mAddSaleParams.markedParams.plannedStatus);
                                    editor.putInt("AddSaleParams.markedParams_partNumerator", mAddSaleParams.markedParams.partNumerator);
                                    editor.putInt("AddSaleParams.markedParams_partDenominator", mAddSaleParams.markedParams.partDenominator);
                                } else {
                                    // Unmarking leaves unit, quantity, planned status and fraction
                                    // as they were, and resets only the product type code.
                                    mAddSaleParams.productTypeCode = 1;
                                    editor.putInt("AddSaleParams.productTypeCode", mAddSaleParams.productTypeCode);
                                }
                            }
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("markedParams_mc")) {
                // The dialog is created on the first tap and reused later. Its text, title, hint
                // and multiLine flag are set again on every tap before it is shown.
                if ((mMarcCodeInputDialog) == null) {
                    mMarcCodeInputDialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                }
                // Seeded from the current marking code, which may contain "<0x1D>" text where
                // scanned input had a GS character.
                mMarcCodeInputDialog.text = mAddSaleParams.markedParams.mc;
                mMarcCodeInputDialog.title = parameter.caption;
                mMarcCodeInputDialog.hint = "";
                mMarcCodeInputDialog.multiLine = true;
                mMarcCodeInputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.markedParams.mc = dialog.text;
                            editor.putString("AddSaleParams.markedParams_mc", mAddSaleParams.markedParams.mc);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("markedParams_ean")) {
                if ((mEanInputDialog) == null) {
                    // Reused like the marking-code dialog. onlyNum is set on it below so the EAN
                    // field takes digits, and doBarcodeScanner may fill it while it is open.
                    mEanInputDialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                }
                mEanInputDialog.text = mAddSaleParams.markedParams.ean;
                mEanInputDialog.title = parameter.caption;
                mEanInputDialog.hint = "";
                mEanInputDialog.onlyNum = true;
                mEanInputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.markedParams.ean = dialog.text;
                            editor.putString("AddSaleParams.markedParams_ean", mAddSaleParams.markedParams.ean);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("markedParams_plannedStatus")) {
                SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                String[] itemList = PlannedStatus.getItems(true);
                dialog.showDialog(parameter.caption, itemList, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override public void onDialogResult(SimpleChoiceDialog dialog, int result) {
                        if(result == 1) {
                            // As with the unit and the marked flag, the old value is compared so
                            // the reset below runs only on a real change.
                            int old_plannedStatus = mAddSaleParams.markedParams.plannedStatus;
                            mAddSaleParams.markedParams.plannedStatus = PlannedStatus.getCode(dialog.selectedIndex);
                            editor.putInt("AddSaleParams.markedParams_plannedStatus", mAddSaleParams.markedParams.plannedStatus);
                            if(mAddSaleParams.markedParams.plannedStatus != old_plannedStatus) {
                                // Planned status codes 1, 3 and 255 force unit 0, quantity 1 and
                                // fraction 1/1. Any other status stores only the status itself.
                                if( (mAddSaleParams.markedParams.plannedStatus == 1)    ||
                                        (mAddSaleParams.markedParams.plannedStatus == 3) ||
                                        (mAddSaleParams.markedParams.plannedStatus == 255)
                                ) {
                                    mAddSaleParams.measureUnit = 0;
                                    mAddSaleParams.qty = 1;
                                    mAddSaleParams.markedParams.partNumerator = 1;
                                    mAddSaleParams.markedParams.partDenominator = 1;
                                    editor.putInt("AddSaleParams.measureUnit", mAddSaleParams.measureUnit);
                                    editor.putLong("AddSaleParams.qtyBits", Double.doubleToLongBits(mAddSaleParams.qty));
                                    editor.putInt("AddSaleParams.markedParams_partNumerator", mAddSaleParams.markedParams.partNumerator);
                                    editor.putInt("AddSaleParams.markedParams_partDenominator", mAddSaleParams.markedParams.partDenominator);
                                }
                            }
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("markedParams_partNumerator")) {
                NumInputDialog dialog = new NumInputDialog(getActivity().getSupportFragmentManager());
                // Numerator and denominator are edited separately, so no check here keeps them in
                // any relation to each other.
                dialog.value = mAddSaleParams.markedParams.partNumerator;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(NumInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.markedParams.partNumerator = dialog.value;
                            // A value of -1 from the dialog is stored as 0. Every other integer is
                            // stored as given.
                            if(mAddSaleParams.markedParams.partNumerator == -1)
                                mAddSaleParams.markedParams.partNumerator = 0;
                            editor.putInt("AddSaleParams.markedParams_partNumerator", mAddSaleParams.markedParams.partNumerator);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("markedParams_partDenominator")) {
                NumInputDialog dialog = new NumInputDialog(getActivity().getSupportFragmentManager());
                dialog.value = mAddSaleParams.markedParams.partDenominator;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(NumInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.markedParams.partDenominator = dialog.value;
                            // Same -1 to 0 mapping as the numerator, applied to the denominator.
                            if(mAddSaleParams.markedParams.partDenominator == -1)
                                mAddSaleParams.markedParams.partDenominator = 0;
                            editor.putInt("AddSaleParams.markedParams_partDenominator", mAddSaleParams.markedParams.partDenominator);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("countryOfOrigin")) {
                SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                String[] itemList = Country.getItems(true);
                dialog.showDialog(parameter.caption, itemList, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override public void onDialogResult(SimpleChoiceDialog dialog, int result) {
                        if(result == 1) {
                            // Country codes are strings, unlike the integer codes of the other
                            // choice lists. OnClearButtonClick resets this field to an empty
                            // string.
                            mAddSaleParams.countryOfOrigin = Country.getCode(dialog.selectedIndex);
                            editor.putString("AddSaleParams.countryOfOrigin", mAddSaleParams.countryOfOrigin);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("customsDeclaration")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mAddSaleParams.customsDeclaration;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.multiLine = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            // Customs declaration, additional info and additional attribute are
                            // free text stored with no checks. Empty strings are allowed here.
                            mAddSaleParams.customsDeclaration = dialog.text;
                            editor.putString("AddSaleParams.customsDeclaration", mAddSaleParams.customsDeclaration);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("addInfo")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mAddSaleParams.addInfo;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.multiLine = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.addInfo = dialog.text;
                            editor.putString("AddSaleParams.addInfo", mAddSaleParams.addInfo);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("additionalAttribute")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mAddSaleParams.additionalAttribute;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.multiLine = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.additionalAttribute = dialog.text;
                            editor.putString("AddSaleParams.additionalAttribute", mAddSaleParams.additionalAttribute);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("exciseAmount")) {
                DecimalInputDialog dialog = new DecimalInputDialog(getActivity().getSupportFragmentManager());
                dialog.value = mAddSaleParams.exciseAmount;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.zeroAllowed = true;
                dialog.displayFormat = "0.00";
                dialog.showDialog(new DecimalInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(DecimalInputDialog dialog, int result) {
                        if (result == 1) {
                            mAddSaleParams.exciseAmount = dialog.value;
                            // Excise is kept by its double bits, like quantity and price.
                            editor.putLong("AddSaleParams.exciseAmountBits", Double.doubleToLongBits(mAddSaleParams.exciseAmount));
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("payAgentPresent")) {
                SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                String[] itemList = { "Да", "Нет" };
                dialog.showDialog(parameter.caption, itemList, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override public void onDialogResult(SimpleChoiceDialog dialog, int result) {
                        if(result == 1) {
                            // The pay-agent switch stores only the flag. doAddSale uses it to
                            // decide whether the pay-agent fields are checked at all.
                            mAddSaleParams.payAgentPresent = dialog.selectedIndex == 0;
                            editor.putBoolean("AddSaleParams.payAgentPresent", mAddSaleParams.payAgentPresent);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("payAgent_code")) {
                SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
                String[] itemList = PayAgentType.getItems(true);
                dialog.showDialog(parameter.caption, itemList, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override public void onDialogResult(SimpleChoiceDialog dialog, int result) {
                        if(result == 1) {
                            // The pay-agent type code chosen here decides which pay-agent fields
                            // doAddSale requires.
                            mAddSaleParams.payAgent.code = PayAgentType.getCode(dialog.selectedIndex);
                            editor.putInt("AddSaleParams.payAgent_code", mAddSaleParams.payAgent.code);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("payAgent_payingOp")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mAddSaleParams.payAgent.payingOp;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.multiLine = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.payAgent.payingOp = dialog.text;
                            editor.putString("AddSaleParams.payAgent_payingOp", mAddSaleParams.payAgent.payingOp);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("payAgent_payingPhone")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mAddSaleParams.payAgent.payingPhone;
                dialog.title = parameter.caption;
                dialog.hint = "";
                // Phone rows show a format hint below the input. The text is stored exactly as
                // typed, and doAddSale checks only that it is not empty.
                dialog.bottomHint = "в формате +7XXXXXXXXXX через запятую";
                dialog.multiLine = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.payAgent.payingPhone = dialog.text;
                            editor.putString("AddSaleParams.payAgent_payingPhone", mAddSaleParams.payAgent.payingPhone);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("payAgent_operatorPhone")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mAddSaleParams.payAgent.operatorPhone;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.bottomHint = "в формате +7XXXXXXXXXX через запятую";
                dialog.multiLine = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.payAgent.operatorPhone = dialog.text;
                            editor.putString("AddSaleParams.payAgent_operatorPhone", mAddSaleParams.payAgent.operatorPhone);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("payAgent_supplierName")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mAddSaleParams.payAgent.supplierName;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.bottomHint = "";
                dialog.multiLine = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.payAgent.supplierName = dialog.text;
                            editor.putString("AddSaleParams.payAgent_supplierName", mAddSaleParams.payAgent.supplierName);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("payAgent_supplierINN")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mAddSaleParams.payAgent.supplierINN;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.bottomHint = "";
                // INN fields use onlyNum input and a single line, while names and addresses use
                // multiLine.
                dialog.onlyNum = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.payAgent.supplierINN = dialog.text;
                            editor.putString("AddSaleParams.payAgent_supplierINN", mAddSaleParams.payAgent.supplierINN);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("payAgent_supplierPhone")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mAddSaleParams.payAgent.supplierPhone;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.bottomHint = "в формате +7XXXXXXXXXX через запятую";
                dialog.multiLine = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.payAgent.supplierPhone = dialog.text;
                            editor.putString("AddSaleParams.payAgent_supplierPhone", mAddSaleParams.payAgent.supplierPhone);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("payAgent_transfName")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mAddSaleParams.payAgent.transfName;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.bottomHint = "";
                dialog.multiLine = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.payAgent.transfName = dialog.text;
                            editor.putString("AddSaleParams.payAgent_transfName", mAddSaleParams.payAgent.transfName);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("payAgent_transfINN")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mAddSaleParams.payAgent.transfINN;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.bottomHint = "";
                dialog.onlyNum = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.payAgent.transfINN = dialog.text;
                            editor.putString("AddSaleParams.payAgent_transfINN", mAddSaleParams.payAgent.transfINN);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("payAgent_transfAddress")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mAddSaleParams.payAgent.transfAddress;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.bottomHint = "";
                dialog.multiLine = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.payAgent.transfAddress = dialog.text;
                            editor.putString("AddSaleParams.payAgent_transfAddress", mAddSaleParams.payAgent.transfAddress);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if (parameter.name.equals("payAgent_transfPhone")) {
                TextInputDialog dialog = new TextInputDialog(getActivity().getSupportFragmentManager());
                dialog.text = mAddSaleParams.payAgent.transfPhone;
                dialog.title = parameter.caption;
                dialog.hint = "";
                dialog.bottomHint = "в формате +7XXXXXXXXXX через запятую";
                dialog.multiLine = true;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if(result == 1) {
                            mAddSaleParams.payAgent.transfPhone = dialog.text;
                            editor.putString("AddSaleParams.payAgent_transfPhone", mAddSaleParams.payAgent.transfPhone);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else {
                // Row names not handled above leave without applying or refreshing. The editor
                // created for this tap is simply dropped.
                return;
            }
            // Only the header toggles get here, because every other branch returns before this
            // point.
            editor.apply();

            // The refresh re-renders the list so that sections expand or collapse according to the
            // new flags.
            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
        } // onItemClick - callback procedure
    } // AdapterViewOnItemClickListener class

    //
    // onCamButtonClickListener - click in the cam button handler
    //
    private class OnCamButtonClick  implements AddSaleParamsListViewAdapter.CamButtonClickListener {
        @Override
        public void onClick(View view, int position) {
            // The camera button is acted on only for the marking-code row. Taps on the camera
            // button of any other row do nothing.
            AddSaleParamsListViewAdapter.Parameter parameter = (AddSaleParamsListViewAdapter.Parameter)binding.paramsListView.getItemAtPosition(position);
            if(parameter.name.equals("markedParams_mc")) {
                ScanOptions options = new ScanOptions();
                options.setPrompt("Отсканируйте марку");
                // Scanner options: no beep, barcode image enabled, orientation locked, and a
                // prompt to scan the mark.
                options.setBeepEnabled(false);
                options.setBarcodeImageEnabled(true);
                options.setOrientationLocked(true);
                // The result arrives asynchronously in the barcodeLauncher callback, which stores
                // it as the marking code.
                barcodeLauncher.launch(options);
            }
        }   // onClick()
    }   // OnCamButtonClick class

    //
    // OnClear button click handler
    //
    private class OnClearButtonClick  implements AddSaleParamsListViewAdapter.ClearButtonClickListener {
        @Override
        public void onClick(View view, int position) {
            AddSaleParamsListViewAdapter.Parameter parameter = (AddSaleParamsListViewAdapter.Parameter)binding.paramsListView.getItemAtPosition(position);
            // The country clear button takes effect at once, with no confirmation.
            if(parameter.name.equals("countryOfOrigin")) {
                mAddSaleParams.countryOfOrigin = "";
                final SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("AddSaleParams.countryOfOrigin", "");
                editor.apply();
                mAddSaleParamsListViewAdapter.notifyDataSetChanged();
            } else if(parameter.name.equals("IndAttrCount")) {
                // Clearing industry attributes asks for confirmation first and acts only on result
                // code 2.
                new MessageBox(getActivity().getSupportFragmentManager()).show(
                        "Подтверждение",
                        "\nОчистить список отраслевых реквизитов?\n", 2, new MessageBox.MessageBoxResultListener() {
                            @Override
                            public void onResultListener(MessageBox messageBox, int resultCode) {
                                if(resultCode == 2) {
                                    mAddSaleParams.industryAttributes.clear();
                                    final SharedPreferences.Editor editor = mSharedPreferences.edit();
                                    // Only the count is reset. restoreSaleParams reads just as
                                    // many indexed entries as the count, so older "IndAttr[i]"
                                    // keys are not loaded again.
                                    editor.putInt("AddSaleParams.IndAttrCount", 0);
                                    editor.apply();
                                    mAddSaleParamsListViewAdapter.notifyDataSetChanged();

                                }
                            }
                        });
            }
        }   // onClick()
    }   // OnClearButtonClick class

    //
    // OnAddButton click handler
    //
    private class OnAddButtonClick  implements AddSaleParamsListViewAdapter.AddButtonClickListener {
        @Override
        public void onClick(View view, int position) {
            AddSaleParamsListViewAdapter.Parameter parameter = (AddSaleParamsListViewAdapter.Parameter)binding.paramsListView.getItemAtPosition(position);
            if(parameter.name.equals("IndAttrCount")) {
                // The dialog gets a fresh IndustryAttribute to fill in. Only a result of 1 appends
                // it to the list.
                IndAttrInputDialog dialog = new IndAttrInputDialog(getActivity().getSupportFragmentManager());
                dialog.indAttr = new IndustryAttribute();
                dialog.showDialog(new IndAttrInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(IndAttrInputDialog dialog, int result) {
                        if (result == 1) {
                            mAddSaleParams.industryAttributes.add(dialog.indAttr);
                            final SharedPreferences.Editor editor = mSharedPreferences.edit();
                            // saveIndustryAttributes rewrites the count and every entry from index
                            // 0, so the stored list always matches the in-memory one after an add.
                            saveIndustryAttributes(editor);
                            editor.apply();
                            mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }   // onClick()
    }   // OnAddButtonClick class

    //
    // Back button on click handler
    //
    private class BackButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // mAddSaleResult holds the outcome of the last sale call. After a success the screen
            // is left. After a failure the editor is shown again so the values can be corrected.
            if(mAddSaleResult) {
                // navigate up
                ((MainActivity)getActivity()).getNavController().navigateUp();
            } else {
                // These steps reverse the visibility changes made by doAddSale and put back the
                // add button caption. The error text is cleared as well.
                binding.backButton.setVisibility(View.INVISIBLE);
                binding.addSaleButton.setVisibility(View.VISIBLE);
                binding.paramsListView.setVisibility(View.VISIBLE);

                binding.procTextLabel.setText("");
                binding.addSaleButton.setText("Добавить покупку");
                // Depends on onCreateMenu having run, since miSetToDefaults is assigned there.
                miSetToDefaults.setVisible(true);
            }
        }   // onClick()
    }   // BackButtonOnClickListener class

    // read add sale context from the SharedPreferences
    private void restoreSaleParams() {

        try {
            // Every default below applies only when its key is absent. For example, the product
            // name is "Новый товар", the tax code 6, the payment form code 4 and the product type
            // code 1.
            mAddSaleParams.productName = mSharedPreferences.getString("AddSaleParams.productName", "Новый товар");
            // The quantity and the money amounts keep all the bits of their double, so what was
            // entered is what is sold; 0 bits are 0.0. The defaults here apply only when a key is
            // absent.
            mAddSaleParams.qty = Double.longBitsToDouble(mSharedPreferences.getLong("AddSaleParams.qtyBits", Double.doubleToLongBits(1)));
            mAddSaleParams.price = Double.longBitsToDouble(mSharedPreferences.getLong("AddSaleParams.priceBits", 0));
            // Integer codes are stored as the codes themselves, not as indices into the choice
            // lists.
            mAddSaleParams.taxCode  = mSharedPreferences.getInt("AddSaleParams.taxCode", 6);
            mAddSaleParams.measureUnit  = mSharedPreferences.getInt("AddSaleParams.measureUnit", 0);
            mAddSaleParams.paymentFormCode  = mSharedPreferences.getInt("AddSaleParams.paymentFormCode", 4);
            mAddSaleParams.productTypeCode  = mSharedPreferences.getInt("AddSaleParams.productTypeCode", 1);
            mAddSaleParams.marked = mSharedPreferences.getBoolean("AddSaleParams.marked", false);

            // extended fields
            mAddSaleParams.countryOfOrigin = mSharedPreferences.getString("AddSaleParams.countryOfOrigin", "");
            mAddSaleParams.customsDeclaration = mSharedPreferences.getString("AddSaleParams.customsDeclaration", "");
            mAddSaleParams.addInfo = mSharedPreferences.getString("AddSaleParams.addInfo", "");
            mAddSaleParams.additionalAttribute = mSharedPreferences.getString("AddSaleParams.additionalAttribute", "");
            mAddSaleParams.exciseAmount = Double.longBitsToDouble(mSharedPreferences.getLong("AddSaleParams.exciseAmountBits", 0));
            mAddSaleParams.payAgentPresent  = mSharedPreferences.getBoolean("AddSaleParams.payAgentPresent", false);

            // MarkedParams
            mAddSaleParams.markedParams.mc = mSharedPreferences.getString("AddSaleParams.markedParams_mc", "");
            mAddSaleParams.markedParams.ean = mSharedPreferences.getString("AddSaleParams.markedParams_ean", "");
            // Marked-item defaults are planned status 1, processing mode 0 and fraction 1/1.
            // Processing mode has no editor row here, so it changes only through setDefaults
            // followed by saveSaleParams.
            mAddSaleParams.markedParams.plannedStatus = mSharedPreferences.getInt("AddSaleParams.markedParams_plannedStatus", 1);
            mAddSaleParams.markedParams.processingMode = mSharedPreferences.getInt("AddSaleParams.markedParams_processingMode", 0);
            mAddSaleParams.markedParams.partNumerator = mSharedPreferences.getInt("AddSaleParams.markedParams_partNumerator", 1);
            mAddSaleParams.markedParams.partDenominator = mSharedPreferences.getInt("AddSaleParams.markedParams_partDenominator", 1);

            // PayAgent params
            mAddSaleParams.payAgent.code = mSharedPreferences.getInt("AddSaleParams.payAgent_code", 0);
            mAddSaleParams.payAgent.payingOp = mSharedPreferences.getString("AddSaleParams.payAgent_payingOp", "");
            mAddSaleParams.payAgent.payingPhone = mSharedPreferences.getString("AddSaleParams.payAgent_payingPhone", "");
            mAddSaleParams.payAgent.operatorPhone = mSharedPreferences.getString("AddSaleParams.payAgent_operatorPhone", "");
            mAddSaleParams.payAgent.supplierName = mSharedPreferences.getString("AddSaleParams.payAgent_supplierName", "");
            mAddSaleParams.payAgent.supplierINN = mSharedPreferences.getString("AddSaleParams.payAgent_supplierINN", "");
            mAddSaleParams.payAgent.supplierPhone = mSharedPreferences.getString("AddSaleParams.payAgent_supplierPhone", "");
            mAddSaleParams.payAgent.transfName = mSharedPreferences.getString("AddSaleParams.payAgent_transfName", "");
            mAddSaleParams.payAgent.transfINN = mSharedPreferences.getString("AddSaleParams.payAgent_transfINN", "");
            mAddSaleParams.payAgent.transfAddress = mSharedPreferences.getString("AddSaleParams.payAgent_transfAddress", "");
            mAddSaleParams.payAgent.transfPhone = mSharedPreferences.getString("AddSaleParams.payAgent_transfPhone", "");

            // Ind attributes
            mAddSaleParams.industryAttributes.clear();
            // The stored count decides how many entries are read. For example, a count of 2 reads
            // the keys for IndAttr[0] and IndAttr[1] only.
            int indAttrCount = mSharedPreferences.getInt("AddSaleParams.IndAttrCount", 0);
            for(int i = 0; i < indAttrCount; i++) {
                IndustryAttribute indAttr = new IndustryAttribute();
                // Keys follow the pattern "AddSaleParams.IndAttr[i].field". For example, entry 0
                // uses "AddSaleParams.IndAttr[0].idFOIV".
                indAttr.idFOIV = mSharedPreferences.getString("AddSaleParams.IndAttr[" + Integer.toString(i) + "].idFOIV", "");
                indAttr.docNum = mSharedPreferences.getString("AddSaleParams.IndAttr[" + Integer.toString(i) + "].docNum", "");
                String date = mSharedPreferences.getString("AddSaleParams.IndAttr[" + Integer.toString(i) + "].docDate", "");
                // The date is stored as "dd.MM.yyyy" text. An empty string or text that does not
                // parse gives a null date instead of failing the whole restore.
                try {
                    if(!date.isEmpty()) {
                        indAttr.docDate = (new SimpleDateFormat("dd.MM.yyyy")).parse(date);
                    } else {
                        indAttr.docDate = null;
                    }
                } catch (ParseException e) {
                    indAttr.docDate = null;
                }
                indAttr.value = mSharedPreferences.getString("AddSaleParams.IndAttr[" + Integer.toString(i) + "].value", "");

                mAddSaleParams.industryAttributes.add(indAttr);
            }
        } catch(Exception ex) {
            // An exception here stops the restore part-way. Fields not yet read keep the values
            // they already had in mAddSaleParams.
            ex.printStackTrace();
        }
    }

    // save add sale context to the SharedPreferences
    private void saveSaleParams() {
        try {
            // Writes every field that restoreSaleParams reads, with the same keys, so the two
            // methods must be changed together.
            final SharedPreferences.Editor editor = mSharedPreferences.edit();

            editor.putString("AddSaleParams.productName", mAddSaleParams.productName);
            // Quantity, price and excise use the same bit-level encoding that restoreSaleParams
            // expects.
            editor.putLong("AddSaleParams.qtyBits", Double.doubleToLongBits(mAddSaleParams.qty));
            editor.putLong("AddSaleParams.priceBits", Double.doubleToLongBits(mAddSaleParams.price));
            editor.putInt("AddSaleParams.taxCode", mAddSaleParams.taxCode);
            editor.putInt("AddSaleParams.measureUnit", mAddSaleParams.measureUnit);
            editor.putInt("AddSaleParams.paymentFormCode", mAddSaleParams.paymentFormCode);
            editor.putInt("AddSaleParams.productTypeCode", mAddSaleParams.productTypeCode);
            editor.putBoolean("AddSaleParams.marked", mAddSaleParams.marked);

            // extended fields
            editor.putString("AddSaleParams.countryOfOrigin", mAddSaleParams.countryOfOrigin);
            editor.putString("AddSaleParams.customsDeclaration", mAddSaleParams.customsDeclaration);
            editor.putString("AddSaleParams.addInfo", mAddSaleParams.addInfo);
            editor.putString("AddSaleParams.additionalAttribute", mAddSaleParams.additionalAttribute);
            editor.putLong("AddSaleParams.exciseAmountBits", Double.doubleToLongBits(mAddSaleParams.exciseAmount));
            editor.putBoolean("AddSaleParams.payAgentPresent", mAddSaleParams.payAgentPresent);

            // MarkedParams
            editor.putString("AddSaleParams.markedParams_mc", mAddSaleParams.markedParams.mc);
            editor.putString("AddSaleParams.markedParams_ean", mAddSaleParams.markedParams.ean);
            editor.putInt("AddSaleParams.markedParams_plannedStatus", mAddSaleParams.markedParams.plannedStatus);
            editor.putInt("AddSaleParams.markedParams_processingMode", mAddSaleParams.markedParams.processingMode);
            editor.putInt("AddSaleParams.markedParams_partNumerator", mAddSaleParams.markedParams.partNumerator);
            editor.putInt("AddSaleParams.markedParams_partDenominator", mAddSaleParams.markedParams.partDenominator);

            // PayAgent params
            editor.putInt("AddSaleParams.payAgent_code", mAddSaleParams.payAgent.code);
            editor.putString("AddSaleParams.payAgent_payingOp", mAddSaleParams.payAgent.payingOp);
            editor.putString("AddSaleParams.payAgent_payingPhone", mAddSaleParams.payAgent.payingPhone);
            editor.putString("AddSaleParams.payAgent_operatorPhone", mAddSaleParams.payAgent.operatorPhone);
            editor.putString("AddSaleParams.payAgent_supplierName", mAddSaleParams.payAgent.supplierName);
            editor.putString("AddSaleParams.payAgent_supplierINN", mAddSaleParams.payAgent.supplierINN);
            editor.putString("AddSaleParams.payAgent_supplierPhone", mAddSaleParams.payAgent.supplierPhone);
            editor.putString("AddSaleParams.payAgent_transfName", mAddSaleParams.payAgent.transfName);
            editor.putString("AddSaleParams.payAgent_transfINN", mAddSaleParams.payAgent.transfINN);
            editor.putString("AddSaleParams.payAgent_transfAddress", mAddSaleParams.payAgent.transfAddress);
            editor.putString("AddSaleParams.payAgent_transfPhone", mAddSaleParams.payAgent.transfPhone);

            // Industrial attributes
            saveIndustryAttributes(editor);

            // All values, including the industry attributes, reach storage in one apply. If an
            // exception is thrown before this point, none of them are written.
            editor.apply();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // save IndustryAttributes to SharedPreferences
    private void saveIndustryAttributes(SharedPreferences.Editor editor) {
        // Takes the caller's editor and does not apply it. Callers such as OnAddButtonClick and
        // saveSaleParams apply it themselves.
        if(editor == null)
            return;
        try {
            String date;
            int count = mAddSaleParams.industryAttributes.size();
            // The count is put before the entries. If an entry throws, the count may already be
            // queued in the editor even though not every entry is.
            editor.putInt("AddSaleParams.IndAttrCount", count);
            for(int i = 0; i < count; i++) {
                editor.putString("AddSaleParams.IndAttr[" + Integer.toString(i) + "].idFOIV", mAddSaleParams.industryAttributes.get(i).idFOIV);
                editor.putString("AddSaleParams.IndAttr[" + Integer.toString(i) + "].docNum", mAddSaleParams.industryAttributes.get(i).docNum);
                // A null date is stored as an empty string, which restoreSaleParams turns back
                // into null. Other dates use the same "dd.MM.yyyy" pattern used for parsing.
                date = mAddSaleParams.industryAttributes.get(i).docDate == null ? "" : (new SimpleDateFormat("dd.MM.yyyy")).format(mAddSaleParams.industryAttributes.get(i).docDate);
                editor.putString("AddSaleParams.IndAttr[" + Integer.toString(i) + "].docDate", date);
                editor.putString("AddSaleParams.IndAttr[" + Integer.toString(i) + "].value", mAddSaleParams.industryAttributes.get(i).value);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    //
    // ActivityResultLauncher by ScanContract()
    //
    private final ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(),
            result -> {
                // Null contents are skipped, so the stored marking code stays unchanged when no
                // code comes back.
                if(result.getContents() != null) {
                    // GS separator is shown as text
                    String markingCode = result.getContents().replace("\u001D", "<0x1D>");

                    // The camera result always goes to the marking code, even for EAN-looking
                    // input, unlike doBarcodeScanner, which separates EAN-13 and EAN-8.
                    mAddSaleParams.markedParams.mc = markingCode;

                    final SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("AddSaleParams.markedParams_mc", mAddSaleParams.markedParams.mc);
                    editor.apply();

                    mAddSaleParamsListViewAdapter.notifyDataSetChanged();
                }
        });

    //
    //  public doBarcodeScanner(barcode)
    //  handles a barcode received from the scanner
    //
    public void doBarcodeScanner(String barcode) {
        // Scans are handled only while the parameter list is visible. In the sale and result
        // states doAddSale hides it, so scans then are dropped.
        if(binding.paramsListView.getVisibility() == ListView.VISIBLE) {
            // The GS replacement happens before the EAN test below, so the same converted text is
            // checked and stored.
            String markingCode = barcode.replace("\u001D", "<0x1D>");

            // An open marking-code dialog takes priority. The scan becomes its input text, and
            // nothing is stored until the user confirms the dialog.
            if (mMarcCodeInputDialog != null) {
                if (mMarcCodeInputDialog.isShow()) {
                    mMarcCodeInputDialog.setInputText(markingCode);
                    return;
                }
            }

            // Checked only when the marking-code dialog is not open. An open EAN dialog receives
            // the scan the same way.
            if (mEanInputDialog != null) {
                if (mEanInputDialog.isShow()) {
                    mEanInputDialog.setInputText(markingCode);
                    return;
                }
            }

            // With no dialog open, scans are stored only for marked items. For unmarked items the
            // scan is ignored.
            if(mAddSaleParams.marked) {
                final SharedPreferences.Editor editor = mSharedPreferences.edit();
                // Collapses every section except the marked one and expands that one, so the field
                // that changes is in view. Only flags that actually change are written to the
                // editor.
                if (mAddSaleParamsListViewAdapter.commonParamsExpanded) {
                    mAddSaleParamsListViewAdapter.commonParamsExpanded = false;
                    editor.putBoolean("AddSaleParams.commonParamsExpanded", false);
                }
                if (mAddSaleParamsListViewAdapter.extParamsExpanded) {
                    mAddSaleParamsListViewAdapter.extParamsExpanded = false;
                    editor.putBoolean("AddSaleParams.extParamsExpanded", false);
                }
                if (!mAddSaleParamsListViewAdapter.markedParamsExpanded) {
                    mAddSaleParamsListViewAdapter.markedParamsExpanded = true;
                    editor.putBoolean("AddSaleParams.markedParamsExpanded", true);
                }
                if (mAddSaleParamsListViewAdapter.payAgentParamsExpanded) {
                    mAddSaleParamsListViewAdapter.payAgentParamsExpanded = false;
                    editor.putBoolean("AddSaleParams.payAgentParamsExpanded", false);
                }
                if (mAddSaleParamsListViewAdapter.indAttrParamsExpanded) {
                    mAddSaleParamsListViewAdapter.indAttrParamsExpanded = false;
                    editor.putBoolean("AddSaleParams.indAttrParamsExpanded", false);
                }

                // A code accepted by either CommonHelper EAN check goes to the EAN field, and
                // anything else to the marking code.
                if(CommonHelper.isEan13(markingCode) || CommonHelper.isEan8(markingCode)) {
                    // this is EAN-13 or EAN-8
                    mAddSaleParams.markedParams.ean = markingCode;
                    editor.putString("AddSaleParams.markedParams_ean", mAddSaleParams.markedParams.ean);
                } else {
                    // this is Marking code
                    mAddSaleParams.markedParams.mc = markingCode;
                    editor.putString("AddSaleParams.markedParams_mc", mAddSaleParams.markedParams.mc);
                }
                editor.apply();

                // One apply stores the section flags and the scanned value together, and the
                // refresh shows both.
                mAddSaleParamsListViewAdapter.notifyDataSetChanged();
            }
        } // if ListView.VISIBLE
    }

    //
    // add new sale
    //
    public void doAddSale() {
        //
        // check add sale parameters
        //
        if(mAddSaleParams.productName.isEmpty()) {
            // Checks run in order and stop at the first failure, which is shown in a message box.
            // An empty product name is the only check made when no pay agent is present.
            MessageBox messageBox = new MessageBox(getActivity().getSupportFragmentManager());
            messageBox.show("", "Не указано наименование товара", 0, null);
            return;
        }
        // When a pay agent is present the supplier INN is required for every type code. Type codes
        // 0 and 1, and codes 2 and 3, each add their own required fields. Other codes need only
        // the supplier INN.
        if(mAddSaleParams.payAgentPresent) {
            if(mAddSaleParams.payAgent.supplierINN.isEmpty()) {
                MessageBox messageBox = new MessageBox(getActivity().getSupportFragmentManager());
                messageBox.show("", "В параметрах платежного агента не указан ИНН поставщика", 0, null);
                return;
            }
            // For type codes 0 and 1 the transfer operator INN, operation name, paying phones,
            // transfer operator name and address must all be filled in.
            if((mAddSaleParams.payAgent.code == 0) || (mAddSaleParams.payAgent.code == 1)) {
                if(mAddSaleParams.payAgent.transfINN.isEmpty()) {
                    MessageBox messageBox = new MessageBox(getActivity().getSupportFragmentManager());
                    messageBox.show("", "В параметрах платежного агента не указан ИНН оператора перевода", 0, null);
                    return;
                }
                if(mAddSaleParams.payAgent.payingOp.isEmpty()) {
                    MessageBox messageBox = new MessageBox(getActivity().getSupportFragmentManager());
                    messageBox.show("", "В параметрах платежного агента не указано наименование операции", 0, null);
                    return;
                }
                if(mAddSaleParams.payAgent.payingPhone.isEmpty()) {
                    MessageBox messageBox = new MessageBox(getActivity().getSupportFragmentManager());
                    messageBox.show("", "Не указаны телефоны платежного агента", 0, null);
                    return;
                }
                if(mAddSaleParams.payAgent.transfName.isEmpty()) {
                    MessageBox messageBox = new MessageBox(getActivity().getSupportFragmentManager());
                    messageBox.show("", "В параметрах платежного агента не указано наименование оператора перевода", 0, null);
                    return;
                }
                if(mAddSaleParams.payAgent.transfAddress.isEmpty()) {
                    MessageBox messageBox = new MessageBox(getActivity().getSupportFragmentManager());
                    messageBox.show("", "В параметрах платежного агента не указан адрес оператора перевода", 0, null);
                    return;
                }
            }
            // For type codes 2 and 3 the paying phones, operator phones, supplier name, supplier
            // INN and supplier phones must be filled in. Supplier INN is already checked above, so
            // this second check never fails here.
            if((mAddSaleParams.payAgent.code == 2) || (mAddSaleParams.payAgent.code == 3)) {
                if(mAddSaleParams.payAgent.payingPhone.isEmpty()) {
                    MessageBox messageBox = new MessageBox(getActivity().getSupportFragmentManager());
                    messageBox.show("", "Не указаны телефоны платежного агента", 0, null);
                    return;
                }
                if(mAddSaleParams.payAgent.operatorPhone.isEmpty()) {
                    MessageBox messageBox = new MessageBox(getActivity().getSupportFragmentManager());
                    messageBox.show("", "В параметрах платежного агента не указаны телефоны оператора по приему платежей", 0, null);
                    return;
                }
                if(mAddSaleParams.payAgent.supplierName.isEmpty()) {
                    MessageBox messageBox = new MessageBox(getActivity().getSupportFragmentManager());
                    messageBox.show("", "В параметрах платежного агента не указано наименование поставщика", 0, null);
                    return;
                }
                if(mAddSaleParams.payAgent.supplierINN.isEmpty()) {
                    MessageBox messageBox = new MessageBox(getActivity().getSupportFragmentManager());
                    messageBox.show("", "В параметрах платежного агента не указан ИНН поставщика", 0, null);
                    return;
                }
                if(mAddSaleParams.payAgent.supplierPhone.isEmpty()) {
                    MessageBox messageBox = new MessageBox(getActivity().getSupportFragmentManager());
                    messageBox.show("", "В параметрах платежного агента не указаны телефоны поставщика", 0, null);
                    return;
                }
            }
        }

        //
        // change activity elements status
        //
        mHomeButtonEnabled = false;
        // Home is turned off just before this line, which makes the system back callback and the
        // toolbar home handler swallow navigation until the posted result sets it back to true.
        miSetToDefaults.setVisible(false);

        // Cleared before the run so the report holds only this sale. It is filled and shown by the
        // posted update.
        mReport.clear();

        // The editor list is hidden before the call. This also stops doBarcodeScanner from
        // changing parameters while the sale is in progress.
        binding.paramsListView.setVisibility(ListView.INVISIBLE);
        binding.reportListView.setVisibility(ListView.INVISIBLE);
        binding.procTextLabel.setVisibility(TextView.VISIBLE);
        binding.procTextLabel.setText("Добавление покупки ...");
        binding.procTextLabel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        // The add and back buttons are hidden, so the user cannot start a second sale or leave
        // until the result arrives.
        binding.progressBar.setVisibility(ProgressBar.VISIBLE);
        binding.addSaleButton.setVisibility(Button.INVISIBLE);
        binding.backButton.setVisibility(Button.INVISIBLE);

        //
        // run add sale
        //

        mConnParams.readTimeoutConstant = 1000;
        // A read timeout of 1000 is set on the shared connection params before each call. The
        // callback receives shift, cheque and purchase numbers, sums, a success flag and an error
        // message.
        KKTHelper.addSale(mConnParams, mAddSaleParams, new KKTHelper.AddSaleResult() {
            @Override public void onResult(int shiftNum, int chequeNum, int purchaseNum,
                                           double taxSum, double purchaseSum, double chequeSum,
                                           boolean result_code, int fr_error_code, final String error_message) {
                // mAddSaleResult is set here, before the UI update is posted, so the back button
                // logic sees the latest outcome once it becomes visible.
                final boolean result = result_code;
                mAddSaleResult = result;
                final String err;
                // Report rows are built in the callback, but they are added to mReport only inside
                // the posted Runnable, so the adapter's list changes on the main thread.
                final ArrayList<ReportItem> rows = new ArrayList<ReportItem>();

                if (result) {
                    err = "";
                    rows.add(new ReportItem("Покупка добавлена", "", true));
                    rows.add(new ReportItem("", ""));
                    rows.add(new ReportItem("Номер смены", Integer.toString(shiftNum)));
                    rows.add(new ReportItem("Номер чека", Integer.toString(chequeNum)));
                    rows.add(new ReportItem("Номер покупки", Integer.toString(purchaseNum)));
                    // Money values are formatted with "0.00". For example, a purchase sum of 12.5
                    // is shown as "12.50".
                    rows.add(new ReportItem("Сумма покупки", new DecimalFormat("0.00").format(purchaseSum)));
                    rows.add(new ReportItem("Сумма налога", new DecimalFormat("0.00").format(taxSum)));
                    rows.add(new ReportItem("Сумма чека", new DecimalFormat("0.00").format(chequeSum)));
                    rows.add(new ReportItem("", ""));
                } else {
                    // Messages containing "failed to connect" or "read timeout", in any letter
                    // case, are replaced with a generic no-connection text. Other messages are
                    // shown after a fixed prefix.
                    if((error_message.toUpperCase().contains("failed to connect".toUpperCase())) ||
                            (error_message.toUpperCase().contains("read timeout".toUpperCase())))
                        err = "Не удалось добавить покупку\n\nНет связи с ККТ";
                    else
                        err = "Не удалось добавить покупку\n\n" + error_message;
                }

                try {
                    // Waits 500 ms on the thread that delivers the result before the screen update
                    // is posted. An interrupt during the wait is ignored.
                    Thread.sleep(500);
                } catch (Exception ex) {
                }

                // The screen changes are posted to the main looper so they run on the main thread,
                // whichever thread delivers the result. result and err are final copies so this
                // Runnable can read them.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override public void run() {
                        // If the view was destroyed while the call ran, only the home flag is
                        // restored, so navigation works again, and no views are touched.
                        if(binding == null) {
                            mHomeButtonEnabled = true;
                            return;
                        }
                        binding.progressBar.setVisibility(ProgressBar.INVISIBLE);
                        binding.backButton.setVisibility(Button.VISIBLE);
                        // On success the text label is hidden and the report list shown. The back
                        // button is then constrained below the report list so it follows that
                        // list's height.
                        if(result) {
                            binding.procTextLabel.setVisibility(TextView.INVISIBLE);
                            binding.reportListView.setVisibility(ListView.VISIBLE);
                            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams)binding.backButton.getLayoutParams();
                            ll.topToBottom = R.id.reportListView;
                            binding.backButton.setLayoutParams(ll);

                            mReport.addAll(rows);
                            mReportItemArrayAdapter.notifyDataSetChanged();
                        } else {
                            // On failure the error text replaces the progress caption, and the
                            // back button is constrained below that label.
                            binding.procTextLabel.setText(err);
                            ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams)binding.backButton.getLayoutParams();
                            ll.topToBottom = R.id.proc_text_label;
                            binding.backButton.setLayoutParams(ll);
                        }
                        // Navigation is allowed again only after all views reflect the result, so
                        // the screen cannot be left half-updated.
                        mHomeButtonEnabled = true;
                    }
                });
            }
        });
    }
}
