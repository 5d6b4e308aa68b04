/*
 * Shows live video from network cameras in landscape, either in one full-size GL view or in a grid
 * of four GL views, next to a draggable camera list and a bar of buttons. Clicks, drags and
 * gestures become presenter calls for connecting, playing, audio, talk, recording, snapshots, IR
 * mode, mirroring and pan/tilt moves, and the presenter answers through the ICameraPlayView
 * callbacks. Each ShaderRender reports its first frame through a load flag, which reveals its view
 * and hides its status text. Playback starts only after onCreate has read a valid handle, initView
 * has run and a delayed message has sized the grid. The flags isFourView, isRecorder and
 * isControlCamera decide which buttons and gestures take effect.
 */
package com.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.camera.adapter.CameraPlayListAdapter;
import com.camera.bean.OptionBean;
import com.camera.component.DragGridView;
import com.camera.component.DragGridView.DragListener;
import com.camera.component.ShaderRender;
import com.camera.component.ShaderRender.RenderListener;
import com.camera.presenter.CameraPlayPresenter;
import com.camera.utils.CommonUtils;
import com.camera.view.ICameraPlayView;

import java.util.ArrayList;
import java.util.List;

/*
 * 摄像机播放界面
 */
public class CameraPlayActivity_copy extends
        MvpBaseActivity<ICameraPlayView, CameraPlayPresenter> implements ICameraPlayView,
        OnClickListener, DragListener, OnItemClickListener {
    /**
     * Full-screen video view drawn by render; full_view is the frame that holds it, and both are
     * shown or hidden together when switching between single and grid mode.
     */
    private GLSurfaceView full_gls_view;
    private FrameLayout full_view;
    /**
     * Holds gls_1 to gls_4. Their numbers 1 to 4 are the window positions used by the status, play
     * and drag callbacks, where position 0 means the full view.
     */
    private FrameLayout four_view;
    /**
     * Grid video views, each drawn by the renderer with the same number.
     */
    private GLSurfaceView gls_1, gls_2, gls_3, gls_4;
    /**
     * These labels are only resized together with the grid views in changeViewSize.
     */
    private TextView four1_tem_tv, four2_tem_tv, four3_tem_tv, four4_tem_tv;

    // 功能按钮
    private LinearLayout back_btn, audio_btn, hide_btn, takeimg_btn,
            record_btn, resolution_btn, ircut_btn, left_rigth_btn,
            up_down_btn, four_btn;
    /**
     * talk_iv is shown only while audio is on and works as a hold-to-talk button; hide_cam_btn
     * toggles the camera list.
     */
    private ImageView audio_iv, talk_iv, hide_cam_btn;
    private TextView record_timeer_txt;

    // 摄像机列表
    private DragGridView camera_list_item;
    /**
     * Side panel that holds the camera list; its width is subtracted from the screen width when
     * the grid cells are sized.
     */
    private LinearLayout camera_list_view;
    // 设备切换提示
    private TextView camera_status_txt;
    /**
     * Status texts for grid windows 1 to 4; clicking one asks the presenter to reconnect that
     * window.
     */
    private TextView camera_status1_txt;
    private TextView camera_status2_txt;
    private TextView camera_status3_txt;
    private TextView camera_status4_txt;

    // view渲染器
    private ShaderRender render;

    // 四分屏view渲染器
    private ShaderRender render1;
    /**
     * render1 to render4 draw into gls_1 to gls_4 and are passed to the presenter whenever a grid
     * window is (re)played.
     */
    private ShaderRender render2;
    private ShaderRender render3;
    private ShaderRender render4;

    // surface加载开始
    private boolean isLoadComplete = false;
    /**
     * Each flag turns true on the first frame of its renderer and is cleared whenever a new stream
     * is requested for that view. That way the next first frame shows the view again and hides its
     * status text, and the full view ignores touches until then.
     */
    private boolean isLoad1Complete = false;
    private boolean isLoad2Complete = false;
    private boolean isLoad3Complete = false;
    private boolean isLoad4Complete = false;
    // 是否是四分屏
    private boolean isFourView = false;
    // 是否播放音频
    private boolean isPlayAudio = false;
    // 是否在录像
    private boolean isRecorder = false;
    // 是否显示顶部和底部
    private boolean isShowFunBar = true;
    // 是否显示摄像机列表
    private boolean isShowCameraList = true;

    // 分辨率
    private int resolution = 1;

    // 视频宽长
    private int videoWidth, videoHigth;
    // 录像文件
    private String recordPath;

    // 摄像机播放列表适配器
    private CameraPlayListAdapter cameraPlayListAdapter;

    // 双击的是第几个窗口
    private int doubleTabPosition = 0;

    /**
     * IR mode index from 0 to 2, matching the order of the picker entries (off, auto, on); set by
     * the picker and by cameraIRcutComplete.
     */
    private int ir_cut;
    /**
     * Current mirror state, set from the camera's flip value in cameraIRcutComplete and toggled by
     * the flip buttons.
     */
    private boolean m_bUpDownMirror;
    private boolean m_bLeftRightMirror;

    /**
     * A new picker is built on each IR or resolution request; optionList is shared by both pickers
     * and cleared before each one is filled.
     */
    private OptionsPickerView optionsView;
    private List<OptionBean> optionList = new ArrayList<OptionBean>();

    /**
     * Plays the shutter sound for a snapshot; released in its own completion callback.
     */
    private MediaPlayer mediaPlayer;

    // 手势检测器
    private GestureDetector mGesture;

    // 控制摄像头的控制显示的pop
    private TextView control_item;

    /**
     * Popup that shows the direction of a running pan/tilt move; isControlCamera is true from the
     * start to the end of ControlCameraTask and blocks new flings and tap handling.
     */
    private PopupWindow controlWindow;
    private boolean isControlCamera = false;

    /**
     * Backing list of cameraPlayListAdapter; drag and click positions index into it. It holds
     * every camera from cameraLoadComplete except doorbell types.
     */
    private List<BCamera> cameraList = new ArrayList<BCamera>();

    /**
     * The bottom bar slides in and out with the bottom animations; the talk animations scale
     * talk_iv in and out.
     */
    private HorizontalScrollView bottom_bar_view;
    private Animation showBottomAnim, hideBottomAnim, talk_hide_anim,
            talk_show_anim;

    /**
     * Elapsed recording time shown as mm:ss; seconds roll over into minutes at 60.
     */
    private int secTimer = 0;
    private int minTime = 0;
    /**
     * Ticks roughly every 1150 ms while isRecorder is true; what 0 advances the mm:ss label and
     * reschedules itself, what 2 brings the path of a started recording, any other what ends
     * recording in the UI without calling stopRecord.
     */
    private Handler recordTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (isRecorder) {
                    // Worked example: secTimer 59 becomes 60, so minTime goes from 0 to 1,
                    // secTimer goes back to 0 and the label reads "01:00".
                    secTimer++;
                    if (secTimer == 60) {
                        minTime++;
                        secTimer = 0;
                    }
                    // Pads to two digits, so minTime 5 gives "05" and secTimer 7 gives "07"; 100
                    // minutes or more prints three digits.
                    String min;
                    if (minTime >= 10) {
                        min = minTime + "";
                    } else {
                        min = "0" + String.valueOf(minTime);
                    }

                    String sec;
                    if (secTimer >= 10) {
                        sec = secTimer + "";
                    } else {
                        sec = "0" + String.valueOf(secTimer);
                    }
                    record_timeer_txt.setText(min + ":" + sec);
                    record_timeer_txt.setVisibility(View.VISIBLE);
                    // The tick reschedules itself only while isRecorder is true, and stopping also
                    // removes the pending tick, so no stale tick survives a stop.
                    recordTimer.sendEmptyMessageDelayed(0, 1150);
                }
            } else if (msg.what == 2) {
                // If the user stopped the recording before its path came, it is stopped now.
                recordPath = (String) msg.obj;
                if (!isRecorder) {
                    mPresenter.stopRecord(recordPath);
                }
            } else {
                // Reached with what 1, which recordVideo sends when startRecord returns an empty
                // path; this resets the button and label.
                isRecorder = false;
                recordTimer.removeMessages(0);
                record_timeer_txt.setVisibility(View.GONE);
                record_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
            }
        }

        ;
    };

    /**
     * Handles what 0, posted 600 ms after onCreate. It sizes the grid cells from the screen and
     * the side panel, then starts playback of the camera from the intent.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                // getWidth is 0 until the panel has been laid out, so this runs from the delayed
                // message. Example: 1920 px wide minus a 320 px panel gives 1600; with 1080 px of
                // height each cell becomes 795 x 535.
                int videoWidth = metric.widthPixels - camera_list_view.getWidth();
                int videoHight = metric.heightPixels;

                camera_list_item.setScreenWidth(videoWidth);
                // The 5 px taken off each half leaves a gap between the four cells.
                changeViewSize(videoWidth / 2 - 5, videoHight / 2 - 5);
                // Starts the single-view stream for the handle read in onCreate, drawn into the
                // full-screen renderer.
                mPresenter.initCameraPlay(userid, render);
            }
        }

        ;
    };

    @Override
    protected CameraPlayPresenter createPresenter() {
        return new CameraPlayPresenter();
    }

    /**
     * Camera handle from the "camHandler" intent extra; -1 means the extra was missing.
     */
    private long userid;

    /**
     * Forces landscape before inflating the layout. It finishes at once on a missing handle or
     * when the presenter has no view attached; otherwise it sets up the views and schedules the
     * delayed start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.camera_play_sreen);
        userid = getIntent().getLongExtra("camHandler", -1L);
        LogUtil.printLog("CameraPlayActivity0 camHandler == " + userid);
        if (userid == -1) {
            finish();
        } else {
            initView();
            // Checked after initView, so with no view attached the receiver registered there is
            // still unregistered in onDestroy.
            if (mPresenter.getIView() == null) {
                finish();
            } else {
                // 申请电源唤醒
                acquirePower();
                // The delay gives the layout time to be measured before handler sizes the grid.
                handler.sendEmptyMessageDelayed(0, 600);
            }
        }
    }

    /**
     * Tears down in the reverse of setup: the list and presenter are released, relesePower pairs
     * with acquirePower from onCreate, and the headset receiver is unregistered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cameraList is cleared and then dropped, so the adapter holding the same list has nothing
        // left to show.
        cameraList.clear();
        cameraList = null;
        mPresenter.onDestory();
        relesePower();
        // The receiver is unregistered only here; it is registered in initView, which runs only
        // when the handle is valid, so a -1 handle has none to unregister.
        if (headSetPlugListenner != null) {
            unregisterReceiver(headSetPlugListenner);
        }
    }

    // 初始化view
    private void initView() {
        // The headset receiver is registered before any view is found; headPlugIn and headPlugOut
        // use the audioManager fetched here.
        audioManager = (android.media.AudioManager) getSystemService(Context.AUDIO_SERVICE);
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetPlugListenner, filter);
        autoSetAudioVolumn(0.8f);
        bottom_bar_view = (HorizontalScrollView) findViewById(R.id.bottom_bar_view);
        showBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
        hideBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);
        talk_hide_anim = AnimationUtils.loadAnimation(this, R.anim.my_scale_action2);
        talk_show_anim = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);
        four1_tem_tv = (TextView) findViewById(R.id.four1_tem_tv);
        four2_tem_tv = (TextView) findViewById(R.id.four2_tem_tv);
        four3_tem_tv = (TextView) findViewById(R.id.four3_tem_tv);
        four4_tem_tv = (TextView) findViewById(R.id.four4_tem_tv);
        audio_btn = (LinearLayout) findViewById(R.id.audio_btn);
        audio_btn.setOnClickListener(this);
        takeimg_btn = (LinearLayout) findViewById(R.id.takeimg_btn);
        takeimg_btn.setOnClickListener(this);
        record_btn = (LinearLayout) findViewById(R.id.record_btn);
        record_btn.setOnClickListener(this);
        resolution_btn = (LinearLayout) findViewById(R.id.resolution_btn);
        resolution_btn.setOnClickListener(this);
        ircut_btn = (LinearLayout) findViewById(R.id.ircut_btn);
        ircut_btn.setOnClickListener(this);
        four_btn = (LinearLayout) findViewById(R.id.four_btn);
        four_btn.setOnClickListener(this);
        hide_btn = (LinearLayout) findViewById(R.id.hide_btn);
        hide_btn.setOnClickListener(this);
        left_rigth_btn = (LinearLayout) findViewById(R.id.left_rigth_btn);
        left_rigth_btn.setOnClickListener(this);
        up_down_btn = (LinearLayout) findViewById(R.id.up_down_btn);
        up_down_btn.setOnClickListener(this);
        back_btn = (LinearLayout) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        audio_iv = (ImageView) findViewById(R.id.audio_iv);
        record_timeer_txt = (TextView) findViewById(R.id.record_timeer_txt);
        talk_iv = (ImageView) findViewById(R.id.talk_iv);
        hide_cam_btn = (ImageView) findViewById(R.id.hide_cam_btn);
        hide_cam_btn.setOnClickListener(this);
        full_view = (FrameLayout) findViewById(R.id.full_view);
        full_gls_view = (GLSurfaceView) findViewById(R.id.gls_view);
        // GLSurfaceView accepts setRenderer only once, so each of the five views gets its own
        // ShaderRender instance here and keeps it for the life of the activity.
        render = new ShaderRender(full_gls_view);
        full_gls_view.setRenderer(render);
        four_view = (FrameLayout) findViewById(R.id.four_view);
        gls_1 = (GLSurfaceView) findViewById(R.id.gls_1);
        gls_2 = (GLSurfaceView) findViewById(R.id.gls_2);
        gls_3 = (GLSurfaceView) findViewById(R.id.gls_3);
        gls_4 = (GLSurfaceView) findViewById(R.id.gls_4);
        // The grid renderers are handed to the presenter later by showFourCamera, onItemFourCamera
        // and playStream.
        render1 = new ShaderRender(gls_1);
        render2 = new ShaderRender(gls_2);
        render3 = new ShaderRender(gls_3);
        render4 = new ShaderRender(gls_4);
        gls_1.setRenderer(render1);
        gls_2.setRenderer(render2);
        gls_3.setRenderer(render3);
        gls_4.setRenderer(render4);
        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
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
        // The adapter gets the same list object, so clearing and refilling cameraList followed by
        // notifyDataSetChanged updates the list.
        cameraPlayListAdapter = new CameraPlayListAdapter(this, cameraList);
        camera_list_item.setAdapter(cameraPlayListAdapter);
        camera_list_item.setOnItemClickListener(this);
        camera_list_item.setDragListener(this);

        // 获取手势检测器
        mGesture = new GestureDetector(this);

        // These three calls use views found above, so they must stay after them.
        setRenderListener();
        setOnTouchListener();
        initShowControlWindow();
    }

    /**
     * Registers a first-frame listener on each of the five renderers. View changes are posted with
     * runOnUiThread because the callback may not come on the UI thread. The load flags make each
     * listener act only once per stream.
     */
    private void setRenderListener() {
        render.setListener(new RenderListener() {

            @Override
            public void takeImage(byte[] buf, int width, int height) {

            }

            @Override
            public void loadComplete(int size, int width, int height) {
                // Only the first frame after the flag was cleared counts; later frames of the same
                // stream pass through.
                if (!isLoadComplete) {
                    // The video size is kept for startRecord, so a recording uses the size of the
                    // stream that is currently loaded.
                    videoHigth = height;
                    videoWidth = width;
                    isLoadComplete = true;

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The first frame of the full stream chooses the container from
                            // isFourView, so a frame that arrives after switching to grid mode
                            // does not bring the full view back.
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
        });

        render1.setListener(new RenderListener() {

            @Override
            public void takeImage(byte[] buf, int width, int height) {

            }

            @Override
            public void loadComplete(int size, int width, int height) {
                // Same pattern for window 1: hide its status text, then show its view; windows 2
                // to 4 below do the same.
                if (!isLoad1Complete) {
                    isLoad1Complete = true;

                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideOnlineStatusView(1);
                            gls_1.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        render2.setListener(new RenderListener() {

            @Override
            public void takeImage(byte[] buf, int width, int height) {

            }

            @Override
            public void loadComplete(int size, int width, int height) {
                if (!isLoad2Complete) {
                    isLoad2Complete = true;

                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideOnlineStatusView(2);
                            gls_2.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        render3.setListener(new RenderListener() {

            @Override
            public void takeImage(byte[] buf, int width, int height) {

            }

            @Override
            public void loadComplete(int size, int width, int height) {
                if (!isLoad3Complete) {
                    isLoad3Complete = true;

                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideOnlineStatusView(3);
                            gls_3.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        render4.setListener(new RenderListener() {

            @Override
            public void takeImage(byte[] buf, int width, int height) {

            }

            @Override
            public void loadComplete(int size, int width, int height) {
                if (!isLoad4Complete) {
                    isLoad4Complete = true;

                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideOnlineStatusView(4);
                            gls_4.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Touches on the full view go both to the renderer and to the gesture detector. Touches on a
     * grid view only record which window was touched, before the detector sees the event.
     */
    private void setOnTouchListener() {
        // 播放surface触摸
        full_gls_view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Until the first frame of the full stream, touches are not consumed and no
                // gesture or renderer move runs.
                if (!isLoadComplete) {
                    return false;
                }
                render.moveTouchEvent(event);
                return mGesture.onTouchEvent(event);
            }
        });


        // doubleTabPosition must be set before the detector runs, because onDoubleTap reads it to
        // know which grid window to enlarge.
        gls_1.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doubleTabPosition = 1;
                return mGesture.onTouchEvent(event);
            }
        });

        gls_2.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doubleTabPosition = 2;
                return mGesture.onTouchEvent(event);
            }
        });

        gls_3.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doubleTabPosition = 3;
                return mGesture.onTouchEvent(event);
            }
        });

        gls_4.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doubleTabPosition = 4;
                return mGesture.onTouchEvent(event);
            }
        });

        // 对讲长按与点击事件
        talk_iv.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing stops audio playback and opens talk; releasing or cancelling closes
                // talk and turns audio playback on. After a release, audio is on whatever its
                // state was before the press.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    virbate();
                    isPlayAudio = false;
                    audio_iv.setImageResource(R.mipmap.play_audio_close);
                    talk_iv.setImageResource(R.mipmap.play_talk_pressed);
                    mPresenter.stopPlayAudio();
                    mPresenter.openTalk();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isPlayAudio = true;
                    audio_iv.setImageResource(R.mipmap.play_audio_open);
                    talk_iv.setImageResource(R.mipmap.play_talk_normal);
                    mPresenter.playAudio();
                    mPresenter.closeTalk();
                }
                // Returning true keeps the view receiving the rest of the touch, so the UP or
                // CANCEL branch always runs after a DOWN.
                return true;
            }
        });
    }

    /**
     * Dispatches by view id. While recording, back, snapshot and the grid switch show a toast
     * instead, and the resolution button does nothing. Status texts reconnect their window: 0 by
     * the intent handle, 1 to 4 by grid position.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();


        if (id == R.id.back_btn) {
            // Leaving is refused while recording; onKeyDown does the same for the hardware back
            // key.
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
            } else {
                finish();
            }

        } else if (id == R.id.audio_btn) {
            openAudio();

        } else if (id == R.id.takeimg_btn) {
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
            } else {
                takePicture();
            }

        } else if (id == R.id.record_btn) {
            recordVideo();

        } else if (id == R.id.resolution_btn) {
            // Changing resolution during a recording is skipped without a message.
            if (!isRecorder) {
                setResolution();
            }

        } else if (id == R.id.ircut_btn) {
            setIRCut();

        } else if (id == R.id.left_rigth_btn) {
            setLefgRightFlip();

        } else if (id == R.id.up_down_btn) {
            setUpDownFlip();

        } else if (id == R.id.four_btn) {
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
            } else {
                showFouView();
            }

        } else if (id == R.id.hide_btn) {
            // Hides the back button and the bottom bar; onSingleTapUp brings them back.
            bottom_bar_view.setVisibility(View.GONE);
            back_btn.setVisibility(View.GONE);
            bottom_bar_view.startAnimation(hideBottomAnim);
            isShowFunBar = false;

        } else if (id == R.id.hide_cam_btn) {
            showCamList();

        } else if (id == R.id.camera_status_txt) {
            mPresenter.connectCamera(userid);

        } else if (id == R.id.camera_status1_txt) {
            mPresenter.connectFourCamera(1);

        } else if (id == R.id.camera_status2_txt) {
            mPresenter.connectFourCamera(2);

        } else if (id == R.id.camera_status3_txt) {
            mPresenter.connectFourCamera(3);

        } else if (id == R.id.camera_status4_txt) {
            mPresenter.connectFourCamera(4);

        }
    }

    // 显示摄像机列表
    private void showCamList() {
        // Toggles the camera list panel and resets the right margin of both video containers, so
        // the video area grows when the panel is hidden and shrinks when it is shown.
        if (isShowCameraList) {
            isShowCameraList = false;
            camera_list_view.setVisibility(View.GONE);
            hide_cam_btn.setImageResource(R.mipmap.show_cam_list);

            // 重置FrameLayout的margins
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Margin taken from a dimension resource through CommonUtils.getDp; the two branches
            // use different dimensions.
            int rigth = CommonUtils.getDp(this, R.dimen.camera_paly_show_cam_right);
            LogUtil.printLog("showCamList1----> rigth==" + rigth);
            lp.setMargins(0, 0, rigth, 0);
            full_view.setLayoutParams(lp);
            four_view.setLayoutParams(lp);
        } else {
            isShowCameraList = true;
            camera_list_view.setVisibility(View.VISIBLE);
            hide_cam_btn.setImageResource(R.mipmap.hide_cam_list);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            int rigth = CommonUtils.getDp(this, R.dimen.camera_paly_right);
            LogUtil.printLog("showCamList2----> rigth==" + rigth);
            lp.setMargins(0, 0, rigth, 0);
            full_view.setLayoutParams(lp);
            four_view.setLayoutParams(lp);
        }
    }

    // 显示四分屏
    private void showFouView() {
        // The grid is shown before any stream arrives; the grid views appear one by one as their
        // renderers report a first frame.
        isFourView = true;
        full_view.setVisibility(View.GONE);
        full_gls_view.setVisibility(View.GONE);
        four_view.setVisibility(View.VISIBLE);

        // All four grid flags and the full flag are cleared, so each first frame reveals its view
        // again and full-view touches are ignored until a full stream loads.
        isLoad1Complete = false;
        isLoad2Complete = false;
        isLoad3Complete = false;
        isLoad4Complete = false;
        isLoadComplete = false;

        mPresenter.showFourCamera(render1, render2, render3, render4);
    }

    // 上下镜像翻转
    private void setUpDownFlip() {
        // The button background shows the new state: if mirroring was on it is now off, and the
        // reverse.
        if (m_bUpDownMirror) {
            up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
        } else {
            up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
        }
        // The presenter receives the state from before the toggle, and the flag is flipped
        // afterwards. Example: both false sends (false, false), after which m_bUpDownMirror is
        // true.
        mPresenter.setUpDownFlip(m_bUpDownMirror, m_bLeftRightMirror);
        m_bUpDownMirror = !m_bUpDownMirror;
    }

    // 设置左右镜像翻转
    private void setLefgRightFlip() {
        // Same order as setUpDownFlip: the background shows the new state, the presenter gets both
        // flags from before the toggle, then the left-right flag flips.
        if (m_bLeftRightMirror) {
            left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
        } else {
            left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
        }
        mPresenter.setLefgRightFlip(m_bUpDownMirror, m_bLeftRightMirror);
        m_bLeftRightMirror = !m_bLeftRightMirror;
    }

    // 设置红外模式
    private void setIRCut() {
        // Entries are built in the order off, auto, on, so a picker index is the IR mode value
        // itself.
        optionList.clear();
        OptionBean bean = new OptionBean(0, getTextString(R.string.close_lable));
        optionList.add(bean);
        OptionBean bean1 = new OptionBean(1, getTextString(R.string.auto_lable));
        optionList.add(bean1);
        OptionBean bean2 = new OptionBean(2, getTextString(R.string.open_lable));
        optionList.add(bean2);

        // The picker opens as a dialog with the current ir_cut preselected.
        optionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The mode in use is not sent again; another one is sent and closes the picker.
                if (ir_cut != options1) {
                    ir_cut = options1;
                    mPresenter.setIRCut(ir_cut);
                    optionsView.dismiss();
                }
            }
        }).setLayoutRes(R.layout.play_setparam_dialog, null).setSelectOptions(ir_cut)
                .isDialog(true).build();
        // optionList is shared with setResolution, so the list passed here must be filled right
        // before show.
        optionsView.setPicker(optionList);
        optionsView.show();
    }

    // 设置分辨率
    private void setResolution() {
        // The picker index options1 is used as the resolution, 0 being the first (high) entry; the
        // field starts at 1, the middle entry.
        optionList.clear();
        OptionBean bean = new OptionBean(0,
                getTextString(R.string.camera_play_recolution_high));
        optionList.add(bean);
        OptionBean bean1 = new OptionBean(0,
                getTextString(R.string.camera_play_recolution_mid));
        optionList.add(bean1);
        OptionBean bean2 = new OptionBean(0,
                getTextString(R.string.camera_play_recolution_low));
        optionList.add(bean2);

        // The full-view renderer is passed so that the presenter can restart the full stream at
        // the new resolution.
        optionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // A new resolution clears isLoadComplete, so the next first frame gives the new
                // video size; the one in use is not asked for again.
                if (options1 != resolution) {
                    isLoadComplete = false;
                    resolution = options1;
                    mPresenter.changeResolution(render, resolution);
                    optionsView.dismiss();
                }
            }
        }).setLayoutRes(R.layout.play_setparam_dialog, null).setSelectOptions(resolution)
                .isDialog(true).build();
        optionsView.setPicker(optionList);
        optionsView.show();
    }

    // 录像
    private void recordVideo() {
        // Start branch: the label timer starts at once, before the path is known, and startRecord
        // runs on poolExecutor so the UI thread does not wait on it.
        if (!isRecorder) {
            isRecorder = true;
            recordPath = null;
            record_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
            // The first tick runs right away and increments secTimer, so the label starts at
            // "00:01" when counting from zero.
            recordTimer.sendEmptyMessage(0);
            // startRecord gets the size from the last full-stream first frame; the result comes
            // back to the UI thread through recordTimer messages.
            poolExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // The path goes to the UI thread in what 2, where recordPath is kept for
                    // stopRecord.
                    String path = mPresenter.startRecord(videoWidth, videoHigth);
                    if (TextUtils.isEmpty(path)) {
                        recordTimer.sendEmptyMessage(1);
                    } else {
                        recordTimer.obtainMessage(2, path).sendToTarget();
                    }
                }
            });

        } else {
            // Stop branch: the flag is cleared first so a tick that is already queued does nothing
            // and no new tick is scheduled.
            isRecorder = false;
            recordTimer.removeMessages(0);
            // Stopping does not wait for startRecord to finish, so recordPath may still be null if
            // the stop comes very soon after the start; what 2 then stops the recording.
            if (recordPath != null) {
                mPresenter.stopRecord(recordPath);
            }
            record_timeer_txt.setVisibility(View.GONE);
            record_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
        }
    }

    // 打开或关闭音频
    private void openAudio() {
        // The audio state and the talk button change together: talk_iv is only visible while audio
        // plays.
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

    // 拍照
    private void takePicture() {
        // Rapid repeat taps are dropped by isFastClick; without mounted storage only a toast is
        // shown.
        if (!CommonUtils.isFastClick()) {
            if (FileUtil.isSDCardMounted()) {
                mPresenter.takePicture();
                try {
                    // The shutter sound plays after the snapshot is requested; both creation
                    // failures are caught, and the success toast below is shown in either case.
                    mediaPlayer = MediaPlayer.create(this,
                            R.raw.photoshutter);
                    mediaPlayer.start();
                    // The player stops and releases itself when the sound ends.
                    mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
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
                // The toast shows once the request is made and does not wait for a result from the
                // presenter.
                showToast(getResources().getString(R.string.camera_play_takeimg_suc));

            } else {
                showToast(getResources().getString(R.string.camera_play_no_sd));
            }
        }
    }

    /**
     * Gives the full-screen GL view a fixed size centred in its frame.
     */
    private void changeFullViewSize(int w, int h) {
        // 重设GLSurfaceView的尺寸
        LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.gravity = Gravity.CENTER;
        full_gls_view.setLayoutParams(lp);
    }

    private void changeViewSize(int w, int h) {
        // One LayoutParams instance is shared by all twelve views, so every grid view, label and
        // status text gets the same cell size and is centred in its cell.
        LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.gravity = Gravity.CENTER;
        gls_1.setLayoutParams(lp);
        gls_2.setLayoutParams(lp);
        gls_3.setLayoutParams(lp);
        gls_4.setLayoutParams(lp);

        four1_tem_tv.setLayoutParams(lp);
        four2_tem_tv.setLayoutParams(lp);
        four3_tem_tv.setLayoutParams(lp);
        four4_tem_tv.setLayoutParams(lp);

        camera_status1_txt.setLayoutParams(lp);
        camera_status2_txt.setLayoutParams(lp);
        camera_status3_txt.setLayoutParams(lp);
        camera_status4_txt.setLayoutParams(lp);
    }

    public void initShowControlWindow() {
        // Builds the direction popup once; ControlCameraTask fills in its text and shows and hides
        // it.
        View view = LayoutInflater.from(this).inflate(R.layout.control_camear_window, null);
        control_item = (TextView) view.findViewById(R.id.textView1_play);
        controlWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // A transparent background drawable is set so that the popup takes part in outside-touch
        // handling.
        controlWindow.setBackgroundDrawable(new ColorDrawable(0));
        controlWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                controlWindow.dismiss();
            }
        });

        // A touch outside the popup closes it and is not consumed, so the touch still reaches what
        // lies below.
        controlWindow.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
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
        // Back is consumed while recording so the activity stays open; otherwise it finishes and
        // the key still goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
                return true;
            }
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**********************
     * ICameraPlayView
     *********************/
    @Override
    public void cameraStatusChange(long userid, int status) {
        // Updates the first camera in the list whose handle matches; if none matches, the list is
        // still refreshed.
        for (BCamera camera : cameraList) {
            if (camera.getCamHandler() == userid) {
                camera.setStatus(status);
                break;
            }
        }
        cameraPlayListAdapter.notifyDataSetChanged();
    }

    @Override
    public void cameraLoadComplete(List<BCamera> cameras) {
        // The list is rebuilt from scratch on each load, so positions always refer to the latest
        // non-doorbell cameras.
        cameraList.clear();
        for (BCamera c : cameras) {
            // Doorbell cameras are left out, so list positions can differ from positions in the
            // list the presenter passed in.
            if (c.getCameraBean().getDeviceType() != CameraContants.CameraType.DOORBELL_CAMERA) {
                cameraList.add(c);
            }
        }
        cameraPlayListAdapter.notifyDataSetChanged();
    }

    @Override
    public void cameraOnLineStatusShow(final String onLineMsg, final int position) {
        LogUtil.printLog("PlayActivity cameraOnLineStatusShow onLIneMsg == " + onLineMsg
                + ", position == " + position);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Position 0 is the full view; a status message there while recording calls
                // recordVideo, whose stop branch ends the recording because isRecorder is true.
                if (position == 0) {
                    camera_status_txt.setText(onLineMsg);
                    camera_status_txt.setVisibility(View.VISIBLE);
                    // Any status message for the full view ends a recording in progress.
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
        // Position 0 restarts the full stream and hides the view until its first frame; positions
        // 1 to 4 restart their grid window and hide it the same way.
        if (position == 0) {
            mPresenter.playCamera(userid, 0, render);
            full_gls_view.setVisibility(View.GONE);
            isLoadComplete = false;
        } else if (position == 1) {
            gls_1.setVisibility(View.GONE);
            // Window number and renderer must match: window 1 uses render1, and so on.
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

    @Override
    public void cameraIRcutComplete(int ir_cut, final int flip) {
        LogUtil.printLog("cameraIRcutComplete ir_cut==" + ir_cut);
        // ir_cut is set here, outside the UI-thread block, so the next IR picker preselects the
        // camera's mode.
        this.ir_cut = ir_cut;
        runOnUiThread(new Runnable() {
            public void run() {
                // Flip value mapping: 0 none, 1 up-down only, 2 left-right only, 3 both. Any other
                // value leaves flags and buttons unchanged.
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
        // The position is formatted into the localised message, so the string resource must take
        // one integer argument.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = getTextString(R.string.camera_play_exist_lable);
                String toastMsg = String.format(msg, position);
                showToast(toastMsg);
            }
        });
    }

    @Override
    public void hideOnlineStatusView(int position) {
        // Only positions 0 to 4 exist; any other value is ignored.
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


    // 摄像机列表点击的回调
    @Override
    public void dragComplete(int position, int index) {
        // position indexes cameraList; index is the drop target, where 0 means the full view or no
        // particular grid window (item clicks pass 0).
        if (isFourView) {
            // 四分屏模式切换
            BCamera camera = cameraList.get(position);
            // Index 0 in grid mode clears all four load flags and lets the presenter choose the
            // window; it returns that window number, and only that window is hidden until its
            // first frame.
            if (index == 0) {
                full_gls_view.setVisibility(View.GONE);
                isLoad1Complete = false;
                isLoad2Complete = false;
                isLoad3Complete = false;
                isLoad4Complete = false;
                // A return value outside 1 to 4 hides no grid view.
                int p = mPresenter.onItemFourCamera(camera.getCamHandler(), render1, render2,
                        render3, render4);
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
                // Drop on a specific window: hide it, then play the camera there with the matching
                // renderer.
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
            // 单屏模式切换

            BCamera camera = cameraList.get(position);
            // In single mode every drop or click replaces the full-view stream; the view and the
            // touch flag are reset until the first frame arrives.
            mPresenter.playCamera(camera.getCamHandler(), 0, render);
            full_gls_view.setVisibility(View.GONE);
            this.isLoadComplete = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // An item click behaves like a drop on index 0: grid mode lets the presenter pick a
        // window, single mode replaces the full stream.
        dragComplete(position, 0);
    }

    @Override
    protected void headPlugIn() {
        // The wired-headset flag is set on the AudioManager fetched in initView when the receiver
        // reports a plug event; it does nothing if that manager is missing.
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
    public boolean onDoubleTap(MotionEvent e) {
        if (isFourView) {
            isFourView = false;

            // The mode is set to single before the presenter is asked, and set back to grid if it
            // refuses.
            boolean isPlay = mPresenter.showFullCamera(doubleTabPosition, render);

            LogUtil.printLog("Play isPlay == " + isPlay);
            // On refusal the grid stays as it was and the gesture is reported as not handled.
            if (!isPlay) {
                isFourView = true;
                return false;
            }

            this.isLoadComplete = false;
            full_view.setVisibility(View.VISIBLE);
            full_gls_view.setVisibility(View.GONE);
            four_view.setVisibility(View.GONE);
        }
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Waits 100 ms on the calling thread before checking the state below.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // A tap while zoomed or during a pan/tilt move does not bring back the bars.
        if (render.isZoom() || isControlCamera) {
            return false;
        }
        // Brings back the bars hidden by hide_btn; a tap while they are showing changes nothing.
        if (!isShowFunBar) {
            back_btn.setVisibility(View.VISIBLE);
            bottom_bar_view.setVisibility(View.VISIBLE);
            bottom_bar_view.startAnimation(showBottomAnim);
            isShowFunBar = true;
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Pan/tilt swipes only work in single view and only when not zoomed, so a pan inside a
        // zoomed picture is not taken as a camera move.
        if (isFourView) {
            return false;
        }
        if (render.isZoom()) {
            return false;
        }

        // The first event can be null here; in that case nothing is sent and the fling is not
        // handled.
        if (e1 != null && e2 != null) {
            float x1 = e1.getX();
            float x2 = e2.getX();
            float y1 = e1.getY();
            float y2 = e2.getY();

            // The axis with the larger movement wins, and it must be more than 100 px. Example:
            // from (500,300) to (350,320) gives xx 150 and yy 20, a leftward swipe that sends
            // CMD_PTZ_RIGHT.
            float xx = x1 > x2 ? x1 - x2 : x2 - x1;
            float yy = y1 > y2 ? y1 - y2 : y2 - y1;
            // Commands are the opposite of the swipe: left sends RIGHT, right sends LEFT, up sends
            // DOWN and down sends UP.
            if (xx > yy) {
                if (x1 > x2) {
                    // A swipe while a move is still running is ignored, so only one
                    // ControlCameraTask runs at a time.
                    if (xx > 100) {// 向左
                        if (!isControlCamera) {
                            new ControlCameraTask(CameraContants.Control.CMD_PTZ_RIGHT).execute();
                        }
                    }
                } else {
                    if (xx > 100) {// 向右
                        if (!isControlCamera) {
                            new ControlCameraTask(CameraContants.Control.CMD_PTZ_LEFT).execute();
                        }
                    }
                }
            } else {
                if (y1 > y2) {
                    if (yy > 100) {// 向上
                        if (!isControlCamera) {
                            new ControlCameraTask(CameraContants.Control.CMD_PTZ_DOWN).execute();
                        }
                    }
                } else {
                    if (yy > 100) {// 向下
                        if (!isControlCamera) {
                            new ControlCameraTask(CameraContants.Control.CMD_PTZ_UP).execute();
                        }
                    }
                }
            }
        } else {
            return false;
        }

        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Runs one pan/tilt step: the UI part shows the direction popup, the background part sends the
     * move command, waits 1000 ms and sends the matching stop command, and the final part clears
     * isControlCamera and closes the popup.
     */
    private class ControlCameraTask extends AsyncTask<Void, Void, Integer> {
        private int type = 0;

        public ControlCameraTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flag is set on the UI thread before the background work starts, so a fling that
            // comes right after is already blocked.
            isControlCamera = true;

            if (type == CameraContants.Control.CMD_PTZ_RIGHT) {
                control_item.setText(R.string.rigth);
            } else if (type == CameraContants.Control.CMD_PTZ_LEFT) {
                control_item.setText(R.string.left);
            } else if (type == CameraContants.Control.CMD_PTZ_UP) {
                control_item.setText(R.string.up);
            } else if (type == CameraContants.Control.CMD_PTZ_DOWN) {
                control_item.setText(R.string.down);
            } else {
                control_item.setText("");
            }
            // A popup still open from an earlier move is closed first and then shown again centred
            // over the full view.
            if (controlWindow != null && controlWindow.isShowing()) {
                controlWindow.dismiss();
            }
            // The full view is the anchor, so the popup appears over the video.
            if (controlWindow != null && !controlWindow.isShowing()) {
                controlWindow.showAtLocation(full_gls_view, android.view.Gravity.CENTER, 0, 0);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The flag is set again here for the whole background run; it is cleared only in
            // onPostExecute.
            isControlCamera = true;
            // Each direction sends its command, waits one second and then sends its stop; an
            // unknown type sends nothing and still ends normally.
            if (type == CameraContants.Control.CMD_PTZ_RIGHT) {
                mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_RIGHT);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The stop command matches the start direction, so the camera moves for about one
                // second per swipe.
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

            // The result is always 0 and is not used by onPostExecute.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // New swipes and taps work again once the move has ended; the popup closes if still
            // open.
            isControlCamera = false;
            if (controlWindow != null && controlWindow.isShowing()) {
                controlWindow.dismiss();
            }
        }
    }

}
