/*
 * Lets the user review, add, edit and delete Wi-Fi access points that arrive as INI text in the
 * "aps" extra, and returns the edited list in the same form. The text is parsed into aps and shown
 * through KKTParamsApsArrayAdapter. A sentinel entry with ip "+" is appended last and acts as the
 * add button. A click on an item either inserts a new entry before the sentinel, or opens a choice
 * dialog that edits the entry through KKTParamsApActivity or deletes it in place. Each change sets
 * isChanged. Saving strips the sentinel before serializing, and leaving without changes returns
 * RESULT_CANCELED.
 */
package ru.brivoria.merc119util.ui.kkt_params;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.ActivityKktParamsApsBinding;
import ru.brivoria.merc119util.fr.ConfigAPList;
import ru.brivoria.merc119util.fr.ConfigAPParams;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.SimpleChoiceDialog;

public class KKTParamsApsActivity extends AppCompatActivity {

    KKTParamsApsArrayAdapter mKKTParamsApsArrayAdapter;

    private ActivityKktParamsApsBinding mBinding;

    private ActivityResultLauncher<Intent> mApActivityLauncher;

    /**
     * Set by add, delete and an accepted edit result; it decides whether saving returns data and
     * whether going back asks to save.
     */
    private boolean isChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = ActivityKktParamsApsBinding.inflate(getLayoutInflater());
        View view = mBinding.getRoot();
        setContentView(view);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.teal_700, getTheme())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Точки доступа WiFi");

        // aps must exist before the adapter is created, because the adapter is bound to this same
        // list object.
        aps = new ConfigAPList();
        String apIniFile = getIntent().getStringExtra("aps");

        aps.fromIniFile(apIniFile);
        // The last list entry is the "add" item, marked by ip "+"
        ConfigAPParams newParam = new ConfigAPParams();
        newParam.ss_id = "Добавить точку доступа";
        newParam.ip = "+";
        aps.add(newParam);

        // The adapter holds this very list, so every later change to aps shows once
        // notifyDataSetChanged is called.
        mKKTParamsApsArrayAdapter = new KKTParamsApsArrayAdapter(this, R.layout.params_kkt_ap, aps);
        mBinding.paramsListView.setAdapter(mKKTParamsApsArrayAdapter);
        mBinding.paramsListView.setOnItemClickListener(new ListViewItemClickListener());

        // Registered during onCreate because activity result launchers have to be registered
        // before the activity starts.
        mApActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ApActivityResultCallback());
    }

    private ConfigAPList aps;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem =menu.add("Сохранить");
        menuItem.setIcon(R.drawable.baseline_done_24_white);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (isChanged){
                    // Drops the trailing "+" sentinel so it is not written into the INI output.
                    // This only happens here because finish follows immediately.
                    aps.remove(aps.size() - 1);
                    Intent intent = new Intent();
                    intent.putExtra("aps", aps.toIniFile());
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (isChanged) {
            MessageBox mb = MessageBox.make(getSupportFragmentManager());
            // 3: Yes/No/Cancel buttons; result 2 is Yes, 3 is No
            mb.show("", "\nСохранить изменения?\n", 3, new MessageBox.MessageBoxResultListener() {
                @Override
                public void onResultListener(MessageBox messageBox, int messageBoxResult) {
                    if (messageBoxResult == 2) {
                        // Same sentinel removal as the save menu item, done before serializing.
                        aps.remove(aps.size() - 1);
                        Intent ressultIntent = new Intent();
                        ressultIntent.putExtra("aps", aps.toIniFile());
                        setResult(RESULT_OK, ressultIntent);
                        finish();
                    } else if (messageBoxResult == 3) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            });
        } else {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        // Returns false while the dialog is open, and the dialog callback finishes the activity
        // later. Any other dialog result, such as cancel, leaves the activity open.
        return false;
    }

    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The sentinel row inserts a new entry at its own position, which pushes the sentinel
            // down so it stays last. For example, with two access points the sentinel sits at
            // index 2; the new entry takes index 2 and the sentinel moves to 3.
            if (aps.get(position).ip.equals("+")) {
                ConfigAPParams newParam = new ConfigAPParams();
                newParam.ss_id = "Новая точка доступа";
                aps.add(position, newParam);
                isChanged = true;
                mKKTParamsApsArrayAdapter.notifyDataSetChanged();
                return;
            }

            SimpleChoiceDialog scd = new SimpleChoiceDialog(getSupportFragmentManager());
            String[] buttons = new String[]{"Изменить", "Удалить"};
            // aps includes the sentinel, so a size below 3 means at most one real access point.
            // Delete is then not offered, which keeps at least one entry. For example, one access
            // point plus the sentinel gives size 2, and only the edit option is shown.
            if (aps.size() < 3) {
                buttons = new String[]{"Изменить"};
            }
            scd.showDialog(aps.get(position).ss_id, buttons, false, new SimpleChoiceDialog.DialogResultListener() {
                @Override
                public void onDialogResult(SimpleChoiceDialog dialog, int dialogResult) {
                    // 1: OK
                    if (dialogResult == 1)
                    {
                        // Index 0 is edit. Every field and the position go to KKTParamsApActivity,
                        // and the position comes back in the result to locate the entry to update.
                        if (dialog.selectedIndex == 0) {
                            Intent intent = new Intent(KKTParamsApsActivity.this, KKTParamsApActivity.class);
                            intent.putExtra("ss_id", aps.get(position).ss_id);
                            intent.putExtra("pasw", aps.get(position).pasw);
                            intent.putExtra("dhcp", aps.get(position).dhcp);
                            intent.putExtra("ip", aps.get(position).ip);
                            intent.putExtra("mask", aps.get(position).mask);
                            intent.putExtra("gate", aps.get(position).gate);
                            intent.putExtra("dns", aps.get(position).dns);
                            intent.putExtra("pos", position);
                            mApActivityLauncher.launch(intent);
                        } else {
                            // Deletes the clicked entry in place; the sentinel shifts down one
                            // index.
                            aps.remove(position);
                            isChanged = true;
                            mKKTParamsApsArrayAdapter.notifyDataSetChanged();
                        }

                    }
                }
            });
        }
    }

    public class ApActivityResultCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                if (result.getData() != null) {
                    // Defaults to 0 if the result has no "pos" extra, which would update the first
                    // entry. This relies on aps keeping the same order between launching the
                    // editor and receiving this result.
                    int position = result.getData().getIntExtra("pos", 0);
                    aps.get(position).ss_id = result.getData().getStringExtra("ss_id");
                    aps.get(position).pasw = result.getData().getStringExtra("pasw");
                    aps.get(position).dhcp = result.getData().getBooleanExtra("dhcp", false);
                    aps.get(position).ip = result.getData().getStringExtra("ip");
                    aps.get(position).mask = result.getData().getStringExtra("mask");
                    aps.get(position).gate = result.getData().getStringExtra("gate");
                    aps.get(position).dns = result.getData().getStringExtra("dns");
                    isChanged = true;
                    mKKTParamsApsArrayAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
