/*
 * Holds one lazily created manager bound to the first Context passed in, and starts the push SDK
 * with this library's push service and intent service classes, both given the application context.
 */
package com.solvinia.commonpush_lib.getui;

import android.content.Context;

import com.igexin.sdk.PushManager;

public class GeTuiPushManager {
    private static GeTuiPushManager instance;
    private Context context;
    private static synchronized void initGeTuiPushManager(Context context){
        if(instance==null){
            instance=new GeTuiPushManager(context);
        }
    }
    public static GeTuiPushManager getGeTuiPushManager(Context context){
        if(instance==null){
            initGeTuiPushManager(context);
        }
        return instance;
    }
    public GeTuiPushManager(Context context) {
        this.context = context;
    }

    /**
     * Initialises the SDK first, then registers the intent service class with it.
     */
    public  void initGetuiPushManager() {
        PushManager.getInstance().initialize(context.getApplicationContext(),  GeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GeTuiIntentService.class);
    }
}
