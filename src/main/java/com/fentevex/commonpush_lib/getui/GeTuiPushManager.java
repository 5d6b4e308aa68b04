/*
 * Starts the Getui push SDK through a lazily created shared manager. initGetuiPushManager hands
 * the application context to the SDK, together with the service classes it should use.
 */
package com.fentevex.commonpush_lib.getui;

import android.content.Context;

import com.igexin.sdk.PushManager;

public class GeTuiPushManager {
	private static GeTuiPushManager instance;
	private Context context;
	/**
	 * The synchronized null check here stops concurrent first calls from building two instances.
	 */
	private static synchronized void initGeTuiPushManager(Context context){
		if(instance == null){
			instance = new GeTuiPushManager(context);
		}
	}
	public static GeTuiPushManager getGeTuiPushManager(Context context){
		if(instance == null){
			initGeTuiPushManager(context);
		}
		return instance;
	}
	public GeTuiPushManager(Context context){
		this.context = context;
	}
	public void initGetuiPushManager(){
		// The SDK is initialized with its service class first, and the intent service that
		// receives push events is registered after that.
		PushManager.getInstance().initialize(context.getApplicationContext(), GeTuiPushService.class);
		PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GeTuiIntentService.class);
	}
}
