// Camera device stand-in (test sources): one simulated camera with its identity, settings (one JSON
// object per parameter key), Wi-Fi, 433 MHz accessories, SD card and pan/tilt position.
package com.fentevex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Simulates one camera from a JSON entry laid over shared defaults. Settings live in a map from
 * integer keys to JSON objects or strings, which get and set read and change, while a few keys are
 * built on request from live state. Times are camera wall time: UTC-read milliseconds shifted by
 * the set clock offset and timezone. Scheduled recordings are made up each time the card is
 * listed. Alarms are checked against arming flags and weekly schedules, and may log a card file or
 * swing pan/tilt to a stored preset, which advances lazily on each position() call.
 */
public class SimCamera {
    /** Card recordings are 512 kbit/s: record sizes and positions are in KB. */
    static final int KB_PER_SECOND = 64;
    static final long FORMAT_MS = 6000;
    static final long REJOIN_MS = 3000;
    private static final float PTZ_SPEED = 0.25f;
    private static final int[][] SIZES = {{1280, 720}, {640, 360}, {320, 180}};
    private static final int[][] SIZES_360 = {{960, 960}, {640, 640}, {320, 320}};

    /** A file on the SD card; alarm-log entries also have a picture. Times are camera wall time. */
    static class CardFile {
        String name;
        String pic;
        long start;
        int seconds;
        int alarmType;

        int sizeKB() {
            return seconds * KB_PER_SECOND;
        }
    }

    final String id;
    final int type;
    final int port;
    final String mac;
    final String wifiMac;
    final String sysVer;
    final boolean alarmV1;
    volatile boolean waitingSetup;
    volatile boolean smartConnect;
    volatile int led;
    private String alias;
    private long clockOffset;
    private long offlineUntil;
    private long formatUntil;
    private long scheduleSince;
    private final long bootTime = System.currentTimeMillis();
    private final Map<Integer, Object> params = new HashMap<>();
    private final List<CardFile> card = new ArrayList<>();
    private final Map<Integer, float[]> presets = new HashMap<>();
    private JSONObject listening;
    private final SimPicture picture;
    private float pan = 1f, tilt = 0.45f;
    private int moveX, moveY;
    private long moveTime;
    private final byte[] talk = new byte[32000];
    private int talkLen;
    private long audioSample;

    SimCamera(JSONObject c, JSONObject defaults) throws JSONException {
        id = c.getString("id");
        alias = c.getString("name");
        type = c.getInt("type");
        port = c.getInt("port");
        mac = c.getString("mac");
        wifiMac = c.getString("wifimac");
        sysVer = c.getString("sys_ver");
        alarmV1 = c.optBoolean("alarmV1");
        waitingSetup = c.optBoolean("setup");
        clockOffset = c.optLong("clock_offset") * 1000L;
        picture = new SimPicture(id);
        JSONObject own = c.optJSONObject("params");
        for (JSONObject src : new JSONObject[] {defaults, own}) {
            if (src == null) {
                continue;
            }
            for (Iterator<String> it = src.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = src.get(k);
                Object old = params.get(Integer.parseInt(k));
                if (v instanceof JSONObject && old instanceof JSONObject) {
                    merge((JSONObject) old, (JSONObject) v);
                } else {
                    params.put(Integer.parseInt(k), v instanceof JSONObject ? new JSONObject(v.toString()) : v.toString());
                }
            }
        }
        if (!(params.get(8214) instanceof JSONObject)) {
            params.put(8214, new JSONObject());
        }
        if (!obj(8214).has("timezone")) {
            obj(8214).put("timezone", -TimeZone.getDefault().getRawOffset() / 1000);
        }
        JSONObject alarm433 = (JSONObject) params.get(10003);
        if (alarm433 != null) {
            JSONArray zones = alarm433.getJSONArray("zone");
            for (int z = 0; z < zones.length(); z++) {
                JSONArray sits = zones.getJSONObject(z).getJSONArray("sit");
                for (int s = 0; s < sits.length(); s++) {
                    JSONObject sit = sits.getJSONObject(s);
                    sits.put(s, merge(emptySit(), sit));
                }
            }
        }
        if (obj(8225).optInt("time_schedule_enable") == 1) {
            scheduleSince = localNow();
        }
        JSONArray files = c.optJSONArray("sdcard");
        Calendar day = utc(localNow());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject f = files.getJSONObject(i);
            String[] hms = f.getString("time").split(":");
            long start = day.getTimeInMillis() - f.optInt("daysAgo") * 86400000L
                    + (Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2])) * 1000L;
            addFile(start, f.getInt("seconds"), f.getInt("type"), f.optInt("alarmType", f.getInt("type")),
                    f.optBoolean("alarm"));
        }
    }

    private static JSONObject emptySit() throws JSONException {
        return new JSONObject().put("alarm433type", 0).put("code", 0).put("ptz", 0).put("key", "")
                .put("alarm_audio", 0).put("alarmswitch", 0).put("alarm433name", "");
    }

    private static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            into.put(k, from.get(k));
        }
        return into;
    }

    private JSONObject obj(int key) {
        Object o = params.get(key);
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    private static Calendar utc(long ms) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(ms);
        return c;
    }

    static String format(long localMs, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(localMs));
    }

    /** Camera wall time as UTC-read milliseconds: 8214's timezone is seconds west of UTC. */
    synchronized long localNow() {
        return System.currentTimeMillis() + clockOffset - obj(8214).optInt("timezone") * 1000L;
    }

    static long localTime(int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(y, mo - 1, d, h, mi, s);
        return c.getTimeInMillis();
    }

    /** On the LAN; one waiting for set-up only over its own hotspot (SSID = its ID), when the phone is on it. */
    synchronized boolean reachable() {
        return (!waitingSetup || DeviceSim.phoneOnHotspot(id)) && System.currentTimeMillis() >= offlineUntil;
    }

    /** Off the network (power or link lost) for ms. */
    synchronized void leave(long ms) {
        offlineUntil = System.currentTimeMillis() + ms;
    }

    synchronized boolean login(String user, String pwd) {
        JSONObject u = obj(8195);
        return (user != null && user.equals(u.optString("user3")) && pwd != null && pwd.equals(u.optString("pwd3")))
                || (user != null && !user.isEmpty() && user.equals(u.optString("user2"))
                && pwd != null && pwd.equals(u.optString("pwd2")));
    }

    synchronized String alias() {
        return alias;
    }

    synchronized String ssid() {
        return obj(8211).optString("ssid");
    }

    /** Takes the Wi-Fi profile of a smart-connect set-up. */
    synchronized boolean join(String ssid, String pwd) throws JSONException {
        JSONObject net = DeviceSim.network(ssid);
        if (!waitingSetup || net == null || !(net.getInt("security") == 0 || net.optString("password").equals(pwd))) {
            return false;
        }
        obj(8211).put("ssid", ssid).put("channel", net.getInt("channel")).put("authtype", net.getInt("security"))
                .put(net.getInt("security") == 1 ? "key1" : "wpa_psk", pwd);
        waitingSetup = false;
        smartConnect = true;
        return true;
    }

    synchronized boolean supports(int key) {
        return params.containsKey(key) || key == 9985 || key == 32768 || key == 8193 || key == 8212;
    }

    /** The reply to getCameraParam(key): the current JSON of that key. */
    synchronized String get(int key) throws JSONException {
        switch (key) {
            case 9985:
                return new JSONObject().put("devicetype", type).put("alias", alias).put("sys_ver", sysVer)
                        .put("deviceid", id).put("mac", mac).put("wifimac", wifiMac)
                        .put("wifi_status", ssid().isEmpty() ? 0 : 1).toString();
            case 32768:
                long up = (System.currentTimeMillis() - bootTime) / 1000;
                return new JSONObject().put("run_status", String.format(Locale.US, "%d days %02d:%02d:%02d",
                        up / 86400, up / 3600 % 24, up / 60 % 60, up % 60)).toString();
            case 8193:
                return new JSONObject().put("ipaddr", "127.0.0.1").put("mask", "255.0.0.0").put("gateway", "127.0.0.1")
                        .put("dns1", "127.0.0.1").put("dns2", "").put("port", port).put("dhcp", 1).toString();
            case 8212:
                JSONArray list = new JSONArray();
                for (JSONObject n : DeviceSim.networks()) {
                    list.put(new JSONObject().put("ssid", n.getString("ssid")).put("security", n.getInt("security"))
                            .put("channel", n.getInt("channel")).put("dbm0", n.getInt("dbm0")));
                }
                return list.toString();
            case 8214:
                return new JSONObject(obj(8214).toString())
                        .put("now", (int) ((System.currentTimeMillis() + clockOffset) / 1000)).toString();
            case 8225:
                return new JSONObject(obj(8225).toString()).put("sdcard_status", sdStatus()).toString();
            default:
                return params.get(key).toString();
        }
    }

    private int sdStatus() {
        JSONObject sd = obj(8225);
        if (sd.optInt("sdcard_totalsize") <= 0) {
            return 5;
        }
        if (System.currentTimeMillis() < formatUntil) {
            return 4;
        }
        return sd.optInt("time_schedule_enable") == 1 && inSchedule(32769, localNow()) ? 2 : 1;
    }

    /** Whether wall time localMs falls in the weekly schedule of key (one array per day, Sunday first). */
    private boolean inSchedule(int key, long localMs) {
        try {
            Calendar c = utc(localMs);
            JSONArray week = new JSONArray(params.get(key).toString());
            int day = c.get(Calendar.DAY_OF_WEEK) - 1;
            int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            JSONArray ranges = day < week.length() ? week.getJSONArray(day) : new JSONArray();
            for (int i = 0; i < ranges.length(); i++) {
                JSONObject r = ranges.getJSONObject(i);
                if (minute >= r.getInt("starthour") * 60 + r.getInt("startmin")
                        && minute <= r.getInt("endhour") * 60 + r.getInt("endmin")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /** setCameraParam(key, request): 1 when the request was taken, 0 when it is unusable. */
    synchronized int set(int key, String request) {
        try {
            if (key == 10048 || key == 32770) {
                Object v = request.trim().startsWith("[") ? new JSONArray(request) : new JSONObject(request);
                params.put(key == 10048 ? 10049 : 32769, v.toString());
                return 1;
            }
            if (key == 8228) {
                if (obj(8225).optInt("sdcard_totalsize") <= 0) {
                    return 0;
                }
                formatUntil = System.currentTimeMillis() + FORMAT_MS;
                card.clear();
                scheduleSince = localNow() + FORMAT_MS;
                return 1;
            }
            JSONObject req = new JSONObject(request);
            switch (key) {
                case 8194:
                    req.getString("user3");
                    req.getString("pwd3");
                    merge(obj(8195), req);
                    return 1;
                case 9986:
                    alias = req.getString("alias");
                    return 1;
                case 8213:
                    clockOffset = req.getLong("now") * 1000L - System.currentTimeMillis();
                    req.remove("now");
                    merge(obj(8214), req);
                    return 1;
                case 8226:
                    req.remove("sdcard_totalsize");
                    req.remove("sdcard_status");
                    if (obj(8225).optInt("time_schedule_enable") != 1 && req.optInt("time_schedule_enable") == 1) {
                        scheduleSince = localNow();
                    }
                    merge(obj(8225), req);
                    return 1;
                case 8230:
                    int param = req.getInt("param");
                    if (param != 5 && param != 14) {
                        return 0;
                    }
                    obj(8229).put(param == 5 ? "flip" : "ircut", req.getInt("value"));
                    return 1;
                case 8210:
                    return setWifi(req);
                case 10004:
                    return alarm433Control(req);
                case 10005:
                    return alarm433Code(req);
                case 10040:
                    params.put(10040, req);
                    return 1;
                default:
                    int getKey = key == 8215 ? 8216 : key == 10011 ? 10012 : key == 10047 ? 10046 : key == 8200 ? 8201 : 0;
                    if (!(params.get(getKey) instanceof JSONObject)) {
                        return 0;
                    }
                    merge(obj(getKey), req);
                    return 1;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Leaves the network (or its set-up hotspot) for REJOIN_MS, then joins the new one, or goes
     * back to where it was when that fails.
     */
    private int setWifi(JSONObject req) throws Exception {
        final String ssid = req.getString("ssid");
        int auth = req.getInt("authtype");
        final String key = URLDecoder.decode(req.optString(auth == 1 ? "key1" : "wpa_psk"), "UTF-8");
        final JSONObject wanted = merge(new JSONObject(obj(8211).toString()), req).put(auth == 1 ? "key1" : "wpa_psk", key);
        offlineUntil = System.currentTimeMillis() + REJOIN_MS;
        DeviceSim.later(200, () -> DeviceSim.drop(this, 11));
        DeviceSim.later(REJOIN_MS, () -> {
            synchronized (SimCamera.this) {
                JSONObject net = DeviceSim.network(ssid);
                if (net != null && (net.optInt("security") == 0 || net.optString("password").equals(key))) {
                    params.put(8211, wanted);
                    waitingSetup = false;
                }
            }
        });
        return 1;
    }

    private JSONObject sit(JSONObject req) throws JSONException {
        return ((JSONObject) params.get(10003)).getJSONArray("zone").getJSONObject(req.getInt("zone"))
                .getJSONArray("sit").getJSONObject(req.getInt("sit"));
    }

    private int alarm433Control(JSONObject req) throws JSONException {
        JSONObject list = (JSONObject) params.get(10003);
        int command = req.getInt("command");
        if (command == 0 || command == 1) {
            list.put("zone_arming", command == 0 ? 1 : 0);
            return 1;
        }
        JSONObject sit = sit(req);
        if (command == 2) {
            sit.put("alarm_audio", req.getInt("audio_enable"));
        } else if (command == 3) {
            presets.put(req.getInt("zone") * 100 + req.getInt("sit"), position());
            sit.put("ptz", 1);
        } else if (command == 4) {
            merge(sit, emptySit());
            presets.remove(req.getInt("zone") * 100 + req.getInt("sit"));
        } else if (command == 5) {
            sit.put("alarmswitch", req.getInt("audio_enable"));
        } else {
            return 0;
        }
        return 1;
    }

    /** Pairing: the slot listens (code 1) until an accessory is triggered (triggerAccessory). */
    private int alarm433Code(JSONObject req) throws JSONException {
        if (req.optInt("clearAll") == 1) {
            JSONArray zones = ((JSONObject) params.get(10003)).getJSONArray("zone");
            for (int z = 0; z < zones.length(); z++) {
                JSONArray sits = zones.getJSONObject(z).getJSONArray("sit");
                for (int s = 0; s < sits.length(); s++) {
                    merge(sits.getJSONObject(s), emptySit());
                }
            }
            presets.clear();
            return 1;
        }
        listening = sit(req);
        listening.put("code", 1).put("alarm433type", req.getInt("alarm433type")).put("alarm433name", req.optString("alarm433name"));
        return 1;
    }

    /** An accessory sends: the slot listening for pairing learns its code (code 2); false when none listens. */
    synchronized boolean triggerAccessory() throws JSONException {
        if (listening == null || listening.getInt("code") != 1) {
            return false;
        }
        listening.put("code", 2).put("key", String.format("%06X", new Random().nextInt(0x1000000)))
                .put("alarmswitch", 1).put("alarm_audio", 1);
        listening = null;
        return true;
    }

    /**
     * An alarm of the given type (AlarmType code, or 81-90 for a 433 accessory event; 9 takes the
     * first paired accessory, remote keys of zone 0 last) as the V1 push JSON, or null when the
     * camera is not armed for it. A remote's arm (81) and disarm (82) keys set the camera's arming.
     * It is logged on the card when alarms record.
     */
    synchronized JSONObject alarm(int alarmType) throws JSONException {
        int fileType = alarmType;
        JSONObject v1 = new JSONObject().put("alarmtype", alarmType).put("param", "{}").put("devname", alias);
        JSONObject a = obj(8216);
        if (alarmType == 9 || (alarmType >= 81 && alarmType <= 90)) {
            JSONObject list = (JSONObject) params.get(10003);
            if (list == null) {
                return null;
            }
            JSONArray zones = list.getJSONArray("zone");
            JSONObject found = null;
            int preset = -1;
            for (int i = 1; i <= zones.length() && found == null; i++) {
                int z = i % zones.length();
                JSONArray sits = zones.getJSONObject(z).getJSONArray("sit");
                for (int s = 0; s < sits.length() && found == null; s++) {
                    JSONObject sit = sits.getJSONObject(s);
                    int t = sit.getInt("alarm433type");
                    if (sit.getInt("code") == 2 && sit.getInt("alarmswitch") == 1
                            && (alarmType == 9 || t == alarmType || (t == 87 && (alarmType == 89 || alarmType == 90)))) {
                        found = sit;
                        preset = sit.getInt("ptz") == 1 ? z * 100 + s : -1;
                    }
                }
            }
            if (found == null) {
                return null;
            }
            int event = alarmType == 9 ? found.getInt("alarm433type") : alarmType;
            if ((event == 85 || event == 87 || event == 89)
                    && (list.getInt("zone_arming") != 1 || !inSchedule(10049, localNow()))) {
                return null;
            }
            if (event == 81 || event == 82) {
                list.put("zone_arming", event == 81 ? 1 : 0);
            }
            float[] p = presets.get(preset);
            if (p != null) {
                position();
                pan = p[0];
                tilt = p[1];
            }
            fileType = 9;
            alarmType = event;
            v1.put("alarmtype", 9).put("param", new JSONObject().put("alarm433type", event)
                    .put("name", found.getString("alarm433name")).toString());
        } else if ((alarmType == 2 && a.optInt("motion_armed") != 1) || (alarmType == 4 && a.optInt("alarm_audio") == 0)
                || (alarmType == 5 && a.optInt("input_armed") != 1) || (alarmType == 6 && a.optInt("pirenable") != 1)
                || (alarmType >= 2 && alarmType <= 6 && !inSchedule(10049, localNow()))) {
            return null;
        }
        if (a.optInt("record") == 1 && sdStatus() != 5 && sdStatus() != 4) {
            addFile(localNow(), 15, fileType, alarmType, true);
        }
        return v1;
    }

    private void addFile(long start, int seconds, int fileType, int alarmType, boolean alarm) {
        CardFile f = new CardFile();
        f.start = start;
        f.seconds = seconds;
        f.alarmType = alarmType;
        f.name = format(start, "yyyyMMdd_HHmmss") + "_" + fileType + ".264";
        f.pic = alarm ? format(start, "yyyyMMdd_HHmmss") + "_" + fileType + ".jpg" : null;
        card.add(f);
    }

    /** Card files (alarm-log entries only, or every recording) starting within [from, to]. */
    synchronized List<CardFile> files(long from, long to, boolean alarmLog) {
        List<CardFile> all = new ArrayList<>(card);
        JSONObject sd = obj(8225);
        if (sd.optInt("time_schedule_enable") == 1 && sdStatus() != 5 && sdStatus() != 4) {
            int len = Math.max(1, sd.optInt("record_time", 10)) * 60;
            long now = localNow();
            for (long t = Math.max(scheduleSince, now - 288L * len * 1000); t + len * 1000L <= now; t += len * 1000L) {
                if (!inSchedule(32769, t)) {
                    continue;
                }
                CardFile f = new CardFile();
                f.start = t;
                f.seconds = len;
                f.alarmType = 1;
                f.name = format(t, "yyyyMMdd_HHmmss") + "_1.264";
                all.add(f);
            }
        }
        List<CardFile> out = new ArrayList<>();
        for (CardFile f : all) {
            if (f.start >= from && f.start <= to && (!alarmLog || f.pic != null)) {
                out.add(f);
            }
        }
        Collections.sort(out, (x, y) -> Long.compare(x.start, y.start));
        return out;
    }

    synchronized CardFile file(String name) {
        for (CardFile f : files(0, Long.MAX_VALUE, false)) {
            if (f.name.equals(name) || name.equals(f.pic)) {
                return f;
            }
        }
        return null;
    }

    /** Pan/tilt now, after the moves under way since the last look. */
    synchronized float[] position() {
        long now = System.currentTimeMillis();
        if (type == 0 || type == 1) {
            float d = (now - moveTime) / 1000f * PTZ_SPEED;
            pan = Math.max(0f, Math.min(2f, pan + moveX * d));
            tilt = Math.max(0f, Math.min(1f, tilt + moveY * d));
        }
        moveTime = now;
        return new float[] {pan, tilt};
    }

    /** control(cmd): 0-7 up/down/left/right start and stop, 250-252 the LED (off, blue, orange). */
    synchronized void control(int cmd) {
        position();
        if (cmd >= 0 && cmd <= 7) {
            int dir = (cmd & 1) == 1 ? 0 : (cmd == 0 || cmd == 4) ? -1 : 1;
            if (cmd < 4) {
                moveY = dir;
            } else {
                moveX = dir;
            }
        } else if (cmd >= 250 && cmd <= 252) {
            led = cmd - 250;
        }
    }

    int[] size(int resolution) {
        int[][] sizes = type == 3 ? SIZES_360 : SIZES;
        return sizes[resolution >= 0 && resolution < 3 ? resolution : 1];
    }

    /** The picture at the camera's wall time localTime, as the camera is pointed and set now. */
    byte[] frame(int w, int h, long localTime) {
        float[] p = position();
        int flip, ircut;
        synchronized (this) {
            flip = obj(8229).optInt("flip");
            ircut = obj(8229).optInt("ircut");
        }
        return picture.frame(w, h, p[0], p[1], flip, ircut == 2, type == 3, localTime);
    }

    byte[] snapshot(long localTime) {
        int[] s = size(1);
        return SimPicture.jpeg(frame(s[0], s[1], localTime), s[0], s[1]);
    }

    synchronized void speak(byte[] data, int len) {
        int n = Math.min(Math.min(len, data.length), talk.length - talkLen);
        System.arraycopy(data, 0, talk, talkLen, n);
        talkLen += n;
    }

    /** 8 kHz 16-bit mono from the microphone: a low hum, and what the speaker plays (talk). */
    synchronized byte[] pcm(int samples) {
        byte[] out = new byte[samples * 2];
        for (int i = 0; i < samples; i++, audioSample++) {
            double t = audioSample / 8000.0;
            int s = (int) (600 * Math.sin(2 * Math.PI * 220 * t) * (0.6 + 0.4 * Math.sin(2 * Math.PI * 0.5 * t)));
            if (i * 2 + 1 < talkLen) {
                s += (short) ((talk[i * 2] & 0xff) | talk[i * 2 + 1] << 8) / 2;
            }
            s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
            out[i * 2] = (byte) s;
            out[i * 2 + 1] = (byte) (s >> 8);
        }
        int used = Math.min(talkLen, samples * 2);
        System.arraycopy(talk, used, talk, 0, talkLen - used);
        talkLen -= used;
        return out;
    }

    synchronized boolean recordsAudio() {
        return obj(8225).optInt("record_audio") == 1;
    }
}
