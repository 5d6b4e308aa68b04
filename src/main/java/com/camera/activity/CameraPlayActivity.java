/*
 * Shows live video from network cameras, either one camera on a full-screen GL surface or up to
 * four cameras on their own surfaces, and passes each user action on to CameraPlayPresenter. The
 * camera handle in the launching intent starts the flow. After a short delay, handler message 0
 * sizes the views and asks the presenter to begin playing. The presenter answers through the
 * ICameraPlayView callbacks, which update the list, the status texts and the flip buttons. Each
 * ShaderRender reports its first loaded picture, which reveals its surface; the isLoad flags gate
 * those reports and are cleared by showFouView, dragComplete, cameraOnlinePlay, onDoubleTap and
 * setResolution. Recording, sound, talk, resolution, infrared and CMD_PTZ movement keep state in
 * fields shared by the UI thread, poolExecutor and the Handlers, and several actions are refused
 * while isRecorder is true.
 */
package com.camera.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.renretia.util.PreferencesUtil;
import com.camera.adapter.CameraPlayListAdapter;
import com.camera.bean.OptionBean;
import com.camera.component.DragGridView;
import com.camera.component.ShaderRender;
import com.camera.event.Event;
import com.camera.presenter.CameraPlayPresenter;
import com.camera.utils.CommonUtils;
import com.camera.view.ICameraPlayView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 摄像机监控
 */
public class CameraPlayActivity extends MvpBaseActivity<ICameraPlayView, CameraPlayPresenter> implements ICameraPlayView
        , View.OnClickListener, DragGridView.DragListener, AdapterView.OnItemClickListener {

    /**
     * Rows for whichever option picker is open; setIRCut and setResolution both clear and refill
     * this one list before they build their picker.
     */
    private List<OptionBean> optionList = new ArrayList<>();
    /**
     * The picker last built by setIRCut or setResolution; the selection listeners dismiss it
     * through this field, so it always refers to the newest dialog.
     */
    private OptionsPickerView optionsView;

    // 申明控件
    private LinearLayout back_btn;
    private LinearLayout audio_btn;
    private LinearLayout takeimg_btn;
    private LinearLayout record_btn;
    private LinearLayout four_btn;
    private LinearLayout hide_btn;
    private LinearLayout left_rigth_btn;
    private LinearLayout up_down_btn;
    private LinearLayout ircut_btn;
    private LinearLayout resolution_btn;
    /**
     * Shows the recording clock. Outside four-view mode it also shows alarm messages for four
     * seconds.
     */
    private TextView record_timeer_txt;
    /**
     * Push-to-talk button; openAudio shows it when sound is turned on and hides it when sound is
     * turned off, and dragComplete hides it on a full-screen camera switch.
     */
    private ImageView talk_iv;
    private ImageView audio_iv;
    private ImageView hide_cam_btn;
    private FrameLayout four_view;

    /**
     * Four-view surfaces, numbered 1 to 4 to match the positions used by the presenter callbacks,
     * the status texts and doubleTabPosition.
     */
    private GLSurfaceView gls_1;
    private GLSurfaceView gls_2;
    private GLSurfaceView gls_3;
    private GLSurfaceView gls_4;

    /**
     * Title labels of the four tiles; changeViewSize gives them the tile size once the display has
     * been measured.
     */
    private TextView four1_tem_tv;
    private TextView four2_tem_tv;
    private TextView four3_tem_tv;
    private TextView four4_tem_tv;

    /**
     * camera_status_txt belongs to the full-screen view, which is position 0, and the numbered
     * texts belong to tiles 1 to 4; tapping one asks the presenter to reconnect that position.
     */
    private TextView camera_status_txt;
    private TextView camera_status1_txt;
    private TextView camera_status2_txt;
    private TextView camera_status3_txt;
    private TextView camera_status4_txt;

    /**
     * Full-screen video surface drawn by render. After each stream switch it stays hidden until
     * render reports its first loaded picture.
     */
    private GLSurfaceView full_gls_view;
    private FrameLayout full_view;

    /**
     * Bottom control bar; hide_btn hides it, and a single tap on the video brings it back.
     */
    private HorizontalScrollView bottom_bar_view;
    private DragGridView camera_list_item;
    private LinearLayout camera_list_view;
    private CameraPlayListAdapter cameraPlayListAdapter;
    private Animation talk_hide_anim;
    private Animation talk_show_anim;
    /**
     * Played when a single tap shows the bottom bar or when hide_btn hides it.
     */
    private Animation showBottomAnim;
    private Animation hideBottomAnim;
    //录像路径
    private String recordPath;

    /**
     * render draws full_gls_view, and render1 to render4 draw gls_1 to gls_4; the presenter is
     * handed these objects to play each stream on.
     */
    private ShaderRender render;
    private ShaderRender render1;
    private ShaderRender render2;
    private ShaderRender render3;
    private ShaderRender render4;

    /**
     * One detector serves the full-screen surface and all four tiles; its results arrive in the
     * onDoubleTap, onSingleTapUp and onFling overrides below.
     */
    private GestureDetector mGesture;

    // 传递进来的参数
    private long userid;
    /**
     * Cameras shown in the side list, without DOORBELL_CAMERA and QJ_CAMERA types; the position
     * passed by the list indexes straight into this list.
     */
    private List<BCamera> cameraList = new ArrayList<>();

    // 上下翻转、左右翻转
    private boolean m_bUpDownMirror;
    /**
     * Track the camera's flip state: cameraIRcutComplete sets them from the flip code, and each
     * flip button toggles its flag after sending the command.
     */
    private boolean m_bLeftRightMirror;

    // 视频画面的宽度、高度
    private int videoWidth;
    /**
     * Set only in render's loadComplete while isLoadComplete is false, so the values follow the
     * latest resolution change or camera switch rather than the first picture ever loaded.
     */
    private int videoHigth;

    // 画面是否加载完成
    private boolean isLoadComplete = false;
    /**
     * isLoadComplete and these four flags make each loadComplete act only on the first picture
     * after the flag was cleared; clearing a flag makes the next picture reveal that surface
     * again.
     */
    private boolean isLoad1Complete = false;
    private boolean isLoad2Complete = false;
    private boolean isLoad3Complete = false;
    private boolean isLoad4Complete = false;

    // 是否为4个窗口同时播放
    private boolean isFourView = false;

    // 是否打开声音
    private boolean isPlayAudio = false;

    // 是否正在录像
    private boolean isRecorder = false;

    // 画面清晰度选项下标 0:高清 1:标清
    private int resolution = 1;

    // 控制控制框显示及隐藏
    private boolean isShowFunBar = true;

    /**
     * Popup shown at the centre of full_gls_view while a ControlCameraTask runs; it is built once
     * in initShowControlWindow.
     */
    private PopupWindow controlWindow;
    private TextView control_item;

    /**
     * Used only to cancel notification id 1000 when an alarm text is hidden by the handler.
     */
    private NotificationManager mCustomMgr;
    /**
     * Current infrared mode as a picker row: 0 close, 1 auto, 2 open, matching the rows built in
     * setIRCut; cameraIRcutComplete also updates it from the camera.
     */
    private int ir_cut;
    /**
     * Tile last touched, 1 to 4, set by each tile's touch listener before the gesture detector
     * runs, so onDoubleTap knows which tile to enlarge; it stays 0 until a tile is touched.
     */
    private int doubleTabPosition = 0;
    /**
     * True while a ControlCameraTask runs; it blocks new fling commands and makes single taps do
     * nothing.
     */
    private boolean isControlCamera = false;
    /**
     * Whether the side camera list is showing; showCamList flips it and changes the right margin
     * of the video containers to match.
     */
    private boolean isShowCameraList = true;
    /**
     * Player for the shutter sound; takePicture makes a new one for each shot.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected CameraPlayPresenter createPresenter() {
        return new CameraPlayPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape is requested before the layout is set; handler message 0 later reads the
        // display metrics to size the tiles.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mCustomMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        setContentView(R.layout.camera_play_sreen);

        // 获取传递进来的参数
        userid = getIntent().getLongExtra("camHandler", -1);

        // A missing extra yields -1, which closes the screen before any view, receiver or listener
        // is set up.
        LogUtil.printLog("CameraPlayActivity0 camHandler == " + userid);
        if (userid == -1) {
            finish();
        } else {

            initView();

            // If the presenter has no view attached, the screen closes without taking the power
            // lock or starting playback.
            if (mPresenter.getIView() == null) {
                finish();
            } else {
                acquirePower();

                // Message 0 sizes the tiles and starts playback through initCameraPlay. It reads
                // camera_list_view.getWidth(), which is 0 before the first layout pass, and the
                // delay gives the layout time to run.
                handler.sendEmptyMessageDelayed(0, 600);

                if (eventManager != null) {
                    eventManager.registerEventListener(event);
                }

                // Language index stored under language_set, with 0 when nothing is stored.
                int lanIndex = PreferencesUtil.getInt(this, "language_set", 0);
                setLan(lanIndex);//设置语言
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraList.clear();
        cameraList = null;
        // cameraList has been emptied and set to null before the presenter is shut down.
        mPresenter.onDestory();
        // 释放电源锁
        relesePower();
        // The receiver is registered in initView, which does not run when the handle is -1; in
        // that case there is none to unregister.
        if (headSetPlugListenner != null) {
            unregisterReceiver(headSetPlugListenner);
        }
        if (eventManager != null) {
            eventManager.unRegisterEventListener(event);
        }
        // Exceptions from dismiss are ignored, so controlWindow is still cleared afterwards.
        if (controlWindow != null && controlWindow.isShowing()) {
            try {
                controlWindow.dismiss();
            } catch (Exception e) {
            }
        }
        controlWindow = null;
    }

    private void initView() {

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Headset plug events reach headPlugIn and headPlugOut, which set the wired-headset route
        // on audioManager, so audioManager must be assigned first.
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetPlugListenner, filter);
        autoSetAudioVolumn(0.8f);

        bottom_bar_view = (HorizontalScrollView) findViewById(R.id.bottom_bar_view);

        // Slide animations for the bottom bar, and scale animations for showing and hiding the
        // talk button.
        showBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
        hideBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);
        talk_hide_anim = AnimationUtils.loadAnimation(this, R.anim.my_scale_action2);
        talk_show_anim = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);

        four1_tem_tv = (TextView) findViewById(R.id.four1_tem_tv);
        four2_tem_tv = (TextView) findViewById(R.id.four2_tem_tv);
        four3_tem_tv = (TextView) findViewById(R.id.four3_tem_tv);
        four4_tem_tv = (TextView) findViewById(R.id.four4_tem_tv);

        // 打开声音
        audio_btn = (LinearLayout) findViewById(R.id.audio_btn);
        audio_btn.setOnClickListener(this);
        // 截图
        takeimg_btn = (LinearLayout) findViewById(R.id.takeimg_btn);
        takeimg_btn.setOnClickListener(this);
        // 录像
        record_btn = (LinearLayout) findViewById(R.id.record_btn);
        record_btn.setOnClickListener(this);
        // 解析度
        resolution_btn = (LinearLayout) findViewById(R.id.resolution_btn);
        resolution_btn.setOnClickListener(this);
        // 红外
        ircut_btn = (LinearLayout) findViewById(R.id.ircut_btn);
        ircut_btn.setOnClickListener(this);
        // 四画面显示
        four_btn = (LinearLayout) findViewById(R.id.four_btn);
        four_btn.setOnClickListener(this);
        // 隐藏控制框
        hide_btn = (LinearLayout) findViewById(R.id.hide_btn);
        hide_btn.setOnClickListener(this);
        //左右翻转
        left_rigth_btn = (LinearLayout) findViewById(R.id.left_rigth_btn);
        left_rigth_btn.setOnClickListener(this);
        //上下翻转
        up_down_btn = (LinearLayout) findViewById(R.id.up_down_btn);
        up_down_btn.setOnClickListener(this);
        //返回按钮
        back_btn = (LinearLayout) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);

        // 音频图标
        audio_iv = (ImageView) findViewById(R.id.audio_iv);
        //录像计时器
        record_timeer_txt = (TextView) findViewById(R.id.record_timeer_txt);

        // 语音对讲
        talk_iv = (ImageView) findViewById(R.id.talk_iv);

        // 显示摄像机列表按钮
        hide_cam_btn = (ImageView) findViewById(R.id.hide_cam_btn);
        hide_cam_btn.setOnClickListener(this);

        full_view = (FrameLayout) findViewById(R.id.full_view);
        full_gls_view = (GLSurfaceView) findViewById(R.id.gls_view);
        // Each GLSurfaceView gets its own ShaderRender, built with that view and set as its
        // renderer; the presenter later receives these renderers to play streams on.
        render = new ShaderRender(full_gls_view);
        full_gls_view.setRenderer(render);

        four_view = (FrameLayout) findViewById(R.id.four_view);
        gls_1 = (GLSurfaceView) findViewById(R.id.gls_1);
        gls_2 = (GLSurfaceView) findViewById(R.id.gls_2);
        gls_3 = (GLSurfaceView) findViewById(R.id.gls_3);
        gls_4 = (GLSurfaceView) findViewById(R.id.gls_4);
        render1 = new ShaderRender(gls_1);
        render2 = new ShaderRender(gls_2);
        render3 = new ShaderRender(gls_3);
        render4 = new ShaderRender(gls_4);
        gls_1.setRenderer(render1);
        gls_2.setRenderer(render2);
        gls_3.setRenderer(render3);
        gls_4.setRenderer(render4);

        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        // The status texts double as reconnect buttons, which onClick handles.
        camera_status_txt.setOnClickListener(this);
        camera_status1_txt = (TextView) findViewById(R.id.camera_status1_txt);
        camera_status1_txt.setOnClickListener(this);
        camera_status2_txt = (TextView) findViewById(R.id.camera_status2_txt);
        camera_status2_txt.setOnClickListener(this);
        camera_status3_txt = (TextView) findViewById(R.id.camera_status3_txt);
        camera_status3_txt.setOnClickListener(this);
        camera_status4_txt = (TextView) findViewById(R.id.camera_status4_txt);
        camera_status4_txt.setOnClickListener(this);

        camera_list_view = (LinearLayout) findViewById(R.id.camera_list_view);
        camera_list_item = (DragGridView) findViewById(R.id.camera_list_item);
        // The adapter is built on cameraList itself, so cameraLoadComplete and cameraStatusChange
        // change that list in place and then only notify the adapter.
        cameraPlayListAdapter = new CameraPlayListAdapter(this, cameraList);
        camera_list_item.setAdapter(cameraPlayListAdapter);
        camera_list_item.setOnItemClickListener(this);
        // dragComplete is the DragListener callback for drops onto a tile; onItemClick calls the
        // same method with index 0 for a plain tap.
        camera_list_item.setDragListener(this);

        mGesture = new GestureDetector(this);

        // These run last because they refer to the renderers, surfaces and text views found above.
        setRenderListener();
        setOnTouchListener();
        initShowControlWindow();

    }

    /**
     * Each listener passes its view changes through runOnUiThread. Its flag lets a callback act
     * only on the first loaded picture after that flag was cleared.
     */
    private void setRenderListener() {
        render.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int size, int width, int height) {
                // Example: after the user picks high resolution, setResolution clears
                // isLoadComplete, so the next picture here stores the new width and height before
                // a recording uses them.
                if (!isLoadComplete) {
                    videoHigth = height;
                    videoWidth = width;
                    isLoadComplete = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The full-screen renderer can finish loading after the user has
                            // switched to four-view, so isFourView at that moment decides which
                            // container becomes visible.
                            if (isFourView) {
                                full_gls_view.setVisibility(View.GONE);
                                full_view.setVisibility(View.GONE);
                                four_view.setVisibility(View.VISIBLE);
                            } else {
                                full_gls_view.setVisibility(View.VISIBLE);
                                full_view.setVisibility(View.VISIBLE);
                                four_view.setVisibility(View.GONE);
                            }
                            hideOnlineStatusView(0);
                        }
                    });
                }
            }

            @Override
            public void takeImage(final byte[] buf, final int width, final int height) {
                // takePicture arms render with setTakeImage(true), and the captured buffer arrives
                // here; it is saved on poolExecutor rather than on the calling thread.
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.savePicture(buf, width, height);
                    }
                });

            }
        });

        // The tile renderers only reveal their own surface and hide the status text of the same
        // position; they ignore takeImage, so screenshots come only from render.
        render1.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int size, int width, int height) {
                if (!isLoad1Complete) {
                    isLoad1Complete = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideOnlineStatusView(1);
                            gls_1.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void takeImage(byte[] buf, int width, int height) {

            }
        });

        render2.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int size, int width, int height) {
                if (!isLoad2Complete) {
                    isLoad2Complete = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideOnlineStatusView(2);
                            gls_2.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void takeImage(byte[] buf, int width, int height) {

            }
        });

        render3.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int size, int width, int height) {
                if (!isLoad3Complete) {
                    isLoad3Complete = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideOnlineStatusView(3);
                            gls_3.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void takeImage(byte[] buf, int width, int height) {

            }
        });

        render4.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int size, int width, int height) {
                if (!isLoad4Complete) {
                    isLoad4Complete = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideOnlineStatusView(4);
                            gls_4.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void takeImage(byte[] buf, int width, int height) {

            }
        });

    }

    private void setOnTouchListener() {
        full_gls_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false before the first picture lets the touch pass on, so no zoom or
                // gesture acts on an empty surface.
                if (!isLoadComplete) {
                    return false;
                }
                // render sees every event first, and its isZoom state later blocks taps and
                // flings; the gesture detector then recognises taps, double taps and flings.
                render.moveTouchEvent(event);
                return mGesture.onTouchEvent(event);
            }
        });

        gls_1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Recorded before the detector runs, so onDoubleTap reads the tile that was
                // tapped.
                doubleTabPosition = 1;
                return mGesture.onTouchEvent(event);
            }
        });

        gls_2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doubleTabPosition = 2;
                return mGesture.onTouchEvent(event);
            }
        });

        gls_3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doubleTabPosition = 3;
                return mGesture.onTouchEvent(event);
            }
        });

        gls_4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doubleTabPosition = 4;
                return mGesture.onTouchEvent(event);
            }
        });

        // Push-to-talk: holding the button swaps monitor sound for talk. Releasing or cancelling
        // closes talk and resumes monitor sound one second later, and isPlayAudio is left true
        // whatever it was before.
        talk_iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下
                    virbate();
                    isPlayAudio = false;
                    audio_iv.setImageResource(R.mipmap.play_audio_close);
                    talk_iv.setImageResource(R.mipmap.play_talk_pressed);
                    // 关闭监控声音
                    mPresenter.stopPlayAudio();
                    // 打开语音对讲
                    mPresenter.openTalk();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {//抬起
                    isPlayAudio = true;
                    audio_iv.setImageResource(R.mipmap.play_audio_open);
                    talk_iv.setImageResource(R.mipmap.play_talk_normal);
                    // 关闭语音对讲
                    mPresenter.closeTalk();
                    // The one-second wait runs on poolExecutor instead of the UI thread, and
                    // playAudio is then called from that worker thread.
                    poolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // 打开监控声音
                            mPresenter.playAudio();
                        }
                    });
                }
                // Consuming every event keeps the later ACTION_UP and ACTION_CANCEL coming to this
                // listener after ACTION_DOWN.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // While recording, back, screenshot and four-view show camera_record_show instead of
        // acting, and resolution changes are ignored without a message.
        if (id == R.id.back_btn) {//返回
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
            } else {
                finish();
            }
        } else if (id == R.id.audio_btn) {//打开和关闭声音
            openAudio();
        } else if (id == R.id.takeimg_btn) {//截图
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
            } else {
                takePicture();
            }
        } else if (id == R.id.record_btn) {//录像
            recordVideo();
        } else if (id == R.id.resolution_btn) {//画面清晰度
            if (!isRecorder) {
                setResolution();
            }
        } else if (id == R.id.ircut_btn) {//红外
            setIRCut();
        } else if (id == R.id.left_rigth_btn) {//左右翻转
            setLefgRightFlip();
        } else if (id == R.id.up_down_btn) {//上下翻转
            setUpDownFlip();
        } else if (id == R.id.four_btn) {//分屏显示
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
            } else {
                showFouView();
            }
        } else if (id == R.id.hide_btn) {//隐藏控制框
            bottom_bar_view.setVisibility(View.GONE);
            back_btn.setVisibility(View.GONE);
            bottom_bar_view.startAnimation(hideBottomAnim);
            isShowFunBar = false;
        } else if (id == R.id.hide_cam_btn) {//显示和隐藏摄像机列表
            showCamList();
        } else if (id == R.id.camera_status_txt) {//全屏重连按钮
            // Reconnecting position 0 always uses the handle from the intent, because userid is
            // not changed when another camera is picked from the list.
            mPresenter.connectCamera(userid);
        } else if (id == R.id.camera_status1_txt) {//四屏重连按钮（第一个）
            mPresenter.connectFourCamera(1);
        } else if (id == R.id.camera_status2_txt) {//四屏重连按钮（第二个）
            mPresenter.connectFourCamera(2);
        } else if (id == R.id.camera_status3_txt) {//四屏重连按钮（第三个）
            mPresenter.connectFourCamera(3);
        } else if (id == R.id.camera_status4_txt) {//四屏重连按钮（第四个）
            mPresenter.connectFourCamera(4);
        }
    }

    /**
     * 功能:隐藏和显示摄像机列表 (修改状态,改变控件大小)
     */
    private void showCamList() {
        // Hiding the list widens the video area by switching the right margin from
        // camera_paly_right to camera_paly_show_cam_right; full_view and four_view share one
        // LayoutParams object.
        if (isShowCameraList) {
            isShowCameraList = false;
            camera_list_view.setVisibility(View.GONE);
            hide_cam_btn.setImageResource(R.mipmap.show_cam_list);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            int right = CommonUtils.getDp(this, R.dimen.camera_paly_show_cam_right);
            LogUtil.printLog("showCamList1----> rigth==" + right);
            lp.setMargins(0, 0, right, 0);
            full_view.setLayoutParams(lp);
            four_view.setLayoutParams(lp);
        } else {
            isShowCameraList = true;
            camera_list_view.setVisibility(View.VISIBLE);
            hide_cam_btn.setImageResource(R.mipmap.hide_cam_list);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            int right = CommonUtils.getDp(this, R.dimen.camera_paly_right);
            LogUtil.printLog("showCamList2----> rigth==" + right);
            lp.setMargins(0, 0, right, 0);
            full_view.setLayoutParams(lp);
            four_view.setLayoutParams(lp);
        }
    }

    /**
     * 功能:四屏显示(修改状态,连接在线设备)
     */
    private void showFouView() {
        // All five load flags are cleared, so each tile reveals itself on its first picture from
        // showFourCamera, and render stores its picture size again on its next loadComplete.
        isFourView = true;
        full_view.setVisibility(View.GONE);
        full_gls_view.setVisibility(View.GONE);
        four_view.setVisibility(View.VISIBLE);
        isLoad1Complete = false;
        isLoad2Complete = false;
        isLoad3Complete = false;
        isLoad4Complete = false;
        isLoadComplete = false;

        mPresenter.showFourCamera(render1, render2, render3, render4);
    }

    /**
     * 功能:上下翻转（修改状态,发送上下翻转命令）
     */
    private void setUpDownFlip() {
        // The presenter receives both flags before the toggle, so it sees the old state. Example:
        // with both false, the button turns pressed, setUpDownFlip(false, false) is sent, and
        // m_bUpDownMirror becomes true.
        if (m_bUpDownMirror) {
            up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
        } else {
            up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
        }
        mPresenter.setUpDownFlip(m_bUpDownMirror, m_bLeftRightMirror);
        m_bUpDownMirror = !m_bUpDownMirror;
    }

    /**
     * 功能:左右翻转(修改状态,发送左右翻转命令)
     */
    private void setLefgRightFlip() {
        // Same order as setUpDownFlip: the button shows the new state, the presenter gets the old
        // pair, and then m_bLeftRightMirror is toggled.
        if (m_bLeftRightMirror) {
            left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
        } else {
            left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
        }
        mPresenter.setLefgRightFlip(m_bUpDownMirror, m_bLeftRightMirror);
        m_bLeftRightMirror = !m_bLeftRightMirror;
    }

    /**
     * 功能:设置红外(弹出dialog,发送红外命令)
     */
    private void setIRCut() {
        // The rows are 0 close, 1 auto and 2 open, and the picker opens at ir_cut. Picking the
        // current row neither sends a command nor dismisses the dialog.
        optionList.clear();
        OptionBean bean = new OptionBean(0, this.getTextString(R.string.close_lable));
        optionList.add(bean);
        OptionBean bean1 = new OptionBean(1, this.getTextString(R.string.auto_lable));
        optionList.add(bean1);
        OptionBean bean2 = new OptionBean(2, this.getTextString(R.string.open_lable));
        optionList.add(bean2);

        optionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (ir_cut != options1) {
                    ir_cut = options1;
                    LogUtil.printLog("ir_cut == " + ir_cut);
                    mPresenter.setIRCut(ir_cut);
                    optionsView.dismiss();
                }
            }
        }).setLayoutRes(R.layout.play_setparam_dialog, new CustomListener() {
            @Override
            public void customLayout(View v) {
                // Both pickers reuse play_setparam_dialog; each hides btn_view and sets its own
                // title.
                v.findViewById(R.id.btn_view).setVisibility(View.GONE);
                TextView title_tv = (TextView) v.findViewById(R.id.title_tv);
                title_tv.setText(getTextString(R.string.camera_play_ircut_title));
            }
        })
                .setSelectOptions(ir_cut)
                .isDialog(true)
                .build();
        optionsView.setPicker(optionList);
        optionsView.show();
    }

    /**
     * 功能: 设置画面清晰度(弹出dialog,调用切换分辨率)
     */
    private void setResolution() {
        // Both rows carry id 0, so only the row index options1 counts: 0 for high and 1 for
        // standard, matching the default of 1 in resolution.
        optionList.clear();
        OptionBean bean = new OptionBean(0, this.getTextString(R.string.camera_play_recolution_high));
        optionList.add(bean);
        OptionBean bean1 = new OptionBean(0, this.getTextString(R.string.camera_play_recolution_mid));
        optionList.add(bean1);

        optionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Example: resolution is 1 and the user picks row 0. isLoadComplete is cleared so
                // render's next picture updates videoWidth and videoHigth,
                // changeResolution(render, 0) is sent, and if sound was on it is started again two
                // seconds later.
                if (options1 != resolution) {
                    isLoadComplete = false;
                    resolution = options1;
                    LogUtil.printLog("resolution==" + options1);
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
                v.findViewById(R.id.btn_view).setVisibility(View.GONE);
                TextView title_tv = (TextView) v.findViewById(R.id.title_tv);
                title_tv.setText(getTextString(R.string.camera_play_recolution_title));
            }
        })
                .setSelectOptions(resolution)
                .isDialog(true)
                .build();
        optionsView.setPicker(optionList);
        optionsView.show();
    }

    /**
     * Starts monitor sound again after a resolution change; every message does this, because the
     * what code is not checked.
     */
    private Handler setResolutionHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPresenter.playAudio();
        }
    };

    /**
     * 功能: 录像(修改状态,开启录像计时器,)
     */
    private void recordVideo() {
        // The first tick is handled at once, and record_timeer_txt was just emptied, so right
        // after starting the clock reads 00:01.
        if (!isRecorder) {
            isRecorder = true;
            recordPath = null;
            record_timeer_txt.setText("");
            secTimer = 0;
            minTime = 0;
            record_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
            recordTimer.sendEmptyMessage(0);
            poolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Width and height come from the first loadComplete of the full-screen
                    // renderer. Until then both are 0. The path goes to the UI thread in message 2.
                    String path = mPresenter.startRecord(videoWidth, videoHigth);
                    // An empty or null path sends message 1, which resets the clock and the button
                    // as if the recording had been stopped.
                    if (TextUtils.isEmpty(path)) {
                        recordTimer.sendEmptyMessage(1);
                    } else {
                        recordTimer.obtainMessage(2, path).sendToTarget();
                    }
                }
            });
        } else {
            // Removing the pending tick stops the clock at once instead of after its next 1150 ms
            // delay.
            secTimer = 0;
            minTime = 0;
            isRecorder = false;
            recordTimer.removeMessages(0);
            // Without a path startRecord has not returned yet; message 2 then stops the recording.
            if (recordPath != null) {
                mPresenter.stopRecord(recordPath);
            }
            record_timeer_txt.setVisibility(View.GONE);
            record_timeer_txt.setText("");
            record_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
        }
    }

    /**
     * 功能: 打开声音和关闭声音(修改状态,发送开启或者关闭声音的命令,按需加载显示和隐藏语音对讲按钮)
     */
    private void openAudio() {
        // Turning sound on shows the talk button with its scale animation; turning it off hides
        // the button and stops monitor sound.
        if (!isPlayAudio) {
            isPlayAudio = true;
            audio_iv.setImageResource(R.mipmap.play_audio_open);

            talk_iv.startAnimation(talk_show_anim);
            talk_iv.setVisibility(View.VISIBLE);
            mPresenter.playAudio();
        } else {
            isPlayAudio = false;
            audio_iv.setImageResource(R.mipmap.play_audio_close);

            talk_iv.startAnimation(talk_hide_anim);
            talk_iv.setVisibility(View.GONE);
            mPresenter.stopPlayAudio();
        }
    }

    /**
     * 功能:截图(调用截图功能,弹出提示语句,播放截图声音)
     */
    private void takePicture() {
        // isFastClick drops repeated taps. The success toast appears when the capture is
        // requested, before the picture has been saved.
        if (!CommonUtils.isFastClick()) {
            if (FileUtil.isSDCardMounted()) {
                render.setTakeImage(true);
                try {
                    // A new player is made for each shot and is stopped and released in its
                    // completion listener; IllegalArgumentException and IllegalStateException are
                    // only logged.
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
                showToast(getResources().getString(R.string.camera_play_takeimg_suc));
            } else {
                showToast(getResources().getString(R.string.camera_play_no_sd));
            }
        }
    }

    private void changeFullViewSize(int w, int h) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.gravity = Gravity.CENTER;
        full_gls_view.setLayoutParams(lp);
    }

    /**
     * 功能: 设置四屏标题及状态文字的大小
     */
    private void changeViewSize(int w, int h) {
        // One centred LayoutParams of w by h is shared by all eight labels. Message 0 passes the
        // full screen width and half the height minus 5, so a 1920 by 1080 display gives 1920 by
        // 535.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.gravity = Gravity.CENTER;
        four1_tem_tv.setLayoutParams(lp);
        four2_tem_tv.setLayoutParams(lp);
        four3_tem_tv.setLayoutParams(lp);
        four4_tem_tv.setLayoutParams(lp);
        camera_status1_txt.setLayoutParams(lp);
        camera_status2_txt.setLayoutParams(lp);
        camera_status3_txt.setLayoutParams(lp);
        camera_status4_txt.setLayoutParams(lp);
    }

    /**
     * Builds the popup once with a transparent ColorDrawable(0) background. A touch outside it
     * dismisses it, and the interceptor returns false, so the touch is not consumed.
     * ControlCameraTask shows and hides it.
     */
    public void initShowControlWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.control_camear_window, null);
        control_item = (TextView) view.findViewById(R.id.textView1_play);
        controlWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        controlWindow.setBackgroundDrawable(new ColorDrawable(0));
        controlWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                controlWindow.dismiss();
            }
        });
        controlWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    controlWindow.dismiss();
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While recording, back is consumed and shows camera_record_show. Otherwise finish is
        // called, and the key is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In full-screen mode the message replaces the record clock text, and handler message 1 clears
     * it after four seconds; while recording, the next clock tick overwrites it. In four-view the
     * message goes into the status text of the tile showing that camera.
     */
    private Event event = new Event() {
        @Override
        public void alarmEvent(final BCamera camera, final String msg, int type) {
            LogUtil.printLog("alarmEvent == " + msg);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFourView) {
                        record_timeer_txt.setText(msg);
                        record_timeer_txt.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(1, 4000);
                    } else {
                        // existCamera maps the camera handle to its tile, 1 to 4. For any other
                        // value no text is shown, but message 2 still cancels notification 1000
                        // four seconds later.
                        int position = mPresenter.existCamera(camera.getCamHandler());
                        if (position == 1) {
                            camera_status1_txt.setVisibility(View.VISIBLE);
                            camera_status1_txt.setText(msg);
                        } else if (position == 2) {
                            camera_status2_txt.setVisibility(View.VISIBLE);
                            camera_status2_txt.setText(msg);
                        } else if (position == 3) {
                            camera_status3_txt.setVisibility(View.VISIBLE);
                            camera_status3_txt.setText(msg);
                        } else if (position == 4) {
                            camera_status4_txt.setVisibility(View.VISIBLE);
                            camera_status4_txt.setText(msg);
                        }
                        Message msg1 = handler.obtainMessage();
                        msg1.what = 2;
                        // The handler reads only arg1.
                        msg1.arg1 = position;
                        msg1.arg2 = position;
                        handler.sendMessageDelayed(msg1, 4000);
                    }
                }
            });
        }
    };

    /**
     * Seconds and minutes of the recording clock; they are reset on start, on stop and when
     * startRecord fails.
     */
    private int secTimer = 0;
    private int minTime = 0;
    /**
     * 功能:录像计时器处理消息(组装好计时字符串：分:秒)
     */
    private Handler recordTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: minTime 3 and secTimer 7 give 03:07. On the sixtieth second secTimer wraps
            // to 0 and minTime goes up, and minutes of 100 or more print all their digits. Each
            // tick queues the next one 1150 ms later, and the ticks end once isRecorder is false.
            if (msg.what == 0) {
                if (isRecorder) {
                    secTimer++;
                    if (secTimer == 60) {
                        minTime++;
                        secTimer = 0;
                    }
                    String min = "";
                    String sec = "";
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
                    recordTimer.sendEmptyMessageDelayed(0, 1150);
                }
            } else if (msg.what == 2) {
                // The path of a recording that has started; if the user stopped it before, it is
                // stopped now.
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
                record_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
            }
        }
    };

    @Override
    public void cameraStatusChange(long userid, int status) {
        // Only the first entry with a matching handle is updated; cameras left out by
        // cameraLoadComplete are never found here.
        for (BCamera camera : cameraList) {
            if (camera.getCamHandler() == userid) {
                camera.setStatus(status);
                break;
            }
        }
        cameraPlayListAdapter.notifyDataSetChanged();
    }

    /**
     * 功能: 获取摄像机列表(隐藏列表中设备类型为2或者3的设备)
     */
    @Override
    public void cameraLoadComplete(List<BCamera> cameras) {
        // The contents are replaced in place because the adapter holds this same list object.
        cameraList.clear();
        for (BCamera c : cameras) {
            if ((c.getCameraBean().getDeviceType() == CameraContants.CameraType.DOORBELL_CAMERA || c.getCameraBean().getDeviceType() == CameraContants.CameraType.QJ_CAMERA)) {
                // 不显示该类设备
            } else {
                cameraList.add(c);
            }
        }
        cameraPlayListAdapter.notifyDataSetChanged();
    }

    @Override
    public void cameraOnLineStatusShow(final String onLineMsg, final int position) {
        LogUtil.printLog("PlayActivity cameraOnLineStatusShow onLIneMsg == " + onLineMsg + ", position == " + position);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Position 0 is the full-screen camera. If it goes offline during a recording,
                // recordVideo is called, which stops the recording because isRecorder is true.
                if (position == 0) {
                    camera_status_txt.setText(onLineMsg);
                    camera_status_txt.setVisibility(View.VISIBLE);

                    if (isRecorder) {
                        recordVideo();
                    }
                } else if (position == 1) {
                    camera_status1_txt.setText(onLineMsg);
                    camera_status1_txt.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    camera_status2_txt.setText(onLineMsg);
                    camera_status2_txt.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    camera_status3_txt.setText(onLineMsg);
                    camera_status3_txt.setVisibility(View.VISIBLE);
                } else if (position == 4) {
                    camera_status4_txt.setText(onLineMsg);
                    camera_status4_txt.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void cameraOnlinePlay(long userid, int position) {
        LogUtil.printLog("PlayActivity cameraOnlinePlay position == " + position);
        // The full-screen stream restarts through playCamera with index 0 and also clears
        // isLoadComplete; the tiles use playStream with a final argument of 1. Each surface is
        // hidden before its stream is restarted.
        if (position == 0) {
            mPresenter.playCamera(userid, 0, render);
            full_gls_view.setVisibility(View.GONE);
            isLoadComplete = false;
        } else if (position == 1) {
            gls_1.setVisibility(View.GONE);
            mPresenter.playStream(userid, render1, position, 1);
        } else if (position == 2) {
            gls_2.setVisibility(View.GONE);
            mPresenter.playStream(userid, render2, position, 1);
        } else if (position == 3) {
            gls_3.setVisibility(View.GONE);
            mPresenter.playStream(userid, render3, position, 1);
        } else if (position == 4) {
            gls_4.setVisibility(View.GONE);
            mPresenter.playStream(userid, render4, position, 1);
        }
    }

    /**
     * 功能: 拖动或点击列表中的摄像机后播放（四屏时切换对应画面，全屏时切换全屏监控）
     */
    @Override
    public void dragComplete(final int position, int index) {
        // Index 0 is a tap on the list. In four-view the presenter chooses the tile and returns
        // its number, and that surface is hidden; indexes 1 to 4 play the camera on the tile it
        // was dropped on. In full-screen mode the index is ignored, and the camera replaces the
        // full-screen stream.
        if (isFourView) {
            // position comes from the list view and indexes cameraList, the same list the adapter
            // shows.
            BCamera camera = cameraList.get(position);
            if (index == 0) {
                full_gls_view.setVisibility(View.GONE);
                // The tile flags are cleared so the chosen tile reveals itself on its first
                // picture; full_gls_view is hidden as well.
                isLoad1Complete = false;
                isLoad2Complete = false;
                isLoad3Complete = false;
                isLoad4Complete = false;

                // onItemFourCamera returns the tile it chose for the camera; return values outside
                // 1 to 4 hide no tile.
                int p = mPresenter.onItemFourCamera(camera.getCamHandler(), render1, render2, render3, render4);
                if (p == 1) {
                    gls_1.setVisibility(View.GONE);
                } else if (p == 2) {
                    gls_2.setVisibility(View.GONE);
                } else if (p == 3) {
                    gls_3.setVisibility(View.GONE);
                } else if (p == 4) {
                    gls_4.setVisibility(View.GONE);
                }
            } else if (index == 1) {
                gls_1.setVisibility(View.GONE);
                mPresenter.playCamera(camera.getCamHandler(), index, render1);
            } else if (index == 2) {
                gls_2.setVisibility(View.GONE);
                mPresenter.playCamera(camera.getCamHandler(), index, render2);
            } else if (index == 3) {
                gls_3.setVisibility(View.GONE);
                mPresenter.playCamera(camera.getCamHandler(), index, render3);
            } else if (index == 4) {
                gls_4.setVisibility(View.GONE);
                mPresenter.playCamera(camera.getCamHandler(), index, render4);
            }
        } else {
            BCamera camera = cameraList.get(position);
            mPresenter.playCamera(camera.getCamHandler(), 0, render);
            full_gls_view.setVisibility(View.GONE);
            // For the new camera, the sound icon is reset to off and the talk button is hidden.
            audio_iv.setImageResource(R.mipmap.play_audio_close);
            isPlayAudio = false;
            talk_iv.setVisibility(View.GONE);
            isLoadComplete = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain tap uses index 0, which lets dragComplete choose the target itself.
        dragComplete(position, 0);
    }

    @Override
    public void cameraIRcutComplete(int ir_cut, final int flip) {
        // ir_cut is stored on the calling thread before the UI work is posted. flip reads as two
        // bits: 1 up-down, 2 left-right, 3 both, 0 none; any other value leaves the flags and
        // buttons unchanged.
        LogUtil.printLog("cameraIRcutComplete ir_cut==" + ir_cut);
        this.ir_cut = ir_cut;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flip == 0) {
                    m_bUpDownMirror = false;
                    m_bLeftRightMirror = false;
                    left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
                    up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
                } else if (flip == 1) {
                    m_bUpDownMirror = true;
                    m_bLeftRightMirror = false;
                    left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
                    up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
                } else if (flip == 2) {
                    m_bUpDownMirror = false;
                    m_bLeftRightMirror = true;
                    left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
                    up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
                } else if (flip == 3) {
                    m_bUpDownMirror = true;
                    m_bLeftRightMirror = true;
                    left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
                    up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
                }
            }
        });
    }

    @Override
    public void isExistCamera(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // camera_play_exist_lable is a format string that takes the position as its
                // argument.
                String msg = getTextString(R.string.camera_play_exist_lable);
                String toastMsg = String.format(msg, position);
                showToast(toastMsg);
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the delayed start from onCreate, message 1 clears the full-screen alarm
            // text, and message 2 hides the tile status named in arg1; messages 1 and 2 also
            // cancel notification id 1000.
            if (msg.what == 0) {
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                // Example: a 1920 by 1080 display with a 400-pixel camera list gives the drag grid
                // a screen width of 1520, while the tile labels get 1920 by 535.
                int videoWidth = metric.widthPixels - camera_list_view.getWidth();
                int videoHight = metric.heightPixels;

                camera_list_item.setScreenWidth(videoWidth);
                changeViewSize(metric.widthPixels, videoHight / 2 - 5);
                // Playback starts only after the sizes have been set.
                mPresenter.initCameraPlay(userid, render);
            } else if (msg.what == 1) {
                record_timeer_txt.setText("");
                record_timeer_txt.setVisibility(View.GONE);
                mCustomMgr.cancel(1000);
            } else if (msg.what == 2) {
                mCustomMgr.cancel(1000);
                int position = msg.arg1;
                if (position == 1) {
                    camera_status1_txt.setVisibility(View.GONE);
                } else if (position == 2) {
                    camera_status2_txt.setVisibility(View.GONE);
                } else if (position == 3) {
                    camera_status3_txt.setVisibility(View.GONE);
                } else if (position == 4) {
                    camera_status4_txt.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void hideOnlineStatusView(int position) {
        // Position 0 is the full-screen status text and 1 to 4 are the tiles; any other value does
        // nothing. The render callbacks call this on the UI thread.
        if (position == 0) {
            camera_status_txt.setVisibility(View.GONE);
        } else if (position == 1) {
            camera_status1_txt.setVisibility(View.GONE);
        } else if (position == 2) {
            camera_status2_txt.setVisibility(View.GONE);
        } else if (position == 3) {
            camera_status3_txt.setVisibility(View.GONE);
        } else if (position == 4) {
            camera_status4_txt.setVisibility(View.GONE);
        }
    }

    @Override
    protected void headPlugIn() {
        // Routes audio to the wired headset while one is plugged in; the null check covers a
        // missing audioManager.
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
     * 功能: 双击切换全屏和4分屏
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // From four-view, the tile in doubleTabPosition is shown full screen. If showFullCamera
        // returns false, the mode stays four-view and the tap is not consumed. From full screen,
        // four-view opens unless a recording is running.
        if (isFourView) {
            isFourView = false;
            boolean isPlay = mPresenter.showFullCamera(doubleTabPosition, render);
            LogUtil.printLog("Play isPlay == " + isPlay);
            if (!isPlay) {
                isFourView = true;
                return false;
            }
            // full_gls_view stays hidden until render's next loadComplete shows it, because
            // isLoadComplete is cleared here.
            isLoadComplete = false;
            full_view.setVisibility(View.VISIBLE);
            full_gls_view.setVisibility(View.GONE);
            four_view.setVisibility(View.GONE);
        } else {
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
                return super.onDoubleTap(e);
            }
            showFouView();
        }
        return super.onDoubleTap(e);
    }

    /**
     * 功能: 单击屏幕(显示菜单)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        try {
            // The 100 ms sleep runs on the UI thread and blocks it before the checks below.
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // Taps do nothing while zoomed in or while a camera movement is running; otherwise a
        // hidden bar and back button are shown again.
        if (render.isZoom() || isControlCamera) {
            return false;
        }

        if (!isShowFunBar) {
            back_btn.setVisibility(View.VISIBLE);
            bottom_bar_view.setVisibility(View.VISIBLE);
            bottom_bar_view.startAnimation(showBottomAnim);
            isShowFunBar = true;
        }
        return super.onSingleTapUp(e);
    }

    /**
     * 功能: 滑动画面控制云台转动(上下左右)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Only full-screen, unzoomed flings move the camera. The axis with more travel wins, and
        // the travel along it must exceed 100 pixels. Example: from x 500 to x 350 with 40 pixels
        // of vertical travel, xx is 150 and yy is 40, x1 is greater than x2, so CMD_PTZ_RIGHT is
        // sent; ties go to the vertical branch.
        if (isFourView || render.isZoom()) {
            return false;
        } else {

            // The detector can pass a null first event, so both events are checked before use.
            if(e1 == null || e2 == null){
                return false;
            }

            float x1 = e1.getX();
            float x2 = e2.getX();

            float y1 = e1.getY();
            float y2 = e2.getY();

            float xx = 0f;
            float yy = 0f;

            if (x1 > x2) {
                xx = x1 - x2;
            } else {
                xx = x2 - x1;
            }

            if (y1 > y2) {
                yy = y1 - y2;
            } else {
                yy = y2 - y1;
            }


            // The command runs opposite to the finger: dragging left sends CMD_PTZ_RIGHT, dragging
            // right sends CMD_PTZ_LEFT, dragging up sends CMD_PTZ_DOWN and dragging down sends
            // CMD_PTZ_UP.
            if (xx > yy) { // 左右
                if (x1 > x2) {
                    if (xx > 100) {
                        // isControlCamera prevents a second task from starting while one is still
                        // running.
                        if(!isControlCamera){
                            new ControlCameraTask(CameraContants.Control.CMD_PTZ_RIGHT).execute();
                        }
                    }
                } else if (x1 < x2) {
                    if (xx > 100) {
                        if(!isControlCamera){
                            new ControlCameraTask(CameraContants.Control.CMD_PTZ_LEFT).execute();
                        }
                    }
                }
            } else { // 上下
                if (y1 > y2) {
                    if (yy > 100) {
                        if(!isControlCamera){
                            new ControlCameraTask(CameraContants.Control.CMD_PTZ_DOWN).execute();
                        }
                    }
                } else if (y1 < y2) {
                    if (yy > 100) {
                        if(!isControlCamera){
                            new ControlCameraTask(CameraContants.Control.CMD_PTZ_UP).execute();
                        }
                    }
                }
            }
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Runs one camera movement: onPreExecute marks it and shows the popup, doInBackground sends
     * the move, waits one second and sends the matching stop command, and onPostExecute clears the
     * flag and hides the popup.
     */
    private class ControlCameraTask extends AsyncTask<Void, Void, Integer>{

        private int type;

        public ControlCameraTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isControlCamera = true;
            // control_item is cleared only for types other than the four CMD_PTZ moves; onFling
            // passes only those four.
            if(type == CameraContants.Control.CMD_PTZ_RIGHT || type == CameraContants.Control.CMD_PTZ_LEFT || type == CameraContants.Control.CMD_PTZ_UP || type == CameraContants.Control.CMD_PTZ_DOWN){
            }else{
                control_item.setText("");
            }

            // Dismissing and then showing again places the popup anew at the centre of
            // full_gls_view.
            if (controlWindow != null && controlWindow.isShowing()) {
                controlWindow.dismiss();
            }
            if (controlWindow != null && !controlWindow.isShowing()) {
                controlWindow.showAtLocation(full_gls_view, Gravity.CENTER, 0, 0);
            }
        }

        // 发送云台转动命令，1秒后发送对应的停止命令
        @Override
        protected Integer doInBackground(Void... arg0) {
            // Set again on the worker thread; onPostExecute clears it on the UI thread once the
            // stop command has been sent.
            isControlCamera = true;
            if (type == CameraContants.Control.CMD_PTZ_RIGHT) {
                mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_RIGHT);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_RIGHT_STOP);
            } else if (type == CameraContants.Control.CMD_PTZ_LEFT) {
                mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_LEFT);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_LEFT_STOP);
            } else if (type == CameraContants.Control.CMD_PTZ_UP) {
                mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_UP);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_UP_STOP);
            } else if (type == CameraContants.Control.CMD_PTZ_DOWN) {
                mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_DOWN);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_DOWN_STOP);
            }
            // The result is always 0, and onPostExecute only passes it to super.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // From here new flings and single taps are handled again.
            isControlCamera = false;
            if (controlWindow != null && controlWindow.isShowing()) {
                try {
                    controlWindow.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }
}
