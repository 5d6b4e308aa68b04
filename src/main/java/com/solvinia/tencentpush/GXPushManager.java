/*
 * Wraps the push client in a lazily created singleton: initGXPush registers the device and caches
 * the returned token, reporting the outcome to an optional GXPushListener. Push notices from
 * MessageReceiver reach an optional NotifyListener through notifyCam and nofifyPushCam, and when a
 * listener is absent the event is dropped. The static isXGPush flag is shared with
 * MessageReceiver, which sets it when a notification is clicked.
 */
package com.solvinia.tencentpush;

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
    public  static boolean isXGPush = false;
    private String token;

    private GXPushListener gxPushListener;
    private NotifyListener notifyListener;

    private static synchronized void initGXPushManager(Context context){
        if(instance==null){
            instance=new GXPushManager(context);
        }
    }
    public static GXPushManager getGXPushManager(Context context){
        if(instance==null){
            initGXPushManager(context);
        }
        return instance;
    }

    public GXPushManager(Context context) {
        this.context = context;
    }

    /**
     * Debug logging is always on. On success the token is cached and the listener is told; on
     * failure the listener is told too.
     */
    public void initGXPush() {
        XGPushConfig.enableDebug(context, true);
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                System.err.println("+++ register push sucess. token:" + data + " ,and flag"  + flag);
                // The cast treats the callback's data as the token string; the listener is read at
                // callback time, so one set after initGXPush still gets the result.
                token = (String) data;
                if (gxPushListener != null) {
                    gxPushListener.onSuccess(token);
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                System.err.println("+++ register push fail. token:" + data
                        + ", errCode:" + errCode + ",msg:"
                        + msg);
                if (gxPushListener != null) {
                    gxPushListener.onFail(data, errCode, msg);
                }
            }
        });
    }
    public String getToken(){
        // Falls back to the token the push config stores when nothing was cached, for example
        // before registration has called back, and caches what it fetched.
        if(TextUtils.isEmpty(token)){
            token=XGPushConfig.getToken(context);

        }
        return token;
    }

    public void notifyCam(String camID) {
        if (notifyListener != null) {
            notifyListener.notifyCam(camID);
        }
    }

    public void nofifyPushCam(String content) {
        if (notifyListener != null) {
            notifyListener.notifyPushCam(content);
        }
    }

    public String getXGPushClickedResult(Activity activity) {
        XGPushClickedResult click = XGPushManager.onActivityStarted(activity);
        // Returns the content only for a click (action type 0); a missing result or any other
        // action type gives an empty string.
        return click == null? "":click.getActionType() == 0? click.getContent():"";
    }

    public void onActivityStop(Activity activity) {
        XGPushManager.onActivityStoped(activity);
    }

    public GXPushListener getGxPushListener() {
        return gxPushListener;
    }

    public void setGxPushListener(GXPushListener gxPushListener) {
        this.gxPushListener = gxPushListener;
    }

    public void setNotifyListener(NotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }
}
