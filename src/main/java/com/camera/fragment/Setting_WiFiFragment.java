/*
 * Shows which Wi-Fi network a camera is on and the networks it can see, then lets the user pick
 * one and send new Wi-Fi settings to the camera. When the view is created, it binds the presenter
 * to the camera id and asks for the Wi-Fi status. Replies come back through onGetParamResult: the
 * status reply goes to onShowWifiStatus and the scan reply goes to onShowWifiList, and each one
 * updates views on the UI thread. Tapping a row opens a password popup; its confirm button builds
 * a JSON request from the stored status object and the chosen row. The result arrives in
 * onSetParamResult, which shows a toast, starts reconnect polling on success, and finishes the
 * activity.
 */
package com.camera.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.util.LogUtil;
import com.camera.adapter.CameraWifiListAdapter;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting_WiFiFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener, ICameraSettingView, CameraWifiListAdapter.OnWifiItemClickListener {

    private View load_view;
    private TextView cam_wifi_name_txt;
    private TextView cam_wifi_safe_txt;
    private TextView cam_wifi_channel_txt;
    private RecyclerView setting_wifi_list_view;
    private CameraWifiListAdapter wifiListAdapter;

    private String camID;
    private BCamera camera;
    /**
     * The last parsed status reply. The password dialog later reuses it as the base of the set
     * request, so it can hold fields from both the camera and the dialog.
     */
    private JSONObject wifiStatusObj;

    /**
     * Codes for the integer authtype and security values in the camera's JSON; onShowWifiStatus
     * turns them into labels and the dialog checks security against NO and WEP.
     */
    private final int NO = 0;
    private final int WEP = 1;
    private final int WPA_PSK_AES = 2;
    private final int WPA_PSK_TKIP = 3;
    private final int WPA2_PSK_AES = 4;
    private final int WPA2_PSK_TKIP = 5;

    /**
     * The adapter uses this same list, so onShowWifiList changes it in place and then calls
     * notifyDataSetChanged instead of passing a new list.
     */
    private List<JSONObject> wifiList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present, because the camera id comes only from them; an empty id
        // closes the host activity.
        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        if (TextUtils.isEmpty(camID)) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_wifi_screen, container, false);
        initView(view);
        // The presenter needs the camera id before any request is made; the status reply arrives
        // later through onGetParamResult.
        mPresenter.initPresenter(camID);
        mPresenter.getWifiStatus();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_wifi_set));
        header_bar.setClickListener(this);
        load_view = view.findViewById(R.id.load_view);
        cam_wifi_name_txt = (TextView) view.findViewById(R.id.cam_wifi_name_txt);
        cam_wifi_safe_txt = (TextView) view.findViewById(R.id.cam_wifi_safe_txt);
        cam_wifi_channel_txt = (TextView) view.findViewById(R.id.cam_wifi_channel_txt);
        setting_wifi_list_view = (RecyclerView) view.findViewById(R.id.setting_wifi_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        setting_wifi_list_view.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wifiListAdapter = new CameraWifiListAdapter(context, wifiList, this);
        setting_wifi_list_view.setAdapter(wifiListAdapter);
        // This dialog is closed when onShowWifiStatus runs.
        showProgressDialog(getTextString(R.string.setting_load_data));
    }

    /**
     * Sorts rows by dbm0 from highest to lowest by comparing rhs against lhs, so -40, -70, -55
     * becomes -40, -55, -70. A value that cannot be read counts as 0. If reading lhs fails, rhs is
     * never read and the pair compares as equal.
     */
    private void sort(List<JSONObject> listData) {
        Collections.sort(listData, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                Integer v1 = 0;
                Integer v2 = 0;
                try {
                    v1 = lhs.getInt("dbm0");
                    v2 = rhs.getInt("dbm0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return v2.compareTo(v1);
            }
        });
    }

    /**
     * Finishes the whole host activity instead of popping the fragment; context must be an
     * Activity.
     */
    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onGetParamResult(long cmd, final String param) {
        // Both handlers switch to the UI thread themselves before they touch any view.
        if (cmd == CameraContants.ParamKey.GET_WIFI_PARAM_KEY) {
            onShowWifiStatus(param);
        } else if (cmd == CameraContants.ParamKey.GET_WIFI_LIST_PARAM_KEY) {
            onShowWifiList(param);
        }
    }

    @Override
    public void onSetParamResult(long cmd, final int result) {
        if (cmd == CameraContants.ParamKey.SET_WIFI_PARAM_KEY) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    // Only 1 means success and 0 means failure; any other value shows no toast,
                    // but back() still runs in every case.
                    if (result == 1) {
                        showToast(getTextString(R.string.setting_set_suc));
                        ConnectHandler.sendEmptyMessage(0);
                    } else if (result == 0) {
                        showToast(getTextString(R.string.setting_set_fail));
                    }
                    back();
                }
            });
        }
    }

    /**
     * Counts reconnect attempts; ConnectHandler stops rescheduling when this reaches 20.
     */
    int count = 0;
    /**
     * Each message calls connectCamera and posts itself again 6000 ms later, so with a camera set
     * there are at most 20 attempts spread over about two minutes. If camera is null the message
     * is dropped and the chain stops.
     */
    private Handler ConnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (camera != null) {
                LogUtil.printLog("++++++++++++++++count == " + count);
                if (count != 20) {
                    count++;
                    camera.connectCamera();
                    ConnectHandler.sendEmptyMessageDelayed(0,6000);
                }
            }
        }
    };

    @Override
    public void onShowEditCamInfo(BCamera camera) {
        // Supplies the camera that the reconnect loop uses; until this runs, the loop does
        // nothing.
        this.camera = camera;
    }

    public void onShowWifiStatus(final String param) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // A missing ssid, channel or authtype throws and skips the later view updates, but
                // wifiStatusObj has already been assigned by then.
                try {
                    wifiStatusObj = new JSONObject(param);
                    // 获取当前camera连接WIFI，并显示。
                    cam_wifi_name_txt.setText(wifiStatusObj.getString("ssid"));
                    // The int is turned into a String first, because setText(int) would treat it
                    // as a resource id.
                    cam_wifi_channel_txt.setText(wifiStatusObj.getInt("channel") + "");
                    int authtype = wifiStatusObj.getInt("authtype");
                    // Any value outside 0 to 5 leaves the security label unchanged.
                    switch (authtype) {
                        case NO:
                            cam_wifi_safe_txt.setText(getTextString(R.string.setting_wifi_no_safe));
                            break;
                        case WEP:
                            cam_wifi_safe_txt.setText("WEP");
                            break;
                        case WPA_PSK_AES:
                            cam_wifi_safe_txt.setText("WPA_PSK(AES)");
                            break;
                        case WPA_PSK_TKIP:
                            cam_wifi_safe_txt.setText("WPA_PSK(TKIP)");
                            break;
                        case WPA2_PSK_AES:
                            cam_wifi_safe_txt.setText("WPA2_PSK(AES)");
                            break;
                        case WPA2_PSK_TKIP:
                            cam_wifi_safe_txt.setText("WPA2_PSK(TKIP)");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onShowWifiList(String parma) {
        // An empty or null reply leaves both the list and the loading view as they are.
        if (!TextUtils.isEmpty(parma)) {
            try {
                JSONArray arr = new JSONArray(parma);
                for (int i = 0; i < arr.length(); i++) {
                    // Rows are added after any rows already in the list rather than replacing
                    // them.
                    wifiList.add(arr.getJSONObject(i));
                }
                sort(wifiList); //根据强弱信号从大到小排序

            } catch (JSONException e) {
                // A parse error keeps the rows added before it failed, and the list is still shown
                // afterwards.
                e.printStackTrace();
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wifiListAdapter.notifyDataSetChanged();
                    load_view.setVisibility(View.GONE);
                    setting_wifi_list_view.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onItemClick(JSONObject obj) {
        showInputPwdDialog(obj);
    }

    /**
     * true means the next tap on the eye icon shows the password; because this is a field, the
     * state carries over from one dialog to the next.
     */
    private boolean isSeePwd = true;
    private void showInputPwdDialog(final JSONObject obj) {
        View view = LayoutInflater.from(context).inflate(R.layout.setting_wifi_pwd_dialog, null);
        TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
        TextView done_item = (TextView) view.findViewById(R.id.done_item);
        final EditText wifi_pwd_et = (EditText) view.findViewById(R.id.wifi_pwd_et);
        final ImageView see_iv = (ImageView) view.findViewById(R.id.see_iv);
        // A full-screen popup shown at the bottom of the list. The transparent background together
        // with outside touch lets a tap outside close it.
        final PopupWindow editWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        editWindow.setFocusable(true);
        editWindow.setOutsideTouchable(true);
        editWindow.setBackgroundDrawable(new ColorDrawable(0));
        editWindow.showAtLocation(setting_wifi_list_view, Gravity.BOTTOM, 0, 0);
        cancel_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editWindow.isShowing()) {
                    editWindow.dismiss();
                }
            }
        });

        see_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSeePwd) {
                    isSeePwd = false;
                    wifi_pwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    see_iv.setImageResource(R.mipmap.setting_see_passwd);
                } else {
                    isSeePwd = true;
                    wifi_pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    see_iv.setImageResource(R.mipmap.setting_nosee_passwd);
                }
            }
        });

        done_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wifiPwd = wifi_pwd_et.getText().toString();
                try {
                    // A row without security or channel throws here, so no request is sent, but
                    // the popup is still dismissed at the end.
                    int security = obj.getInt("security");
                    int channel = obj.getInt("channel");
                    // Without a readable status reply the request starts empty.
                    if (wifiStatusObj == null) {
                        wifiStatusObj = new JSONObject();
                    }
                    // An open network clears both key fields, so no key left over from the status
                    // reply is sent.
                    if (security == NO) {
                        wifiStatusObj.put("key1", "");
                        wifiStatusObj.put("wpa_psk", "");
                    } else {  //加密WIFI加锁键盘点解时不能为空。
                        if (TextUtils.isEmpty(wifiPwd)) {
                            showToast(getTextString(R.string.dialog_setting_hint_wifi_pwd));
                            // Returning here keeps the popup open so the user can type a password.
                            return;
                        } else {
                            try {
                                // The password is sent URL-encoded; for example "a b&c" becomes
                                // "a+b%26c".
                                wifiPwd = URLEncoder.encode(wifiPwd, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // WEP uses key1 and every other secured type uses wpa_psk; the key
                            // field that is not set keeps whatever value it already had.
                            if (security == WEP) {
                                wifiStatusObj.put("key1", wifiPwd);
                            } else {
                                wifiStatusObj.put("wpa_psk", wifiPwd);
                            }
                        }
                    }
                    // The request reuses the status object read from the camera, if any, and
                    // overwrites only ssid, channel, authtype and one key, so any other fields it
                    // carried are sent back unchanged.
                    wifiStatusObj.put("ssid", obj.getString("ssid"));
                    wifiStatusObj.put("channel", channel);
                    wifiStatusObj.put("authtype", security);
                    mPresenter.setWifiParam(wifiStatusObj.toString());
                    // onSetParamResult closes this dialog when the camera replies.
                    showProgressDialog(getTextString(R.string.setting_wifi_setparams));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (editWindow.isShowing()) {
                    editWindow.dismiss();
                }
            }
        });
    }
}
