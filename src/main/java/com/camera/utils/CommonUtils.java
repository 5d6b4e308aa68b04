package com.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

    private static final int FAST_CLICK_MS = 1000;
    /**
     * This is shared by every caller, so a click anywhere within 1000 ms of the last accepted one
     * counts as fast.
     */
    private static long lastClickTime;

    /** Two digits at least, e.g. 5 gives "05" (as CameraContants.formatNum). */
    public static String formatNum(int num) {
        return num > 9 ? "" + num : "0" + num;
    }

    /** A black-on-white QR code of content, or null when it can't be encoded. */
    public static Bitmap generateBitmap(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets content with non-ASCII characters encode.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // One ARGB int per pixel, row by row: (x, y) is at y * width + x, e.g. (3, 2) at width
            // 100 is index 203.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A dimension resource in pixels. */
    public static int getDp(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    /** text in the given colour, as HTML for Html.fromHtml. */
    public static String getFond(String text, String color) {
        return "<font color='" + color + "'>" + text + "</font>";
    }

    /** pos as a percentage of total (0 when total is 0). */
    public static int getPrecent(int pos, int total) {
        // Multiplying in long keeps pos * 100 from overflowing int. The result truncates, e.g. 1
        // of 3 gives 33.
        return total == 0 ? 0 : (int) (pos * 100L / total);
    }

    /** True when the text is letters only. */
    public static boolean isChar(String str) {
        // The whole string must match, and + needs one character at least, so "" gives false.
        return str != null && str.matches("[a-zA-Z]+");
    }

    /** True when the text is digits 0-9 only. */
    public static boolean isNumeric(String str) {
        // Only ASCII digits match: a sign, a decimal point or "" gives false.
        return str != null && str.matches("[0-9]+");
    }

    /** True when the previous click was less than a second ago. */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        // Only accepted clicks move the window, so steady rapid clicking still gets one click
        // through per second.
        lastClickTime = time;
        return false;
    }

    /**
     * True only for a JSON object: array text or a bare value throws and gives false.
     */
    public static boolean isJson(String str) {
        if (str == null) {
            return false;
        }
        try {
            new JSONObject(str);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Puts the cursor after the last character. */
    public static void toTextEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /** A short vibration as long-press feedback. */
    public static void virbate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // 100 ms.
            vibrator.vibrate(100);
        }
    }
}
