/*
 * The add-camera tab. It offers Wi-Fi setup, AP setup, LAN search, QR scan and manual input. A
 * scan result (request 1) is either JSON carrying camID, username and password, or a bare device
 * id used with admin/admin. addCam then registers a Camera with CameraManager off the main thread
 * and switches MainActivity to tab 0. A manual-input result (request 2) only switches to tab 0.
 * While its view exists, the fragment also listens for EventManager addEvent broadcasts and, when
 * isAdd is set, switches to tab 0 after 100 ms.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.Camera;
import com.renretia.camManager.CameraBean;
import com.renretia.camManager.CameraManager;
import com.renretia.util.LogUtil;
import com.camera.activity.APConfigActivity;
import com.camera.activity.CommonActivity;
import com.camera.activity.WifiConfigSetup1Activity;
import com.camera.component.HeaderBar;
import com.camera.event.Event;
import com.camera.utils.CommonUtils;
import com.camera.utils.ToastUtils;
import com.camera.zxing.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFragment extends BaseFragment implements View.OnClickListener {
    private FrameLayout wifi_config_layout;
    private FrameLayout ap_wifi_config_layout;
    private FrameLayout search_layout;
    private FrameLayout scan_layout;
    private FrameLayout input_layout;

    /**
     * Set through setMainActivity. The request-2 result and addCam's success path use it without a
     * null check, so it must be set before either runs.
     */
    private MainActivity mainActivity;

    private View add_all_view;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Overrides only addEvent; backEvent and alarmEvent fall through to Event's empty bodies. The
     * tab switch is posted through mHandler, so it runs on the thread that created the fragment,
     * whichever thread sends the broadcast.
     */
    private Event event = new Event(){
        @Override
        public void addEvent() {
            if (isAdd) {
                mHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_add_screen, container, false);

        initView(view);

        // Registered per created view and unregistered when the view is destroyed.
        if (eventManager != null) {
            eventManager.registerEventListener(event);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the same event object that was registered stops EventManager's Vector from
        // keeping this fragment reachable after its view is gone.
        if (eventManager != null) {
            eventManager.unRegisterEventListener(event);
        }
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_camera_add_lable));
        header_bar.hideBack();

        wifi_config_layout = (FrameLayout) view.findViewById(R.id.wifi_config_layout);
        ap_wifi_config_layout = (FrameLayout) view.findViewById(R.id.ap_wifi_config_layout);
        search_layout = (FrameLayout) view.findViewById(R.id.search_layout);
        scan_layout = (FrameLayout) view.findViewById(R.id.scan_layout);
        input_layout = (FrameLayout) view.findViewById(R.id.input_layout);

        add_all_view = view.findViewById(R.id.add_all_view);

        wifi_config_layout.setOnClickListener(this);
        search_layout.setOnClickListener(this);
        scan_layout.setOnClickListener(this);
        input_layout.setOnClickListener(this);
        add_all_view.setOnClickListener(this);
        ap_wifi_config_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_config_layout:
                openActicity(0L, WifiConfigSetup1Activity.class);
                break;
            case R.id.search_layout:
                LogUtil.printLog("---------search_layout---------");
                openActicity(CommonActivity.class, "com.camera.fragment.Add_SearchFragment");
                break;
            case R.id.scan_layout:
                // Request codes 1 and 2 are the values onActivityResult branches on; change them
                // together.
                openActivityForResult(CaptureActivity.class, "", 1);
                break;
            case R.id.input_layout:
                LogUtil.printLog("---------input_layout---------");
                openActivityForResult(CommonActivity.class, "com.camera.fragment.Add_InputFragment", 2);
                break;
            case R.id.add_all_view:
                break;
            case R.id.ap_wifi_config_layout:
                openActicity(0L, APConfigActivity.class);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            String did = "";
            if (requestCode == 1) {
                // This assumes data and its extras are non-null and carry a "result" string.
                did = data.getExtras().getString("result");
                boolean isJson = CommonUtils.isJson(did);
                if (isJson) {
                    try {
                        // For example, {"camID":"X","username":"u","password":"p"} leads to
                        // addCam("X", "u", "p"). If a key is missing, JSONException is thrown and
                        // only printed: no camera is added and no toast is shown.
                        JSONObject obj = new JSONObject(did);
                        String camID = obj.getString("camID");
                        String username = obj.getString("username");
                        String password = obj.getString("password");
                        addCam(camID, username, password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    LogUtil.printLog("onActivityResult did==" + did);
                    // Any non-JSON result, such as "ABC123", is taken as the device id with
                    // username and password both "admin".
                    addCam(did, "admin", "admin");
                }

            } else if (requestCode == 2) {
                mainActivity.setTabSelection(0);
            }
        }

    }

    private void addCam(String did, String username, String password) {
        // No arguments are passed to execute; the values come from the captured addCam parameters.
        // doInBackground runs on a worker thread and onPostExecute on the main thread.
        new AsyncTask<String, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(String... strings) {
                // TextUtils.isEmpty covers both null and "". Either returns false, which leads to
                // the failure toast.
                if (TextUtils.isEmpty(did)) {
                    return false;
                } else {
                    CameraBean bean = new CameraBean();
                    bean.setDevName("IPCAM");
                    bean.setDevID(did);
                    bean.setUsername(username);
                    bean.setPassword(password);

                    BCamera camera = new Camera();
                    camera.setCameraBean(bean);
                    // The camera is registered on the worker thread. Its display name is always
                    // "IPCAM".
                    CameraManager.getDeviceManager(context).addCamera(camera);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    mainActivity.setTabSelection(0);
                } else {
                    ToastUtils.showToast(context, "扫描添加失败");
                }
            }
        }.execute();
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The null check covers a delayed message that arrives before setMainActivity has been
            // called.
            if (mainActivity != null) {
                mainActivity.setTabSelection(0);
            }
        }
    };
}
