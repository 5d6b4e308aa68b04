package com.camera.fragment;

import com.fentevex.R;

/**
 * Edits the camera's weekly recording schedule (key 32769, saved with key 32770), as the alarm
 * schedule page does.
 */
public class Setting_RecordTimeSetFragment extends Setting_AlarmTimeSetFragment {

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
        return 32769L;
    }

    @Override
    protected int titleRes() {
        return R.string.setting_record_time_title;
    }
}
