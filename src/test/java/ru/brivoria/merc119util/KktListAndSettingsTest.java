package ru.brivoria.merc119util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.ui.app_setup.AboutActivity;
import ru.brivoria.merc119util.ui.start_page.KKTPropActivity;

public class KktListAndSettingsTest extends AppTestBase {
    private static final String NO_BACKUP = "Указанный файл не является резервной копией данных приложения";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ShadowActivity.IntentForResult started;

    private static AlertDialog alert(FragmentManager fm) {
        idle();
        DialogFragment top = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                top = (DialogFragment) f;
            }
        }
        assertNotNull("no dialog", top);
        return (AlertDialog) top.getDialog();
    }

    private static void choose(FragmentManager fm, int item) {
        alert(fm).getListView().performItemClick(null, item, item);
        idle();
    }

    private static void enter(FragmentManager fm, int editId, String text) {
        AlertDialog d = alert(fm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the user types
        ((EditText) d.findViewById(editId)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void clickRow(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }

    private static String snack(Activity a) {
        TextView v = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return v == null ? null : v.getText().toString();
    }

    private String header(int id) {
        TextView v = activity.getNavView().getHeaderView(0).findViewById(id);
        return v.getVisibility() == TextView.VISIBLE ? v.getText().toString() : "";
    }

    private ListView kktList() {
        return screen().requireView().findViewById(R.id.listView);
    }

    /** The KKTPropActivity the start page has just started for a result. */
    private KKTPropActivity prop() {
        started = shadowOf(activity).getNextStartedActivityForResult();
        return Robolectric.buildActivity(KKTPropActivity.class, started.intent).setup().get();
    }

    /** Its save menu item, then its result back to the start page as Android delivers it. */
    private void save(KKTPropActivity p) {
        Menu menu = shadowOf(p).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        idle();
        assertTrue(p.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        idle();
    }

    private static ListView params(KKTPropActivity p) {
        return p.findViewById(R.id.paramsListView);
    }

    @Test
    public void addKktWithItsNumberReadFromIt() {
        launch();
        clickRow(kktList(), 1);
        KKTPropActivity p = prop();
        FragmentManager fm = p.getSupportFragmentManager();
        clickRow(params(p), 0);
        enter(fm, R.id.textEditText, "Касса 2");
        clickRow(params(p), 2);
        enter(fm, R.id.textEditText, "127.0.0.1");
        clickRow(params(p), 3);
        enter(fm, R.id.numEditText, Integer.toString(kkt.getPort()));
        clickRow(params(p), 1);
        alert(fm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> snack(p) != null);
        assertEquals("Из ККТ прочитан номер 0000000001", snack(p));
        assertTrue(rows(params(p)), rows(params(p)).contains("Заводской номер 0000000001"));
        save(p);

        assertEquals("Касса 1 127.0.0.1 \nКасса 2 127.0.0.1, №0000000001 \nДобавить кассу \n", rows(kktList()));
        assertEquals("Касса 2", header(R.id.nav_panel_kkt_name));
        assertEquals("№ 0000000001", header(R.id.nav_panel_kkt_num));
        assertEquals(2, prefs().getInt("kkt_list_count", 0));
    }

    @Test
    public void editSelectAndDeleteKkt() {
        prefs().edit().putInt("kkt_list_count", 2).putString("kkt_list_1_name", "Касса 2")
                .putString("kkt_list_1_ip", "127.0.0.2").putInt("kkt_list_1_port", 1).commit();
        launch();
        FragmentManager fm = activity.getSupportFragmentManager();
        clickRow(kktList(), 1);
        choose(fm, 1);
        KKTPropActivity p = prop();
        clickRow(params(p), 0);
        enter(p.getSupportFragmentManager(), R.id.textEditText, "Склад");
        save(p);
        assertEquals("Касса 1", header(R.id.nav_panel_kkt_name));

        clickRow(kktList(), 1);
        choose(fm, 0);
        assertEquals("Склад", header(R.id.nav_panel_kkt_name));
        assertEquals("127.0.0.2:1", header(R.id.nav_panel_kkt_ip_port));

        clickRow(kktList(), 0);
        choose(fm, 2);
        assertEquals("Склад 127.0.0.2 \nДобавить кассу \n", rows(kktList()));
        assertEquals("Склад", header(R.id.nav_panel_kkt_name));
        assertEquals(1, prefs().getInt("kkt_list_count", 0));
        assertEquals(0, prefs().getInt("kkt_list_selected", -1));

        clickRow(kktList(), 0);
        controller.recreate();   // a rotation: the system recreates the shown choice without its caller's listener
        activity = controller.get();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SimpleChoiceDialogFragment"));
    }

    @Test
    public void readingTheNumberWhereNoKktAnswersSaysNoConnection() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        pointAt("127.0.0.1", port);
        launch();
        clickRow(kktList(), 0);
        choose(activity.getSupportFragmentManager(), 1);
        KKTPropActivity p = prop();
        clickRow(params(p), 1);
        alert(p.getSupportFragmentManager()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> snack(p) != null);
        assertEquals(activity.getString(R.string.message_no_kkt_connection), snack(p));
    }

    private PreferenceFragmentCompat settings() {
        activity.getNavView().getHeaderView(0).findViewById(R.id.nav_panel_setup_image_button).performClick();
        idle();
        return (PreferenceFragmentCompat) screen();
    }

    private void edit(PreferenceFragmentCompat f, String key, String value) {
        f.findPreference(key).performClick();
        enter(f.getParentFragmentManager(), android.R.id.edit, value);
    }

    @Test
    public void timeoutsCashierAndTheme() {
        launch();
        PreferenceFragmentCompat f = settings();
        edit(f, "kkt_conn_timeout", "2000");
        edit(f, "kkt_read_timeout", "7000");
        edit(f, "cashier_name", "Иванов И.И.");
        edit(f, "cashier_inn", "500100732259");
        assertEquals("2000", f.findPreference("kkt_conn_timeout").getSummary());
        assertEquals("7000", f.findPreference("kkt_read_timeout").getSummary());
        assertEquals("Иванов И.И.", f.findPreference("cashier_name").getSummary());
        assertEquals("500100732259", f.findPreference("cashier_inn").getSummary());
        KKTConnectionParams conn = new KKTConnectionParams();
        conn.fromPreferences(prefs());
        assertEquals(2000, conn.connectTimeout);
        assertEquals(7000, conn.readTimeout);

        f.findPreference("app_theme").performClick();
        choose(f.getParentFragmentManager(), 1);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("1", prefs().getString("app_theme", ""));
        activity = controller.get();   // the night mode recreates the activity
        assertTrue(CommonHelper.isDarkMode(activity));
        assertEquals("Тёмная", ((PreferenceFragmentCompat) screen()).findPreference("app_theme").getSummary());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);   // a static: reset for other tests
        idle();
    }

    @Test
    public void aboutAndPolicy() {
        launch();
        PreferenceFragmentCompat f = settings();
        f.findPreference("about").performClick();
        idle();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        String text = ((TextView) a.findViewById(R.id.aboutTextView)).getText().toString();
        assertTrue(text, text.matches("(?s).*Версия \\S+"));

        f.findPreference("policy").performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getData().toString().startsWith("https://"));
    }

    private void pick(PreferenceFragmentCompat f, int choice, File file) {
        f.findPreference("reserv").performClick();
        choose(activity.getSupportFragmentManager(), choice);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(choice == 0 ? Intent.ACTION_CREATE_DOCUMENT : Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void settingsBackupAndRestore() throws Exception {
        File prefsFile = new File(RuntimeEnvironment.getApplication().getDataDir(),
                "shared_prefs/" + RuntimeEnvironment.getApplication().getPackageName() + "_preferences.xml");
        launch();
        PreferenceFragmentCompat f = settings();
        edit(f, "cashier_name", "Петров");
        waitFor(() -> read(prefsFile).contains("Петров"));
        File backup = tmp.newFile("backup.xml");
        pick(f, 0, backup);
        waitFor(() -> snack(activity) != null);
        assertEquals("Резервная копия данных приложения создана успешно", snack(activity));
        String saved = read(backup);
        assertTrue(saved, saved.contains("app_ver") && saved.contains("Петров"));

        File other = tmp.newFile("other.xml");
        Files.write(other.toPath(), "<map><string name=\"cashier_name\">X</string></map>".getBytes(StandardCharsets.UTF_8));
        pick(f, 1, other);
        waitFor(() -> NO_BACKUP.equals(snack(activity)));

        edit(f, "cashier_name", "Сидоров");
        waitFor(() -> read(prefsFile).contains("Сидоров"));
        pick(f, 1, backup);
        assertEquals("Данные были восстановлены из резервной копии. Приложение будет перезапущено.",
                ((TextView) alert(activity.getSupportFragmentManager()).findViewById(android.R.id.message)).getText().toString());
        assertEquals(saved, read(prefsFile));
    }
}
