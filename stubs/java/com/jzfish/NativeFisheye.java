// Stand-in for the fisheye dewarping library's com.jzfish.NativeFisheye (native, not on any
// registry): keeps the view mode and the touch state that VideoTextureSurfaceRenderer draws with.
package com.jzfish;

public class NativeFisheye {
    /** Projection: 1 ball, 2 cylinder, 3 two views, 4 four views, 5 bowl. */
    static volatile int projection = 1;
    /** Mounting: 8 upright, 9 ceiling (picture turned over). */
    static volatile int mount = 8;
    static volatile boolean cruise;
    static volatile float zoom = 1f;
    static volatile float panX;
    static volatile float panY;
    static volatile float downX;
    static volatile float downY;

    public static void nativeGetCoords(float x, float y) {
        downX = x;
        downY = y;
    }

    /** Touch type 2 scales by the step ratio, 24 (double tap) returns to the whole picture. */
    public static void nativeGetTouchTypeAndRatio(int touchType, float ratio) {
        if (touchType == 2) {
            zoom = Math.max(1f, Math.min(4f, zoom * ratio));
        } else if (touchType == 24) {
            zoom = 1f;
            panX = 0;
            panY = 0;
        }
    }

    /** A drag step moves the picture with the finger (dy counts upwards). */
    public static void nativeGetTouchcoor(int touchType, float dx, float dy, float velocityX, float velocityY,
                                          float downX, float downY) {
        panX += dx;
        panY -= dy;
        NativeFisheye.downX = downX;
        NativeFisheye.downY = downY;
    }

    /** 1-5 projection, 6 start cruise, 7 stop cruise, 8 upright, 9 ceiling. */
    public static void nativeGetClickButtonType(int type) {
        if (type == 6) {
            cruise = true;
        } else if (type == 7) {
            cruise = false;
        } else if (type == 8 || type == 9) {
            mount = type;
        } else if (type >= 1 && type <= 5) {
            projection = type;
            zoom = 1f;
            panX = 0;
            panY = 0;
        }
    }
}
