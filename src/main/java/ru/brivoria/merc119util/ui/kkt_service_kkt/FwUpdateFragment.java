/*
 * Lets the user pick a KKT firmware file, checks its name and type, asks for confirmation, reads
 * the whole file into memory and hands it to KKTHelper.fwUpdate, then shows the outcome.
 * mFwUpdateParams is the one object shared with FwUpdateAdapter: the picker callback and the
 * "Очистить" menu item change it and then call notifyDataSetChanged so the list redraws. The exec
 * button is enabled only after a file passes both checks. While an update runs, mHomeButtonEnabled
 * is false, and the system back callback, the home item and the menu item all check it. The update
 * callback stores its results in the mOper* fields and posts DoExecEnd to the UI thread, which
 * shows them.
 */
package ru.brivoria.merc119util.ui.kkt_service_kkt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktServiceFwUpdateBinding;
import ru.brivoria.merc119util.fr.FwUpdateParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.SetLogoDialog;

public class FwUpdateFragment extends Fragment {

    /**
     * Set in onCreateView and nulled in onDestroyView, so code that can run after the view is
     * gone, such as DoExecEnd, must check it for null.
     */
    private FragmKktServiceFwUpdateBinding binding;
    FwUpdateAdapter mFwUpdateAdapter;
    KKTConnectionParams mConnParams;
    ActivityResultLauncher<Intent> mOpenDialogLauncher;
    /**
     * The same instance is passed to FwUpdateAdapter, so field changes made here appear in the
     * list after notifyDataSetChanged.
     */
    private FwUpdateParams mFwUpdateParams = new FwUpdateParams();
    private SharedPreferences mSharedPreferences;
    private FragMenuProvider mFragMenuProvider;
    private FragmentManager mFragMan = null;
    private MenuItem miSetToDefaults;
    /**
     * The mOper* fields are written by the fwUpdate callback and read later on the UI thread by
     * DoExecEnd and BackButtonOnClickListener.
     */
    private boolean mOperResult = false;
    private int mOperResultCode = 0;
    private String mOperResultStr = "";
    private String mOperResultProgramVer = "";
    private Date mOperResultProgramDate = null;

    /**
     * False from the start of doFwUpdate until DoExecEnd runs; while false, system back, the home
     * item and "Очистить" do nothing.
     */
    private boolean mHomeButtonEnabled = true;

    OnSysBackPressedCallback mSysBackPressedCallback = null;
    private Uri mFileUri = null;

    public static FwUpdateFragment newInstance() {
        return new FwUpdateFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        binding = FragmKktServiceFwUpdateBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mFragMan = getActivity().getSupportFragmentManager();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mFragMenuProvider = new FragMenuProvider();
        // Passing the view lifecycle owner removes the menu provider again when this fragment's
        // view is destroyed.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());


        binding.progressBar.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("");

        if (CommonHelper.isDarkMode(getContext())) {
            binding.procImageView.setImageResource(R.drawable.baseline_update_24_dark_gray);
        } else {
            binding.procImageView.setImageResource(R.drawable.baseline_update_24_light_gray);
        }

        mFwUpdateAdapter = new FwUpdateAdapter(getContext(), mFwUpdateParams);
        binding.paramsListView.setAdapter(mFwUpdateAdapter);
        binding.paramsListView.setDivider(null);
        binding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());
        mConnParams = new KKTConnectionParams();
        mConnParams.fromPreferences(mSharedPreferences);

        binding.execButton.setOnClickListener(new ExecButtonOnClickListener());
        // Stays disabled until OpenDialogActivityResultCallback accepts a file.
        binding.execButton.setEnabled(false);

        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        mOpenDialogLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new OpenDialogActivityResultCallback());

        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created enabled, so it always takes the back press; handleOnBackPressed pops the nav
        // stack only when no update is running.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);
        ((MainActivity) getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy() {
        // Undoes both steps of onCreate: removes the back callback and re-enables the navigation
        // view disabled there.
        mSysBackPressedCallback.remove();
        ((MainActivity) getActivity()).navViewEnable();
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }


    private class ExecButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Second guard; the exec button is normally disabled until a URI is set.
            if (mFwUpdateParams.uri == null) {
                MessageBox.make(mFragMan).show("", "Не указан файл ПО ККТ", 0, null);
                return;
            }
            MessageBox.make(mFragMan).show("Внимание!",
                    "Операция может занять несколько минут. Не выключайте ККТ до завершения операции.\n\n" +
                            "Выполнить обновление ПО ККТ?",
                    2, new MessageBox.MessageBoxResultListener() {
                @Override
                public void onResultListener(MessageBox messageBox, int i) {
                    // doFwUpdate starts only when the listener receives 2; any other result leaves
                    // the form unchanged.
                    if (i == 2) {
                        doFwUpdate();
                    }
                }

            });
        }
    }

    /**
     * Reads the whole file before changing any UI, so an unreadable file only shows a snackbar and
     * leaves the form usable. On success it switches the screen to progress mode, locks navigation
     * and starts the device update.
     */
    public void doFwUpdate() {
        byte[] bytes;
        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(mFwUpdateParams.uri)) {
            bytes = CommonHelper.readAll(inputStream);
        } catch (IOException e) {
            Snackbar.make(binding.getRoot(), "Не удалось открыть указанный файл", 1500).setAnchorView(binding.execButton).show();
            return;
        }

        mHomeButtonEnabled = false;
        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Выполняется обновление\n\nТребуется ~1..2 мин.\n\nНе выключайте питание ККТ");
        binding.procTextLabel.setGravity(Gravity.CENTER);

        binding.progressBar.setVisibility(View.VISIBLE);
        binding.execButton.setVisibility(View.INVISIBLE);
        binding.backButton.setVisibility(View.INVISIBLE);
        // miSetToDefaults is the item created in FragMenuProvider.onCreateMenu; disabling it
        // blocks clearing the parameters during the update.
        miSetToDefaults.setEnabled(false);

        // mConnParams is a field, so this longer read timeout stays in effect for any later update
        // from this fragment.
        mConnParams.readTimeoutConstant = 5000;
        // Resolved before the call so the callback only needs a captured string and not the
        // fragment's resources.
        final String noConnectionStr = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.fwUpdate(mConnParams, mFwUpdateParams.fileName, bytes,
                new KKTHelper.FwUpdateResult() {
                    @Override
                    public void onResult(String oProgramVer, Date oProgramDate,
                                         boolean isSucc, int oErrCode, String operResultStr) {

                        mOperResult = isSucc;

                        // The message is chosen in order: success gives a fixed text; a text
                        // containing "failed to connect" or "read timeout" in any case gives the
                        // no-connection string; error code -2 gives the power-cycle advice;
                        // otherwise the library's text is kept. For example, "Read Timeout"
                        // upper-cases to "READ TIMEOUT" and matches the second case.
                        if (mOperResult)
                            operResultStr = "Обновление ПО ККТ выполнено";
                        else if (operResultStr.toUpperCase().contains("failed to connect".toUpperCase())
                                || operResultStr.toUpperCase().contains("read timeout".toUpperCase()))
                            operResultStr = noConnectionStr;
                        else if (oErrCode == -2) {
                            // после обновления ПО необходимо питание выкл-ть и питание вкл.
                            operResultStr = "Не удалось получить ответ от ККТ после обновления ПО. Выключите и включение питание ККТ и проверьте версию ПО путем чтения общей информации о ККТ.";
                        }

                        mOperResultCode = oErrCode;
                        mOperResultStr = operResultStr;
                        mOperResultProgramVer = oProgramVer;
                        mOperResultProgramDate = oProgramDate;

                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                        // getActivity returns null once the fragment is detached; then nothing is
                        // posted and the result fields are not shown.
                        Activity activity = getActivity();
                        if (activity != null)
                            activity.runOnUiThread(new DoExecEnd());

                    }
                }
        );

    }


    /**
     * Runs on the UI thread after the update. It restores mHomeButtonEnabled before the binding
     * check, so back works again even if the view is already gone.
     */
    private class DoExecEnd implements Runnable {
        @Override
        public void run() {
            mHomeButtonEnabled = true;
            if (binding == null)
                return;

            binding.progressBar.setVisibility(View.INVISIBLE);

            if (mOperResult) {
                // Only the success path shows the version and date. The date is formatted as
                // day.month.year with two-digit day and month.
                binding.procTextLabel.setText(mOperResultStr +
                        "\n\nУстановлена версия\n" +
                        mOperResultProgramVer + " от " +
                        new SimpleDateFormat("dd.MM.yyyy").format(mOperResultProgramDate));
            } else
                binding.procTextLabel.setText(mOperResultStr);

            // The back button is the only control shown after an update; its listener decides what
            // happens next.
            binding.backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After success it leaves the screen. After failure it restores the form; mFwUpdateParams and
     * the exec button's enabled state are unchanged, so the same file can be retried at once.
     */
    private class BackButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mOperResult) {
                ((MainActivity) getActivity()).getNavController().popBackStack();
            } else {
                binding.backButton.setVisibility(View.INVISIBLE);
                binding.execButton.setVisibility(View.VISIBLE);
                binding.paramsListView.setVisibility(View.VISIBLE);
                binding.procTextLabel.setText("");
                miSetToDefaults.setEnabled(true);
            }
        }
    }

    /**
     * Only an enabled parameter named "fileName" reacts to a tap. The picker allows any type, and
     * the file is checked in OpenDialogActivityResultCallback.
     */
    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            FwUpdateAdapter.Parameter itm = (FwUpdateAdapter.Parameter) adapterView.getItemAtPosition(i);
            if (itm.enabled) {
                if (itm.name.equals("fileName")) {
                    Intent pickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    pickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    pickerIntent.setType("*/*");
                    mOpenDialogLauncher.launch(pickerIntent);
                }
            }
        }
    }

    /**
     * Handles the picker result. It resets the parameters and disables exec before checking, so a
     * rejected pick also clears any earlier selection. The name is compared in upper case, so
     * "119ru300.bin" passes. The MIME type must equal "application/octet-stream" after
     * lower-casing. Only a file that passes both checks has its URI, name, size and date stored
     * and exec enabled.
     */
    public class OpenDialogActivityResultCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult activityResult) {
            if (activityResult.getResultCode() == Activity.RESULT_OK) {
                // There are no request codes
                Intent resultData = activityResult.getData();
                if (resultData != null) {
                    Uri uri = resultData.getData();

                    mFwUpdateParams.setDefaults();
                    binding.execButton.setEnabled(false);

                    CommonHelper.FileProp fileProp = CommonHelper.filePropFromUri(getContext(), uri);
                    if (! fileProp.name.toUpperCase().equals("119RU300.BIN")) {
                        mFwUpdateAdapter.notifyDataSetChanged();
                        Snackbar.make(binding.getRoot(), "Не удалось открыть файл. Имя файла должно быть 119RU300.bin.", 1500).setAnchorView(binding.execButton).show();
                        return;
                    }
                    if (! fileProp.mime.toLowerCase().equals("application/octet-stream")) {
                        mFwUpdateAdapter.notifyDataSetChanged();
                        Snackbar.make(binding.getRoot(), "Не удалось открыть файл. Неверный тип файла.", 1500).setAnchorView(binding.execButton).show();
                        return;
                    }

                    binding.execButton.setEnabled(true);

                    mFwUpdateParams.uri = uri;
                    mFwUpdateParams.fileName = fileProp.name;
                    mFwUpdateParams.fileSize = fileProp.size;
                    mFwUpdateParams.fileDate = fileProp.date;

                    mFwUpdateAdapter.notifyDataSetChanged();

                }
            }

            // Runs after every picker return, including a cancel or an empty result, and adds
            // mSysBackPressedCallback to the dispatcher again.
            requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);
        }
    }

    public class FragMenuProvider implements MenuProvider {

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

            // While an update runs, the click is consumed and does nothing. Otherwise it resets
            // the parameters, disables exec and refreshes the list, the same reset the picker
            // callback does.
            miSetToDefaults = menu.add("Очистить");
            miSetToDefaults.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (! mHomeButtonEnabled)
                        return true;
                    mFwUpdateParams.setDefaults();
                    binding.execButton.setEnabled(false);
                    mFwUpdateAdapter.notifyDataSetChanged();
                    return true;
                }
            });

        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

            // Returning true while an update runs consumes the home press so no navigation
            // happens; false lets other handlers process it.
            if (menuItem.getItemId() == android.R.id.home) {
                if (! mHomeButtonEnabled)
                    return true;
            }
            return false;

        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
        }

    }

    /**
     * Back press handler registered in onCreate and removed in onDestroy.
     */
    private class OnSysBackPressedCallback extends OnBackPressedCallback {
        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            if (mHomeButtonEnabled)
                ((MainActivity) getActivity()).getNavController().popBackStack();
        }
    }

    SetLogoDialog.DialogResultListener mOnDialogResultListener = null;

}
