// Stand-in for the Tencent XG push SDK's com.tencent.android.tpush.XGPushConfig (not served by any
// registry): SDK settings and the token stored on this device.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean debugMode) {
        debug = debugMode;
    }

    /** The token from the last successful registration, or null before the first one. */
    public static String getToken(Context context) {
        return context.getSharedPreferences("tpush_config", Context.MODE_PRIVATE).getString("token", null);
    }

    static void setToken(Context context, String token) {
        context.getSharedPreferences("tpush_config", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }
}
