// Stand-in for the USB serial library (com.hoho.android.usbserial), which no registry here serves:
// only what MainActivity calls, written on Android's own UsbDevice.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

/** A serial device: one port per interface that has a bulk IN endpoint. */
public class UsbSerialDriver {

    private final UsbDevice mDevice;
    private final List<UsbSerialPort> mPorts = new ArrayList<>();

    UsbSerialDriver(UsbDevice device) {
        mDevice = device;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (UsbSerialPort.findBulkInEndpoint(device.getInterface(i)) != null) {
                mPorts.add(new UsbSerialPort(device, device.getInterface(i)));
            }
        }
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    public List<UsbSerialPort> getPorts() {
        return mPorts;
    }
}
