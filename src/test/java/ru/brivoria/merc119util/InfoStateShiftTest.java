package ru.brivoria.merc119util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.brivoria.merc119util.ui.start_page.StartPageFragment;

public class InfoStateShiftTest extends AppTestBase {


    private void waitReport(String... rows) {
        waitFor(() -> screen().requireView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                && report().contains(rows[0]));
        for (String row : rows) assertTrue(report(), report().contains(row + " \n"));
    }

    /** Presses an item of the toolbar's menu, as the user does. */
    private void visibleMenu(int id) {
        Menu m = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(m.findItem(id).isVisible());
        m.performIdentifierAction(id, 0);
    }




    private void sum(String value) {
        AlertDialog d = dialog("DecimalInputDialogFragment");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the dialog settles, as a user waits for it
        ((EditText) d.findViewById(R.id.valueEditText)).setText(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void infoShowsTheCommonInfoItemByItemAndRefreshRepeatsIt() {
        launch();
        open(R.id.nav_kkt_info);
        String[] rows = {"Модель Тестовая ККТ", "Заводской № 0000000001", "MAC-адрес 02:00:00:00:00:01",
                "Версия ПО ККТ 1.0.0", "Дата ПО ККТ 01.10.2025", "Версия протокола 1.0", "Номер ФН 9999000000000001",
                "Версия ФН 1.2", "Версия ФФД ККТ 1.2", "Версия ФФД 1.2", "Макс. сумма покупки 99999999.99",
                "Макс. сумма чека 99999999.99", "Макс. размер чека 100", "CPL [48, 64]",
                "DPL 576", "WiFi.Status 1", "WiFi.Ver 1.0", "WiFi.MAC 02:00:00:00:00:01"};
        waitReport(rows);
        visibleMenu(R.id.action_refresh);
        assertEquals("Ожидание ответа от ККТ ...", text(R.id.proc_text_label));
        waitReport(rows);
    }

    @Test
    public void stateShowsTheStatusReport() {
        launch();
        open(R.id.nav_kkt_state);
        waitReport("Заводской № 0000000001", "Бумага в принтере Есть", "Крышка принтера Закрыта", "Смена открыта Нет",
                "Номер ФН 9999000000000001", "Кол-во регистраций 1");
    }

    @Test
    public void shiftOpensTakesMoneyInAndOutAndCloses() {
        prefs().edit().putString("cashier_name", "Петров П.П.").putString("cashier_inn", "").commit();
        launch();
        open(R.id.nav_kkt_shift);
        waitReport("Смена открыта Нет", "Номер смены 0");

        oper(R.id.kkt_shift_open_button);
        choose(1);
        waitReport("Смена открыта", "Номер смены 1");
        Matcher m = Pattern.compile("Номер ФД (\\d+)").matcher(report());
        assertTrue(m.find());
        int fd = Integer.parseInt(m.group(1));
        visibleMenu(R.id.action_refresh);
        waitReport("Смена открыта Да", "Номер смены 1", "В денежном ящике 0.00");

        oper(R.id.kkt_shift_add_sum_button);
        sum("4,35");
        waitReport("Внесена сумма 4.35");
        oper(R.id.kkt_shift_sub_sum_button);
        sum("1.15");
        waitReport("Снята сумма 1.15");
        visibleMenu(R.id.action_refresh);
        waitReport("В денежном ящике 3.20", "Сумма внесений 4.35", "Сумма снятий 1.15");

        oper(R.id.kkt_shift_close_button);
        choose(1);
        waitReport("Смена закрыта", "Номер смены 1");
        visibleMenu(R.id.action_refresh);
        waitReport("Смена открыта Нет", "Номер смены 1");

        // the opening document in the FN names the cashier of the settings
        Bundle args = new Bundle();
        args.putInt("fdNum", fd);
        args.putString("fnNum", "9999000000000001");
        activity.getNavController().navigate(R.id.nav_kkt_report_fn_fd, args);
        waitReport("Кассир: Петров П.П.");
    }

    @Test
    public void emptyKktListIsReportedAndTheScreenGoesBack() {
        launch();
        prefs().edit().putInt("kkt_list_count", 0).commit();
        for (int dest : new int[]{R.id.nav_kkt_info, R.id.nav_kkt_state, R.id.nav_kkt_shift}) {
            open(dest);
            AlertDialog d = dialog("MessageBoxDialogFragment");
            assertEquals(activity.getString(R.string.message_empty_kkt_list),
                    ((TextView) d.findViewById(android.R.id.message)).getText().toString());
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(screen() instanceof StartPageFragment);
        }
    }

    @Test
    public void unreachableKktGivesTheNoConnectionMessage() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        pointAt("127.0.0.1", closed.getLocalPort());
        launch();
        for (int dest : new int[]{R.id.nav_kkt_info, R.id.nav_kkt_state, R.id.nav_kkt_shift}) {
            open(dest);
            waitFor(() -> text(R.id.proc_text_label).startsWith(activity.getString(R.string.message_no_kkt_connection) + " «Касса 1»"));
        }
    }

    @Test
    public void sumThatIsEmptyNotANumberOrNotAboveZeroIsRefused() {
        launch();
        open(R.id.nav_kkt_shift);
        waitReport("Смена открыта Нет");
        String[][] cases = {{"", "Не введено значение"}, {"1.2.3", "Введено некорректное значение"},
                {"0", "Значение должно быть больше нуля"}, {"-5", "Значение должно быть больше нуля"}};
        oper(R.id.kkt_shift_add_sum_button);
        for (String[] c : cases) {
            sum(c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue("the dialog stays for another try", dialog("DecimalInputDialogFragment").isShowing());
            assertTrue(report().contains("Смена открыта Нет"));
        }
    }

    @Test
    public void leavingTheStateScreenBeforeTheAnswerCrashesNothing() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            launch();
            open(R.id.nav_kkt_state);
            open(R.id.nav_start_page);
            Thread.sleep(2000);   // the KKT answers and the request's thread ends
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("[]", crashes.toString());
    }
}
