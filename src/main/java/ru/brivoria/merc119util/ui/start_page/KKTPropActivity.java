/*
 * Edits the connection properties of one KKT device record received through the launching Intent's
 * extras, and returns the edited values as a result Intent. onCreate copies the extras into a
 * KKTProps object that it also gives to KKTPropAdapter, so each row's dialog writes straight into
 * that object and then calls notifyDataSetChanged to redraw the list. An edit that replaces a
 * value with a different one sets isChanged. The Save menu item and the Up button read isChanged
 * to choose between returning saveParams output with RESULT_OK, returning a cancel code, or asking
 * the user first. checkParams runs before every RESULT_OK, and doGetFactNum can fill the factory
 * number by querying the device through KKTHelper.
 */
package ru.brivoria.merc119util.ui.start_page;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.KKTHelper;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.ActivityKktPropBinding;
import ru.brivoria.merc119util.fr.CommonInfo;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.KKTProps;
import ru.brivoria.merc119util.ui.dialogs.IpInputDialog;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.NumInputDialog;
import ru.brivoria.merc119util.ui.dialogs.TextInputDialog;

public class KKTPropActivity extends AppCompatActivity {
    /**
     * Holds the same mKKTProps instance as the activity; rows show new values only after
     * notifyDataSetChanged is called.
     */
    KKTPropAdapter mKKTPropAdapter;

    private ActivityKktPropBinding mBinding;

    private KKTProps mKKTProps;

    /**
     * Position of the record in the caller's list, echoed back unchanged by saveParams; -1 marks a
     * new record, which changes the title and forces validation on save even when nothing was
     * edited.
     */
    private int mPos;
    /**
     * Set only when an edit stores a value different from the current one, so re-entering the same
     * text leaves it false; nothing resets it after onCreate.
     */
    private boolean isChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = ActivityKktPropBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.teal_700, getTheme())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Hidden until doGetFactNum starts a device query.
        mBinding.progressBar.setVisibility(View.INVISIBLE);

        // Each field is read from an extra of the same key that saveParams writes back; a missing
        // port extra defaults to 0.
        mKKTProps = new KKTProps();
        mKKTProps.name = getIntent().getStringExtra("name");
        mKKTProps.fact_num = getIntent().getStringExtra("fact_num");
        mKKTProps.ip = getIntent().getStringExtra("ip");
        mKKTProps.port = getIntent().getIntExtra("port",0);
        mKKTProps.login = getIntent().getStringExtra("login");
        mKKTProps.pass = getIntent().getStringExtra("pass");
        mKKTProps.conn_pass = getIntent().getStringExtra("conn_pass");

        // A missing pos extra defaults to 0, so such a launch is treated as editing an existing
        // record at index 0 rather than adding one.
        mPos = getIntent().getIntExtra("pos", 0);
        if (mPos == -1) {
            setTitle("Добавить кассу");
        } else {
            setTitle("Свойства ККТ");
        }

        isChanged = false;

        mKKTPropAdapter = new KKTPropAdapter(KKTPropActivity.this, mKKTProps);
        mBinding.paramsListView.setAdapter(mKKTPropAdapter);
        mBinding.paramsListView.setDivider(null);
        // Row taps are dispatched by parameter name in AdapterViewOnItemClickListener.
        mBinding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only menu action is added in code rather than from a menu resource and is always
        // shown in the action bar.
        MenuItem item = menu.add("Сохранить");
        item.setIcon(R.drawable.baseline_done_24_white);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(@NonNull MenuItem item) {
                // For an existing record with no changes, result code 0 (the value of
                // RESULT_CANCELED) is returned with no data. A new record (mPos == -1) always goes
                // through validation, so tapping Save on an empty new record shows the
                // missing-name message and keeps the activity open.
                if (!isChanged && (mPos != -1)) {
                    setResult(0);
                } else {
                    // Returning true consumes the click without finishing, leaving the user on the
                    // screen with the Snackbar that names the first invalid field.
                    if (!checkParams()) return true;
                    Intent intent = saveParams();
                    setResult(RESULT_OK, intent);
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
            // With unsaved edits, leaving is deferred to the MessageBox callback: button 2
            // validates and saves, button 3 discards with RESULT_CANCELED, and any other button
            // leaves the activity open.
            MessageBox.make(getSupportFragmentManager())
                    .show("", "\nСохранить изменения?\n", 3, new MessageBox.MessageBoxResultListener() {
                        @Override
                        public void onResultListener(MessageBox messageBox, int button_id) {
                            if (button_id == 2) {
                                // A validation failure returns without finish, so the activity
                                // stays open after the dialog closes and the Snackbar explains
                                // why.
                                if (!checkParams()) return;
                                Intent intent = saveParams();
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if (button_id == 3) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }
                    });
            // Returning false reports Up as not handled yet; finishing happens later inside the
            // dialog callback.
            return false;
        }
        // With no edits the activity closes at once with RESULT_CANCELED, for new and existing
        // records alike.
        setResult(RESULT_CANCELED);
        finish();
        return true;
    }

    /**
     * Checks fields in a fixed order and reports only the first failure through a 1000 ms
     * Snackbar, returning false; it returns true only when every check passes. For example, a port
     * of 65536 fails the upper-bound check, while 0 passes both port checks.
     */
    private boolean checkParams() {
        if (mKKTProps.name.isEmpty()) {
            Snackbar.make(mBinding.getRoot(), "Не указано наименование ККТ", 1000).show();
            return false;
        }
        if (mKKTProps.ip.isEmpty()) {
            Snackbar.make(mBinding.getRoot(), "Не указан IP адрес", 1000).show();
            return false;
        }
        // Emptiness is tested first so an empty address gets its own message before the format
        // check in CommonHelper.checkIpAddr.
        if (!CommonHelper.checkIpAddr(mKKTProps.ip)) {
            Snackbar.make(mBinding.getRoot(), "Указан некорректный IP адрес", 1000).show();
            return false;
        }
        if (mKKTProps.port < 0) {
            Snackbar.make(mBinding.getRoot(), "Не указан номер порта", 1000).show();
            return false;
        }
        if (mKKTProps.port > 65535) {
            Snackbar.make(mBinding.getRoot(), "Указан некорректный номер порта (0..65535)", 1000).show();
            return false;
        }
        if (mKKTProps.login.isEmpty()) {
            Snackbar.make(mBinding.getRoot(), "Не указан логин пользователя ККТ", 1000).show();
            return false;
        }
        if (mKKTProps.pass.isEmpty()) {
            Snackbar.make(mBinding.getRoot(), "Не указан пароль пользователя ККТ", 1000).show();
            return false;
        }
        if (mKKTProps.conn_pass.isEmpty()) {
            Snackbar.make(mBinding.getRoot(), "Не указан пароль на связь", 1000).show();
            return false;
        }
        return true;
    }

    /**
     * Uses the same extra keys that onCreate reads, plus pos, so the caller can tell which record
     * was edited, or that it is new when pos is -1.
     */
    private Intent saveParams() {
        Intent intent = new Intent();
        intent.putExtra("name", mKKTProps.name);
        intent.putExtra("fact_num", mKKTProps.fact_num);
        intent.putExtra("ip", mKKTProps.ip);
        intent.putExtra("port", mKKTProps.port);
        intent.putExtra("login", mKKTProps.login);
        intent.putExtra("pass", mKKTProps.pass);
        intent.putExtra("conn_pass", mKKTProps.conn_pass);
        intent.putExtra("pos", mPos);
        return intent;
    }

    /**
     * Queries the device with the values currently being edited, not the ones the activity was
     * started with, so a changed IP, port or password is used here before anything is saved. The
     * progress bar stays visible until the posted UI update runs.
     */
    public void doGetFactNum() {
        mBinding.progressBar.setVisibility(View.VISIBLE);

        final KKTConnectionParams kktParams = new KKTConnectionParams();

        kktParams.host = mKKTProps.ip;
        kktParams.port = mKKTProps.port;
        kktParams.login = mKKTProps.login;
        kktParams.password = mKKTProps.pass;
        kktParams.connectionPassword = mKKTProps.conn_pass;
        kktParams.connectTimeout = 1000;
        kktParams.readTimeout = 1000;
        kktParams.readTimeoutConstant = 0;

        KKTHelper.getCommonInfo(kktParams, new KKTHelper.GetCommonInfoResult() {
            @Override
            public void onResult(final CommonInfo commonInfo, final boolean result, final int errCode, String errStr) {
                // On failure, errStr is shown as is unless it contains "failed to connect" or
                // "read timeout" in any letter case (both sides are upper-cased before contains),
                // in which case the message_no_kkt_connection string resource is shown instead. On
                // success the message is cleared and not used.
                String message = errStr;
                if (!result) {
                    if (message.toUpperCase().contains("failed to connect".toUpperCase()) || message.toUpperCase().contains("read timeout".toUpperCase())) {
                        message = getResources().getString(R.string.message_no_kkt_connection);
                    }
                } else {
                    message = "";
                }

                // Waits 500 ms on the thread that delivers the callback before the UI update is
                // posted, so the progress bar is hidden no sooner than that after the result
                // arrives.
                try {
                    Thread.sleep(500);
                } catch (Exception e) { }

                // Copied into a final local so the anonymous Runnable can capture it, since
                // message is reassigned above.
                final String err = message;

                // Views, mKKTProps and isChanged are touched only inside this Runnable, which
                // runOnUiThread runs on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBinding.progressBar.setVisibility(View.INVISIBLE);
                        if (result) {
                            String kktNum = commonInfo.kktNum;
                            // Compared before overwriting so isChanged is set only when the device
                            // reports a number different from the current one.
                            if (!mKKTProps.fact_num.equals(kktNum)) {
                                isChanged = true;
                            }
                            mKKTProps.fact_num = kktNum;
                            mKKTPropAdapter.notifyDataSetChanged();
                            Snackbar.make(mBinding.getRoot(), "Из ККТ прочитан номер " + kktNum, 2000).show();
                        } else {
                            Snackbar.make(mBinding.getRoot(), err, 2000).show();
                        }
                    }
                });

            }
        });

    }

    /**
     * Opens an editor suited to the tapped row's parameter name; rows whose enabled flag is false
     * ignore taps, and an unlisted name does nothing. Each editor seeds its dialog with the
     * current value; on button 1 it stores the result, sets isChanged if it differs and refreshes
     * the adapter, while any other button discards the input.
     */
    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final KKTPropAdapter.Parameter param = (KKTPropAdapter.Parameter) parent.getItemAtPosition(position);
            if (!param.enabled) return;
            if (param.name.equals("name")) {
                TextInputDialog dialog = new TextInputDialog(getSupportFragmentManager());
                dialog.text = mKKTProps.name;
                dialog.title = param.caption;
                dialog.hint = "";
                // Only the name dialog sets multiLine to true; allowed_CR is false in every text
                // dialog here.
                dialog.multiLine = true;
                dialog.allowed_CR = false;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(@NonNull TextInputDialog dialog, int buttonID) {
                        if (buttonID != 1) return;
                        // Trimming before the comparison means adding only leading or trailing
                        // spaces counts as no change.
                        String text = dialog.text.trim();
                        if (!mKKTProps.name.equals(text)) {
                            isChanged = true;
                        }
                        mKKTProps.name = text;
                        mKKTPropAdapter.notifyDataSetChanged();
                    }
                });
            } else if (param.name.equals("fact_num")) {
                // The factory number can come from the device or from typing: button 2 starts
                // doGetFactNum, button 3 opens a single-line text dialog with onlyNum set, and
                // other buttons do nothing.
                MessageBox.make(getSupportFragmentManager())
                        .show("", "Прочитать заводской номер из ККТ?", 2, new MessageBox.MessageBoxResultListener() {
                            @Override
                            public void onResultListener(MessageBox messageBox, int button_id) {
                                if (button_id == 2) {
                                    doGetFactNum();
                                } else if (button_id == 3) {
                                    TextInputDialog dialog = new TextInputDialog(getSupportFragmentManager());
                                    dialog.text = mKKTProps.fact_num;
                                    dialog.title = param.caption;
                                    dialog.hint = "";
                                    dialog.multiLine = false;
                                    dialog.allowed_CR = false;
                                    dialog.onlyNum = true;
                                    dialog.showDialog(new TextInputDialog.DialogResultListener() {
                                        @Override
                                        public void onDialogResult(@NonNull TextInputDialog dialog, int buttonID) {
                                            if (buttonID != 1) return;
                                            String text = dialog.text.trim();
                                            if (!mKKTProps.fact_num.equals(text)) {
                                                isChanged = true;
                                            }
                                            mKKTProps.fact_num = text;
                                            mKKTPropAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        });
            } else if (param.name.equals("ip")) {
                // The address is trimmed and stored whatever its form; checkParams validates the
                // format only on save.
                IpInputDialog dialog = new IpInputDialog(getSupportFragmentManager());
                dialog.text = mKKTProps.ip;
                dialog.title = param.caption;
                dialog.showDialog(new IpInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(@NonNull IpInputDialog dialog, int buttonID) {
                        if (buttonID != 1) return;
                        String text = dialog.text.trim();
                        if (!mKKTProps.ip.equals(text)) {
                            isChanged = true;
                        }
                        mKKTProps.ip = text;
                        mKKTPropAdapter.notifyDataSetChanged();
                    }
                });
            } else if (param.name.equals("port")) {
                // The port is edited as an int with no trimming, and any value the dialog returns
                // is stored; the 0..65535 range is enforced only later in checkParams.
                NumInputDialog dialog = new NumInputDialog(getSupportFragmentManager());
                dialog.value = mKKTProps.port;
                dialog.title = param.caption;
                dialog.hint = "";
                dialog.showDialog(new NumInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(@NonNull NumInputDialog dialog, int buttonID) {
                        if (buttonID != 1) return;
                        int value = dialog.value;
                        if (value != mKKTProps.port) {
                            isChanged = true;
                        }
                        mKKTProps.port = value;
                        mKKTPropAdapter.notifyDataSetChanged();
                    }
                });
            } else if (param.name.equals("login")) {
                TextInputDialog dialog = new TextInputDialog(getSupportFragmentManager());
                dialog.text = mKKTProps.login;
                dialog.title = param.caption;
                dialog.hint = "";
                dialog.multiLine = false;
                dialog.allowed_CR = false;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(@NonNull TextInputDialog dialog, int buttonID) {
                        if (buttonID != 1) return;
                        String text = dialog.text.trim();
                        if (!mKKTProps.login.equals(text)) {
                            isChanged = true;
                        }
                        mKKTProps.login = text;
                        mKKTPropAdapter.notifyDataSetChanged();
                    }
                });
            } else if (param.name.equals("pass")) {
                // Passwords use the same single-line text dialog as the login, with the current
                // value shown as the starting text.
                TextInputDialog dialog = new TextInputDialog(getSupportFragmentManager());
                dialog.text = mKKTProps.pass;
                dialog.title = param.caption;
                dialog.hint = "";
                dialog.multiLine = false;
                dialog.allowed_CR = false;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(@NonNull TextInputDialog dialog, int buttonID) {
                        if (buttonID != 1) return;
                        String text = dialog.text.trim();
                        if (!mKKTProps.pass.equals(text)) {
                            isChanged = true;
                        }
                        mKKTProps.pass = text;
                        mKKTPropAdapter.notifyDataSetChanged();
                    }
                });
            } else if (param.name.equals("conn_pass")) {
                TextInputDialog dialog = new TextInputDialog(getSupportFragmentManager());
                dialog.text = mKKTProps.conn_pass;
                dialog.title = param.caption;
                dialog.hint = "";
                dialog.multiLine = false;
                dialog.allowed_CR = false;
                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(@NonNull TextInputDialog dialog, int buttonID) {
                        if (buttonID != 1) return;
                        String text = dialog.text.trim();
                        if (!mKKTProps.conn_pass.equals(text)) {
                            isChanged = true;
                        }
                        mKKTProps.conn_pass = text;
                        mKKTPropAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

}
