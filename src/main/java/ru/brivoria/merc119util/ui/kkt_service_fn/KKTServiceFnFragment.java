/*
 * Shows a two-entry list of service actions for the FN and runs the one picked by the user. The
 * first entry navigates to another screen. The second asks for confirmation and then calls
 * KKTHelper.resetDebigFn with connection settings loaded from shared preferences. While that call
 * runs, the list is disabled, a progress bar shows and system back presses are ignored. The result
 * callback stores a message and posts DoExecEnd to the UI thread, which restores the controls and
 * shows the message in a Snackbar. onCreate disables the navigation view and registers the back
 * handler, and onDestroy undoes both.
 */
package ru.brivoria.merc119util.ui.kkt_service_fn;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktServiceFnBinding;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;

public class KKTServiceFnFragment extends Fragment {

    /**
     * Valid only between onCreateView and onDestroyView; it is null afterwards, which DoExecEnd
     * checks before touching views.
     */
    private FragmKktServiceFnBinding
            binding;

    /**
     * Cleared while a reset is in progress so that the back handler ignores system back presses
     * until DoExecEnd sets it again.
     */
    private boolean
            mHomeButtonEnabled = true;
    OnSysBackPressedCallback
            mSysBackPressedCallback = null;
    private FragmentManager
            mFragMan = null;
    private boolean
            mOperResult = false;
    /**
     * Written by the result callback and read later by DoExecEnd on the UI thread.
     */
    private String
            mOperResultStr = "";
    private SharedPreferences
            mSharedPreferences;
    /**
     * Set to null when the preferences yield no connection settings.
     */
    KKTConnectionParams
            mConnParams;
    KKTServiceFnArrayAdapter
            mKKTServiceFnArrayAdapter;
    /**
     * The order matters: ListViewItemClickListener dispatches by position, so index 0 must stay
     * the close entry and index 1 the reset entry.
     */
    ArrayList<String>
            mParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmKktServiceFnBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        binding.progressBar.setVisibility(View.INVISIBLE);
        mFragMan = this.getActivity().getSupportFragmentManager();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mParams = new ArrayList<>();
        mParams.add(getResources().getString(R.string.menu_kkt_service_fn_close_fn));
        mParams.add(getResources().getString(R.string.menu_kkt_service_fn_reset_MGM));

        mKKTServiceFnArrayAdapter = new KKTServiceFnArrayAdapter(getActivity(), R.layout.service_fn_item, mParams);

        binding.listView.setAdapter(mKKTServiceFnArrayAdapter);
        binding.listView.setOnItemClickListener(new ListViewItemClickListener());

        mConnParams = new KKTConnectionParams();
        // When fromPreferences reports failure, a message box is shown, and its listener pops the
        // back stack for any result, leaving this screen.
        if (!mConnParams.fromPreferences(mSharedPreferences)) {
            mConnParams = null;
            MessageBox.make(this.getActivity().getSupportFragmentManager())
                    .show("", getResources().getString(R.string.message_empty_kkt_list),
                            0, new MessageBox.MessageBoxResultListener() {
                                @Override
                                public void onResultListener(MessageBox messageBox, int result) {
                                    ((MainActivity) KKTServiceFnFragment.this.getActivity()).getNavController().popBackStack();
                                }
                            });
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled from the start so it receives every system back press while the fragment lives;
        // handleOnBackPressed decides whether to navigate.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        this.requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);

        ((MainActivity) this.getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy() {
        // Unregistering returns back handling to the activity once this fragment is gone.
        mSysBackPressedCallback.remove();
        ((MainActivity) this.getActivity()).navViewEnable();
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view hierarchy; callbacks arriving later see null and skip view updates.
        binding = null;
    }

    /**
     * Locks the UI, sets a 15000 ms read timeout and starts the reset; completion arrives only
     * through the OperationResult callback.
     */
    public void doResetDebugFn() {
        mHomeButtonEnabled = false;
        binding.listView.setEnabled(false);
        binding.progressBar.setVisibility(View.VISIBLE);
        // The timeout is written into the shared mConnParams object, so it stays in effect for
        // later uses of the same instance.
        mConnParams.readTimeoutConstant = 15000; // Таймаут чтения, мс
        // Resolved before the call because Fragment.getResources throws once the fragment is
        // detached, which may be the case when the callback fires.
        final String noConnectionStr = getResources().getString(R.string.message_no_kkt_connection);
        KKTHelper.resetDebigFn(mConnParams, new KKTHelper.OperationResult() {
            @Override
            public void onResult(boolean completed, int errCode, String message) {
                mOperResult = completed;
                if (mOperResult) {
                    // On success, the message from the helper is replaced by fixed text.
                    message = "C\u0431\u0440\u043e\u0441 \u043e\u0442\u043b\u0430\u0434\u043e\u0447\u043d\u043e\u0433\u043e \u0424\u041d \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d. \u041a\u041a\u0422 \u0431\u0443\u0434\u0435\u0442 \u043f\u0435\u0440\u0435\u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043d\u0430.";
                } else {
                    // Case-insensitive match for connection failures: a message such as "Read
                    // Timeout on port" upper-cases to contain "READ TIMEOUT" and is replaced by
                    // the no-connection text; any other error message is kept as is.
                    if (message.toUpperCase().contains("failed to connect".toUpperCase())
                            || message.toUpperCase().contains("read timeout".toUpperCase())) {
                        message = noConnectionStr;
                    }
                }
                mOperResultStr = message;
                try {
                    // 500 ms pause on whichever thread invokes onResult before the UI is updated;
                    // an interruption is ignored.
                    Thread.sleep(500); // Пауза перед завершением
                } catch (Exception ignored) {
                }
                // getActivity returns null once the fragment is detached, and the UI update is
                // then skipped.
                FragmentActivity activity = getActivity();
                if (activity != null)
                    activity.runOnUiThread(new DoExecEnd());
            }
        });
    }

    private class DoExecEnd implements Runnable { // Завершение операции, изменение состояния компонентов

        @Override
        public void run() {
            // Set before the binding check so back navigation is restored even when the view is
            // already gone.
            mHomeButtonEnabled = true;
            if (binding == null)
                return;
            binding.listView.setEnabled(true);
            binding.progressBar.setVisibility(View.INVISIBLE);
            // The int passed to Snackbar.make is a custom duration of 3000 ms.
            Snackbar.make(binding.getRoot(), mOperResultStr, 3000).show();
        }
    }

    /**
     * Position 0 navigates directly, position 1 asks for confirmation first, and other positions
     * do nothing.
     */
    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (i == 0) {
                ((MainActivity) KKTServiceFnFragment.this.getActivity()).getNavController().navigate(R.id.nav_kkt_service_fn_close_fn);
            } else if (i == 1) {
                MessageBox.make(mFragMan).show(
                        "Подтверждение",
                        "\nВыполнить сброс отладочного ФН?",
                        2,
                        new MessageBox.MessageBoxResultListener() {
                            @Override
                            public void onResultListener(MessageBox messageBox, int result) {
                                // Only result 2 starts the reset; any other result closes the box
                                // without action.
                                if (result == 2) {
                                    doResetDebugFn();
                                }
                            }
                        }
                );
            }
        }
    }

    private class OnSysBackPressedCallback extends OnBackPressedCallback {

        public OnSysBackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            // While a reset runs, the press is swallowed; otherwise the nav controller pops this
            // screen.
            if (mHomeButtonEnabled) {
                ((MainActivity) KKTServiceFnFragment.this.getActivity()).getNavController().popBackStack();
            }
        }
    }
}
