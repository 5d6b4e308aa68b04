package com.fentevex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.camera.camservice.CamService;
import com.camera.fragment.MainActivity;

import com.fentevex.stub.DeviceSim;
import com.renretia.camManager.CameraBean;
import com.renretia.db.CameraDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared set-up of the tests: a fresh simulated LAN and fresh app singletons for each test. */
public final class TestEnv {
    public static final String LIVING_ROOM = "SIM-100001-ABCDE";
    public static final String FRONT_YARD = "SIM-100002-BCDEF";
    public static final String FRONT_DOOR = "SIM-100003-CDEFG";
    public static final String HALL_360 = "SIM-100004-DEFGH";
    public static final String GARAGE = "SIM-100005-EFGHI";

    private static final String[] SINGLETONS = {
            "com.renretia.camManager.CameraManager", "com.renretia.db.CameraDao",
            "com.renretia.db.MessageDao", "com.renretia.db.DatabaseHelper", "com.renretia.util.CacheManager",
            "com.camera.event.EventManager", "com.camera.http.PushManager",
            "com.fentevex.tencentpush.GXPushManager", "com.solvinia.tencentpush.GXPushManager",
            "com.fentevex.alipush.AliPushManager", "com.solvinia.alipush.AliPushManager",
            "com.fentevex.commonpush_lib.getui.GeTuiPushManager", "com.solvinia.commonpush_lib.getui.GeTuiPushManager",
            "com.camera.permission.PermissionHelper", "com.camera.utils.ImageLoader", "com.camera.utils.MsgImageLoader"};

    private TestEnv() {
    }

    /** Resets the simulated cameras and drops every singleton that holds an earlier test's context. */
    public static void reset() throws Exception {
        DeviceSim.reset();
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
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
     * Starts the app as its launcher does, on the phone's Wi-Fi: MainActivity is created and
     * resumed, and the CamService that it starts is created, which loads and connects the cameras.
     */
    public static ActivityController<MainActivity> startApp() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CamService.class, service).create().startCommand(0, 1);
        return app;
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

    /** Runs the main looper and lets the device threads answer until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for the given time while the device threads go on. */
    public static void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
