/*
 * Shows the user list kept in the cash register (KKT) as an editable list, and writes the edited
 * list back to the device. Each time the view state is restored, doGetConfigParams reads the
 * configuration through KKTHelper, copies it into mConfigParams and appends a marker row that adds
 * users. Clicks on rows change mConfigParams.users in place, and each change is followed by
 * notifyDataSetChanged on the adapter. Apply asks for confirmation and then calls doApply, which
 * checks that admin exists, removes the marker and writes the list; DoApplyEnd and then
 * DoRestartKKT handle the result. mHomeButtonEnabled serves as a busy flag that blocks navigation
 * and menu actions while an operation runs.
 */
package ru.brivoria.merc119util.ui.kkt_params;

import android.app.Activity;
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktParamsUsersBinding;
import ru.brivoria.merc119util.fr.ConfigParams;
import ru.brivoria.merc119util.fr.ConfigUserParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.SimpleChoiceDialog;
import ru.brivoria.merc119util.ui.dialogs.UserEditDialog;

/**
 * Disables the activity's navigation view in onCreate and enables it again in onDestroy, so the
 * drawer stays locked for the whole life of this screen.
 */
public class KKTParamsUsersFragment extends Fragment {

    private FragmKktParamsUsersBinding binding;

    private SharedPreferences mSharedPreferences;

    private FragmentManager mFragMan = null;
    private FragMenuProvider mFragMenuProvider;

    /**
     * Holds the list bound to the adapter; every edit on this screen goes into users, and doApply
     * sends the whole object to the device.
     */
    private ConfigParams mConfigParams = new ConfigParams();

    /**
     * Connection settings loaded from the default shared preferences; readTimeoutConstant is set
     * to 3000 again before each read and each write.
     */
    KKTConnectionParams mConnParams;

    /**
     * Written in the write callback and read later by DoApplyEnd and DoRestartKKT on the UI
     * thread.
     */
    private boolean mOperResult = false;
    private String mOperResultStr = "";

    KKTParamsUsersArrayAdapter mKKTParamsUsersArrayAdapter;

    private MenuItem miRefresh;
    private MenuItem miSetToDefaults;

    /**
     * False while a read or write is running. While false, system back, toolbar home, refresh and
     * "По умолчанию" do nothing.
     */
    private boolean mHomeButtonEnabled = true;

    OnSysBackPressedCallback mSysBackPressedCallback = null;

    public static KKTParamsUsersFragment newInstance() {
        return new KKTParamsUsersFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = FragmKktParamsUsersBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Fragment manager used by every MessageBox and UserEditDialog shown here.
        mFragMan = getActivity().getSupportFragmentManager();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mFragMenuProvider = new FragMenuProvider();
        // Tied to the view lifecycle, so the menu entries go away when the view is destroyed.
        getActivity().addMenuProvider(mFragMenuProvider, getViewLifecycleOwner());

        binding.progressBar.setVisibility(View.INVISIBLE);
        binding.procTextLabel.setText("");

        // The adapter gets mConfigParams.users, so every later change to that list is followed by
        // notifyDataSetChanged.
        mKKTParamsUsersArrayAdapter= new KKTParamsUsersArrayAdapter(getContext(), R.layout.params_kkt_user, mConfigParams.users);
        binding.paramsListView.setAdapter(mKKTParamsUsersArrayAdapter);
        binding.paramsListView.setOnItemClickListener(new ListViewItemClickListener());

        mConnParams = new KKTConnectionParams();
        mConnParams.fromPreferences(mSharedPreferences);

        binding.applyButton.setOnClickListener(new ApplyButtonOnClickListener());
        // Back is made visible only by DoApplyEnd after a failed write.
        binding.backButton.setVisibility(View.INVISIBLE);
        binding.backButton.setOnClickListener(new BackButtonOnClickListener());

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created enabled, so system back always reaches handleOnBackPressed, which pops the back
        // stack only when the screen is not busy.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity)getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy() {

        // Removes the callback so the activity's dispatcher does not keep calling into a destroyed
        // fragment.
        mSysBackPressedCallback.remove();

        ((MainActivity)getActivity()).navViewEnable();

        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        // Runs on every view creation, including a return from the back stack, so the list is
        // always read fresh from the device. Any unsaved edits are discarded.
        doGetConfigParams();

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Async callbacks check for this null before touching views, because a read or write can
        // finish after the view is gone.
        binding = null;
    }

    public void doGetConfigParams() {

        // Marks the screen busy until the posted Runnable clears the flag.
        mHomeButtonEnabled = false;

        binding.paramsListView.setVisibility(View.INVISIBLE);

        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Чтение из ККТ ...");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);

        binding.applyButton.setVisibility(View.INVISIBLE);
        binding.applyButton.setEnabled(false);
        binding.backButton.setVisibility(View.INVISIBLE);

        mConnParams.readTimeoutConstant = 3000;

        String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);

        // The result arrives in a callback that sleeps and then posts to the main looper before
        // touching any views.
        KKTHelper.readConfig(mConnParams, 32, new KKTHelper.ReadConfigResult() {
            @Override
            public void onResult(ConfigParams configParams, boolean success, int errCode, String message) {

                mOperResult = success;

                // Connection failures are found by a case-insensitive substring match. For
                // example, "Read timeout" becomes "READ TIMEOUT" and matches, so the localized
                // no-connection text and the connection name are placed in front of the original
                // message.
                if (message.toUpperCase().contains("failed to connect".toUpperCase()) ||
                    message.toUpperCase().contains("read timeout".toUpperCase())) {
                    message = noConnMsg + " «" + mConnParams.name + "»\r\n\r\n" + message;
                }

                // Waits 500 ms on the callback's thread before the UI update; an interruption is
                // ignored.
                try {Thread.sleep(500);} catch (Exception e){}

                // message is reassigned above, so it is not effectively final; the anonymous
                // Runnable needs this final copy.
                String err = message; //closure fix

                // Posting to the main thread's queue runs the list and view changes on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (binding == null) return;

                        binding.progressBar.setVisibility(View.INVISIBLE);

                        if (success) {
                            // The marker is appended after the copy so that it is always the last
                            // row. On failure the list stays hidden and only the error text is
                            // shown; Refresh is the way to try again.
                            mConfigParams.copyFrom(configParams);
                            addAddUserRow();

                            binding.procTextLabel.setVisibility(View.INVISIBLE);
                            binding.paramsListView.setVisibility(View.VISIBLE);
                            binding.applyButton.setVisibility(View.VISIBLE);

                            mKKTParamsUsersArrayAdapter.notifyDataSetChanged();

                        } else {
                            binding.procTextLabel.setText(err);
                        }

                        // Cleared on both success and failure, so navigation works again either
                        // way.
                        mHomeButtonEnabled = true;
                    }
                });
            }
        });
    }

    public void doApply() {

        // A null result for "admin" stops the write before anything is sent or changed.
        if(mConfigParams.users.userByLogin("admin") == null) {

            MessageBox.make(mFragMan).show(
                    "",
                    "В списке отсутствует обязательный пользователь \"admin\" ",
                    0, null);
            return;
        }

        // Removes the marker row (num -1) if it is last, so it is not written to the device;
        // DoApplyEnd adds it back.
        if (mConfigParams.users.size() > 0)
            if (     mConfigParams.users.get(mConfigParams.users.size() - 1).num == -1)
                mConfigParams.users.remove(     mConfigParams.users.size() - 1);
        mKKTParamsUsersArrayAdapter.notifyDataSetChanged();

        mHomeButtonEnabled = false;

        binding.paramsListView.setVisibility(View.INVISIBLE);

        binding.procTextLabel.setVisibility(View.VISIBLE);
        binding.procTextLabel.setText("Запись в ККТ ...");
        binding.procTextLabel.setGravity(Gravity.CENTER);
        binding.progressBar.setVisibility(View.VISIBLE);

        binding.applyButton.setVisibility(View.INVISIBLE);
        binding.applyButton.setEnabled(false);
        binding.backButton.setVisibility(View.INVISIBLE);

        String noConnMsg = getResources().getString(R.string.message_no_kkt_connection);
        mConnParams.readTimeoutConstant = 3000;

        // Writes the whole mConfigParams object, not only the rows that changed.
        KKTHelper.writeConfig(mConnParams,  mConfigParams, 32, new KKTHelper.OperationResult() {
            @Override
            public void onResult(boolean success, int errCode, String message) {
                mOperResult = success;

                if(message.toUpperCase().contains("failed to connect".toUpperCase()) ||
                        message.toUpperCase().contains("read timeout".toUpperCase()))
                     message = noConnMsg +
                              " «" + mConnParams.name + "»\r\n\r\n" + message;

                // Saved for DoApplyEnd, which shows it on failure.
                mOperResultStr = message;

                try {Thread.sleep(500);} catch (Exception e){}

                // If the fragment is detached, neither Runnable runs, so the marker row is not
                // restored and the busy flag stays false.
                Activity activity = getActivity();
                if (activity == null) return;
                // DoApplyEnd is queued before DoRestartKKT, so the list is restored before the
                // restart prompt appears.
                activity.runOnUiThread(new DoApplyEnd());

                if (mOperResult)
                    activity.runOnUiThread(new DoRestartKKT());
            }
        });
    }

    /**
     * Adds the "По умолчанию" entry and handles toolbar home and refresh. Every action is checked
     * against mHomeButtonEnabled.
     */
    public class FragMenuProvider implements MenuProvider {

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

            miSetToDefaults = menu.add("По умолчанию");
            miSetToDefaults.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(@NonNull MenuItem menuItem) {

                    // Returns true while busy, so the click is consumed and ignored.
                    if(!mHomeButtonEnabled) return true;

                    MessageBox.make(mFragMan).show(
                        "Подтверждение",
                        "\nЗадать список пользователей по умолчанию?\n",
                        2,
                        new MessageBox.MessageBoxResultListener() {
                            @Override
                            public void onResultListener(MessageBox mbox, int dlgResult) {

                                // Only result 2 (the confirm choice) replaces the list; any other
                                // result leaves it as it was.
                                if (dlgResult == 2)
                                {
                                    // Builds the default set, admin with num 0 and cashier1 with
                                    // num 1, then the marker with num -1 as the last row, the same
                                    // way addAddUserRow does. The device is not changed until
                                    // Apply.
                                    mConfigParams.users.clear();

                                    ConfigUserParams userParams = new ConfigUserParams();
                                    userParams.num = 0;
                                    userParams.login = "admin";
                                    userParams.name = "Администратор";
                                    userParams.pasw = "22";

                                    mConfigParams.users.add(userParams);

                                    userParams = new ConfigUserParams();
                                    userParams.num = 1;
                                    userParams.login = "cashier1";
                                    userParams.name = "Кассир 1";
                                    userParams.pasw = "1";

                                    mConfigParams.users.add(userParams);

                                    userParams = new ConfigUserParams();
                                    userParams.num = -1;
                                    userParams.login = "Добавить пользователя";

                                    mConfigParams.users.add(userParams);

                                    mKKTParamsUsersArrayAdapter.notifyDataSetChanged();

                                    binding.applyButton.setEnabled(true);
                                }
                            }
                        }
                    );
                    return true;
                }
            });
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {

            miRefresh = menu.findItem(R.id.action_refresh);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

            // Returning true consumes home while busy; returning false lets the activity perform
            // its normal up navigation.
            if (menuItem.getItemId() == android.R.id.home) {

                return !mHomeButtonEnabled;
            }
            else if(menuItem.getItemId() == R.id.action_refresh) {

                // Ignored while busy. Otherwise the list is read again, which discards unsaved
                // edits. Returning false does not mark the event as consumed.
                if(!mHomeButtonEnabled) return true;

                doGetConfigParams();

                return false;
            }
            else
                return false;
        }
    }

    /**
     * Appends the marker row with num -1, last in the list. Its click adds a user. It must be
     * stripped before writing (see doApply).
     */
    private void addAddUserRow() {
        ConfigUserParams userParams = new ConfigUserParams();
        userParams.num = -1;
        userParams.login = "Добавить пользователя";
        mConfigParams.users.add(userParams);
    }

    /**
     * Runs on the UI thread after a write. On success the list comes back with Apply disabled
     * until the next edit. On failure the error text is shown with Back, which restores the list
     * with the edits, and Apply is enabled for a retry.
     */
    private class DoApplyEnd implements Runnable {

        @Override
        public void run() {

            addAddUserRow();
            mKKTParamsUsersArrayAdapter.notifyDataSetChanged();

            if (binding == null) return;
            binding.progressBar.setVisibility(View.INVISIBLE);

            if (mOperResult) {

                binding.procTextLabel.setVisibility(View.INVISIBLE);
                binding.paramsListView.setVisibility(View.VISIBLE);
                binding.applyButton.setVisibility(View.VISIBLE);

                binding.applyButton.setEnabled(false);
            } else {
                binding.procTextLabel.setText(mOperResultStr);
                binding.backButton.setVisibility(View.VISIBLE);
                binding.applyButton.setEnabled(true);
            }

            mHomeButtonEnabled = true;
        }
    }

    /**
     * Runs only after a successful write and offers to restart the device.
     */
    private class DoRestartKKT implements Runnable {

        @Override
        public void run() {
            if (binding == null) return;

            MessageBox.make(mFragMan).show(
                    "",
                    "Список пользователей успешно записан. Для вступления изменений в силу необходимо перезапустить ККТ.\n\nСделать это сейчас?",
                    2,
                    new MessageBox.MessageBoxResultListener() {
                        @Override
                        public void onResultListener(MessageBox mbox, int dlgResult) {

                            if (dlgResult == 2)
                            {
                                Snackbar.make(binding.getRoot(),
                                        "Перезапуск ККТ ...",
                                        5000)
                                        .show();

                                // The restart runs with no result listener, so the only feedback
                                // is the 5000 ms Snackbar shown above.
                                KKTHelper.resetKKT(mConnParams, 0, null);
                            }
                        }
                    }
            );
        }
    }

    /**
     * A click on the marker row adds a user; a click on any other row offers Edit and, except for
     * num 0, Delete.
     */
    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The new user is inserted at the marker's position, which pushes the marker down so
            // it stays last.
            if(mConfigParams.users.get(position).num == -1) {

                ConfigUserParams userParams = new ConfigUserParams();

                // A size of 1 means only the marker is left, so the first user added is the admin
                // with num 0.
                if (mConfigParams.users.size() == 1) {

                    userParams.num = 0;
                    userParams.login = "admin";
                    userParams.name = "Администратор";
                    userParams.pasw = "22";
                }
                else {

                    // The new num is the last real row's num plus one. For example, with admin(0),
                    // cashier1(1) and the marker, size is 3, index 1 has num 1, so the new user
                    // gets num 2 and login "cashier2".
                    userParams.num = mConfigParams.users.get(mConfigParams.users.size() - 2).num + 1;
                    userParams.login = "cashier" + Integer.toString(userParams.num);
                    userParams.name = "Новый пользователь";
                    userParams.pasw = "";
                }

                mConfigParams.users.add(position, userParams);
                mKKTParamsUsersArrayAdapter.notifyDataSetChanged();

                binding.applyButton.setEnabled(true);
                return;
            }

            SimpleChoiceDialog dlg = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());

            String[] labels;
            // The num 0 row has no Delete choice, so the admin can only be edited.
            if (mConfigParams.users.get(position).num == 0)
                labels = new String[] { "Изменить"};
            else
                labels = new String[] { "Изменить", "Удалить" };

            dlg.showDialog(mConfigParams.users.get(position).login,
                    labels,
                    false,
                    new SimpleChoiceDialog.DialogResultListener() {
                        @Override
                        public void onDialogResult(SimpleChoiceDialog mbox, int dlgResult) {

                            // dlgResult 1 means a choice was made; selectedIndex 0 is Edit, and
                            // any other index is Delete.
                            if (dlgResult == 1) {

                                if(mbox.selectedIndex == 0) {

                                    UserEditDialog editDlg = new UserEditDialog(mFragMan);
                                    editDlg.userLogin = mConfigParams.users.get(position).login;
                                    editDlg.userName = mConfigParams.users.get(position).name;
                                    editDlg.userPasw = mConfigParams.users.get(position).pasw;
                                    // The login of the num 0 row is locked, which keeps the
                                    // "admin" login that doApply requires.
                                    editDlg.loginEnabled = mConfigParams.users.get(position).num == 0 ? false : true;
                                    editDlg.showDialog(
                                            new UserEditDialog.DialogResultListener() {
                                                @Override
                                                public void onDialogResult(UserEditDialog mbox, int dlgResult) {

                                                    if (dlgResult == 1) {

                                                        // The fields are updated in place; num stays the
                                                        // same, so numbering is not changed by an edit.
                                                        mConfigParams.users.get(position).login = mbox.userLogin;
                                                        mConfigParams.users.get(position).name = mbox.userName;
                                                        mConfigParams.users.get(position).pasw = mbox.userPasw;

                                                        mKKTParamsUsersArrayAdapter.notifyDataSetChanged();

                                                        binding.applyButton.setEnabled(true);
                                                    }
                                                }
                                            }
                                    );
                                }
                                else {
                                    // The other rows keep their num values after a delete, so gaps
                                    // in numbering can remain.
                                    mConfigParams.users.remove(position);

                                    mKKTParamsUsersArrayAdapter.notifyDataSetChanged();

                                    binding.applyButton.setEnabled(true);
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Shown after a failed write. It shows the list again, which DoApplyEnd has already restored
     * with the edits and the marker.
     */
    private class BackButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            binding.backButton.setVisibility(View.INVISIBLE);
            binding.applyButton.setVisibility(View.VISIBLE);

            binding.paramsListView.setVisibility(View.VISIBLE);
            binding.procTextLabel.setText("");
        }
    }

    private class ApplyButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Asks for confirmation first; doApply runs only on result 2.
            MessageBox.make(mFragMan).show(
                "Подтверждение",
                "\nЗаписать список пользователей в ККТ?",
                2,
                new MessageBox.MessageBoxResultListener() {
                    @Override
                    public void onResultListener(MessageBox mbox, int dlgResult) {

                        if (dlgResult == 2) {
                            doApply();
                        }
                    }
                }
            );
        }
    }

    private class OnSysBackPressedCallback extends OnBackPressedCallback{

        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {

            // While busy, the callback still consumes system back but does nothing, so the user
            // cannot leave during a read or write.
            if(mHomeButtonEnabled)
                ((MainActivity)getActivity()).getNavController().popBackStack();
        }
    }
}
