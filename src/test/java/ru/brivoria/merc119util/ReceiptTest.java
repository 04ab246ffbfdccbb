package ru.brivoria.merc119util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class ReceiptTest extends AppTestBase {






    /** Types a value into an input dialog and presses OK. */
    private void enter(String tag, int edit, String value) {
        AlertDialog d = dialog(tag);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // the dialog asks for the keyboard
        ((EditText) d.findViewById(edit)).setText(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The row of a parameter list by its parameter's name: tapped, or one of its buttons pressed. */
    private void row(String name, int button) {
        ListView list = screen().requireView().findViewById(R.id.paramsListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(ReflectionHelpers.getField(list.getAdapter().getItem(i), "name"))) {
                View v = list.getAdapter().getView(i, null, list);
                if (button == 0) list.performItemClick(v, i, i);
                else v.findViewById(button).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(name);
    }

    private void click(int id) {
        screen().requireView().findViewById(id).performClick();
        idle();
    }


    /** The receipt screen with the shift opened through the shift screen. */
    private void receiptScreenWithShiftOpen() {
        openShift();
        assertTrue(report(), report().contains("Номер смены 1"));
        open(R.id.nav_kkt_check);
        done();
        assertTrue(report(), report().contains("Смена открыта Да \n") && report().contains("Состояние Не открыт \n"));
    }

    /** Runs the open, add-item or close screen with the parameters it holds and goes back. */
    private void run(int menuButton, int button) {
        oper(menuButton);
        click(button);
        done();
        click(R.id.back_button);
        done();
    }

    private void receipt(String... rows) {
        for (String row : rows) assertTrue(report(), report().contains(row + " \n"));
    }

    @Test
    public void opensAReceiptWithItsParameters() {
        receiptScreenWithShiftOpen();
        oper(R.id.kkt_check_open_button);
        row("checkType", 0);
        choose(1);
        row("CashierHeader", 0);
        row("cashierName", 0);
        enter("TextInputDialogFragment", R.id.textEditText, "Сидоров С.С.");
        row("BuyerHeader", 0);
        row("buyerInn", 0);
        enter("TextInputDialogFragment", R.id.textEditText, "7700000000");
        String params = listText(R.id.paramsListView);
        assertTrue(params, params.contains("Тип чека Возврат прихода") && params.contains("Сидоров С.С.") && params.contains("7700000000"));
        click(R.id.open_check_button);
        done();
        assertTrue(report(), report().startsWith("Чек успешно открыт"));
        click(R.id.back_button);
        done();
        receipt("Состояние Открыт", "Тип чека Возврат прихода", "Номер чека 1", "Кол-во покупок 0", "Сумма чека 0.00");
    }

    @Test
    public void addsAnItemWithItsParameters() {
        receiptScreenWithShiftOpen();
        run(R.id.kkt_check_open_button, R.id.open_check_button);
        oper(R.id.kkt_check_add_sale_button);
        row("productName", 0);
        enter("TextInputDialogFragment", R.id.textEditText, "Хлеб");
        row("price", 0);
        enter("DecimalInputDialogFragment", R.id.valueEditText, "300000.07");
        row("qty", 0);
        enter("DecimalInputDialogFragment", R.id.valueEditText, "2");
        row("taxCode", 0);
        choose(1);
        row("paymentFormCode", 0);
        choose(3);
        row("productTypeCode", 0);
        choose(3);
        row("measureUnit", 0);
        choose(2);
        row("IndAttrHeader", 0);
        row("IndAttrCount", R.id.addValueImageView);
        enter("IndAttrInputDialogFragment", R.id.valueEditText, "тест");
        activity.getNavController().navigateUp();   // the screen is left and opened again: it restores what was entered
        done();
        oper(R.id.kkt_check_add_sale_button);
        String params = listText(R.id.paramsListView);
        for (String p : new String[]{"Наименование товара Хлеб", "Количество 2", "Цена 300000.07", "Сумма 600000.14", "(4) Услуга",
                "(11) Килограмм", "(2) НДС 10%", "(4) Полная оплата", "Количество реквизитов в списке 1"})
            assertTrue(params, params.contains(p + " \n"));
        click(R.id.add_sale_button);
        done();
        assertTrue(report(), report().startsWith("Покупка добавлена") && report().contains("Сумма покупки 600000.14 \nСумма налога 54545.47 \nСумма чека 600000.14"));
        click(R.id.back_button);
        done();
        receipt("Состояние Открыт", "Кол-во покупок 1", "Сумма чека 600000.14", "Хлеб 2 x 300000.07 = 600000.14");

        oper(R.id.kkt_check_add_sale_button);
        row("price", 0);
        enter("DecimalInputDialogFragment", R.id.valueEditText, "100");
        row("qty", 0);
        enter("DecimalInputDialogFragment", R.id.valueEditText, "1500.003");
        activity.getNavController().navigateUp();
        done();
        run(R.id.kkt_check_add_sale_button, R.id.add_sale_button);
        receipt("Хлеб 1500.003 x 100.00 = 150000.30");
    }

    private static final String CODE = "0104601234567893215ABCDEFGHIJKLM<0x1D>93abcd";

    /** Checks the code the marking screen holds and answers the sheet that opens on success. */
    private void mark(int answer) {
        oper(R.id.kkt_check_mark_button);
        click(R.id.check_mark_button);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(answer) != null);
        assertTrue(report(), report().startsWith("Проверка марки завершена") && report().contains("Идентификатор товара 04601234567893 \n"));
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
        done();
    }

    private void yes() {
        dialog("MessageBoxDialogFragment").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void checksAMarkingCodeAcceptsOrRejectsItAndClearsTheTable() {
        prefs().edit().putString("CheckMarkParams.marcCode", CODE).commit();
        receiptScreenWithShiftOpen();
        run(R.id.kkt_check_open_button, R.id.open_check_button);
        mark(R.id.check_mark_apply_button);
        assertEquals("Марка подтверждена", text(R.id.proc_text_label));
        click(R.id.back_button);
        done();
        oper(R.id.kkt_clear_check_marks_button);
        yes();
        done();
        assertEquals("Таблица проверенных марок очищена", text(R.id.proc_text_label));
        oper(R.id.kkt_check_add_sale_button);
        row("marked", 0);
        choose(0);
        row("markedParams_mc", 0);
        enter("TextInputDialogFragment", R.id.textEditText, CODE);
        click(R.id.add_sale_button);
        done();
        assertEquals("Не удалось добавить покупку\n\nКод маркировки не проверен или не принят", text(R.id.proc_text_label));
        activity.getOnBackPressedDispatcher().onBackPressed();
        done();
        mark(R.id.check_mark_apply_button);
        click(R.id.back_button);
        done();
        run(R.id.kkt_check_add_sale_button, R.id.add_sale_button);
        receipt("Кол-во покупок 1", "Новый товар 1 x 0.00 = 0.00");
        mark(R.id.check_mark_cancel_button);
        assertEquals("Марка отклонена", text(R.id.proc_text_label));
    }

    @Test
    public void closesTheReceiptWithPaymentsShowsTheChangeAndRepeatsThePrint() {
        prefs().edit().putBoolean("OpenCheckParams.printDoc", false).putString("OpenCheckParams.sendCheckTo", "buyer@example.com")
                .putString("AddSaleParams.productName", "Молоко").putLong("AddSaleParams.priceBits", Double.doubleToLongBits(90)).commit();
        receiptScreenWithShiftOpen();
        run(R.id.kkt_check_open_button, R.id.open_check_button);
        run(R.id.kkt_check_add_sale_button, R.id.add_sale_button);
        oper(R.id.kkt_check_close_button);
        assertTrue(listText(R.id.paramsListView), listText(R.id.paramsListView).contains("Наличными 90.00 \n"));
        row("cashSum", 0);
        enter("DecimalInputDialogFragment", R.id.valueEditText, "100");
        row("eCashSum", 0);
        enter("DecimalInputDialogFragment", R.id.valueEditText, "20");
        click(R.id.close_check_button);
        done();
        assertTrue(report(), report().startsWith("Чек успешно закрыт") && report().contains("Сумма сдачи 30.00 \n"));
        click(R.id.back_button);
        done();
        receipt("В денежном ящике 70.00", "Состояние Закрыт, но не распечатан");
        oper(R.id.kkt_check_repeat_button);
        done();
        assertEquals("Чек допечатан", text(R.id.proc_text_label));
        click(R.id.back_button);
        done();
        receipt("Состояние Не открыт");
    }

    @Test
    public void cancelsTheReceipt() {
        receiptScreenWithShiftOpen();
        run(R.id.kkt_check_open_button, R.id.open_check_button);
        receipt("Состояние Открыт");
        oper(R.id.kkt_check_cancel_button);
        yes();
        done();
        assertEquals("Чек отменен", text(R.id.proc_text_label));
        click(R.id.back_button);
        done();
        receipt("Состояние Не открыт");
    }

    @Test
    public void anItemWithNoReceiptOpenOrWithNoNameIsRefused() {
        launch();
        open(R.id.nav_kkt_check);
        done();
        oper(R.id.kkt_check_add_sale_button);
        click(R.id.add_sale_button);
        done();
        assertEquals("Не удалось добавить покупку\n\nВ ККТ нет открытого чека", text(R.id.proc_text_label));
        click(R.id.back_button);
        row("productName", 0);
        enter("TextInputDialogFragment", R.id.textEditText, "");
        click(R.id.add_sale_button);
        assertEquals("Не указано наименование товара", ((TextView) dialog("MessageBoxDialogFragment").findViewById(android.R.id.message)).getText());
    }
}
