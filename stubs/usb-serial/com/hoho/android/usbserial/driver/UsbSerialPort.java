// Stand-in for the USB serial library (com.hoho.android.usbserial), which no registry here serves:
// only what MainActivity calls (and what SerialInputOutputManager needs), written on Android's own
// UsbDeviceConnection and UsbRequest.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One serial interface of a device. While open, a reader thread keeps a request queued on the
 * bulk IN endpoint (one packet of the endpoint's size at a time) and collects the bytes; read()
 * hands them out.
 */
public class UsbSerialPort {

    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    // CDC SET_LINE_CODING: class request from host to interface.
    private static final int SET_LINE_CODING_TYPE = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int CONTROL_TIMEOUT = 1000;

    // A read returns once no byte has come for this long after the first one, so that one
    // message split over several packets comes back from one read.
    private static final int GAP_MILLIS = 20;

    private final UsbDevice mDevice;
    private final UsbInterface mInterface;
    private final BlockingQueue<Byte> mReceived = new LinkedBlockingQueue<>();

    private volatile UsbDeviceConnection mConnection;
    private UsbRequest mRequest;
    private Thread mReader;

    UsbSerialPort(UsbDevice device, UsbInterface usbInterface) {
        mDevice = device;
        mInterface = usbInterface;
    }

    static UsbEndpoint findBulkInEndpoint(UsbInterface usbInterface) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                return endpoint;
            }
        }
        return null;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        if (mConnection != null) {
            throw new IOException("Port already open");
        }
        if (!connection.claimInterface(mInterface, true)) {
            throw new IOException("Could not claim interface " + mInterface.getId());
        }
        UsbEndpoint endpoint = findBulkInEndpoint(mInterface);
        UsbRequest request = new UsbRequest();
        if (!request.initialize(connection, endpoint)) {
            connection.releaseInterface(mInterface);
            throw new IOException("Could not set up reading from endpoint " + endpoint.getAddress());
        }
        mConnection = connection;
        mRequest = request;
        mReader = new Thread(() -> readPackets(connection, request, endpoint.getMaxPacketSize()), "UsbSerialPort reader");
        mReader.start();
    }

    private void readPackets(UsbDeviceConnection connection, UsbRequest request, int packetSize) {
        ByteBuffer buffer = ByteBuffer.allocate(packetSize);
        try {
            while (true) {
                buffer.clear();
                if (!request.queue(buffer) || connection.requestWait() != request) {
                    return;
                }
                for (int i = 0; i < buffer.position(); i++) {
                    mReceived.add(buffer.get(i));
                }
            }
        } catch (RuntimeException e) {
            // The request or connection was closed under the reader.
        }
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        if (mConnection == null) {
            throw new IOException("Port not open");
        }
        // dwDTERate (little-endian), bCharFormat (0 = 1 stop bit), bParityType (0 = none), bDataBits.
        byte[] lineCoding = {
                (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) (stopBits - STOPBITS_1), (byte) parity, (byte) dataBits
        };
        int result = mConnection.controlTransfer(SET_LINE_CODING_TYPE, SET_LINE_CODING, 0, controlInterfaceId(),
                lineCoding, lineCoding.length, CONTROL_TIMEOUT);
        if (result < 0) {
            throw new IOException("SET_LINE_CODING failed: " + result);
        }
    }

    // Line coding goes to the device's communication interface when it has one, else to the
    // port's own interface.
    private int controlInterfaceId() {
        for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
            if (mDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                return mDevice.getInterface(i).getId();
            }
        }
        return mInterface.getId();
    }

    /**
     * Waits up to timeout milliseconds for the first byte, then takes what follows until a gap;
     * returns the number of bytes put in dest (0 when none came).
     */
    public int read(byte[] dest, int timeout) throws IOException {
        if (mConnection == null) {
            throw new IOException("Port not open");
        }
        try {
            Byte b = mReceived.poll(timeout, TimeUnit.MILLISECONDS);
            if (b == null) {
                if (mConnection == null || !mReader.isAlive()) {
                    throw new IOException("Port closed or connection lost");
                }
                return 0;
            }
            int length = 0;
            while (b != null) {
                dest[length++] = b;
                b = length < dest.length ? mReceived.poll(GAP_MILLIS, TimeUnit.MILLISECONDS) : null;
            }
            return length;
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public void close() throws IOException {
        if (mConnection == null) {
            throw new IOException("Port not open");
        }
        mRequest.cancel();
        mRequest.close();
        mConnection.releaseInterface(mInterface);
        mConnection.close();
        mConnection = null;
        mRequest = null;
        mReceived.clear();
    }
}
