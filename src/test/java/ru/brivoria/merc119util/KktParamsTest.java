package ru.brivoria.merc119util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ru.brivoria.merc119util.ui.kkt_params.KKTParamsApActivity;
import ru.brivoria.merc119util.ui.kkt_params.KKTParamsApsActivity;
import ru.brivoria.merc119util.ui.kkt_params.KKTParamsFragment;

public class KktParamsTest extends AppTestBase {

    private ListView list() {
        return screen().requireView().findViewById(R.id.paramsListView);
    }

    private void assertRows(String... rows) {
        String all = listText(R.id.paramsListView);
        for (String row : rows) assertTrue(all, all.contains(row + " \n"));
    }

    /** Opens one of the six screens from the KKT parameters list and waits until it has read the KKT. */
    private void openParams(int position) {
        if (!(screen() instanceof KKTParamsFragment)) open(R.id.nav_kkt_params);
        ((ListView) screen().requireView().findViewById(R.id.listView)).performItemClick(null, position, position);
        idle();
        waitFor(() -> list().getVisibility() == View.VISIBLE);
    }

    /** Back to the parameters list and into the screen again: a second read from the KKT. */
    private void reread(int position) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        openParams(position);
    }

    private static void click(ListView list, int position) {
        list.performItemClick(null, position, position);
        idle();
    }

    /** Types the texts into the dialog's fields (id, text, id, text ...) and presses OK, after the keyboard is up. */
    private static void enter(FragmentActivity a, String tag, Object... fields) {
        AlertDialog d = dialog(a, tag);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < fields.length; i += 2) ((EditText) d.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void messageBox(int button, String text) {
        AlertDialog d = dialog(activity, "MessageBoxDialogFragment");
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().contains(text));
        d.getButton(button).performClick();
        idle();
    }

    /** Apply, confirm, then the write succeeds and the restart question is declined. */
    private void apply(String written) {
        View apply = screen().requireView().findViewById(R.id.apply_button);
        assertTrue(apply.isEnabled());
        apply.performClick();
        idle();
        messageBox(DialogInterface.BUTTON_POSITIVE, "в ККТ?");
        messageBox(DialogInterface.BUTTON_NEGATIVE, written);
    }

    /** Presses the "Сохранить" item of an editor activity's options menu. */
    private static void save(AppCompatActivity a) {
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        menu.performItemAction(menu.getItem(0), 0);
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void optionsAreWrittenAndReadBack() {
        launch();
        openParams(0);
        assertRows("Яркость печати Яркость 5 (1..9)", "Шагов перед отрезом 200 (0..250)");
        click(list(), 2);
        choose(activity, 6);
        assertRows("Яркость печати Яркость 7 (1..9)");
        apply("Опции успешно записаны");
        reread(0);
        assertRows("Яркость печати Яркость 7 (1..9)", "Шагов перед отрезом 200 (0..250)");
    }

    @Test
    public void receiptHeaderAndOptionsAreWrittenAndReadBack() {
        launch();
        openParams(1);
        assertTrue(listText(R.id.paramsListView).contains("Заголовок чека ООО «Ромашка» "));
        click(list(), 0);
        enter(activity, "TextInputDialogFragment", R.id.textEditText, "ООО «Лютик»");
        click(list(), 6);
        choose(activity, 3);
        apply("Параметры чека успешно записаны");
        reread(1);
        assertTrue(listText(R.id.paramsListView).contains("Заголовок чека ООО «Лютик» "));
        assertRows("Размер QR-кода на чеке Размер 6 (3..8)");
    }

    @Test
    public void usersAreAddedEditedWrittenAndTheNewOneLogsIn() {
        launch();
        openParams(2);
        assertRows("admin Администратор", "cashier1 Кассир 1", "Добавить пользователя");
        click(list(), 2);
        assertRows("cashier2 Новый пользователь", "Добавить пользователя");
        click(list(), 2);
        choose(activity, 0);
        enter(activity, "UserEditDialogFragment", R.id.loginEditText, " ");
        assertEquals("Не указан логин пользователя", ShadowToast.getTextOfLatestToast());
        assertRows("cashier2 Новый пользователь");
        click(list(), 2);
        choose(activity, 0);
        enter(activity, "UserEditDialogFragment", R.id.loginEditText, "kassir2", R.id.nameEditText, "Кассир 2",
                R.id.paswEditText, "333");
        assertRows("kassir2 Кассир 2");
        apply("Список пользователей успешно записан");
        prefs().edit().putString("kkt_list_0_login", "kassir2").putString("kkt_list_0_pass", "333").commit();
        reread(2);
        assertRows("admin Администратор", "cashier1 Кассир 1", "kassir2 Кассир 2", "Добавить пользователя");

        prefs().edit().putString("kkt_list_0_pass", "334").commit();   // a wrong password: the KKT refuses
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        ((ListView) screen().requireView().findViewById(R.id.listView)).performItemClick(null, 2, 2);
        waitFor(() -> text(R.id.proc_text_label).contains("неверный ключ авторизации"));
        assertEquals(View.INVISIBLE, list().getVisibility());
    }

    @Test
    public void interfacesEthernetAndWifiAccessPointsAreWrittenAndReadBack() {
        launch();
        openParams(3);
        assertRows("Активный интерфейс Ethernet", "IP адрес 127.0.0.1");
        click(list(), 2);
        enter(activity, "IpInputDialogFragment", R.id.textEditText, "127.0.0.5");
        assertRows("IP адрес 127.0.0.5");
        click(list(), 0);
        choose(activity, 1);
        assertRows("Активный интерфейс WiFi", "Точки доступа (1) Редактировать список точек доступа");

        click(list(), 6);
        IntentForResult apsIntent = shadowOf(activity).getNextStartedActivityForResult();
        KKTParamsApsActivity aps = Robolectric.buildActivity(KKTParamsApsActivity.class, apsIntent.intent).setup().get();
        ListView apList = aps.findViewById(R.id.paramsListView);
        assertEquals("kkt \nДобавить точку доступа \n", rows(apList));
        click(apList, 1);
        click(apList, 1);
        choose(aps, 0);
        IntentForResult apIntent = shadowOf(aps).getNextStartedActivityForResult();
        KKTParamsApActivity ap = Robolectric.buildActivity(KKTParamsApActivity.class, apIntent.intent).setup().get();
        click(ap.findViewById(R.id.paramsListView), 0);
        enter(ap, "TextInputDialogFragment", R.id.textEditText, "kassa");
        save(ap);
        shadowOf(aps).receiveResult(apIntent.intent, shadowOf(ap).getResultCode(), shadowOf(ap).getResultIntent());
        idle();
        assertEquals("kkt \nkassa \nДобавить точку доступа \n", rows(apList));
        save(aps);
        shadowOf(activity).receiveResult(apsIntent.intent, shadowOf(aps).getResultCode(), shadowOf(aps).getResultIntent());
        idle();
        assertRows("Точки доступа (2) Редактировать список точек доступа");

        apply("Параметры сетевых интерфейсов успешно записаны");
        reread(3);
        assertRows("Активный интерфейс WiFi", "Точки доступа (2) Редактировать список точек доступа");
        click(list(), 6);
        aps = Robolectric.buildActivity(KKTParamsApsActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent)
                .setup().get();
        assertEquals("kkt \nkassa \nДобавить точку доступа \n", rows(aps.findViewById(R.id.paramsListView)));
        click(list(), 0);
        choose(activity, 0);
        assertRows("IP адрес 127.0.0.5");
    }

    @Test
    public void protocolsAreWrittenAndReadBack() {
        launch();
        openParams(4);
        assertRows("Порт WebSocket 49153");
        assertTrue(httpEnabled());
        click(list(), 3);
        enter(activity, "NumInputDialogFragment", R.id.numEditText, "49160");
        list().getAdapter().getView(4, null, list()).findViewById(R.id.paramValueCheckBox).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(httpEnabled());
        screen().requireView().findViewById(R.id.apply_button).performClick();
        idle();
        messageBox(DialogInterface.BUTTON_POSITIVE, "в ККТ?");
        controller.pause().stop();   // the user leaves the app while the parameters are written
        done();
        controller.start().resume();   // and finds the restart question on return
        messageBox(DialogInterface.BUTTON_NEGATIVE, "Параметры протоколов успешно записаны");
        reread(4);
        assertRows("Порт WebSocket 49160");
        assertFalse(httpEnabled());
    }

    private boolean httpEnabled() {
        return ((CheckBox) list().getAdapter().getView(4, null, list()).findViewById(R.id.paramValueCheckBox)).isChecked();
    }

    @Test
    public void serversAreWrittenAndReadBack() {
        launch();
        openParams(5);
        assertTrue(listText(R.id.paramsListView).startsWith("Параметры сервера ОФД \nURL 127.0.0.1 \nПорт 7777 \n"));
        click(list(), 2);
        enter(activity, "NumInputDialogFragment", R.id.numEditText, "7780");
        apply("Параметры серверов успешно записаны");
        reread(5);
        assertTrue(listText(R.id.paramsListView).startsWith("Параметры сервера ОФД \nURL 127.0.0.1 \nПорт 7780 \n"));
    }

    @Test
    public void anUnreachableKktGivesTheNoConnectionMessage() {
        kkt.close();
        launch();
        open(R.id.nav_kkt_params);
        ((ListView) screen().requireView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        waitFor(() -> text(R.id.proc_text_label).startsWith("Нет связи с ККТ «Касса 1»"));
        assertEquals(View.INVISIBLE, list().getVisibility());
    }
}
