package ru.brivoria.merc119util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import javax.imageio.ImageIO;

import ru.brivoria.merc119util.ui.dialogs.BeepDialog;
import ru.brivoria.merc119util.ui.dialogs.MessageBox;
import ru.brivoria.merc119util.ui.dialogs.PrintStrDialog;
import ru.brivoria.merc119util.ui.dialogs.SetDateTimeDialog;
import ru.brivoria.merc119util.ui.dialogs.SetLogoDialog;
import ru.brivoria.merc119util.ui.dialogs.SetMacNumDialog;
import ru.brivoria.merc119util.ui.kkt_service_fn.KKTCloseFnFragment;
import ru.brivoria.merc119util.ui.kkt_service_kkt.FwUpdateFragment;
import ru.brivoria.merc119util.ui.kkt_service_kkt.WiFiUpdateFragment;

/** FN service and KKT service screens. */
public class ServiceTest extends AppTestBase {
    private static final String BIN = "application/octet-stream";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The system's document provider: a picked file comes back as a content URI with name, size, date and type. */
    public static class Docs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File f = new File(uri.getPath());
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    DocumentsContract.Document.COLUMN_LAST_MODIFIED, DocumentsContract.Document.COLUMN_MIME_TYPE});
            c.addRow(new Object[]{f.getName(), f.length(), f.lastModified(), getType(uri)});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return uri.getQueryParameter("mime");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void docs() {
        Robolectric.setupContentProvider(Docs.class, "docs");
    }

    /** Answers the document picker that the screen has just started with a new file of that name and type. */
    private void pick(String name, String mime) throws Exception {
        File f = new File(tmp.newFolder(), name);
        if (name.endsWith(".bmp")) ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "bmp", f);
        else Files.write(f.toPath(), name.getBytes());
        ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, r.intent.getAction());
        Uri uri = new Uri.Builder().scheme("content").authority("docs").path(f.getPath()).appendQueryParameter("mime", mime).build();
        shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private void row(int listId, int position) {
        ListView list = screen().requireView().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private void click(int id) {
        screen().requireView().findViewById(id).performClick();
        idle();
    }

    /** The showing dialog of that class, once it is there. */
    private <T extends DialogFragment> T dialog(Class<T> c) {
        waitFor(() -> find(c) != null);
        return find(c);
    }

    private <T extends DialogFragment> T find(Class<T> c) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (c.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                return c.cast(f);
        return null;
    }

    private void yes() {
        ((AlertDialog) dialog(MessageBox.MBDialogFragment.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static TextView field(DialogFragment d, int id) {
        return d.getDialog().findViewById(id);
    }

    /** The texts of the snackbars shown in a window. */
    private static String snacks(View v) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            sb.append(snacks(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private String snacks() {
        return snacks(activity.getWindow().getDecorView());
    }

    private static String snacks(DialogFragment d) {
        return snacks(d.getDialog().getWindow().getDecorView());
    }

    private String fnState() {
        open(R.id.nav_kkt_state);
        waitFor(() -> text(R.id.proc_text_label).isEmpty());
        return listText(R.id.reportListView);
    }

    @Test
    public void fnServiceClosesTheFnThenResetsTheDebugFn() {
        prefs().edit().putString("cashier_inn", "500100732259").commit();
        launch();
        open(R.id.nav_kkt_service_fn);
        row(R.id.listView, 0);
        assertTrue(screen() instanceof KKTCloseFnFragment);
        click(R.id.exec_button);
        yes();
        waitFor(() -> text(R.id.proc_text_label).equals("Закрытие ФН выполнено"));
        assertTrue(fnState().contains("Закрыт. Только чтение данных из архива."));

        open(R.id.nav_kkt_service_fn);
        row(R.id.listView, 1);
        yes();
        waitFor(() -> snacks().contains("отладочного ФН выполнен"));
        assertTrue(fnState().contains("Готов к фискализации"));
    }

    @Test
    public void setsTheDateAndTimeReadFromTheKktAndRefusesOnesItCannotParse() {
        launch();
        open(R.id.nav_kkt_service_kkt);
        row(R.id.listView, 0);
        SetDateTimeDialog.SetDateTimeDialogFragment d = dialog(SetDateTimeDialog.SetDateTimeDialogFragment.class);
        assertTrue(field(d, R.id.kktDateTimeEditText).getText().toString()
                .startsWith(new SimpleDateFormat("dd.MM.yyyy").format(new Date())));

        field(d, R.id.newDateEditText).setText("abc");
        field(d, R.id.writeDateButton).performClick();
        idle();
        assertTrue(snacks(d).contains("Указана некорректная дата"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the message goes, as a user reads it
        field(d, R.id.newDateEditText).setText("01.06.2030");
        field(d, R.id.newTimeEditText).setText("12");
        field(d, R.id.writeDateButton).performClick();
        idle();
        assertTrue(snacks(d).contains("Указано некорректное время"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the message goes, as a user reads it

        field(d, R.id.newTimeEditText).setText("10.20.30");
        field(d, R.id.writeDateButton).performClick();
        waitFor(() -> snacks().contains("Дата и время успешно записаны в ККТ"));
        row(R.id.listView, 0);
        d = dialog(SetDateTimeDialog.SetDateTimeDialogFragment.class);
        assertTrue(field(d, R.id.kktDateTimeEditText).getText().toString().startsWith("01.06.2030 10:2"));
    }

    @Test
    public void updatesTheFirmwareFromAPickedFileAndRefusesAnotherFile() throws Exception {
        launch();
        open(R.id.nav_kkt_service_kkt);
        row(R.id.listView, 1);
        assertTrue(screen() instanceof FwUpdateFragment);
        row(R.id.paramsListView, 0);
        pick("119RU301.bin", BIN);
        assertTrue(snacks().contains("Не удалось открыть файл. Имя файла должно быть 119RU300.bin."));
        assertFalse(screen().requireView().findViewById(R.id.exec_button).isEnabled());

        row(R.id.paramsListView, 0);
        pick("119RU300.bin", BIN);
        assertTrue(listText(R.id.paramsListView).contains("119RU300.bin"));
        click(R.id.exec_button);
        yes();
        waitFor(() -> text(R.id.proc_text_label).startsWith("Обновление ПО ККТ выполнено"));
        assertTrue(text(R.id.proc_text_label).endsWith("Установлена версия\n1.0.0 от 01.10.2025"));
    }

    @Test
    public void updatesTheWiFiModuleFromItsTwoFiles() throws Exception {
        launch();
        open(R.id.nav_kkt_service_kkt);
        row(R.id.listView, 2);
        waitFor(() -> screen() instanceof WiFiUpdateFragment);
        row(R.id.paramsListView, 0);
        pick("8266WFB1.bin", BIN);
        row(R.id.paramsListView, 1);
        pick("8266WFB2.bin", BIN);
        assertTrue(listText(R.id.paramsListView).contains("8266WFB2.bin"));
        click(R.id.exec_button);
        yes();
        // the driver waits about 45 s for the module to be programmed and the register to restart
        long end = System.currentTimeMillis() + 90000;
        while (!text(R.id.proc_text_label).equals("Обновление ПО WiFi модуля выполнено")) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void uploadsALogoAndWritesTheNumberAndMacThenReadsThemBack() throws Exception {
        launch();
        open(R.id.nav_kkt_service_kkt);
        row(R.id.listView, 3);
        SetLogoDialog.SetLogoDialogFragment logo = dialog(SetLogoDialog.SetLogoDialogFragment.class);
        field(logo, R.id.selFileButton).performClick();
        pick("logo.bmp", "image/x-ms-bmp");
        assertEquals("logo.bmp", field(logo, R.id.fileNameTextView).getText().toString());
        field(logo, R.id.writeButton).performClick();
        controller.pause().stop();   // the user leaves the app while the logo is written
        waitFor(() -> snacks().contains("Логотип успешно записан в ККТ"));
        controller.start().resume();

        row(R.id.listView, 4);
        SetMacNumDialog.SetMacNumDialogFragment d = dialog(SetMacNumDialog.SetMacNumDialogFragment.class);
        assertEquals("0000000001", field(d, R.id.kktNumEditText).getText().toString());
        assertEquals("02:00:00:00:00:01", field(d, R.id.kktMacEditText).getText().toString());
        field(d, R.id.kktNumEditText).setText("0000000002");
        field(d, R.id.kktMacEditText).setText("02:00:00:00:00:02");
        field(d, R.id.writeButton).performClick();
        waitFor(() -> snacks().contains("Заводской номер и MAC адрес успешно записаны. ККТ будет перезагружена."));
        row(R.id.listView, 4);
        d = dialog(SetMacNumDialog.SetMacNumDialogFragment.class);
        assertEquals("0000000002", field(d, R.id.kktNumEditText).getText().toString());
        assertEquals("02:00:00:00:00:02", field(d, R.id.kktMacEditText).getText().toString());
    }

    @Test
    public void printsAStringBeepsOpensTheDrawerAndRestartsTheKkt() {
        launch();
        open(R.id.nav_kkt_service_kkt);
        row(R.id.listView, 5);
        PrintStrDialog.PrintStrDialogFragment print = dialog(PrintStrDialog.PrintStrDialogFragment.class);
        field(print, R.id.printTextEditText).setText("Проверка\nпечати");
        View button = field(print, R.id.buttonPrint);
        button.performClick();
        assertFalse(button.isEnabled());
        waitFor(button::isEnabled);
        assertEquals("", snacks(print));
        print.dismiss();

        row(R.id.listView, 6);
        BeepDialog.BeepDialogFragment beep = dialog(BeepDialog.BeepDialogFragment.class);
        View beepButton = field(beep, R.id.buttonBeep);
        beepButton.performClick();
        assertFalse(beepButton.isEnabled());
        waitFor(beepButton::isEnabled);
        assertEquals("", snacks(beep));
        field(beep, R.id.repeatCountEditText).setText("");
        beepButton.performClick();
        idle();
        assertEquals("Указано некорректное значение\n", snacks(beep));
        beep.dismiss();
        idle();
        assertFalse(prefs().contains("BeepDialog.RepeatCount"));   // the empty field is not kept

        row(R.id.listView, 7);
        waitFor(() -> snacks().contains("Денежный ящик открыт"));
        row(R.id.listView, 8);
        yes();
        waitFor(() -> snacks().contains("Перезапуск ККТ выполнен"));
    }
}
