/*
 * Plays a live doorbell camera stream in a GLSurfaceView and drives listening, push-to-talk,
 * snapshots, recording and resolution changes through a CameraPlayPresenter. onCreate finds the
 * camera for the handle in the intent; when it exists, initView wires the views, renderer listener
 * and touch handlers, starts playback through the presenter and turns sound on a second later.
 * Shared flags (isLoadComplete, isPlayAudio, isRecorder, isFull, isShowFunBar) keep icons, visible
 * bars and presenter calls in step. Recording starts on a poolExecutor worker and reports back
 * through the recordTimer handler, so UI changes stay on the main thread. Portrait shows a shorter
 * video under the header, while landscape fills the screen and a tap toggles the bottom bar.
 */
package com.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.camera.bean.OptionBean;
import com.camera.component.HeaderBar;
import com.camera.component.ShaderRender;
import com.camera.presenter.CameraPlayPresenter;
import com.camera.utils.CommonUtils;
import com.camera.utils.ImageAnim;
import com.camera.view.ICameraPlayView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view, as the click listener for every control button, and as the
 * listener for the GestureDetector built in onCreate, which delivers single taps to onSingleTapUp.
 */
public class CameraDoorBellPlayActivity extends MvpBaseActivity<ICameraPlayView, CameraPlayPresenter> implements ICameraPlayView, View.OnClickListener {

    private BCamera camera;
    /**
     * Read from the intent extra "camHandler", defaulting to -1; with -1 or no matching camera the
     * activity finishes in onCreate.
     */
    private long camHandler;
    private GLSurfaceView db_gls_view;
    private ShaderRender render;
    private ImageView db_audio_iv, db_takeimg_iv, db_record_iv,
            db_resolution_iv, db_horizontal_iv, db_talk_iv, talk_iv, audio_iv;
    private View bottom_bar_view, audio_btn, record_btn, takeimg_btn, resolution_btn, vert_btn, vert_view;
    private Animation showBottomAnim, hideBottomAnim, talk_hide_anim, talk_show_anim;
    private ImageAnim anim;
    /**
     * Frames that ImageAnim cycles every 200 ms on db_talk_iv while that talk button is held.
     */
    private int[] imgResId = {R.mipmap.db_talk1, R.mipmap.db_talk2, R.mipmap.db_talk3, R.mipmap.db_talk4};
    private List<OptionBean> optionList = new ArrayList<>();
    private OptionsPickerView optionsView;
    private MediaPlayer mediaPlayer;

    private TextView camera_status_txt, record_timeer_txt;

    /**
     * Set by the first frame's loadComplete callback; until then touches on the video are ignored.
     * A resolution change sets it back to false so the next loadComplete records the new frame
     * size.
     */
    private boolean isLoadComplete = false;
    /**
     * Whether camera sound should be playing; it also decides whether sound is restarted after a
     * resolution change.
     */
    private boolean isPlayAudio = false;
    private boolean isShowFunBar;
    private boolean isRecorder = false;
    private String recordPath;

    /**
     * Index into optionList, where 0 is the high option and 1 the middle one; it preselects the
     * picker and is compared with each new choice.
     */
    private int resolution = 1;

    private GestureDetector mGesture;

    /**
     * Measured once in initView; the portrait video height is derived from it, e.g. 1920 px gives
     * 1920 / 2 - 150 = 810 px.
     */
    private int screenH;
    private boolean isFull = false;

    /**
     * Runs once, 1000 ms after initView, to turn camera sound on. It updates db_audio_iv but not
     * audio_iv.
     */
    private Handler openAudioHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            isPlayAudio = true;
            db_audio_iv.setImageResource(R.mipmap.db_audio_open_normal);
            mPresenter.playAudio();
        }
    };

    /**
     * Posted 2000 ms after a resolution change while sound was on, to restart audio; isPlayAudio
     * and the icons are left unchanged.
     */
    private Handler setResolutionHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPresenter.playAudio();
        }
    };

    /**
     * Frame size from the first loadComplete, passed to startRecord; both stay 0 until a frame has
     * arrived.
     */
    private int videoHigth, videoWidth;

    @Override
    protected CameraPlayPresenter createPresenter() {
        return new CameraPlayPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_doorbell_play_screen);
        camHandler = getIntent().getLongExtra("camHandler", -1);
        camera = CameraManager.getDeviceManager(getApplicationContext()).getCamera(camHandler);
        // With no camera the activity finishes before initView runs, so no views, listeners or
        // receiver are set up.
        if (camera == null) {
            finish();
        } else {
            // Marks the camera as playing; onDestroy clears the flag again.
            camera.setPlaying(true);
            LogUtil.printLog("CameraPlayActivity0 camHandler == " + camHandler);
            if (camHandler != -1) {
                initView();
                // initView has already run at this point; if the presenter reports no attached
                // view, the activity finishes instead of acquiring power and building the gesture
                // detector.
                if (mPresenter.getIView() != null) {
                    // Matched by the relesePower call in onDestroy.
                    acquirePower();
                    // Only created here; the video touch listener feeds it events once
                    // isLoadComplete is true.
                    mGesture = new GestureDetector(this);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.setPlaying(false);
        }
        // The receiver unregistered below is the one registered in initView, which does not run
        // when the handle has no camera.
        mPresenter.onDestory();
        relesePower();
        if (headSetPlugListenner != null) {
            unregisterReceiver(headSetPlugListenner);
        }
    }

    /**
     * Requires camera to be non-null, which onCreate checks. It ends by starting playback through
     * the presenter with the renderer and scheduling sound one second later.
     */
    private void initView() {
        //注册耳机
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Headset plug broadcasts are received from here on, until onDestroy unregisters the
        // receiver.
        registerReceiver(headSetPlugListenner, filter);

        //设置声音大小
        autoSetAudioVolumn(0.8f);

        //设置头部工具栏
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(camera.getCameraBean().getDevName());
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                // Leaving through the header is refused while recording, the same rule onKeyDown
                // applies to the back key.
                if (isRecorder) {
                    showToast(getTextString(R.string.camera_record_show));
                } else {
                    finish();
                }
            }
        });

        db_gls_view = (GLSurfaceView) findViewById(R.id.db_gls_view);
        // GLSurfaceView accepts setRenderer only once, so the renderer is built and attached a
        // single time per activity.
        render = new ShaderRender(db_gls_view);
        db_gls_view.setRenderer(render);

        vert_view = findViewById(R.id.vert_view);
        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        record_timeer_txt = (TextView) findViewById(R.id.record_timeer_txt);
        db_audio_iv = (ImageView) findViewById(R.id.db_audio_iv);
        db_takeimg_iv = (ImageView) findViewById(R.id.db_takeimg_iv);
        db_record_iv = (ImageView) findViewById(R.id.db_record_iv);
        db_resolution_iv = (ImageView) findViewById(R.id.db_resolution_iv);
        db_talk_iv = (ImageView) findViewById(R.id.db_talk_iv);
        db_horizontal_iv = (ImageView) findViewById(R.id.db_horizontal_iv);

        bottom_bar_view = findViewById(R.id.bottom_bar_view);
        showBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
        hideBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);
        talk_hide_anim = AnimationUtils.loadAnimation(this, R.anim.my_scale_action2);
        talk_show_anim = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);

        //竖屏按钮
        audio_btn = findViewById(R.id.audio_btn);
        audio_btn.setOnClickListener(this);
        takeimg_btn = findViewById(R.id.takeimg_btn);
        takeimg_btn.setOnClickListener(this);
        record_btn = findViewById(R.id.record_btn);
        record_btn.setOnClickListener(this);
        resolution_btn = findViewById(R.id.resolution_btn);
        resolution_btn.setOnClickListener(this);

        audio_iv = (ImageView) findViewById(R.id.audio_iv);
        talk_iv = (ImageView) findViewById(R.id.talk_iv);
        vert_btn = findViewById(R.id.vert_btn);
        vert_btn.setOnClickListener(this);

        // The landscape bar icons and the portrait buttons share onClick branches, so each action
        // behaves the same in both layouts.
        db_audio_iv.setOnClickListener(this);
        db_takeimg_iv.setOnClickListener(this);
        db_record_iv.setOnClickListener(this);
        db_resolution_iv.setOnClickListener(this);
        db_horizontal_iv.setOnClickListener(this);

        setRenderListener();
        setOnTouchListener();

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenH = metric.heightPixels;
        // Starts in portrait size; full screen uses MATCH_PARENT instead.
        changeViewSize(screenH / 2 - 150);

        // The presenter draws into render; frames then trigger the loadComplete callback set just
        // above.
        mPresenter.initCameraPlay(camHandler, render);

        openAudioHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Builds a new ImageAnim on each press and keeps only the latest in anim, which stopAnimation
     * stops.
     */
    private void startAnimation() {
        if (db_talk_iv != null) {
            anim = new ImageAnim();
            anim.startAnim(db_talk_iv, imgResId, 200);
        }
    }

    private void stopAnimation() {
        if (anim != null) {
            anim.stopAnim();
        }
    }

    private void setRenderListener() {

        render.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int size, int width, int height) {
                // Acts once per load: the first frame stores the size and hides the status text.
                // The callback may come off the main thread, so the view change goes through
                // runOnUiThread.
                if (!isLoadComplete) {
                    videoHigth = height;
                    videoWidth = width;
                    isLoadComplete = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideOnlineStatusView(0);
                        }
                    });
                }
            }

            @Override
            public void takeImage(byte[] buf, int width, int height) {
                mPresenter.savePicture(buf, width, height);
            }
        });
    }

    private void setOnTouchListener() {
        db_gls_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Before the first frame, returning false lets touches pass through. Afterwards
                // every event goes to the renderer for moving and zooming, and the gesture
                // detector decides the return value.
                if (!isLoadComplete) {
                    return false;
                } else {
                    render.moveTouchEvent(event);
                    return mGesture.onTouchEvent(event);
                }
            }
        });

        // Hold-to-talk for the portrait button: on press, camera sound stops before talk opens; on
        // release or cancel, sound restarts at once and talk closes. Returning true keeps the
        // gesture, so the UP event arrives. Release always sets isPlayAudio to true, even if sound
        // was off before the press.
        db_talk_iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    virbate();

                    isPlayAudio = false;
                    db_audio_iv.setImageResource(R.mipmap.db_audio_close_normal);
                    audio_iv.setImageResource(R.mipmap.db_audio_close_normal);
                    db_talk_iv.setImageResource(R.mipmap.db_talk_pressed);
                    mPresenter.stopPlayAudio();
                    mPresenter.openTalk();
                    startAnimation();

                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isPlayAudio = true;
                    stopAnimation();
                    db_audio_iv.setImageResource(R.mipmap.db_audio_open_normal);
                    audio_iv.setImageResource(R.mipmap.db_audio_open_normal);
                    db_talk_iv.setImageResource(R.mipmap.db_talk_normal);
                    mPresenter.playAudio();
                    mPresenter.closeTalk();
                }
                return true;
            }
        });

        // Hold-to-talk for the landscape button, with no animation. After release, sound restarts
        // 1000 ms after closeTalk. The wait runs on a poolExecutor worker so the main thread is
        // not blocked.
        talk_iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    virbate();

                    isPlayAudio = false;
                    db_audio_iv.setImageResource(R.mipmap.db_audio_close_normal);
                    audio_iv.setImageResource(R.mipmap.db_audio_close_normal);
                    talk_iv.setImageResource(R.mipmap.play_talk_pressed);
                    mPresenter.stopPlayAudio();
                    mPresenter.openTalk();

                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isPlayAudio = true;
                    db_audio_iv.setImageResource(R.mipmap.db_audio_open_normal);
                    audio_iv.setImageResource(R.mipmap.db_audio_open_normal);
                    talk_iv.setImageResource(R.mipmap.play_talk_normal);
                    mPresenter.closeTalk();
                    poolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mPresenter.playAudio();
                        }
                    });
                }
                return true;
            }
        });
    }

    @Override
    public void cameraStatusChange(long userid, int status) {

    }

    @Override
    public void cameraLoadComplete(List<BCamera> cameras) {

    }

    @Override
    public void cameraOnLineStatusShow(String onLineMsg, int position) {
        LogUtil.printLog("PlayActivity cameraOnLineStatusShow onLIneMsg == " + onLineMsg + ", position == " + position);
    }

    @Override
    public void cameraOnlinePlay(long userid, int position) {
        LogUtil.printLog("PlayActivity cameraOnlinePlay position == " + position);
    }

    @Override
    public void cameraIRcutComplete(int ir_cut, int flip) {
        LogUtil.printLog("cameraIRcutComplete ir_cut==" + ir_cut);
    }

    @Override
    public void isExistCamera(int position) {

    }

    /**
     * The position argument is ignored; only the status text is hidden.
     */
    @Override
    public void hideOnlineStatusView(int position) {
        camera_status_txt.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both audio controls toggle sound through openAudio.
        if (id == R.id.db_audio_iv || id == R.id.audio_btn) {
            openAudio();

        } else if (id == R.id.db_takeimg_iv || id == R.id.takeimg_btn) {
            // Snapshots are refused with a toast while recording.
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
            } else {
                takePicture();
            }

        } else if (id == R.id.db_record_iv || id == R.id.record_btn) {
            recordVideo();

        } else if (id == R.id.db_resolution_iv || id == R.id.resolution_btn) {
            // The picker does not open during recording, and no message is shown.
            if (!isRecorder) {
                setResolution();
            }

        } else if (id == R.id.db_horizontal_iv) {
            // Entering full screen shows the bottom bar at once, so isShowFunBar starts true and
            // the first tap hides it.
            isFull = true;
            isShowFunBar = true;
            vert_view.setVisibility(View.GONE);
            header_bar.setVisibility(View.GONE);
            bottom_bar_view.setVisibility(View.VISIBLE);
            talk_iv.setVisibility(View.VISIBLE);
            changeViewSize(ViewGroup.LayoutParams.MATCH_PARENT);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 强制为横屏

        } else if (id == R.id.vert_btn) {
            // Only requests portrait; onConfigurationChanged restores the portrait layout.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏

        } else if (id == R.id.camera_status_txt) {
            mPresenter.connectCamera(camHandler);
        }
    }

    /**
     * h is a pixel height or MATCH_PARENT; the width always matches the parent, and the view is
     * pinned to the top centre.
     */
    private void changeViewSize(int h) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        db_gls_view.setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the orientation from the current resources rather than newConfig. Only the
        // portrait branch changes the layout, because onClick prepares the landscape layout before
        // requesting the rotation.
        int type = getResources().getConfiguration().orientation;
        System.out.println("type == " + type);
        if (type == Configuration.ORIENTATION_LANDSCAPE) {
            System.out.println("-------切换到了横屏------------");
        } else if (type == Configuration.ORIENTATION_PORTRAIT) {
            System.out.println("-------切换到了竖屏------------");
            isFull = false;
            isShowFunBar = false;
            vert_view.setVisibility(View.VISIBLE);
            header_bar.setVisibility(View.VISIBLE);
            bottom_bar_view.setVisibility(View.GONE);
            talk_iv.setVisibility(View.GONE);
            changeViewSize(screenH / 2 - 150);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Rebuilds optionList on every open, so repeated opens do not add duplicates. Choosing the
     * current index does nothing. A different choice resets isLoadComplete, asks the presenter to
     * switch, and schedules sound to restart if it was on.
     */
    private void setResolution() {
        optionList.clear();
        OptionBean bean = new OptionBean(0, getTextString(R.string.camera_play_recolution_high));
        optionList.add(bean);
        OptionBean bean1 = new OptionBean(0, getTextString(R.string.camera_play_recolution_mid));
        optionList.add(bean1);

        optionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (options1 != resolution) {
                    isLoadComplete = false;
                    resolution = options1;
                    mPresenter.changeResolution(render, resolution);
                    optionsView.dismiss();

                    if (isPlayAudio) {
                        setResolutionHander.sendEmptyMessageDelayed(0, 2000);
                    }
                }
            }
        }).setLayoutRes(R.layout.play_setparam_dialog, new CustomListener() {
            @Override
            public void customLayout(View v) {
                // Hides the btn_view row of the custom layout and sets the dialog title.
                v.findViewById(R.id.btn_view).setVisibility(View.GONE);
                TextView title_tv = (TextView) v.findViewById(R.id.title_tv);
                title_tv.setText(getTextString(R.string.camera_play_recolution_title));
            }
        }).setSelectOptions(resolution).isDialog(true).build();

        optionsView.setPicker(optionList);
        optionsView.show();
    }

    /**
     * Recording clock shown as mm:ss, e.g. secTimer 59 becomes 60 on a tick, rolls to minTime 1
     * and secTimer 0, and shows "01:00". Minutes past 99 print with more digits.
     */
    private int secTimer = 0;
    private int minTime = 0;
    /**
     * Message 0 is a tick of the recording clock and re-posts itself every 1150 ms while
     * isRecorder is true. Message 2 brings the path of a started recording. Any other message
     * resets the clock and the record controls, which is used when recording fails to start.
     */
    private Handler recordTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (isRecorder) {
                    secTimer++;

                    // Seconds roll over at 60 and carry into minutes.
                    if (secTimer == 60) {
                        minTime++;
                        secTimer = 0;
                    }
                    String min, sec;
                    if (minTime >= 10) {
                        min = minTime + "";
                    } else {
                        min = "0" + String.valueOf(minTime);
                    }

                    if (secTimer >= 10) {
                        sec = secTimer + "";
                    } else {
                        sec = "0" + String.valueOf(secTimer);
                    }

                    record_timeer_txt.setText(min + ":" + sec);
                    record_timeer_txt.setVisibility(View.VISIBLE);
                    // Ticks are 1150 ms apart, so the clock counts ticks rather than wall time: 60
                    // ticks take 69 s.
                    recordTimer.sendEmptyMessageDelayed(0, 1150);
                }
            } else if (msg.what == 2) {
                // If the user stopped the recording before its path came, it is stopped now.
                recordPath = (String) msg.obj;
                if (!isRecorder) {
                    mPresenter.stopRecord(recordPath);
                }
            } else {
                secTimer = 0;
                minTime = 0;
                isRecorder = false;
                // Drops any pending tick so the clock stops at once.
                recordTimer.removeMessages(0);
                record_timeer_txt.setVisibility(View.GONE);
                db_record_iv.setImageResource(R.drawable.db_record_selector);
                record_btn.setBackgroundResource(R.drawable.db_play_bottom_bar_bg);
            }
        }
    };

    // 录屏
    private void recordVideo() {
        // Flags and icons are set before the worker starts, so a second press can stop the
        // recording even before a path exists. The first tick is sent at once, so the clock shows
        // "00:01" immediately.
        if (!isRecorder) {
            secTimer = 0;
            minTime = 0;
            isRecorder = true;
            // Cleared so the stop branch can tell whether startRecord has returned yet.
            recordPath = null;
            db_record_iv.setImageResource(R.mipmap.db_record_pressed);
            record_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
            recordTimer.sendEmptyMessage(0);
            poolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Blocking call on a worker thread, using the frame size stored by the first
                    // loadComplete.
                    String path = mPresenter.startRecord(videoWidth, videoHigth);
                    // An empty path means the recording did not start. Message 1 goes through the
                    // handler so the UI reset runs on the main thread, as does message 2 with the
                    // path.
                    if (TextUtils.isEmpty(path)) {
                        recordTimer.sendEmptyMessage(1);
                    } else {
                        recordTimer.obtainMessage(2, path).sendToTarget();
                    }
                }
            });
        } else {
            // Stop branch: resets the clock and flag, and stops the recording only when its path
            // is already known.
            secTimer = 0;
            minTime = 0;
            isRecorder = false;
            recordTimer.removeMessages(0);
            // Without a path startRecord has not returned yet; message 2 then stops the recording.
            if (recordPath != null) {
                mPresenter.stopRecord(recordPath);
            }

            record_timeer_txt.setVisibility(View.GONE);
            db_record_iv.setImageResource(R.drawable.db_record_selector);
            record_btn.setBackgroundResource(R.drawable.db_play_bottom_bar_bg);
        }
    }

    // 打开或关闭音频
    private void openAudio() {
        // Toggles sound and keeps both audio icons, portrait and landscape, in step with
        // isPlayAudio.
        if (!isPlayAudio) {
            isPlayAudio = true;
            db_audio_iv.setImageResource(R.mipmap.db_audio_open_normal);
            audio_iv.setImageResource(R.mipmap.db_audio_open_normal);
            mPresenter.playAudio();
        } else {
            isPlayAudio = false;
            db_audio_iv.setImageResource(R.mipmap.db_audio_close_normal);
            audio_iv.setImageResource(R.mipmap.db_audio_close_normal);
            mPresenter.stopPlayAudio();
        }
    }

    // 拍照
    private void takePicture() {
        // isFastClick filters out repeated taps. The renderer is only asked to capture here, and
        // the image is saved later in the takeImage callback. The success toast is shown as soon
        // as the request is made.
        if (!CommonUtils.isFastClick()) {//防抖动
            if (FileUtil.isSDCardMounted()) {
                render.setTakeImage(true);
                try {
                    // Each snapshot creates its own MediaPlayer for the shutter sound, which stops
                    // and releases itself when playback completes.
                    mediaPlayer = MediaPlayer.create(CameraDoorBellPlayActivity.this, R.raw.photoshutter);
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        }
                    });
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                showToast(getResources().getString(R.string.camera_play_takeimg_suc));
            } else {
                showToast(getResources().getString(R.string.camera_play_no_sd));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While recording, the back key is consumed with a toast. Otherwise the activity finishes
        // and the key also goes to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void headPlugIn() {
        // audioManager is set in initView; before that, the plug callbacks do nothing.
        if (audioManager != null) {
            audioManager.setWiredHeadsetOn(true);
        }
    }

    @Override
    protected void headPlugOut() {
        if (audioManager != null) {
            audioManager.setWiredHeadsetOn(false);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps only matter in full screen. After a 100 ms pause on the calling thread, a zoomed
        // picture ignores the tap and false is returned. Otherwise the bottom bar and landscape
        // talk button are shown or hidden together with their animations, and isShowFunBar flips.
        if (isFull) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (!render.isZoom()) {
                if (!isShowFunBar) {
                    bottom_bar_view.setVisibility(View.VISIBLE);
                    bottom_bar_view.startAnimation(showBottomAnim);
                    talk_iv.setVisibility(View.VISIBLE);
                    talk_iv.startAnimation(talk_show_anim);
                    isShowFunBar = true;
                } else {
                    bottom_bar_view.setVisibility(View.GONE);
                    bottom_bar_view.startAnimation(hideBottomAnim);
                    talk_iv.setVisibility(View.GONE);
                    talk_iv.startAnimation(talk_hide_anim);
                    isShowFunBar = false;
                }
                return super.onSingleTapUp(e);
            }
        }

        return false;

    }
}
