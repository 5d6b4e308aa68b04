/*
 * Reset instructions in the Wi-Fi setup flow. The screen shows a hint built from two strings, the
 * second coloured by CommonUtils.getFond, and renders the result as HTML. It plays a spoken prompt
 * as soon as the views are set up. Its done button opens WifiConfig8188Activity and closes this
 * screen, and the prompt is stopped when the screen is destroyed.
 */
package com.camera.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentevex.R;
import com.camera.component.HeaderBar;
import com.camera.utils.CommonUtils;

import java.util.Locale;

public class WifiConfigResetActivity extends BaseActivity {

    MediaPlayer mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config_reset_screen);
        initView();
        addWifiConfigActvity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the prompt if it is still playing when the screen goes away.
        stopAudio();
    }

    private void initView() {
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar
                .setTitleText(getTextString(R.string.wifi_config_reset_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {

            @Override
            public void back() {
                finish();
            }
        });
        TextView reset_toast = (TextView) findViewById(R.id.reset_toast);
        String highlighted = CommonUtils.getFond(
                getTextString(R.string.wifi_config_reset_en), "#EB7373");

        // Html.fromHtml lets the markup returned by getFond show as coloured text after the first
        // string.
        reset_toast.setText(Html
                .fromHtml(getTextString(R.string.wifi_config_reset_toast1)
                        + highlighted));
        Button done_btn = (Button) findViewById(R.id.done_btn);
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The configuration screen opens and this one finishes, so back from there skips
                // the reset page.
                openActicity(WifiConfig8188Activity.class);
                finish();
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
            // A lanIndex above 1 forces the English prompt whatever the locale. Otherwise Chinese
            // is chosen for "zh" and English for anything else.
            if (lanIndex > 1) {
                mediaPlayer = MediaPlayer.create(this,
                        R.raw.wifi_config_setup4_en);
                mediaPlayer.start();
            } else if (Locale.getDefault().getLanguage().toString()
                    .equals("zh")
                    || Locale.getDefault().getLanguage().toString()
                    .equals("zh_CN")) {
                mediaPlayer = MediaPlayer.create(this,
                        R.raw.wifi_config_setup4_cn);
                mediaPlayer.start();
            } else {
                mediaPlayer = MediaPlayer.create(this,
                        R.raw.wifi_config_setup4_en);
                mediaPlayer.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
