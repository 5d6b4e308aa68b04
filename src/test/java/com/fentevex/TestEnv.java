package com.fentevex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.camera.camservice.CamService;
import com.camera.fragment.MainActivity;

import com.fentevex.stub.DeviceSim;
import com.fentevex.stub.PushServerStub;
import com.renretia.camManager.CameraBean;
import com.renretia.camManager.CameraManager;
import com.renretia.db.CameraDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared set-up of the tests: a fresh simulated LAN and fresh app singletons for each test. */
public final class TestEnv {
    public static final String LIVING_ROOM = "SIM-100001-ABCDE";
    public static final String FRONT_YARD = "SIM-100002-BCDEF";
    public static final String FRONT_DOOR = "SIM-100003-CDEFG";
    public static final String HALL_360 = "SIM-100004-DEFGH";
    public static final String GARAGE = "SIM-100005-EFGHI";

    /**
     * Each class named here must exist, because Class.forName throws and the reset then fails.
     * Only static fields typed as the class itself are cleared, so no instance made with an
     * earlier test's context survives.
     */
    private static final String[] SINGLETONS = {
            "com.renretia.camManager.CameraManager", "com.renretia.db.CameraDao",
            "com.renretia.db.MessageDao", "com.renretia.db.DatabaseHelper", "com.renretia.util.CacheManager",
            "com.camera.event.EventManager", "com.camera.http.PushManager",
            "com.fentevex.tencentpush.GXPushManager", "com.solvinia.tencentpush.GXPushManager",
            "com.fentevex.alipush.AliPushManager", "com.solvinia.alipush.AliPushManager",
            "com.fentevex.commonpush_lib.getui.GeTuiPushManager", "com.solvinia.commonpush_lib.getui.GeTuiPushManager",
            "com.camera.permission.PermissionHelper", "com.camera.utils.ImageLoader", "com.camera.utils.MsgImageLoader"};

    /** The push server stand-in on loopback that the app's push server setting points at. */
    public static PushServerStub pushServer;

    private TestEnv() {
    }

    /**
     * Resets the simulated cameras and the push server, and drops every singleton that holds an
     * earlier test's context.
     */
    public static void reset() throws Exception {
        DeviceSim.reset();
        // The earlier test's server is stopped before the new one starts.
        if (pushServer != null) {
            pushServer.stop();
        }
        pushServer = new PushServerStub();
        // The URL is read after start, and the property is set before the app starts, so the app
        // is pointed at this server's address.
        pushServer.start(0);
        System.setProperty("push.baseUrl", pushServer.getUrl());
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
                // A static field declared as a supertype or an interface is left as it is.
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the app on a phone on Wi-Fi, with an IMEI and a mounted card. CamService, a sticky
     * service, is already running with the stored cameras loaded when the user opens the app (so
     * the push token, which the XG stand-in hands out at once, finds them as after the real round
     * trip); then MainActivity is created and resumed.
     */
    public static ActivityController<MainActivity> startApp() throws Exception {
        // All of this is set before CamService starts, so the service and the app see Wi-Fi, the
        // IMEI and a mounted card from their first call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864512030000017");
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Start flags 0, start id 1.
        Robolectric.buildService(CamService.class, new Intent(context(), CamService.class)).create().startCommand(0, 1);
        CameraManager manager = CameraManager.getDeviceManager(context());
        boolean stored = !CameraDao.getInstance(context()).queryAll().isEmpty();
        // Waits up to 500 × 20 ms = 10 s for the loaded cameras. With nothing stored there is
        // nothing to wait for, and on timeout the app is started anyway.
        for (int i = 0; i < 500 && stored && manager.getCamID_Json().isEmpty(); i++) {
            Thread.sleep(20);
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Stores a camera in the app's database, as a user who added it earlier would have. */
    public static CameraBean storeCamera(String devID, String user, String pwd, int type) {
        CameraBean bean = new CameraBean();
        bean.setDevID(devID);
        bean.setDevName(devID);
        bean.setUsername(user);
        bean.setPassword(pwd);
        bean.setDeviceType(type);
        CameraDao.getInstance(context()).insert(bean);
        return bean;
    }

    /** The camera list's row showing this name, scrolled into view as a user would, or null when none does. */
    public static View cameraRow(MainActivity app, String name) {
        RecyclerView list = (RecyclerView) app.findViewById(R.id.device_list_view);
        // Rows are bound only while on screen, so each position is scrolled to and the looper
        // idled for 50 ms before its holder is looked up.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView shown = holder == null ? null : (TextView) holder.itemView.findViewById(R.id.camera_name_txt);
            // getText returns a CharSequence, hence contentEquals. A hidden name does not count.
            if (shown != null && shown.getVisibility() == View.VISIBLE && name.contentEquals(shown.getText())) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * Runs the main looper, its clock keeping pace with the device threads, until the condition
     * holds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A wall-clock limit of 20 s; on timeout the test fails and names what it waited for.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper's clock 20 ms and then sleeps 20 ms of real time, so
            // both clocks advance together while the device threads run. The condition is only
            // checked after the looper has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for the given time while the device threads go on. */
    public static void run(long millis) throws Exception {
        // Like waitFor but with no condition, so it always runs for the whole time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
