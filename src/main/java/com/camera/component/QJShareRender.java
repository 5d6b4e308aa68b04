/*
 * Receives planar YUV frames laid out as I420 (a full Y plane, then quarter-size U and V planes)
 * and splits them into three arrays for a TextureSurfaceRenderer. The first frame with a non-zero
 * size posts message 0 to an optional Handler once. Setting the take-image flag makes the next
 * frame's buffer go to QJRenderListener.takeImage, after which the flag clears. Frame handling
 * runs inside a lock on this instance.
 */
package com.camera.component;

import android.os.Handler;

import com.jzfish.TextureSurfaceRenderer;

public class QJShareRender {

    private boolean isTakeImage = false;
    private TextureSurfaceRenderer videoRenderer;
    /**
     * Becomes true on the first drawn frame, and nothing in this class sets it back, so the
     * handler message is sent at most once per instance.
     */
    boolean isFlesh = false;
    private QJRenderListener qjRenderListener;

    private Handler fleshHandler;

    int counter = 0;

    public QJShareRender(TextureSurfaceRenderer videoRenderer) {
        this.videoRenderer = videoRenderer;
    }

    public void setTakeImage(boolean takeImage) {
        isTakeImage = takeImage;
    }

    public void setQjRenderListener(QJRenderListener qjRenderListener) {
        this.qjRenderListener = qjRenderListener;
    }

    public void setFleshHandler(Handler fleshHandler) {
        this.fleshHandler = fleshHandler;
    }

    public void writeYuvDate(byte[] yuvData, int width, int height) {
        synchronized (this) {
            // A zero width or height skips the frame entirely, with no rendering and no flag
            // changes.
            if (width != 0 && height != 0) {
                // Split the I420 frame into its Y, U and V planes
                byte[] y = new byte[width * height];
                // For 640x480, Y is 307200 bytes and U and V are 76800 each, so yuvData must hold
                // at least 460800 bytes, or arraycopy throws.
                byte[] u = new byte[width * height / 4];
                byte[] v = new byte[width * height / 4];

                System.arraycopy(yuvData, 0, y, 0, y.length);
                // U starts right after Y at width*height, and V starts at width*height*5/4; for
                // 640x480 these are 307200 and 384000.
                System.arraycopy(yuvData, width * height, u, 0, u.length);
                System.arraycopy(yuvData, width * height * 5 / 4, v, 0, u.length);

                // Update the frame data
                videoRenderer.updateNewData(y, u, v, width, height);

                if (!isFlesh) {
                    isFlesh = true;
                    if (fleshHandler != null) {
                        fleshHandler.sendEmptyMessage(0);
                    }
                }

                if (isTakeImage) {
                    // Cleared before the callback so only one frame is delivered per request. The
                    // whole original buffer is passed, not the split planes.
                    isTakeImage = false;
                    if (qjRenderListener != null) {
                        qjRenderListener.takeImage(yuvData, width, height);
                    }
                }
            }
        }
    }

    public interface QJRenderListener {
        void takeImage(byte[] buf, int width, int height);

        void loadComplete(int fps, int width, int height);
    }
}
