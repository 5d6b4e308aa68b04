/*
 * Plays one video file from the path passed in the intent in a VideoView with a MediaController.
 * Playback starts as soon as the screen is created and is stopped when the activity is destroyed.
 */
package com.camera.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fentevex.R;
import com.camera.component.HeaderBar;

/**
 * Plays a video recorded on the phone (extra "local_path") with the standard controls.
 */
public class PlayLocalVideoActivity extends BaseActivity {

    private VideoView local_video_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_local_video_screen);
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.msg_local_video_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });
        local_video_view = (VideoView) findViewById(R.id.local_video_view);
        local_video_view.setMediaController(new MediaController(this));
        local_video_view.setVideoPath(getIntent().getStringExtra("local_path"));
        // start is called right after setting the path; VideoView begins playing once the file is
        // prepared.
        local_video_view.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping playback here releases the player when the screen is closed.
        local_video_view.stopPlayback();
    }
}
