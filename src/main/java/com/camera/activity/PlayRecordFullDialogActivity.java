/*
 * Shows the same recorded-file playback in landscape, starting from the position carried in the
 * intent's progress extra alongside camID, fileName and recordSize. Presenter setup is delayed by
 * one second through initHandler and the first seek-bar refresh by two, so refreshing begins one
 * second after playback was requested. Playback control matches the dialog version: playPos
 * updates progress unless isPause is set, and freshHandler copies it to the seek bar each second
 * and stops at recordSize. Tapping the video hides or shows the back button and the control bar.
 */
package com.camera.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentevex.R;
import com.camera.component.ShaderRender;
import com.camera.presenter.CameraPlayTfVideoPresenter;
import com.camera.view.ICameraPlayTfVideoView;

public class PlayRecordFullDialogActivity extends
        MvpBaseActivity<ICameraPlayTfVideoView, CameraPlayTfVideoPresenter> implements ICameraPlayTfVideoView, ShaderRender.RenderListener {

    private GLSurfaceView gls_view;
    private TextView camera_status_txt;
    private SeekBar play_record_seekbar;
    private ShaderRender render;
    private boolean isLoadComplete = false;
    private int progress = 0;
    private int recordSize;
    private boolean isPause = false;
    private ImageView pause_btn;
    private String fileName;
    private String camID;
    private View record_view;
    private View back_btn;
    /**
     * True while the back button and control bar are visible; each release on the video flips it.
     */
    private boolean isShowFun = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.play_record_full_view);
        camID = getIntent().getStringExtra("camID");
        fileName = getIntent().getStringExtra("fileName");
        recordSize = getIntent().getIntExtra("recordSize", 0);
        // Starting position handed over by the dialog activity; when the extra is absent it is 0,
        // so playback starts from the beginning.
        progress = getIntent().getIntExtra("progress", 0);
        initView();

        // initPresenter runs one second later on the main thread, and the refresh loop starts one
        // second after that.
        initHandler.sendEmptyMessageDelayed(0, 1000);
        freshHandler.sendEmptyMessageDelayed(0, 2000);

        addWifiConfigActvity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending init matters if the activity closes within the first second;
        // otherwise initPresenter would run after the presenter's onDestory.
        initHandler.removeMessages(0);
        freshHandler.removeMessages(0);
        mPresenter.onDestory();
        unregisterReceiver(headSetPlugListenner);
        // Runs unconditionally here, because this activity has no isFull hand-off to another
        // player.
        removeWifiConfigActivity();
    }

    private void initView() {
        audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetPlugListenner, intentFilter);
        autoSetAudioVolumn(0.8f);

        record_view = findViewById(R.id.record_view);
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the player; onDestroy then cancels both handlers and shuts down the
                // presenter.
                finish();
            }
        });

        gls_view = (GLSurfaceView) findViewById(R.id.gls_view);
        render = new ShaderRender(gls_view);
        gls_view.setRenderer(render);
        render.setListener(this);
        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        play_record_seekbar = (SeekBar) findViewById(R.id.play_record_seekbar);
        pause_btn = (ImageView) findViewById(R.id.pause_btn);

        showStatusText();

        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing keeps progress, so the resume branch restarts playTfRecord from where
                // playback stopped.
                if (!isPause) {
                    isPause = true;
                    mPresenter.stopTfRecord(fileName);
                    pause_btn.setImageResource(R.mipmap.record_pause);
                } else {
                    isPause = false;
                    mPresenter.playTfRecord(fileName, progress);
                    pause_btn.setImageResource(R.mipmap.record_play);
                    // Removing first keeps one refresh loop, even when a message from before the
                    // pause is still queued.
                    freshHandler.removeMessages(0);
                    freshHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });


        play_record_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Freezes progress and the loop during the drag; a queued refresh runs once, sees
                // the flag and does not reschedule.
                isPause = true;

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Releasing at 45 of 120 sets progress to 45, asks the presenter to play from
                // there and restarts the loop one second later.
                progress = seekBar.getProgress();
                mPresenter.playTfPos(fileName, progress);
                pause_btn.setImageResource(R.mipmap.record_play);
                isPause = false;
                freshHandler.removeMessages(0);
                freshHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });

        play_record_seekbar.setMax(recordSize);
        // Shows the hand-over position before the first frame arrives, so a handed-over 45 of 120
        // puts the thumb where the dialog left it.
        play_record_seekbar.setProgress(progress);
        gls_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only the release toggles, so one tap flips the controls once instead of on every
                // move event.
                if(event.getAction()==MotionEvent.ACTION_UP) {
                    if (isShowFun) {
                        isShowFun = false;
                        back_btn.setVisibility(View.GONE);
                        record_view.setVisibility(View.GONE);
                    }else {
                        isShowFun = true;
                        back_btn.setVisibility(View.VISIBLE);
                        record_view.setVisibility(View.VISIBLE);

                    }
                }

                // Consumes the touch: the view is not clickable, so an unconsumed down would keep
                // the release from arriving.
                return true;
            }
        });

    }


    private void showStatusText() {
        camera_status_txt.setText(getTextString(R.string.camera_load_stream));
        camera_status_txt.setVisibility(View.VISIBLE);
    }



    @Override
    protected CameraPlayTfVideoPresenter createPresenter() {
        return new CameraPlayTfVideoPresenter();
    }

    @Override
    public void hideOnlineStatusView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                camera_status_txt.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void cameraOnlinePlay(long userid, String fileName) {

    }

    @Override
    public void cameraOnLineStatusShow(String onLineMsg) {
    }

    @Override
    public void loadComplete(int size, int width, int height) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first frame report shows the surface, hides the loading text and
                // enables audio.
                if (!isLoadComplete) {
                    isLoadComplete = true;
                    gls_view.setVisibility(View.VISIBLE);
                    hideOnlineStatusView();
                    mPresenter.setIsPlayAudio(true);
                }
            }
        });
    }

    @Override
    public void takeImage(byte[] data, int width, int height) {

    }


    @Override
    public void playPos(int pos) {
        // Positions reported while paused or dragging are dropped so they can't overwrite the
        // chosen value.
        if (!isPause)
            progress = pos;
    }

    private Handler freshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isPause) {
                play_record_seekbar.setProgress(progress);
                // With recordSize 120, progress 120 shows "finish", stops the record, resets
                // progress to 0 and pauses, so the next resume replays from the start.
                if (progress >= recordSize) {
                    if (camera_status_txt != null) {
                        camera_status_txt.setVisibility(View.VISIBLE);
                        camera_status_txt.setText("finish");
                    }
                    mPresenter.stopTfRecord(fileName);
                    progress = 0;
                    isPause = true;
                    pause_btn.setImageResource(R.mipmap.record_pause);
                }
                // The loop continues only while not paused; resuming or seeking starts it again.
                freshHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    private Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Uses the overload that also takes the start position, so playback begins at the
            // handed-over progress; render was already built by initView.
            mPresenter.initPresenter(camID, render, fileName, progress);
        }
    };
}
