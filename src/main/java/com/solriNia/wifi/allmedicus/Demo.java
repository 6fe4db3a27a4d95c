package com.solriNia.wifi.allmedicus;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

/**
 * 이 클래스는 USB 장치에서 선택한 USB 디바이스를 관리하는것에 관한 내역 입니다.
 * USB VID 값과 PID 값이 제품에 맞는지 확인하여 구현 클래스를 선택합니다.
 */

public abstract class Demo implements DemoInterface {
    /**
     * Load the right Demo implementation, based on the Vendor ID and Product ID
     * passed as a parameter.
     */
    static Demo loadDemo(Context context, UsbDevice device, Handler handler) {
        // Only vendor ID 1240 with product ID 63 gets an implementation. Any other device returns
        // null, which callers must check.
        if (device.getVendorId() == 1240 && device.getProductId() == 63) {
            return new DemoCustomHID(context, device, handler);
        } else {
            return null;
        }
    }
}
