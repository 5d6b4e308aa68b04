/*
 * Shows a camera's information screen. onCreate reads the camera ID from the fragment arguments
 * and looks the camera up; onCreateView builds the views, binds the presenter to that ID and asks
 * it for camera info. It also downloads a text file into the cache directory through HttpUtil,
 * with this fragment as the callback. Replies arrive through onGetParamResult: status replies go
 * to onShowCamInfoResult and run-time replies go to the run-time row. Both kinds of reply are
 * parsed as JSON, and the text views are written on the UI thread.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.CameraManager;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.camera.component.HeaderBar;
import com.camera.http.HttpUtil;
import com.camera.http.RequestCallback;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the presenter's view, the header bar listener and the download callback at once; the
 * presenter comes from createPresenter and is reached through mPresenter.
 */
public class Setting_CameraInfoFragment extends MvpBaseFragment<ICameraSettingView,CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener,ICameraSettingView
                                                                                                    ,RequestCallback{

    private TextView cam_sys_version;
    private TextView cam_name_txt;
    private TextView cam_id_txt;
    private TextView cam_mac_txt;
    private TextView cam_wifi_mac_txt;
    private TextView cam_wifi_status_txt;
    private TextView cam_run_time_status_txt;

    private  View mac_view;
    private BCamera camera;
    private String camID ;
    private View run_time_view;

    private View version_view;
    /**
     * Counts taps on the version row. It runs 1 to 6 and drops back to 0 on the sixth tap, so the
     * reveal and hide cycle repeats indefinitely.
     */
    private int count = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is read without a null check, so the fragment must be created with an
        // arguments bundle that holds FRAGMENT_PARAM.
        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Setting_CameraInfoFragment camID::"+camID);



        // The lookup may give null. initView accepts a null camera and then leaves the MAC row
        // visible.
        camera = CameraManager.getDeviceManager(context).getCamera(camID);
        // A null or empty ID finishes the host activity through back() and skips the rest of
        // onCreate.
        if(TextUtils.isEmpty(camID)){
            back();
            return;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_camera_info_screen, container, false);
        initView(view);

        // The presenter is bound to camID before the info request is made; replies come back
        // through the ICameraSettingView methods below.
        mPresenter.initPresenter(camID);
        mPresenter.getCameraInfo();

        // 创建临时文件，存储下载下来的版本信息
        File file = new File(FileUtil.CACHE_PATH);
        // The directory is made first so the file has a parent. isCreate is then overwritten by
        // the file step, and only that result is logged.
        boolean isCreate = FileUtil.createOrExistsDir(file);

        file = new File(FileUtil.CACHE_PATH, "update.txt");
        isCreate = FileUtil.createOrExistsFile(file);

        LogUtil.printLog("path==" + file.getPath() + ",and isCreate==" + isCreate);
        // Saves the downloaded text into update.txt and reports to this fragment's RequestCallback
        // methods.
        HttpUtil.getInstance().download("http://updates.example/update.txt", file.getPath(), this);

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

    private void initView(View view){
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_cam_info));
        header_bar.setClickListener(this);

        run_time_view = view.findViewById(R.id.run_time_view);
        version_view = view.findViewById(R.id.version_view);

        cam_sys_version = (TextView) view.findViewById(R.id.cam_sys_version);
        cam_name_txt = (TextView) view.findViewById(R.id.cam_name_txt);
        cam_id_txt = (TextView) view.findViewById(R.id.cam_id_txt);
        cam_mac_txt = (TextView) view.findViewById(R.id.cam_mac_txt);
        cam_wifi_mac_txt = (TextView) view.findViewById(R.id.cam_wifi_mac_txt);
        cam_wifi_status_txt = (TextView) view.findViewById(R.id.cam_wifi_status_txt);
        cam_run_time_status_txt = (TextView) view.findViewById(R.id.cam_run_time_status_txt);

        mac_view = view.findViewById(R.id.mac_view);
        // Doorbell cameras hide the MAC row. Every other type, and a null camera, keeps it shown.
        if(camera != null && camera.getCameraBean().getDeviceType()==CameraContants.CameraType.DOORBELL_CAMERA){
            mac_view.setVisibility(View.GONE);
        }

        // Stays up until onShowCamInfoResult() runs its UI task.
        showProgressDialog(getTextString(R.string.setting_load_data));

        // tapping the version row three times reveals the run-time row, six times hides it again
        version_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps 4 and 5 change nothing on screen; only 3 and 6 act.
                count++;
                if(count==3){
                    run_time_view.setVisibility(View.VISIBLE);
                }else if(count==6){
                    run_time_view.setVisibility(View.GONE);
                    count=0;
                }

            }
        });
    }

    @Override
    public void back() {
        ((Activity)context).finish();
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }

    /**
     * Every view change goes through runOnUiThread, so this method can be called from any thread.
     */
    public void onShowCamInfoResult(final String param) {
        // An empty response is ignored, so the fields keep their layout text; the loading dialog
        // still closes.
        if(TextUtils.isEmpty(param)){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            });
            return;
        }


        LogUtil.printLog("param=="+param);
        try {
            // Parsing runs on the calling thread. A param that is not a JSON object is caught
            // below, no UI task is posted, and the loading dialog stays up.
            final JSONObject paramObj = new JSONObject(param);
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is hidden before the fields are filled, so a missing key below
                    // still closes it.
                    hideProgressDialog();
                    try {
                        // getString throws on a missing key, which stops the remaining setText
                        // calls, while fields already set keep their new text. Example: a reply
                        // without "mac" fills the version, alias and device ID, then leaves the
                        // MAC, Wi-Fi MAC and Wi-Fi status as they were.
                        cam_sys_version.setText(paramObj.getString("sys_ver"));
                        cam_name_txt.setText(paramObj.getString("alias"));
                        cam_id_txt.setText(paramObj.getString("deviceid"));
                        cam_mac_txt.setText(paramObj.getString("mac"));
                        cam_wifi_mac_txt.setText(paramObj.getString("wifimac"));
                    // Only 1 counts as connected. Any other integer, such as 0 or 2, shows
                    // disconnected.
                    if(paramObj.getInt("wifi_status")==1){
                        cam_wifi_status_txt.setText(getResources().getString(R.string.setting_wifi_connected));
                    }else{
                        cam_wifi_status_txt.setText(getResources().getString(R.string.setting_wifi_disconnected));
                    }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSetParamResult(long paramKey, int result) {
    }

    @Override
    public void onGetParamResult(long paramKey, final String param) {
        // device info response
        if(paramKey== CameraContants.ParamKey.GET_STATUS_PARAM_KEY){
            onShowCamInfoResult(param);

        // run info response
        }else if(paramKey==CameraContants.ParamKey.GET_IPC_RUN_TIME_PARAM_KEY){

            LogUtil.printLog("get ipc run time =="+param);
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Run-time replies get no empty check. An empty or malformed param throws,
                        // which only prints a stack trace and leaves the row text unchanged.
                        JSONObject paramObj = new JSONObject(param);
                        String run_status = paramObj.getString("run_status");
                            cam_run_time_status_txt.setText(run_status);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    public void onSuccess(String responseInfo) {
    }

    @Override
    public void onFailure() {
    }
}
