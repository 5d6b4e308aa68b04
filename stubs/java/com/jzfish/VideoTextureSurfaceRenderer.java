// Stand-in for the fisheye library's com.jzfish.VideoTextureSurfaceRenderer (not on any registry):
// draws each I420 frame in the view mode kept by NativeFisheye, with the zoom and drag applied.
package com.jzfish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;

public class VideoTextureSurfaceRenderer extends TextureSurfaceRenderer {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap frame;
    private int[] argb;
    private float cruiseAngle;

    public VideoTextureSurfaceRenderer(Context context, SurfaceTexture texture, int width, int height) {
        super(texture, width, height);
    }

    @Override
    public void updateNewData(byte[] y, byte[] u, byte[] v, int width, int height) {
        synchronized (this) {
            if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                argb = new int[width * height];
            }
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int c = (row >> 1) * (width >> 1) + (col >> 1);
                    int yy = (y[row * width + col] & 0xff) - 16;
                    int uu = (u[c] & 0xff) - 128;
                    int vv = (v[c] & 0xff) - 128;
                    int r = clamp((298 * yy + 409 * vv + 128) >> 8);
                    int g = clamp((298 * yy - 100 * uu - 208 * vv + 128) >> 8);
                    int b = clamp((298 * yy + 516 * uu + 128) >> 8);
                    argb[row * width + col] = Color.rgb(r, g, b);
                }
            }
            frame.setPixels(argb, 0, width, 0, 0, width, height);
            if (NativeFisheye.cruise) {
                cruiseAngle = (cruiseAngle + 1f) % 360f;
            }
        }
        drawFrame();
    }

    @Override
    protected synchronized void draw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        int cw = canvas.getWidth();
        int ch = canvas.getHeight();
        switch (NativeFisheye.projection) {
            case 2:
                drawView(canvas, 0, 0, cw, ch, 0, false);
                break;
            case 3:
                drawView(canvas, 0, 0, cw, ch / 2, 0, false);
                drawView(canvas, 0, ch / 2, cw, ch / 2, 180, false);
                break;
            case 4:
                for (int i = 0; i < 4; i++) {
                    drawView(canvas, (i % 2) * cw / 2, (i / 2) * ch / 2, cw / 2, ch / 2, i * 90, true);
                }
                break;
            default:
                drawView(canvas, 0, 0, cw, ch, 0, true);
                break;
        }
    }

    /** Draws the frame into one view area, turned by the given angle, fitted or stretched. */
    private void drawView(Canvas canvas, int left, int top, int w, int h, float angle, boolean fit) {
        if (frame == null) {
            return;
        }
        float fw = frame.getWidth();
        float fh = frame.getHeight();
        float sx = w / fw;
        float sy = h / fh;
        if (fit) {
            sx = sy = Math.min(sx, sy);
        }
        float zoom = NativeFisheye.zoom;
        matrix.reset();
        matrix.postTranslate(-fw / 2, -fh / 2);
        matrix.postRotate(angle + cruiseAngle + (NativeFisheye.mount == 9 ? 180 : 0));
        matrix.postScale(sx * zoom, sy * zoom);
        matrix.postTranslate(left + w / 2f + NativeFisheye.panX, top + h / 2f + NativeFisheye.panY);
        canvas.save();
        canvas.clipRect(left, top, left + w, top + h);
        canvas.drawBitmap(frame, matrix, paint);
        canvas.restore();
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : c > 255 ? 255 : c;
    }
}
