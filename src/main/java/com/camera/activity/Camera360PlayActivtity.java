/*
 * Plays a camera's live fisheye stream on a TextureView and turns touch gestures and mode buttons
 * into calls on NativeFisheye. onCreate looks up the camera by the handle in the Intent, and only
 * then does initView wire the views and the headset receiver. Once the texture is available,
 * playVideo builds a VideoTextureSurfaceRenderer and wraps it in a QJShareRender, then passes it
 * to the presenter, which drives the stream, audio, talk, recording and picture saving. Three
 * main-thread Handlers run the clock, the record timer and the status text, and blocking presenter
 * work goes to poolExecutor.
 */
package com.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.camera.component.HeaderBar;
import com.camera.component.QJShareRender;
import com.camera.presenter.CameraPlayPresenter;
import com.camera.utils.CommonUtils;
import com.camera.utils.ImageAnim;
import com.camera.view.ICameraPlayView;
import com.jzfish.NativeFisheye;
import com.jzfish.TextureSurfaceRenderer;
import com.jzfish.VideoTextureSurfaceRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Camera360PlayActivtity extends MvpBaseActivity<ICameraPlayView, CameraPlayPresenter> implements View.OnTouchListener,
        QJShareRender.QJRenderListener, View.OnClickListener, ICameraPlayView, TextureView.SurfaceTextureListener, SensorEventListener {
    /**
     * Shutter-sound player, created anew for each picture and stopped and released in its own
     * completion listener.
     */
    private MediaPlayer mediaPlayer;
    private View qj_bar_view;
    private FrameLayout qj_view;
    private ImageView qj_top_iv;//正立
    private ImageView qj_side_iv;//上天下地
    private ImageView qj_ball_iv;//球面
    private ImageView qj_cylinder_iv;//圆柱
    private ImageView qj_bowl_iv;//碗形
    private ImageView qj_four_iv;//四窗口
    private ImageView qj_tow_iv;//两窗口

    private ImageView qj_audio_iv;
    private ImageView qj_takeimg_iv;
    private ImageView qj_record_iv;
    private ImageView qj_resolution_iv;
    private ImageView qj_cruise_iv;
    private ImageView qj_hide_bar_iv;

    private ImageView qj_talk_iv;
    /**
     * DRAG and SCALE are two of the codes mTouchType can hold; the others are 0 for idle, 11 to 14
     * for a drag direction and 24 for a double tap.
     */
    private final int DRAG = 1;//拖动模式
    private final int SCALE = 2;//缩放模式
    /**
     * Gesture code last sent to NativeFisheye; once a second finger goes down it stays SCALE until
     * a finger is lifted.
     */
    private int mTouchType;
    /**
     * Previous touch point, reset after every move, so each drag delta covers one event and not
     * the whole gesture.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Pinch factor, the new finger spacing over the old one; it is reset to 1.0 when a finger
     * lifts and is also sent with a double tap.
     */
    private float ratio;
    /**
     * Projection code sent to NativeFisheye: 1 ball, 2 cylinder, 3 two windows, 4 four windows, 5
     * bowl.
     */
    private int mClickType;//点击类型
    private int mMaxVelocity;
    /**
     * Id of the first finger, used to read its velocity from the tracker.
     */
    private int mPointerId;
    private float oldDist;
    /**
     * Obtained on the first touch event and recycled on any finger lift, so each gesture starts
     * with a fresh tracker.
     */
    private VelocityTracker mVelocityTracker;

    private TextureView id_textureview;
    private QJShareRender render;
    private Surface surface;
    private TextureSurfaceRenderer videoRenderer;

    /**
     * Handle read from the "camHandler" extra, -1 when the extra is absent; it keys both the
     * camera lookup and the presenter calls.
     */
    private long camHandler;
    private BCamera camera;
    private TextView camera_status_txt;
    private TextView cur_time_item;
    private TextView record_timeer_txt;
    /**
     * Guards playVideo so that the renderer is built once; onPause clears it so the next resume
     * builds a new one.
     */
    private boolean isInit = false;

    /**
     * Set in onSurfaceTextureAvailable before playVideo, which sizes the renderer with these
     * values; recording uses them too.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Double-tap state: mCount counts downs in the current window, firTouch and secTouch hold
     * their times in ms, and two downs under interval (240 ms) apart make a double tap.
     */
    private int mCount = 0;
    private long firTouch = 0;
    private long secTouch = 0;
    private final int interval = 240;

    //获取传感器实例
    private SensorManager sensorManager;
    private Sensor mySensorAccelerometer;
    private Sensor mySensorMagneticField;

    /**
     * Threshold for the shake speed in onSensorChanged, which scales the reading change per
     * millisecond by 10000.
     */
    private static final int SPEED_SHRESHOLD = 2000;
    private static final int UPTATE_INTERVAL_TIME = 70;

    //上一次检测时间
    private long lastUpdateTime;
    //三个方向的加速度值
    private float lastX;
    private float lastY;
    private float lastZ;

    private float[] accelerometerFloatXYZ = new float[0];
    private float xValueAccel = 0f;
    private float yValueAccel = 0f;
    private float zValueAccel = 0f;

    /**
     * Unit vector of the last magnetic field reading, refreshed in onSensorChanged.
     */
    private float xValueMagneticField = 0f;
    private float yValueMagneticField = 0f;
    private float zValueMagneticField = 0f;

    private ImageAnim anim;
    private String recordPath;
    /**
     * Four frames handed to ImageAnim for the talk button while it is held.
     */
    private int[] imgResId = {R.mipmap.db_talk1, R.mipmap.db_talk2, R.mipmap.db_talk3, R.mipmap.db_talk4};
    /**
     * Used only from timeHandler on the main thread, so the one instance is not shared across
     * threads.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Whether live audio is on; pressing the talk button turns it off and releasing it turns it
     * back on.
     */
    private boolean isPlayAudio = false;
    private boolean isRecorder = false;
    private boolean isCruise = false;
    private boolean isShowQjBar = false;
    /**
     * Stream quality flag, starting at 1 and toggled between 1 and 0 by setResolution; the icon
     * shows HD at 0 and SD at 1.
     */
    private int resolution = 1;
    /**
     * Mount mode sent to NativeFisheye: 8 upright or 9 sky-and-ground; it is 8 after the texture
     * becomes available.
     */
    private int topSlidTag = 0;
    private boolean isTimeUpdate = true;

    /**
     * Clock loop: each message updates the time text and schedules the next one a second later. It
     * stops once onDestroy clears isTimeUpdate.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isTimeUpdate) {
                String cur_time = format.format(new Date(System.currentTimeMillis()));
                cur_time_item.setText(cur_time);
                timeHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    private int secTimer = 0;//每次计时消息自增
    private int minTime = 0;//秒累加到60,由msg=0进行处理

    /**
     * Record timer. A message of 0 is a tick, every 1150 ms while recording. A message of 2 brings
     * the path of a started recording. Any other message resets the counters and the icon. For
     * example, minTime 3 and secTimer 7 show "03:07", and the seconds roll over to a new minute at
     * 60.
     */
    private Handler recordTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (isRecorder) {
                    secTimer++;
                    if (secTimer == 60) {
                        minTime++;
                        secTimer = 0;
                    }
                    String min, sec;
                    // Both fields are padded to two digits; minutes have no cap, so 100 minutes
                    // shows as "100:00".
                    if (minTime >= 10) {
                        min = "" + minTime;
                    } else {
                        min = "0" + String.valueOf(minTime);
                    }
                    if (secTimer >= 10) {
                        sec = "" + secTimer;
                    } else {
                        sec = "0" + String.valueOf(secTimer);
                    }
                    record_timeer_txt.setText(min + ":" + sec);
                    record_timeer_txt.setVisibility(View.VISIBLE);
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
                recordTimer.removeMessages(0);
                record_timeer_txt.setVisibility(View.GONE);
                qj_record_iv.setImageResource(R.drawable.qj_record_selector);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_360_play_screen);
        // -1 is the default when the extra is absent; it is checked again below after the lookup.
        camHandler = getIntent().getLongExtra("camHandler", -1);
        camera = CameraManager.getDeviceManager(getApplicationContext()).getCamera(camHandler);
        if (camera == null) {
            finish();
        } else {
            // Paired with setPlaying(false) in onDestroy.
            camera.setPlaying(true);
            LogUtil.printLog("CameraPlayActivity0 camHandler == " + camHandler);
            if (camHandler == -1) {
                finish();
            } else {
                initView();
                acquirePower();
            }
        }
    }

    @Override
    protected void onStart() {
        // The sensors are looked up through sensorManager, which initView sets.
        super.onStart();
        // 获取加速度传感器、磁力传感器并分配
        mySensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mySensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        List<Sensor> sensor_gs = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        List<Sensor> sensor_cs = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a later resume the texture is already there and playback restarts here; the first
        // time, onSurfaceTextureAvailable starts it.
        if (id_textureview.isAvailable()) {
            playVideo();
        }
        // 为传感器注册监听器以监听数据
        sensorManager.registerListener(this, mySensorAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        // Both sensors report at the game rate; onPause unregisters this listener from all of
        // them.
        sensorManager.registerListener(this, mySensorMagneticField, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoRenderer != null) {
            // Cleared first so that the next onResume or texture callback builds a new renderer
            // rather than reusing the paused one.
            isInit = false;
            videoRenderer.onPause();
        }
        // 取消监听
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.setPlaying(false);
        }
        mPresenter.onDestory();
        relesePower();
        // The receiver registered in initView is unregistered here. initView runs only when the
        // camera and handle were valid, so without them there is none to unregister.
        if (headSetPlugListenner != null) {
            unregisterReceiver(headSetPlugListenner);
        }
        // The pending clock message sees false and does not reschedule, which ends the loop.
        isTimeUpdate = false;
    }

    /**
     * A new ImageAnim is made on each press; stopAnimation stops only the latest one.
     */
    private void startAnimation() {
        if (qj_talk_iv != null) {
            anim = new ImageAnim();
            anim.startAnim(qj_talk_iv, imgResId, 200);
        }
    }

    private void stopAnimation() {
        if (anim != null) {
            anim.stopAnim();
        }
    }

    private void initView() {
        // The headset receiver registered here is unregistered in onDestroy, and playback volume
        // starts at 0.8.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        this.registerReceiver(headSetPlugListenner, filter);
        autoSetAudioVolumn(0.8f);

        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(camera.getCameraBean().getDevName());
        // Back is refused while a recording runs, so a recording is never left open when the
        // screen closes.
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                if (isRecorder) {
                    showToast(getTextString(R.string.camera_record_show));
                } else {
                    finish();
                }
            }
        });

        qj_view = (FrameLayout) findViewById(R.id.qj_view);
        id_textureview = (TextureView) findViewById(R.id.id_textureview);
        id_textureview.setOnTouchListener(this);
        id_textureview.setSurfaceTextureListener(this);

        ViewConfiguration configuration = ViewConfiguration.get(this);
        // The fling limit caps the velocities computed in onTouch.
        mMaxVelocity = ViewConfiguration.getMaximumFlingVelocity();

        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        record_timeer_txt = (TextView) findViewById(R.id.record_timeer_txt);
        cur_time_item = (TextView) findViewById(R.id.cur_time_item);

        qj_audio_iv = (ImageView) findViewById(R.id.qj_audio_iv);
        qj_takeimg_iv = (ImageView) findViewById(R.id.qj_takeimg_iv);
        qj_record_iv = (ImageView) findViewById(R.id.qj_record_iv);
        qj_resolution_iv = (ImageView) findViewById(R.id.qj_resolution_iv);
        qj_cruise_iv = (ImageView) findViewById(R.id.qj_cruise_iv);
        qj_hide_bar_iv = (ImageView) findViewById(R.id.qj_hide_bar_iv);

        qj_top_iv = (ImageView) findViewById(R.id.qj_top_iv);
        qj_side_iv = (ImageView) findViewById(R.id.qj_side_iv);
        qj_ball_iv = (ImageView) findViewById(R.id.qj_ball_iv);
        qj_cylinder_iv = (ImageView) findViewById(R.id.qj_cylinder_iv);
        qj_bowl_iv = (ImageView) findViewById(R.id.qj_bowl_iv);
        qj_four_iv = (ImageView) findViewById(R.id.qj_four_iv);
        qj_tow_iv = (ImageView) findViewById(R.id.qj_tow_iv);

        qj_talk_iv = (ImageView) findViewById(R.id.qj_talk_iv);
        qj_bar_view = findViewById(R.id.qj_bar_view);
        // The bar starts hidden, matching isShowQjBar as false, with the switch icon in its normal
        // state.
        qj_hide_bar_iv.setImageResource(R.mipmap.qj_switch_normal);
        qj_bar_view.setVisibility(View.GONE);

        qj_audio_iv.setOnClickListener(this);
        qj_takeimg_iv.setOnClickListener(this);
        qj_record_iv.setOnClickListener(this);
        qj_resolution_iv.setOnClickListener(this);
        qj_cruise_iv.setOnClickListener(this);
        qj_hide_bar_iv.setOnClickListener(this);

        qj_top_iv.setOnClickListener(this);
        qj_side_iv.setOnClickListener(this);
        qj_ball_iv.setOnClickListener(this);
        qj_cylinder_iv.setOnClickListener(this);
        qj_bowl_iv.setOnClickListener(this);
        qj_four_iv.setOnClickListener(this);
        qj_tow_iv.setOnClickListener(this);

        // Push-to-talk: pressing stops live audio and opens talk, and releasing closes talk and
        // turns live audio back on after one second, whatever its state before the press.
        qj_talk_iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    virbate();
                    isPlayAudio = false;
                    qj_audio_iv.setImageResource(R.mipmap.qj_audio_close);
                    qj_talk_iv.setImageResource(R.mipmap.db_talk_pressed);
                    mPresenter.stopPlayAudio();
                    mPresenter.openTalk();
                    startAnimation();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isPlayAudio = true;
                    stopAnimation();
                    qj_audio_iv.setImageResource(R.mipmap.qj_audio_open);
                    qj_talk_iv.setImageResource(R.mipmap.db_talk_normal);
                    mPresenter.closeTalk();
                    // The one-second wait runs on a pool thread so the UI thread is not blocked;
                    // playAudio is then called from that thread.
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
                // The talk button consumes every event, so its down is always paired here with an
                // up, or with a cancel when the system takes the gesture away.
                return true;
            }
        });
    }

    /**
     * Needs surfaceWidth and surfaceHeight set first; the render is fully set up before the
     * presenter gets it, and the clock loop starts here.
     */
    private void playVideo() {
        if (!isInit) {
            isInit = true;
            videoRenderer = new VideoTextureSurfaceRenderer(this, id_textureview.getSurfaceTexture(), surfaceWidth, surfaceHeight);
            surface = new Surface(videoRenderer.getSurfaceTexture());
            render = new QJShareRender(videoRenderer);
            render.setFleshHandler(freshHandler);
            render.setQjRenderListener(this);
            // The presenter starts the camera stream into render, which reports frames and
            // pictures back through this activity as its listener.
            mPresenter.initCameraPlay_QJ(camHandler, render);
            timeHandler.sendEmptyMessage(0);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.qj_audio_iv) {
            openAudio();
        } else if (id == R.id.qj_takeimg_iv) {
            takePicture();
        } else if (id == R.id.qj_record_iv) {
            recordVideo();
        } else if (id == R.id.qj_resolution_iv) {
            setResolution();
        } else if (id == R.id.qj_cruise_iv) {
            setCruise();
        } else if (id == R.id.qj_hide_bar_iv) {
            // Toggles the mode bar and its switch icon together.
            if (isShowQjBar) {
                isShowQjBar = false;
                qj_bar_view.setVisibility(View.GONE);
                qj_hide_bar_iv.setImageResource(R.mipmap.qj_switch_normal);
            } else {
                isShowQjBar = true;
                qj_bar_view.setVisibility(View.VISIBLE);
                qj_hide_bar_iv.setImageResource(R.mipmap.qj_switch_pressed);
            }
        } else if (id == R.id.qj_top_iv) {
            // 8 and 9 go through the same native call as the projection codes, which keeps their
            // values apart from 1 to 7.
            topSlidTag = 8;//正立模式
            NativeFisheye.nativeGetClickButtonType(topSlidTag);
            showClickTpeyImage();
        } else if (id == R.id.qj_side_iv) {
            topSlidTag = 9;//上天下地模式
            NativeFisheye.nativeGetClickButtonType(topSlidTag);
            showClickTpeyImage();
        } else if (id == R.id.qj_ball_iv) {
            // Projections apply only in upright mode, so leaving mode 9 sends 8 first; for
            // example, tapping cylinder in mode 9 sends 8 and then 2.
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            mClickType = 1;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_cylinder_iv) {
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            mClickType = 2;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_bowl_iv) {
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            mClickType = 5;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_four_iv) {
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            mClickType = 4;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_tow_iv) {
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            mClickType = 3;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        }
    }

    /**
     * Cruise start and stop are codes 6 and 7 on the same native call; onSurfaceTextureAvailable
     * also sends 7 on startup.
     */
    private void setCruise() {
        if (!isCruise) {
            isCruise = true;
            NativeFisheye.nativeGetClickButtonType(6);//开始巡航
            qj_cruise_iv.setImageResource(R.mipmap.qj_cruise_on);
        } else {
            isCruise = false;
            NativeFisheye.nativeGetClickButtonType(7);//停止巡航
            qj_cruise_iv.setImageResource(R.mipmap.qj_cruise_off);
        }
    }

    private void setResolution() {
        if (resolution == 1) {
            resolution = 0;
            qj_resolution_iv.setImageResource(R.mipmap.qj_hd_normal);
        } else {
            resolution = 1;
            qj_resolution_iv.setImageResource(R.mipmap.qj_sd_normal);
        }
        // The stream restarts on the same render with the new quality value.
        mPresenter.playStream_Qj(camHandler, render, resolution);
    }

    private void recordVideo() {
        if (!isRecorder) {
            // Counters restart and the tick is sent at once, so the timer shows "00:01" straight
            // away and then advances every 1150 ms.
            secTimer = 0;
            minTime = 0;
            isRecorder = true;
            // Cleared so that a path from an earlier recording cannot be stopped again; message 2
            // fills it in.
            recordPath = null;
            qj_record_iv.setImageResource(R.mipmap.qj_record_pressed);
            recordTimer.sendEmptyMessage(0);
            poolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // startRecord runs on the pool thread. An empty path means it failed, so
                    // message 1 resets the timer and icon through the main-thread handler;
                    // message 2 hands the path to the main thread.
                    String path = mPresenter.startRecord(surfaceWidth, surfaceHeight);
                    if (TextUtils.isEmpty(path)) {
                        recordTimer.sendEmptyMessage(1);//stop show time
                    } else {
                        recordTimer.obtainMessage(2, path).sendToTarget();
                    }
                }
            });
        } else {
            secTimer = 0;
            minTime = 0;
            isRecorder = false;
            recordTimer.removeMessages(0);
            // Stopping uses the path returned by the start call. It is null if the start has not
            // finished yet, and message 2 then stops the recording.
            if (recordPath != null) {
                mPresenter.stopRecord(recordPath);
            }
            record_timeer_txt.setVisibility(View.GONE);
            qj_record_iv.setImageResource(R.drawable.qj_record_selector);
        }
    }

    /**
     * Toggles live audio, keeping the flag, the icon and the presenter in step.
     */
    private void openAudio() {
        if (!isPlayAudio) {
            isPlayAudio = true;
            qj_audio_iv.setImageResource(R.mipmap.qj_audio_open);
            mPresenter.playAudio();
        } else {
            isPlayAudio = false;
            qj_audio_iv.setImageResource(R.mipmap.qj_audio_close);
            mPresenter.stopPlayAudio();
        }
    }

    private void takePicture() {
        // isFastClick drops repeated taps; a picture also needs a mounted SD card.
        if (!CommonUtils.isFastClick()) {
            if (FileUtil.isSDCardMounted()) {
                // The flag asks the renderer for a frame, which comes back through takeImage and
                // is saved there.
                render.setTakeImage(true);
                try {
                    mediaPlayer = MediaPlayer.create(this, R.raw.photoshutter);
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
                // The success toast is shown when the picture is requested, before the frame is
                // saved.
                showToast(getResources().getString(R.string.camera_play_takeimg_suc));
            } else {
                showToast(getResources().getString(R.string.camera_play_no_sd));
            }
        }
    }

    /**
     * Every mode icon is reset first, then the current choice is marked: in mode 8 the upright
     * icon and the projection, in mode 9 only the sky-and-ground icon.
     */
    private void showClickTpeyImage() {
        qj_four_iv.setImageResource(R.mipmap.qj_four_normal);
        qj_tow_iv.setImageResource(R.mipmap.qj_tow_normal);
        qj_bowl_iv.setImageResource(R.mipmap.qj_bowl_normal);
        qj_cylinder_iv.setImageResource(R.mipmap.qj_cylinder_normal);
        qj_ball_iv.setImageResource(R.mipmap.qj_ball_normal);
        qj_top_iv.setImageResource(R.mipmap.qj_top_normal);
        qj_side_iv.setImageResource(R.mipmap.qj_side_normal);
        if (topSlidTag == 8) {
            qj_top_iv.setImageResource(R.mipmap.qj_top_pressed);
            if (mClickType == 5) {
                qj_bowl_iv.setImageResource(R.mipmap.qj_bowl_pressed);
            }
            if (mClickType == 4) {
                qj_four_iv.setImageResource(R.mipmap.qj_four_pressed);
            } else if (mClickType == 3) {
                qj_tow_iv.setImageResource(R.mipmap.qj_tow_pressed);
            } else if (mClickType == 2) {
                qj_cylinder_iv.setImageResource(R.mipmap.qj_cylinder_pressed);
            } else if (mClickType == 1) {
                qj_ball_iv.setImageResource(R.mipmap.qj_ball_pressed);
            }
        } else if (topSlidTag == 9) {
            qj_side_iv.setImageResource(R.mipmap.qj_side_pressed);
        }
    }

    /**
     * Given to the renderer in playVideo; a message of 0 hides the status text, and other values
     * do nothing.
     */
    private Handler freshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                camera_status_txt.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Distance between the first two pointers, so at least two must be down; for example (0,0) and
     * (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Obtained lazily so that each gesture after a release gets a new tracker.
     */
    private void acquireVelocityTracker(final MotionEvent event) {
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * Called on any finger lift; the next touch event obtains a new tracker.
     */
    private void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Splits touches into taps, drags and pinches and sends each to NativeFisheye.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event is added before the switch so that the velocity read on a move includes this
        // event.
        acquireVelocityTracker(event);
        final VelocityTracker verTracker = mVelocityTracker;
        final float touchX = event.getX();
        final float touchY = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mPointerId = event.getPointerId(0);
                mTouchDownX = touchX;
                mTouchDownY = touchY;
                // Each down sends its point to native code, whatever the gesture turns out to be.
                NativeFisheye.nativeGetCoords(mTouchDownX, mTouchDownY);
                if (1 == event.getPointerCount()) {//单指拖动或双击
                    mCount++;
                    if (1 == mCount) {
                        firTouch = System.currentTimeMillis();
                    } else if (2 == mCount) {
                        secTouch = System.currentTimeMillis();
                        // Example: downs at 1000 and 1200 ms are 200 apart, under 240, so code 24
                        // is sent and counting restarts; a second down at 1300 is 300 apart and
                        // becomes the new first tap at 1300 in drag mode.
                        if (secTouch - firTouch < interval) {  //两次按下的时间差
                            mTouchType = 24;//双击最合适切面
                            NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                            mCount = 0;
                            firTouch = 0;
                        } else {
                            firTouch = secTouch;
                            mCount = 1;
                            mTouchType = DRAG;//设置手指拖动模式
                        }
                        secTouch = 0;
                    }
                }
                break;
            // The spacing when the second finger lands is the base for the first pinch ratio.
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                mTouchType = SCALE;//设置双手缩放模式
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mTouchType == SCALE) {//双手缩放
                    float newDist = spacing(event);
                    // The ratio is step by step because oldDist moves on each event; for example,
                    // a spacing of 100 then 110 sends 1.1.
                    ratio = newDist / oldDist; //双指间距离比例
                    oldDist = newDist;
                    NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                    break;
                }
                final float deltax = touchX - mTouchDownX;
                // The y delta is taken as old minus new because screen y grows downward, so an
                // upward drag is positive, as atan2 expects.
                final float deltay = mTouchDownY - touchY;
                if (Math.abs(deltax) < 2.0f && Math.abs(deltay) < 2.0f) {//not move
                    mTouchType = 0;
                }
                //拖动方向判定
                double angle = Math.atan2(deltay, deltax) * 180 / Math.PI;
                // Quarter sectors around the drag angle: for example, deltax 10 and deltay 10 give
                // 45 degrees, which is up (11), a drag straight right gives 0, which is 14, and a
                // drag left gives 180, which is 13.
                if (angle >= -45 && angle < 45) {
                    mTouchType = 14;//right
                } else if (angle >= 45 && angle < 135) {
                    mTouchType = 11;//up
                } else if (angle >= -135 && angle < -45) {
                    mTouchType = 12;//down
                } else if ((angle >= 135 && angle <= 180) || (angle >= -180 && angle < -135)) {
                    mTouchType = 13;//left
                }

                // A unit of 1 gives velocities in pixels per millisecond, capped at mMaxVelocity.
                verTracker.computeCurrentVelocity(1, mMaxVelocity);
                float velocityX = verTracker.getXVelocity(mPointerId);
                float velocityY = verTracker.getYVelocity(mPointerId);
                // The previous point is sent along with the delta, and then it moves to the
                // current point for the next event.
                NativeFisheye.nativeGetTouchcoor(mTouchType, deltax, deltay, velocityX, velocityY, mTouchDownX, mTouchDownY);
                mTouchDownX = touchX;
                mTouchDownY = touchY;
                break;
            }
            case MotionEvent.ACTION_UP:
                // Any finger lift sends idle with a ratio of 1.0, which ends a pinch or drag in
                // native code.
                mTouchType = 0;
                ratio = 1.0f;
                NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mTouchType = 0;
                ratio = 1.0f;
                NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        // Every event is consumed so that the view receives the whole gesture, up to and including
        // the lift.
        return true;
    }

    /**
     * The headset plug callbacks route audio to or away from the wired headset when an
     * AudioManager is present.
     */
    @Override
    protected void headPlugIn() {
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

    /**
     * These list and status callbacks from ICameraPlayView have no effect on this screen.
     */
    @Override
    public void cameraStatusChange(long userid, int status) {

    }

    @Override
    public void cameraLoadComplete(List<BCamera> cameraList) {

    }

    @Override
    public void cameraOnLineStatusShow(String onLineMsg, int position) {

    }

    @Override
    public void hideOnlineStatusView(int position) {

    }

    @Override
    public void cameraOnlinePlay(long userid, int position) {

    }

    @Override
    public void cameraIRcutComplete(int ir_cut, int flip) {

    }

    @Override
    public void isExistCamera(int position) {

    }

    @Override
    protected CameraPlayPresenter createPresenter() {
        return new CameraPlayPresenter();
    }

    /**
     * Stores the latest accelerometer and magnetic readings for this activity.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // The first reading measures from a lastUpdateTime of 0, so its interval is huge
                // and its speed is near zero.
                long currentUpdateTime = System.currentTimeMillis();
                long timeInterval = currentUpdateTime - lastUpdateTime;
                lastUpdateTime = currentUpdateTime;
                // 重力加速度范围在-9.8到9.8 ，得知重力加速度9.8m/s2的物体，在任一坐标轴的最大detal为19.6
                xValueAccel = event.values[0];
                yValueAccel = event.values[1];
                zValueAccel = event.values[2];
                float deltaX = xValueAccel - lastX;
                float deltaY = yValueAccel - lastY;
                float deltaZ = zValueAccel - lastZ;

                lastX = xValueAccel;
                lastY = yValueAccel;
                lastZ = zValueAccel;

                // For example, a change of magnitude 4 over 20 ms gives 4 / 20 * 10000 = 2000,
                // exactly SPEED_SHRESHOLD.
                double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
                if (speed >= SPEED_SHRESHOLD && Math.abs(yValueAccel) < 2) { //手机左右摇晃

                }
                if (yValueAccel > 4) { //手机立着
                }
                if (yValueAccel < -4) {//手机倒着

                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                float[] magneticFieldXYZ = event.values;
                // The reading is divided by its own length to give a unit vector; for example,
                // (30,40,0) has length 50 and becomes (0.6,0.8,0).
                double magneticFieldNorm = Math.sqrt(
                        magneticFieldXYZ[0] * magneticFieldXYZ[0] +
                                magneticFieldXYZ[1] * magneticFieldXYZ[1] +
                                magneticFieldXYZ[2] * magneticFieldXYZ[2]
                );
                xValueMagneticField = magneticFieldXYZ[0] / (float) Math.abs(magneticFieldNorm);
                yValueMagneticField = magneticFieldXYZ[1] / (float) Math.abs(magneticFieldNorm);
                zValueMagneticField = magneticFieldXYZ[2] / (float) Math.abs(magneticFieldNorm);
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The size must be stored before playVideo, which sizes the renderer from it.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        playVideo();
        // Startup puts native code in a known state: cruise stopped, upright mode, ball
        // projection, with the icons to match.
        NativeFisheye.nativeGetClickButtonType(7);
        topSlidTag = 8;
        NativeFisheye.nativeGetClickButtonType(topSlidTag);
        mClickType = 1;
        NativeFisheye.nativeGetClickButtonType(mClickType);
        showClickTpeyImage();
        // freshHandler acts only on what 0, so this message changes nothing on screen.
        freshHandler.sendEmptyMessageDelayed(2, 10000);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        System.out.println("width==" + width);
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void loadComplete(int size, int width, int height) {

    }

    /**
     * Render callback carrying the frame requested in takePicture; the save runs on a pool thread
     * to keep the file write off the caller.
     */
    @Override
    public void takeImage(final byte[] buf, final int width, final int height) {
        LogUtil.printLog("++++++++++++++++++buf len ==" + buf.length);
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mPresenter.savePicture(buf, width, height);
            }
        });
    }
}
