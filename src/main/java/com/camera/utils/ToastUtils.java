/*
 * Short toasts are shown directly on the main thread, or posted there through a main-looper
 * Handler.
 */
package com.camera.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /** A short toast, shown from the main thread whatever thread calls. */
    public static void showToast(final Context context, final String msg) {
        // A background thread without a looper gets null here, so it takes the posting path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
