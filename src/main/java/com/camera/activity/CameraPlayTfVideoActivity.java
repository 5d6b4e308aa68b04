/*
 * Plays recorded video files named in a JSON list passed by the launching intent, showing the list
 * beside a GLSurfaceView that a ShaderRender draws into, while a presenter starts, seeks and stops
 * each file. The presenter reports the playback position through playPos into progress, and a
 * one-second tick on freshHandler copies it to the seek bar and stops the file once it reaches the
 * record's size. The fields position, progress and isPause are shared by the click handlers, both
 * Handlers and the presenter callbacks, and isPause gates both the tick loop and playPos.
 * Switching items stops the old file on a pool thread, starts the new one, and has mHandler reset
 * the load state four seconds later.
 */
package com.camera.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.util.LogUtil;
import com.camera.adapter.CameraPlayTfListAdapter;
import com.camera.bean.RecordBean;
import com.camera.component.ShaderRender;
import com.camera.presenter.CameraPlayTfVideoPresenter;
import com.camera.view.ICameraPlayTfVideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the presenter's view, as the renderer's listener and as the click listener for the
 * record list.
 */
public class CameraPlayTfVideoActivity extends MvpBaseActivity<ICameraPlayTfVideoView, CameraPlayTfVideoPresenter> implements ICameraPlayTfVideoView, ShaderRender.RenderListener, AdapterView.OnItemClickListener {

    private GLSurfaceView gls_view;
    private String camID;
    private View back_btn;
    private ListView record_list_item;
    private CameraPlayTfListAdapter tfListAdapter;
    private List<RecordBean> recordList = new ArrayList<>();
    private TextView camera_status_txt;
    private SeekBar play_record_seekbar;
    private ImageView pause_btn;
    private ShaderRender render;
    /**
     * Makes loadComplete's UI work run only once per file; mHandler clears it after an item
     * switch.
     */
    private boolean isLoadComplete = false;
    /**
     * Index into recordList of the selected record; it comes from the intent and is changed only
     * by onItemClick.
     */
    private int position;
    /**
     * Last position reported by playPos, compared against RecordBean size, so both use the same
     * units; it is reset to 0 at the end of a file and on an item switch.
     */
    private int progress = 0;
    /**
     * True while paused, finished or while the seek bar is being dragged; while true, playPos
     * ignores positions and the tick loop stops rescheduling itself.
     */
    private boolean isPause = false;

    /**
     * Runs four seconds after onItemClick starts a new file: it re-arms loadComplete, turns audio
     * off until that callback enables it, reattaches the renderer listener that onItemClick
     * removed, and sizes the seek bar to the new file.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isLoadComplete = false;
            isPause = false;
            mPresenter.setIsPlayAudio(false);
            render.setListener(CameraPlayTfVideoActivity.this);
            play_record_seekbar.setMax(recordList.get(position).getSize());
        }
    };

    private Handler freshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When paused, the message is consumed without being rescheduled, so the loop runs
            // again only after something sends a new message.
            if (!isPause) {
                play_record_seekbar.setProgress(progress);
                RecordBean recordBean = recordList.get(position);
                int fileSize = recordBean.getSize();
                // With a size of 300, the stop happens on the first tick after playPos has
                // reported 300 or more.
                if (progress >= fileSize) {
                    if (camera_status_txt != null) {
                        camera_status_txt.setVisibility(View.VISIBLE);
                        camera_status_txt.setText("finish");
                    }
                    mPresenter.stopTfRecord(recordBean.getFileName());
                    progress = 0;
                    isPause = true;
                    pause_btn.setImageResource(R.mipmap.record_pause);
                }
                // After "finish" the next tick sees the pause and ends the loop; the play button
                // plays again from the start.
                freshHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.camera_play_tfvideo_sreen);
        initView();
        // Missing extras give a null camID, a null arrData and a position of 0.
        camID = getIntent().getStringExtra("camID");
        String arrData = getIntent().getStringExtra("arrData");
        position = getIntent().getIntExtra("position", 0);
        // Parsing is asynchronous, so playback and the tick loop start only in onPostExecute.
        initDat(arrData);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so neither Handler touches views or the presenter after
        // destruction.
        mHandler.removeMessages(0);
        freshHandler.removeMessages(0);
        // The list can be empty here if parsing has not finished, and the index must be checked
        // before it is used.
        if (position < recordList.size()) {
            RecordBean recordBean = recordList.get(position);
            mPresenter.stopTfRecord(recordBean.getFileName());
        }
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(headSetPlugListenner);
        mPresenter.onDestory();
    }

    private void initDat(String arrData) {
        // Parses the list off the UI thread into parsed; recordList, the adapter's list, takes the
        // entries only in onPostExecute, back on the UI thread.
        new AsyncTask<String, Void, Void>() {
            private final List<RecordBean> parsed = new ArrayList<>();

            @Override
            protected Void doInBackground(String... params) {
                String arr_Data = params[0];
                // A null or empty string leaves parsed empty, which makes onPostExecute close the
                // screen.
                if (!TextUtils.isEmpty(arr_Data)) {
                    try {
                        JSONArray jsonArray = new JSONArray(arr_Data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            RecordBean recordBean = new RecordBean();
                            recordBean.setFileName(jsonObject.getString("path"));
                            recordBean.setSize(jsonObject.getInt("size"));
                            recordBean.setTime(jsonObject.getLong("time"));
                            // Marks the record at the intent's position so the adapter highlights
                            // it and onItemClick treats it as the current one.
                            if (i == position)
                                recordBean.setSelected(true);
                            parsed.add(recordBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                recordList.addAll(parsed);
                if (recordList.size() == 0) {
                    finish();
                } else {
                    tfListAdapter.notifyDataSetChanged();
                    record_list_item.setSelection(position);
                    play_record_seekbar.setMax(recordList.get(position).getSize());
                    showStatusText();
                    // Hands the camera id, the renderer and the first file name to the presenter;
                    // the tick loop is started right after.
                    mPresenter.initPresenter(camID, render, recordList.get(position).getFileName());
                    freshHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }.execute(arrData);
    }

    private void initView() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        // This registration must stay balanced with the unregisterReceiver call in onDestroy.
        registerReceiver(headSetPlugListenner, intentFilter);
        autoSetAudioVolumn(0.8f);
        back_btn = findViewById(R.id.back_btn);
        gls_view = (GLSurfaceView) findViewById(R.id.gls_view);
        // The renderer draws into gls_view and reports back to this activity; onItemClick detaches
        // the listener and mHandler reattaches it.
        render = new ShaderRender(gls_view);
        gls_view.setRenderer(render);
        render.setListener(this);
        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        record_list_item = (ListView) findViewById(R.id.record_list_item);
        // The adapter holds the same recordList instance, so the addAll in onPostExecute followed
        // by notifyDataSetChanged fills the list.
        tfListAdapter = new CameraPlayTfListAdapter(this, recordList);
        play_record_seekbar = (SeekBar) findViewById(R.id.play_record_seekbar);
        pause_btn = (ImageView) findViewById(R.id.pause_btn);
        record_list_item.setAdapter(tfListAdapter);
        record_list_item.setOnItemClickListener(this);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback: pausing stops the file, and resuming replays it from the saved
                // progress and restarts the tick loop, removing any pending tick first so that
                // only one loop runs.
                RecordBean recordBean = recordList.get(position);
                if (!isPause) {
                    isPause = true;
                    mPresenter.stopTfRecord(recordBean.getFileName());
                    pause_btn.setImageResource(R.mipmap.record_pause);
                } else {
                    isPause = false;
                    mPresenter.playTfRecord(recordBean.getFileName(), progress);
                    pause_btn.setImageResource(R.mipmap.record_play);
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
                // Setting the pause flag while dragging stops ticks from moving the thumb and
                // makes playPos ignore incoming positions.
                isPause = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                RecordBean recordBean = recordList.get(position);
                progress = seekBar.getProgress();
                // Seeks to the dropped thumb position, then clears isPause and restarts the tick loop.
                mPresenter.playTfPos(recordBean.getFileName(), progress);
                pause_btn.setImageResource(R.mipmap.record_play);
                isPause = false;
                freshHandler.removeMessages(0);
                freshHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });
        gls_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches unconsumed, so the view handles them as usual.
                return false;
            }
        });


    }

    @Override
    protected CameraPlayTfVideoPresenter createPresenter() {
        return new CameraPlayTfVideoPresenter();
    }

    @Override
    public void cameraOnLineStatusShow(String msg) {
    }

    @Override
    public void hideOnlineStatusView() {
        // Posts to the UI thread so that presenter callbacks may call this from any thread.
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
    public void playPos(int pos) {
        if (!isPause) {
            LogUtil.printLog("pos =====" + pos);
            progress = pos;
        }
    }

    @Override
    public void loadComplete(int size, int width, int height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
    public void takeImage(byte[] buf, int width, int height) {

    }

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


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final RecordBean recordBean = (RecordBean) parent.getItemAtPosition(position);
        if (!recordBean.isSelected()) {
            final RecordBean preBean = recordList.get(this.position);
            preBean.setSelected(false);
            recordBean.setSelected(true);
            tfListAdapter.notifyDataSetChanged();
            this.position = position;
            progress = 0;
            showStatusText();
            // The listener stays detached and the view hidden until mHandler and loadComplete act
            // for the new file.
            render.setListener(null);
            gls_view.setVisibility(View.GONE);
            play_record_seekbar.setProgress(progress);
            pause_btn.setImageResource(R.mipmap.record_play);
            // On a pool thread: stop the old file, wait one second, stop it again, then play the
            // new file from progress, which is 0, and schedule mHandler and the next tick four
            // seconds later.
            poolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mPresenter.stopTfRecord(preBean.getFileName());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A screen closed during the gap plays nothing more and schedules no ticks.
                    if (isDestroyed())
                        return;
                    mPresenter.setIsPlayAudio(false);
                    mPresenter.stopTfRecord(preBean.getFileName());
                    mPresenter.playTfRecord(recordBean.getFileName(), progress);
                    mHandler.sendEmptyMessageDelayed(0, 4000);
                    freshHandler.removeMessages(0);
                    freshHandler.sendEmptyMessageDelayed(0, 4000);
                }
            });
        }
    }


    /**
     * Shows the loading text; hideOnlineStatusView hides it again once loadComplete fires.
     */
    private void showStatusText() {
        camera_status_txt.setText(getTextString(R.string.camera_load_stream));
        camera_status_txt.setVisibility(View.VISIBLE);
    }
}
