package ru.brivoria.merc119util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;

import ru.brivoria.merc119util.ui.dialogs.TextInputDialog;
import ru.brivoria.merc119util.ui.kkt_registration.KKTRegistrationBeginFragment;

public class RegistrationTest extends AppTestBase {
    private static final Charset CP1251 = Charset.forName("windows-1251");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Presses an item of the toolbar's menu (by id or by title), as the user does. */
    private void menu(Object key) {
        Menu m = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < m.size(); i++)
            if (key.equals(m.getItem(i).getItemId()) || key.equals(m.getItem(i).getTitle().toString()))
                assertTrue(((MenuBuilder) m).performItemAction(m.getItem(i), 0));
        idle();
    }



    private String message() {
        AlertDialog d = dialog("MessageBoxDialogFragment");
        String s = d.<TextView>findViewById(android.R.id.message).getText().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return s;
    }

    /** Everything the activity's window shows (snackbars included). */
    private String window() {
        StringBuilder sb = new StringBuilder();
        appendText(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Starts a document picker through the form's menu, answers it with the file, checks the message. */
    private void pick(Object item, File file, String message) {
        menu(item);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertTrue(window(), window().contains(message));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));   // the screen then enables its button again
        assertTrue(screen().requireView().findViewById(R.id.begin_registration_button).isEnabled());
    }

    private String regList() {
        waitFor(() -> screen().requireView().findViewById(R.id.reportListView).getVisibility() == View.VISIBLE);
        return listText(R.id.reportListView);
    }

    private void row(int position) {
        ((ListView) screen().requireView().findViewById(R.id.paramsListView)).performItemClick(null, position, position);
        idle();
    }

    /** Ticks the re-registration reason "a change of the user's name" in the form's reason dialog. */
    private void reasonNameChange() {
        row(1);
        AlertDialog reasons = dialog("MultiChoiceDialogFragment");
        reasons.getListView().performItemClick(null, 2, 2);
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void showsTheRegistrationAndSharesAndSavesIt() throws Exception {
        launch();
        open(R.id.nav_kkt_registration);
        String shown = regList();
        assertTrue(shown, shown.contains("Текущая регистрация") && shown.contains("Пользователь ККТ ООО «Ромашка»")
                && shown.contains("Регистрационный номер ККТ 0000000001012345") && shown.contains("Заводской номер ККТ 0000000001"));

        oper(R.id.kkt_registration_share_mi);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Адрес расчетов :  г. Москва, ул. Тестовая, д. 1\n"));

        File file = tmp.newFile();
        oper(R.id.kkt_registration_save_mi);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("RegInfo_0000000001.cfg", picker.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());   // no "Не удалось сохранить файл"
        String ini = new String(Files.readAllBytes(file.toPath()), CP1251);
        assertTrue(ini, ini.contains("[RegistrationInfo]") && ini.contains("OwnerName=ООО «Ромашка»") && ini.contains("KktRegNum=0000000001012345"));
    }

    @Test
    public void reRegistersAfterClosingTheShiftWithValuesLoadedFromAnIniFile() throws Exception {
        openShift();
        open(R.id.nav_kkt_registration);
        regList();
        oper(R.id.kkt_registration_reg_mi);
        assertEquals("Необходимо закрыть кассовую смену\n\nСделать это сейчас?", message());
        waitFor(() -> window().contains("Смена закрыта"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the message goes
        oper(R.id.kkt_registration_reg_mi);
        assertTrue(screen() instanceof KKTRegistrationBeginFragment);
        assertEquals("Выполнить перерегистрацию", text(R.id.begin_registration_button));

        // save the form to an INI file, change it as a user would, load it back
        File file = tmp.newFile();
        pick("Сохранить в файл", file, "Сохранение в файл успешно");
        String ini = new String(Files.readAllBytes(file.toPath()), CP1251);
        assertTrue(ini, ini.contains("KktAddress=г. Москва, ул. Тестовая, д. 1"));
        Files.write(file.toPath(), ini.replace("ООО «Ромашка»", "ИП Петров П.П.").replace("Торговый зал", "Склад")
                .replace("OwnerInn=1234567894", "OwnerInn=7700000000").getBytes(CP1251));
        pick("Загрузить из файла", file, "Загрузка из файла успешно");
        String form = listText(R.id.paramsListView);
        assertTrue(form, form.contains("Пользователь ККТ ИП Петров П.П.") && form.contains("Место расчетов Склад")
                && form.contains("ИНН пользователя 1234567894"));

        reasonNameChange();
        assertTrue(listText(R.id.paramsListView).contains("Код причины 4 Изменение наименования пользователя ККТ;"));

        screen().requireView().findViewById(R.id.begin_registration_button).performClick();
        idle();
        assertEquals("\nВыполнить перерегистрацию ККТ?\n", message());
        waitFor(() -> text(R.id.proc_text_label).equals("Перерегистрация ККТ\r\nуспешно завершена"));
        screen().requireView().findViewById(R.id.back_button).performClick();
        idle();
        String shown = regList();
        assertTrue(shown, shown.contains("Код причины 4") && shown.contains("Пользователь ККТ ИП Петров П.П.")
                && shown.contains("Место расчетов Склад") && shown.contains("ИНН пользователя 1234567894"));
    }

    @Test
    public void refusesAnEmptyRequiredFieldAndAFileWithoutRegistration() throws Exception {
        launch();
        open(R.id.nav_kkt_registration);
        regList();
        oper(R.id.kkt_registration_reg_mi);
        File file = tmp.newFile();
        Files.write(file.toPath(), "[Other]\nOwnerName=ИП Сидоров\n".getBytes(CP1251));
        pick("Загрузить из файла", file, "Указанный файл не содержит параметров регистрации ККТ");
        assertTrue(listText(R.id.paramsListView).contains("Пользователь ККТ ООО «Ромашка»"));

        View register = screen().requireView().findViewById(R.id.begin_registration_button);
        register.performClick();
        idle();
        assertEquals("Не указана причина перерегистрации", message());

        reasonNameChange();
        row(6);
        AlertDialog owner = dialog("TextInputDialogFragment");
        ((TextInputDialog.TextInputDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TextInputDialogFragment")).textEditText.setText("");
        owner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        register.performClick();
        idle();
        assertEquals("Не указан пользователь ККТ", message());
        assertEquals("", text(R.id.proc_text_label));
    }
}
