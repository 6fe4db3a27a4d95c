package com.solriNia.wifi.allmedicus;

/**
 * USB 장치를 점유하고 실행 상태를 관리하기 위한 인터페이스
 */

public interface DemoInterface {
    /**
     * This method returns true if a connection is established between the
     * Android application and the demo firmware, false otherwise.
     */
    public boolean isConnected();

    /**
     * This method returns the name of the demo that is hosted by the
     * connected device.
     */
    public String getDeviceTitle();

    /**
     * Lets the running loop start exchanging data with the device.
     */
    public void startSend();

    /**
     * 장치와 데이터를 주고받는 실행 루프.
     */
    public void run();

    /**
     * Requests a stop. In DemoCustomHID the device is released later by the worker thread, not by
     * this call.
     */
    public void close();
}
