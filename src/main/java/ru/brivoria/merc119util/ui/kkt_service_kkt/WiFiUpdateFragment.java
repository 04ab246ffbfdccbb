/*
 * Screen for updating the KKT's WiFi module: the user picks two firmware files through the system
 * document picker, each pick is checked by file name and MIME type, and both files are then sent
 * to the device with KKTHelper.wifiUpdate. The list adapter shows mWiFiUpdateParams, which the two
 * picker callbacks fill and the Clear menu item resets. The exec button checks that both files are
 * set and asks for confirmation, then doWiFiUpdate reads both files into memory, hides the form
 * and shows progress. While the update runs, mHomeButtonEnabled is false, which blocks system
 * Back, the toolbar Home item and Clear. The result callback stores the outcome and posts
 * DoExecEnd to the UI thread, after which the back button either leaves the screen (success) or
 * restores the form for another try.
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

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktServiceWifiUpdateBinding;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.WiFiUpdateParams;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.SetLogoDialog;

public class WiFiUpdateFragment extends Fragment
{
    /**
     * Null between onDestroyView and the next onCreateView, so code that can run late (DoExecEnd)
     * must check it before touching views.
     */
    private FragmKktServiceWifiUpdateBinding binding;
    private FragMenuProvider mFragMenuProvider;
    private FragmentManager mFragMan = null;
    private SharedPreferences mSharedPreferences;
    WiFiUpdateAdapter mWiFiUpdateAdapter;
    KKTConnectionParams mConnParams;
    /**
     * Created once per fragment instance, not per view, and the same object is handed to the
     * adapter, so every write to it only needs notifyDataSetChanged to show up in the list.
     */
    private WiFiUpdateParams mWiFiUpdateParams = new WiFiUpdateParams();
    /**
     * One launcher per file slot: the callback that fires tells which slot the picked document
     * belongs to.
     */
    ActivityResultLauncher<Intent> mOpenDialogLauncher1;
    ActivityResultLauncher<Intent> mOpenDialogLauncher2;
    /**
     * Written by the update result callback and read later by DoExecEnd (message) and
     * BackButtonOnClickListener (leave or retry).
     */
    private boolean mOperResult = false;
    private int mOperResultCode = 0;
    private String mOperResultStr = "";
    /**
     * False only while an update is in progress; system Back, toolbar Home and the Clear item all
     * check it and do nothing while it is false.
     */
    private boolean mHomeButtonEnabled = true;
    OnSysBackPressedCallback mSysBackPressedCallback = null;
    private Uri mFileUri = null;
    SetLogoDialog.DialogResultListener mOnDialogResultListener = null;
    /**
     * Assigned in onCreateMenu; disabled when an update starts and re-enabled by the back button
     * after a failure.
     */
    private MenuItem miSetToDefaults;

    //---------------------------------------------------------------------------------------------

    public static WiFiUpdateFragment newInstance()
    {
        return new WiFiUpdateFragment();
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState )
    {
        binding = FragmKktServiceWifiUpdateBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        mFragMan = getActivity().getSupportFragmentManager();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mFragMenuProvider = new FragMenuProvider();
        // Tied to the view lifecycle owner, so the menu provider is removed automatically when the
        // view is destroyed and added again on the next onCreateView.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        binding.progressBar.setVisibility(View.INVISIBLE);

        binding.procTextLabel.setText("");

        // Picks the icon variant that contrasts with the current theme.
        if (CommonHelper.isDarkMode(getContext()))
            binding.procImageView.setImageResource(R.drawable.baseline_update_24_dark_gray);
        else
            binding.procImageView.setImageResource(R.drawable.baseline_update_24_light_gray);

        mWiFiUpdateAdapter = new WiFiUpdateAdapter(getContext(), mWiFiUpdateParams);
        binding.paramsListView.setAdapter(mWiFiUpdateAdapter);
        binding.paramsListView.setDivider(null);
        binding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());
        mConnParams = new KKTConnectionParams();
        // Connection settings are reloaded from shared preferences each time the view is created;
        // doWiFiUpdate later overrides the read timeout on this copy.
        mConnParams.fromPreferences(mSharedPreferences);

        binding.execButton.setOnClickListener(new ExecButtonOnClickListener());
        // Stays disabled until a picker callback accepts a file.
        binding.execButton.setEnabled(false);

        // Shown only by DoExecEnd, once an update has finished.
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        // Registered before the fragment is started, as the Activity Result API requires; the
        // callback classes below do the file checks.
        mOpenDialogLauncher1 = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new OpenDialogActivityResultCallback1());

        mOpenDialogLauncher2 = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new OpenDialogActivityResultCallback2());

        return root;
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        // Callback is enabled from the start, so while this fragment exists it receives system
        // Back before earlier-registered handlers.
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity)getActivity()).navViewDisable();
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onDestroy()
    {
        // Undoes both onCreate steps: removes the back callback and re-enables the navigation
        // view.
        mSysBackPressedCallback.remove();
        ((MainActivity)getActivity()).navViewEnable();

        super.onDestroy();
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the binding so that a late DoExecEnd sees null instead of a stale view.
        binding = null;
    }

    //---------------------------------------------------------------------------------------------

    private class OnSysBackPressedCallback extends OnBackPressedCallback
    {
        public OnSysBackPressedCallback( boolean enabled )
        {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed()
        {
            // During an update Back is swallowed: the callback stays enabled but does nothing, so
            // the screen cannot be left.
            if (mHomeButtonEnabled)
                ((MainActivity)getActivity()).getNavController().popBackStack();
        }
    }

    //---------------------------------------------------------------------------------------------

    public class FragMenuProvider implements MenuProvider
    {

        @Override
        public void onPrepareMenu (@NonNull Menu menu)
        {
        }

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater)
        {
            miSetToDefaults = menu.add("Очистить");
            miSetToDefaults.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    // Clearing is ignored while an update runs; true still marks the click as
                    // handled.
                    if (!mHomeButtonEnabled)
                        return true;

                    // Resetting the params removes both picks, so exec is disabled again until a
                    // new valid file is chosen.
                    mWiFiUpdateParams.setDefaults();
                    binding.execButton.setEnabled(false);
                    mWiFiUpdateAdapter.notifyDataSetChanged();
                    return true;
                }
            });
        }

        @Override
        public boolean onMenuItemSelected(MenuItem item)
        {
            // Returning true consumes Home, which blocks navigation during an update; false lets
            // the activity handle it normally.
            if (item.getItemId() == android.R.id.home)
                return (!mHomeButtonEnabled);
            return false;
        }
    }

    //---------------------------------------------------------------------------------------------

    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Rows are WiFiUpdateAdapter.Parameter objects; disabled rows and names other than the
            // two file rows are ignored.
            WiFiUpdateAdapter.Parameter itemData = (WiFiUpdateAdapter.Parameter) parent.getItemAtPosition(position);

            if (!itemData.enabled)
                return;

            if (itemData.name.equals("fileName1"))
            {
                Intent openDialogIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                openDialogIntent.addCategory(Intent.CATEGORY_OPENABLE);
                openDialogIntent.setType("*/*");
                mOpenDialogLauncher1.launch(openDialogIntent);
                return;
            }

            if (itemData.name.equals("fileName2"))
            {
                Intent openDialogIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                openDialogIntent.addCategory(Intent.CATEGORY_OPENABLE);
                openDialogIntent.setType("*/*");
                mOpenDialogLauncher2.launch(openDialogIntent);
                return;
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    private class ExecButtonOnClickListener implements View.OnClickListener
    {
        boolean busy = false;
        int attempts = 0;
        @Override
        public void onClick(View v)
        {
            // Both slots are checked here because one valid pick already enables the button, e.g.
            // file 1 chosen and file 2 still empty.
            if (mWiFiUpdateParams.uri1 == null)
            {
                MessageBox.make(mFragMan).show(
                        "",
                        "Не указан файл 8266WFB1.bin",
                        0,
                        null );
                return;
            }

            if (mWiFiUpdateParams.uri2 == null)
            {
                MessageBox.make(mFragMan).show(
                        "",
                        "Не указан файл 8266WFB2.bin",
                        0,
                        null );
                return;
            }

            // doWiFiUpdate runs only when the listener reports button 2; any other result leaves
            // the screen unchanged.
            MessageBox.make(mFragMan).show(
                    "Внимание!",
                    "Операция может занять несколько минут. Не выключайте ККТ до завершения операции.\n\n"
                            + "Выполнить обновление ПО WiFi модуля?",
                    2,
                    new MessageBox.MessageBoxResultListener()
                    {
                        @Override
                        public void onResultListener(MessageBox messageBox, int button)
                        {
                            if (button == 2)
                                doWiFiUpdate();
                        }
                    } );
        }
    }

    //---------------------------------------------------------------------------------------------

    public void doWiFiUpdate()
    {
        // Both files are read fully into memory before the UI is locked, so a read failure returns
        // with the form still usable.
        byte buf1[], buf2[];

        try
        {
            try (InputStream is = getActivity().getContentResolver().openInputStream(mWiFiUpdateParams.uri1))
            {
                // The stream is read to its end, then closed.
                buf1 = CommonHelper.readAll(is);
            }
        }
        catch (IOException ex)
        {
            // Message names the file that failed; the UI state is left untouched, so the user can
            // just pick again.
            Snackbar.make(binding.getRoot(), "Не удалось открыть файл " + mWiFiUpdateParams.fileName1, 1500)
                    .setAnchorView(binding.execButton)
                    .show();
            return;
        }

        try
        {
            try (InputStream is = getActivity().getContentResolver().openInputStream(mWiFiUpdateParams.uri2))
            {
                // Same full read as for the first file, for the second slot.
                buf2 = CommonHelper.readAll(is);
            }
        }
        catch (IOException ex)
        {
            Snackbar.make(binding.getRoot(), "Не удалось открыть файл " + mWiFiUpdateParams.fileName2, 1500)
                    .setAnchorView(binding.execButton)
                    .show();
            return;
        }

        // From here until DoExecEnd runs, Back, Home and Clear are blocked.
        mHomeButtonEnabled = false;

        binding.paramsListView.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Выполняется обновление\n\nТребуется ~1..2 мин.\n\nНе выключайте питание ККТ");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.execButton.setVisibility(View.INVISIBLE);
        binding.backButton.setVisibility(View.INVISIBLE);
        // Clear is disabled too, so the params cannot be reset during an update.
        miSetToDefaults.setEnabled(false);

        // Overrides the timeout loaded from preferences on the fragment's copy of the params only;
        // it stays set for later attempts on this screen.
        mConnParams.readTimeoutConstant = 5000;
        // Resolved here, before the update starts, so the result callback can use it without
        // reading resources.
        final String noConnectionStr = getResources().getString(R.string.message_no_kkt_connection);

        // Sends both file names and their contents; the outcome comes back only through this
        // OperationResult.
        KKTHelper.wifiUpdate(mConnParams, mWiFiUpdateParams.fileName1, buf1, mWiFiUpdateParams.fileName2, buf2, new KKTHelper.OperationResult()
        {
            @Override
            public void onResult( boolean success, int errorCode, String errorMessage )
            {
                mOperResult = success;

                // On success any incoming message is replaced with a fixed success text.
                if (mOperResult)
                    errorMessage = "Обновление ПО WiFi модуля выполнено";
                else
                {
                    // Matching ignores case, e.g. "Read timeout on socket" upper-cases to "READ
                    // TIMEOUT ON SOCKET", contains "READ TIMEOUT" and is shown as the standard
                    // no-connection message; error code -2 is checked only when neither phrase
                    // matches.
                    if (errorMessage.toUpperCase().contains("failed to connect".toUpperCase()) || errorMessage.toUpperCase().contains("read timeout".toUpperCase()))
                        errorMessage = noConnectionStr;
                    else if (errorCode == -2)
                        errorMessage = "Не удалось получить ответ от ККТ после обновления ПО. " +
                                "Выключите и включение питание ККТ и проверьте версию ПО путем " +
                                "чтения общей информации о ККТ.";
                }

                // Stored in fields because DoExecEnd, which runs later on the UI thread, reads
                // them from there.
                mOperResultCode = errorCode;
                mOperResultStr = errorMessage;

                // Waits 500 ms before the end-of-operation UI update is posted; an interrupt is
                // ignored.
                try { Thread.sleep(500); }
                catch (Exception ex) {}

                // Views are touched only through runOnUiThread; if the fragment is already
                // detached, getActivity returns null and nothing is posted, so mHomeButtonEnabled
                // stays false.
                Activity activity = getActivity();
                if (activity != null)
                    activity.runOnUiThread(new DoExecEnd());
            }
        });
    }

    //---------------------------------------------------------------------------------------------

    private class BackButtonOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // After a successful update the button leaves the screen instead of showing the form
            // again.
            if (mOperResult)
            {
                ((MainActivity)getActivity()).getNavController().popBackStack();
                return;
            }

            // After a failure the form comes back with the earlier file picks intact, so the
            // update can be retried directly.
            binding.backButton.setVisibility(View.INVISIBLE);
            binding.execButton.setVisibility(View.VISIBLE);
            binding.paramsListView.setVisibility(View.VISIBLE);
            binding.procTextLabel.setText( "");
            miSetToDefaults.setEnabled(true);
        }
    }

    //---------------------------------------------------------------------------------------------

    private class DoExecEnd implements Runnable
    {
        @Override
        public void run()
        {
            // Unblocks Back, Home and the menu, also when the view is already gone.
            mHomeButtonEnabled = true;
            if (binding == null)
                return;
            // Removes the progress bar and shows the result text set in onResult, then offers the
            // back button.
            binding.progressBar.setVisibility(View.INVISIBLE);
            binding.procTextLabel.setText(mOperResultStr);
            binding.backButton.setVisibility(View.VISIBLE);
        }
    }

    //---------------------------------------------------------------------------------------------

    public class OpenDialogActivityResultCallback1 implements ActivityResultCallback<ActivityResult>
    {
        @Override
        public void onActivityResult(ActivityResult result)
        {
            // Cancelled picks and results without data leave the slot as it was.
            if (result.getResultCode() == Activity.RESULT_OK)
            {
                if (result.getData() != null)
                {
                    Uri uri = null;

                    uri = result.getData().getData();

                    // The slot is cleared before validation, so a rejected pick leaves it empty
                    // rather than keeping the previous file.
                    mWiFiUpdateParams.uri1 = null;
                    mWiFiUpdateParams.fileName1 = "";
                    mWiFiUpdateParams.fileDate1 = null;
                    mWiFiUpdateParams.fileSize1 = 0;
                    // A failed pick disables exec even if the other slot holds a valid file.
                    binding.execButton.setEnabled(false);

                    CommonHelper.FileProp fp = CommonHelper.filePropFromUri(getContext(), uri);

                    // Name check ignores case, e.g. "8266wfb1.bin" passes and "8266WFB1(1).bin" is
                    // rejected.
                    if (!fp.name.toUpperCase().equals("8266WFB1.BIN"))
                    {
                        mWiFiUpdateAdapter.notifyDataSetChanged();
                        Snackbar.make(binding.getRoot(), "Не удалось открыть файл. Имя файла должно быть 8266WFB1.bin.", 1500)
                                .setAnchorView(binding.execButton)
                                .show();
                        return;
                    }

                    // MIME type must be exactly application/octet-stream, ignoring case.
                    if (!fp.mime.toLowerCase().equals("application/octet-stream"))
                    {
                        mWiFiUpdateAdapter.notifyDataSetChanged();
                        Snackbar.make(binding.getRoot(), "Не удалось открыть файл. Неверный тип файла.", 1500)
                                .setAnchorView(binding.execButton)
                                .show();
                        return;
                    }

                    // Enabled as soon as this slot is valid; the exec handler still checks that
                    // the other slot is set.
                    binding.execButton.setEnabled(true);

                    mWiFiUpdateParams.uri1 = uri;
                    mWiFiUpdateParams.fileName1 = fp.name;
                    mWiFiUpdateParams.fileSize1 = fp.size;
                    mWiFiUpdateParams.fileDate1 = fp.date;
                    mWiFiUpdateAdapter.notifyDataSetChanged();
                }
            }

            // Runs for every picker result, cancelled ones included, and adds the same back
            // callback to the dispatcher again.
            requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);
        }
    }

    //---------------------------------------------------------------------------------------------

    public class OpenDialogActivityResultCallback2 implements ActivityResultCallback<ActivityResult>
    {
        /**
         * Same flow as OpenDialogActivityResultCallback1, for slot 2 and the name 8266WFB2.BIN.
         */
        @Override
        public void onActivityResult(ActivityResult result)
        {
            if (result.getResultCode() == Activity.RESULT_OK)
            {
                if (result.getData() != null)
                {
                    Uri uri = null;

                    uri = result.getData().getData();

                    // Slot 2 is reset first, so a rejected file leaves it empty.
                    mWiFiUpdateParams.uri2 = null;
                    mWiFiUpdateParams.fileName2 = "";
                    mWiFiUpdateParams.fileDate2 = null;
                    mWiFiUpdateParams.fileSize2 = 0;
                    binding.execButton.setEnabled(false);

                    CommonHelper.FileProp fp = CommonHelper.filePropFromUri(getContext(), uri);

                    // Case-insensitive name check for the second file.
                    if (!fp.name.toUpperCase().equals("8266WFB2.BIN"))
                    {
                        mWiFiUpdateAdapter.notifyDataSetChanged();
                        Snackbar.make(binding.getRoot(), "Не удалось открыть файл. Имя файла должно быть 8266WFB2.bin.", 1500)
                                .setAnchorView(binding.execButton)
                                .show();
                        return;
                    }

                    if (!fp.mime.toLowerCase().equals("application/octet-stream"))
                    {
                        mWiFiUpdateAdapter.notifyDataSetChanged();
                        Snackbar.make(binding.getRoot(), "Не удалось открыть файл. Неверный тип файла.", 1500)
                                .setAnchorView(binding.execButton)
                                .show();
                        return;
                    }

                    // Enabled once slot 2 is valid; slot 1 is checked again when exec is pressed.
                    binding.execButton.setEnabled(true);

                    mWiFiUpdateParams.uri2 = uri;
                    mWiFiUpdateParams.fileName2 = fp.name;
                    mWiFiUpdateParams.fileSize2 = fp.size;
                    mWiFiUpdateParams.fileDate2 = fp.date;
                    mWiFiUpdateAdapter.notifyDataSetChanged();
                }
            }

            // Like callback 1, this adds the back callback to the dispatcher again after every
            // result.
            requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);
        }
    }

    //---------------------------------------------------------------------------------------------

}
