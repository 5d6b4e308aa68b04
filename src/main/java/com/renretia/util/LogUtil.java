package com.renretia.util;

import android.util.Log;

/**
 * Debug log of the camera layer under one tag; silent when DEBUG is off.
 */
public class LogUtil {

    private static final String TAG = "CamManager";
    private static final boolean DEBUG = true;

    public static void printLog(String msg) {
        if (DEBUG) {
            // String.valueOf logs a null msg as the text "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
