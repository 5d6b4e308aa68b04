/*
 * Edits an SD card's recording settings and formats the card through the presenter. onCreateView
 * starts a pool task that asks for the card values about once a second until isStop is cleared by
 * onDestroy or back. The first reply becomes paramObj and fills every control; later replies
 * refresh only capacity and status, so edits made since are kept. Checkbox clicks write fields
 * into paramObj, and Done sends it and leaves on the result. Formatting starts after a
 * confirmation and runs a countdown on timeHandler, during which poll replies only update
 * sd_status.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;
import com.threadpool.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>功能描述:</strong><br>
 * sd卡设置界面
 */
public class Setting_SdCardFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter>
        implements SwipeRefreshLayout.OnRefreshListener, HeaderBar.OnHeaderBarClickListener, ICameraSettingView, View.OnClickListener {
    /**
     * Together with tv_message_toast, this shows the countdown text that onDialogOK sets.
     */
    private View toast_view;
    private TextView tv_message_toast;
    private String camID;
    private SwipeRefreshLayout flesh_view;
    private TextView capacity_tv;
    private TextView sdcard_status_tv;
    private CheckBox record_fg_cb;
    private CheckBox record_voice_cb;
    private CheckBox record_time_cb;
    private EditText record_time_len_et;
    private Button format_btn;
    private Button done_btn;
    /**
     * Built from the first reply only and edited in place. onClick ignores every control while it
     * is null.
     */
    private JSONObject paramObj;
    private boolean isFormat = false;
    private boolean isFormat1 = false;
    /**
     * Loop condition of the polling task. It is read on the pool thread and cleared on the UI
     * thread.
     */
    private boolean isStop = true;
    /**
     * Set by done and cleared only when the save result arrives; while set, poll replies are
     * dropped.
     */
    private boolean isDone = false;
    /**
     * False until a reply has been drawn. Once true, replies no longer replace paramObj.
     */
    private boolean isFrist = false;

    /**
     * Last card status. onDialogOK sets it to 4, and the countdown's check at 30 seconds ends
     * early on 1 or 2.
     */
    private int sd_status = 0;

    private View record_tiems_set_view;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        if (TextUtils.isEmpty(camID)) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_sdcard_screen, container, false);
        initView(view);
        mPresenter.initPresenter(camID);
        // The task keeps asking for the whole life of the screen, not just until the first reply.
        // Each reply reaches onGetParamResult and then onShowSdCardResult on this pool thread.
        ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                while (isStop) {
                    mPresenter.getSdCardParam();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop sees this at its next check, so at most one more request is made.
        isStop = false;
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
     * 功能描述：初始化控件
     */
    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_sdcard_set));
        header_bar.setClickListener(this);
        flesh_view = (SwipeRefreshLayout) view.findViewById(R.id.flesh_view);
        flesh_view.setOnRefreshListener(this);
        flesh_view.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        capacity_tv = (TextView) view.findViewById(R.id.capacity_tv);
        sdcard_status_tv = (TextView) view.findViewById(R.id.sdcard_status_tv);
        record_fg_cb = (CheckBox) view.findViewById(R.id.record_fg_cb);
        record_voice_cb = (CheckBox) view.findViewById(R.id.record_voice_cb);
        record_time_cb = (CheckBox) view.findViewById(R.id.record_time_cb);
        format_btn = (Button) view.findViewById(R.id.format_btn);
        done_btn = (Button) view.findViewById(R.id.done_btn);
        record_time_len_et = (EditText) view.findViewById(R.id.record_time_len_et);
        record_tiems_set_view = view.findViewById(R.id.record_tiems_set_view);
        // Hidden by the first reply that onShowSdCardResult draws.
        showProgressDialog(getTextString(R.string.setting_load_data));


        toast_view = view.findViewById(R.id.toast_view);
        tv_message_toast = (TextView) view.findViewById(R.id.tv_message_toast);

        record_fg_cb.setOnClickListener(this);
        record_voice_cb.setOnClickListener(this);
        record_time_cb.setOnClickListener(this);
        format_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);

        record_tiems_set_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Until the first reply arrives there is no paramObj to edit or send, so Done and format
        // do nothing either.
        if (paramObj == null) {
            return;
        }
        if (id == R.id.format_btn) {
            if (paramObj != null) {
                // Asks for confirmation first; the format itself is started in onDialogOK.
                showDialog(getTextString(R.string.setting_sdcard_format_toast_msg),
                        null, 0);
            }
        } else if (id == R.id.record_fg_cb) {
            try {
                // Checked writes 1 and unchecked writes 0. The camera gets these only when Done
                // sends paramObj.
                if (record_fg_cb.isChecked()) {
                    paramObj.put("record_cover", 1);
                } else {
                    paramObj.put("record_cover", 0);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.record_voice_cb) {
            try {
                if (record_voice_cb.isChecked()) {
                    paramObj.put("record_audio", 1);
                } else {
                    paramObj.put("record_audio", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (id == R.id.record_time_cb) {
            try {
                if (record_time_cb.isChecked()) {
                    paramObj.put("time_schedule_enable", 1);
                } else {
                    paramObj.put("time_schedule_enable", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (id == R.id.done_btn) {
            done();
        } else if (id == R.id.record_tiems_set_view) {
            // Opens a separate screen for this camera; schedule editing is done there, not in
            // paramObj here.
            openActicity(camID, CommonActivity.class, "com.camera.fragment.Setting_RecordTimeSetFragment");
        }
    }

    @Override
    protected void onDialogOK(BCamera camera, int optTag) {
        // Restarts the countdown at 60, and the first message is built from that value.
        time = 60;
        String msg = getTextString(R.string.setting_set_sd_format_show1);
        String toastMsg = String.format(msg, time);
        initProgressDialogView();
        showCustomProgressDialog(toastMsg);
        tv_message_toast.setText(toastMsg);
        // Its result comes back through onSetParamResult under the format key.
        mPresenter.formartSdcard();
        // isFormat lets the 8228 format result pass silently. isFormat1 stops poll replies from
        // updating the screen while the countdown runs.
        isFormat = true;
        isFormat1 = true;

        // Shows status 4 at once, the same text showSdCardStatus uses for 4.
        sd_status = 4;
        sdcard_status_tv.setText(getResources().getString(R.string.setting_dcard_status4));
        // The first countdown tick comes one second later; each tick posts the next.
        timeHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void back() {
        // Stops the polling loop before the activity goes away.
        isStop = false;
        ((Activity) context).finish();
    }


    @Override
    public void onGetParamResult(long paramKey, String param) {
        if (paramKey == CameraContants.ParamKey.GET_RECORDSCH_PARAM_KEY) {
            onShowSdCardResult(param);
        }
    }


    @Override
    public void onSetParamResult(long paramKey, final int result) {
        // The save and format results share this path; the format result is swallowed as described
        // in onDialogOK.
        if (paramKey == CameraContants.ParamKey.SET_RECORDSCH_PARAM_KEY || paramKey == CameraContants.ParamKey.SET_SDFORMAT_PARAM_KEY) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isFormat) {
                        isFormat = false;
                    } else {
                        hideProgressDialog();
                        // 1 gives the success toast, 0 the failure toast, and any other value no
                        // toast; the screen then closes.
                        if (result == 1) {
                            showToast(getTextString(R.string.setting_set_suc));
                        } else if (result == 0) {
                            showToast(getTextString(R.string.setting_set_fail));
                        }
                        isDone = false;
                        back();
                    }
                }
            });

        }
    }


    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }


    /**
     * Runs on the polling thread, or on the thread that delivers the reply to a manual refresh.
     */
    public void onShowSdCardResult(final String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        // While formatting, or after Done is pressed, poll replies are dropped; a reply while
        // formatting only gives the countdown the card status. isDone is cleared only by the save
        // result.
        if (isFormat1) {
            try {
                sd_status = new JSONObject(param).getInt("sdcard_status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        if (isDone) {
            return;
        }
        try {
            // paramObj is replaced only before the first reply has been drawn, and it is set here,
            // before the UI post, so clicks can edit it at once.
            if (!isFrist) {
                paramObj = new JSONObject(param);
            }

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every drawn reply hides the loading dialog, including the first one from
                    // initView.
                    hideProgressDialog();
                    try {
                        LogUtil.printLog("param == " + param);
                        if (isFrist) {
                            JSONObject obj = new JSONObject(param);
                            // Later replies are read again only for display: all six keys must be
                            // present, but only capacity and status are shown.
                            final int sdcard_totalsize = obj.getInt("sdcard_totalsize");

                            final int sdcard_status = obj.getInt("sdcard_status");
                            final int record_cover = obj.getInt("record_cover");
                            final int record_audio = obj.getInt("record_audio");
                            final int time_schedule_enable = obj.getInt("time_schedule_enable");
                            final int record_time = obj.getInt("record_time");

                            // The capacity value gets an "M" suffix, so 7580 shows as "7580M".
                            capacity_tv.setText(sdcard_totalsize + "M");
                            try {
                                showSdCardStatus(sdcard_status);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            final int sdcard_totalsize = paramObj.getInt("sdcard_totalsize");
                            final int sdcard_status = paramObj.getInt("sdcard_status");
                            final int record_cover = paramObj.getInt("record_cover");
                            final int record_audio = paramObj.getInt("record_audio");
                            final int time_schedule_enable = paramObj.getInt("time_schedule_enable");
                            final int record_time = paramObj.getInt("record_time");

                            LogUtil.printLog("sd status == " + sdcard_status);
                            // Past the first reply, sd_status is written only by replies that come
                            // while formatting, which the countdown's 30-second check reads.
                            sd_status = sdcard_status;

                            capacity_tv.setText(sdcard_totalsize + "M");
                            showSdCardStatus(sdcard_status);
                            record_time_len_et.setText(record_time + "");

                            if (record_cover == 1) {
                                record_fg_cb.setChecked(true);
                            } else {
                                record_fg_cb.setChecked(false);
                            }
                            if (record_audio == 1) {
                                record_voice_cb.setChecked(true);
                            } else {
                                record_voice_cb.setChecked(false);
                            }
                            if (time_schedule_enable == 1) {
                                record_time_cb.setChecked(true);
                            } else {
                                record_time_cb.setChecked(false);
                            }
                        }
                        // This is reached only if no key was missing; otherwise isFrist stays
                        // false and the next reply replaces paramObj again.
                        isFrist = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Countdown seconds, shared by onDialogOK and timeHandler.
     */
    int time = 60;

    /**
     * Each message is one tick, about a second apart. Trace from 60: ticks count down to 30 over
     * about 31 seconds, then one check of sd_status. On 1 or 2 the format ends early; otherwise
     * the count goes on and ends on the tick where time is 1, about 60 seconds after the start.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ending clears isFormat1 so poll replies update the screen again, and resets time for
            // the next format.
            if (time == 1) {
                hideProgressDialog();
                isFormat1 = false;
                time = 60;
                showToast(getTextString(R.string.setting_sdcard_format_show2));
            } else if (time == 30) {
                // Any status other than 1 or 2 keeps counting.
                if (sd_status == 2 || sd_status == 1) {
                    hideProgressDialog();
                    isFormat1 = false;
                    time = 60;
                    showToast(getTextString(R.string.setting_sdcard_format_show2));
                } else {
                    time--;
                    String showMsg = getTextString(R.string.setting_set_sd_format_show1);
                    String toastMsg = String.format(showMsg, time);
                    if (tvMessage != null) {
                        tvMessage.setText(toastMsg);
                    }
                    timeHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else {
                time--;
                String showMsg = getTextString(R.string.setting_set_sd_format_show1);
                String toastMsg = String.format(showMsg, time);
                if (tvMessage != null) {
                    tvMessage.setText(toastMsg);
                }
                timeHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * 功能描述：显示Sdcard状态
     */
    private void showSdCardStatus(int status) {
        // Values 1 to 4 each have their own text; 0 and every other value share the fifth text.
        if (status == 1) {
            sdcard_status_tv.setText(getResources().getString(R.string.setting_dcard_status1));
        } else if (status == 2) {
            sdcard_status_tv.setText(getResources().getString(R.string.setting_dcard_status2));
        } else if (status == 3) {
            sdcard_status_tv.setText(getResources().getString(R.string.setting_dcard_status3));
        } else if (status == 4) {
            sdcard_status_tv.setText(getResources().getString(R.string.setting_dcard_status4));
        } else {
            sdcard_status_tv.setText(getResources().getString(R.string.setting_dcard_status5));
        }

    }

    /**
     * paramObj is not null here, since onClick, the only caller shown, returns before reaching
     * this while it is null.
     */
    public void done() {
        isDone = true;
        showProgressDialog(getTextString(R.string.setting_set_sd_toast));
        mPresenter.setSdCardParam(paramObj.toString());
    }

    /**
     * Stops the refresh spinner after a fixed delay, whether or not a reply has come.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            flesh_view.setRefreshing(false);
        }
    };

    @Override
    public void onRefresh() {
        // A manual refresh sends one extra request next to the polling, and its reply takes the
        // same path.
        if (!TextUtils.isEmpty(camID)) {
            mPresenter.getSdCardParam();
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }
}
