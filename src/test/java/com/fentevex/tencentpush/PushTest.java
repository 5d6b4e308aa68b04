/*
 * Checks push handling end to end against the push server stub. Starting the app gets a token from
 * GXPushManager. That token is written to each stored camera as parameter 10040 and registered
 * with the push server under each camera ID, and the GeTui services are started. A push sent from
 * PushTestActivity then stores an alarm message, takes a snapshot, posts a notification and opens
 * AlarmNotifyActivity. That screen's open button starts live view for the same camera. The alarm
 * helpers are shared with AlarmNotifyTest.
 */
package com.fentevex.tencentpush;

import static com.camera.camservice.AlarmNotifyTest.SOUND;
import static com.camera.camservice.AlarmNotifyTest.camera;
import static com.camera.camservice.AlarmNotifyTest.nextScreen;
import static com.camera.camservice.AlarmNotifyTest.notification;
import static com.camera.camservice.AlarmNotifyTest.snapshots;
import static com.camera.camservice.AlarmNotifyTest.waitOnline;
import static com.fentevex.TestEnv.FRONT_YARD;
import static com.fentevex.TestEnv.LIVING_ROOM;
import static com.fentevex.TestEnv.context;
import static com.fentevex.TestEnv.storeCamera;
import static com.fentevex.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.camera.activity.AlarmNotifyActivity;
import com.camera.activity.CameraPlayActivity;
import com.camera.activity.PushTestActivity;
import com.fentevex.R;
import com.fentevex.TestEnv;
import com.fentevex.commonpush_lib.getui.GeTuiIntentService;
import com.fentevex.commonpush_lib.getui.GeTuiPushService;
import com.fentevex.stub.DeviceSim;
import com.renretia.db.MessageDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Before
    public void setUp() throws Exception {
        // Each test gets a new push server and points the push.baseUrl property at it, so
        // registrations from an earlier test are gone.
        TestEnv.reset();
    }

    /**
     * Returns null while the app has written nothing under 10040, so the waits below keep polling
     * rather than failing on a JSON parse.
     */
    private static String tokenOnCamera(String devID) throws Exception {
        String p = DeviceSim.param(devID, 10040);
        return p == null ? null : new JSONObject(p).optString("device_token");
    }

    @Test
    public void startRegistersWithEveryPushService() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        storeCamera(LIVING_ROOM, "user", "user", 0);
        TestEnv.startApp();
        // No wait here: the token must already exist when startApp returns.
        String token = GXPushManager.getGXPushManager(context()).getToken();
        assertNotNull(token);

        // the cameras get the token (10040), and the push server the token for both cameras
        waitFor("10040 on the cameras", () -> token.equals(tokenOnCamera(FRONT_YARD)) && token.equals(tokenOnCamera(LIVING_ROOM)));
        // phone_id is the device ID that startApp set on the telephony shadow.
        assertEquals("864512030000017", new JSONObject(DeviceSim.param(LIVING_ROOM, 10040)).getString("phone_id"));
        waitFor("the push server registration", () -> TestEnv.pushServer.getTokens(FRONT_YARD).contains(token)
                && TestEnv.pushServer.getTokens(LIVING_ROOM).contains(token));

        // Aliyun's channel is set up; Getui starts its declared services
        assertNotNull(PushServiceFactory.getCloudPushService());
        // Drains every service start recorded on the application. Each one must resolve to a
        // declared service, so a started but undeclared service fails the test.
        Set<String> started = new HashSet<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            started.add(i.getComponent().getClassName());
            assertNotNull(context().getPackageManager().resolveService(i, 0));
        }
        assertTrue(started.contains(GeTuiPushService.class.getName()));
        assertTrue(started.contains(GeTuiIntentService.class.getName()));
    }

    @Test
    public void pushedAlarmRunsTheAlarmFlowAndItsNotificationOpensTheCamera() throws Exception {
        storeCamera(LIVING_ROOM, "user", "user", 0);
        TestEnv.startApp();
        // Waiting for online and then for registration comes first; without a token on the server
        // for this camera ID, the push below could not be delivered.
        waitOnline(LIVING_ROOM);
        String token = GXPushManager.getGXPushManager(context()).getToken();
        waitFor("the push server registration", () -> TestEnv.pushServer.getTokens(LIVING_ROOM).contains(token));

        // a push sent through the push server reaches MessageReceiver.onTextMessage through XG
        PushTestActivity sender = Robolectric.buildActivity(PushTestActivity.class).setup().get();
        ((EditText) sender.findViewById(R.id.camid_et)).setText(LIVING_ROOM);
        ((EditText) sender.findViewById(R.id.alarmtype_et)).setText("4");
        ((EditText) sender.findViewById(R.id.devname_et)).setText("Living room");
        // Alarm type 4 is expected to arrive as the message " Sound alarm", with its leading
        // space, stored under message type 3.
        sender.findViewById(R.id.send_btn).performClick();

        // Exactly one snapshot marks that the alarm flow ran once for the single push.
        waitFor("the alarm snapshot", () -> snapshots() == 1);
        assertEquals(" Sound alarm", MessageDao.getInstance(context()).queryMessage(LIVING_ROOM, 3).get(0).getMessage());
        assertEquals(SOUND + 2131558400, notification().sound.toString());
        assertEquals(LIVING_ROOM, nextScreen(AlarmNotifyActivity.class).getStringExtra("camID"));

        // the user opens the notification, then the camera
        Intent clicked = shadowOf(notification().contentIntent).getSavedIntent();
        // The notification's saved intent is what a tap would deliver, so building the screen from
        // it tests the real extras.
        AlarmNotifyActivity screen = Robolectric.buildActivity(AlarmNotifyActivity.class, clicked).setup().get();
        screen.findViewById(R.id.open_btn).performClick();
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraPlayActivity.class.getName(), live.getComponent().getClassName());
        // Live view must carry the handle of the connected camera, showing that the screen maps
        // camID back to the manager's camera.
        assertEquals(camera(LIVING_ROOM).getCamHandler(), live.getLongExtra("camHandler", 0));
    }

    @Test
    public void sendWithoutAnAlarmTypeKeepsThePushTestScreen() throws Exception {
        // No startApp here: without an alarm type, the click must leave the screen open.
        PushTestActivity sender = Robolectric.buildActivity(PushTestActivity.class).setup().get();
        ((EditText) sender.findViewById(R.id.camid_et)).setText(LIVING_ROOM);
        sender.findViewById(R.id.send_btn).performClick();
        assertFalse(sender.isFinishing());
    }
}
