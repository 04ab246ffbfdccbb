/*
 * Shows a menu of six KKT parameter sections and opens the matching screen when one is tapped.
 * onCreateView builds the list from string resources, attaches an array adapter and a click
 * listener, then reads connection parameters from the default shared preferences; if that read
 * fails, a message box is shown and closing it pops the back stack. From onCreate to onDestroy the
 * activity's navigation view is disabled and a system back callback that pops the back stack is
 * registered; onDestroy undoes both.
 */
package ru.brivoria.merc119util.ui.kkt_params;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmKktParamsBinding;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;

public class KKTParamsFragment extends Fragment {
    /**
     * Holds the parameters read in onCreateView, or null when reading them from preferences
     * failed.
     */
    KKTConnectionParams mConnParams;
    private FragmKktParamsBinding binding;
    private SharedPreferences mSharedPreferences;

    KKTParamsArrayAdapter mKKTParamsArrayAdapter;
    ArrayList<String> mParams;

    /**
     * When false, system back presses are consumed without navigating; nothing in this class sets
     * it to anything but true.
     */
    private boolean mHomeButtonEnabled = true;
    OnSysBackPressedCallback mSysBackPressedCallback = null;
    /**
     * Being enabled, this callback takes over the default back handling, so the fragment decides
     * itself whether to pop the navigation back stack.
     */
    private class OnSysBackPressedCallback extends OnBackPressedCallback {
        public OnSysBackPressedCallback(boolean enabled){
            super(enabled);
        }

        @Override public void handleOnBackPressed() {
            if (mHomeButtonEnabled)
                ((MainActivity)getActivity()).getNavController().popBackStack();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmKktParamsBinding.inflate(inflater, container, false);
        ConstraintLayout root = binding.getRoot();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Подготавливаем данные для ListView
        mParams = new ArrayList<String>();
        // The order of these items must match the position checks in ListViewItemClickListener;
        // for example, index 1 is the check section and opens nav_kkt_params_check.
        mParams.add(getResources().getString(R.string.menu_kkt_params_options));
        mParams.add(getResources().getString(R.string.menu_kkt_params_check));
        mParams.add(getResources().getString(R.string.menu_kkt_params_users));
        mParams.add(getResources().getString(R.string.menu_kkt_params_interfaces));
        mParams.add(getResources().getString(R.string.menu_kkt_params_protocols));
        mParams.add(getResources().getString(R.string.menu_kkt_params_servers));

        // Создаём адаптер для ListView
        mKKTParamsArrayAdapter = new KKTParamsArrayAdapter(
                getActivity(), R.layout.params_kkt_item, mParams
        );

        // Назначаем адаптер ListView
        binding.listView.setAdapter(mKKTParamsArrayAdapter);

        // Устанавливаем слушатель кликов по ListView
        binding.listView.setOnItemClickListener(new ListViewItemClickListener());

        mConnParams = new KKTConnectionParams();
        // fromPreferences returns false when the saved connection settings cannot be read.
        if (!mConnParams.fromPreferences(mSharedPreferences)) {
            // Reset to null so a half-filled object is not kept after a failed read.
            mConnParams = null;
            // Параметры подключения к ККТ не удалось прочитать из настроек.
            MessageBox.make(getActivity().getSupportFragmentManager()).show(
                    "",
                    getResources().getString(R.string.message_empty_kkt_list),
                    0,
                    new MessageBox.MessageBoxResultListener() {
                        // Any result returned by the message box leads back to the previous
                        // screen.
                        @Override
                        public void onResultListener(MessageBox msgBox, int result) {
                            ((MainActivity) getActivity()).getNavController().popBackStack();
                        }
                    }
            );
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than in onCreateView, so it lives for the whole fragment
        // and not only for its view.
        mSysBackPressedCallback = new OnSysBackPressedCallback(true);
        requireActivity().getOnBackPressedDispatcher().addCallback(mSysBackPressedCallback);
        ((MainActivity) getActivity()).navViewDisable();
    }

    @Override
    public void onDestroy() {
        // Removing the callback and re-enabling the navigation view mirror the two steps in
        // onCreate; without them back presses and the navigation view would stay captured after
        // this fragment is gone.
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
        // The view is gone while the fragment may live on, so the binding is dropped to avoid
        // keeping the old views.
        binding = null;
    }

    private class  ListViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions 0 to 5 map to the six sections in mParams order; any other position does
            // nothing.
            if (position == 0)
                ((MainActivity) getActivity()).getNavController().navigate(
                        R.id.nav_kkt_params_options
                );
            else if (position == 1)
                ((MainActivity) getActivity()).getNavController().navigate(
                        R.id.nav_kkt_params_check
                );
            else if (position == 2)
                ((MainActivity) getActivity()).getNavController().navigate(
                        R.id.nav_kkt_params_users
                );
            else if (position == 3)
                ((MainActivity) getActivity()).getNavController().navigate(
                        R.id.nav_kkt_params_intfs
                );
            else if (position == 4)
                ((MainActivity) getActivity()).getNavController().navigate(
                        R.id.nav_kkt_params_protocols
                );
            else if (position == 5)
                ((MainActivity) getActivity()).getNavController().navigate(
                        R.id.nav_kkt_params_servers
                );
        } // onItemClick(...)
    }
}
