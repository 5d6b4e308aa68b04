// Stand-in for the Tencent XG push SDK's com.tencent.android.tpush.XGPushManager (not served by any
// registry): registers the app for push, and plays the XG service that broadcasts a message sent to
// a token to the app's XGPushBaseReceiver.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class XGPushManager {
    private static final String TAG = "XGPush";
    /** Registered tokens and the app each belongs to. */
    private static final Map<String, Context> apps = new ConcurrentHashMap<>();

    /**
     * Gives the app a token (kept across starts) and hands it to the callback on the main thread;
     * the app's receiver also gets the register result.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        String stored = XGPushConfig.getToken(app);
        if (stored == null) {
            // The token is made on the device here; XG gets it from its servers.
            stored = UUID.randomUUID().toString().replace("-", "");
            XGPushConfig.setToken(app, stored);
        }
        final String token = stored;
        apps.put(token, app);
        if (XGPushConfig.debug) {
            Log.d(TAG, "register token " + token);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(token, 0);
                }
                Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName());
                intent.putExtra("feedback_type", XGPushBaseReceiver.FEEDBACK_REGISTER);
                intent.putExtra("error_code", 0);
                intent.putExtra("token", token);
                app.sendBroadcast(intent);
            }
        });
    }

    /** The notification that started this activity; this stand-in shows no notifications, so none. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }

    /**
     * Delivers a pass-through message to the app registered with the token, through its receiver's
     * onTextMessage, as the XG service does. False when no app holds the token.
     */
    public static boolean pushTextMessage(String token, String title, String content) {
        Context app = token == null ? null : apps.get(token);
        if (app == null) {
            return false;
        }
        if (XGPushConfig.debug) {
            Log.d(TAG, "message for " + token + ": " + content);
        }
        final Context target = app;
        final Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName());
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.sendBroadcast(intent);
            }
        });
        return true;
    }
}
