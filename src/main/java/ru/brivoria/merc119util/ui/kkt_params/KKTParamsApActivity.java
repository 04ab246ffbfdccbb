/*
 * Lets the user edit a KKT's WiFi access point settings, which arrive as Intent extras and return
 * as a result Intent. onCreate copies the extras into a ConfigAPParams, and the list adapter shows
 * that same object. A row click picks an input dialog by the row's parameter name. On
 * confirmation, the trimmed value is written back into ap, isChanged is set if the value differs,
 * and the list refreshes. The Save action and Up navigation both run checkParams and then
 * saveParams, finishing with RESULT_OK. With nothing changed, they finish with RESULT_CANCELED.
 * The pos extra is passed back unchanged, so the caller can tell which record was edited.
 */
package ru.brivoria.merc119util.ui.kkt_params;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import ru.brivoria.merc119util.CommonHelper;
import ru.brivoria.merc119util.R;
import ru.brivoria.merc119util.databinding.ActivityKktParamsApBinding;
import ru.brivoria.merc119util.fr.ConfigAPParams;
import ru.brivoria.merc119util.ui.dialogs.IpInputDialog;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.SimpleChoiceDialog;
import ru.brivoria.merc119util.ui.dialogs.TextInputDialog;

public class KKTParamsApActivity extends AppCompatActivity
{
    //Интерфейс параметров точки доступа ККТ для сохранения на время работы активити
    private ConfigAPParams ap;

    //Флаг изменения параметров подключения ККТ
    private boolean isChanged;

    /**
     * Inflated in onCreate. checkParams uses its root as the Snackbar anchor.
     */
    private ActivityKktParamsApBinding mBinding;

    /**
     * Built over the same ap instance that the dialogs change, so notifyDataSetChanged alone shows
     * the new values.
     */
    KKTParamsApListViewAdapter mKKTParamsApListViewAdapter;

    //Номер редактируемой записи
    private int mPos;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mBinding = ActivityKktParamsApBinding.inflate(getLayoutInflater());
        View rootView = mBinding.getRoot();
        setContentView(rootView);
        // Colours the action bar with teal_700 resolved against the current theme, and shows the
        // Up arrow that onSupportNavigateUp handles.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.teal_700, getTheme())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Точка доступа WiFi");

        //Получаем и заполняем параметры подключения из полученного Intent
        ap = new ConfigAPParams();
        // These extra keys are the same ones saveParams writes, so the values survive a round trip
        // unchanged.
        ap.ss_id = getIntent().getStringExtra("ss_id");
        ap.pasw = getIntent().getStringExtra("pasw");
        ap.dhcp = getIntent().getBooleanExtra("dhcp", false);
        ap.ip = getIntent().getStringExtra("ip");
        ap.mask = getIntent().getStringExtra("mask");
        ap.gate = getIntent().getStringExtra("gate");
        ap.dns = getIntent().getStringExtra("dns");
        // Defaults to 0 when the caller sends no position. It is returned unchanged in the result.
        mPos = getIntent().getIntExtra("pos", 0);
        // Starts false. It becomes true after any confirmed edit that changes a value and stays
        // true even if a later edit restores the original.
        isChanged = false;

        mKKTParamsApListViewAdapter = new KKTParamsApListViewAdapter(this, ap);

        mBinding.paramsListView.setAdapter(mKKTParamsApListViewAdapter);
        mBinding.paramsListView.setDivider(null);
        mBinding.paramsListView.setOnItemClickListener(new AdapterViewOnItemClickListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The item is created in code rather than from a menu resource, and is always shown in the
        // action bar as an icon.
        MenuItem menuItem = menu.add("Сохранить");
        menuItem.setIcon(R.drawable.baseline_done_24_white);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Save with no changes returns RESULT_CANCELED and no data, so the caller cannot
                // tell a save from a cancel.
                if (isChanged) {
                    // If validation fails, checkParams has already shown a Snackbar, and the
                    // activity stays open for correction.
                    if (checkParams())
                    {
                        Intent intent = saveParams();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                // Returns true in every case, so the click is always consumed.
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        if (isChanged)
        {
            // The message box is asked for with mode 3. Result 2 saves after validation, result 3
            // discards with RESULT_CANCELED, and any other result leaves the activity open.
            MessageBox.make(getSupportFragmentManager()).show("", "\nСохранить изменения?\n", 3, new MessageBox.MessageBoxResultListener() {
                @Override
                public void onResultListener(MessageBox messageBox, int result) {
                    if (result == 2)
                    {
                        if (checkParams())
                        {
                            Intent intent = saveParams();

                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                    else if (result == 3)
                    {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            });
        }
        else {
            setResult(RESULT_CANCELED);
            finish();
            // With nothing changed, Up returns RESULT_CANCELED at once and reports the navigation
            // as handled.
            return true;
        }
        // Reached only after the question is shown. Finishing, if any, happens later in the
        // listener.
        return false;
    }

    private boolean checkParams()
    {
        // Checks run in a fixed order, and only the first failure is reported, as a 1000 ms
        // Snackbar. For example, SSID "Office" with an empty IP shows only the missing-IP message,
        // even if the mask is also bad. The password is never checked, and the IP, mask, gateway
        // and DNS are required even when dhcp is true.
        if (ap.ss_id.isEmpty())
            Snackbar.make(mBinding.getRoot(), "Не указан SSID", 1000).show();
        else if (ap.ip.isEmpty())
            Snackbar.make(mBinding.getRoot(), "Не указан IP адрес", 1000).show();
        else if (CommonHelper.checkIpAddr(ap.ip) == false)
            Snackbar.make(mBinding.getRoot(), "Указан некорректный IP адрес", 1000).show();
        else if (ap.mask.isEmpty())
            Snackbar.make(mBinding.getRoot(), "Не указана маска", 1000).show();
        else if (CommonHelper.checkIpAddr(ap.mask) == false)
            Snackbar.make(mBinding.getRoot(), "Указана некорректная маска", 1000).show();
        else if (ap.gate.isEmpty())
            Snackbar.make(mBinding.getRoot(), "Не указан адрес шлюза", 1000).show();
        else if (CommonHelper.checkIpAddr(ap.gate) == false)
            Snackbar.make(mBinding.getRoot(), "Указан некорректный адрес шлюза", 1000).show();
        else if (ap.dns.isEmpty())
            Snackbar.make(mBinding.getRoot(), "Не указан DNS", 1000).show();
        else if (CommonHelper.checkIpAddr(ap.dns) == false)
            Snackbar.make(mBinding.getRoot(), "Указан некорректный DNS", 1000).show();
        else
            return true;

        // Reached only through a failed check. The single true return is the final else branch.
        return false;
    }

    /**
     * Builds the result from the current ap fields plus the original position. It is called only
     * after checkParams has passed.
     */
    private Intent saveParams()
    {
        //Результирующая интенция для возврата результата в активити вызова данного активити
        Intent intent = new Intent();
        intent.putExtra("ss_id", ap.ss_id);
        intent.putExtra("pasw", ap.pasw);
        intent.putExtra("dhcp", ap.dhcp);
        intent.putExtra("ip", ap.ip);
        intent.putExtra("mask", ap.mask);
        intent.putExtra("gate", ap.gate);
        intent.putExtra("dns", ap.dns);
        // Echoes back the position received in onCreate so the caller can update the matching
        // entry.
        intent.putExtra("pos", mPos);

        return intent;
    }

    private class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Rows are the adapter's Parameter objects. The name field, not the position, decides
            // which editor opens.
            KKTParamsApListViewAdapter.Parameter p = (KKTParamsApListViewAdapter.Parameter)  parent.getItemAtPosition(position);

            // Disabled rows ignore clicks, so their values cannot be edited here.
            if (!p.enabled)
                return;

            if (p.name.equals("ss_id")) {
                TextInputDialog dialog = new TextInputDialog(getSupportFragmentManager());
                dialog.text = ap.ss_id;
                dialog.title = p.caption;
                dialog.hint = "";
                dialog.multiLine = false;
                // Single-line input without line breaks, since the SSID is one line of text.
                dialog.allowed_CR = false;

                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        // Only result 1 applies the entered text. Any other result leaves ap and
                        // isChanged untouched.
                        if (result == 1) {
                            // The text is trimmed before comparing. For example, an existing SSID
                            // "Office" re-entered as " Office " counts as unchanged.
                            String newName = dialog.text.trim();
                            if (!ap.ss_id.equals(newName))
                                isChanged = true;
                            ap.ss_id = newName;
                            mKKTParamsApListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            else if (p.name.equals("pasw")) {
                TextInputDialog dialog = new TextInputDialog(getSupportFragmentManager());
                dialog.text = ap.pasw;
                dialog.title = p.caption;
                dialog.hint = "";
                dialog.multiLine = false;
                dialog.allowed_CR = false;

                dialog.showDialog(new TextInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(TextInputDialog dialog, int result) {
                        if (result == 1) {
                            // The password is trimmed too, so leading or trailing spaces typed by
                            // the user are dropped.
                            String newPasw = dialog.text.trim();
                            if (!ap.pasw.equals(newPasw))
                                isChanged = true;
                            ap.pasw = newPasw;
                            mKKTParamsApListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            else if (p.name.equals("dhcp")) {
                SimpleChoiceDialog dialog = new SimpleChoiceDialog(getSupportFragmentManager());
                // Item order matters: index 0 ("Да") maps to dhcp = true, and any other index maps
                // to false.
                String[] items = {"Да", "Нет"};
                dialog.showDialog(p.caption, items, false, new SimpleChoiceDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(SimpleChoiceDialog dialog, int result) {
                        if (result == 1) {
                            boolean newDHCP;
                            if (dialog.selectedIndex == 0) newDHCP = true;
                            else newDHCP = false;

                            // Choosing the current value does not set isChanged, so Save still
                            // cancels in that case.
                            if (ap.dhcp != newDHCP)
                                isChanged = true;

                            ap.dhcp = newDHCP;
                            mKKTParamsApListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            else if (p.name.equals("ip")) {
                // The IP address, mask, gateway and DNS rows below use this dialog the same way:
                // prefill from ap, trim on result 1, and mark changed only if the value differs.
                IpInputDialog dialog = new IpInputDialog(getSupportFragmentManager());
                dialog.text = ap.ip;
                dialog.title = p.caption;
                dialog.showDialog(new IpInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(IpInputDialog dialog, int result) {
                        if (result == 1) {
                            // The format is not checked here. checkParams validates the address
                            // only at save time.
                            String newIP = dialog.text.trim();
                            if (!ap.ip.equals(newIP))
                                isChanged = true;
                            ap.ip = newIP;
                            mKKTParamsApListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            else if (p.name.equals("mask")) {
                IpInputDialog dialog = new IpInputDialog(getSupportFragmentManager());
                dialog.text = ap.mask;
                dialog.title = p.caption;
                dialog.showDialog(new IpInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(IpInputDialog dialog, int result) {
                        if (result == 1) {
                            // Same handling as the IP row, but for the subnet mask.
                            String newMask = dialog.text.trim();
                            if (!ap.mask.equals(newMask))
                                isChanged = true;
                            ap.mask = newMask;
                            mKKTParamsApListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            else if (p.name.equals("gate")) {
                IpInputDialog dialog = new IpInputDialog(getSupportFragmentManager());
                dialog.text = ap.gate;
                dialog.title = p.caption;
                dialog.showDialog(new IpInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(IpInputDialog dialog, int result) {
                        if (result == 1) {
                            // The gateway edit follows the same pattern. Its format is checked
                            // when saving.
                            String newGate = dialog.text.trim();
                            if (!ap.gate.equals(newGate))
                                isChanged = true;
                            ap.gate = newGate;
                            mKKTParamsApListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            else if (p.name.equals("dns")) {
                IpInputDialog dialog = new IpInputDialog(getSupportFragmentManager());
                dialog.text = ap.dns;
                dialog.title = p.caption;
                dialog.showDialog(new IpInputDialog.DialogResultListener() {
                    @Override
                    public void onDialogResult(IpInputDialog dialog, int result) {
                        if (result == 1) {
                            // The DNS address is the last field checkParams validates before
                            // saveParams builds the result.
                            String newDns = dialog.text.trim();
                            if (!ap.dns.equals(newDns))
                                isChanged = true;
                            ap.dns = newDns;
                            mKKTParamsApListViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
