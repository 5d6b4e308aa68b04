/*
 * Lets the user aim the camera for a paired 433 alarm slot and save that position as its preset.
 * The JSON argument gives the camera id, zone and sit. The view plays the live stream into a
 * GLSurfaceView and lets four arrow areas pan and tilt the camera while held. Done sends a preset
 * command for the zone and sit, and onSetParamResult reports success or failure on the UI thread,
 * refreshing the alarm list and closing on success. The stream starts when the view is created and
 * stops in onDestroy.
 */
package com.camera.fragment;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.util.LogUtil;
import com.camera.component.HeaderBar;
import com.camera.component.ShaderRender;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;
import com.threadpool.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class Alarm433_PresetFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener, ICameraSettingView {


    public Alarm433_PresetFragment() {
        // Required empty public constructor
    }


    /**
     * The same renderer is attached to the GLSurfaceView and passed to the presenter, which plays
     * the stream into it.
     */
    private ShaderRender render;

    private Button done_btn;
    private ImageView left_iv;
    private ImageView right_iv;
    private ImageView up_iv;
    private ImageView down_iv;
    private GLSurfaceView preset_gls_view;

    private View left_view, right_view, up_view, down_view;

    private String camID;
    private String param;

    private JSONObject paramObj;

    /**
     * zone and sit are the only parsed values that go into the preset command sent by done.
     */
    private int zone;
    private int sit;
    private int alarm433Type;

    private boolean isMatchSuc = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        param = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Alarm433_PresetFragment param::" + param);
        // An empty param finishes the activity; the presenter then has no camera.
        if (TextUtils.isEmpty(param)) {
            back();
            return;
        }

        // A missing key throws, and the fields after it keep their defaults.
        try {
            JSONObject obj = new JSONObject(param);
            camID = obj.getString("camID");
            zone = obj.getInt("zone");
            sit = obj.getInt("sit");
            alarm433Type = obj.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The presenter must be bound to the camera before onCreateView starts the stream.
        mPresenter.initPresenter(camID);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.alarm433_preset_screen, container, false);

        // initView must run first because it creates render, which playStream needs.
        initView(view);
        mPresenter.playStream(render);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the stream started in onCreateView.
        mPresenter.stopStream();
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
        header_bar.setTitleText(getTextString(R.string.alarm433_preset));
        header_bar.setClickListener(this);

        preset_gls_view = (GLSurfaceView) view.findViewById(R.id.preset_gls_view);
        // The GLSurfaceView must receive its renderer before it is attached to a window, which is
        // why it is set up here, before the view is returned.
        render = new ShaderRender(preset_gls_view);
        preset_gls_view.setRenderer(render);

        // The *_view areas receive touches, and the matching *_iv icons swap between pressed and
        // normal images.
        left_view = view.findViewById(R.id.left_view);
        right_view = view.findViewById(R.id.right_view);
        up_view = view.findViewById(R.id.up_view);
        down_view = view.findViewById(R.id.down_view);
        left_iv = (ImageView) view.findViewById(R.id.left_iv);
        right_iv = (ImageView) view.findViewById(R.id.right_iv);
        up_iv = (ImageView) view.findViewById(R.id.up_iv);
        down_iv = (ImageView) view.findViewById(R.id.down_iv);

        done_btn = (Button) view.findViewById(R.id.done_btn);
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        // Each arrow keeps its own isStop flag. Press starts a pool task that resends the move
        // command every second until release, or a cancelled gesture, clears the flag, then sends
        // the matching stop command. Pairs: up 0/1, down 2/3, left 4/5, right 6/7.
        left_view.setOnTouchListener(new View.OnTouchListener() {

            // The flag lives on this listener object and is read by the pool thread, so each
            // arrow's loop stops independently of the others.
            boolean isStop = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Set again on every press because the previous release left it false.
                    isStop = true;
                    left_iv.setImageResource(R.mipmap.alarm433_left_pressed);
                    ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The first move goes out at once and then one per second while held;
                            // a 2.5 s hold sends moves at 0, 1 and 2 s.
                            while (isStop) {
                                mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_LEFT);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Release restores the icon, ends the loop and sends the stop command from
                    // this thread.
                    left_iv.setImageResource(R.mipmap.alarm433_left_normal);
                    isStop = false;
                    mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_LEFT_STOP);
                }
                // Returning true consumes the whole gesture, so this view receives the later
                // ACTION_UP, or ACTION_CANCEL when the system takes the gesture or the screen closes.
                return true;
            }
        });

        right_view.setOnTouchListener(new View.OnTouchListener() {

            // Same press-and-hold scheme as the left arrow, using the right move and stop
            // commands.
            boolean isStop = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isStop = true;
                    right_iv.setImageResource(R.mipmap.alarm433_right_pressed);
                    ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            while (isStop) {
                                mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_RIGHT);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    right_iv.setImageResource(R.mipmap.alarm433_right_normal);
                    isStop = false;
                    mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_RIGHT_STOP);
                }
                return true;
            }
        });

        up_view.setOnTouchListener(new View.OnTouchListener() {

            // Same scheme for the up arrow.
            boolean isStop = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isStop = true;
                    up_iv.setImageResource(R.mipmap.alarm433_up_pressed);
                    ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            while (isStop) {
                                mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_UP);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    up_iv.setImageResource(R.mipmap.alarm433_up_normal);
                    isStop = false;
                    mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_UP_STOP);
                }
                return true;
            }
        });

        down_view.setOnTouchListener(new View.OnTouchListener() {

            // Same scheme for the down arrow.
            boolean isStop = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isStop = true;
                    down_iv.setImageResource(R.mipmap.alarm433_down_pressed);
                    ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            while (isStop) {
                                mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_DOWN);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    down_iv.setImageResource(R.mipmap.alarm433_down_normal);
                    isStop = false;
                    mPresenter.controlCamera(CameraContants.Control.CMD_PTZ_DOWN_STOP);
                }
                return true;
            }
        });

    }

    /**
     * Shows a progress dialog that stays up until onSetParamResult hides it, then sends the preset
     * command for this zone and sit with audio_enable 0.
     */
    public void done() {
        showProgressDialog(getTextString(R.string.alarm433_fun_set_toast));

        try {
            JSONObject obj = new JSONObject();
            obj.put("command", CameraContants.Alarm433Cmd.ALARM433_PRESET_CMD);
            obj.put("audio_enable", 0);
            obj.put("zone", zone);
            obj.put("sit", sit);
            mPresenter.setAlarm433Param(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    /**
     * Get-request answers, including the list refresh requested after saving, are not used on this
     * screen.
     */
    @Override
    public void onGetParamResult(long paramKey, String param) {

    }

    /**
     * Posts to the UI thread so the dialog and toast calls run there, whatever thread delivers the
     * result.
     */
    @Override
    public void onSetParamResult(long paramKey, int result) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // 1 means saved: show success, ask for a fresh alarm list and close the screen.
                if (result == 1) {
                    showToast(getTextString(R.string.setting_set_suc));
                    mPresenter.getAlarm433List();
                    back();
                } else if (result == 0) {
                    showToast(getTextString(R.string.setting_set_fail));
                }
            }
        });
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }
}
