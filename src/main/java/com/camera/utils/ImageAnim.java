/*
 * A self-rescheduling Runnable on the main looper shows one resource, advances its index, and
 * posts itself again after frameMs. startAnim cancels the previous task first, so one instance
 * runs one sequence.
 */
package com.camera.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Frame animation: shows the images in turn on an ImageView, looping until stopAnim.
 */
public class ImageAnim {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable frameTask;

    public void startAnim(final ImageView imageView, final int[] resIds, final int frameMs) {
        stopAnim();
        frameTask = new Runnable() {
            private int index = 0;

            @Override
            public void run() {
                imageView.setImageResource(resIds[index]);
                // The index wraps around; with three ids it runs 0, 1, 2, 0, so resIds must not be
                // empty.
                index = (index + 1) % resIds.length;
                handler.postDelayed(this, frameMs);
            }
        };
        handler.post(frameTask);
    }

    public void stopAnim() {
        if (frameTask != null) {
            handler.removeCallbacks(frameTask);
            frameTask = null;
        }
    }
}
