/*
 * Registers the device with Tencent push and passes push events on to the app. A single shared
 * manager holds the Context, the last token and two optional listeners. GXPushListener hears the
 * result of initGXPush. NotifyListener receives the camera IDs and message content that
 * MessageReceiver forwards through nofifyPushCam. The static isXGPush flag is raised by
 * MessageReceiver when a notification is clicked.
 */
package com.fentevex.tencentpush;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class GXPushManager {
	private static GXPushManager instance;
	private Context context;
	private String token;
	private NotifyListener notifyListener;
	private GXPushListener gxPushListener;
	/**
	 * Shared across the process. It is set to true when a notification is clicked, and nothing
	 * shown here sets it back to false.
	 */
	public static boolean isXGPush = false;
	
	public GXPushListener getGxPushListener() {
		return gxPushListener;
	}

	public void setGxPushListener(GXPushListener gxPushListener) {
		this.gxPushListener = gxPushListener;
	}

	public void setNotifyListener(NotifyListener notifyListener) {
		this.notifyListener = notifyListener;
	}

	private static synchronized void initGXPushManager(Context context){
		if(instance == null){
			instance = new GXPushManager(context);
		}
	}
	
	/**
	 * Returns the existing instance after the first call, so the Context passed on later calls is
	 * ignored.
	 */
	public static GXPushManager getGXPushManager(Context context){
		if(instance == null){
			initGXPushManager(context);
		}
		return instance;
	}
	
	public GXPushManager(Context context){
		this.context = context;
	}
	
	/**
	 * Debug logging is switched on before registering. The GXPushListener must already be set when
	 * the SDK calls back, or the result is only printed.
	 */
	public void initGXPush(){
		XGPushConfig.enableDebug(context, true);
		XGPushManager.registerPush(context,new XGIOperateCallback() {
		@Override
		public void onSuccess(Object data, int flag) {
			System.err.println("+++ register push sucess. token:" + data+" ,and flag"+flag);
			// The callback's data is cast to String as the token; the listener hears of success
			// here and of failure in onFail.
			token = (String) data;
			if(gxPushListener!=null){
				gxPushListener.onSuccess(token);
			}
		}
		@Override
		public void onFail(Object data, int errCode, String msg) {
			System.err.println("+++ register push fail. token:" + data
					+ ", errCode:" + errCode + ",msg:"
					+ msg);
			if(gxPushListener!=null){
				gxPushListener.onFail(data, errCode, msg);
			}
			}
		});
	}
	
	/**
	 * Uses the token cached by a successful registration. When that is null or empty, it falls
	 * back to the token stored in the SDK config, which may also be empty.
	 */
	public String getToken(){
		if(TextUtils.isEmpty(token))
			token = XGPushConfig.getToken(context);
		return token;
	}
	
	public void notifyCam(String camID){
		if(notifyListener!=null)
			notifyListener.notifyCam(camID);
	}
	
	/**
	 * Forwards pushed message content to the NotifyListener. It does nothing when none is set.
	 */
	public void nofifyPushCam(String content){
		if(notifyListener!=null){
			notifyListener.notifyPushCam(content);
		}
	}
	
	/**
	 * Returns the notification content only when the activity was opened by a click (action type
	 * 0). A null result or any other action type gives an empty string.
	 */
	public String getXGPushClickedResult(Activity activity){
		XGPushClickedResult click = XGPushManager.onActivityStarted(activity);
	    if(click==null)return "";
		if (click.getActionType() == 0L) {
	        return click.getContent();
	    }else{
	        return "";//通知在通知栏被删除
	    }
	}
	
	/**
	 * Pairs with the onActivityStarted call in getXGPushClickedResult for the same activity.
	 */
	public void onActivityStop(Activity activity){
		XGPushManager.onActivityStoped(activity);
	}
}
