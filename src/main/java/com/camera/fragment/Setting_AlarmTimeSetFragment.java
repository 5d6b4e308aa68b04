/*
 * Loads a camera's weekly schedule, shows it in a RecordTimeSetView and sends the edited schedule
 * back when the user finishes. The camera ID comes from the fragment arguments and is handed to
 * the presenter before the first request. loadSchedule, saveSchedule, scheduleKey and titleRes are
 * the points a subclass overrides to reuse the whole page for a different schedule. Everything
 * else, including parsing the reply, is shared.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.util.LogUtil;
import com.camera.bean.RecordRowBean;
import com.camera.bean.TimeItemBean;
import com.camera.component.HeaderBar;
import com.camera.component.RecordTimeSetView;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the camera's weekly alarm schedule (key 10049, saved with key 10048) in a
 * RecordTimeSetView, one row per weekday; Setting_RecordTimeSetFragment does the same for the
 * recording schedule.
 */
public class Setting_AlarmTimeSetFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements
        HeaderBar.OnHeaderBarClickListener, ICameraSettingView, RecordTimeSetView.OnRecordTimeOnClicListener {
    private String camID;
    private RecordTimeSetView schedule_view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty or missing ID closes the hosting activity, since no request can be made without
        // it.
        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog(getClass().getSimpleName() + " camID::" + camID);
        if (TextUtils.isEmpty(camID)) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_schedule_screen, container, false);
        initView(view);
        // The presenter must know the camera before loadSchedule asks it for a parameter.
        mPresenter.initPresenter(camID);
        loadSchedule();
        return view;
    }

    /**
     * A subclass that fetches a different schedule must also return that reply's key from
     * scheduleKey.
     */
    protected void loadSchedule() {
        mPresenter.getAlarmTimeParam();
    }

    protected void saveSchedule(String timeJson) {
        mPresenter.setAlarmTimeParam(timeJson);
    }

    /** The key of the schedule's get reply. */
    protected long scheduleKey() {
        return CameraContants.ParamKey.GET_ALARM_TIME_PARAM_KEY;
    }

    protected int titleRes() {
        return R.string.setting_alarm_time_title;
    }

    @Override
    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter();
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(titleRes()));
        header_bar.setClickListener(this);
        schedule_view = (RecordTimeSetView) view.findViewById(R.id.schedule_view);
        schedule_view.setTitleText(getTextString(titleRes()));
        schedule_view.setRecordTimeOnClicListener(this);
        // The dialog stays up until the schedule reply is drawn in onGetParamResult.
        showProgressDialog(getTextString(R.string.setting_load_data));
    }

    @Override
    public void cancel() {
        // Cancelling sends nothing and closes the screen.
        back();
    }

    /**
     * The set result (10048, 32770) is only logged by the presenter, so the screen closes once the
     * schedule is sent.
     */
    @Override
    public void timeDone(List<RecordRowBean> timeList, String timeJson) {
        saveSchedule(timeJson);
        back();
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onGetParamResult(long paramKey, String param) {
        // Replies for any other key reach this callback too and are ignored.
        if (paramKey == scheduleKey()) {
            LogUtil.printLog("schedule param== " + param);
            try {
                // Same form as RecordTimeSetView builds on done: one array of time ranges per
                // weekday.
                JSONArray timeArr = new JSONArray(param);
                final List<RecordRowBean> rowList = new ArrayList<>();
                for (int i = 0; i < timeArr.length(); i++) {
                    JSONArray itemArr = timeArr.getJSONArray(i);
                    List<TimeItemBean> itemList = new ArrayList<>();
                    for (int j = 0; j < itemArr.length(); j++) {
                        JSONObject obj = itemArr.getJSONObject(j);
                        itemList.add(new TimeItemBean(obj.getInt("starthour"), obj.getInt("startmin"),
                                obj.getInt("endhour"), obj.getInt("endmin")));
                    }
                    // The array position becomes the row index, so the camera's order of weekdays
                    // is kept; for example
                    // [[{"starthour":8,"startmin":0,"endhour":18,"endmin":30}],[]] gives row 0
                    // with one range from 8:00 to 18:30 and row 1 with none.
                    rowList.add(new RecordRowBean(i, itemList));
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        schedule_view.addRecordList(rowList);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetParamResult(long paramKey, int result) {

    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }
}
