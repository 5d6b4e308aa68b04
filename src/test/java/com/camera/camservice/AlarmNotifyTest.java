/*
 * Drives the alarm path end to end under Robolectric. Cameras are stored and the app is started
 * through TestEnv, and DeviceSim raises an alarm or a doorbell press on a simulated camera. The
 * tests then check the stored MessageBean rows, the notification posted under id 1000, the screen
 * the service starts and what that screen's buttons do. The static helpers read Robolectric
 * shadows for started activities, broadcasts and notifications, and AboutTest reuses snapshots().
 * Started-activity intents are consumed as they are read, so every helper that drains them removes
 * whatever it passes over.
 */
package com.camera.camservice;

import static com.fentevex.TestEnv.FRONT_DOOR;
import static com.fentevex.TestEnv.FRONT_YARD;
import static com.fentevex.TestEnv.LIVING_ROOM;
import static com.fentevex.TestEnv.context;
import static com.fentevex.TestEnv.storeCamera;
import static com.fentevex.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.camera.activity.AlarmNotifyActivity;
import com.camera.activity.CameraDoorBellPlayActivity;
import com.camera.activity.CameraPlayActivity;
import com.camera.activity.CommonActivity;
import com.camera.activity.DoorbellNotifyActivity;
import com.camera.fragment.MainActivity;
import com.fentevex.R;
import com.fentevex.TestEnv;
import com.fentevex.stub.DeviceSim;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmNotifyTest {
    public static final String SOUND = "android.resource://com.fentevex/";

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    public static BCamera camera(String devID) {
        // Returns null until the app has loaded that camera, which is why waitOnline tests for
        // null before reading the status.
        return CameraManager.getDeviceManager(context()).getCamera(devID);
    }

    /**
     * Waits for each ID in turn until its camera exists and reports status 100, the value these
     * tests treat as online; with no IDs it returns at once.
     */
    public static void waitOnline(String... devIDs) throws Exception {
        for (String devID : devIDs) {
            waitFor(devID + " online", () -> camera(devID) != null && camera(devID).getStatus() == 100);
        }
    }

    public static Notification notification() {
        // Reads the notification with id 1000 from the shadow NotificationManager; null means none
        // is posted, which the tests use to check that a button or a setting removed or held back
        // the alarm notice.
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
    }

    /** The next screen of that class that CamService opened; other starts (permission requests) are passed over. */
    public static Intent nextScreen(Class<?> screen) throws Exception {
        // A one-slot array, because the lambda given to waitFor may only capture effectively final
        // locals but must hand the found intent back out.
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent i;
            // Drains started intents until one names the screen's class; each non-matching intent,
            // including permission requests with no component, is consumed and lost. If the queue
            // empties first, the lambda returns false and waitFor polls again.
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                found[0] = i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Unlike nextScreen it does not wait: it drains the queue up to the first match, and false
     * means no such screen was started since the intents were last read.
     */
    static boolean screenOpened(Class<?> screen) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return true;
            }
        }
        return false;
    }

    public static int snapshots() {
        int n = 0;
        // getBroadcastIntents keeps every broadcast sent so far in the test, so the count only
        // grows: 1 after the first alarm snapshot, 2 after the second.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    private static String text(Activity screen, int id) {
        // The cast means id must name a TextView in that screen's layout.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void cameraAlarmIsStoredNotifiedAndOpensTheLiveView() throws Exception {
        // The last argument is the camera's type: 1 for FRONT_YARD here and 0 for LIVING_ROOM, and
        // the two alarm forms below depend on these types.
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        storeCamera(LIVING_ROOM, "user", "user", 0);
        TestEnv.startApp();
        waitOnline(FRONT_YARD, LIVING_ROOM);

        // the JSON form: a 433 door sensor of the alarm camera
        assertTrue(DeviceSim.raiseAlarm(FRONT_YARD, 87));
        // Waiting on the snapshot broadcast instead of a fixed delay lets the service finish its
        // asynchronous work before the database and the notification are read.
        waitFor("the alarm snapshot", () -> snapshots() == 1);
        List<MessageBean> stored = MessageDao.getInstance(context()).queryMessage(FRONT_YARD, 3);
        assertEquals(1, stored.size());
        assertEquals("Back door Door opened", stored.get(0).getMessage());
        assertEquals(87, stored.get(0).getAlarmType());
        // A non-empty file at the row's local path shows the snapshot was actually written, not
        // only announced by the broadcast.
        assertTrue(new File(stored.get(0).getLocalPath()).length() > 0);
        // The sound URI is the package resource prefix plus a resource id; the alarm form here and
        // the plain form below are expected to carry different ids.
        assertEquals(SOUND + 2131558402, notification().sound.toString());
        // The service starts the alarm screen itself, and the notification's content intent
        // targets the same screen class.
        Intent screen = nextScreen(AlarmNotifyActivity.class);
        assertEquals(FRONT_YARD, screen.getStringExtra("camID"));
        assertEquals(AlarmNotifyActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());

        // Robolectric only records starts, so the captured intent is replayed into a built
        // activity to drive the screen.
        AlarmNotifyActivity alarm = Robolectric.buildActivity(AlarmNotifyActivity.class, screen).setup().get();
        assertEquals("Front yard surveillance alarm", text(alarm, R.id.title_tv));
        assertEquals("Back door Door opened", text(alarm, R.id.type_tv));
        // Open starts the live view with the camera's handler as a long extra, finishes the alarm
        // screen and cancels the notification.
        alarm.findViewById(R.id.open_btn).performClick();
        Intent live = shadowOf(alarm).getNextStartedActivity();
        assertEquals(CameraPlayActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(camera(FRONT_YARD).getCamHandler(), live.getLongExtra("camHandler", 0));
        assertTrue(alarm.isFinishing());
        assertNull(notification());

        // the plain form: motion on the camera of type 0
        assertTrue(DeviceSim.raiseAlarm(LIVING_ROOM, 2));
        waitFor("the second snapshot", () -> snapshots() == 2);
        assertEquals(SOUND + 2131558400, notification().sound.toString());
        // Type 2 on LIVING_ROOM yields a message with a leading space, which the exact string
        // check pins down.
        assertEquals(" Motion alarm", MessageDao.getInstance(context()).queryMessage(LIVING_ROOM, 3).get(0).getMessage());
        assertEquals(LIVING_ROOM, nextScreen(AlarmNotifyActivity.class).getStringExtra("camID"));
    }

    @Test
    public void alarmScreenOpensOnceAndTheAlarmSettingSilencesIt() throws Exception {
        storeCamera(LIVING_ROOM, "user", "user", 0);
        MainActivity app = TestEnv.startApp().get();
        waitOnline(LIVING_ROOM);
        MessageDao messages = MessageDao.getInstance(context());

        DeviceSim.raiseAlarm(LIVING_ROOM, 2);
        // The first alarm's screen is built and set up, so it counts as showing when the second
        // alarm arrives.
        ActivityController<AlarmNotifyActivity> screen = Robolectric.buildActivity(AlarmNotifyActivity.class,
                nextScreen(AlarmNotifyActivity.class)).setup();
        // while the screen is up, another alarm is stored and notified but opens no second screen
        DeviceSim.raiseAlarm(LIVING_ROOM, 2);
        waitFor("the second alarm", () -> snapshots() == 2);
        // Both alarms are stored unread even though only the first one opened a screen.
        assertEquals(2, messages.getUnReadCount(LIVING_ROOM));
        assertFalse(screenOpened(AlarmNotifyActivity.class));
        screen.get().findViewById(R.id.close_btn).performClick();
        // Close alone is not checked; the notification must be gone once the screen has also been
        // paused, stopped and destroyed.
        screen.pause().stop().destroy();
        assertNull(notification());

        // the app setting "alarm toast" off (About, system settings): alarms are only stored
        app.findViewById(R.id.main_tab_about).performClick();
        // Lets pending work run after the tab switch, so the fragment tagged main_tab2 has a view
        // when it is looked up.
        TestEnv.run(100);
        app.getFragmentManager().findFragmentByTag("main_tab2").getView().findViewById(R.id.sys_set_view).performClick();
        CommonActivity settings = Robolectric.buildActivity(CommonActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // AboutTest shows this box starts checked, so this click turns alarm_toast off.
        settings.findViewById(R.id.alarm_toast_cb).performClick();
        DeviceSim.raiseAlarm(LIVING_ROOM, 2);
        waitFor("the third alarm", () -> snapshots() == 3);
        assertEquals(3, messages.getUnReadCount(LIVING_ROOM));
        // With the setting off, the third alarm still yields a snapshot and an unread row, but no
        // notification and no screen.
        assertNull(notification());
        assertFalse(screenOpened(AlarmNotifyActivity.class));
    }

    @Test
    public void doorbellPressRingsAndAnswerOrRefuse() throws Exception {
        storeCamera(FRONT_DOOR, "admin", "admin", 2);
        TestEnv.startApp();
        waitOnline(FRONT_DOOR);

        assertTrue(DeviceSim.raiseAlarm(FRONT_DOOR, 10));
        waitFor("the ring", () -> notification() != null);
        assertEquals(SOUND + 2131558414, notification().sound.toString());
        // The flags must equal FLAG_INSISTENT alone, not merely include it; that flag makes the
        // sound repeat until the notification is cancelled.
        assertEquals(Notification.FLAG_INSISTENT, notification().flags);
        Intent call = nextScreen(DoorbellNotifyActivity.class);
        ActivityController<DoorbellNotifyActivity> screen = Robolectric.buildActivity(DoorbellNotifyActivity.class, call).setup();
        assertEquals("Front door", text(screen.get(), R.id.title_tv));
        // a press while it rings is no second call
        assertTrue(DeviceSim.raiseAlarm(FRONT_DOOR, 10));
        // A press during the ring is accepted by the simulator, yet after run(1000) the unread
        // count is still 1, so no second message was stored.
        TestEnv.run(1000);
        assertEquals(1, MessageDao.getInstance(context()).getUnReadCount(FRONT_DOOR));
        // Refuse finishes the screen and cancels the ring; once the screen is destroyed the camera
        // no longer reports a doorbell call, so a new press rings again.
        screen.get().findViewById(R.id.refuse_btn).performClick();
        assertTrue(screen.get().isFinishing());
        assertNull(notification());
        screen.pause().stop().destroy();
        assertFalse(camera(FRONT_DOOR).isDoorbellCall());

        assertTrue(DeviceSim.raiseAlarm(FRONT_DOOR, 10));
        waitFor("the second ring", () -> notification() != null);
        DoorbellNotifyActivity again = Robolectric.buildActivity(DoorbellNotifyActivity.class, nextScreen(DoorbellNotifyActivity.class)).setup().get();
        // Answer opens the doorbell live view with the camera's handler and cancels the ring.
        again.findViewById(R.id.answer_btn).performClick();
        Intent live = shadowOf(again).getNextStartedActivity();
        assertEquals(CameraDoorBellPlayActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(camera(FRONT_DOOR).getCamHandler(), live.getLongExtra("camHandler", 0));
        assertNull(notification());
    }
}
