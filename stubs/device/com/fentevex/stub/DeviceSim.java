// Camera device stand-in (test sources): the simulated LAN of cameras behind the native camera
// library (BlueCaller); ShadowBlueCaller hands every native call here.
package com.fentevex.stub;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.realtek.simpleconfiglib.SCLibrary;
import com.renretia.camManager.listener.CamNativeCallbackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The cameras of stubs/device/cameras.json (or the file named by -Ddevice.lan) on a simulated LAN.
 * Answers come on threads of their own through the object given to registerCallBack, as from the
 * native library. Tests use {@link #reset()}, {@link #raiseAlarm(String, int)} and
 * {@link #param(String, int)}; the Wi-Fi set-up stand-in calls {@link #joinNetwork(String, String)}.
 */
public class DeviceSim {
    static final long CONNECT_MS = 300;
    static final int FPS = 8;
    static final int DOWNLOAD_FPS = 2;
    private static final String DATA = "stubs/device/cameras.json";

    private static final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1000);
    private static final List<SimCamera> cameras = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> networks = new CopyOnWriteArrayList<>();
    private static volatile Object callback;
    private static volatile Object searchCallback;
    private static volatile ScheduledExecutorService timer;

    static {
        reset();
    }

    /** One connection made by createCamera: its handle is what every call and callback carries. */
    static final class Session {
        final long handle;
        final String user, pwd, did;
        final ExecutorService exec;
        /** Running streams, audio, playback, download and recording, by kind. */
        final Map<String, Loop> loops = new ConcurrentHashMap<>();
        volatile SimCamera cam;
        volatile boolean connected;
        /** Changes when the session is opened or closed: answers of an earlier time are dropped. */
        volatile int gen;
        volatile Object streamObj, recordObj;
        volatile int streamW, streamH;
        volatile boolean talking;
        volatile int downloadPos;
        volatile long playMs;
        volatile SimPicture.Mp4 recording, downloading;

        Session(long handle, String user, String pwd, String did) {
            this.handle = handle;
            this.user = user;
            this.pwd = pwd;
            this.did = did;
            exec = Executors.newSingleThreadExecutor(r -> daemon(r, "device-session-" + handle));
        }
    }

    /** A thread that runs step every periodMs until step returns false or halt() is called. */
    static final class Loop extends Thread {
        private final long period;
        private final BooleanSupplier step;
        private volatile boolean on = true;

        Loop(String name, long period, BooleanSupplier step) {
            super(name);
            this.period = period;
            this.step = step;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            long next = System.currentTimeMillis();
            while (on) {
                try {
                    if (!step.getAsBoolean()) {
                        break;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                next += period;
                long wait = next - System.currentTimeMillis();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        break;
                    }
                } else {
                    next = System.currentTimeMillis();
                }
            }
            on = false;
        }

        boolean running() {
            return on && isAlive();
        }

        void halt() {
            on = false;
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    // ---- for tests and runs ----

    /** Fresh state: every session ends, callbacks are forgotten and the data file is read again. */
    public static synchronized void reset() {
        for (Session s : sessions.values()) {
            closeCamera(s);
            s.exec.shutdownNow();
        }
        sessions.clear();
        callback = null;
        searchCallback = null;
        if (timer != null) {
            timer.shutdownNow();
        }
        timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "device-lan"));
        cameras.clear();
        networks.clear();
        try {
            JSONObject data = new JSONObject(readData());
            JSONArray nets = data.getJSONArray("wifi");
            for (int i = 0; i < nets.length(); i++) {
                networks.add(nets.getJSONObject(i));
            }
            JSONArray cams = data.getJSONArray("cameras");
            for (int i = 0; i < cams.length(); i++) {
                cameras.add(new SimCamera(cams.getJSONObject(i), data.getJSONObject("defaults")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("camera device stand-in: cannot read " + DATA, e);
        }
        SCLibrary.profileListener = (ssid, password, pin) -> joinNetwork(ssid, password);
    }

    private static String readData() throws IOException {
        File f = new File(System.getProperty("device.lan", DATA));
        if (f.isFile()) {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = DeviceSim.class.getClassLoader().getResourceAsStream("cameras.json")) {
            if (in == null) {
                throw new IOException("no " + f.getAbsolutePath());
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The camera devID detects an alarm: type is an AlarmType code (2 motion, 4 audio, 5 GPIO,
     * 6 PIR, 9 433 MHz, 10 doorbell) or a 433 accessory event (81-90). If it is armed for it, every
     * session logged in to it gets onAlarmPushCallBackV1 (cameras with "alarmV1") or
     * onAlarmPushCallBack. Returns false when the camera is away or not armed for that alarm.
     */
    public static boolean raiseAlarm(String devID, int type) {
        SimCamera cam = find(devID);
        if (cam == null || !cam.reachable()) {
            return false;
        }
        try {
            JSONObject v1 = cam.alarm(type);
            if (v1 == null) {
                return false;
            }
            int alarmtype = v1.getInt("alarmtype");
            int plain = alarmtype == 9 ? new JSONObject(v1.getString("param")).getInt("alarm433type") : alarmtype;
            for (Session s : sessions.values()) {
                if (s.connected && s.cam == cam) {
                    post(s, l -> {
                        if (cam.alarmV1) {
                            l.onAlarmPushCallBackV1(s.handle, v1.toString());
                        } else {
                            l.onAlarmPushCallBack(s.handle, plain);
                        }
                    });
                }
            }
            return true;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A Wi-Fi profile sent by smart-connect set-up: a camera waiting for one joins when it fits. */
    public static boolean joinNetwork(String ssid, String password) {
        boolean joined = false;
        for (SimCamera cam : lan()) {
            try {
                joined |= cam.join(ssid, password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return joined;
    }

    /**
     * A 433 MHz accessory near the camera devID sends (a key press or a sensor trip): the slot that
     * camera listens on for pairing (10005) learns its code. False when no slot is listening.
     */
    public static boolean triggerAccessory(String devID) {
        SimCamera cam = find(devID);
        try {
            return cam != null && cam.triggerAccessory();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The camera devID loses its link for ms: its sessions drop (status 11) and it is away until then. */
    public static boolean unplug(String devID, long ms) {
        SimCamera cam = find(devID);
        if (cam == null) {
            return false;
        }
        cam.leave(ms);
        drop(cam, 11);
        return true;
    }

    /** Where the camera devID points now: {pan 0-2, tilt 0-1}, or null. */
    public static float[] ptz(String devID) {
        SimCamera cam = find(devID);
        return cam == null ? null : cam.position();
    }

    /** What the camera devID would answer to getCameraParam(key) now, or null. */
    public static String param(String devID, int key) {
        SimCamera cam = find(devID);
        try {
            return cam == null || !cam.supports(key) ? null : cam.get(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The LED the camera devID shows (control codes 250-252): 0 off, 1 blue, 2 orange; -1 unknown camera. */
    public static int led(String devID) {
        SimCamera cam = find(devID);
        return cam == null ? -1 : cam.led;
    }

    // ---- the LAN ----

    private static List<SimCamera> lan() {
        return cameras;
    }

    static List<JSONObject> networks() {
        return networks;
    }

    static JSONObject network(String ssid) {
        for (JSONObject n : networks()) {
            if (n.optString("ssid").equals(ssid)) {
                return n;
            }
        }
        return null;
    }

    /** Whether the phone's Wi-Fi is the hotspot of the camera id (a camera waiting for set-up). */
    static boolean phoneOnHotspot(String id) {
        try {
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            return ssid != null && ssid.replace("\"", "").equalsIgnoreCase(id);
        } catch (RuntimeException e) {
            return false;
        }
    }

    static SimCamera find(String devID) {
        for (SimCamera cam : lan()) {
            if (cam.id.equalsIgnoreCase(devID == null ? "" : devID.trim())) {
                return cam;
            }
        }
        return null;
    }

    static void later(long ms, Runnable r) {
        try {
            timer.schedule(() -> {
                try {
                    r.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }, ms, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // reset meanwhile
        }
    }

    /** The camera left the network: its sessions end with the given status. */
    static void drop(SimCamera cam, int status) {
        for (Session s : sessions.values()) {
            if (s.connected && s.cam == cam) {
                closeCamera(s);
                post(s, l -> l.onCameraStatusEvent(s.handle, status));
            }
        }
    }

    /** Answers on the session's own thread, unless the session is closed before it goes out. */
    private static void post(Session s, Consumer<CamNativeCallbackListener> call) {
        int gen = s.gen;
        try {
            s.exec.execute(() -> {
                if (s.gen == gen) {
                    deliver(call);
                }
            });
        } catch (RejectedExecutionException e) {
            // the session was destroyed meanwhile
        }
    }

    private static void deliver(Consumer<CamNativeCallbackListener> call) {
        Object o = callback;
        if (o instanceof CamNativeCallbackListener) {
            try {
                call.accept((CamNativeCallbackListener) o);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private static Session live(long h) {
        Session s = sessions.get(h);
        return s != null && s.connected ? s : null;
    }

    private static void start(Session s, String kind, long period, BooleanSupplier step) {
        Loop old = s.loops.put(kind, new Loop("device-" + kind + "-" + s.handle, period, step));
        if (old != null) {
            old.halt();
        }
    }

    private static int halt(long h, String kind) {
        Session s = sessions.get(h);
        return s == null ? -1 : halt(s, kind);
    }

    private static int halt(Session s, String kind) {
        Loop l = s.loops.remove(kind);
        if (l != null) {
            l.halt();
        }
        return 0;
    }

    /** Calls writeYuvDate(byte[], int, int) on a stream or record callback object. */
    private static void writeYuv(Object target, byte[] yuv, int w, int h) {
        try {
            Method m = null;
            for (Class<?> c = target.getClass(); c != null && m == null; c = c.getSuperclass()) {
                try {
                    m = c.getDeclaredMethod("writeYuvDate", byte[].class, int.class, int.class);
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                }
            }
            if (m != null) {
                m.setAccessible(true);
                m.invoke(target, yuv, w, h);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- the native calls (BlueCaller) ----

    static int registerCallBack(Object cb) {
        callback = cb;
        return 0;
    }

    static int registerSearchCallBack(Object cb) {
        searchCallback = cb;
        return 0;
    }

    static int destorySearchApi() {
        searchCallback = null;
        return 0;
    }

    static int destoryApiLib() {
        callback = null;
        return 0;
    }

    /** Every camera on the LAN answers with its identity, a little later. */
    static int searchCamera() {
        later(150, () -> {
            for (SimCamera cam : lan()) {
                Object o = searchCallback;
                if (!cam.reachable() || !(o instanceof CamNativeCallbackListener)) {
                    continue;
                }
                try {
                    String info = new JSONObject().put("Mac", cam.mac).put("DeviceName", cam.alias())
                            .put("DeviceID", cam.id).put("IP", "127.0.0.1").put("Port", cam.port)
                            .put("DeviceType", cam.type).put("SmartConnect", cam.smartConnect ? 1 : 0).toString();
                    ((CamNativeCallbackListener) o).onSearchCameraCallBack(info);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        return 0;
    }

    static long createCamera(String user, String pwd, String ip, int port, String did) {
        long h = nextHandle.incrementAndGet();
        sessions.put(h, new Session(h, user, pwd, did));
        return h;
    }

    static int destroyCamera(long h) {
        Session s = sessions.remove(h);
        if (s == null) {
            return -1;
        }
        closeCamera(s);
        s.exec.shutdownNow();
        return 0;
    }

    /** Status 0 at once, then 100 (logged in as admin or operator), 1 (wrong login), 5 (no such ID) or 9 (away). */
    static int openCamera(long h) {
        Session s = sessions.get(h);
        if (s == null) {
            return -1;
        }
        int gen;
        synchronized (s) {
            s.connected = false;
            gen = ++s.gen;
        }
        post(s, l -> {
            l.onCameraStatusEvent(h, 0);
            try {
                Thread.sleep(CONNECT_MS);
            } catch (InterruptedException e) {
                return;
            }
            SimCamera cam = find(s.did);
            int status = cam == null ? 5 : !cam.reachable() ? 9 : !cam.login(s.user, s.pwd) ? 1 : 100;
            synchronized (s) {
                if (s.gen != gen) {
                    return;
                }
                if (status == 100) {
                    s.cam = cam;
                    s.connected = true;
                    cam.smartConnect = false;
                }
            }
            l.onCameraStatusEvent(h, status);
        });
        return 0;
    }

    static int closeCamera(long h) {
        Session s = sessions.get(h);
        return s == null ? -1 : closeCamera(s);
    }

    private static int closeCamera(Session s) {
        synchronized (s) {
            s.gen++;
            s.connected = false;
            s.talking = false;
        }
        for (String kind : new String[] {"stream", "audio", "play"}) {
            halt(s, kind);
        }
        stopDownload(s);
        recordStop(s);
        return 0;
    }

    static int getCameraParam(long h, int key) {
        Session s = sessions.get(h);
        if (s == null) {
            return -1;
        }
        if (!s.connected) {
            // A request made while the session connects goes out once it is up, as the P2P
            // channel queues it; a session that fails to connect drops it.
            post(s, l -> {
                if (s.connected) {
                    getCameraParam(h, key);
                }
            });
            return 0;
        }
        SimCamera cam = s.cam;
        if (key == 9998) {
            post(s, l -> {
                byte[] jpeg = cam.snapshot(cam.localNow());
                l.onSnapImageCallBack(h, jpeg, jpeg.length);
            });
            return 0;
        }
        if (!cam.supports(key)) {
            return -1;
        }
        post(s, l -> {
            try {
                l.onGetCameraParamCallBack(h, key, cam.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        return 0;
    }

    /** 24839: the card picture {"tf_filename"}; 32772: the alarm log of a time range. */
    static int getCameraParamExtend(long h, int key, String request) {
        Session s = live(h);
        if (s == null || (key != 24839 && key != 32772)) {
            return -1;
        }
        SimCamera cam = s.cam;
        if (key == 24839) {
            post(s, l -> {
                SimCamera.CardFile f = null;
                try {
                    f = cam.file(new JSONObject(request).getString("tf_filename"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                byte[] jpeg = f == null || f.pic == null ? new byte[0] : cam.snapshot(f.start);
                l.onTFImageCallBack(h, jpeg, jpeg.length);
            });
            return 0;
        }
        post(s, l -> {
            List<SimCamera.CardFile> list = new ArrayList<>();
            try {
                JSONObject r = new JSONObject(request);
                list = cam.files(SimCamera.localTime(r.getInt("startYear"), r.getInt("startMonth"), r.getInt("startDay"),
                        r.getInt("startHour"), r.getInt("startMin"), r.getInt("startSec")),
                        SimCamera.localTime(r.getInt("endYear"), r.getInt("endMonth"), r.getInt("endDay"),
                                r.getInt("endHour"), r.getInt("endMin"), r.getInt("endSec")), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (list.isEmpty()) {
                l.onAlarmLogListCallBack(h, 0, "", "", "", 0, 0);
            }
            for (SimCamera.CardFile f : list) {
                l.onAlarmLogListCallBack(h, list.size(), f.pic, f.name,
                        SimCamera.format(f.start, "yyyy-MM-dd HH:mm:ss"), f.sizeKB(), f.alarmType);
            }
        });
        return 0;
    }

    static int setCameraParam(long h, int key, String request) {
        Session s = live(h);
        if (s == null) {
            return -1;
        }
        SimCamera cam = s.cam;
        post(s, l -> l.onSetCameraParamCallBack(h, key, cam.set(key, request == null ? "" : request)));
        return 0;
    }

    static int registerStreamCallBack(long h, Object target) {
        Session s = sessions.get(h);
        if (s == null) {
            return -1;
        }
        s.streamObj = target;
        return 0;
    }

    static int registerRecordCallBack(long h, Object target) {
        Session s = sessions.get(h);
        if (s == null) {
            return -1;
        }
        s.recordObj = target;
        return 0;
    }

    /** Live I420 frames (resolution 0 high, 1 mid, 2 low) to the stream callback object. */
    static int openStream(long h, int channel, int resolution) {
        Session s = live(h);
        if (s == null) {
            return -1;
        }
        SimCamera cam = s.cam;
        int[] size = cam.size(resolution);
        s.streamW = size[0];
        s.streamH = size[1];
        start(s, "stream", 1000 / FPS, () -> {
            Object target = s.streamObj;
            if (target != null) {
                writeYuv(target, cam.frame(size[0], size[1], cam.localNow()), size[0], size[1]);
            }
            return true;
        });
        return 0;
    }

    static int closeStream(long h) {
        return halt(h, "stream");
    }

    static int controlCamera(long h, int cmd) {
        Session s = live(h);
        if (s == null) {
            return -1;
        }
        s.cam.control(cmd);
        return 0;
    }

    /** The microphone: 40 ms of 8 kHz PCM16 at a time through onAudioDataCallBack. */
    static int openAudio(long h, int audioType) {
        Session s = live(h);
        if (s == null) {
            return -1;
        }
        SimCamera cam = s.cam;
        start(s, "audio", 40, () -> {
            byte[] pcm = cam.pcm(320);
            deliver(l -> l.onAudioDataCallBack(h, pcm, pcm.length));
            return true;
        });
        return 0;
    }

    static int closeAudio(long h) {
        return halt(h, "audio");
    }

    static int openSpeek(long h) {
        Session s = live(h);
        if (s == null) {
            return -1;
        }
        s.talking = true;
        return 0;
    }

    static int closeSpeek(long h) {
        Session s = sessions.get(h);
        if (s == null) {
            return -1;
        }
        s.talking = false;
        return 0;
    }

    /** Talk: the camera's speaker plays the PCM16 it gets (and its microphone hears it). */
    static int sendVoiceData(long h, byte[] data, int size) {
        Session s = live(h);
        if (s == null || !s.talking || data == null) {
            return -1;
        }
        s.cam.speak(data, size);
        return 0;
    }

    /** One onRecordFileListCallBack per card recording that starts in the range, or one with 0. */
    static int queryRecordFileList(long h, int bY, int bM, int bD, int bH, int bMi, int bS,
                                   int eY, int eM, int eD, int eH, int eMi, int eS) {
        Session s = live(h);
        if (s == null) {
            return -1;
        }
        SimCamera cam = s.cam;
        post(s, l -> {
            List<SimCamera.CardFile> list = cam.files(SimCamera.localTime(bY, bM, bD, bH, bMi, bS),
                    SimCamera.localTime(eY, eM, eD, eH, eMi, eS), false);
            if (list.isEmpty()) {
                l.onRecordFileListCallBack(h, 0, "", "", 0);
            }
            for (SimCamera.CardFile f : list) {
                l.onRecordFileListCallBack(h, list.size(), f.name, SimCamera.format(f.start, "yyyy-MM-dd HH:mm:ss"),
                        f.sizeKB());
            }
        });
        return 0;
    }

    /** Plays a card recording from pos (KB): frames to the record object, positions each second. */
    static int openPlayRecord(long h, String name, int pos) {
        Session s = live(h);
        SimCamera.CardFile f = s == null || name == null ? null : s.cam.file(name);
        if (f == null) {
            return -1;
        }
        SimCamera cam = s.cam;
        int[] size = cam.size(1);
        long period = 1000 / FPS;
        long[] reported = {-1000};
        s.playMs = Math.max(0, pos) * 1000L / SimCamera.KB_PER_SECOND;
        start(s, "play", period, () -> {
            long at = s.playMs;
            if (at >= f.seconds * 1000L) {
                deliver(l -> l.onRecordPositionCallBack(h, f.sizeKB()));
                return false;
            }
            Object target = s.recordObj;
            if (target != null) {
                writeYuv(target, cam.frame(size[0], size[1], f.start + at), size[0], size[1]);
            }
            if (cam.recordsAudio()) {
                byte[] pcm = cam.pcm((int) (period * 8));
                deliver(l -> l.onAudioDataCallBack(h, pcm, pcm.length));
            }
            if (at - reported[0] >= 1000 || at < reported[0]) {
                reported[0] = at;
                deliver(l -> l.onRecordPositionCallBack(h, (int) (at * SimCamera.KB_PER_SECOND / 1000)));
            }
            s.playMs = at + period;
            return true;
        });
        return 0;
    }

    static int changeRecordIndex(long h, String name, int pos) {
        Session s = live(h);
        Loop play = s == null ? null : s.loops.get("play");
        if (play == null || !play.running()) {
            return -1;
        }
        s.playMs = Math.max(0, pos) * 1000L / SimCamera.KB_PER_SECOND;
        return 0;
    }

    static int closePlayRecord(long h, String name) {
        return halt(h, "play");
    }

    /** Records the live picture (w x h, fps) into an MP4 file until recordStop. */
    static int recordStart(long h, String file, int fps, int width, int height) {
        Session s = live(h);
        if (s == null || file == null) {
            return -1;
        }
        recordStop(s);
        SimCamera cam = s.cam;
        int w = (width > 0 ? width : cam.size(1)[0]) & ~1, hh = (height > 0 ? height : cam.size(1)[1]) & ~1;
        try {
            SimPicture.Mp4 mp4 = new SimPicture.Mp4(file, w, hh);
            s.recording = mp4;
            start(s, "record", 1000 / Math.max(1, fps), () -> {
                try {
                    mp4.addAt(SimPicture.jpeg(cam.frame(w, hh, cam.localNow()), w, hh), System.currentTimeMillis());
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            });
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    static int recordStop(long h) {
        Session s = sessions.get(h);
        return s == null ? -1 : recordStop(s);
    }

    private static int recordStop(Session s) {
        Loop loop;
        SimPicture.Mp4 mp4;
        synchronized (s) {
            loop = s.loops.remove("record");
            mp4 = s.recording;
            s.recording = null;
        }
        if (loop == null || mp4 == null) {
            return 0;
        }
        loop.halt();
        try {
            loop.join(5000);
            mp4.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Saves the picture being shown (the stream's size, mid when none) as a JPEG file. */
    static int takePicture(long h, String file) {
        Session s = live(h);
        if (s == null || file == null) {
            return -1;
        }
        SimCamera cam = s.cam;
        int w = s.streamW > 0 ? s.streamW : cam.size(1)[0], hh = s.streamH > 0 ? s.streamH : cam.size(1)[1];
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(SimPicture.jpeg(cam.frame(w, hh, cam.localNow()), w, hh));
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Copies a card recording to newFile (MP4); the position runs up to the file's size (KB). */
    static int downloadFromCamera(long h, String name, String newFile) {
        Session s = live(h);
        SimCamera.CardFile f = s == null || name == null ? null : s.cam.file(name);
        if (f == null || newFile == null) {
            return -1;
        }
        stopDownload(s);
        SimCamera cam = s.cam;
        int[] size = cam.size(1);
        int total = Math.max(1, f.seconds * DOWNLOAD_FPS);
        try {
            SimPicture.Mp4 mp4 = new SimPicture.Mp4(newFile, size[0], size[1]);
            s.downloading = mp4;
            start(s, "download", 40, () -> {
                synchronized (mp4) {
                    if (s.downloading != mp4) {
                        return false;
                    }
                    try {
                        long at = mp4.frames() * 1000L / DOWNLOAD_FPS;
                        mp4.add(SimPicture.jpeg(cam.frame(size[0], size[1], f.start + at), size[0], size[1]),
                                1000 / DOWNLOAD_FPS);
                        if (mp4.frames() >= total) {
                            mp4.close();
                            s.downloading = null;
                        }
                        s.downloadPos = (int) ((long) f.sizeKB() * mp4.frames() / total);
                        return s.downloading == mp4;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            });
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    static int queryDownloadPosition(long h) {
        Session s = sessions.get(h);
        return s == null ? -1 : s.downloadPos;
    }

    static int stopDownload(long h) {
        Session s = sessions.get(h);
        return s == null ? -1 : stopDownload(s);
    }

    /** Ends a transfer; one still under way leaves its file as far as it got. */
    private static int stopDownload(Session s) {
        halt(s, "download");
        SimPicture.Mp4 mp4 = s.downloading;
        s.downloading = null;
        s.downloadPos = 0;
        if (mp4 != null) {
            synchronized (mp4) {
                try {
                    mp4.abandon();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    static int upLoadFileToCamera(long h, String localFile) {
        return live(h) != null && localFile != null && new File(localFile).isFile() ? 0 : -1;
    }

    static int YUV420ToRGB565(byte[] yuv, byte[] rgb, int width, int height) {
        return SimPicture.toRgb565(yuv, rgb, width, height);
    }
}
