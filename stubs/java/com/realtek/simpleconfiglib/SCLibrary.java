// Stand-in for Realtek's Wi-Fi simple config library com.realtek.simpleconfiglib.SCLibrary (native,
// not on any registry): sends the Wi-Fi profile to a camera waiting for set-up and reports the
// outcome through TreadMsgHandler (what 0 when a camera took it, what 5 when the time is up).
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;

public class SCLibrary {
    /** Receives the profile the way a camera waiting for set-up hears it over the air. */
    public interface ProfileListener {
        /** True when a camera waiting for set-up took the profile. */
        boolean onProfile(String ssid, String password, String pin);
    }

    /** Where sent profiles go: set by the simulated camera; with none, every set-up times out. */
    public static volatile ProfileListener profileListener;

    public static int TotalConfigTimeMs = 120 * 1000;
    public static int OldModeConfigTimeMs = 0;
    public static byte ProfileSendRounds = 1;
    public static int ProfileSendTimeIntervalMs = 1000;
    public static int PacketSendTimeIntervalMs = 10;
    public static byte EachPacketSendCounts = 1;

    private static final int CFG_SUCCESS_ACK = 0;
    private static final int CFG_TIME_SEND_BACK = 5;

    public Handler TreadMsgHandler;
    private WifiManager wifiManager;
    private String defaultPin;
    private String pin;
    private String ssid;
    private String password;
    private Thread configThread;

    public void rtk_sc_init() {
    }

    public void rtk_sc_exit() {
        stopConfig();
    }

    public void rtk_sc_reset() {
        stopConfig();
        pin = null;
        ssid = null;
        password = null;
    }

    public void WifiInit(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void WifiStartScan() {
        wifiManager.startScan();
    }

    /** SSID of the network the phone is on, without the quotes the platform adds. */
    public String getConnectedWifiSSID() {
        WifiInfo info = wifiManager.getConnectionInfo();
        String s = info == null ? null : info.getSSID();
        if (s != null && s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    public int WifiGetIpInt() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    public void rtk_sc_set_default_pin(String pin) {
        defaultPin = pin;
    }

    public void rtk_sc_set_pin(String pin) {
        this.pin = pin;
    }

    public void rtk_sc_set_ssid(String ssid) {
        this.ssid = ssid;
    }

    public void rtk_sc_set_password(String password) {
        this.password = password;
    }

    /**
     * Sends the profile every ProfileSendTimeIntervalMs until a camera takes it (what 0) or
     * TotalConfigTimeMs has passed (what 5).
     */
    public synchronized void rtk_sc_start() {
        stopConfig();
        final String s = ssid;
        final String p = password;
        final String code = pin != null ? pin : defaultPin;
        final long end = SystemClock.uptimeMillis() + TotalConfigTimeMs;
        configThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (SystemClock.uptimeMillis() < end) {
                        ProfileListener listener = profileListener;
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        if (listener != null && listener.onProfile(s, p, code)) {
                            report(CFG_SUCCESS_ACK);
                            return;
                        }
                        Thread.sleep(Math.min(ProfileSendTimeIntervalMs, Math.max(0, end - SystemClock.uptimeMillis())));
                    }
                    report(CFG_TIME_SEND_BACK);
                } catch (InterruptedException e) {
                    // stopped by rtk_sc_reset, rtk_sc_exit or a new start: no report
                }
            }
        }, "SimpleConfig");
        configThread.start();
    }

    private void report(int what) {
        Handler h = TreadMsgHandler;
        if (h != null) {
            h.sendEmptyMessage(what);
        }
    }

    private synchronized void stopConfig() {
        if (configThread != null) {
            configThread.interrupt();
            configThread = null;
        }
    }
}
