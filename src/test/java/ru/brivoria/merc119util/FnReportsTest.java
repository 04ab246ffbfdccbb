package ru.brivoria.merc119util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;

import ru.brivoria.merc119util.fr.AddSaleParams;
import ru.brivoria.merc119util.fr.CashierInfo;
import ru.brivoria.merc119util.fr.CheckMarkParams;
import ru.brivoria.merc119util.fr.CloseCheckParams;
import ru.brivoria.merc119util.fr.OpenCheckParams;
import ru.brivoria.merc119util.fr.VTFRMerc119;
import ru.brivoria.merc119util.ui.kkt_report_fn.KKTReportFnFragment;

public class FnReportsTest extends AppTestBase {
    private static final String FN = "9999000000000001", MC = "0104601234567893215Abc1234567890";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();


    private boolean shows(int id) {
        return screen().requireView().findViewById(id).getVisibility() == View.VISIBLE;
    }




    /** The FN status screen, then a button of its bottom menu. */
    private void fnMenu(int button) {
        if (activity == null) launch();
        if (!(screen() instanceof KKTReportFnFragment)) open(R.id.nav_kkt_report_fn);
        done();
        waitFor(() -> report().contains("Номер ФН " + FN));
        oper(button);
    }

    private void number(String value, boolean tags) {
        AlertDialog d = dialog("NumInputDialogFragment");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the user types
        ((EditText) d.findViewById(R.id.numEditText)).setText(value);
        ((CheckBox) d.findViewById(R.id.checkBox)).setChecked(tags);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        done();
    }

    private void chooseReport(int index) {
        choose(index);
        done();
    }

    /** Prints the report shown on the KKT: the screen shows it again, no error. */
    private void print() {
        String rows = report();
        oper(R.id.kkt_report_fn_print_mi);
        done();
        assertTrue(text(R.id.proc_text_label), shows(R.id.reportListView) && !shows(R.id.back_button));
        assertEquals(rows, report());
    }

    /** Print, then save to the picked file and share: both carry the report's lines. */
    private void printSaveShare(String fileName) throws Exception {
        print();
        String lines = report().replace(" \n", "\n");
        oper(R.id.kkt_report_fn_save_mi);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(fileName, picker.getStringExtra(Intent.EXTRA_TITLE));
        File file = tmp.newFile();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertEquals(lines, new String(Files.readAllBytes(file.toPath())));
        shadowOf(activity).clearNextStartedActivities();
        oper(R.id.kkt_report_fn_share_mi);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(lines, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    @Test
    public void fnStatusLeadsToTheRegistrationReport() throws Exception {
        fnMenu(R.id.kkt_report_fn_reg);
        assertTrue(report(), report().contains("Кол-во регистраций 1"));
        assertEquals("Номер регистрации (1 - 1)", ((TextView) dialog("NumInputDialogFragment").findViewById(R.id.titleTextView)).getText().toString());
        number("1", false);
        String shown = report();
        assertTrue(shown, shown.startsWith("Номер регистрации: 1 \nОТЧЕТ О РЕГИСТРАЦИИ \nНомер ФД: 1 \n") && shown.contains("ИНН пользователя: 1234567894"));
        printSaveShare("report_fn_reg_" + FN + "_1.txt");
    }

    @Test
    public void currentStateReport() throws Exception {
        fnMenu(R.id.kkt_report_fn_current);
        done();
        String shown = report();
        assertTrue(shown, shown.startsWith("ОТЧЕТ О ТЕКУЩЕМ СОСТОЯНИИ РАСЧЕТОВ") && shown.contains("Номер ФН: " + FN)
                && shown.contains("Кассир: " + activity.getString(R.string.app_setup_cashier_name_def_val)));
        printSaveShare("report_fn_current_" + FN + ".txt");
    }

    @Test
    public void fnDocumentWithTagsAndItsCopy() throws Exception {
        sellMarked();   // documents 2 and 3: the shift and the receipt
        fnMenu(R.id.kkt_report_fn_fd);
        assertTrue(report(), report().contains("Последний документ №3"));
        number("1", true);
        assertTrue(report(), report().startsWith("ОТЧЕТ О РЕГИСТРАЦИИ \nНомер ФД (1040): 1 \n"));
        printSaveShare("report_fn_fd_" + FN + "_1.txt");

        back();
        fnMenu(R.id.kkt_report_fn_fd);
        number("0", false);
        assertTrue(report(), report().startsWith("КАССОВЫЙ ЧЕК \nНомер ФД: 3 \n"));
        print();
    }

    @Test
    public void xAndSettlementsReports() throws Exception {
        fnMenu(R.id.kkt_report_fn_x);
        chooseReport(0);
        assertTrue(report(), report().startsWith("ВЕДОМОСТЬ ПО ТЕКУЩЕЙ СМЕНЕ \n"));
        printSaveShare("report_fn_x_" + FN + ".txt");

        back();
        fnMenu(R.id.kkt_report_fn_x);
        chooseReport(1);
        assertTrue(report(), report().startsWith("ВЕДОМОСТЬ ПО РЕГИСТРАМ ФН \nФН №" + FN + " \n") && report().contains("Регистраций: 1"));
        print();
    }

    /** Sells one marked item at the register (through the app's driver), so the FN holds a notice. */
    private void sellMarked() {
        VTFRMerc119 fr = new VTFRMerc119();
        fr.setConnectionParams("127.0.0.1", kkt.getPort());
        fr.setReadTimeout(5000);
        fr.setSecurityParams("admin", "22", "Mercury");
        CheckMarkParams mark = new CheckMarkParams();
        mark.marcCode = MC;
        mark.qty = 1;
        AddSaleParams sale = new AddSaleParams();
        sale.price = 1;
        sale.marked = true;
        sale.markedParams.mc = MC;
        CloseCheckParams pay = new CloseCheckParams();
        pay.cashSum = 1;
        assertTrue(fr.connect() && fr.openSession() && fr.openShift(new CashierInfo(), true, false)
                && fr.openCheck(new OpenCheckParams(), false) && fr.checkMarkCode(mark, false) && fr.acceptMarkCode(false)
                && fr.addSale(sale, false) && fr.closeCheck(pay, false));
        fr.disconnect();
    }

    @Test
    public void crptReportCreateSaveAsAndDelete() throws Exception {
        sellMarked();
        fnMenu(R.id.kkt_report_fn_crpt);
        assertEquals("Список ранее сформированных отчетов \nдля ФН №" + FN + " \n \nнет отчетов \n", report());

        oper(R.id.kkt_report_fn_crpt_create_mi);
        chooseReport(0);
        ListView list = screen().requireView().findViewById(R.id.reportListView);
        String name = (String) list.getAdapter().getItem(3);
        assertTrue(report(), name.startsWith(FN + "_") && name.endsWith(".crpt") && list.getAdapter().getCount() == 4);
        TextView snack = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Сформирован файл отчета " + name, snack.getText().toString());
        byte[] inner = Files.readAllBytes(new File(activity.getFilesDir(), name).toPath());
        assertTrue(new String(inner, Charset.forName("windows-1251")).contains(MC));

        // the notices were redeemed: the FN has none left for a second report
        oper(R.id.kkt_report_fn_crpt_create_mi);
        chooseReport(0);
        assertEquals("В ФН нет непогашенных уведомлений о реализации маркированных товаров", text(R.id.proc_text_label));
        screen().requireView().findViewById(R.id.back_button).performClick();
        idle();

        list.performItemClick(null, 3, 3);
        idle();
        assertEquals(name, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.kkt_report_fn_crpt_save_as_mi).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(name, picker.getStringExtra(Intent.EXTRA_TITLE));
        File file = tmp.newFile();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertTrue(java.util.Arrays.equals(inner, Files.readAllBytes(file.toPath())));

        list.performItemClick(null, 3, 3);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.kkt_report_fn_crpt_delete_mi).performClick();
        idle();
        assertFalse(new File(activity.getFilesDir(), name).exists());
        assertFalse(report(), report().contains(name));
    }

    @Test
    public void wrongDocumentNumbersGetTheCodesMessages() {
        fnMenu(R.id.kkt_report_fn_fd);
        number("99999999999", false);
        assertEquals("Введено некорректное значение", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof KKTReportFnFragment);

        fnMenu(R.id.kkt_report_fn_fd);
        number("99", true);
        assertEquals("Документ №99 отсутствует в ФН", text(R.id.proc_text_label));
        assertTrue(shows(R.id.back_button));
        screen().requireView().findViewById(R.id.back_button).performClick();
        idle();

        fnMenu(R.id.kkt_report_fn_reg);
        number("5", false);
        assertEquals("В ФН нет регистрации №5", text(R.id.proc_text_label));
    }
}
