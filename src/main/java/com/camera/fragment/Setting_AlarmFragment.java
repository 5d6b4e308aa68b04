/*
 * Loads a camera's alarm settings as one JSON object, shows them in toggles and labels, lets the
 * user edit them, and writes the whole object back. The camera id comes from the fragment
 * arguments, and the presenter is bound to it before the fetch starts. The fetched string reaches
 * onGetParamResult, and onShowAlarmResult parses it into paramObj and fills the widgets on the UI
 * thread. After that, every toggle click and picker choice edits paramObj in place. The done
 * button checks the clear time, then sends paramObj as a string, and onSetParamResult shows the
 * outcome and closes the hosting activity.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.CameraManager;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.bean.OptionBean;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the presenter's view, the header bar listener and the click listener for its own
 * widgets, so every callback returns to this one object and shares its fields.
 */
public class Setting_AlarmFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener, ICameraSettingView, View.OnClickListener {

    private CheckBox move_cb;
    private FrameLayout move_strong_view;
    private TextView move_strong_tv;
    private CheckBox io_cb;
    private FrameLayout io_strong_view;
    private TextView io_strong_tv;
    private CheckBox voice_cb;
    private FrameLayout voice_strong_view;
    private TextView voice_strong_tv;

    private CheckBox pir_cb;
    private CheckBox record_cb;
    private CheckBox mail_cb;
    private Button done_btn;
    private FrameLayout alarm_time_set_view;
    private View alarm_one_view;
    private View pir_view;
    private TextView move_txt;
    /**
     * Alarm parameters as last parsed from the device. Toggles and pickers edit it in place and
     * done sends it back whole. It is null until the first non-empty get result is parsed, and
     * each toggle case and the done case check for that.
     */
    private JSONObject paramObj;
    /**
     * Backing rows for whichever picker is open. Each detail-row case clears and refills it before
     * building its picker, and the picker's done callback reads the chosen row from it by
     * position.
     */
    private List<OptionBean> optionList = new ArrayList<>();
    /**
     * Holds the most recently built picker of any of the three kinds, not only the motion one, and
     * each detail-row click replaces it.
     */
    private OptionsPickerView optionsMoveStrong;
    private String camID;
    /**
     * Null when the manager returns no camera for the id, so every device-type check below tests
     * it first.
     */
    private BCamera camera;
    private View alarm_time_clear_view;
    private EditText clear_time_et;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, or this line throws before any other check.
        camID = getArguments().getString(FRAGMENT_PARAM);
        camera = CameraManager.getDeviceManager(context.getApplicationContext()).getCamera(camID);
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        // With no id the hosting activity is finished, but onCreate still returns normally after
        // the call.
        if (TextUtils.isEmpty(camID)) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_alarm_screen, container, false);
        initView(view);
        // The presenter must know the camera id before the fetch, and the result comes back later
        // through onGetParamResult rather than as a return value.
        mPresenter.initPresenter(camID);
        mPresenter.getAlarmParam();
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

    /**
     * Binds the widgets, sets which rows are shown for the device type, puts up a loading dialog,
     * and registers the click listeners. The dialog is hidden only when onShowAlarmResult handles
     * a non-empty result.
     */
    private void initView(View view) {

        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_alarm_set));
        header_bar.setClickListener(this);

        move_cb = (CheckBox) view.findViewById(R.id.move_cb);
        move_strong_view = (FrameLayout) view.findViewById(R.id.move_strong_view);
        move_strong_tv = (TextView) view.findViewById(R.id.move_strong_tv);
        io_cb = (CheckBox) view.findViewById(R.id.io_cb);
        io_strong_view = (FrameLayout) view.findViewById(R.id.io_strong_view);
        io_strong_tv = (TextView) view.findViewById(R.id.io_strong_tv);
        voice_cb = (CheckBox) view.findViewById(R.id.voice_cb);
        voice_strong_view = (FrameLayout) view.findViewById(R.id.voice_strong_view);
        voice_strong_tv = (TextView) view.findViewById(R.id.voice_strong_tv);
        pir_cb = (CheckBox) view.findViewById(R.id.pir_cb);
        record_cb = (CheckBox) view.findViewById(R.id.record_cb);
        mail_cb = (CheckBox) view.findViewById(R.id.mail_cb);
        done_btn = (Button) view.findViewById(R.id.done_btn);
        alarm_time_set_view = (FrameLayout) view.findViewById(R.id.alarm_time_set_view);

        alarm_one_view = view.findViewById(R.id.alarm_one_view);
        pir_view = view.findViewById(R.id.pir_view);
        move_txt = (TextView) view.findViewById(R.id.move_txt);
        alarm_time_clear_view = view.findViewById(R.id.alarm_time_clear_view);
        clear_time_et = (EditText)view.findViewById(R.id.clear_time_et);

        // The doorbell type also hides alarm_one_view. Both branches show the clear-time row,
        // which the done button reads.
        if (camera != null && camera.getCameraBean().getDeviceType() == CameraContants.CameraType.DOORBELL_CAMERA){
            alarm_time_clear_view.setVisibility(View.VISIBLE);
            alarm_one_view.setVisibility(View.GONE);
        } else {
            alarm_time_clear_view.setVisibility(View.VISIBLE);
        }

        // Alarm-type cameras get no PIR row, and every other type, including a null camera, shows
        // it.
        if (camera != null && camera.getCameraBean().getDeviceType() == CameraContants.CameraType.ALARM_CAMERA) {
            pir_view.setVisibility(View.GONE);
        } else {
            pir_view.setVisibility(View.VISIBLE);
        }
        // Device types 5 and 6 each get their own motion label and no sensitivity row, while other
        // types show the standard label and the row. With a null camera, the layout's initial
        // label and visibility stay.
        if (camera != null) {
            if (camera.getCameraBean().getDeviceType() == 5) {
                move_txt.setText(getTextString(R.string.setting_alarm_move_lable1));
                move_strong_view.setVisibility(View.GONE);
            } else if (camera.getCameraBean().getDeviceType() == 6) {
                move_txt.setText(getTextString(R.string.setting_alarm_move_lable2));
                move_strong_view.setVisibility(View.GONE);
            } else {
                move_txt.setText(getTextString(R.string.setting_alarm_move_lable));
                move_strong_view.setVisibility(View.VISIBLE);
            }
        }

        showProgressDialog(getTextString(R.string.setting_load_data));

        // The toggles respond to clicks, not to checked-state changes, so the setChecked calls in
        // onShowAlarmResult and the pickers never write back into paramObj.
        move_cb.setOnClickListener(this);
        io_cb.setOnClickListener(this);
        voice_cb.setOnClickListener(this);
        pir_cb.setOnClickListener(this);
        record_cb.setOnClickListener(this);
        mail_cb.setOnClickListener(this);
        move_strong_view.setOnClickListener(this);
        io_strong_view.setOnClickListener(this);
        voice_strong_view.setOnClickListener(this);
        alarm_time_set_view.setOnClickListener(this);
        done_btn.setOnClickListener(this);
    }


    /**
     * Each toggle stores 1 or 0 under its JSON key and may show or hide its detail row. Each
     * detail row refills optionList and opens a picker, and done checks the input and sends.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.move_cb:
                // Before the parameters load there is nothing to edit, so the click is undone by
                // clearing the box. The same guard opens every toggle case below.
                if (paramObj == null) {
                    move_cb.setChecked(false);
                } else {
                    try {
                        if (move_cb.isChecked()) {
                            // Arming motion applies the same type rule as initView: types 5 and 6
                            // keep the sensitivity row hidden, other types show it, and so does a
                            // null camera.
                            paramObj.put("motion_armed", 1);
                            if (camera != null) {
                                if (camera.getCameraBean().getDeviceType() == 5) {
                                    move_strong_view.setVisibility(View.GONE);
                                } else if (camera.getCameraBean().getDeviceType() == 6) {
                                    move_strong_view.setVisibility(View.GONE);
                                } else {
                                    move_strong_view.setVisibility(View.VISIBLE);
                                }
                            } else {
                                move_strong_view.setVisibility(View.VISIBLE);
                            }

                        } else {
                            paramObj.put("motion_armed", 0);
                            move_strong_view.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.io_cb:
                if (paramObj == null) {
                    io_cb.setChecked(false);
                } else {
                    try {
                        if (io_cb.isChecked()) {
                            paramObj.put("input_armed", 1);
                            io_strong_view.setVisibility(View.VISIBLE);
                        } else {
                            paramObj.put("input_armed", 0);
                            io_strong_view.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.voice_cb:
                if (paramObj == null) {
                    voice_cb.setChecked(false);
                } else {
                    try {
                        if (voice_cb.isChecked()) {
                            // Turning sound on stores 1 and shows the high text, which matches the
                            // load path, where alarm_audio 1 also reads high.
                            paramObj.put("alarm_audio", 1);
                            voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelhigh));
                            voice_strong_view.setVisibility(View.VISIBLE);
                        } else {
                            // Turning sound off stores 0 and shows the forbid text, the same label
                            // the sound picker shows for position 0.
                            paramObj.put("alarm_audio", 0);
                            voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelforbid));
                            voice_strong_view.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.pir_cb:
                if (paramObj == null) {
                    pir_cb.setChecked(false);
                } else {
                    try {
                        if (pir_cb.isChecked()) {
                            // PIR, record and mail have no detail row, so their cases only flip
                            // their key.
                            paramObj.put("pirenable", 1);
                        } else {
                            paramObj.put("pirenable", 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.record_cb:
                if (paramObj == null) {
                    record_cb.setChecked(false);
                } else {
                    try {
                        if (record_cb.isChecked()) {
                            paramObj.put("record", 1);
                        } else {
                            paramObj.put("record", 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.mail_cb:
                if (paramObj == null) {
                    mail_cb.setChecked(false);
                } else {
                    try {
                        if (mail_cb.isChecked()) {
                            paramObj.put("mail", 1);
                        } else {
                            paramObj.put("mail", 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.move_strong_view:
                // Positions 0, 1 and 2 show high, middle and low. initOptionsMoveStrong converts
                // the chosen position to a stored sensitivity number.
                optionList.clear();
                OptionBean option1 = new OptionBean(0, getTextString(R.string.setting_alerm_audio_levelhigh));
                OptionBean option2 = new OptionBean(1, getTextString(R.string.setting_alerm_audio_levelmiddle));
                OptionBean option3 = new OptionBean(2, getTextString(R.string.setting_alerm_audio_levellow));
                optionList.add(option1);
                optionList.add(option2);
                optionList.add(option3);
                initOptionsMoveStrong();
                break;
            case R.id.io_strong_view:
                // Position 0 is the low-level text and position 1 the high one, so the chosen
                // position is stored directly as ioin_level.
                optionList.clear();
                OptionBean optionb1 = new OptionBean(0, getTextString(R.string.setting_alerm_ioin_level_low));
                OptionBean optionb2 = new OptionBean(1, getTextString(R.string.setting_alerm_ioin_level_high));
                optionList.add(optionb1);
                optionList.add(optionb2);
                initOptionsIOStrong();
                break;
            case R.id.voice_strong_view:
                // Four rows in the order forbid, high, middle, low. The chosen position is stored
                // as alarm_audio, so position 0 means off and positions 1 to 3 match the codes in
                // the existing comment.
                optionList.clear();
                OptionBean option4 = new OptionBean(0, getTextString(R.string.setting_alerm_audio_levelforbid));
                OptionBean option5 = new OptionBean(1, getTextString(R.string.setting_alerm_audio_levelhigh));
                OptionBean option6 = new OptionBean(0, getTextString(R.string.setting_alerm_audio_levelmiddle));
                OptionBean option7 = new OptionBean(2, getTextString(R.string.setting_alerm_audio_levellow));
                optionList.add(option4);
                optionList.add(option5);
                optionList.add(option6);
                optionList.add(option7);
                initOptionsVoiceStrong();
                break;
            case R.id.done_btn:
                // Without loaded parameters the button does nothing, and no dialog or toast is
                // shown.
                if (paramObj != null) {
                    // The clear time must lie between 10 and 120 inclusive. For example, 9 and 121
                    // each show a toast and send nothing, while 10 and 120 pass. Empty input shows
                    // the same toast as a value below 10.
                    String cTime = clear_time_et.getText().toString().trim();
                    if (TextUtils.isEmpty(cTime)){
                        showToast(getTextString(R.string.setting_alarm_time_clear_toast2));
                    } else {
                        int clear_Time = Integer.parseInt(cTime);
                        if (clear_Time > 120) {
                            showToast(getTextString(R.string.setting_alarm_time_clear_toast1));
                        } else if (clear_Time < 10) {
                            showToast(getTextString(R.string.setting_alarm_time_clear_toast2));
                        } else {
                            try {
                                // The checked time goes into paramObj so that it is sent in the
                                // same JSON as every other edit made on this screen.
                                paramObj.put("alarmcleartime", clear_Time);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This dialog stays up until onSetParamResult hides it.
                            showProgressDialog(getTextString(R.string.setting_alarm_setparams));
                            // The whole object is sent, including keys this screen only reads,
                            // such as iolinkage, so they go back with the values they were loaded
                            // with.
                            mPresenter.setAlarmParam(paramObj.toString());
                        }
                    }
                }
                break;
            case R.id.alarm_time_set_view:
                // The alarm schedule is edited in a separate fragment, hosted by CommonActivity
                // and given the same camera id.
                openActicity(camID, CommonActivity.class, "com.camera.fragment.Setting_AlarmTimeSetFragment");
                break;
        }
    }

    /**
     * Opens the sound picker with the stored alarm_audio used directly as the preset row. For
     * example, a stored 3 presets the low row at position 3. If the key is missing, the exception
     * is printed and row 0 is preset.
     */
    private void initOptionsVoiceStrong() {
        int alarm_audio = 0;//0 不报警  1 高  2 中  3 低
        try {
            alarm_audio = paramObj.getInt("alarm_audio");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        optionsMoveStrong = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3, View v) {
                String tx = optionList.get(option1).getPickerViewText();
            }
        }).setCancelText(getTextString(R.string.dialog_cancle_lable))//取消按钮文字
                .setSubmitText(getTextString(R.string.dialog_ok_lable))//确认按钮文字
                .setTitleText(getTextString(R.string.setting_alarm_voice_strong_lable))//标题
                .setContentTextSize(22)//滚轮文字大小
                .setSelectOptions(alarm_audio)
                .build();

        // The choice is applied here. For example, picking position 2 shows the middle text,
        // checks voice_cb and stores alarm_audio 2, while position 0 unchecks the box and stores
        // 0.
        optionsMoveStrong.setFuntionListener(new OptionsPickerView.OnFuntionListener() {
            @Override
            public void done(int[] options1) {
                String tx = optionList.get(options1[0]).getPickerViewText();
                voice_strong_tv.setText(tx);
                if (options1[0] > 0) {
                    voice_cb.setChecked(true);
                } else {
                    voice_cb.setChecked(false);
                }
                if (paramObj != null) {
                    try {
                        paramObj.put("alarm_audio", options1[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // optionList must already hold the four rows at this point, because the done callback
        // reads the chosen row from it by position.
        optionsMoveStrong.setPicker(optionList);
        optionsMoveStrong.show();//弹出选择器
    }

    /**
     * Uses the same picker pattern for the input trigger level, where ioin_level is both the
     * preset row and the stored value, 0 or 1.
     */
    private void initOptionsIOStrong() {
        //0 低电平  1 高电平
        int ioin_level = 0;
        try {
            ioin_level = paramObj.getInt("ioin_level");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        optionsMoveStrong = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3, View v) {
                String tx = optionList.get(option1).getPickerViewText();
            }
        }).setCancelText(getTextString(R.string.dialog_cancle_lable))//取消按钮文字
                .setSubmitText(getTextString(R.string.dialog_ok_lable))//确认按钮文字
                .setTitleText(getTextString(R.string.setting_alarm_io_dp_lable))//标题
                .setContentTextSize(22)//滚轮文字大小
                .setSelectOptions(ioin_level)
                .build();

        // Only the label and ioin_level change, and io_cb keeps its current state whatever level
        // is picked.
        optionsMoveStrong.setFuntionListener(new OptionsPickerView.OnFuntionListener() {
            @Override
            public void done(int[] options1) {
                String tx = optionList.get(options1[0]).getPickerViewText();
                io_strong_tv.setText(tx);
                if (paramObj != null) {
                    try {
                        paramObj.put("ioin_level", options1[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        optionsMoveStrong.setPicker(optionList);
        optionsMoveStrong.show();//弹出选择器
    }

    /**
     * The device stores motion sensitivity as a number, but the picker has three rows, so the
     * stored value is placed in a row before the picker opens.
     */
    private void initOptionsMoveStrong() {
        //10:高  5：中  1:底
        int motion_sensitivity = 1;
        try {
            motion_sensitivity = paramObj.getInt("motion_sensitivity");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Below 5 goes to row 2 (low), 5 or 6 to row 1 (middle), and above 6 to row 0 (high). For
        // example, a stored 7 presets high and a stored 3 presets low. A missing key keeps the
        // default 1, which lands on row 2.
        if (motion_sensitivity < 5) {
            motion_sensitivity = 2;
        } else if (motion_sensitivity == 5 || motion_sensitivity == 6) {
            motion_sensitivity = 1;
        } else if (motion_sensitivity > 6) {
            motion_sensitivity = 0;
        }

        optionsMoveStrong = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3, View v) {

            }
        }).setCancelText(getTextString(R.string.dialog_cancle_lable))//取消按钮文字
                .setSubmitText(getTextString(R.string.dialog_ok_lable))//确认按钮文字
                .setTitleText(getTextString(R.string.setting_alarm_move_strong_lable))//标题
                .setContentTextSize(22)//滚轮文字大小
                .setSelectOptions(motion_sensitivity)
                .build();

        optionsMoveStrong.setFuntionListener(new OptionsPickerView.OnFuntionListener() {
            @Override
            public void done(int[] options1) {
                String tx = optionList.get(options1[0]).getPickerViewText();
                move_strong_tv.setText(tx);
                int motion_sensitivity;
                // Each row is written back as one value: row 0 becomes 10, row 1 becomes 5, and
                // any other row becomes 1. Each value falls back into the same bucket on the next
                // load, so 10 reads high, 5 middle and 1 low.
                switch (options1[0]) {
                    case 0:
                        motion_sensitivity = 10;
                        break;
                    case 1:
                        motion_sensitivity = 5;
                        break;
                    default:
                        motion_sensitivity = 1;
                        break;
                }
                if (paramObj != null) {
                    try {
                        paramObj.put("motion_sensitivity", motion_sensitivity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        optionsMoveStrong.setPicker(optionList);
        optionsMoveStrong.show();//弹出选择器
    }

    /**
     * Closes the whole hosting activity, not just this fragment, and needs context to be an
     * Activity for the cast.
     */
    @Override
    public void back() {
        ((Activity) context).finish();
    }

    /**
     * Only the alarm get key is handled here, and results for other parameter keys are ignored.
     */
    @Override
    public void onGetParamResult(final long paramKey, final String param) {
        if (paramKey == CameraContants.ParamKey.GET_ALARM_PARAM_KEY) {
            onShowAlarmResult(param);
        }
    }

    /**
     * Posted to the UI thread because it touches the dialog, shows toasts and finishes the
     * activity. Result 1 shows success and 0 shows failure, any other value shows no toast, and
     * the activity closes in every case.
     */
    @Override
    public void onSetParamResult(final long paramKey, final int result) {
        if (paramKey == CameraContants.ParamKey.SET_ALARM_PARAM_KEY) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    if (result == 1) {
                        showToast(getTextString(R.string.setting_set_suc));
                    } else if (result == 0) {
                        showToast(getTextString(R.string.setting_set_fail));
                    }
                    back();
                }
            });
        }
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }

    /**
     * Parses on the calling thread, stores the result in paramObj, then fills the widgets on the
     * UI thread. An empty string leaves paramObj and the loading dialog as they were. Unparsable
     * JSON is printed, and paramObj keeps its previous value.
     */
    public void onShowAlarmResult(final String param) {
        if (!TextUtils.isEmpty(param)) {
            try {
                // paramObj is assigned before the UI post, so a toggle clicked before the widgets
                // are filled already edits this new object.
                paramObj = new JSONObject(param);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is hidden before any key is read, so it closes even when a
                        // required key turns out to be missing.
                        hideProgressDialog();
                        try {
                            LogUtil.printLog("param == " + param);
                            // Each of these ten getInt calls throws if its key is missing, and
                            // that skips every widget update after it in this block.
                            int motion_armed = paramObj.getInt("motion_armed");
                            int motion_sensitivity = paramObj.getInt("motion_sensitivity");
                            int input_armed = paramObj.getInt("input_armed");
                            int ioin_level = paramObj.getInt("ioin_level");
                            int iolinkage = paramObj.getInt("iolinkage");
                            int iolinkage_level = paramObj.getInt("iolinkage_level");
                            int record = paramObj.getInt("record");
                            int alarm_audio = paramObj.getInt("alarm_audio");
                            int pirenable = paramObj.getInt("pirenable");
                            int mail = paramObj.getInt("mail");
                            // alarmcleartime is the one optional key. When it is absent, the field
                            // keeps whatever text it already had.
                            if (paramObj.has("alarmcleartime")) {
                                int alarmcleartime = paramObj.getInt("alarmcleartime");
                                LogUtil.printLog("alarmcleartime == " + alarmcleartime);
                                clear_time_et.setText(""+alarmcleartime);
                            }
                            // Uses the same device-type rule as initView, repeated so that the
                            // label and sensitivity row are right once motion is shown as armed.
                            if (motion_armed == 0) {
                                move_strong_view.setVisibility(View.GONE);
                                move_cb.setChecked(false);
                            } else {
                                if (camera != null) {
                                    if (camera.getCameraBean().getDeviceType() == 5) {
                                        move_txt.setText(getTextString(R.string.setting_alarm_move_lable1));
                                        move_strong_view.setVisibility(View.GONE);
                                    } else if (camera.getCameraBean().getDeviceType() == 6) {
                                        move_txt.setText(getTextString(R.string.setting_alarm_move_lable2));
                                        move_strong_view.setVisibility(View.GONE);
                                    } else {
                                        move_txt.setText(getTextString(R.string.setting_alarm_move_lable));
                                        move_strong_view.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    move_strong_view.setVisibility(View.VISIBLE);
                                }
                                move_cb.setChecked(true);
                            }
                            // Uses the same buckets as initOptionsMoveStrong, so for example 3
                            // reads low, 6 middle and 8 high.
                            if (motion_sensitivity < 5) {
                                move_strong_tv.setText(getTextString(R.string.setting_alerm_audio_levellow));
                            } else if (motion_sensitivity == 5 || motion_sensitivity == 6) {
                                move_strong_tv.setText(getTextString(R.string.setting_alerm_audio_levelmiddle));
                            } else if (motion_sensitivity > 6) {
                                move_strong_tv.setText(getTextString(R.string.setting_alerm_audio_levelhigh));
                            }
                            if (input_armed == 0) {
                                io_strong_view.setVisibility(View.GONE);
                                io_cb.setChecked(false);
                            } else {
                                io_strong_view.setVisibility(View.VISIBLE);
                                io_cb.setChecked(true);
                            }
                            // Any non-zero level is shown as high.
                            if (ioin_level == 0) {
                                io_strong_tv.setText(getResources().getString(R.string.setting_alerm_ioin_level_low));
                            } else {
                                io_strong_tv.setText(getResources().getString(R.string.setting_alerm_ioin_level_high));
                            }

                            // Only the exact value 1 checks PIR, record or mail, and any other
                            // value unchecks them.
                            if (pirenable == 1) {
                                pir_cb.setChecked(true);
                            } else {
                                pir_cb.setChecked(false);
                            }

                            // 0 means off, and 1, 2 and 3 show high, middle and low. Any other
                            // non-zero value checks the box and shows the row but leaves the label
                            // text unchanged.
                            if (alarm_audio == 0) {
                                voice_cb.setChecked(false);
                                voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelforbid));
                                voice_strong_view.setVisibility(View.GONE);
                            } else {
                                voice_cb.setChecked(true);
                                voice_strong_view.setVisibility(View.VISIBLE);
                                switch (alarm_audio) {
                                    case 1:
                                        voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelhigh));
                                        break;
                                    case 2:
                                        voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelmiddle));
                                        break;
                                    case 3:
                                        voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levellow));
                                        break;
                                }
                            }
                            if (record == 1) {
                                record_cb.setChecked(true);
                            } else {
                                record_cb.setChecked(false);
                            }
                            if (mail == 1) {
                                mail_cb.setChecked(true);
                            } else {
                                mail_cb.setChecked(false);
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
    }
}
