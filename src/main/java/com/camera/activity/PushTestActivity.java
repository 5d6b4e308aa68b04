/*
 * Test screen that turns text-field input into a JSON push message. On a tap of the send button,
 * the camera id, device name and alarm type are read and packed into one JSON object. Its string
 * form goes to PushManager's sendPush.
 */
package com.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fentevex.R;
import com.renretia.util.LogUtil;
import com.camera.http.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTestActivity extends BaseActivity {

	private EditText camid_et;
	private EditText alarmtype_et;
	private EditText alarm433type_et;
	private EditText name_et;
	private EditText devname_et;
	private Button send_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_test);
		initView();
	}

	private void initView() {

		camid_et = (EditText) findViewById(R.id.camid_et);
		alarmtype_et = (EditText) findViewById(R.id.alarmtype_et);
		alarm433type_et = (EditText) findViewById(R.id.alarm433type_et);
		name_et = (EditText) findViewById(R.id.name_et);
		devname_et = (EditText) findViewById(R.id.devname_et);
		send_btn = (Button) findViewById(R.id.send_btn);
		// JSON errors from send() and a bad alarm type number are only printed.
		send_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					send();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Builds an object with "camid", "devname", "alarmtype" as an integer and an empty "param".
	 * For example, camid "c1", devname "door" and type "3" give the keys camid:"c1",
	 * devname:"door", alarmtype:3 and param:"". The object is logged and then sent.
	 */
	private void send() throws JSONException {
		String camid = camid_et.getText().toString();
		String alarmtype = alarmtype_et.getText().toString();
		String alarm433type = alarm433type_et.getText().toString();
		String name = name_et.getText().toString();
		String devname = devname_et.getText().toString();
		JSONObject obj = new JSONObject();
		obj.put("camid", camid);
		obj.put("devname", devname);
		// Throws NumberFormatException on empty or non-numeric input, which the click handler
		// catches, so nothing is sent.
		obj.put("alarmtype", Integer.parseInt(alarmtype));
		// "param" is sent as an empty string whatever was typed.
		obj.put("param","");
		
		LogUtil.printLog("send obj == " + obj.toString());
		PushManager.getPushManager().sendPush(obj.toString());
	}
}
