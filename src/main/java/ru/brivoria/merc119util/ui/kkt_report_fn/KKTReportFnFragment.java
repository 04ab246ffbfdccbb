/*
 * Shows the status of a cash register's FN as a list. It loads connection settings from the
 * default shared preferences, calls KKTHelper.getStatusInfo, and turns the returned fnInfo into
 * report items in a ListView. While a request is running, mHomeButtonEnabled is false and the
 * Refresh and Operations menu items are disabled, so system back and Up are ignored. The result is
 * applied to the views through a post to the main looper. The Operations item opens a bottom sheet
 * of report buttons. Each button navigates to a destination with mFnNum, and sometimes with a
 * number or report type chosen in a dialog.
 */
package ru.brivoria.merc119util.ui.kkt_report_fn;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktReportFnBinding;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.StatusInfo;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.NumInputDialog;
import ru.brivoria.merc119util.ui.dialogs.SimpleChoiceDialog;
import ru.brivoria.merc119util.ui.report.ReportItem;
import ru.brivoria.merc119util.ui.report.ReportItemArrayAdapter;

public class KKTReportFnFragment extends Fragment {

    /**
     * Set in onCreateView and set to null in onDestroyView. The status callback checks for null to
     * tell whether the view still exists.
     */
    private FragmKktReportFnBinding binding;

    private SharedPreferences mSharedPreferences;
    /**
     * Null when preferences give no usable parameters; doGetFnInfo checks this before doing
     * anything.
     */
    KKTConnectionParams mConnParams;

    /**
     * The adapter is built on this same list, so clearing or filling it and then calling
     * notifyDataSetChanged updates the ListView.
     */
    ArrayList<ReportItem> mReport;
    ReportItemArrayAdapter mReportItemArrayAdapter;

    /**
     * Copied from the last successful status and 0 until then. While a count is 0, the range
     * suffix is left off the matching input dialog title.
     */
    int mRegistrationCount=0, mFdCount=0;
    /**
     * Empty until the first successful status; every bottom-sheet destination receives it as
     * "fnNum".
     */
    String mFnNum="";
    int mDocCount=0;

    private FragMenuProvider mFragMenuProvider;

    /**
     * Captured in onPrepareMenu, so they can be null before the menu is prepared; every use checks
     * for null first.
     */
    private MenuItem miOpers;
    private MenuItem miRefresh;


    /**
     * False from the start of doGetFnInfo until its result is applied; both the back callback and
     * the Up handler read it.
     */
    private boolean mHomeButtonEnabled=true;


    private class OnSysBackPressedCallback extends OnBackPressedCallback {
        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {

            // While a request is running, back does nothing, so the user stays on this screen
            // until the result arrives.
            if (!mHomeButtonEnabled) {
                return;
            }

            ((MainActivity) getActivity()).getNavController().popBackStack();
        }
    }

    /**
     * Created and registered in onCreate, removed in onDestroy.
     */
    OnSysBackPressedCallback mSysBackPressedCallback=null;



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = FragmKktReportFnBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mSharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());

        mFragMenuProvider = new FragMenuProvider();
        // Bound to the view lifecycle owner, so the provider is removed when the view is destroyed
        // and added again with a new view.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());


        // Hidden until doGetFnInfo starts a request.
        binding.progressBar.setVisibility(View.INVISIBLE);

        mReport = new ArrayList<>();
        mReportItemArrayAdapter = new ReportItemArrayAdapter(getActivity(), R.layout.report_item, mReport);
        binding.reportListView.setAdapter(mReportItemArrayAdapter);

        binding.procTextLabel.setText("");
        binding.procTextLabel.setVisibility(View.INVISIBLE);

        binding.backButton.setVisibility(View.INVISIBLE);
        // The back button reruns doGetFnInfo after hiding itself.
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());


        mConnParams = new KKTConnectionParams();
        // If fromPreferences returns false, the parameters are dropped and a message box is shown.
        // Closing it with any result pops this screen.
        if (!mConnParams.fromPreferences(mSharedPreferences)) {
            mConnParams = null;
            MessageBox.make(getActivity().getSupportFragmentManager())
                    .show("", getResources().getString(R.string.message_empty_kkt_list), 0, new MessageBox.MessageBoxResultListener() {
                        @Override
                        public void onResultListener(MessageBox messageBox, int res) {
                            ((MainActivity) getActivity()).getNavController().popBackStack();
                        }
                    });
        }




      return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        // Registered without a lifecycle owner, so it stays active until remove() is called in
        // onDestroy.
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity) getActivity()).navViewDisable();

    }


    @Override
    public void onDestroy() {
        // Undoes both steps from onCreate: the back callback and the disabled navigation view.
        mSysBackPressedCallback.remove();
        ((MainActivity) getActivity()).navViewEnable();
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        // onViewStateRestored runs each time the view is created, so a fresh status request starts
        // whenever this screen's view is built.
        doGetFnInfo();

        super.onViewStateRestored(savedInstanceState);
    }


    /**
     * onCreateMenu inflates nothing; the items are looked up by id in whatever menu the activity
     * has already built.
     */
    public class FragMenuProvider implements MenuProvider {
        Toast toast;

        @Override
        public void onCreateMenu(Menu menu, MenuInflater menuInflater) {

        }

        @Override
        public void onPrepareMenu(Menu menu) {
            miOpers =menu.findItem(R.id.action_opers);
            miRefresh = menu.findItem(R.id.action_refresh);
        }


        @Override
        public boolean onMenuItemSelected(MenuItem item) {
            if (item.getItemId()==android.R.id.home) {
                // Up is consumed (true) while busy, which blocks navigation; otherwise false lets
                // the activity handle it.
                return !mHomeButtonEnabled;
            }
            if (item.getItemId()==R.id.action_refresh) {
                // Starts a new request and reports the item as not consumed.
                doGetFnInfo();
                return false;
            } else if (item.getItemId()==R.id.action_opers) {


                // A disabled Operations item is consumed without opening the sheet.
                if (!item.isEnabled()) {
                    return true;
                }


                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(),com.google.android.material.R.style.Theme_Material3_DayNight_BottomSheetDialog);
                bottomSheetDialog.setContentView(R.layout.kkt_report_fn_bottom_menu);


                Button b = bottomSheetDialog.findViewById(R.id.kkt_report_fn_reg);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The sheet closes 100 ms after the tap, while the next dialog or
                        // navigation starts at once. The same pattern repeats for every button
                        // below.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        NumInputDialog d = new NumInputDialog(getActivity().getSupportFragmentManager());
                        d.title="Номер регистрации";
                        if (mRegistrationCount>0) {
                            // With mRegistrationCount 3, the title ends with " (1 - 3)".
                            d.title+=" (1 - "+Integer.toString(mRegistrationCount)+")";
                        }
                        d.hint = "";
                        d.bottomHint = "0 - текущая регистрация";
                        d.value = 0;
                        d.positiveButtonTitle = "OK";
                        d.showDialog(new NumInputDialog.DialogResultListener() {
                            @Override
                            public void onDialogResult(NumInputDialog dialog, int res) {
                                if (res==1) {
                                    int regNum = dialog.value;
                                    // A value of -1 from the dialog is sent on as 0, the same as
                                    // the default.
                                    if (regNum==-1) { regNum=0; }


                                    Bundle args = new Bundle();
                                    args.putInt("regNum", regNum);
                                    args.putString("fnNum", mFnNum);


                                    ((MainActivity) getActivity()).getNavController().navigate(R.id.nav_kkt_report_fn_reg, args);
                                }
                            }
                        });


                    }
                });



                Button b1 = bottomSheetDialog.findViewById(R.id.kkt_report_fn_current);
                b1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        Bundle args = new Bundle();
                        args.putString("fnNum", mFnNum);
                        ((MainActivity) getActivity()).getNavController().navigate(R.id.nav_kkt_report_fn_current, args);
                    }
                });



                Button b2 = bottomSheetDialog.findViewById(R.id.kkt_report_fn_fd);
                b2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        NumInputDialog d = new NumInputDialog(getActivity().getSupportFragmentManager());
                        d.title="Номер ФД";
                        // With mFdCount 120, taken from lastDocNum, the title ends with " (1 -
                        // 120)".
                        if (mFdCount>0) {
                            d.title+=" (1 - "+Integer.toString(mFdCount)+")";
                        }
                        d.hint = "";
                        d.bottomHint = "0 - последний документ";
                        d.value = 0;
                        d.positiveButtonTitle = "OK";
                        // The checkbox state is forwarded as "withTags".
                        d.checkBoxVisible = true;
                        d.checkBoxValue = false;
                        d.checkBoxText = "с тегами";
                        d.showDialog(new NumInputDialog.DialogResultListener() {
                            @Override
                            public void onDialogResult(NumInputDialog dialog, int res) {
                                if (res==1) {
                                    int fdNum = dialog.value;
                                    // Same mapping as for the registration number: -1 becomes 0.
                                    if (fdNum==-1) { fdNum=0; }
                                    Bundle args = new Bundle();
                                    args.putInt("fdNum", fdNum);
                                    args.putString("fnNum", mFnNum);
                                    args.putBoolean("withTags", dialog.checkBoxValue);

                                    ((MainActivity) getActivity()).getNavController().navigate(R.id.nav_kkt_report_fn_fd, args);
                                }
                            }
                        });


                    }
                });




                Button b3 = bottomSheetDialog.findViewById(R.id.kkt_report_fn_x);
                b3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);


                        SimpleChoiceDialog d = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());

                        // The order of these two choices sets selectedIndex, which the result
                        // handler maps to repType.
                        List<String> vals = new ArrayList<>();
                        vals.add("По текущей смене из ФН");
                        vals.add("По регистрам ФН");

                        String[] items = new String[vals.size()];
                        vals.toArray(items);

                        d.showDialog("Ведомость показаний", items, true, new SimpleChoiceDialog.DialogResultListener() {
                            @Override
                            public void onDialogResult(SimpleChoiceDialog dialog, int res) {
                                if (res==1) {
                                    Bundle args = new Bundle();
                                    // Index 0 (current shift) sends repType 1; index 1 (registers)
                                    // sends repType 2.
                                    args.putInt("repType", (dialog.selectedIndex==0) ? 1 : 2);
                                    args.putString("fnNum", mFnNum);
                                    ((MainActivity) getActivity()).getNavController().navigate(R.id.nav_kkt_report_fn_x, args);
                                }
                            }
                        });

                    }
                });



                Button b4 = bottomSheetDialog.findViewById(R.id.kkt_report_fn_crpt);
                b4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        Bundle args = new Bundle();
                        // Like the current-status button, this report gets only the FN number.
                        args.putString("fnNum", mFnNum);

                        ((MainActivity) getActivity()).getNavController().navigate(R.id.nav_kkt_report_fn_crpt, args);
                    }
                });


                // All listeners are attached before the sheet is shown; each click handler
                // captures this sheet so it can dismiss it.
                bottomSheetDialog.show();



            } else {
                // Any other item is left unhandled so other providers or the activity can process
                // it.
                return false;
            }

            return true;
        }
    }





    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A status callback still pending after this sees binding as null and only clears the busy
        // flag.
        binding = null;
    }


    private class BackButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            binding.backButton.setVisibility(View.INVISIBLE);
            doGetFnInfo();
        }
    }










    /**
     * Starts one asynchronous status request and shows a waiting state. The callback later
     * restores the menu and flag and shows either the report list or an error text. With no
     * connection parameters, it only clears the label.
     */
    public void doGetFnInfo() {


        if (mConnParams==null) {
            binding.procTextLabel.setText("");
            return;
        }


        // Busy is set before the request, so back, Up, Refresh and Operations stay off until the
        // callback finishes.
        mHomeButtonEnabled=false;
        if (miOpers!=null) {
            miOpers.setEnabled(false);
        }
        if (miRefresh!=null) {
            miRefresh.setEnabled(false);
        }



        // Old results are cleared before the request, so a failed request never leaves stale rows
        // visible.
        mReport.clear();
        mReportItemArrayAdapter.notifyDataSetChanged();
        binding.backButton.setVisibility(View.INVISIBLE);


        binding.reportListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);


        // Written on the shared parameters object before each request, so every call sends the
        // same value.
        mConnParams.readTimeoutConstant=0;

        // Read before the request, because getResources in the callback throws if the fragment has
        // been detached by then.
        final String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.getStatusInfo(mConnParams, new KKTHelper.GetStatusInfoResult() {
            @Override
            public void onResult(StatusInfo statusInfo, boolean result, int errorCode, String errorText) {
                String err = "";
                if (result) {
                    // mFdCount and mDocCount both come from lastDocNum; mFnNum is updated only on
                    // success, so a failure keeps the previous value.
                    mRegistrationCount = statusInfo.fnInfo.registrationCount;
                    mFdCount = statusInfo.fnInfo.lastDocNum;

                    mFnNum = statusInfo.fnInfo.fnNum;
                    mDocCount = statusInfo.fnInfo.lastDocNum;
                } else {


                   err = errorText;
                   // The match ignores case. For example, an errorText of "Read timeout" becomes
                   // the no-connection message, the connection name in «», a blank line, then
                   // "Read timeout".
                   if ((err.toUpperCase().contains("failed to connect".toUpperCase())) || (err.toUpperCase().contains("read timeout".toUpperCase()))) {
                       err = noConnMsg+" «"+mConnParams.name+"»"+"\r\n\r\n"+err;
                   }



                }
                try {
                    // The delivering thread sleeps 250 ms before posting the update; an
                    // interruption is rethrown as a RuntimeException.
                    Thread.sleep(250);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                final String finalErr = err;
                // All view and menu updates go through a post to the main looper, so they run on
                // the main thread whichever thread delivers onResult.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        // If the view is gone, only the busy flag is reset so back works again;
                        // the menu items and views are left untouched.
                        if (binding == null) {
                            mHomeButtonEnabled=true;
                            return;
                        }

                        if (miOpers!=null) {
                            miOpers.setEnabled(true);
                        }
                        if (miRefresh!=null) {
                            miRefresh.setEnabled(true);
                        }

                        binding.progressBar.setVisibility(View.INVISIBLE);
                        if (result) {
                            binding.procTextLabel.setVisibility(View.INVISIBLE);
                            binding.reportListView.setVisibility(View.VISIBLE);
                            // Rows are added to mReport, which was cleared when the request
                            // started, and then the adapter is notified.
                            statusInfo.fnInfo.toReport(mReport, true);
                            mReportItemArrayAdapter.notifyDataSetChanged();
                        } else {
                            binding.reportListView.setVisibility(View.INVISIBLE);
                            // On failure the list stays hidden and the label shows the error text
                            // built above.
                            binding.procTextLabel.setText(finalErr);
                            binding.procTextLabel.setVisibility(View.VISIBLE);
                        }

                        // Cleared last, so back and Up stay blocked until the screen shows the
                        // result.
                        mHomeButtonEnabled=true;

                    }
                });
            }
        });



    }


}
