/*
 * Shows an alarm screen for the camera named by the "camID" extra, with its device name, the alarm
 * time, the message and a looping frame animation. onCreate looks up the camera, builds the views,
 * fills them and starts the animation, and only then fetches the notification manager. The open
 * button starts CameraPlayActivity for that camera and the close button just finishes; both cancel
 * notification 1000. onDestroy stops the animation and sets the camera's alarm to false.
 */
package com.camera.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.camera.utils.ImageAnim;

public class AlarmNotifyActivity extends BaseActivity {
	private String camID, time, msg;
	private ImageView alarm_anim, open_btn, close_btn;
	private TextView title_tv, time_tv, type_tv;
	private BCamera camera;
	private NotificationManager mCustomMgr;

	/**
	 * ImageAnim cycles these five frames in this order, and startAnimation passes it an interval
	 * of 200.
	 */
	private int imgResID[] = { R.mipmap.alarm_icon, R.mipmap.alarm1_icon,
			R.mipmap.alarm2_icon, R.mipmap.alarm3_icon, R.mipmap.alarm4_icon };

	private ImageAnim animationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_notify_screen);
		camID = this.getIntent().getStringExtra("camID");
		time = this.getIntent().getStringExtra("time");
		msg = this.getIntent().getStringExtra("message");

		// This is null when camID is missing or unknown, and every later use checks for that, so
		// the text views keep their layout defaults and the open button does nothing.
		camera = CameraManager.getDeviceManager(getApplicationContext()).getCamera(camID);
		initView();
		initData();
		startAnimation();
		mCustomMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); // 获得管理对象
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This runs on every exit, whether through a button or the system, so the alarm is reset
		// even if neither button was pressed.
		stopAnimation();
		if(camera!=null){
			camera.setAlarm(false);
		}
	}

	private void initView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		alarm_anim = (ImageView) this.findViewById(R.id.alarm_anim);
		type_tv = (TextView) findViewById(R.id.type_tv);
		close_btn = (ImageView) findViewById(R.id.close_btn);
		open_btn = (ImageView) findViewById(R.id.open_btn);

		open_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(camera!=null){
					removeWifiConfigActivity();
					Intent intent=new Intent(AlarmNotifyActivity.this,CameraPlayActivity.class);
					intent.putExtra("camHandler", camera.getCamHandler());
					// With NEW_TASK, CLEAR_TOP removes any activities above an existing
					// CameraPlayActivity in its task instead of stacking another one on top of
					// them.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					if(mCustomMgr!=null)
					mCustomMgr.cancel(1000);
				}
			}

		});

		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				if(mCustomMgr!=null)
					mCustomMgr.cancel(1000);
			}
		});

	}

	private void initData() {
		if (camera != null) {
			// The title is the device name, a space, and then the localized label, so "Door"
			// becomes "Door <label>".
			title_tv.setText(camera.getCameraBean().getDevName()+" "+getTextString(R.string.alerm_jiankong_lable));
			time_tv.setText(time);
			type_tv.setText(msg);
		}
	}

	private void startAnimation() {
		animationDrawable = new ImageAnim();
		animationDrawable.startAnim(alarm_anim, imgResID, 200);
	}

	private void stopAnimation() {
		if (animationDrawable != null)
			animationDrawable.stopAnim();
	}
}
