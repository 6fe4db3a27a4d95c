/*
 * Opens a USB HID device, claims its first interface and runs a background thread that talks to it
 * by bulk transfers. The constructor starts the thread only after a successful claim; run() polls
 * every 50 ms and, once startSend() has set data_send, writes a six-byte command one byte per
 * transfer to endpoint 1 and waits on endpoint 0 for a reply of up to 64 bytes. close() sets
 * closeRequested under the lock on this; the thread sees it, leaves the loop and destroy()
 * releases the interface and connection.
 */
package com.solriNia.wifi.allmedicus;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * HID 케이블과 데이터를 주고받는 USB 디바이스용 클래스
 */

public class DemoCustomHID extends Demo implements Runnable, DemoInterface {
    private UsbDevice device = null;
    private UsbManager manager = null;
    private Handler handler = null;
    private Integer toggleLEDCount = 0;
    private static final int CUSTOM_HID_DEMO_BUTTON_PRESSED = 0;

    private volatile boolean data_send = false;
    private boolean lastButtonState = false;
    private boolean buttonStatusInitialized = false;

    private Boolean closeRequested = new Boolean(false);
    private boolean connected = false;

    private UsbInterface intf;
    private UsbDeviceConnection connection;
    Thread thread;

    ///////USB Device를 점유하는 내용////////
    DemoCustomHID(Context context, UsbDevice device, Handler handler) {

        this.device = device;
        this.handler = handler;
        manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        boolean forceClaim = true;

        intf = device.getInterface(0);
        connection = manager.openDevice(device);
        if (connection != null) {
            // With forceClaim true, claimInterface may detach a kernel driver bound to the
            // interface. If openDevice returns null or the claim fails, no thread runs and
            // isConnected() stays false.
            if (connection.claimInterface(intf, forceClaim) == true) {
                thread = new Thread(this);
                thread.start();
                connected = true;
            } else {
                connection.close();
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Hex is lowercase, e.g. VID 1240 and PID 63 give "VID = 0x4d8 PID = 0x3f".
     */
    public String getDeviceTitle() {
        return device != null ? "HID SolriNia Cable ("+
                "VID = 0x" + Integer.toHexString(device.getVendorId()) +
                " PID = 0x" + Integer.toHexString(device.getProductId()) + ")" : null;
    }

    /**
     * Sets the flag that lets the background thread in run() exchange data
     * with the device.
     */

    public void startSend() {
        // Nothing but destroy() clears data_send, so after one call every later pass of run()
        // repeats the exchange.
        synchronized (toggleLEDCount) { if (toggleLEDCount < Integer.MAX_VALUE) {
            data_send = true;
        }
        }
    }

    public void close() {
        // connected drops first so isConnected() reports false at once, while the thread may still
        // be in a transfer and releases the device only when it next checks the flag.
        connected = false;
        synchronized (this) {
            closeRequested = true;
        }
    }

    ////////////////USB Device 데이터 처리/////
    public void run() {
        UsbEndpoint endpointOUT = intf.getEndpoint(1);
        UsbEndpoint endpointIN = intf.getEndpoint(0);

        byte[] getResults;
        getResults = new byte[64];

        // The loop runs until close() is requested; data is exchanged only once startSend() has set
        // data_send.
        while (!wasCloseRequested()) {
            if (wasCloseRequested()) {
                destroy();
                return;
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!data_send) continue;

            // 명령 바이트를 한 바이트씩 전송
            byte[] glucoDt = new byte[1];
            byte[] glucoDrpacket = new byte[6];
            glucoDrpacket[0] = (byte) 0x80;
            glucoDrpacket[1] = (byte) 0x01;
            glucoDrpacket[2] = (byte) 0xfe;
            glucoDrpacket[3] = (byte) 0x00;
            glucoDrpacket[4] = (byte) 0x81;
            glucoDrpacket[5] = (byte) 0xfe;

            for (int i = 0; i < glucoDrpacket.length; i++)
            {
                glucoDt[0] = glucoDrpacket[i];
                // Each command byte goes in its own one-byte transfer with a 1000 ms timeout.
                connection.bulkTransfer(endpointOUT, glucoDt,
                        glucoDt.length, 1000);
            }

            // Block here, waiting for command results to be transferred,
            // using a 1 second timeout (timeout value is in units of
            // milliseconds).
            while (connection.bulkTransfer(endpointIN,
                    getResults, getResults.length,
                    1000) < 0 && !wasCloseRequested()) {
                // No bytes transferred, keep trying until close
            }

            //////// 결과치 처리 부분///////////////////////
            byte[] resultCopy = new byte[64];
            // Only the first 25 bytes of the reply are copied; the rest of resultCopy stays zero.
            for(int i=0;i<25;i++)
            {
                resultCopy[i] = getResults[i];
            }
            ByteBuffer buf = ByteBuffer.wrap(resultCopy);

            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.getInt();
        }
        destroy();
    }

    private boolean wasCloseRequested() {
        synchronized (this) {
            return closeRequested;
        }
    }

    private void destroy() {
        // Called only from the background thread; besides releasing the device it resets
        // closeRequested and data_send to false and nulls connection and intf.
        connection.releaseInterface(intf);
        connection.close();
        device = null;
        manager = null;
        handler = null;
        toggleLEDCount = 0;
        lastButtonState = false;
        buttonStatusInitialized = false;
        closeRequested = false;
        data_send = false;

        connection = null;

        intf = null;
    }
}
