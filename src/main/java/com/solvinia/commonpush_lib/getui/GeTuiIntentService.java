/*
 * Logs the two Getui callbacks it overrides, the push service process id and the client id, under
 * LogTag, and does nothing else with them.
 */
package com.solvinia.commonpush_lib.getui;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;

/**
 * Receives the Getui SDK's events, registered by GeTuiPushManager.initGetuiPushManager.
 */
public class GeTuiIntentService extends GTIntentService {
    public static final String LogTag = "GeTuiIntentService";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(LogTag, "onReceiveServicePid " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.d(LogTag, "onReceiveClientId " + clientid);
    }
}
