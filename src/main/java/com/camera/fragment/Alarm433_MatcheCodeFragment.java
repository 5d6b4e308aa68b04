/*
 * Runs the 433 alarm pairing screen: it reads the target zone, sit, type and name from its JSON
 * argument, binds the presenter to the camera, and one second after the view appears sends a match
 * request. In parallel a 30-step countdown polls the device's alarm list on every tick. The poll
 * answer arrives in onGetParamResult, which looks for the chosen zone and sit entry and marks
 * success when its code is 2. Success plays a prompt and either closes or opens the preset screen.
 * If the countdown reaches zero first, it plays the failure prompt and opens the fail screen.
 */
package com.camera.fragment;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.utils.ImageAnim;
import com.camera.view.ICameraSettingView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alarm433_MatcheCodeFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener,
        ICameraSettingView {

    public Alarm433_MatcheCodeFragment() {
        // Required empty public constructor
    }

    /**
     * param is the raw JSON argument string; the same string is passed on unchanged to the preset
     * or fail screen.
     */
    private String camID;
    private String param;

    /**
     * zone and sit pick the slot being paired; the result callback compares them against array
     * positions in the device's list.
     */
    private int zone;
    private int sit;
    private int alarm433Type;
    private String alarm433name;

    private TextView time_tv;
    private ImageView match_anim_iv;
    private ImageAnim animationDrawable;

    private int[] imgResID = {R.mipmap.alarm433_match_anm1, R.mipmap.alarm433_match_anm2, R.mipmap.alarm433_match_anm3};

    /**
     * isMatchSuc is written by the result callback and read by the countdown, and once true the
     * countdown stops rescheduling; isPlayStart lets the start prompt play only once.
     */
    private boolean isMatchSuc = false;
    private boolean isPlayStart = false;

    private SoundPool pool;
    private Map<String, Integer> poolMap;

    /**
     * Bound to the looper of the thread that constructs the fragment. Message 0 sends the match
     * request and message 1 finishes the host activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                sendCode();
            } else if (msg.what == 1) {
                LogUtil.printLog("+++++++++++++++finish+++++++++++++++++++");
                ((Activity) context).finish();
            }
        }
    };

    /**
     * Seconds left, shown in time_tv with an "s" suffix.
     */
    int time = 30;

    /**
     * The first tick comes 1 s after initView and each later one 1.2 s after the last, so 30
     * reaches 0 on the 30th tick (at 1 + 29 × 1.2 = 35.8 s), and the zero branch runs on the tick
     * after that, at 37 s.
     */
    private Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (time == 0) {
                if (!isMatchSuc) {
                    pool.play(poolMap.get("fail"), 1, 1, 0, 0, 1);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    openActicity(param, CommonActivity.class, "com.camera.fragment.Alarm433_MatcheCodeFailFragment");
                    back();
                } else {
                    openActicity(param, CommonActivity.class, "com.camera.fragment.Alarm433_PresetFragment");
                    back();
                }
            } else {
                // Until success, each tick lowers the count, asks the presenter for the alarm list
                // and queues the next tick.
                if (!isMatchSuc) {
                    time--;
                    time_tv.setText(time + "s");
                    mPresenter.getAlarm433List();
                    timeHandler.sendEmptyMessageDelayed(0, 1200);
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        param = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Alarm433_MatcheCodeFragment param::" + param);
        // An empty param finishes the activity; the presenter then has no camera.
        if (TextUtils.isEmpty(param)) {
            back();
            return;
        }

        // A missing key throws, and the fields after it keep their defaults (0 or null).
        try {
            JSONObject obj = new JSONObject(param);
            camID = obj.getString("camID");
            zone = obj.getInt("zone");
            sit = obj.getInt("sit");
            alarm433Type = obj.getInt("type");
            alarm433name = obj.getString("alarm433name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mPresenter.initPresenter(camID);

    }

    /**
     * The SoundPool allows up to 3 streams on the music stream. Each prompt's load id is stored
     * under "start", "suc" or "fail" for later play calls.
     */
    private void initAudioPlay() {
        poolMap = new HashMap<>();
        pool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        if (context == null) {
            LogUtil.printLog("+++++++++++++null+++++++++++++");
        } else {
            // Chinese prompts are used when the default locale's language is zh; any other
            // language gets the English set.
            if (Locale.getDefault().getLanguage().equals("zh") ||
                    Locale.getDefault().getLanguage().equals("zh_CN")) {
                poolMap.put("start", pool.load(context, R.raw.alarm433_preseed_btn_cn, 1));
                poolMap.put("suc", pool.load(context, R.raw.alarm433_match_suc_cn, 1));
                poolMap.put("fail", pool.load(context, R.raw.alarm433_match_fail_cn, 1));
            } else {
                poolMap.put("start", pool.load(context, R.raw.alarm433_preseed_btn_en, 1));
                poolMap.put("suc", pool.load(context, R.raw.alarm433_match_suc_en, 1));
                poolMap.put("fail", pool.load(context, R.raw.alarm433_match_fail_en, 1));
            }
            // The listener runs once per loaded clip. The first callback, whichever clip it
            // reports, plays "start", and the flag stops later callbacks from playing it again.
            pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (!isPlayStart) {
                        isPlayStart = true;
                        pool.play(poolMap.get("start"), 1, 1, 0, 0, 1);
                    }
                }
            });
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.alarm433_matche_code_screen, container, false);

        // initView starts the animation and schedules the first countdown tick at 1 s, and the
        // match request is queued for the same 1 s delay.
        initView(view);
        autoSetAudioVolumn(0.6f);
        initAudioPlay();
        handler.sendEmptyMessageDelayed(0, 1000);

        return view;
    }

    /**
     * Builds the match request from the fields parsed in onCreate, with clearAll fixed at 0, and
     * hands it to the presenter as a JSON string.
     */
    private void sendCode() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("zone", zone);
            obj.put("sit", sit);
            obj.put("clearAll", 0);
            // The argument's "type" value is sent under the key "alarm433type".
            obj.put("alarm433type", alarm433Type);
            obj.put("alarm433name", alarm433name);
            LogUtil.printLog("set param == " + obj.toString());
            mPresenter.setAlarm433MatchCode(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAnimation();
        stopAudio();
        // The pending match request and countdown tick are removed; stopAudio sets pool to null, so
        // a late tick reaching pool.play would throw.
        handler.removeMessages(0);
        timeHandler.removeMessages(0);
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
        header_bar.setTitleText(getTextString(R.string.alarm433_match_code));
        header_bar.setClickListener(this);

        match_anim_iv = (ImageView) view.findViewById(R.id.match_anim_iv);
        time_tv = (TextView) view.findViewById(R.id.time_tv);

        time_tv.setText(time + "s");
        startAnimation();

        timeHandler.sendEmptyMessageDelayed(0, 1000);

    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    /**
     * Only alarm-list answers are handled, and only until a match is found. Every later poll
     * answer that arrives after success is ignored.
     */
    @Override
    public void onGetParamResult(long paramKey, String param) {
        if (paramKey == CameraContants.ParamKey.GET_ALARM_CAM_LIST_PARAM_KEY) {
            if (!isMatchSuc) {
                try {
                    JSONObject obj = new JSONObject(param);
                    JSONArray zoneArr = obj.getJSONArray("zone");
                    // Position i in the zone array and j in its sit array are the zone and sit
                    // numbers compared below. For example, zone 1, sit 2 matches
                    // zoneArr[1].sit[2].
                    for (int i = 0; i < zoneArr.length(); i++) {
                        JSONObject zoneObj = zoneArr.getJSONObject(i);
                        JSONArray sitArr = zoneObj.getJSONArray("sit");
                        for (int j = 0; j < sitArr.length(); j++) {
                            // Each sit entry must carry alarm433type, code, ptz, alarm_audio and
                            // key; getInt or getString throws on a missing one, and the catch ends
                            // the whole scan.
                            JSONObject sitObj = sitArr.getJSONObject(j);
                            int alarm433type = sitObj.getInt("alarm433type");
                            int code = sitObj.getInt("code");
                            int ptz = sitObj.getInt("ptz");
                            int alarm_audio = sitObj.getInt("alarm_audio");
                            String key = sitObj.getString("key");

                            if ((zone == i) && (sit == j) && (code == 2)) {
                                LogUtil.printLog("+++++++++++++++配对成功+++++++++++++");
                                pool.play(poolMap.get("suc"), 1, 1, 0, 0, 1);
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Setting the flag and removing queued ticks ends the countdown so
                                // the fail branch cannot run.
                                isMatchSuc = true;
                                timeHandler.removeMessages(0);

                                // BF and CF sensor types just close the screen, and every other
                                // type opens the preset screen first.
                                if(alarm433type == CameraContants.Alarm433Type.ALARM433_BF || alarm433type == CameraContants.Alarm433Type.ALARM433_CF) {
                                    back();
                                }else {
                                    // this.param is the fragment's argument string; the bare name
                                    // param here is the method's result JSON.
                                    openActicity(this.param, CommonActivity.class, "com.camera.fragment.Alarm433_PresetFragment");
                                    back();
                                }

                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }

    }

    @Override
    public void onSetParamResult(long paramKey, int result) {

    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }


    /**
     * Starts ImageAnim on the match image with the three frame resources and an interval argument
     * of 400.
     */
    private void startAnimation() {
        animationDrawable = new ImageAnim();
        animationDrawable.startAnim(match_anim_iv, imgResID, 400);
    }

    /**
     * The null check covers a fragment destroyed before initView created the animation.
     */
    private void stopAnimation() {
        if (animationDrawable != null) {
            animationDrawable.stopAnim();
        }
    }

    /**
     * Releasing and nulling the pool makes a second call do nothing.
     */
    public void stopAudio() {
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }
}
