// Stand-in for the fisheye library's com.jzfish.TextureSurfaceRenderer (not on any registry): a
// renderer that draws video frames onto the SurfaceTexture of a TextureView.
package com.jzfish;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public abstract class TextureSurfaceRenderer {
    private final SurfaceTexture texture;
    private final SurfaceTexture inputTexture;
    private Surface output;
    private boolean paused;

    /** Draws onto the given texture (the picture is fitted to it, whatever the size given). */
    public TextureSurfaceRenderer(SurfaceTexture texture, int width, int height) {
        this.texture = texture;
        inputTexture = new SurfaceTexture(0);
    }

    /** The texture a video decoder can write into. */
    public SurfaceTexture getSurfaceTexture() {
        return inputTexture;
    }

    /** Takes one I420 frame as its three planes. */
    public abstract void updateNewData(byte[] y, byte[] u, byte[] v, int width, int height);

    protected abstract void draw(Canvas canvas);

    /** Draws the current picture onto the view's texture. */
    protected synchronized void drawFrame() {
        if (paused || texture == null) {
            return;
        }
        if (output == null) {
            output = new Surface(texture);
        }
        if (!output.isValid()) {
            return;
        }
        Canvas canvas = output.lockCanvas(null);
        if (canvas == null) {
            return;
        }
        try {
            draw(canvas);
        } finally {
            output.unlockCanvasAndPost(canvas);
        }
    }

    /** Stops drawing and lets go of the view's texture; a new renderer is made on resume. */
    public synchronized void onPause() {
        paused = true;
        if (output != null) {
            output.release();
            output = null;
        }
        inputTexture.release();
    }
}
