/*
 * Shows the saved devices kept in default SharedPreferences and lets the user select, edit, delete
 * or add one. onCreateView loads mKktList, builds KKTListAdapter over that same list with the
 * persisted selection, and registers the launcher for KKTPropActivity. A tap on the trailing
 * sentinel item opens the editor to add an entry; a tap on any other item opens a choice dialog.
 * The editor's result returns through KKTPropActivityResultCallback, which inserts or updates an
 * entry and then calls saveKktList. That method rewrites every entry and the selection, then
 * refreshes the main activity's navigation panel. The adapter, the click listener and the callback
 * all mutate the shared mKktList in place, so each change is followed by notifyDataSetChanged.
 */
package ru.brivoria.merc119util.ui.start_page;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import ru.brivoria.merc119util.MainActivity;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.FragmStartPageBinding;
import ru.brivoria.merc119util.fr.KKTProps;
import ru.brivoria.merc119util.ui.dialogs.SimpleChoiceDialog;

public class StartPageFragment extends Fragment
{

    /**
     * Valid only between onCreateView and onDestroyView; it is cleared there so the fragment does
     * not hold the destroyed view tree.
     */
    private FragmStartPageBinding binding;

    private FragmentManager mFragMan = null;
    private SharedPreferences mSharedPreferences;
    private ActivityResultLauncher<Intent> mKKTPropActivityLauncher;

    /**
     * Saved entries followed by exactly one sentinel item with port -1 that acts as the "add" row;
     * saveKktList skips the last element for that reason.
     */
    ArrayList<KKTProps> mKktList = new ArrayList<KKTProps>();
    KKTListAdapter mKKTListAdapter;

    // Обработчик выбора кнопки в меню контекстного диалога на ListItem
    private class ListViewItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
        {
            // The sentinel opens the editor with default values, and pos -1 tells the result
            // callback to insert a new entry rather than update one.
            if(mKktList.get(position).port == -1)
            {
                Intent intent = new Intent(getActivity(), KKTPropActivity.class);
                intent.putExtra("name", getResources().getString(R.string.app_setup_kkt_name_def_val));
                intent.putExtra("fact_num", "");
                intent.putExtra("ip", "");
                // Port is sent as an int, parsed from a string resource; a non-numeric resource
                // would throw here.
                intent.putExtra("port", Integer.valueOf(getResources().getString(R.string.app_setup_kkt_port_def_val)));
                intent.putExtra("login", getResources().getString(R.string.app_setup_kkt_user_login_def_val));
                intent.putExtra("pass", getResources().getString(R.string.app_setup_kkt_user_pass_def_val));
                intent.putExtra("conn_pass", getResources().getString(R.string.app_setup_kkt_conn_pass_def_val));
                intent.putExtra("pos", -1);
                mKKTPropActivityLauncher.launch(intent);
                return;
            }
            // The dialog's selectedIndex follows the order of these strings: 0 selects, 1 edits, 2
            // deletes; result 1 is the only result acted on.
            SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity().getSupportFragmentManager());
            String[] strings = { "Выбрать", "Изменить", "Удалить"};
            dialog.showDialog(mKktList.get(position).name, strings, false, new SimpleChoiceDialog.DialogResultListener()
                {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog dialog, int result)
                    {
                        if(result == 1)
                        {
                            if(dialog.selectedIndex == 0)   // Выбрать
                            {
                                // Re-selecting the current entry changes nothing and only shows a
                                // short message.
                                if(position != mKKTListAdapter.selectedIndex)
                                {
                                    mKKTListAdapter.selectedIndex = position;
                                    // Only the selected index is persisted here; the list itself
                                    // is unchanged, so a full saveKktList is not needed.
                                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                                    editor.putInt("kkt_list_selected", mKKTListAdapter.selectedIndex);
                                    editor.apply();
                                    mKKTListAdapter.notifyDataSetChanged();
                                    // A cast or null failure is swallowed, so the selection still
                                    // applies when the host is not MainActivity.
                                    try
                                    {
                                        MainActivity mainActivity = (MainActivity) getActivity();
                                        mainActivity.updateKktInfoOnNavPanel();
                                    }
                                    catch(Exception e)
                                    {;}
                                }
                                else
                                {
                                    Snackbar.make(binding.getRoot(), "Данная касса уже выбрана", 2000)
                                            .show();
                                }
                            }
                            else if(dialog.selectedIndex == 1)  // Изменить
                            {
                                Intent intent = new Intent(getActivity(), KKTPropActivity.class);
                                intent.putExtra("name", mKktList.get(position).name);
                                intent.putExtra("fact_num", mKktList.get(position).fact_num);
                                intent.putExtra("ip", mKktList.get(position).ip);
                                intent.putExtra("port", mKktList.get(position).port);
                                intent.putExtra("login", mKktList.get(position).login);
                                intent.putExtra("pass", mKktList.get(position).pass);
                                intent.putExtra("conn_pass", mKktList.get(position).conn_pass);
                                // Passing the index back through the result lets the callback
                                // update this entry in place.
                                intent.putExtra("pos", position);
                                mKKTPropActivityLauncher.launch(intent);
                            }
                            else    // Удалить
                            {
                                if(mKktList.size() > 1)
                                {
                                    // Keeps the selection on a valid entry after removal; for
                                    // example, with 2 selected, deleting 1 or 2 gives 1, deleting
                                    // 3 leaves 2, and deleting 0 with 0 selected keeps 0, which is
                                    // now the next entry.
                                    if(mKKTListAdapter.selectedIndex >= position && mKKTListAdapter.selectedIndex > 0)
                                    {
                                        mKKTListAdapter.selectedIndex--;
                                    }
                                    mKktList.remove(position);
                                    mKKTListAdapter.notifyDataSetChanged();

                                    // Rewrites the shorter list and the adjusted selection to
                                    // preferences.
                                    saveKktList();
                                }
                            }
                        }
                    }
                });

        }
    };

    public StartPageFragment()
    {

    }

    @Override
    public View onCreateView
            (
                    LayoutInflater inflater,
                    ViewGroup container,
                    Bundle savedInstanceState
            )
    {

        binding = FragmStartPageBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Needs an attached activity; the dialogs use this manager.
        mFragMan = getActivity().getSupportFragmentManager();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        loadKktList();

        // The adapter holds the same list object, so in-place changes show after
        // notifyDataSetChanged.
        mKKTListAdapter = new KKTListAdapter(getContext(), R.layout.kkt_list_item, mKktList);
        // Falls back to the first entry when no selection has been stored yet.
        mKKTListAdapter.selectedIndex = mSharedPreferences.getInt("kkt_list_selected", 0);
        binding.listView.setAdapter(mKKTListAdapter);
        binding.listView.setOnItemClickListener(new StartPageFragment.ListViewItemClickListener());

        // The launcher is created here and used later by the item click listener, so items must
        // not be handled before this view is created.
        mKKTPropActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new StartPageFragment.KKTPropActivityResultCallback());

        return root;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the view binding once the fragment's view is destroyed.
        binding = null;
    }

    /**
     * Reads kkt_list_count and then the per-entry keys "kkt_list_<i>_<field>"; for example, a
     * count of 2 reads kkt_list_0_* and kkt_list_1_* and ends with a list of three items including
     * the sentinel. Missing keys fall back to string resources, except fact_num, which defaults to
     * empty.
     */
    private void loadKktList()
    {
        // Cleared first, so a second onCreateView on the same fragment does not duplicate entries.
        mKktList.clear();

        int listSize = mSharedPreferences.getInt("kkt_list_count", 0);
        for (int i = 0; i < listSize; i++)
        {
            KKTProps kktProps = new KKTProps();
            String key = "kkt_list_"+Integer.toString(i);

            kktProps.name = mSharedPreferences.getString(key+"_name",
                    getResources().getString(R.string.app_setup_kkt_name_def_val));

            kktProps.fact_num = mSharedPreferences.getString(key+"_fact_num", "");

            kktProps.ip = mSharedPreferences.getString(key+"_ip",
                    getResources().getString(R.string.app_setup_kkt_ip_def_val));

            kktProps.port = mSharedPreferences.getInt(key+"_port",
                    Integer.parseInt(getResources().getString(R.string.app_setup_kkt_port_def_val)));

            kktProps.login = mSharedPreferences.getString(key+"_login",
                    getResources().getString(R.string.app_setup_kkt_user_login_def_val));

            kktProps.pass = mSharedPreferences.getString(key+"_pass",
                    getResources().getString(R.string.app_setup_kkt_user_pass_def_val));

            kktProps.conn_pass = mSharedPreferences.getString(key+"_conn_pass",
                    getResources().getString(R.string.app_setup_kkt_conn_pass_def_val));

            mKktList.add(kktProps);
        }
        // Последний элемент списка служит кнопкой добавления кассы (port == -1)
        KKTProps kktProps = new KKTProps();
        kktProps.name = "Добавить кассу";
        kktProps.port = -1;
        mKktList.add(kktProps);
    }

    /**
     * Stores the count as size - 1 so the sentinel is never saved. Keys beyond the new count are
     * left in place but ignored by loadKktList; for example, after deleting one of three entries,
     * kkt_list_2_* remain but are no longer read.
     */
    private void saveKktList()
    {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putInt("kkt_list_selected", mKKTListAdapter.selectedIndex);

        editor.putInt("kkt_list_count", mKktList.size() - 1);
        for (int i = 0; i < mKktList.size() - 1; i++)
        {
            String key = "kkt_list_"+Integer.toString(i);

            editor.putString(key+"_name",    mKktList.get(i).name);
            editor.putString(key+"_ip",   mKktList.get(i).ip);
            editor.putString(key+"_fact_num",   mKktList.get(i).fact_num);
            editor.putInt(key+"_port",   mKktList.get(i).port);
            editor.putString(key+"_login",  mKktList.get(i).login);
            editor.putString(key+"_pass",  mKktList.get(i).pass);
            editor.putString(key+"_conn_pass",  mKktList.get(i).conn_pass);
        }

        editor.apply();
        // A cast or null failure when refreshing the navigation panel is swallowed; the
        // preferences are already written.
        try
        {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.updateKktInfoOnNavPanel();
        }
        catch (Exception e)
        {
        }
    }

    // Обработчик результата, который возвращает KKTPropActivity
    public class KKTPropActivityResultCallback implements ActivityResultCallback<ActivityResult>
    {
        @Override
        public void onActivityResult(ActivityResult result)
        {
            // Cancelled or dataless results leave the list untouched.
            if(result.getResultCode() == Activity.RESULT_OK)
            {
                if(result.getData() != null)
                {
                    // A missing "pos" defaults to 0, which updates the first entry.
                    int pos = result.getData().getIntExtra("pos", 0);
                    if(pos == -1)
                    {
                        KKTProps kktProps = new KKTProps();
                        kktProps.name = result.getData().getStringExtra("name");
                        kktProps.fact_num = result.getData().getStringExtra("fact_num");
                        kktProps.ip = result.getData().getStringExtra("ip");
                        kktProps.port = result.getData().getIntExtra("port", 0);
                        kktProps.login = result.getData().getStringExtra("login");
                        kktProps.pass = result.getData().getStringExtra("pass");
                        kktProps.conn_pass = result.getData().getStringExtra("conn_pass");

                        // sz is the sentinel's index, so the new entry goes just before it; for
                        // example, with two entries and the sentinel, sz is 2, the new entry lands
                        // at 2, the sentinel moves to 3, and the new entry becomes selected.
                        int sz = mKktList.size() - 1;
                        mKktList.add(sz, kktProps);
                        mKKTListAdapter.selectedIndex = sz;
                        // Writes the selection immediately; saveKktList below also writes it along
                        // with the list.
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putInt("kkt_list_selected", mKKTListAdapter.selectedIndex);
                        editor.apply();
                    }
                    else
                    {
                        // Edits the existing object in place, so the current selection index stays
                        // valid.
                        mKktList.get(pos).name = result.getData().getStringExtra("name");
                        mKktList.get(pos).fact_num = result.getData().getStringExtra("fact_num");
                        mKktList.get(pos).ip = result.getData().getStringExtra("ip");
                        mKktList.get(pos).port = result.getData().getIntExtra("port", 0);
                        mKktList.get(pos).login = result.getData().getStringExtra("login");
                        mKktList.get(pos).pass = result.getData().getStringExtra("pass");
                        mKktList.get(pos).conn_pass= result.getData().getStringExtra("conn_pass");
                    }
                    mKKTListAdapter.notifyDataSetChanged();
                    saveKktList();
                }
            }
        }
    }

}
