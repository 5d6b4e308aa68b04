/*
 * Reads the camera's clock and time zone and shows them as text. The sync button sends the phone's
 * current time and zone back inside the object the camera returned. timeParamObj holds that reply
 * and must be set before a sync can start, and isSetting ties the set reply to a sync begun here.
 * Every view change from a reply is posted with runOnUiThread.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.util.LogUtil;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the camera's date, time and time zone (key 8214) and sets the camera to the phone's time
 * (key 8213).
 */
public class Setting_TimeFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements
        HeaderBar.OnHeaderBarClickListener, ICameraSettingView, View.OnClickListener {
    private String camID;
    private TextView cam_time_tv;
    private TextView time_zone_tv;
    private Button sync_btn;
    /**
     * The last get reply; a sync overwrites only now and timezone, so any other fields go back
     * unchanged.
     */
    private JSONObject timeParamObj;
    /**
     * CameraManager also sends 8213 on its own when the camera's clock lags, so only a set made
     * here closes the screen.
     */
    private boolean isSetting = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Setting_TimeFragment camID::" + camID);
        // An empty ID closes the activity, as no camera can be asked.
        if (TextUtils.isEmpty(camID)) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_time_screen, container, false);
        initView(view);
        mPresenter.initPresenter(camID);
        mPresenter.getCameraTime();
        return view;
    }

    @Override
    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter();
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_time_set));
        header_bar.setClickListener(this);
        cam_time_tv = (TextView) view.findViewById(R.id.cam_time_tv);
        time_zone_tv = (TextView) view.findViewById(R.id.time_zone_tv);
        sync_btn = (Button) view.findViewById(R.id.sync_btn);
        sync_btn.setOnClickListener(this);
        showProgressDialog(getTextString(R.string.setting_load_data));
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the first reply has been parsed.
        if (v.getId() == R.id.sync_btn && timeParamObj != null) {
            try {
                // Same form as Setting_UserFragment.setTime: epoch seconds, and the offset in
                // seconds with the sign reversed.
                timeParamObj.put("now", (int) (Calendar.getInstance().getTimeInMillis() / 1000));
                // For a phone at UTC+8 the raw offset is 28800000 ms, which gives -28800; the raw
                // offset leaves daylight saving out.
                timeParamObj.put("timezone", -TimeZone.getDefault().getRawOffset() / 1000);
                // Set before the request is sent, so the reply cannot arrive ahead of the flag.
                isSetting = true;
                showProgressDialog(getTextString(R.string.setting_time_setparams));
                mPresenter.setCameraTime(timeParamObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onGetParamResult(long paramKey, String param) {
        if (paramKey == CameraContants.ParamKey.GET_DATETIME_PARAM_KEY) {
            try {
                final JSONObject obj = new JSONObject(param);
                final int now = obj.getInt("now");
                // A reply missing now or timezone throws here, and nothing is shown.
                final int timezone = obj.getInt("timezone");
                timeParamObj = obj;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        // timezone is the offset in seconds with the sign reversed, so now - timezone
                        // read as UTC is the camera's wall time.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        // The formatter is fixed to GMT so the phone's own zone is not applied a
                        // second time.
                        format.setTimeZone(TimeZone.getTimeZone("GMT"));
                        // With timezone -3600, now - timezone adds 3600 seconds, so the text reads
                        // one hour past UTC; the seconds are widened to long before the
                        // multiplication by 1000.
                        cam_time_tv.setText(format.format(new Date((now - (long) timezone) * 1000L)));
                        time_zone_tv.setText(CameraContants.getTimeZone(timezone));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetParamResult(long paramKey, final int result) {
        // Set replies that arrive while no sync was started here are ignored.
        if (paramKey == CameraContants.ParamKey.SET_DATETIME_PARAM_KEY && isSetting) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    if (result == 1) {
                        showToast(getTextString(R.string.setting_set_suc));
                    } else if (result == 0) {
                        showToast(getTextString(R.string.setting_set_fail));
                    }
                    // The screen closes whatever the result, and only 1 and 0 show a toast.
                    back();
                }
            });
        }
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }
}
