/*
 * Runs the camera access-point set-up screen. The camera ID is prefilled from the phone's current
 * hotspot SSID when it has the right shape. The connect button either reuses a camera the manager
 * already has or asks the presenter to connect a new ID. Results for the current Wi-Fi and for the
 * scan list both arrive through onGetParamResult; the list is sorted by signal and shown by SSID.
 * Tapping a row asks for a password, and sendWifi builds the set request from a copy of the
 * current Wi-Fi object. The isSetWifi flag ties the single set result back to that request, and
 * success closes the screen.
 */
package com.camera.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.CameraManager;
import com.camera.bean.Contants;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraAPConfigPresenter;
import com.camera.view.ICameraAPConfigView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * AP set-up: with the phone on the camera's own hotspot, connects to the camera (admin/admin),
 * lists the Wi-Fi networks the camera sees (8212) and sends the chosen one with its password
 * (8210). The camera stays in the list.
 */
public class APConfigActivity extends MvpBaseActivity<ICameraAPConfigView, CameraAPConfigPresenter>
        implements ICameraAPConfigView, AdapterView.OnItemClickListener {

    /**
     * Values of a scanned network's "security" field that sendWifi tests: 0 sends empty keys, 1
     * puts the password in key1, and any other value puts it in wpa_psk.
     */
    private static final int NO = 0;
    private static final int WEP = 1;

    private EditText ap_camid_et;
    private Button ap_connect_btn;
    private TextView ap_status_tv;
    private TextView ap_wifi_current_tv;
    private ListView ap_wifi_list_view;

    /**
     * The camera's current Wi-Fi (8211); the set request edits and resends it.
     */
    private JSONObject wifiStatusObj;
    /**
     * Scan results in display order. wifiList and ssidList keep the same length and order, so a
     * row position in the list view picks its JSON object in onItemClick.
     */
    private List<JSONObject> wifiList = new ArrayList<>();
    private List<String> ssidList = new ArrayList<>();
    /**
     * Backed by ssidList itself, so showWifiList edits that list in place and only has to call
     * notifyDataSetChanged; assigning a new list object would leave the adapter showing the old
     * one.
     */
    private ArrayAdapter<String> wifiAdapter;
    /**
     * Set while the Wi-Fi request waits for its answer; the camera's other set results (the clock
     * the manager corrects, for one) come through the same callback.
     */
    private boolean isSetWifi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_config_screen);
        initView();
    }

    @Override
    protected CameraAPConfigPresenter createPresenter() {
        return new CameraAPConfigPresenter();
    }

    private void initView() {
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.ap_config_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });
        ap_camid_et = (EditText) findViewById(R.id.ap_camid_et);
        ap_connect_btn = (Button) findViewById(R.id.ap_connect_btn);
        ap_status_tv = (TextView) findViewById(R.id.ap_status_tv);
        ap_wifi_current_tv = (TextView) findViewById(R.id.ap_wifi_current_tv);
        ap_wifi_list_view = (ListView) findViewById(R.id.ap_wifi_list_view);
        wifiAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ssidList);
        ap_wifi_list_view.setAdapter(wifiAdapter);
        ap_wifi_list_view.setOnItemClickListener(this);

        // Runs once at creation, so joining another hotspot later does not refill the field; the
        // user can still type an ID.
        ap_camid_et.setText(getHotspotCamID());
        ap_connect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
    }

    /**
     * The SSID of the hotspot the phone is on, when it has the shape of a camera ID (dashes at 3
     * and 10); "" otherwise.
     */
    private String getHotspotCamID() {
        // Any missing piece (no Wi-Fi service, Wi-Fi off, no connection info) yields "", which
        // leaves the field empty for manual entry.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled() || wifiManager.getConnectionInfo() == null) {
            return "";
        }
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // WifiManager reports an SSID wrapped in double quotes when it decodes as UTF-8, so
        // "ABC-123456-DEFGH" with its quotes becomes ABC-123456-DEFGH; an unquoted SSID passes
        // unchanged.
        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return isCamID(ssid) ? ssid : "";
    }

    private boolean isCamID(String camID) {
        // The length check comes first so charAt(10) cannot throw. For example, ABC-123456-XY has
        // '-' at 3 and 10 and passes, while ABC123456-XY fails at index 3. No other characters are
        // tested.
        return camID != null && camID.length() >= 11 && camID.charAt(3) == '-' && camID.charAt(10) == '-';
    }

    private void connect() {
        // Trimmed and upper-cased before the checks, so both the shape test and the manager lookup
        // see the upper-case form.
        String camID = ap_camid_et.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(camID)) {
            showToast(getTextString(R.string.add_input_camid_toast));
            return;
        }
        if (!isCamID(camID)) {
            showToast(getTextString(R.string.add_input_camid_err));
            return;
        }
        // Shows the connecting status at once; cameraStatusChange overwrites it as the camera
        // reports.
        ap_status_tv.setText(Contants.getOnlineStatusString(CameraContants.DeviceStatus.DEVICE_STATUS_CONNECTING, this));
        BCamera camera = CameraManager.getDeviceManager(getApplicationContext()).getCamera(camID);
        if (camera != null) {
            // A camera already in the list is not added again; the presenter follows that one.
            mPresenter.getWifiStatus(camera);
            // An online camera is not reconnected; any other status starts a new connection.
            if (camera.getStatus() != CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
                camera.connectCamera();
            }
        } else {
            // A camera the manager does not know is handed to the presenter by ID.
            mPresenter.connectCam(camID);
        }
    }

    @Override
    public void cameraStatusChange(final BCamera camera, final int retFlag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ap_status_tv.setText(Contants.getOnlineStatusString(retFlag, APConfigActivity.this));
                if (retFlag == CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
                    showProgressDialog(getTextString(R.string.setting_load_data));
                    mPresenter.getWifiStatus(camera);
                }
            }
        });
    }

    @Override
    public void onGetParamResult(final long paramKey, final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (paramKey == CameraContants.ParamKey.GET_WIFI_PARAM_KEY) {
                        wifiStatusObj = new JSONObject(result);
                        ap_wifi_current_tv.setText(String.format(getTextString(R.string.ap_config_current_wifi),
                                wifiStatusObj.optString("ssid")));
                    } else if (paramKey == CameraContants.ParamKey.GET_WIFI_LIST_PARAM_KEY) {
                        hideProgressDialog();
                        showWifiList(new JSONArray(result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lists the networks from the strongest signal to the weakest.
     */
    private void showWifiList(JSONArray arr) throws JSONException {
        // Both lists are rebuilt from scratch, so a second scan result replaces the first instead
        // of adding to it.
        wifiList.clear();
        for (int i = 0; i < arr.length(); i++) {
            wifiList.add(arr.getJSONObject(i));
        }
        Collections.sort(wifiList, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                // Sorts descending by "dbm0". compare(-40, -70) gives -70 - (-40) = -30, so -40
                // comes before -70. A missing field counts as 0 and sorts first.
                return rhs.optInt("dbm0") - lhs.optInt("dbm0");
            }
        });
        ssidList.clear();
        for (JSONObject obj : wifiList) {
            ssidList.add(obj.optString("ssid"));
        }
        wifiAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes wifiList directly, which holds because ssidList was built from
        // it in the same order.
        final JSONObject obj = wifiList.get(position);
        final EditText pwd_et = new EditText(this);
        pwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwd_et.setHint(getTextString(R.string.dialog_setting_hint_wifi_pwd));
        new AlertDialog.Builder(this)
                .setTitle(obj.optString("ssid"))
                .setView(pwd_et)
                .setPositiveButton(getTextString(R.string.dialog_ok_lable), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The password is read only when OK is pressed; Cancel's null listener
                        // just dismisses the dialog.
                        sendWifi(obj, pwd_et.getText().toString());
                    }
                })
                .setNegativeButton(getTextString(R.string.dialog_cancle_lable), null)
                .show();
    }

    /**
     * Same request as the Wi-Fi settings screen: ssid, channel, authtype and the key in key1 (WEP)
     * or wpa_psk, URL-encoded.
     */
    private void sendWifi(JSONObject obj, String wifiPwd) {
        try {
            // Copies the current Wi-Fi object through its JSON text, so the edits below leave
            // wifiStatusObj untouched. If the current Wi-Fi never arrived, the request starts
            // empty and carries only the fields set here.
            JSONObject param = wifiStatusObj == null ? new JSONObject() : new JSONObject(wifiStatusObj.toString());
            // getInt throws when the scan entry has no "security" field, and the outer catch then
            // skips the whole send.
            int security = obj.getInt("security");
            if (security == NO) {
                // An open network clears both key fields, so a key carried over in the copied
                // current settings is not resent.
                param.put("key1", "");
                param.put("wpa_psk", "");
            } else {
                // A secured network needs a password. An empty one shows the hint as a toast and
                // sends nothing; the dialog has already closed, so the user must tap the row
                // again.
                if (TextUtils.isEmpty(wifiPwd)) {
                    showToast(getTextString(R.string.dialog_setting_hint_wifi_pwd));
                    return;
                }
                try {
                    // Only the password is URL-encoded: "a b&c" becomes "a+b%26c". The catch would
                    // keep the raw password, though every Java platform supports UTF-8.
                    wifiPwd = URLEncoder.encode(wifiPwd, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only one key field is written, so the other keeps whatever the copied settings
                // held.
                if (security == WEP) {
                    param.put("key1", wifiPwd);
                } else {
                    param.put("wpa_psk", wifiPwd);
                }
            }
            param.put("ssid", obj.getString("ssid"));
            param.put("channel", obj.getInt("channel"));
            // authtype is the scan entry's security value as it stands, whether 0, 1 or another.
            param.put("authtype", security);
            showProgressDialog(getTextString(R.string.setting_wifi_setparams));
            // Set just before the request so that onSetParamResult accepts the reply.
            isSetWifi = true;
            mPresenter.setWifiParam(param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The camera's answer: 1 it took the network (it then leaves AP mode), else it refused.
     */
    @Override
    public void onSetParamResult(final int retFlag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops set results not started by sendWifi. Clearing the flag means only the
                // first result after a request counts.
                if (!isSetWifi) {
                    return;
                }
                isSetWifi = false;
                hideProgressDialog();
                String answer = getTextString(retFlag == 1 ? R.string.setting_set_suc : R.string.setting_set_fail);
                ap_status_tv.setText(answer);
                showToast(answer);
                // Only success closes the screen; on failure the list stays so another network or
                // password can be tried.
                if (retFlag == 1) {
                    finish();
                }
            }
        });
    }
}
