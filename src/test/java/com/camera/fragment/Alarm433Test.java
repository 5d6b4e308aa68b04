/*
 * Drives the alarm camera's 433 accessory screens end to end under Robolectric, against the camera
 * simulated by DeviceSim. Each test starts from what setUp leaves: one stored camera, the launcher
 * running, its first row showing status 100 with an Armed button, and no pending started intents.
 * openList taps that row's 433 button, and next turns each started intent into a set-up
 * CommonActivity after checking which fragment class it names, so a test walks screen to screen.
 * The camera's side is read back through sit, which parses the simulator's 10003 parameter as
 * zones of slots, while rows and row read the list UI. clock advances the main looper in 100 ms
 * steps so the screens' timers fire while the device threads answer.
 */
package com.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.camera.activity.CommonActivity;
import com.camera.component.ShaderRender;
import com.fentevex.R;
import com.fentevex.TestEnv;
import com.fentevex.stub.DeviceSim;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;

import com.renretia.camManager.CameraEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Camera list → 433 button → the alarm camera's accessories: list, pairing, preset and row actions. */
@RunWith(RobolectricTestRunner.class)
public class Alarm433Test {
    /**
     * The only camera these tests use; openList expects its simulator to start with three paired
     * accessories.
     */
    private static final String YARD = TestEnv.FRONT_YARD;
    /**
     * Kept as a controller so tests can pause and resume the launcher and so openList can read the
     * intents it started.
     */
    private ActivityController<MainActivity> app;
    private RecyclerView cameras;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // Stored before startApp so the launcher has a camera to list when it opens.
        TestEnv.storeCamera(YARD, "admin", "yard2024", 1);
        app = TestEnv.startApp();
        cameras = app.get().findViewById(R.id.device_list_view);
        // Every test relies on this starting state: the list has a row, the camera object reports
        // status 100 and the row's arm button reads Armed.
        TestEnv.waitFor("the alarm camera online with its arming", () -> cameras.getChildCount() > 0
                && yard().getStatus() == 100 && "Armed".equals(text(cameras.getChildAt(0), R.id.bf_btn)));
        // Without this, the next started intent would be whatever the launcher started during
        // start-up, and openList's call to next would read the wrong screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void listShowsPairedAccessoriesAndFollowsArming() throws Exception {
        // setUp left the camera armed, so this tap disarms it; sit with zone -1 returns the whole
        // list, so zone_arming is read at the top level and the slot argument is ignored.
        cameras.getChildAt(0).findViewById(R.id.bf_btn).performClick();
        TestEnv.waitFor("the camera disarmed", () -> sit(-1, 0).getInt("zone_arming") == 0);
        ActivityController<CommonActivity> list = openList();
        assertEquals("433 devices", text(list.get().getWindow().getDecorView(), R.id.title_txt));
        // Each row is name/type/alarm button/sound button; the remote's name is empty, so its
        // entry starts with "/".
        assertEquals("[/Remote control (arm)/Alarm on/Sound on, Hallway/PIR sensor/Alarm on/Sound on, "
                + "Back door/Door sensor/Alarm on/Sound off]", rows(list).toString());

        // The remote's arm key arms the camera; the list's refresh brings the state to the camera list.
        assertTrue(DeviceSim.raiseAlarm(YARD, 81));
        ((Alarm433_DeviceListFragment) fragment(list)).onRefresh();
        // Reads the app's camera object rather than the simulator, so the wait passes only once
        // the refresh has carried the arming into the app.
        TestEnv.waitFor("the camera armed again", () -> yard().getZone_arming() == 1);
        list.get().findViewById(R.id.back_iv).performClick();
        assertTrue(list.get().isFinishing());
        // Pausing and resuming the launcher makes its row rebind; run(100) gives the rebinding
        // time to finish before the button text is read.
        app.pause().resume();
        TestEnv.run(100);
        assertEquals("Armed", text(cameras.getChildAt(0), R.id.bf_btn));
    }

    @Test
    public void addAccessoryPairsWhenTriggeredAndGoesOnToPreset() throws Exception {
        ActivityController<CommonActivity> list = openList();
        list.get().findViewById(R.id.add_iv).performClick();
        Activity select = next(list.get(), "Alarm433_SelectTypeFragment").get();
        // Choosing the PIR type first asks for a name in a dialog; OK then finishes the selection
        // screen and starts the pairing screen.
        select.findViewById(R.id.pir_view).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.content_et)).setText("Garden");
        name.findViewById(R.id.ok_btn).performClick();
        assertTrue(select.isFinishing());
        Activity match = next(select, "Alarm433_MatcheCodeFragment").get();
        // The pairing screen gets one JSON string: type 85 for the PIR, the camera id, zone 1, and
        // sit 2, the slot after Hallway and Back door, which hold sits 0 and 1 of zone 1.
        assertEquals("{\"type\":85,\"camID\":\"" + YARD + "\",\"zone\":1,\"sit\":2,\"alarm433name\":\"Garden\"}",
                match.getIntent().getStringExtra(BaseFragment.FRAGMENT_PARAM));

        // clock always returns true, so each poll first moves the screen's timers on by 100 ms and
        // then checks that the slot reports code 1.
        TestEnv.waitFor("the slot listening", () -> clock(100) && sit(1, 2).getInt("code") == 1);
        assertTrue(DeviceSim.triggerAccessory(YARD));
        // Once the trigger pairs the slot, the pairing screen finishes and starts the preset
        // screen, which next checks.
        TestEnv.waitFor("the pairing seen", () -> clock(100) && match.isFinishing());
        next(match, "Alarm433_PresetFragment");

        // Pause and resume make the list reload from the camera, which brings in the new row.
        list.pause().resume();
        TestEnv.waitFor("the new accessory listed", () -> rows(list).contains("Garden/PIR sensor/Alarm on/Sound on"));
    }

    @Test
    public void pairingTimeOutOffersRetry() throws Exception {
        // Counts successful set requests for parameter 10005; the listener is registered on the
        // shared manager, so it would see results from any camera, and only one is stored here.
        AtomicInteger requests = new AtomicInteger();
        CameraManager.getDeviceManager(TestEnv.context()).registerEventListener(new CameraEvent() {
            @Override
            public void onSetParamsEvent(long camHandler, long paramKey, int nResult) {
                if (paramKey == 10005 && nResult == 1) {
                    requests.incrementAndGet();
                }
            }
        });
        ActivityController<CommonActivity> list = openList();
        list.get().findViewById(R.id.add_iv).performClick();
        Activity select = next(list.get(), "Alarm433_SelectTypeFragment").get();
        select.findViewById(R.id.control_cf_view).performClick();
        Activity match = next(select, "Alarm433_MatcheCodeFragment").get();

        // clock(1000) advances ten 100 ms steps per poll until the pairing screen gives up; its
        // countdown must then read 0s.
        TestEnv.waitFor("the time-out", () -> clock(1000) && match.isFinishing());
        assertEquals("0s", text(match.getWindow().getDecorView(), R.id.time_tv));
        // With nothing triggered the remote's slot, zone 0 sit 1, stays at code 1.
        assertEquals("the remote key never sent", 1, sit(0, 1).getInt("code"));
        Activity fail = next(match, "Alarm433_MatcheCodeFailFragment").get();
        // Retry finishes the failure screen and opens a fresh pairing screen for the same slot.
        fail.findViewById(R.id.retry_btn).performClick();
        assertTrue(fail.isFinishing());
        Activity retry = next(fail, "Alarm433_MatcheCodeFragment").get();
        // The first request came from the first pairing screen, so a count of 2 shows the retried
        // screen asked the camera again.
        TestEnv.waitFor("the camera asked again", () -> clock(100) && requests.get() == 2);
        assertTrue(DeviceSim.triggerAccessory(YARD));
        TestEnv.waitFor("the pairing seen", () -> clock(100) && retry.isFinishing());
        // Unlike the PIR in the pairing test above, a paired remote key starts no preset screen.
        assertNull("a remote key has no preset", shadowOf(retry).getNextStartedActivity());
        assertEquals(82, sit(0, 1).getInt("alarm433type"));
        // Code 2 is the value these tests treat as a paired slot.
        assertEquals(2, sit(0, 1).getInt("code"));
    }

    @Test
    public void presetSoundAlarmAndDelete() throws Exception {
        ActivityController<CommonActivity> list = openList();
        row(list, "Hallway").findViewById(R.id.alarm433_preset_btn).performClick();
        CommonActivity preset = next(list.get(), "Alarm433_PresetFragment").get();
        // Reads the preset fragment's private render field by reflection; field only looks at the
        // owner's own class.
        ShaderRender render = (ShaderRender) field(fragment(preset), "render");
        // A positive videoWidth shows the renderer has received video, and the preset is saved
        // only after that.
        TestEnv.waitFor("the live picture", () -> (Integer) field(render, "videoWidth") > 0);
        preset.findViewById(R.id.done_btn).performClick();
        TestEnv.waitFor("the preset saved", () -> preset.isFinishing());
        assertEquals("Setting succeeded", ShadowToast.getTextOfLatestToast());
        // Saving the preset sets ptz on Hallway's slot, zone 1 sit 0.
        assertEquals(1, sit(1, 0).getInt("ptz"));

        row(list, "Hallway").findViewById(R.id.alarm433_audio_btn).performClick();
        // Idling the main looper lets the row's text change; the wait after it then checks that
        // the camera itself took the change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sound off", text(row(list, "Hallway"), R.id.alarm433_audio_btn));
        TestEnv.waitFor("sound off", () -> sit(1, 0).getInt("alarm_audio") == 0);
        row(list, "Hallway").findViewById(R.id.alarm433_audio_btn).performClick();
        TestEnv.waitFor("sound on", () -> sit(1, 0).getInt("alarm_audio") == 1);
        row(list, "Hallway").findViewById(R.id.alarm433_switch_btn).performClick();
        TestEnv.waitFor("alarm off", () -> sit(1, 0).getInt("alarmswitch") == 0);
        // row is looked up again on every use because the list rebuilds its row views when it
        // reloads.
        TestEnv.waitFor("the row reloaded", () -> rows(list).contains("Hallway/PIR sensor/Alarm off/Sound on"));
        row(list, "Hallway").findViewById(R.id.alarm433_switch_btn).performClick();
        TestEnv.waitFor("alarm on", () -> sit(1, 0).getInt("alarmswitch") == 1);

        row(list, "Back door").findViewById(R.id.alarm433_del_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, so after 300 ms the Back door slot must still hold code 2.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestEnv.run(300);
        assertEquals(2, sit(1, 1).getInt("code"));
        row(list, "Back door").findViewById(R.id.alarm433_del_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting clears the slot to code 0.
        TestEnv.waitFor("the accessory deleted", () -> sit(1, 1).getInt("code") == 0);
        TestEnv.waitFor("its row gone", () -> rows(list).size() == 2);
        // Two rows remain, with Hallway now second, behind the remote.
        assertEquals("Hallway/PIR sensor/Alarm on/Sound on", rows(list).get(1));
    }

    @Test
    public void typeButtonsOpenNothingWhenNoSlotIsFree() throws Exception {
        ActivityController<CommonActivity> list = openList();
        // Every slot above zone 0 gets an accessory; the remote's arm key (zone 0, sit 0) has one.
        for (int z = 1; z < 4; z++) {
            for (int s = 0; s < 4; s++) {
                // Final copies so the lambda below can capture the loop values.
                final int zone = z, slot = s;
                // Slots already at code 2 are skipped, so Hallway and Back door keep their
                // accessories.
                if (sit(zone, slot).getInt("code") != 2) {
                    // Set straight on the camera object with no screens involved, using the same
                    // JSON shape as the pairing screens.
                    yard().setCameraParam(10005, "{\"zone\":" + zone + ",\"sit\":" + slot + ",\"clearAll\":0,\"alarm433type\":85}");
                    TestEnv.waitFor("the slot listening", () -> sit(zone, slot).getInt("code") == 1);
                    assertTrue(DeviceSim.triggerAccessory(YARD));
                }
            }
        }
        list.pause().resume();
        // Thirteen rows: four slots in each of zones 1 to 3 plus the remote in zone 0.
        TestEnv.waitFor("the full list", () -> ((ListView) list.get().findViewById(R.id.device_list_view)).getAdapter().getCount() == 13);
        list.get().findViewById(R.id.add_iv).performClick();
        Activity select = next(list.get(), "Alarm433_SelectTypeFragment").get();
        // If either type button opened its name dialog, the latest dialog would differ from this
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        select.findViewById(R.id.control_bf_view).performClick();
        select.findViewById(R.id.pir_view).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(select.isFinishing());
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void pairingScreenOpenedWithoutItsParamCloses() throws Exception {
        // The intent names the pairing fragment but carries no FRAGMENT_PARAM, so the screen is
        // set up without the JSON it needs and finishes itself.
        Intent intent = new Intent(TestEnv.context(), CommonActivity.class)
                .putExtra(BaseFragment.ACTIVITY_PARAM, Alarm433_MatcheCodeFragment.class.getName());
        assertTrue(Robolectric.buildActivity(CommonActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void presetArrowStopsTheCameraWhenItsTouchIsCancelled() throws Exception {
        ActivityController<CommonActivity> list = openList();
        row(list, "Hallway").findViewById(R.id.alarm433_preset_btn).performClick();
        View right = next(list.get(), "Alarm433_PresetFragment").get().findViewById(R.id.right_view);
        // Index 0 of the simulator's PTZ reading, which grows while the right arrow is held.
        float start = DeviceSim.ptz(YARD)[0];
        // obtain takes down time, event time, action, x, y and meta state.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestEnv.waitFor("the camera turning", () -> DeviceSim.ptz(YARD)[0] > start);
        // Cancel rather than up, as when the system takes the touch away; the arrow must stop the
        // camera either way.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // After 100 ms the stop has gone out; 1.5 s later the reading must not have moved by more
        // than 0.01.
        TestEnv.run(100);
        float stopped = DeviceSim.ptz(YARD)[0];
        TestEnv.run(1500);
        assertEquals(stopped, DeviceSim.ptz(YARD)[0], 0.01f);
    }

    /** The camera row's 433 button, as the user taps it; the list waits for the camera's answer. */
    private ActivityController<CommonActivity> openList() throws Exception {
        cameras.getChildAt(0).findViewById(R.id.alarm433_btn).performClick();
        // Pausing the launcher matches what happens when the new screen covers it.
        app.pause();
        ActivityController<CommonActivity> list = next(app.get(), "Alarm433_DeviceListFragment");
        assertEquals(YARD, list.get().getIntent().getStringExtra(BaseFragment.FRAGMENT_PARAM));
        // The three accessories the simulator starts with; callers depend on the list being
        // loaded.
        TestEnv.waitFor("the accessories", () -> rows(list).size() == 3);
        return list;
    }

    /**
     * Consumes the next intent started by from, so two calls in a row read two different intents;
     * if none was started, the first assertion throws a NullPointerException.
     */
    private static ActivityController<CommonActivity> next(Activity from, String fragment) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.camera.fragment." + fragment, intent.getStringExtra(BaseFragment.ACTIVITY_PARAM));
        return Robolectric.buildActivity(CommonActivity.class, intent).setup();
    }

    /**
     * The app's own camera object, looked up in the manager by id.
     */
    private static BCamera yard() {
        return CameraManager.getDeviceManager(TestEnv.context()).getCamera(YARD);
    }

    /** The camera's own 433 list (zone -1: the whole list). */
    private static JSONObject sit(int zone, int sit) throws Exception {
        // Parsed afresh on each call, so every wait condition sees the simulator's current value;
        // sit(1, 2) returns zone[1].sit[2].
        JSONObject list = new JSONObject(DeviceSim.param(YARD, 10003));
        return zone < 0 ? list : list.getJSONArray("zone").getJSONObject(zone).getJSONArray("sit").getJSONObject(sit);
    }

    /** Lets the screens' timers run: the main looper's clock goes on while the device threads answer. */
    private static boolean clock(long millis) throws Exception {
        // millis is stepped in 100s: clock(100) does one step and clock(1000) ten, each idling 100
        // ms of looper time and sleeping 10 ms of real time so the device threads can post their
        // answers.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return true;
    }

    private static List<String> rows(ActivityController<CommonActivity> list) {
        ListView view = list.get().findViewById(R.id.device_list_view);
        List<String> rows = new ArrayList<>();
        // Yields an empty list while the ListView is hidden, and only covers the child views it
        // has laid out.
        for (int i = 0; view.isShown() && i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            rows.add(text(row, R.id.alarm433_name_txt) + "/" + text(row, R.id.alarm433_type_txt) + "/"
                    + text(row, R.id.alarm433_switch_btn) + "/" + text(row, R.id.alarm433_audio_btn));
        }
        return rows;
    }

    private static View row(ActivityController<CommonActivity> list, String name) {
        ListView view = list.get().findViewById(R.id.device_list_view);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (name.equals(text(view.getChildAt(i), R.id.alarm433_name_txt))) {
                return view.getChildAt(i);
            }
        }
        // The message lists the rows present, so a failure shows what the list held.
        throw new AssertionError("no row " + name + " in " + rows(list));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static android.app.Fragment fragment(Activity host) {
        // The fragment that CommonActivity hosts in its common_content container.
        return host.getFragmentManager().findFragmentById(R.id.common_content);
    }

    private static android.app.Fragment fragment(ActivityController<CommonActivity> host) {
        return fragment(host.get());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only searches the runtime class, so the field must be declared there
        // and not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
