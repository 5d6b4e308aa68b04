/*
 * Plays a recording from the camera's TF card through a fisheye renderer, and lets the user change
 * the projection with buttons, drags, pinches and double taps. Once the TextureView's surface
 * exists, playVideo builds a VideoTextureSurfaceRenderer and a QJShareRender and hands them, with
 * camID and the record's file name, to the presenter. The presenter reports the position back
 * through playPos. A one-second handler loop copies that position into the seek bar and stops
 * playback at the record's size, and isPause gates both that loop and the position updates.
 * Touches and button clicks become numeric codes passed to NativeFisheye, while sensor readings
 * only update fields of this class.
 */
package com.camera.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.util.LogUtil;
import com.renretia.util.PreferencesUtil;
import com.camera.bean.RecordBean;
import com.camera.component.HeaderBar;
import com.camera.component.QJShareRender;
import com.camera.presenter.CameraPlayTfVideoPresenter;
import com.camera.view.ICameraPlayTfVideoView;
import com.jzfish.NativeFisheye;
import com.jzfish.TextureSurfaceRenderer;
import com.jzfish.VideoTextureSurfaceRenderer;

/**
 * @detail 播放tf卡录像，用于三二一等几种分屏的摄像机
 */
public class CameraPlayTfforQJActivity extends MvpBaseActivity<ICameraPlayTfVideoView, CameraPlayTfVideoPresenter> implements
        ICameraPlayTfVideoView, SensorEventListener, OnTouchListener, OnClickListener, TextureView.SurfaceTextureListener {
    /**
     * Read from the "camID" intent extra and passed to the presenter when playback is first set
     * up.
     */
    private String camID;
    private TextureView textureView;

    /**
     * Built once per isInit cycle in playVideo and paused in onPause; it stays null until the
     * first surface is available.
     */
    private TextureSurfaceRenderer videoRenderer;
    private Surface surface;
    /**
     * Stored by onSurfaceTextureAvailable before playVideo runs; a rebuild from onResume reuses
     * the last stored size, because onSurfaceTextureSizeChanged does not update it.
     */
    private int surfaceWidth, surfaceHeight;
    /**
     * Given mHandler as its handler, so any message it posts hides the status text.
     */
    private QJShareRender render;
    private int mMaxVelocity;
    private VelocityTracker mVelocityTracker;
    /**
     * Id of the finger that started the gesture, used to read that finger's velocity from the
     * tracker.
     */
    private int mPointerId;
    /**
     * Position at the previous touch event, not at the first down: each move overwrites it, so
     * drag deltas are per event.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * oldDist is the finger spacing at the previous pinch event, so ratio is incremental; spacing
     * going from 200 to 220 px gives ratio 1.1, and a second step from 220 to 242 px again gives
     * 1.1.
     */
    private float oldDist, ratio;
    private View qj_view;
    /**
     * Gesture code sent to native: 0 none, 1 drag, 2 pinch, 11 to 14 up/down/left/right swipe, 24
     * double tap.
     */
    private int mTouchType;
    private ImageView qj_top_iv, qj_side_iv, qj_ball_iv, qj_cylinder_iv, qj_bowl_iv, qj_four_iv, qj_tow_iv;
    private TextView camera_status_txt;
    // 隐藏状态提示文字
    private Handler mHandler = new Handler() {
        // Ignores the message's content; every message simply hides the status text.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            camera_status_txt.setVisibility(View.GONE);
        }
    };
    private final int DRAG = 1;
    private final int SCALE = 2;
    /**
     * Ensures playVideo sets up the renderer and presenter only once; onPause clears it so the
     * next onResume builds them again.
     */
    private boolean isInit = false;
    /**
     * Projection code of the last projection button pressed: 1 ball, 2 cylinder, 3 two-screen, 4
     * four-screen, 5 bowl.
     */
    private int mClickType;
    /**
     * mCount counts single-finger downs, and firTouch and secTouch hold their times, for
     * double-tap detection.
     */
    private int mCount = 0;
    private long firTouch = 0;
    private long secTouch = 0;
    /**
     * Largest gap in milliseconds between two single-finger downs that still counts as a double
     * tap.
     */
    private final int interval = 240;
    private float[] accelerometerFloatXYZ = new float[0];
    private float xValueAccel = 0F, yValueAccel = 0F, zValueAccel = 0F;//获取加速度计中手机在3轴获取的值
    private float xValueMagneticField = 0F, yValueMagneticField = 0F, zValueMagneticField = 0F;//获取磁场仪中手机在3轴获取的值
    private int topSlidTag = 0;// 8表示在trpe点击上下滑，9表示在type点击左右滑
    /**
     * The previous accelerometer sample and its time. On the first sample lastUpdateTime is 0, so
     * the interval is huge and the computed speed is near zero.
     */
    private long lastUpdateTime;
    private float lastX, lastY, lastZ;
    private SensorEventListener sensorEventListener;
    private SensorManager sensorManager;
    private Sensor mySensorAccelerometer, mySensorMagneticField;
    private static final int UPTATE_INTERVAL_TIME = 70;
    /**
     * Compared against the speed from onSensorChanged, which is the magnitude of the change
     * between samples divided by the milliseconds between them, times 10000.
     */
    private static final int SPEED_SHRESHOLD = 2000;
    private ImageView pause_btn;
    private SeekBar play_record_seekbar;
    /**
     * Playback position in seek-bar units; set by playPos while playing and by a finished seek,
     * and reset to 0 when the end is reached.
     */
    private int progress = 0;
    /**
     * True while paused by the button, while the seek thumb is being dragged, and after the end of
     * the record.
     */
    private boolean isPause = false;
    /**
     * Must be present in the intent: its size sets the seek bar's range and the end-of-playback
     * test, and its file name is sent with every presenter call.
     */
    private RecordBean recordBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_tf_for_qj_screen);
        camID = getIntent().getStringExtra("camID");
        // recordBean has to be read before initView, which calls recordBean.getSize for the seek
        // bar's maximum.
        recordBean = (RecordBean) getIntent().getSerializableExtra("recordBean");
        // The refresh loop starts here, before any playback, and reschedules itself every 1000 ms
        // only while not paused; resuming and seeking start it again.
        freshHandler.sendEmptyMessageDelayed(0, 1000);
        // Also obtains sensorManager, which onStart relies on, so it has to run here in onCreate.
        initView();
        // The language index comes from preferences and defaults to 0 when none has been saved.
        int lanIndex = PreferencesUtil.getInt(this, "language_set", 0);
        setLan(lanIndex);
    }

    private void playVideo() {
        if (!isInit) {
            isInit = true;
            // The renderer draws into the TextureView's SurfaceTexture at the stored surface size.
            videoRenderer = new VideoTextureSurfaceRenderer(this, textureView.getSurfaceTexture(), surfaceWidth, surfaceHeight);
            // This Surface wraps the renderer's own SurfaceTexture, not the TextureView's.
            surface = new Surface(videoRenderer.getSurfaceTexture());
            render = new QJShareRender(videoRenderer);
            render.setFleshHandler(mHandler);
            // The presenter gets the render object and the file name; position callbacks arrive
            // later through playPos.
            mPresenter.initQJPresenter(camID, render, recordBean.getFileName());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sensors are looked up on every start; sensorManager already exists because initView ran
        // in onCreate.
        mySensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mySensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a return from pause the texture already exists, so playback is rebuilt here. On first
        // launch onSurfaceTextureAvailable calls playVideo instead, and isInit stops a second
        // setup if both paths run.
        if (textureView.isAvailable()) {
            playVideo();
        }
        sensorManager.registerListener(this, mySensorAccelerometer, SensorManager.SENSOR_DELAY_GAME); // 获取加速度传感器
        sensorManager.registerListener(this, mySensorMagneticField, SensorManager.SENSOR_DELAY_GAME); // 获取磁场仪传感器
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoRenderer != null) {
            // Clearing isInit below makes the next onResume build a new renderer and presenter
            // setup.
            videoRenderer.onPause();
        }
        // Removes this listener from both the accelerometer and the magnetic sensor in one call.
        sensorManager.unregisterListener(this);
        isInit = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending refresh tick so the loop does not touch views after destruction.
        freshHandler.removeMessages(0);
        isInit = false;
        // Matches the registerReceiver call in initView.
        unregisterReceiver(headSetPlugListenner);
        mPresenter.onDestory();
    }

    @Override
    protected CameraPlayTfVideoPresenter createPresenter() {
        return new CameraPlayTfVideoPresenter();
    }

    private Handler freshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // While paused nothing is rescheduled, so the loop ends until the pause button or a
            // seek starts it again.
            if (!isPause) {
                play_record_seekbar.setProgress(progress);
                int size = recordBean.getSize();
                // With size 300 and progress 300, a "finish" toast shows, playback stops, progress
                // returns to 0 and the play icon appears. The line below still schedules one more
                // tick, which finds isPause true and ends the loop.
                if (progress >= size) {
                    showToast("finish");
                    mPresenter.stopTfRecord(recordBean.getFileName());
                    progress = 0;
                    isPause = true;
                    pause_btn.setImageResource(R.mipmap.record_play);
                }
                freshHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected void headPlugIn() {
        // 判断是否插着耳机
        if (audioManager != null) {
            audioManager.setWiredHeadsetOn(true);
        }
    }

    @Override
    protected void headPlugOut() {
        // 判断是否插着耳机
        if (audioManager != null) {
            audioManager.setWiredHeadsetOn(false);
        }
    }

    private void initView() {
        // audioManager and headSetPlugListenner are fields of the base activity.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        headSetPlugListenner = new HeadSetPlugListenner();
        //注册广播对象 监听耳机状态
        IntentFilter filter = new IntentFilter();
        // The system broadcast sent when a wired headset is plugged in or pulled out.
        filter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(headSetPlugListenner, filter);
        //设置音量
        autoSetAudioVolumn(0.8f);
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.msg_tf_video_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });
        textureView = (TextureView) findViewById(R.id.id_textureview);
        textureView.setOnTouchListener(this);
        textureView.setSurfaceTextureListener(this);
        ViewConfiguration.get(this);
        // Upper bound passed to computeCurrentVelocity in onTouch.
        mMaxVelocity = ViewConfiguration.getMaximumFlingVelocity();
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);

        qj_view = (FrameLayout) findViewById(R.id.qj_view);
        qj_top_iv = (ImageView) findViewById(R.id.qj_top_iv);
        qj_side_iv = (ImageView) findViewById(R.id.qj_side_iv);
        qj_ball_iv = (ImageView) findViewById(R.id.qj_ball_iv);
        qj_cylinder_iv = (ImageView) findViewById(R.id.qj_cylinder_iv);
        qj_bowl_iv = (ImageView) findViewById(R.id.qj_bowl_iv);
        qj_four_iv = (ImageView) findViewById(R.id.qj_four_iv);
        qj_tow_iv = (ImageView) findViewById(R.id.qj_tow_iv);

        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        play_record_seekbar = (SeekBar) findViewById(R.id.play_record_seekbar);
        pause_btn = (ImageView) findViewById(R.id.pause_btn);

        // The seek bar runs from 0 to the record's size, in the same units as playPos and the end
        // test in freshHandler.
        play_record_seekbar.setMax(recordBean.getSize());

        qj_top_iv.setOnClickListener(this);
        qj_side_iv.setOnClickListener(this);
        qj_ball_iv.setOnClickListener(this);
        qj_cylinder_iv.setOnClickListener(this);
        qj_bowl_iv.setOnClickListener(this);
        qj_four_iv.setOnClickListener(this);
        qj_tow_iv.setOnClickListener(this);

        pause_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the presenter. Resuming plays from the stored progress and
                // restarts the refresh loop.
                if (!isPause) {
                    isPause = true;
                    mPresenter.stopTfRecord(recordBean.getFileName());
                    pause_btn.setImageResource(R.mipmap.record_play);
                } else {
                    isPause = false;
                    mPresenter.playTfRecord(recordBean.getFileName(), progress);
                    pause_btn.setImageResource(R.mipmap.record_pause);
                    // Removing any pending tick first keeps two self-rescheduling loops from
                    // running at once.
                    freshHandler.removeMessages(0);
                    freshHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });

        play_record_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Restarts playback at the chosen position and resumes the refresh loop, whatever
                // state playback was in before the drag.
                progress = arg0.getProgress();
                mPresenter.playTfPos(recordBean.getFileName(), progress);
                pause_btn.setImageResource(R.mipmap.record_pause);
                isPause = false;
                freshHandler.removeMessages(0);
                freshHandler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Pausing during the drag makes playPos ignore reported positions and stops the
                // refresh loop, so the thumb does not jump back under the finger.
                isPause = true;
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

            }
        });

    }

    /**
     * Straight-line distance between the first two pointers; for pointers at (0,0) and (3,4) it
     * returns 5. It needs at least two pointers, which pinch moves and POINTER_DOWN provide.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The tracker is created lazily and fed every event of the gesture until
     * releaseVelocityTracker runs on a lift.
     */
    private void acquireVelocityTracker(final MotionEvent event) {
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        acquireVelocityTracker(event);

        final VelocityTracker verTracker = mVelocityTracker;
        final float vX = event.getX();
        final float vY = event.getY();

        // Masking strips the pointer-index bits, so a second finger's down or up still matches
        // POINTER_DOWN and POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mPointerId = event.getPointerId(0);
                mTouchDownX = vX;
                mTouchDownY = vY;
                // Every first-finger down sends its coordinates to native before any gesture is
                // decided.
                NativeFisheye.nativeGetCoords(mTouchDownX, mTouchDownY);
                // Double tap: first down at 1000 ms and second at 1180 ms gives 180 < 240, so code
                // 24 is sent and the counters reset. With the second down at 1300 ms it becomes
                // the new first tap and the type falls back to DRAG.
                if (1 == event.getPointerCount()) {
                    mCount++;
                    if (1 == mCount) {
                        firTouch = System.currentTimeMillis();
                    } else if (2 == mCount) {
                        secTouch = System.currentTimeMillis();
                        if (secTouch - firTouch < interval) {
                            mTouchType = 24;
                            NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                            mCount = 0;
                            firTouch = 0;
                        } else {
                            firTouch = secTouch;
                            mCount = 1;
                            mTouchType = DRAG;
                        }
                        secTouch = 0;
                    }
                }

                break;

            // A second finger switches to pinch mode and records the starting spacing.
            case MotionEvent.ACTION_POINTER_DOWN://多点触摸
                oldDist = spacing(event);
                mTouchType = SCALE;
                break;

            case MotionEvent.ACTION_MOVE:
                // In pinch mode every move sends the incremental ratio and skips the drag handling
                // below.
                if (mTouchType == SCALE) {
                    float newDist = spacing(event);
                    ratio = newDist / oldDist;
                    oldDist = newDist;
                    NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                    break;
                }

                float deltax = vX - mTouchDownX;
                // Y is reversed so that moving up the screen gives a positive deltay, which makes
                // the angle below use the usual upward direction.
                float deltay = mTouchDownY - vY;
                float distanceX = Math.abs(deltax);
                float distanceY = Math.abs(deltay);
                if ((distanceX < 2) && (distanceY < 2)) {
                    mTouchType = 0;
                }

                // Angle in degrees from -180 to 180; moving 10 px right and 10 px up gives 45,
                // which falls in the "up" range and yields 11.
                double mTouchAngle = Math.atan2(deltay, deltax) * 180 / Math.PI;
                if ((-45 <= mTouchAngle) && (mTouchAngle < 45)) {
                    mTouchType = 14;//to right
                } else if ((45 <= mTouchAngle) && (mTouchAngle < 135)) {
                    mTouchType = 11;//to up
                } else if ((-135 <= mTouchAngle) && (mTouchAngle < -45)) {
                    mTouchType = 12;//to down
                } else if (((135 <= mTouchAngle) && (mTouchAngle <= 180)) || ((-180 <= mTouchAngle) && (mTouchAngle < -135))) {
                    mTouchType = 13;//to left
                }

                // Units of 1 give velocity in pixels per millisecond, capped by mMaxVelocity.
                verTracker.computeCurrentVelocity(1, mMaxVelocity);
                float velocityX = verTracker.getXVelocity(mPointerId);
                float velocityY = verTracker.getYVelocity(mPointerId);
                // Sends the step's start point as the anchor, then stores the current point so the
                // next delta counts only from here.
                NativeFisheye.nativeGetTouchcoor(mTouchType, deltax, deltay, velocityX, velocityY, mTouchDownX, mTouchDownY);
                mTouchDownX = vX;
                mTouchDownY = vY;
                break;

            case MotionEvent.ACTION_UP:
            // Lifting any finger, including one of two during a pinch, ends the gesture: type 0
            // and ratio 1 go to native and the tracker is released.
            case MotionEvent.ACTION_POINTER_UP:
                mTouchType = 0; //may be no touch
                ratio = 1;
                NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        // Top and side set mode 8 or 9 in native, then the button images are refreshed.
        if (id == R.id.qj_top_iv) {
            topSlidTag = 8;
            NativeFisheye.nativeGetClickButtonType(topSlidTag);
            showClickTpeyImage();
        } else if (id == R.id.qj_side_iv) {
            topSlidTag = 9;
            NativeFisheye.nativeGetClickButtonType(topSlidTag);
            showClickTpeyImage();
        } else if (id == R.id.qj_ball_iv) { // 大球幕
            // In side mode (9), each projection button first switches native back to top mode (8),
            // then sends its projection code.
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            mClickType = 1;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_cylinder_iv) {// 圆筒
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            mClickType = 2;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_bowl_iv) {// 碗形
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            mClickType = 5;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_four_iv) {// 四分屏
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            mClickType = 4;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_tow_iv) {// 双屏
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
     * Resets every button to its normal image, then highlights the active ones: in mode 8 the top
     * button plus the button for mClickType, in mode 9 only the side button.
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
     * First surface: store the size and set up playback, then send code 7, top mode 8 and ball
     * projection 1, in that order, and highlight the matching buttons.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        playVideo();

        NativeFisheye.nativeGetClickButtonType(7);

        topSlidTag = 8;
        NativeFisheye.nativeGetClickButtonType(topSlidTag);
        mClickType = 1;
        NativeFisheye.nativeGetClickButtonType(mClickType);
        showClickTpeyImage();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false leaves the SurfaceTexture to this side to release, as the TextureView
        // listener contract defines.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            // Scales the field vector to unit length; (30, 40, 0) has magnitude 50 and becomes
            // (0.6, 0.8, 0). An all-zero reading divides 0 by 0 and yields NaN.
            case Sensor.TYPE_MAGNETIC_FIELD:
                final float[] value = event.values;
                double tmpValueMagneticField;
                tmpValueMagneticField = Math.sqrt(value[0] * value[0] + value[1] * value[1] + value[2] * value[2]);
                xValueMagneticField = value[0] / (float) Math.abs(tmpValueMagneticField);
                yValueMagneticField = value[1] / (float) Math.abs(tmpValueMagneticField);
                zValueMagneticField = value[2] / (float) Math.abs(tmpValueMagneticField);
                break;
            // Speed is the size of the change from the previous sample per millisecond, times
            // 10000; a change of (3, 4, 0) over 50 ms gives 5 / 50 * 10000 = 1000, below the 2000
            // threshold. A zero interval makes the division infinite or NaN.
            case Sensor.TYPE_ACCELEROMETER:
                long currentUpdateTime = System.currentTimeMillis();
                long timeInterval = currentUpdateTime - lastUpdateTime;
                lastUpdateTime = currentUpdateTime;
                xValueAccel = event.values[0];
                yValueAccel = event.values[1];
                zValueAccel = event.values[2];
                float deltaX = xValueAccel - lastX;
                float deltaY = yValueAccel - lastY;
                float deltaZ = zValueAccel - lastZ;
                lastX = xValueAccel;
                lastY = yValueAccel;
                lastZ = zValueAccel;
                double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
                if (speed >= SPEED_SHRESHOLD && Math.abs(yValueAccel) < 2) {

                } // yValueAccel表示方向在y轴上刚刚好，左右不用计算
                else {
                    if (yValueAccel > 4) {

                    } else if (yValueAccel < -4) {

                    }
                }
                break;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void hideOnlineStatusView() {

    }

    @Override
    public void cameraOnlinePlay(long userid, String fileName) {

    }

    @Override
    public void cameraOnLineStatusShow(String onLineMsg) {

    }

    /**
     * Presenter callback carrying the playback position; it is ignored while paused so a pause or
     * seek drag keeps its own stored position.
     */
    @Override
    public void playPos(int pos) {
        if (!isPause) {
            LogUtil.printLog("pos =====" + pos);
            progress = pos;
        }
    }
}
