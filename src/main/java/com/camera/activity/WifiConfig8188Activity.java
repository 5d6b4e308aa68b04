/*
 * Sends the phone's Wi-Fi name and password to a camera through SCLibrary's configuration
 * broadcast. onCreate fills the SSID from the current connection and the password saved for that
 * SSID in the "wlan" preferences. It then initialises the library and attaches MsgHandler to
 * receive its results. The done button runs next and then startConfig, which sets the library's
 * timing statics, waits briefly for an IP address, loads the PIN, SSID and password, and starts
 * sending. A success message opens the camera search screen. onDestroy shuts the library down with
 * rtk_sc_exit.
 */
package com.camera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.util.LogUtil;
import com.camera.component.HeaderBar;
import com.camera.fragment.BaseFragment;
import com.camera.permission.PermissionUtils;
import com.camera.utils.CommonUtils;
import com.realtek.simpleconfiglib.SCLibrary;

import java.util.Locale;

public class WifiConfig8188Activity extends BaseActivity {
    private TextView wifi_ssid_et;
    private EditText wifi_pwd_et;
    private ImageView see_pwd_iv;
    private Button done_btn;
    /**
     * True means the next tap on the eye icon reveals the password; showPwd flips it on each tap.
     */
    private boolean isSeePwd = true;

    private WifiManager mWifiManager;
    /**
     * SSID of the current connection with its surrounding quotes removed; it also serves as the
     * key for the saved password.
     */
    private String mConnectedSsid;
    private int mLocalIp;

    private LinearLayout select_ssid_view;
    private SharedPreferences sPre;
    private SharedPreferences.Editor edit;
    private SCLibrary SCLib = new SCLibrary();

    MediaPlayer mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config_setup2_screen);
        addWifiConfigActvity(this);
        // Password store in which each password is saved under its SSID.
        sPre = getSharedPreferences("wlan", Context.MODE_MULTI_PROCESS);
        edit = sPre.edit();
        initView();
        initNetWorkParam();
        initConfigParam();

        PermissionUtils.requestWifiServicePermission(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh Wi-Fi scan is started each time the screen comes to the front.
        SCLib.WifiStartScan();
    }

    /**
     * rtk_sc_init runs before the handler and WifiInit are attached. The handler is created here
     * on the main thread, so library results are handled on the UI thread.
     */
    private void initConfigParam() {
        SCLib.rtk_sc_init();
        SCLib.TreadMsgHandler = new MsgHandler();
        SCLib.WifiInit(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SCLib.rtk_sc_exit();
    }

    private void initView() {
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.wifi_config_setup2_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {

            @Override
            public void back() {
                finish();
            }
        });
        select_ssid_view = (LinearLayout) findViewById(R.id.select_ssid_view);
        wifi_ssid_et = (TextView) findViewById(R.id.wifi_ssid_et);
        wifi_pwd_et = (EditText) findViewById(R.id.wifi_pwd_et);
        see_pwd_iv = (ImageView) findViewById(R.id.see_pwd_iv);
        done_btn = (Button) findViewById(R.id.done_btn);
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        see_pwd_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPwd();
            }
        });

    }

    public void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * A language of "zh" picks the Chinese prompt, and any other language picks the English one.
     * If the player cannot be created or started, the exception is only printed.
     */
    public void playAudio() {
        try {
            if (Locale.getDefault().getLanguage().toString().equals("zh")
                    || Locale.getDefault().getLanguage().toString()
                    .equals("zh_CN")) {
                mediaPlayer = MediaPlayer.create(this,
                        R.raw.wifi_config_setup2_cn);
                mediaPlayer.start();
            } else {
                mediaPlayer = MediaPlayer.create(this,
                        R.raw.wifi_config_setup2_en);
                mediaPlayer.start();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void next() {
        String ssid = wifi_ssid_et.getText().toString();
        String pwd = wifi_pwd_et.getText().toString();
        LogUtil.printLog("ssid == " + ssid);
        startConfig(ssid, pwd);


    }

    private void startConfig(String ssid, String pwd) {
        // The whole configuration runs for 100 s (100 * 1000 ms) with no old-mode phase. It sends
        // one profile round, with profile and packet intervals of 1000 ms.
        SCLibrary.TotalConfigTimeMs = 100 * 1000;
        SCLibrary.OldModeConfigTimeMs = 0;
        SCLibrary.ProfileSendRounds = 1;
        SCLibrary.ProfileSendTimeIntervalMs = 1000;
        SCLibrary.PacketSendTimeIntervalMs = 1000;
        // On one specific maker and model, packets are sent every 10 ms instead of every 1000 ms.
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")
                && Build.MODEL.equalsIgnoreCase("G9008")) {
            SCLibrary.PacketSendTimeIntervalMs = 10;
        }
        SCLibrary.EachPacketSendCounts = 1;

        // Read only for the log; the SSID actually sent comes from the text field.
        String getSSID = SCLib.getConnectedWifiSSID();
        LogUtil.printLog("+++++++++++getSSID==" + getSSID);
        // While the IP reads as 0, the loop polls up to 10 more times with a 300 ms sleep, about 3
        // s in all. Configuration goes ahead even if no address is found, and an interrupted sleep
        // is ignored.
        int connect_count = 10;
        int wifiIP = SCLib.WifiGetIpInt();
        LogUtil.printLog("111++++++++++++++wifiIP == " + wifiIP);
        // wait briefly for the phone to obtain an IP address
        while (connect_count > 0 && wifiIP == 0) {
            wifiIP = SCLib.WifiGetIpInt();
            LogUtil.printLog("++++++++++++++wifiIP == " + wifiIP);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            connect_count--;
        }
        // The library is reset, then loaded with the fixed PIN, the SSID and the password.
        // rtk_sc_start comes last so it sends the values set just before it.
        SCLib.rtk_sc_reset();
        SCLib.rtk_sc_set_default_pin("57289961");
        SCLib.rtk_sc_set_pin("57289961");
        SCLib.rtk_sc_set_ssid(ssid);
        SCLib.rtk_sc_set_password(pwd);

        SCLib.rtk_sc_start();

    }

    /**
     * Switches the field between plain text and masked dots and swaps the eye icon to match. It
     * then calls CommonUtils.toTextEnd on the field.
     */
    private void showPwd() {
        if (isSeePwd) {
            isSeePwd = false;
            wifi_pwd_et.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            see_pwd_iv.setImageResource(R.mipmap.setting_see_passwd);
        } else {
            isSeePwd = true;
            wifi_pwd_et
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
            see_pwd_iv.setImageResource(R.mipmap.setting_nosee_passwd);
        }
        CommonUtils.toTextEnd(wifi_pwd_et);
    }

    @SuppressLint("WifiManagerLeak")
    private void initNetWorkParam() {
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            mConnectedSsid = wifiInfo.getSSID();
            // An empty SSID returns early, leaving both fields blank and mLocalIp unset.
            int iLen = mConnectedSsid.length();
            if (iLen == 0)
                return;
            else {
                // A quoted name such as "\"Home\"" becomes Home. A name without both quotes is
                // kept as it is.
                if (mConnectedSsid.startsWith("\"")
                        && mConnectedSsid.endsWith("\""))
                    mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
            }
            mLocalIp = wifiInfo.getIpAddress();
            wifi_ssid_et.setText(mConnectedSsid);
            // The password saved under this SSID, or an empty field if none is saved.
            String passwd = sPre.getString(mConnectedSsid, "");
            wifi_pwd_et.setText(passwd);
        } else {
            // With Wi-Fi off, a dialog is shown instead; its OK closes the screen through
            // onDialogOK.
            showDialog(getTextString(R.string.wifi_config_wifi_enable), true);
        }
    }

    @Override
    protected void onDialogOK() {
        finish();
        removeWifiConfigActivity();
    }

    /**
     * Message codes from the library: 0 means the camera accepted the network, and 5 hides the
     * progress dialog. 1 falls through with no action, and every code is logged.
     */
    private class MsgHandler extends Handler {
        public static final int CfgSuccessACK = 0;
        public static final int DiscoverACK = 1;
        public static final int CFGTimeSendBack = 5;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CfgSuccessACK:
                    // The camera took the network: the search lists cameras that report smart connect.
                    Intent intent = new Intent(WifiConfig8188Activity.this, CommonActivity.class);
                    // The target fragment is named by its class-name string, and "wifi_config"
                    // tells it how it was opened.
                    intent.putExtra(BaseFragment.ACTIVITY_PARAM, "com.camera.fragment.Add_SearchFragment");
                    intent.putExtra(BaseFragment.FRAGMENT_PARAM, "wifi_config");
                    startActivity(intent);
                    removeWifiConfigActivity();
                    break;
                case CFGTimeSendBack:
                    hideProgressDialog();

                    break;
            }
            LogUtil.printLog("++++++++++++MsgHandler ret ====" + msg.what);
        }
    }
}
