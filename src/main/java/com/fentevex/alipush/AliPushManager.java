/*
 * Starts the Alibaba cloud push channel for the app through one shared manager. getAliPushManager
 * creates the instance on first call and keeps the Context it was given. initCloudChannel then
 * sets up the SDK and registers the device, and the callback only logs the result.
 */
package com.fentevex.alipush;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class AliPushManager {
	private static AliPushManager instance;
	private Context context;
	/**
	 * Synchronized, and it checks for null again, so two threads that both pass the unlocked check
	 * in getAliPushManager still build only one instance.
	 */
	private static synchronized void initAliPushManager(Context context){
		if(instance == null){
			instance = new AliPushManager(context);
		}
	}
	/**
	 * The Context from the first call is the one kept; later calls ignore their argument and
	 * return the existing instance.
	 */
	public static AliPushManager getAliPushManager(Context context){
		if(instance == null){
			initAliPushManager(context);
		}
		return instance;
	}
	public AliPushManager(Context context){
		this.context = context;
	}
	
	/**
	 * PushServiceFactory.init has to run before getCloudPushService. The application context is
	 * passed so an Activity context is not held by the SDK.
	 */
	public void initCloudChannel() {
		PushServiceFactory.init(context.getApplicationContext());
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.register(context.getApplicationContext(), new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				Log.d("ContentValues", "init cloudchannel success");
				System.out.println("init cloudchannel success == "+response);
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				Log.d("ContentValues", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
				System.out.println("init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
			}
		});
	}
}
