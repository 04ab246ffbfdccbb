// Stand-in for the USB serial library (com.hoho.android.usbserial), which no registry here serves:
// only what MainActivity calls.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads from an open port on its own thread and passes every non-empty read to the listener,
 * until the read fails (for instance because the port was closed), which goes to onRunError.
 */
public class SerialInputOutputManager {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private static final int READ_TIMEOUT = 200;

    private final UsbSerialPort mPort;
    private final Listener mListener;
    private int mReadBufferSize = 4096;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        mPort = port;
        mListener = listener;
    }

    public void setReadBufferSize(int bufferSize) {
        mReadBufferSize = bufferSize;
    }

    public void start() {
        new Thread(this::run, "SerialInputOutputManager").start();
    }

    private void run() {
        byte[] buffer = new byte[mReadBufferSize];
        try {
            while (true) {
                int length = mPort.read(buffer, READ_TIMEOUT);
                if (length > 0) {
                    mListener.onNewData(Arrays.copyOf(buffer, length));
                }
            }
        } catch (IOException e) {
            mListener.onRunError(e);
        }
    }
}
