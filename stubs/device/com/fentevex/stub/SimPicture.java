// Camera device stand-in (test sources): the picture a simulated camera sees, as I420 frames, JPEGs
// and Motion-JPEG MP4 files, and the YUV420 to RGB565 conversion of the native library.
package com.fentevex.stub;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A street scene three views wide and two high: sky, houses, a road with a car driving along it
 * and the date/time written in the corner, seen through the camera's pan/tilt window (or, for a
 * 360 camera, through a fisheye lens).
 */
public class SimPicture {

    private static final float WORLD_W = 3f;
    private static final float HORIZON = 0.9f;
    /** 3x5 glyphs for the on-screen time: digits, '-', ':' (bit 14 is the top-left pixel). */
    private static final int[] FONT = {0x7B6F, 0x2C97, 0x73E7, 0x72CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF,
            0x01C0, 0x0410};

    private final float[][] houses;
    private final int[] houseColors;
    private static float[] fishU, fishV;
    private static int fishSize;

    public SimPicture(String seed) {
        Random r = new Random(seed.hashCode());
        houses = new float[6][];
        houseColors = new int[6];
        for (int i = 0; i < houses.length; i++) {
            float w = 0.15f + r.nextFloat() * 0.2f;
            float x = i * 0.5f + r.nextFloat() * (0.45f - w / 2);
            float h = 0.2f + r.nextFloat() * 0.25f;
            houses[i] = new float[] {x, HORIZON - h, x + w, HORIZON};
            houseColors[i] = 0xff000000 | (90 + r.nextInt(150)) << 16 | (60 + r.nextInt(120)) << 8 | (50 + r.nextInt(120));
        }
    }

    /** RGB of the scene at world point (u, v) at the given time (ms). */
    private int sample(float u, float v, long time) {
        float car = (time % 17000L) / 5000f - 0.2f;
        if (v >= 1.05f && v < 1.18f && u >= car && u < car + 0.2f) {
            return (v >= 1.13f && ((u - car) < 0.05f || (u - car) > 0.15f)) ? 0xff202020 : 0xffc02020;
        }
        if (v < HORIZON) {
            for (int i = 0; i < houses.length; i++) {
                float[] b = houses[i];
                if (u >= b[0] && u < b[2] && v >= b[1]) {
                    boolean window = ((int) ((u - b[0]) * 40)) % 3 == 1 && ((int) ((v - b[1]) * 40)) % 3 == 1;
                    return window ? 0xfff0e080 : houseColors[i];
                }
            }
            int s = (int) (v / HORIZON * 90);
            return 0xff000000 | (80 + s) << 16 | (140 + s) << 8 | 235;
        }
        if (v >= 1.1f && v < 1.25f) {
            return (v >= 1.17f && v < 1.185f && ((int) (u * 10)) % 2 == 0) ? 0xffeeeeee : 0xff555555;
        }
        return 0xff000000 | (60 + (int) ((v - HORIZON) * 40)) << 16 | 130 << 8 | 50;
    }

    /**
     * One I420 frame of w x h. pan/tilt place the view window in the scene, flip is 8229's "flip"
     * (1 up-down, 2 left-right, 3 both), night gives a black-and-white picture, localTime is the
     * camera's wall clock (ms, read as UTC) shown on screen.
     */
    public byte[] frame(int w, int h, float pan, float tilt, int flip, boolean night, boolean fisheye, long localTime) {
        byte[] yuv = new byte[w * h * 3 / 2];
        int uOff = w * h, vOff = uOff + (w / 2) * (h / 2);
        float[][] map = fisheye ? fishMap(w, h) : null;
        float[] mu = map == null ? null : map[0], mv = map == null ? null : map[1];
        for (int y = 0; y < h; y++) {
            int sy = (flip == 1 || flip == 3) ? h - 1 - y : y;
            float v = tilt + (float) sy / h;
            for (int x = 0; x < w; x++) {
                int sx = (flip == 2 || flip == 3) ? w - 1 - x : x;
                int rgb;
                if (map != null) {
                    int i = sy * w + sx;
                    rgb = Float.isNaN(mu[i]) ? 0xff000000 : sample(mu[i], mv[i], localTime);
                } else {
                    rgb = sample(pan + (float) sx / w, v, localTime);
                }
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                yuv[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int c = (y / 2) * (w / 2) + x / 2;
                    yuv[uOff + c] = (byte) (night ? 128 : ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[vOff + c] = (byte) (night ? 128 : ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        osd(yuv, w, h, localTime);
        return yuv;
    }

    /** World point seen by each pixel of a ceiling fisheye: the rim is the horizon all round. */
    private static synchronized float[][] fishMap(int w, int h) {
        if (fishU == null || fishSize != w * 10000 + h) {
            fishU = new float[w * h];
            fishV = new float[w * h];
            fishSize = w * 10000 + h;
            float cx = w / 2f, cy = h / 2f, rad = Math.min(w, h) / 2f;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float dx = (x - cx) / rad, dy = (y - cy) / rad;
                    float r = (float) Math.sqrt(dx * dx + dy * dy);
                    fishU[y * w + x] = r > 1f ? Float.NaN : (float) ((Math.atan2(dy, dx) + Math.PI) / (2 * Math.PI)) * WORLD_W;
                    fishV[y * w + x] = 1.9f - r * 1.3f;
                }
            }
        }
        return new float[][] {fishU, fishV};
    }

    /** Writes "yyyy-MM-dd HH:mm:ss" into the top-left corner of the Y plane. */
    private static void osd(byte[] yuv, int w, int h, long localTime) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String s = f.format(new java.util.Date(localTime));
        int scale = Math.max(1, h / 90), x0 = scale * 2, y0 = scale * 2;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int glyph = c == '-' ? FONT[10] : c == ':' ? FONT[11] : Character.isDigit(c) ? FONT[c - '0'] : 0;
            for (int gy = 0; gy < 5; gy++) {
                for (int gx = 0; gx < 3; gx++) {
                    if ((glyph >> (14 - gy * 3 - gx) & 1) == 0) {
                        continue;
                    }
                    for (int py = 0; py < scale; py++) {
                        for (int px = 0; px < scale; px++) {
                            int x = x0 + (i * 4 + gx) * scale + px, y = y0 + gy * scale + py;
                            if (x < w && y < h) {
                                yuv[y * w + x] = (byte) 235;
                            }
                        }
                    }
                }
            }
        }
    }

    /** ARGB pixels of an I420 frame (BT.601, video range). */
    public static int[] toArgb(byte[] yuv, int w, int h) {
        int[] out = new int[w * h];
        int uOff = w * h, vOff = uOff + (w / 2) * (h / 2);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (y / 2) * (w / 2) + x / 2;
                int yy = Math.max(0, (yuv[y * w + x] & 0xff) - 16) * 298;
                int u = (yuv[uOff + c] & 0xff) - 128, v = (yuv[vOff + c] & 0xff) - 128;
                int r = clamp((yy + 409 * v + 128) >> 8);
                int g = clamp((yy - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((yy + 516 * u + 128) >> 8);
                out[y * w + x] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        return out;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : c > 255 ? 255 : c;
    }

    /** RGB565 (little-endian, as Bitmap.copyPixelsFromBuffer reads it) into rgb, w*h*2 bytes. */
    public static int toRgb565(byte[] yuv, byte[] rgb, int w, int h) {
        if (yuv == null || rgb == null || yuv.length < w * h * 3 / 2 || rgb.length < w * h * 2) {
            return -1;
        }
        int[] argb = toArgb(yuv, w, h);
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            int c = ((p >> 8) & 0xf800) | ((p >> 5) & 0x07e0) | ((p >> 3) & 0x001f);
            rgb[i * 2] = (byte) c;
            rgb[i * 2 + 1] = (byte) (c >> 8);
        }
        return 0;
    }

    public static byte[] jpeg(byte[] yuv, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(toArgb(yuv, w, h), w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** An MP4 file of JPEG frames ('jpeg' sample entry), written as the frames come. */
    public static class Mp4 {
        private final RandomAccessFile file;
        private final int width, height;
        private final long mdatStart;
        private final List<Integer> sizes = new ArrayList<>();
        private final List<Integer> durations = new ArrayList<>();

        public Mp4(String path, int width, int height) throws IOException {
            this.width = width;
            this.height = height;
            file = new RandomAccessFile(path, "rw");
            file.setLength(0);
            file.write(box("ftyp", "isom".getBytes(), ints(512), "isomiso2mp41".getBytes()));
            mdatStart = file.getFilePointer();
            file.write(ints(8));
            file.write("mdat".getBytes());
        }

        public synchronized void add(byte[] jpeg, int durationMs) throws IOException {
            file.write(jpeg);
            sizes.add(jpeg.length);
            durations.add(Math.max(1, durationMs));
        }

        private byte[] pending;
        private long pendingTime;
        private int lastDuration = 100;

        /** Adds a frame taken at timeMs: each frame lasts until the next one is taken. */
        public synchronized void addAt(byte[] jpeg, long timeMs) throws IOException {
            if (pending != null) {
                lastDuration = (int) (timeMs - pendingTime);
                add(pending, lastDuration);
            }
            pending = jpeg;
            pendingTime = timeMs;
        }

        public int frames() {
            return sizes.size();
        }

        /** Leaves the file as it is, without an index (an interrupted transfer). */
        public synchronized void abandon() throws IOException {
            file.close();
        }

        public synchronized void close() throws IOException {
            if (pending != null) {
                add(pending, lastDuration);
                pending = null;
            }
            long end = file.getFilePointer();
            file.seek(mdatStart);
            file.writeInt((int) (end - mdatStart));
            file.seek(end);
            int n = sizes.size(), total = 0;
            ByteArrayOutputStream stts = new ByteArrayOutputStream(), stsz = new ByteArrayOutputStream();
            stts.write(ints(0, n));
            stsz.write(ints(0, 0, n));
            for (int i = 0; i < n; i++) {
                total += durations.get(i);
                stts.write(ints(1, durations.get(i)));
                stsz.write(ints(sizes.get(i)));
            }
            byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
            byte[] entry = cat(new byte[6], shorts(1, 0, 0), ints(0, 0, 0), shorts(width, height),
                    ints(0x480000, 0x480000, 0), shorts(1), new byte[32], shorts(24, -1));
            byte[] stbl = box("stbl", box("stsd", ints(0, 1), box("jpeg", entry)), box("stts", stts.toByteArray()),
                    box("stsc", ints(0, 1, 1, n, 1)), box("stsz", stsz.toByteArray()),
                    box("stco", ints(0, 1, (int) mdatStart + 8)));
            byte[] minf = box("minf", box("vmhd", ints(1), shorts(0, 0, 0, 0)),
                    box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
            byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, 1000, total), shorts(0x55c4, 0)),
                    box("hdlr", ints(0, 0), "vide".getBytes(), ints(0, 0, 0), "VideoHandler\0".getBytes()), minf);
            byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, total, 0, 0), shorts(0, 0, 0, 0), matrix,
                    ints(width << 16, height << 16));
            byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, total, 0x10000), shorts(0x100, 0), ints(0, 0), matrix,
                    ints(0, 0, 0, 0, 0, 0, 2));
            file.write(box("moov", mvhd, box("trak", tkhd, mdia)));
            file.close();
        }

        private static byte[] box(String type, byte[]... parts) {
            byte[] body = cat(parts);
            return cat(ints(body.length + 8), type.getBytes(), body);
        }

        private static byte[] cat(byte[]... parts) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] p : parts) {
                out.write(p, 0, p.length);
            }
            return out.toByteArray();
        }

        private static byte[] ints(int... values) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                for (int v : values) {
                    out.writeInt(v);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        private static byte[] shorts(int... values) {
            byte[] out = new byte[values.length * 2];
            for (int i = 0; i < values.length; i++) {
                out[i * 2] = (byte) (values[i] >> 8);
                out[i * 2 + 1] = (byte) values[i];
            }
            return out;
        }
    }
}
