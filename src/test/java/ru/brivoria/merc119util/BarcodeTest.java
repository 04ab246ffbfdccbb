package ru.brivoria.merc119util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BarcodeTest extends AppTestBase {

    /** The receipt screen's bottom menu leads to the add-item or marking screen. */
    private void openFromReceipt(int button) {
        open(R.id.nav_kkt_check);
        waitFor(() -> screen().requireView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        Menu m = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        m.performIdentifierAction(R.id.action_opers, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(button) != null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    private int row(String name) {
        ListView list = screen().requireView().findViewById(R.id.paramsListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(ReflectionHelpers.getField(list.getAdapter().getItem(i), "name"))) return i;
        throw new AssertionError(name);
    }

    private String params() {
        return listText(R.id.paramsListView);
    }

    @Test
    public void aScanFromTheUsbScannerFillsTheAddItemScreen() {
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "cfg", 0x80, 50);
        config.setInterfaces(new UsbInterface[]{data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Maker", "Scanner", "1.0",
                new UsbConfiguration[]{config}, "SN1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        prefs().edit().putBoolean("bc_enabled", true).putBoolean("AddSaleParams.marked", true).commit();
        launch();
        assertEquals("Сканер ШК подключен", ShadowToast.getTextOfLatestToast());
        openFromReceipt(R.id.kkt_check_add_sale_button);

        UsbDeviceConnection conn = ReflectionHelpers.getField(activity.mUsbSerialPort, "mConnection");
        shadowOf(conn).writeIncomingData("4601234567893\r\n".getBytes());
        waitFor(() -> params().contains("Штрих-код EAN 4601234567893 "));
        shadowOf(conn).writeIncomingData("0104601234567893215ABC\u001d93abcd\r\n".getBytes());
        waitFor(() -> params().contains("Код марки 0104601234567893215ABC<0x1D>93abcd "));

        prefs().edit().putBoolean("bc_enabled", false).commit();
        assertNull(activity.mUsbSerialPort);
    }

    @Test
    public void aCameraScanFillsTheMarkingScreen() {
        launch();
        openFromReceipt(R.id.kkt_check_mark_button);
        ListView list = screen().requireView().findViewById(R.id.paramsListView);
        list.getAdapter().getView(row("marcCode"), null, list).findViewById(R.id.camImageView).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intents.Scan.ACTION, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "0104601234567893215ABC\u001d93abcd").putExtra(Intents.Scan.RESULT_FORMAT, "DATA_MATRIX"));
        idle();
        assertTrue(params(), params().contains("0104601234567893215ABC<0x1D>93abcd "));
    }

    @Test
    public void noScannerAttachedSaysSo() {
        prefs().edit().putBoolean("bc_enabled", true).commit();
        launch();
        assertEquals("Не удалось подключить сканер ШК", ShadowToast.getTextOfLatestToast());
    }
}
