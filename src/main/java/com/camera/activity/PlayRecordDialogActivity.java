/*
 * Plays back one recorded file in a dialog-style activity. Frames are drawn by a ShaderRender on a
 * GLSurfaceView, and playback is driven by CameraPlayTfVideoPresenter using the camera id, file
 * name and length from the launching intent. The presenter reports the playing position through
 * playPos and the first frame through loadComplete. A Handler that runs once a second copies the
 * position onto the seek bar and stops playback at the end. The pause button, seek bar and
 * full-screen button all share the progress and isPause fields, so each must bring them in line
 * with the presenter before restarting that loop.
 */
package com.camera.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentevex.R;
import com.camera.component.ShaderRender;
import com.camera.presenter.CameraPlayTfVideoPresenter;
import com.camera.view.ICameraPlayTfVideoView;

public class PlayRecordDialogActivity extends
        MvpBaseActivity<ICameraPlayTfVideoView, CameraPlayTfVideoPresenter> implements ICameraPlayTfVideoView, ShaderRender.RenderListener {

    private GLSurfaceView gls_view;
    private TextView camera_status_txt;
    private SeekBar play_record_seekbar;
    private ShaderRender render;
    /**
     * Guards loadComplete so the surface is revealed and audio enabled only for the first reported
     * frame.
     */
    private boolean isLoadComplete = false;
    /**
     * Last known playing position, in the same units as recordSize, which is also the seek bar's
     * maximum; playback resumes from it after a pause, and it is handed to the full-screen
     * activity.
     */
    private int progress = 0;
    private int recordSize;
    /**
     * While true, playPos ignores incoming positions and the refresh loop stops rescheduling
     * itself.
     */
    private boolean isPause = false;
    private ImageView pause_btn;
    private ImageView full_btn;
    private String fileName;
    private String camID;
    /**
     * Set when switching to full screen so onDestroy skips removeWifiConfigActivity; the
     * full-screen activity calls addWifiConfigActvity for itself in its onCreate.
     */
    private boolean isFull = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_record_view);
        camID = getIntent().getStringExtra("camID");
        fileName = getIntent().getStringExtra("fileName");
        // A missing extra gives 0, so the seek bar maximum is 0 and the very first refresh already
        // counts as the end.
        recordSize = getIntent().getIntExtra("recordSize", 0);
        initView();

        // render is created in initView, which is why initView has to run before this call.
        mPresenter.initPresenter(camID, render, fileName);

        // Starts the once-a-second refresh loop; the loop reschedules itself only while not
        // paused, and resuming or seeking starts it again.
        freshHandler.sendEmptyMessageDelayed(0, 1000);
        // Touching outside the dialog window finishes the activity, which then goes through
        // onDestroy like any other close.
        setFinishOnTouchOutside(true);

        addWifiConfigActvity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued refresh so the loop cannot touch views or the presenter after teardown.
        freshHandler.removeMessages(0);
        mPresenter.onDestory();
        // Pairs with the registerReceiver in initView, which each onCreate runs once.
        unregisterReceiver(headSetPlugListenner);
        if (!isFull)
            removeWifiConfigActivity();
    }

    private void initView() {

        audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetPlugListenner, intentFilter);
        autoSetAudioVolumn(0.8f);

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
                // Pausing stops the record on the presenter but keeps progress, so the resume
                // branch can call playTfRecord from that same position.
                if (!isPause) {
                    isPause = true;
                    mPresenter.stopTfRecord(fileName);
                    pause_btn.setImageResource(R.mipmap.record_pause);
                } else {
                    isPause = false;
                    mPresenter.playTfRecord(fileName, progress);
                    pause_btn.setImageResource(R.mipmap.record_play);
                    // Removing first keeps a single loop running even if a refresh from before the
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
                // Freezes progress and the refresh loop while the thumb is dragged, so reported
                // positions don't fight it; a message already queued runs once, sees the flag and
                // stops.
                isPause = true;

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The released thumb position becomes the new progress: releasing at 45 of 120
                // asks the presenter to play from 45 and restarts the loop one second later.
                progress = seekBar.getProgress();
                mPresenter.playTfPos(fileName, progress);
                pause_btn.setImageResource(R.mipmap.record_play);
                isPause = false;
                freshHandler.removeMessages(0);
                freshHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });

        play_record_seekbar.setMax(recordSize);
        full_btn = (ImageView) findViewById(R.id.full_btn);
        full_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops this activity's playback and audio and passes the current position to the
                // full-screen activity, which starts from it; this one then finishes.
                isFull = true;
                mPresenter.stopTfRecord(fileName);
                mPresenter.stopPlayAudio();
                Intent intent = new Intent(PlayRecordDialogActivity.this, PlayRecordFullDialogActivity.class);
                intent.putExtra("camID", camID);
                intent.putExtra("fileName", fileName);
                intent.putExtra("recordSize", recordSize);
                intent.putExtra("progress", progress);
                startActivity(intent);
                finish();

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
                // Only the first call shows the surface, hides the loading text and turns audio
                // on; later calls do nothing.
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
        // Positions arriving while paused or dragging are dropped so they can't overwrite the
        // value the user chose.
        if (!isPause)
            progress = pos;
    }

    private Handler freshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isPause) {
                play_record_seekbar.setProgress(progress);
                // Reaching the length ends playback. With recordSize 120 and progress 120, it
                // shows "finish", stops the record, resets progress to 0 and pauses, so the next
                // tap on the pause button replays from the start.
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
                // Runs each second only while not paused.
                freshHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

}
