/*
 * Lists report files ending in ".crpt" from the app's internal files directory and lets the user
 * request a new report from the device, export a saved report, or delete one. A request goes
 * through KKTHelper.requestCrptReport; its callback writes the returned bytes to internal storage
 * and then posts the UI update to the main thread, where the list is rebuilt from the directory.
 * While a request is pending, mHomeButtonEnabled is false and the operations menu item is
 * disabled, so home and system back are swallowed. Export stores the chosen name in
 * mCrptFileNameForSave, launches the system create-document picker, and copies the internal file
 * to the returned URI in SaveDialogActivityResultCallback.
 */
package ru.brivoria.merc119util.ui.kkt_report_fn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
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
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktReportFnCrptBinding;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.dialogs.SimpleChoiceDialog;
import ru.brivoria.merc119util.ui.report.ReportItemSimpleArrayAdapter;

public class KKTReportFnCrptFragment extends Fragment {

    private FragMenuProvider mFragMenuProvider;

    private FragmKktReportFnCrptBinding binding;
    /**
     * Backing list for the adapter, holding header lines, file names and a placeholder; click
     * positions index straight into it, and only entries ending in ".crpt" get a bottom sheet.
     */
    ArrayList<String> mReport;
    ReportItemSimpleArrayAdapter mReportItemSimpleArrayAdapter;

    private SharedPreferences mSharedPreferences;
    KKTConnectionParams mConnParams;
    /**
     * False from the start of doRequestReport until its posted result runs; while false, the home
     * item is consumed and system back does nothing.
     */
    private boolean mHomeButtonEnabled = true;
    OnSysBackPressedCallback mSysBackPressedCallback = null;
    /**
     * Taken from the "fnNum" argument; empty means every ".crpt" file is listed, otherwise only
     * names containing this text.
     */
    String mFnNum;

    ActivityResultLauncher<Intent> mSaveDialogLauncher;
    /**
     * Carries the chosen file name from doSaveReport to the activity result callback, because the
     * picker result only returns the target URI.
     */
    private String mCrptFileNameForSave = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmKktReportFnCrptBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mFragMenuProvider = new FragMenuProvider();
        // Tied to the view lifecycle, so the provider is removed when the view is destroyed and
        // added again on the next onCreateView.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        binding.progressBar.setVisibility(ProgressBar.INVISIBLE);
        mReport = new ArrayList<>();
        mReportItemSimpleArrayAdapter = new ReportItemSimpleArrayAdapter(getActivity(), R.layout.report_item_simple, mReport);
        binding.reportListView.setAdapter(mReportItemSimpleArrayAdapter);
        binding.reportListView.setDivider(null);
        binding.reportListView.setOnItemClickListener(new ReportListViewItemClickListener());

        binding.procTextLabel.setText("");
        binding.procTextLabel.setVisibility(TextView.INVISIBLE);
        binding.backButton.setVisibility(Button.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        // Arguments must exist and hold a non-null "fnNum", because refreshReportList calls
        // isEmpty() on it.
        mFnNum = getArguments().getString("fnNum");
        // The picker result arrives in SaveDialogActivityResultCallback, which reads
        // mCrptFileNameForSave rather than anything in the result.
        mSaveDialogLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SaveDialogActivityResultCallback());

        mConnParams = new KKTConnectionParams();
        // Parameters are read once per view creation; doRequestReport later overwrites
        // readTimeoutConstant on this same object.
        mConnParams.fromPreferences(mSharedPreferences);

        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered without a lifecycle owner, so it stays active until onDestroy removes it
        // explicitly.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);
        ((MainActivity) getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy() {
        mSysBackPressedCallback.remove();
        ((MainActivity) getActivity()).navViewEnable();
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Rebuilds the list from the files directory each time view state is restored, which
        // covers the first display as well.
        refreshReportList();
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that the posted result runnable can tell the view is gone and skip all UI
        // work.
        binding = null;
    }

    /**
     * Set in onCreateMenu and null until then or if the menu lacks the item, so every use checks
     * for null.
     */
    private MenuItem miOpers;
    public class FragMenuProvider implements MenuProvider {

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            // Only captures the item if the menu already holds it; findItem returns null
            // otherwise.
            miOpers = menu.findItem(R.id.action_opers);
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                // Returning true consumes home while a request is pending; returning false lets
                // the activity navigate as usual.
                return !mHomeButtonEnabled;
            }
            else if (item.getItemId() == R.id.action_opers) {
                // The item is disabled during a request, so a tap is swallowed here instead of
                // opening the sheet again.
                if (!item.isEnabled()) return true;

                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                        getActivity(),
                        com.google.android.material.R.style.Theme_Material3_DayNight_BottomSheetDialog);

                bottomSheetDialog.setContentView(R.layout.kkt_report_fn_crpt_bottom_menu_1);

                Button bCreate = bottomSheetDialog.findViewById(R.id.kkt_report_fn_crpt_create_mi);
                bCreate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet is dismissed 100 ms after the tap, while the choice dialog
                        // below is built and shown at once.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                            }
                        }, 100);

                        SimpleChoiceDialog simpleChoiceDialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());

                        ArrayList<String> dialogItems = new ArrayList<>();
                        // The first option has index 0 and maps to withCan = true; any other
                        // selected index maps to false.
                        dialogItems.add("С гашением");
                        dialogItems.add("Без гашения");
                        String[] dialogItemsStrArr = new String[dialogItems.size()];
                        dialogItems.toArray(dialogItemsStrArr);

                        simpleChoiceDialog.showDialog(
                                "Сформировать отчет для ЦРПТ",
                                dialogItemsStrArr,
                                true,
                                new SimpleChoiceDialog.DialogResultListener() {
                                    @Override
                                    public void onDialogResult(SimpleChoiceDialog dialog, int whichButton) {
                                        // Only button value 1 starts a request; any other result
                                        // closes the dialog without action.
                                        if (whichButton == 1) {
                                            boolean withCan = (dialog.selectedIndex == 0);
                                            doRequestReport(withCan);
                                        }
                                    }
                                });


                    }
                });

                bottomSheetDialog.show();

                return true;

            }
            return  false;
        }
    }

    public void doRequestReport(boolean withCan) {
        if (miOpers != null) miOpers.setEnabled(false);
        mHomeButtonEnabled = false;
        mReport.clear();
        mReportItemSimpleArrayAdapter.notifyDataSetChanged();
        binding.backButton.setVisibility(Button.INVISIBLE);
        binding.reportListView.setVisibility(ListView.INVISIBLE);
        binding.procTextLabel.setText("Ожидание ответа от ККТ ...");
        binding.procTextLabel.setVisibility(TextView.VISIBLE);
        binding.progressBar.setVisibility(ProgressBar.VISIBLE);
        // This 15000 value stays in mConnParams for later requests until the view is recreated and
        // preferences are reread.
        mConnParams.readTimeoutConstant = 15000;
        final String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        // Resources and the files directory are read here on the calling thread, so the callback
        // uses these values without touching the fragment's context.
        final File filesDir = requireContext().getFilesDir();
        KKTHelper.requestCrptReport(mConnParams, withCan, new KKTHelper.CrptReportResult() {
            @Override
            public void onResult(byte[] reportBytes, boolean result, int errorRetCode, String errorText) {
                // Saving the file happens here, before the post. Rebuilding mReport and the UI
                // changes below are posted to the main thread.
                SaveFileResult saveFileResult = new SaveFileResult();

                if (result) {
                    saveToInnerFile(reportBytes, filesDir, saveFileResult);
                    errorText = "Отчет получен";
                } else {
                    // Matching is case-insensitive by uppercasing both sides; for example "Failed
                    // to connect to host" becomes the no-connection message, the connection name
                    // in guillemets, a blank line, then the original text. Other errors pass
                    // through unchanged.
                    if (errorText.toUpperCase().contains("failed to connect".toUpperCase())) {
                        errorText = noConnMsg + " «" + mConnParams.name + "»" + "\r\n\r\n" + errorText;
                    } else if (errorText.toUpperCase().contains("read timeout".toUpperCase())) {
                        errorText = noConnMsg + " «" + mConnParams.name + "»" + "\r\n\r\n" + errorText;
                    }
                }

                try {
                    // Holds the callback thread for 250 ms before posting; an interruption is
                    // rethrown as a RuntimeException.
                    Thread.sleep(250);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                final String finalErrorText = errorText;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // When the view is gone only the back flag is restored; a saved file still
                        // appears the next time the list is rebuilt.
                        if (binding == null) { mHomeButtonEnabled = true; return; }
                        binding.progressBar.setVisibility(ProgressBar.INVISIBLE);

                        if (result) {
                            // The rebuilt list includes the newly saved file, since it is read
                            // from the same directory the file was written to.
                            refreshReportList();
                            binding.procTextLabel.setVisibility(TextView.INVISIBLE);
                            binding.reportListView.setVisibility(ListView.VISIBLE);
                            mReportItemSimpleArrayAdapter.notifyDataSetChanged();
                            if (miOpers != null) miOpers.setEnabled(true);

                            // fileName is empty when the bytes were too short or writing threw, so
                            // the failure message then ends without a name.
                            String msg = saveFileResult.saveResult
                                    ? "Сформирован файл отчета " + saveFileResult.fileName
                                    : "Не удается сохранить файл отчета " + saveFileResult.fileName;
                            Snackbar.make(binding.reportListView, msg, Snackbar.LENGTH_LONG).show();
                        }
                        else {
                            // After a failure the operations item is hidden entirely; only the
                            // back button brings it back.
                            if (miOpers != null) miOpers.setVisible(false);
                            binding.backButton.setVisibility(Button.VISIBLE);
                            binding.procTextLabel.setVisibility(TextView.VISIBLE);
                            binding.procTextLabel.setText(finalErrorText);
                        }
                        mHomeButtonEnabled = true;
                    }
                });
            }
        });
    }

    /**
     * Filled by saveToInnerFile on the callback thread and read by the posted runnable; defaults
     * mean not saved with no name.
     */
    private class SaveFileResult {
        public boolean saveResult = false;
        public String fileName = "";
    }

    /**
     * The name is decoded from bytes 0 to 65 as windows-1251 and trimmed, yet the whole array is
     * written, header included; for a 100-byte array the name comes from the first 66 bytes and
     * the file holds all 100. Null or fewer than 66 bytes leaves the result false with an empty
     * name.
     */
    private void saveToInnerFile(byte[] crptBA, File filesDir, SaveFileResult saveFileResult) {
        saveFileResult.saveResult = false;
        saveFileResult.fileName = "";
        // the first 66 bytes of the report hold its file name
        if (crptBA == null || crptBA.length < 66) return;
        byte[] a66 = new byte[66];
        System.arraycopy(crptBA, 0, a66, 0, 66);
        String crptFileName = new String(a66, Charset.forName("windows-1251")).trim();
        File crptFile = new File(filesDir, crptFileName);
        // A name that does not resolve to an entry directly inside filesDir, such as "a/b.crpt" or
        // one using "..", is refused without writing; the name is still reported so the failure
        // message can show it.
        if (!isDirectChildOf(filesDir, crptFile)) {
            saveFileResult.fileName = crptFileName;
            return;
        }
        // A file of the same name is replaced; the return of delete() is not checked, and
        // createNewFile or the write throwing ends with saveResult false and an empty name.
        if (crptFile.exists()) crptFile.delete();
        try {
            crptFile.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(crptFile)) {
                fos.write(crptBA);
                fos.flush();
            }
        } catch (IOException e) {
            return;
        }

        saveFileResult.saveResult = true;
        saveFileResult.fileName = crptFileName;
    }

    private static boolean isDirectChildOf(File dir, File file) {
        try {
            // Canonical forms resolve ".." and symbolic links before the parent is compared; an
            // IOException during resolution counts as not a child.
            return dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * The back button is shown only after a failed request; this restores the list view and
     * re-shows and re-enables the operations item.
     */
    private class BackButtonOnClickListener implements  View.OnClickListener {

        @Override
        public void onClick(View view) {
            refreshReportList();
            binding.backButton.setVisibility(Button.INVISIBLE);
            binding.procTextLabel.setVisibility(TextView.INVISIBLE);
            binding.reportListView.setVisibility(ListView.VISIBLE);
            if (miOpers != null) {
                miOpers.setVisible(true);
                miOpers.setEnabled(true);
            }

            mReportItemSimpleArrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts two or three header lines first, depending on whether mFnNum is empty, then matching
     * files in the order fileList returns them, and adds the "нет отчетов" placeholder when none
     * match. Header lines never end in ".crpt", so clicks on them are ignored. For example, with
     * mFnNum "123" only ".crpt" names containing "123" are added.
     */
    private void refreshReportList() {
        mReport.clear();

        mReport.add("Список ранее сформированных отчетов");
        if (!mFnNum.isEmpty()) {
            mReport.add("для ФН №" + mFnNum);
        }
        mReport.add("");

        boolean fFound = false;
        // fileList lists the same internal directory that getFilesDir returns, where
        // saveToInnerFile writes.
        String[] allCrptFiles = getActivity().fileList();
        for (String file : allCrptFiles) {
            if (file.endsWith(".crpt")) {
                if (mFnNum.isEmpty()) {
                    mReport.add(file);
                    fFound = true;
                }
                else {
                    if (!mFnNum.isEmpty() && file.indexOf(mFnNum) > -1) {
                        mReport.add(file);
                        fFound = true;
                    }
                }
            }
        }
        if (!fFound) mReport.add("нет отчетов");
    }

    private class ReportListViewItemClickListener implements ListView.OnItemClickListener {
        /**
         * Kept as a field and overwritten on every item click; the sheet's button handlers read it
         * when tapped, so they see the name from the latest click.
         */
        String fileName;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            fileName = mReport.get(position);
            if (!fileName.endsWith(".crpt")) return;

            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                    getActivity(),
                    com.google.android.material.R.style.Theme_Material3_DayNight_BottomSheetDialog);

            bottomSheetDialog.setContentView(R.layout.kkt_report_fn_crpt_bottom_menu_2);

            TextView titleTextView = bottomSheetDialog.findViewById(R.id.titleTextView);
            titleTextView.setText(fileName);

            Button bSaveAs = bottomSheetDialog.findViewById(R.id.kkt_report_fn_crpt_save_as_mi);
            bSaveAs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomSheetDialog.dismiss();
                        }
                    }, 100);

                    doSaveReport(fileName);

                }
            });

            Button bDelete = bottomSheetDialog.findViewById(R.id.kkt_report_fn_crpt_delete_mi);
            bDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomSheetDialog.dismiss();
                        }
                    }, 100);

                    // On success the row is removed by the position captured at click time instead
                    // of rebuilding the whole list.
                    File f = new File(getActivity().getFilesDir(), fileName);
                    if (f.delete()) {
                        mReport.remove(position);
                        mReportItemSimpleArrayAdapter.notifyDataSetChanged();
                    }
                    else Toast.makeText(getActivity(), "Не удалось удалить файл", Toast.LENGTH_SHORT).show();

                }
            });

            bottomSheetDialog.show();
        }
    }

    private class OnSysBackPressedCallback extends OnBackPressedCallback
    {
        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            // The callback is always enabled, so a back press while a request is pending is
            // consumed and does nothing.
            if (mHomeButtonEnabled) ((MainActivity) getActivity()).getNavController().popBackStack();
        }
    }


    /**
     * The picker suggests the internal file name as the title and accepts any MIME type; the copy
     * happens later in SaveDialogActivityResultCallback.
     */
    private void doSaveReport(String fileName) {
        mCrptFileNameForSave = fileName;

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);

        mSaveDialogLauncher.launch(intent);
    }

    public class SaveDialogActivityResultCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled picker or a result without data returns silently.
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null) {
                    Uri uri = result.getData().getData();
                    File file = new File(getActivity().getFilesDir(), mCrptFileNameForSave);
                    // Mode "wt" opens the target for writing and truncates existing content; a
                    // missing internal file, a null descriptor or any I/O error ends in the toast.
                    try (FileInputStream f1 = new FileInputStream(file);
                         ParcelFileDescriptor pfd = getActivity().getContentResolver().openFileDescriptor(uri, "wt");
                         FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor())) {
                        // The whole file is read in one call into a buffer sized by available()
                        // and then written to the chosen document.
                        byte[] a = new byte[f1.available()];
                        f1.read(a);
                        fos.write(a);
                        fos.flush();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Не удалось сохранить файл", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

}
