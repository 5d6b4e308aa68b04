/*
 * First step of the Wi-Fi setup flow. The screen calls autoSetAudioVolumn(0.6f), then builds its
 * views and plays a spoken prompt chosen by lanIndex and locale. One button leads to the reset
 * instructions and the other to the network configuration screen. Each way out stops the prompt
 * first. onDestroy calls removeWifiConfigActivity and releases the player.
 */
package com.camera.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentevex.R;
import com.camera.component.HeaderBar;

import java.util.Locale;

public class WifiConfigSetup1Activity extends BaseActivity {

    private TextView reset_btn;
    private Button done_btn;

    MediaPlayer mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config_setup1_screen);
        addWifiConfigActvity(this);
        // Called before initView, which starts the prompt.
        autoSetAudioVolumn(0.6f);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeWifiConfigActivity runs whenever this screen is destroyed, whether through the
        // header, the back key or the system.
        removeWifiConfigActivity();
        // The prompt ends with the screen, however it is closed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initView() {
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.wifi_config_setup1_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {

            @Override
            public void back() {
                stopAudio();
                finish();
            }
        });
        reset_btn = (TextView) findViewById(R.id.reset_btn);
        done_btn = (Button) findViewById(R.id.done_btn);
        // The prompt is stopped before the reset screen opens. This screen stays open underneath,
        // so back returns to it.
        reset_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopAudio();
                openActicity(WifiConfigResetActivity.class);
            }
        });
        // Same as the reset link, except that it opens the configuration screen.
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAudio();
                openActicity(WifiConfig8188Activity.class);
            }
        });
        playAudio();
    }

    public void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void playAudio() {
        try {
            // A lanIndex above 1 always gives English. Otherwise the Chinese clip is used for a
            // "zh" language and the English one for any other.
            if (lanIndex > 1) {
                mediaPlayer = MediaPlayer.create(this,
                        R.raw.wifi_config_setup1_en);
                mediaPlayer.start();
            } else if (Locale.getDefault().getLanguage().toString()
                    .equals("zh")
                    || Locale.getDefault().getLanguage().toString()
                    .equals("zh_CN")) {
                mediaPlayer = MediaPlayer.create(this,
                        R.raw.wifi_config_setup1_cn);
                mediaPlayer.start();
            } else {
                mediaPlayer = MediaPlayer.create(this,
                        R.raw.wifi_config_setup1_en);
                mediaPlayer.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key stops the prompt and finishes the screen, and the event still goes on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopAudio();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
