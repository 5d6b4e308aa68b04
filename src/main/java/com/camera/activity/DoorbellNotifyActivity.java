/*
 * Shows an incoming doorbell call for the camera named by the "camID" extra, with the time and
 * message taken from the intent. It plays a frame animation and, unless the alarm is the PIR type,
 * a looping ring that a handler message stops after 20 seconds. Answer stops the ring, closes the
 * tracked Wi-Fi set-up screens and opens the doorbell live view with the camera's handle. Both
 * buttons finish the screen and cancel the same notification. onDestroy always stops the ring and
 * the animation, and also clears the camera's alarm flag when the camera is known.
 */
package com.camera.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.CameraManager;
import com.camera.utils.ImageAnim;

/**
 * Call screen for a doorbell alarm: rings, answer opens the doorbell live view, refuse closes.
 * Leaving it clears the camera's doorbellCall flag, so the next press rings again.
 */
public class DoorbellNotifyActivity extends BaseActivity {
	private String camID, time, msg;
	private int type;
	private ImageView doorbell_anim;
	private TextView title_tv, time_tv, type_tv;
	private Button answer_btn, refuse_btn;
	private BCamera camera;
	private NotificationManager mCustomMgr;
	private MediaPlayer mediaPlayer;

	private int imgResID[] = { R.mipmap.db_talk1, R.mipmap.db_talk2,
			R.mipmap.db_talk3, R.mipmap.db_talk4 };

	private ImageAnim animationDrawable;

	/**
	 * Ends the ring after 20 s, as CamService ends the ringing notification.
	 */
	private Handler ringHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			stopRing();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doorbell_notify_screen);
		camID = getIntent().getStringExtra("camID");
		time = getIntent().getStringExtra("time");
		msg = getIntent().getStringExtra("message");
		type = getIntent().getIntExtra("type", 0);

		// Null when the manager does not know camID. The title then stays empty, answer does
		// nothing and onDestroy skips the flag reset.
		camera = CameraManager.getDeviceManager(getApplicationContext()).getCamera(camID);
		mCustomMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		initView();
		animationDrawable = new ImageAnim();
		animationDrawable.startAnim(doorbell_anim, imgResID, 200);
		// Type 6 (PIR) is not a press; CamService gives it a one-shot sound, not the ring.
		if (type != CameraContants.AlarmType.NET_EVENT_ALARM_IR) {
			startRing();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs again here after answer or the timeout has already stopped the ring; with
		// mediaPlayer null it only removes pending messages.
		stopRing();
		animationDrawable.stopAnim();
		if (camera != null) {
			camera.setAlarm(false);
			camera.setDoorbellCall(false);
		}
	}

	private void initView() {
		doorbell_anim = (ImageView) findViewById(R.id.doorbell_anim);
		title_tv = (TextView) findViewById(R.id.title_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		type_tv = (TextView) findViewById(R.id.type_tv);
		answer_btn = (Button) findViewById(R.id.answer_btn);
		refuse_btn = (Button) findViewById(R.id.refuse_btn);

		if (camera != null) {
			title_tv.setText(camera.getCameraBean().getDevName());
		}
		time_tv.setText(time);
		type_tv.setText(msg);

		answer_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Answer needs the camera for its handle; without one only refuse closes the
				// screen.
				if (camera != null) {
					stopRing();
					removeWifiConfigActivity();
					Intent intent = new Intent(DoorbellNotifyActivity.this, CameraDoorBellPlayActivity.class);
					intent.putExtra("camHandler", camera.getCamHandler());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					mCustomMgr.cancel(1000);
				}
			}
		});

		refuse_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				mCustomMgr.cancel(1000);
			}
		});
	}

	private void startRing() {
		mediaPlayer = MediaPlayer.create(this, R.raw.doorbell_ring);
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
			// The timeout is posted only when a player was created. 20 * 1000 ms is 20 seconds.
			ringHandler.sendEmptyMessageDelayed(0, 20 * 1000);
		}
	}

	private void stopRing() {
		ringHandler.removeMessages(0);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// Nulled after release so that a later stopRing, from the timeout or onDestroy, skips
			// the player.
			mediaPlayer = null;
		}
	}
}
