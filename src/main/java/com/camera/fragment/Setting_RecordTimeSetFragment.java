package com.camera.fragment;

import com.fentevex.R;
import com.renretia.camManager.CameraContants;

/**
 * Edits the camera's weekly recording schedule (key 32769, saved with key 32770), as the alarm
 * schedule page does.
 */
public class Setting_RecordTimeSetFragment extends Setting_AlarmTimeSetFragment {

    /**
     * All four hooks are overridden, so reading and saving both target the recording schedule.
     */
    @Override
    protected void loadSchedule() {
        mPresenter.getRecordTimeParam();
    }

    @Override
    protected void saveSchedule(String timeJson) {
        mPresenter.setRecordTimeParam(timeJson);
    }

    @Override
    protected long scheduleKey() {
        return CameraContants.ParamKey.GET_RECORD_TIME_PARAM_KEY;
    }

    @Override
    protected int titleRes() {
        return R.string.setting_record_time_title;
    }
}
