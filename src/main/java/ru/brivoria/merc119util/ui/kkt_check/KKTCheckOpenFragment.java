/*
 * Shows an editable list of parameters for opening a receipt on a fiscal register, stores every
 * edit in SharedPreferences under "OpenCheckParams.*" keys, and on request passes them to
 * KKTHelper.openCheck and shows the outcome. onCreateView loads the app-wide cashier, then
 * restoreCheckParams fills the one OpenCheckParams object that the list adapter, the edit dialogs
 * and the open call all read and change in place. A row click is dispatched by the row's parameter
 * name to a choice, text, number or date dialog; an accepted result updates the object, writes
 * that one key and refreshes the list. While an open is running, mHomeButtonEnabled is false, and
 * it stays false until the result has been drawn, which blocks both system Back and the toolbar Up
 * item.
 */
package ru.brivoria.merc119util.ui.kkt_check;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktCheckOpenBinding;
import ru.brivoria.merc119util.fr.CashierInfo;
import ru.brivoria.merc119util.fr.CheckType;
import ru.brivoria.merc119util.fr.CorrectionType;
import ru.brivoria.merc119util.fr.Country;
import ru.brivoria.merc119util.fr.IndustryAttribute;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.OpenCheckParams;
import ru.brivoria.merc119util.fr.PersonIdentDoc;
import ru.brivoria.merc119util.fr.TaxSystem;
import ru.brivoria.merc119util.ui.dialogs.IndAttrInputDialog;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.NumInputDialog;
import ru.brivoria.merc119util.ui.dialogs.SimpleChoiceDialog;
import ru.brivoria.merc119util.ui.dialogs.TextInputDialog;
import ru.brivoria.merc119util.ui.report.ReportItem;
import ru.brivoria.merc119util.ui.report.ReportItemArrayAdapter;

/**
 * The activity's navigation view is disabled from onCreate to onDestroy, so the screen is left
 * only through system Back, the toolbar Up item, or the back button after a successful open.
 */
public class KKTCheckOpenFragment extends Fragment {

    /**
     * Null between onDestroyView and the next onCreateView; code that can run after the view is
     * gone, such as the runnable posted with the open result, checks it before touching any view.
     */
    private FragmKktCheckOpenBinding  binding;
    private SharedPreferences mSharedPreferences;
    /**
     * Registered with the view lifecycle owner in onCreateView, so its menu item exists only while
     * the fragment's view exists and is removed together with it.
     */
    private FragMenuProvider mFragMenuProvider;
    /**
     * Assigned only in FragMenuProvider.onCreateMenu; doOpenCheck and the back button hide and
     * show it, so both rely on the menu having been created before they run.
     */
    private MenuItem miSetToDefaults;

    /**
     * Cashier name and INN read from the app settings, with resource strings as fallbacks; used as
     * the default when no per-check cashier is stored, and reapplied when the defaults menu item
     * resets the parameters.
     */
    CashierInfo mCashierInfo;
    /**
     * Built from preferences once per view; doOpenCheck changes readTimeoutConstant on this same
     * object before every open call.
     */
    KKTConnectionParams mConnParams;
    /**
     * The single parameter object shared by the adapter, the dialogs, the save and restore methods
     * and the open call; it is changed field by field and never replaced, so the adapter's
     * reference to it stays valid.
     */
    private OpenCheckParams mOpenCheckParams = new OpenCheckParams();
    /**
     * Renders mOpenCheckParams as rows grouped in sections and holds the per-section expanded
     * flags that the row click listener toggles.
     */
    OpenCheckParamsListViewAdapter mOpenCheckParamsListViewAdapter;
    /**
     * Backing list of mReportItemArrayAdapter; cleared when an open starts and refilled only on
     * the main thread after a successful result.
     */
    ArrayList<ReportItem> mReport;
    ReportItemArrayAdapter mReportItemArrayAdapter;

    /**
     * Result of the most recent open; the back button uses it to choose between leaving the screen
     * and going back to the parameter form.
     */
    private boolean mOpenCheckResult = false;
    /**
     * False from the start of doOpenCheck until the posted result runnable finishes; read by
     * OnSysBackPressedCallback and FragMenuProvider.onMenuItemSelected to ignore Back and Up
     * meanwhile.
     */
    private boolean mHomeButtonEnabled = true;
    /**
     * Created in onCreate and removed in onDestroy; it is registered without a lifecycle owner, so
     * the explicit removal is what detaches it.
     */
    OnSysBackPressedCallback mSysBackPressedCallback = null;


    /**
     * Takes no arguments because every setting shown by the fragment comes from SharedPreferences.
     */
    public static KKTCheckOpenFragment newInstance() {
        return new KKTCheckOpenFragment();
    }

    /**
     * The order of steps matters: mSharedPreferences must be set before mCashierInfo is read,
     * mCashierInfo before restoreCheckParams, which uses it as the cashier fallback, and restore
     * before the adapter is built so the first rows show loaded values.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FragmKktCheckOpenBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Установим общий оброботчик меню для фрагмента
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mFragMenuProvider = new FragMenuProvider();
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        // Progress bar and status label stay hidden or empty until doOpenCheck switches the screen
        // to its progress layout.
        binding.progressBar.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("");

        mCashierInfo = new CashierInfo();
        // The resource string is used only when the "cashier_name" key is absent; the INN on the
        // next line works the same way.
        mCashierInfo.cashierName = mSharedPreferences.getString("cashier_name", getResources().getString(R.string.app_setup_cashier_name_def_val));
        mCashierInfo.cashierINN = mSharedPreferences.getString("cashier_inn", getResources().getString(R.string.app_setup_cashier_inn_def_val));

        // Must come after mCashierInfo is filled, otherwise the cashier fallback values read
        // inside restore would be null.
        restoreCheckParams();

        mOpenCheckParamsListViewAdapter = new OpenCheckParamsListViewAdapter(getContext(), mOpenCheckParams);
        // Each section's expanded state is read back with its own default: common and correction
        // sections start expanded, the other six collapsed; a header click flips the flag and
        // writes it back under the same key.
        mOpenCheckParamsListViewAdapter.commonParamsExpanded = mSharedPreferences.getBoolean("OpenCheckParams.commonParamsExpanded", true);
        mOpenCheckParamsListViewAdapter.extParamsExpanded = mSharedPreferences.getBoolean("OpenCheckParams.extParamsExpanded", false);
        mOpenCheckParamsListViewAdapter.correctionParamsExpanded = mSharedPreferences.getBoolean("OpenCheckParams.correctionParamsExpanded", true);
        mOpenCheckParamsListViewAdapter.cashierParamsExpanded = mSharedPreferences.getBoolean("OpenCheckParams.cashierParamsExpanded", false);
        mOpenCheckParamsListViewAdapter.buyerParamsExpanded = mSharedPreferences.getBoolean("OpenCheckParams.buyerParamsExpanded", false);
        mOpenCheckParamsListViewAdapter.userAttrParamsExpanded = mSharedPreferences.getBoolean("OpenCheckParams.userAttrParamsExpanded", false);
        mOpenCheckParamsListViewAdapter.orcAttrParamsExpanded = mSharedPreferences.getBoolean("OpenCheckParams.orcAttrParamsExpanded", false);
        mOpenCheckParamsListViewAdapter.indAttrParamsExpanded = mSharedPreferences.getBoolean("OpenCheckParams.indAttrParamsExpanded", false);
        // Buttons inside a row report only the row position; both listeners look up the Parameter
        // at that position through the list view.
        mOpenCheckParamsListViewAdapter.onClearButtonClickListener = new OnClearButtonClick();
        mOpenCheckParamsListViewAdapter.onAddButtonClickListener = new OnAddButtonClick();
        binding.paramsListView.setAdapter(mOpenCheckParamsListViewAdapter);
        binding.paramsListView.setDivider(null);
        // Every row click, header or field, goes through AdapterViewOnItemClickListener, which
        // dispatches on the row's parameter name.
        binding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());

        mReport = new ArrayList<ReportItem>();
        // The adapter wraps mReport itself, so adding to mReport and calling notifyDataSetChanged
        // is how result rows become visible.
        mReportItemArrayAdapter = new ReportItemArrayAdapter(getActivity(), R.layout.report_item, mReport);
        binding.reportListView.setAdapter(mReportItemArrayAdapter);

        mConnParams = new KKTConnectionParams();
        // Reads the connection settings from the same preferences; the read timeout loaded here is
        // overwritten by doOpenCheck before each call.
        mConnParams.fromPreferences(mSharedPreferences);


        binding.openCheckButton.setOnClickListener(new OpenCheckButtonOnClickListener());
        // The back button is hidden until a result has been shown; doOpenCheck hides it again and
        // the result runnable makes it visible.
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        return root;
    }

    /**
     * Runs before onCreateView, so the Back callback and the disabled navigation view are in place
     * before the form appears.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created enabled, so while the fragment exists system Back always reaches
        // handleOnBackPressed instead of the default handling.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);
        ((MainActivity)getActivity()).navViewDisable();
    }

    /**
     * Undoes both steps of onCreate: the Back callback is detached and the navigation view is
     * enabled again.
     */
    @Override
    public void onDestroy() {
        // Needed because the callback was added without a lifecycle owner and would otherwise stay
        // registered with the activity's dispatcher.
        mSysBackPressedCallback.remove();
        ((MainActivity)getActivity()).navViewEnable();
        super.onDestroy();
    }

    /**
     * Only delegates; nothing of the form is restored from the bundle, since the parameters come
     * back from SharedPreferences in onCreateView.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed view tree; the posted result runnable tests for
        // this null and then skips all view updates.
        binding = null;
    }

    /**
     * Checks one precondition, switches the screen to a progress layout, then calls
     * KKTHelper.openCheck with a callback that builds the report rows and posts the view update to
     * the main thread.
     */
    public void doOpenCheck() {
        // Opening without printing needs an e-mail recipient: with printDoc false and sendCheckTo
        // "" the method shows the message and returns with no view change and no call; with
        // printDoc true it continues whatever sendCheckTo holds.
        if(mOpenCheckParams.printDoc == false && mOpenCheckParams.sendCheckTo.isEmpty() == true) {
            MessageBox msgBox = new MessageBox(getActivity().getSupportFragmentManager());
            msgBox.show("", "Не указан E-mail получателя", 0, null);
            return;
        }

        // From here until the posted runnable sets it back to true, system Back and toolbar Up are
        // ignored.
        mHomeButtonEnabled = false;

        // Hiding the defaults item keeps the parameters from being reset while the open is
        // running; the back button shows it again after a failure.
        miSetToDefaults.setVisible(false);
        // Old rows are dropped before the new attempt; the adapter is not notified here because
        // the report list is hidden until it is refilled.
        mReport.clear();
        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.reportListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Открытие чека ...");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.openCheckButton.setVisibility(View.INVISIBLE);
        binding.backButton.setVisibility(View.INVISIBLE);

        // 1 * 1000 gives 1000; because mConnParams is kept for the life of the view, this value
        // also stays in force for later opens and the one loaded from preferences is not read
        // again.
        mConnParams.readTimeoutConstant = 1 * 1000;

        // The callback computes the result rows and message on whatever thread calls it and
        // touches no view until it posts to the main thread.
        KKTHelper.OpenCheckResult thisCallsBack = new KKTHelper.OpenCheckResult() {
            @Override
            public void onResult(String checkID, int shiftNum, int checkNum, boolean result, int code, String errorText) {
                // Stored before anything is posted, so the back button already sees the outcome by
                // the time it becomes visible.
                KKTCheckOpenFragment.this.mOpenCheckResult = result;
                String err = "";
                // Rows are collected in a local list and added to mReport only inside the
                // main-thread runnable, so the adapter's backing list is never changed from
                // another thread.
                final ArrayList<ReportItem> rows = new ArrayList<ReportItem>();
                if(result == true) {
                    // The success report is a heading row, a blank row, the check ID, the shift
                    // and check numbers as decimal text, and a closing blank row; for example
                    // shiftNum 12 becomes "12".
                    rows.add(new ReportItem("Чек успешно открыт", "", true));
                    rows.add(new ReportItem("", ""));
                    rows.add(new ReportItem("ID чека", checkID));
                    rows.add(new ReportItem("Номер смены", Integer.toString(shiftNum)));
                    rows.add(new ReportItem("Номер чека", Integer.toString(checkNum)));
                    rows.add(new ReportItem("", ""));

                } else {
                    // Both sides are uppercased, so the match ignores case: an errorText of "Read
                    // Timeout on port" contains "READ TIMEOUT" and gets the fixed no-connection
                    // message, while any other text is appended after the fixed heading and a
                    // blank line.
                    if (errorText.toUpperCase().contains("failed to connect".toUpperCase()) == true ||
                            errorText.toUpperCase().contains("read timeout".toUpperCase()) == true) {
                        err = "Не удалось открыть чек\n\nНет связи с ККТ";
                    } else {
                        err = "Не удалось открыть чек\n\n" + errorText;
                    }
                }
                // Waits half a second on the thread that delivered the result before posting; an
                // interruption is swallowed and does not change the result.
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {}

                // err is assigned in several branches, so it cannot be captured by the inner
                // Runnable; this single-assignment copy can.
                String serr = err;
                // The result may arrive on a thread other than the main one, so every view change
                // is posted to the main thread's message queue.
                // mHomeButtonEnabled is set back to true only inside this runnable, so Back and Up
                // stay blocked until the result is actually on screen.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The view was destroyed while the result was pending; the flag is still
                        // reset so Back and Up are not left blocked.
                        if(binding == null) {
                            mHomeButtonEnabled = true;
                            return;
                        }
                        binding.progressBar.setVisibility(View.INVISIBLE);
                        binding.backButton.setVisibility(View.VISIBLE);
                        // result is the callback's parameter captured by the runnable; the
                        // branches differ in which view stays visible and where the back button is
                        // anchored.
                        if(result == true) {
                            binding.procTextLabel.setVisibility(View.INVISIBLE);
                            binding.reportListView.setVisibility(View.VISIBLE);
                            // Anchors the back button below the report list so it sits under the
                            // visible content; the failure branch anchors it below the status
                            // label.
                            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.backButton.getLayoutParams();
                            lp.topToBottom = binding.reportListView.getId();
                            binding.backButton.setLayoutParams(lp);
                            // Only now does mReport get the new rows, and the notify call makes
                            // the adapter draw them.
                            mReport.addAll(rows);
                            mReportItemArrayAdapter.notifyDataSetChanged();
                        } else {
                            // The label, made visible in doOpenCheck, stays visible and now shows
                            // the error text in place of the progress message.
                            binding.procTextLabel.setText(serr);
                            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.backButton.getLayoutParams();
                            lp.topToBottom = binding.procTextLabel.getId();
                            binding.backButton.setLayoutParams(lp);
                        }
                        mHomeButtonEnabled = true;
                    }
                });
            }
        };

        // Called last, after the screen has switched to progress mode and the callback is built,
        // so a result cannot arrive before the views it restores are in their progress state.
        KKTHelper.openCheck(mConnParams, mOpenCheckParams, thisCallsBack);
    }

    /**
     * Fills every field of mOpenCheckParams from its key, with a default for absent keys; the key
     * names must match those written by saveCheckParams, the row dialogs and the clear buttons,
     * since each writes them separately. One try covers the whole body, so an exception, such as
     * ClassCastException when a key holds another type, is logged and the remaining fields keep
     * their current values.
     */
    private void restoreCheckParams() {
        try {
            mOpenCheckParams.printDoc = mSharedPreferences.getBoolean("OpenCheckParams.printDoc", true);
            // checkType and taxSystem are stored as the selected position in their choice lists, 0
            // when the key is absent.
            mOpenCheckParams.checkType = mSharedPreferences.getInt("OpenCheckParams.checkType", 0);
            mOpenCheckParams.taxSystem = mSharedPreferences.getInt("OpenCheckParams.taxSystem", 0);
            mOpenCheckParams.address = mSharedPreferences.getString("OpenCheckParams.address", "");
            mOpenCheckParams.location = mSharedPreferences.getString("OpenCheckParams.location", "");
            mOpenCheckParams.automatNum = mSharedPreferences.getString("OpenCheckParams.automatNum", "");
            mOpenCheckParams.senderEmail = mSharedPreferences.getString("OpenCheckParams.senderEmail", "");
            mOpenCheckParams.sendCheckTo = mSharedPreferences.getString("OpenCheckParams.sendCheckTo", "");
            mOpenCheckParams.additionalProps = mSharedPreferences.getString("OpenCheckParams.additionalProps", "");

            mOpenCheckParams.correctionInfo.correctionType = mSharedPreferences.getInt("OpenCheckParams.correctionType", 0);
            // Dates are kept as text in the dd.MM.yyyy pattern; an empty string stands for no date
            // and gives null, and text that does not parse also gives null instead of aborting the
            // restore.
            String sDate = mSharedPreferences.getString("OpenCheckParams.correctionCauseDocDate", "");
            try {
                if (!sDate.isEmpty()) {
                    mOpenCheckParams.correctionInfo.causeDocDate = new SimpleDateFormat("dd.MM.yyyy").parse(sDate);
                } else {
                    mOpenCheckParams.correctionInfo.causeDocDate = null;
                }
            } catch (ParseException ex) {
                mOpenCheckParams.correctionInfo.causeDocDate = null;
            }
            mOpenCheckParams.correctionInfo.causeDocNum = mSharedPreferences.getString("OpenCheckParams.correctionCauseDocNum", "");

            // When no per-check cashier was ever stored, the app-wide cashier from mCashierInfo is
            // used.
            mOpenCheckParams.cashier.cashierName = mSharedPreferences.getString("OpenCheckParams.cashierName", mCashierInfo.cashierName);
            mOpenCheckParams.cashier.cashierINN = mSharedPreferences.getString("OpenCheckParams.cashierINN", mCashierInfo.cashierINN);


            mOpenCheckParams.buyer.name = mSharedPreferences.getString("OpenCheckParams.buyerName", "");
            mOpenCheckParams.buyer.inn = mSharedPreferences.getString("OpenCheckParams.buyerInn", "");
            mOpenCheckParams.buyer.address = mSharedPreferences.getString("OpenCheckParams.buyerAddress", "");
            sDate = mSharedPreferences.getString("OpenCheckParams.buyerBirthday", "");
            try {
                if (!sDate.isEmpty()) {
                    mOpenCheckParams.buyer.birthday = new SimpleDateFormat("dd.MM.yyyy").parse(sDate);
                } else {
                    mOpenCheckParams.buyer.birthday = null;
                }
            } catch (ParseException ex) {
                mOpenCheckParams.buyer.birthday = null;
            }
            mOpenCheckParams.buyer.docData = mSharedPreferences.getString("OpenCheckParams.buyerDocData", "");
            mOpenCheckParams.buyer.citizenship = mSharedPreferences.getString("OpenCheckParams.buyerCitizenship", "");
            mOpenCheckParams.buyer.docType = mSharedPreferences.getString("OpenCheckParams.buyerDocType", "");

            mOpenCheckParams.userAttr.name = mSharedPreferences.getString("OpenCheckParams.userAttrName", "");
            mOpenCheckParams.userAttr.value = mSharedPreferences.getString("OpenCheckParams.userAttrValue", "");

            // The ORC time on the next lines uses a pattern with hours and minutes, unlike the
            // other dates, and must match the pattern used when it is written.
            mOpenCheckParams.orcAttribute.id = mSharedPreferences.getInt("OpenCheckParams.orcAttributeID", 0);
            sDate = mSharedPreferences.getString("OpenCheckParams.orcAttributeTime", "");
            try {
                if (!sDate.isEmpty()) {
                    mOpenCheckParams.orcAttribute.time = new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(sDate);
                } else {
                    mOpenCheckParams.orcAttribute.time = null;
                }
            } catch (ParseException ex) {
                mOpenCheckParams.orcAttribute.time = null;
            }
            mOpenCheckParams.orcAttribute.value = mSharedPreferences.getString("OpenCheckParams.orcAttrValue", "");

            // Отраслевые реквизиты
            mOpenCheckParams.industryAttributes.clear();
            // The list was cleared just above so repeated calls do not append duplicates; with
            // IndAttrCount 2 the keys IndAttr[0].* and IndAttr[1].* are read, and any higher-index
            // keys left from a longer earlier list are ignored.
            int indAttrCount = mSharedPreferences.getInt("OpenCheckParams.IndAttrCount", 0);
            for (int i = 0; i < indAttrCount; i++) {
                IndustryAttribute ia = new IndustryAttribute();
                ia.idFOIV = mSharedPreferences.getString("OpenCheckParams.IndAttr[" + Integer.toString(i) + "].idFOIV", "");
                ia.docNum = mSharedPreferences.getString("OpenCheckParams.IndAttr[" + Integer.toString(i) + "].docNum", "");
                String docDate = mSharedPreferences.getString("OpenCheckParams.IndAttr[" + Integer.toString(i) + "].docDate", "");
                try {
                    if (!docDate.isEmpty()) {
                        ia.docDate = new SimpleDateFormat("dd.MM.yyyy").parse(docDate);
                    } else {
                        ia.docDate = null;
                    }
                } catch (ParseException ex) {
                    ia.docDate = null;
                }
                ia.value = mSharedPreferences.getString("OpenCheckParams.IndAttr[" + Integer.toString(i) + "].value", "");

                mOpenCheckParams.industryAttributes.add(ia);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes every field in one editor and one apply; it is called only by the defaults menu item,
     * while the row dialogs and clear buttons write single keys. An exception before apply is
     * logged and nothing from this call is stored.
     */
    private void saveCheckParams() {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("OpenCheckParams.printDoc", mOpenCheckParams.printDoc);
            editor.putInt("OpenCheckParams.checkType", mOpenCheckParams.checkType);
            editor.putInt("OpenCheckParams.taxSystem", mOpenCheckParams.taxSystem);
            editor.putString("OpenCheckParams.address", mOpenCheckParams.address);
            editor.putString("OpenCheckParams.location", mOpenCheckParams.location);
            editor.putString("OpenCheckParams.automatNum", mOpenCheckParams.automatNum);
            editor.putString("OpenCheckParams.senderEmail", mOpenCheckParams.senderEmail);
            editor.putString("OpenCheckParams.sendCheckTo", mOpenCheckParams.sendCheckTo);
            editor.putString("OpenCheckParams.additionalProps", mOpenCheckParams.additionalProps);

            editor.putInt("OpenCheckParams.correctionType", mOpenCheckParams.correctionInfo.correctionType);
            // A null date is written as "" which restoreCheckParams turns back into null, so
            // having no date survives the round trip.
            editor.putString("OpenCheckParams.correctionCauseDocDate",
                    mOpenCheckParams.correctionInfo.causeDocDate == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(mOpenCheckParams.correctionInfo.causeDocDate));
            editor.putString("OpenCheckParams.correctionCauseDocNum", mOpenCheckParams.correctionInfo.causeDocNum);

            editor.putString("OpenCheckParams.cashierName", mOpenCheckParams.cashier.cashierName);
            editor.putString("OpenCheckParams.cashierINN",  mOpenCheckParams.cashier.cashierINN);


            editor.putString("OpenCheckParams.buyerName", mOpenCheckParams.buyer.name);
            editor.putString("OpenCheckParams.buyerInn", mOpenCheckParams.buyer.inn);
            editor.putString("OpenCheckParams.buyerAddress", mOpenCheckParams.buyer.address);
            editor.putString("OpenCheckParams.buyerBirthday", mOpenCheckParams.buyer.birthday == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(mOpenCheckParams.buyer.birthday));
            editor.putString("OpenCheckParams.buyerDocData", mOpenCheckParams.buyer.docData);
            editor.putString("OpenCheckParams.buyerCitizenship", mOpenCheckParams.buyer.citizenship);
            editor.putString("OpenCheckParams.buyerDocType", mOpenCheckParams.buyer.docType);
            editor.putString("OpenCheckParams.userAttrName", mOpenCheckParams.userAttr.name);
            editor.putString("OpenCheckParams.userAttrValue", mOpenCheckParams.userAttr.value);
            editor.putInt("OpenCheckParams.orcAttributeID", mOpenCheckParams.orcAttribute.id);
            // Written with the same hours-and-minutes pattern that restoreCheckParams parses;
            // changing one side alone would make the stored time read back as null.
            editor.putString("OpenCheckParams.orcAttributeTime", mOpenCheckParams.orcAttribute.time == null ? "" : new SimpleDateFormat("dd.MM.yyyy HH:mm").format(mOpenCheckParams.orcAttribute.time));
            editor.putString("OpenCheckParams.orcAttrValue", mOpenCheckParams.orcAttribute.value);

            // The industry attributes go into this same editor, so all parameters land in the
            // single apply below.
            saveIndustryAttributes(editor);

            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts the count and four string keys per attribute into the caller's editor without applying
     * it, so the caller must call apply; a null editor is ignored. With 3 attributes it writes
     * IndAttrCount 3 and twelve keys IndAttr[0].* to IndAttr[2].*; keys beyond the new count are
     * not removed, and restore never reads them.
     */
    private void saveIndustryAttributes(SharedPreferences.Editor editor) {
        if(editor == null) return;
        try {
            // Отраслевые реквизиты
            int indAttrCount = mOpenCheckParams.industryAttributes.size();
            // The count is written first; restoreCheckParams reads exactly this many indexed
            // entries, so it governs which of the indexed keys are used.
            editor.putInt("OpenCheckParams.IndAttrCount", indAttrCount);
            for (int i = 0; i < indAttrCount; i++) {
                editor.putString("OpenCheckParams.IndAttr[" + Integer.toString(i) + "].idFOIV", mOpenCheckParams.industryAttributes.get(i).idFOIV);
                editor.putString("OpenCheckParams.IndAttr[" + Integer.toString(i) + "].docNum", mOpenCheckParams.industryAttributes.get(i).docNum);
                editor.putString("OpenCheckParams.IndAttr[" + Integer.toString(i) + "].docDate",
                        mOpenCheckParams.industryAttributes.get(i).docDate == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(mOpenCheckParams.industryAttributes.get(i).docDate));
                editor.putString("OpenCheckParams.IndAttr[" + Integer.toString(i) + "].value", mOpenCheckParams.industryAttributes.get(i).value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the industry attribute row has an action; add clicks from any other row do nothing.
     */
    private class OnAddButtonClick implements OpenCheckParamsListViewAdapter.AddButtonClickListener {
        @Override
        public void onClick(View view, int position) {
            // The position is the adapter position reported by the row, mapped back to its
            // Parameter through the list view.
            OpenCheckParamsListViewAdapter.Parameter param = (OpenCheckParamsListViewAdapter.Parameter)binding.paramsListView.getItemAtPosition(position);
            if(param.name.equals("IndAttrCount")) {
                IndAttrInputDialog inputDialog = new IndAttrInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                // A fresh attribute for each dialog, so the object the dialog fills can be
                // appended directly without being shared with an earlier entry.
                inputDialog.indAttr = new IndustryAttribute();
                inputDialog.showDialog(new IndAttrInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(IndAttrInputDialog dlg, int result) {
                        // On result 1 the attribute is appended and the whole list is saved again,
                        // count and all indexed keys, through saveIndustryAttributes.
                        if(result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.industryAttributes.add(dlg.indAttr);
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            saveIndustryAttributes(editor);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Each branch puts one field into its empty state, null for dates and "" for codes, writes the
     * matching key at once and refreshes the list; these are the same empty forms
     * restoreCheckParams produces for missing values.
     */
    private class OnClearButtonClick implements OpenCheckParamsListViewAdapter.ClearButtonClickListener {
        @Override
        public void onClick(View view, int position) {
            OpenCheckParamsListViewAdapter.Parameter param = (OpenCheckParamsListViewAdapter.Parameter)binding.paramsListView.getItemAtPosition(position);
            // The names compared here are the adapter's row names, which differ from the
            // preference keys written in each branch.
            if(param.name.equals("correctionInfo.causeDocDate")) {
                mOpenCheckParams.correctionInfo.causeDocDate = null;
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("OpenCheckParams.correctionCauseDocDate", "");
                editor.apply();
                mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
            } else if(param.name.equals("buyerBirthday")) {
                mOpenCheckParams.buyer.birthday = null;
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("OpenCheckParams.buyerBirthday", "");
                editor.apply();
                mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
            } else if(param.name.equals("buyerCitizenship")) {
                mOpenCheckParams.buyer.citizenship = "";
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("OpenCheckParams.buyerCitizenship", "");
                editor.apply();
                mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
            } else if(param.name.equals("buyerDocType")) {
                mOpenCheckParams.buyer.docType = "";
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("OpenCheckParams.buyerDocType", "");
                editor.apply();
                mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
            } else if(param.name.equals("OrcAttrTime")) {
                mOpenCheckParams.orcAttribute.time = null;
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("OpenCheckParams.orcAttributeTime", "");
                editor.apply();
                mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
            } else if(param.name.equals("IndAttrCount")) {
                // Asks for confirmation first; only a result of 2 clears the list. Just the count
                // is reset to 0, so the indexed keys remain but restore reads none of them.
                MessageBox msgBox = new MessageBox(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                msgBox.show("Подтверждение", "\nОчистить список отраслевых реквизитов?\n", 2, new MessageBox.MessageBoxResultListener() {
                    @Override
                    public void onResultListener(MessageBox dlg, int result) {
                        if(result == 2) {
                            mOpenCheckParams.industryAttributes.clear();
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putInt("OpenCheckParams.IndAttrCount", 0);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * The back button is visible only after a result: after a success it leaves the screen, after
     * a failure it returns to the parameter form so the user can edit and retry.
     */
    private class BackButtonOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            // The success path goes through the navigation controller; onDestroy then enables the
            // navigation view again.
            if(KKTCheckOpenFragment.this.mOpenCheckResult == true) {
                ((MainActivity) KKTCheckOpenFragment.this.getActivity()).getNavController().navigateUp();
            } else {
                // Restores the form: back button hidden, open button and parameter list shown,
                // status label emptied, defaults item shown again; the report list stays hidden
                // because a failed open never showed it.
                binding.backButton.setVisibility(View.INVISIBLE);
                binding.openCheckButton.setVisibility(View.VISIBLE);
                binding.paramsListView.setVisibility(View.VISIBLE);
                binding.procTextLabel.setText("");
                binding.openCheckButton.setText("Открыть чек");
                miSetToDefaults.setVisible(true);
            }
        }
    }

    /**
     * Adds the single defaults menu item and intercepts the toolbar Up item while an open is
     * running.
     */
    public class FragMenuProvider implements MenuProvider
    {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater)
        {
            // Added with a title only and no ID; its clicks are handled by its own listener, not
            // by onMenuItemSelected, which checks only the Up item.
            KKTCheckOpenFragment.this.miSetToDefaults = menu.add("По умолчанию");
            KKTCheckOpenFragment.this.miSetToDefaults.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    MessageBox msgBox = new MessageBox(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                    msgBox.show("Подтверждение", "\nУстановить параметры по умолчанию?\n", 2, new MessageBox.MessageBoxResultListener() {
                        @Override
                        public void onResultListener(MessageBox dlg, int result) {
                            // A result of 2 resets the parameters, puts back the app-wide cashier
                            // in place of whatever setDefaults left, then saves all fields so the
                            // stored keys match the object, and refreshes the list.
                            if(result == 2) {
                                mOpenCheckParams.setDefaults();
                                mOpenCheckParams.cashier.cashierName = mCashierInfo.cashierName;
                                mOpenCheckParams.cashier.cashierINN = mCashierInfo.cashierINN;
                                saveCheckParams();
                                mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // Returning false does not consume the click, so the menu's normal dispatch
                    // continues; onMenuItemSelected ignores this item because its ID is not the Up
                    // ID.
                    return false;
                }
            });
        }
        @Override
        public void onPrepareMenu(@NonNull Menu menu) {}
        /**
         * Returns true only for Up while an open is running, which consumes the click so no
         * navigation happens; otherwise returns false and the activity handles Up as usual.
         */
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            boolean retVal = false;
            switch(menuItem.getItemId()) {
                case android.R.id.home:
                    retVal = !KKTCheckOpenFragment.this.mHomeButtonEnabled;
                break;
            }
            return retVal;
        }
    }

    /**
     * Delegates to doOpenCheck, which may stop early with a message when no e-mail recipient is
     * set for an unprinted check.
     */
    private class OpenCheckButtonOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            KKTCheckOpenFragment.this.doOpenCheck();
        }
    }

    /**
     * Because the callback is enabled for the fragment's whole life, system Back never falls
     * through to the default handling; handleOnBackPressed alone decides what happens.
     */
    private class OnSysBackPressedCallback extends OnBackPressedCallback
    {
        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }
        @Override
        public void handleOnBackPressed() {
            // While an open is running Back does nothing at all; otherwise the top of the
            // navigation back stack is popped.
            if(KKTCheckOpenFragment.this.mHomeButtonEnabled == true)
                ((MainActivity)getActivity()).getNavController().popBackStack();
        }
    }

    /**
     * Dispatches a row click on the Parameter's name. One editor is created per click: header rows
     * put their flag and fall through to the apply at the end, field rows open a dialog whose
     * listener captures the editor and applies it, then return at once; unknown names return with
     * nothing written.
     */
    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            OpenCheckParamsListViewAdapter.Parameter param = (OpenCheckParamsListViewAdapter.Parameter)adapterView.getItemAtPosition(position);

            // For field rows this editor is applied only if the dialog is accepted; a cancelled
            // dialog leaves it unapplied and nothing is stored.
            SharedPreferences.Editor editor = mSharedPreferences.edit();

            // A header click flips its section flag and stores it; the notifyDataSetChanged at the
            // end rebuilds the rows with that section shown or hidden.
            if(param.name.equals("CommonHeader")) {
                mOpenCheckParamsListViewAdapter.commonParamsExpanded = !mOpenCheckParamsListViewAdapter.commonParamsExpanded;
                editor.putBoolean("OpenCheckParams.commonParamsExpanded", mOpenCheckParamsListViewAdapter.commonParamsExpanded);
            } else if(param.name.equals("CorrectionHeader")) {
                mOpenCheckParamsListViewAdapter.correctionParamsExpanded = !mOpenCheckParamsListViewAdapter.correctionParamsExpanded;
                editor.putBoolean("OpenCheckParams.correctionParamsExpanded", mOpenCheckParamsListViewAdapter.correctionParamsExpanded);
            } else if(param.name.equals("ExtHeader")) {
                mOpenCheckParamsListViewAdapter.extParamsExpanded = !mOpenCheckParamsListViewAdapter.extParamsExpanded;
                editor.putBoolean("OpenCheckParams.extParamsExpanded", mOpenCheckParamsListViewAdapter.extParamsExpanded);
            } else if(param.name.equals("CashierHeader")) {
                mOpenCheckParamsListViewAdapter.cashierParamsExpanded = !mOpenCheckParamsListViewAdapter.cashierParamsExpanded;
                editor.putBoolean("OpenCheckParams.cashierParamsExpanded", mOpenCheckParamsListViewAdapter.cashierParamsExpanded);
            } else if(param.name.equals("BuyerHeader")) {
                mOpenCheckParamsListViewAdapter.buyerParamsExpanded = !mOpenCheckParamsListViewAdapter.buyerParamsExpanded;
                editor.putBoolean("OpenCheckParams.buyerParamsExpanded", mOpenCheckParamsListViewAdapter.buyerParamsExpanded);
            } else if(param.name.equals("UserAttrHeader")) {
                mOpenCheckParamsListViewAdapter.userAttrParamsExpanded = !mOpenCheckParamsListViewAdapter.userAttrParamsExpanded;
                editor.putBoolean("OpenCheckParams.userAttrParamsExpanded", mOpenCheckParamsListViewAdapter.userAttrParamsExpanded);
            } else if(param.name.equals("OrcAttrHeader")) {
                mOpenCheckParamsListViewAdapter.orcAttrParamsExpanded = !mOpenCheckParamsListViewAdapter.orcAttrParamsExpanded;
                editor.putBoolean("OpenCheckParams.orcAttrParamsExpanded", mOpenCheckParamsListViewAdapter.orcAttrParamsExpanded);
            } else if(param.name.equals("IndAttrHeader")) {
                mOpenCheckParamsListViewAdapter.indAttrParamsExpanded = !mOpenCheckParamsListViewAdapter.indAttrParamsExpanded;
                editor.putBoolean("OpenCheckParams.indAttrParamsExpanded", mOpenCheckParamsListViewAdapter.indAttrParamsExpanded);
            } else if(param.name.equals("printDoc")) {
                SimpleChoiceDialog choiceDialog = new SimpleChoiceDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                String[] items = {"Да", "Нет"};
                choiceDialog.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog dlg, int result) {
                        if (result == 1) {
                            // The first choice stores true, any other stores false, and the new
                            // value is saved under the same key restoreCheckParams reads.
                            KKTCheckOpenFragment.this.mOpenCheckParams.printDoc = dlg.selectedIndex == 0 ? true : false;
                            editor.putBoolean("OpenCheckParams.printDoc", mOpenCheckParams.printDoc);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("checkType")) {
                SimpleChoiceDialog choiceDialog = new SimpleChoiceDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                // The chosen position itself is stored, so it stays meaningful only while
                // CheckType.getItems keeps its order.
                String[] items = CheckType.getItems();
                choiceDialog.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.checkType = dlg.selectedIndex;
                            editor.putInt("OpenCheckParams.checkType", mOpenCheckParams.checkType);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("taxSystem")) {
                SimpleChoiceDialog choiceDialog = new SimpleChoiceDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                // As with check type, the position in the list returned by
                // TaxSystem.getItems(false) is stored.
                String[] items = TaxSystem.getItems(false);
                choiceDialog.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.taxSystem = dlg.selectedIndex;
                            editor.putInt("OpenCheckParams.taxSystem", mOpenCheckParams.taxSystem);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("correctionInfo.correctionType")) {
                SimpleChoiceDialog choiceDialog = new SimpleChoiceDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                // The correction type is stored as the chosen position in CorrectionType.getItems.
                String[] items = CorrectionType.getItems();
                choiceDialog.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.correctionInfo.correctionType = dlg.selectedIndex;
                            editor.putInt("OpenCheckParams.correctionType", mOpenCheckParams.correctionInfo.correctionType);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("correctionInfo.causeDocDate")) {
                // The picker opens on the stored date, or on today when there is none;
                // Calendar.MONTH is zero-based like the picker's month argument, so it is passed
                // unchanged.
                Calendar c = Calendar.getInstance();
                if(KKTCheckOpenFragment.this.mOpenCheckParams.correctionInfo.causeDocDate != null)
                    c.setTime(KKTCheckOpenFragment.this.mOpenCheckParams.correctionInfo.causeDocDate);
                new DatePickerDialog(KKTCheckOpenFragment.this.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker's month is zero-based, so 1 is added before calling
                        // CommonHelper.getDate: the third month arrives as 2 and is passed as 3.
                        // Only picking a date stores anything; dismissing the picker leaves the
                        // field and key untouched.
                        KKTCheckOpenFragment.this.mOpenCheckParams.correctionInfo.causeDocDate = CommonHelper.getDate(day, month + 1, year);
                        editor.putString("OpenCheckParams.correctionCauseDocDate", new SimpleDateFormat("dd.MM.yyyy").format(KKTCheckOpenFragment.this.mOpenCheckParams.correctionInfo.causeDocDate));
                        editor.apply();
                        mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
                return;
            } else if(param.name.equals("correctionInfo.causeDocNum")) {
                // Every text field follows this pattern: prefill with the current value, title
                // from the row caption, and on result 1 store the text, write its key and refresh;
                // multiLine is set only for the longer fields.
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.correctionInfo.causeDocNum;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.multiLine = true;
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.correctionInfo.causeDocNum = dlg.text;
                            editor.putString("OpenCheckParams.correctionCauseDocNum", KKTCheckOpenFragment.this.mOpenCheckParams.correctionInfo.causeDocNum);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("address")) {
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.address;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.multiLine = true;
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.address = dlg.text;
                            editor.putString("OpenCheckParams.address", KKTCheckOpenFragment.this.mOpenCheckParams.address);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("location")) {
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.location;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.multiLine = true;
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.location = dlg.text;
                            editor.putString("OpenCheckParams.location", KKTCheckOpenFragment.this.mOpenCheckParams.location);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("senderEmail")) {
                // E-mail fields use single-line input; an empty sendCheckTo combined with printDoc
                // false stops doOpenCheck before any call.
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.senderEmail;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.senderEmail = dlg.text;
                            editor.putString("OpenCheckParams.senderEmail", KKTCheckOpenFragment.this.mOpenCheckParams.senderEmail);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("sendCheckTo")) {
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.sendCheckTo;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.sendCheckTo = dlg.text;
                            editor.putString("OpenCheckParams.sendCheckTo", KKTCheckOpenFragment.this.mOpenCheckParams.sendCheckTo);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("automatNum")) {
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.automatNum;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.automatNum = dlg.text;
                            editor.putString("OpenCheckParams.automatNum", KKTCheckOpenFragment.this.mOpenCheckParams.automatNum);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("additionalProps")) {
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.additionalProps;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.multiLine = true;
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.additionalProps = dlg.text;
                            editor.putString("OpenCheckParams.additionalProps", KKTCheckOpenFragment.this.mOpenCheckParams.additionalProps);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("cashierName")) {
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.cashier.cashierName;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.multiLine = true;
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.cashier.cashierName = dlg.text;
                            editor.putString("OpenCheckParams.cashierName", KKTCheckOpenFragment.this.mOpenCheckParams.cashier.cashierName);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("cashierINN")) {
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.cashier.cashierINN;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                // onlyNum limits the dialog to numeric input for INN values; the buyer INN row
                // below does the same.
                inputDialog.onlyNum = true;
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.cashier.cashierINN = dlg.text;
                            editor.putString("OpenCheckParams.cashierINN", KKTCheckOpenFragment.this.mOpenCheckParams.cashier.cashierINN);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("buyerInn")) {
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.buyer.inn;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.onlyNum = true;
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.buyer.inn = dlg.text;
                            editor.putString("OpenCheckParams.buyerInn", KKTCheckOpenFragment.this.mOpenCheckParams.buyer.inn);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("buyerName")) {
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.buyer.name;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.multiLine = true;
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.buyer.name = dlg.text;
                            editor.putString("OpenCheckParams.buyerName", KKTCheckOpenFragment.this.mOpenCheckParams.buyer.name);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("buyerBirthday")) {
                Calendar c = Calendar.getInstance();
                if(KKTCheckOpenFragment.this.mOpenCheckParams.buyer.birthday != null)
                    c.setTime(KKTCheckOpenFragment.this.mOpenCheckParams.buyer.birthday);
                new DatePickerDialog(KKTCheckOpenFragment.this.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        KKTCheckOpenFragment.this.mOpenCheckParams.buyer.birthday = CommonHelper.getDate(day, month + 1, year);
                        editor.putString("OpenCheckParams.buyerBirthday", new SimpleDateFormat("dd.MM.yyyy").format(KKTCheckOpenFragment.this.mOpenCheckParams.buyer.birthday));
                        editor.apply();
                        mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
                return;
            } else if(param.name.equals("buyerCitizenship")) {
                SimpleChoiceDialog choiceDialog = new SimpleChoiceDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                // Unlike check type, the stored value is the country code for the chosen position,
                // not the position itself, so the clear button resets it to "".
                String[] items = Country.getItems(true);
                choiceDialog.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.buyer.citizenship = Country.getCode(dlg.selectedIndex);
                            editor.putString("OpenCheckParams.buyerCitizenship", KKTCheckOpenFragment.this.mOpenCheckParams.buyer.citizenship);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("buyerDocType")) {
                SimpleChoiceDialog choiceDialog = new SimpleChoiceDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                // Likewise the stored document type is PersonIdentDoc's code for the chosen
                // position.
                String[] items = PersonIdentDoc.getItems(true);
                choiceDialog.showDialog(param.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.buyer.docType = PersonIdentDoc.getCode(dlg.selectedIndex);
                            editor.putString("OpenCheckParams.buyerDocType", KKTCheckOpenFragment.this.mOpenCheckParams.buyer.docType);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("buyerDocData")) {
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.buyer.docData;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.multiLine = true;
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.buyer.docData = dlg.text;
                            editor.putString("OpenCheckParams.buyerDocData", KKTCheckOpenFragment.this.mOpenCheckParams.buyer.docData);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("buyerAddress")) {
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.buyer.address;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.multiLine = true;
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.buyer.address = dlg.text;
                            editor.putString("OpenCheckParams.buyerAddress", KKTCheckOpenFragment.this.mOpenCheckParams.buyer.address);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("userAttrName")) {
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.userAttr.name;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.multiLine = true;
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.userAttr.name = dlg.text;
                            editor.putString("OpenCheckParams.userAttrName", KKTCheckOpenFragment.this.mOpenCheckParams.userAttr.name);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("userAttrValue")) {
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.userAttr.value;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.multiLine = true;
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.userAttr.value = dlg.text;
                            editor.putString("OpenCheckParams.userAttrValue", KKTCheckOpenFragment.this.mOpenCheckParams.userAttr.value);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("OrcAttrID")) {
                // The dialog opens with the current ID; "(0-255)" is shown as hint text under the
                // input, and the value the dialog returns is stored as is.
                NumInputDialog inputDialog = new NumInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.value = KKTCheckOpenFragment.this.mOpenCheckParams.orcAttribute.id;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.bottomHint = "(0-255)";
                inputDialog.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(NumInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.orcAttribute.id = dlg.value;
                            editor.putInt("OpenCheckParams.orcAttributeID", KKTCheckOpenFragment.this.mOpenCheckParams.orcAttribute.id);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("OrcAttrTime")) {
                // Only a date is picked for the ORC time; the result of CommonHelper.getDate is
                // saved with the hours-and-minutes pattern that restoreCheckParams expects for
                // this key.
                Calendar c = Calendar.getInstance();
                if(KKTCheckOpenFragment.this.mOpenCheckParams.orcAttribute.time != null)
                    c.setTime(KKTCheckOpenFragment.this.mOpenCheckParams.orcAttribute.time);
                new DatePickerDialog(KKTCheckOpenFragment.this.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        KKTCheckOpenFragment.this.mOpenCheckParams.orcAttribute.time = CommonHelper.getDate(day, month + 1, year);
                        editor.putString("OpenCheckParams.orcAttributeTime", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(KKTCheckOpenFragment.this.mOpenCheckParams.orcAttribute.time));
                        editor.apply();
                        mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
                return;
            } else if(param.name.equals("OrcAttrValue")) {
                TextInputDialog inputDialog = new TextInputDialog(KKTCheckOpenFragment.this.getActivity().getSupportFragmentManager());
                inputDialog.text = KKTCheckOpenFragment.this.mOpenCheckParams.orcAttribute.value;
                inputDialog.title = param.caption;
                inputDialog.hint = "";
                inputDialog.multiLine = true;
                inputDialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dlg, int result) {
                        if (result == 1) {
                            KKTCheckOpenFragment.this.mOpenCheckParams.orcAttribute.value = dlg.text;
                            editor.putString("OpenCheckParams.orcAttrValue", KKTCheckOpenFragment.this.mOpenCheckParams.orcAttribute.value);
                            editor.apply();
                            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            } else if(param.name.equals("IndAttrCount")) {
                // Ничего не делаем - редактирование на уровне элемента списка
            }
            else return;

            // Reached only by header rows and the industry attribute row; for the latter nothing
            // was put, so apply stores nothing and the list is just redrawn.
            editor.apply();
            mOpenCheckParamsListViewAdapter.notifyDataSetChanged();
        }
    }

}
