/*
 * A LinearLayout for recorded video playback. It inflates a layout holding a GLSurfaceView, a
 * status text, a seek bar and a pause button, and draws frames through a ShaderRender installed as
 * that surface's renderer. Each constructor creates a CameraPlayTfVideoPresenter and binds this
 * view to it. After construction, initPresenter(camID, fileName) passes the presenter the camera
 * id, the renderer and the file name. The view implements both the presenter's view interface and
 * the renderer's listener, so callbacks from both arrive here.
 */
package com.camera.component;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentevex.R;
import com.camera.presenter.CameraPlayTfVideoPresenter;
import com.camera.view.ICameraPlayTfVideoView;

/**
 * 录像播放view
 */

public class PlayRecordView extends LinearLayout implements ICameraPlayTfVideoView, ShaderRender.RenderListener {
    private Context context;
    private GLSurfaceView gls_view;
    private TextView camera_status_txt;
    private SeekBar play_record_seekbar;
    private ImageView pause_btn;
    private ShaderRender render;
    private CameraPlayTfVideoPresenter mPresenter;

    public PlayRecordView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PlayRecordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayRecordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The presenter is created and bound before the layout is inflated, so render does not
        // exist yet at bind time and is handed over later through initPresenter.
        mPresenter = new CameraPlayTfVideoPresenter();
        mPresenter.bindView(this, context.getApplicationContext());
        this.context = context;
        // Inflated without a parent and then added as a child, so the XML root's layout_*
        // attributes are not applied from a parent.
        View view = LayoutInflater.from(context).inflate(R.layout.play_record_view, null);
        addView(view);
        initView(view);
    }

    private void initView(View view) {
        gls_view = (GLSurfaceView) view.findViewById(R.id.gls_view);
        // The renderer gets the same GLSurfaceView it is installed on, and this view registers as
        // its listener. GLSurfaceView.setRenderer may be called only once per surface.
        render = new ShaderRender(gls_view);
        gls_view.setRenderer(render);
        render.setListener(this);
        camera_status_txt = (TextView) view.findViewById(R.id.camera_status_txt);
        play_record_seekbar = (SeekBar) view.findViewById(R.id.play_record_seekbar);
        pause_btn = (ImageView) view.findViewById(R.id.pause_btn);
        pause_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        play_record_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    /**
     * Call only after construction has finished, because it passes the render field that initView
     * creates.
     */
    public void initPresenter(String camID, String fileName) {
        mPresenter.initPresenter(camID, render, fileName);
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

    @Override
    public void playPos(int pos) {

    }

    @Override
    public void loadComplete(int size, int width, int height) {

    }

    @Override
    public void takeImage(byte[] buf, int width, int height) {

    }
}
