/*
 * Checks the launcher's camera list under Robolectric against the cameras simulated by DeviceSim:
 * statuses, snapshots, taps that open a player or reconnect, deletion, sharing, arming, and what
 * happens after the screen is gone. Each test stores its cameras with storeCamera before starting
 * the app, then waits with waitFor until rows reach a given status text; startOnline does both for
 * cameras expected online. Rows are found by name or id through TestEnv.cameraRow, and text
 * returns null for a hidden view so that a missing button or row can be asserted. The two last
 * tests reach the list's presenter and private handler directly after the screen is destroyed.
 */
package com.camera.fragment;

import static com.fentevex.TestEnv.FRONT_DOOR;
import static com.fentevex.TestEnv.FRONT_YARD;
import static com.fentevex.TestEnv.GARAGE;
import static com.fentevex.TestEnv.HALL_360;
import static com.fentevex.TestEnv.LIVING_ROOM;
import static com.fentevex.TestEnv.context;
import static com.fentevex.TestEnv.storeCamera;
import static com.fentevex.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.activity.Camera360PlayActivtity;
import com.camera.activity.CameraDoorBellPlayActivity;
import com.camera.activity.CameraPlayActivity;
import com.camera.activity.CommonActivity;
import com.camera.presenter.CameraListPresenter;
import com.fentevex.R;
import com.fentevex.TestEnv;
import com.fentevex.stub.DeviceSim;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renretia.api.DeviceAPI;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraBean;
import com.renretia.camManager.CameraManager;
import com.renretia.db.CameraDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The launcher's camera list: what it shows and what its rows do, against the simulated cameras. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
    /**
     * Set by each test rather than in setUp, because the cameras have to be stored before the app
     * starts.
     */
    private MainActivity app;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    private RecyclerView list() {
        return (RecyclerView) app.findViewById(R.id.device_list_view);
    }

    /**
     * Can return null, which the deletion test uses to show that a row is gone.
     */
    private View row(String name) {
        return TestEnv.cameraRow(app, name);
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A hidden or gone view gives null, so assertNull means the control is not on show.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private String text(String name, int id) {
        View row = row(name);
        return row == null ? null : text(row, id);
    }

    private String string(int id) {
        return context().getString(id);
    }

    /**
     * Width of the bitmap behind the row's snapshot image: 48 for the placeholder camera icon and
     * over 100 once a snapshot has arrived; any drawable that is not a BitmapDrawable causes a
     * ClassCastException.
     */
    private static int shownWidth(View row) {
        Drawable shown = ((ImageView) row.findViewById(R.id.camera_snapshot_iv)).getDrawable();
        return ((BitmapDrawable) shown).getBitmap().getWidth();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the button click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BCamera camera(String devID) {
        return CameraManager.getDeviceManager(context()).getCamera(devID);
    }

    /**
     * Waits for the names one by one, each until its row shows the online status text.
     */
    private void startOnline(String... names) throws Exception {
        app = TestEnv.startApp().get();
        for (final String name : names) {
            waitFor(name + " online", () -> string(R.string.camera_status_online).equals(text(name, R.id.camera_status_txt)));
        }
    }

    @Test
    public void startsOnTheListWithNameStatusAndSnapshot() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        // The wrong password, so this camera ends up refused.
        storeCamera(HALL_360, "admin", "wrong", 3);
        app = TestEnv.startApp().get();

        // The name is the one the camera reports (9985), the snapshot the picture it sent (9998),
        // in place of the 48 px camera icon.
        waitFor("Front yard online with its snapshot", () -> {
            // row is null until the list has loaded, and it is checked first so the wait retries
            // instead of throwing.
            View row = row("Front yard");
            return row != null && string(R.string.camera_status_online).equals(text(row, R.id.camera_status_txt))
                    && shownWidth(row) > 100;
        });
        waitFor("Hall 360 refused", () -> string(R.string.camera_status_user_pwd_err).equals(text(HALL_360, R.id.camera_status_txt)));
        View refused = row(HALL_360);
        // Only the refused row shows the error button, and it keeps the 48 px icon and has no arm
        // button.
        assertNotNull(text(refused, R.id.err_user_pwd_btn));
        assertEquals(48, shownWidth(refused));
        assertNull(text(refused, R.id.bf_btn));
        // While cameras are stored the refresh view shows and the add prompt stays hidden.
        assertEquals(View.VISIBLE, app.findViewById(R.id.refresh_view).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.main_camera_add_view).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tappingAnOnlineCameraOpensTheLiveViewOfItsType() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        storeCamera(FRONT_DOOR, "user", "user", 2);
        storeCamera(HALL_360, "admin", "hall360", 3);
        startOnline("Front yard", "Front door", "Hall 360");

        // Each entry holds the row name, the camera id and the player class its tap must open.
        Object[][] expected = {{"Front yard", FRONT_YARD, CameraPlayActivity.class},
                {"Front door", FRONT_DOOR, CameraDoorBellPlayActivity.class},
                {"Hall 360", HALL_360, Camera360PlayActivtity.class}};
        for (Object[] e : expected) {
            row((String) e[0]).performClick();
            // Each click's intent is consumed here, so the next loop pass reads its own intent.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) e[2]).getName(), opened.getComponent().getClassName());
            // The player gets the camera's handle as the long extra camHandler; the default of -1
            // makes a missing extra fail.
            assertEquals(camera((String) e[1]).getCamHandler(), opened.getLongExtra("camHandler", -1));
            // The player finds its camera by that handle and stays open.
            assertFalse(Robolectric.buildActivity((Class<? extends Activity>) e[2], opened).setup().get().isFinishing());
        }
    }

    @Test
    public void tappingACameraThatIsNotOnlineConnectsItAgain() throws Exception {
        storeCamera(GARAGE, "user", "user", 0);
        app = TestEnv.startApp().get();
        waitFor("Garage offline", () -> string(R.string.camera_status_offline).equals(text(GARAGE, R.id.camera_status_txt)));

        // The camera joins the network meanwhile; a tap on its row connects it, and opens nothing.
        assertTrue(DeviceSim.joinNetwork("HomeNet", "homenet2024"));
        // Cleared so that the final assertNull shows the tap started nothing.
        shadowOf(app).clearNextStartedActivities();
        row(GARAGE).performClick();
        waitFor("Garage online", () -> string(R.string.camera_status_online).equals(text("Garage", R.id.camera_status_txt)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deleteAfterConfirmRemovesTheCameraFromListAndDatabase() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        storeCamera(HALL_360, "admin", "hall360", 3);
        startOnline("Front yard", "Hall 360");
        // Waits until the push server holds a token for Hall 360, so that its removal can be
        // checked after the delete.
        waitFor("push registration", () -> !TestEnv.pushServer.getTokens(HALL_360).isEmpty());

        row("Hall 360").findViewById(R.id.delete_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.camera_delete_toast), shadowOf(confirm).getMessage().toString());
        // Cancelling the confirmation keeps the row.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(row("Hall 360"));

        row("Hall 360").findViewById(R.id.delete_btn).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(row("Hall 360"));
        assertNotNull(row("Front yard"));
        // The camera is gone from the manager as well as from the list and the database.
        assertNull(camera(HALL_360));
        for (CameraBean bean : CameraDao.getInstance(context()).queryAll()) {
            assertFalse(HALL_360.equals(bean.getDevID()));
        }
        assertEquals(1, CameraDao.getInstance(context()).queryAll().size());
        waitFor("push unregistered", () -> TestEnv.pushServer.getTokens(HALL_360).isEmpty());
        // Deleting one camera leaves the other camera's push token in place.
        assertFalse(TestEnv.pushServer.getTokens(FRONT_YARD).isEmpty());

        // With the last camera gone the list gives way to the add prompt.
        row("Front yard").findViewById(R.id.delete_btn).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, app.findViewById(R.id.main_camera_add_view).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.refresh_view).getVisibility());
        assertTrue(CameraDao.getInstance(context()).queryAll().isEmpty());
    }

    @Test
    public void shareShowsAQrCodeOfIdUserAndPassword() throws Exception {
        storeCamera(HALL_360, "admin", "hall360", 3);
        startOnline("Hall 360");

        row("Hall 360").findViewById(R.id.share_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Drawable shown = ((ImageView) dialog.findViewById(R.id.qrcode_iv)).getDrawable();
        Bitmap qr = ((BitmapDrawable) shown).getBitmap();
        // ZXing's RGBLuminanceSource takes the bitmap as an array of ARGB ints; decode throws if
        // no QR code is found.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The decoded text is JSON holding the stored id, user name and password.
        JSONObject obj = new JSONObject(decoded);
        assertEquals(HALL_360, obj.getString("camID"));
        assertEquals("admin", obj.getString("username"));
        assertEquals("hall360", obj.getString("password"));

        dialog.findViewById(R.id.done_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void armAndDisarmAnAlarmCameraFromTheList() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        storeCamera(HALL_360, "admin", "hall360", 3);
        startOnline("Front yard", "Hall 360");

        // Front yard reports itself armed (10003); only the alarm camera has the button.
        waitFor("armed shown", () -> string(R.string.camera_list_armed).equals(text("Front yard", R.id.bf_btn)));
        assertNull(text("Hall 360", R.id.bf_btn));

        // Each tap flips the button text and then the simulator's zone_arming, first to disarmed
        // and then back to armed.
        row("Front yard").findViewById(R.id.bf_btn).performClick();
        waitFor("disarmed shown", () -> string(R.string.camera_list_disarmed).equals(text("Front yard", R.id.bf_btn)));
        waitFor("camera disarmed", () -> new JSONObject(DeviceSim.param(FRONT_YARD, 10003)).getInt("zone_arming") == 0);

        row("Front yard").findViewById(R.id.bf_btn).performClick();
        waitFor("armed shown", () -> string(R.string.camera_list_armed).equals(text("Front yard", R.id.bf_btn)));
        waitFor("camera armed", () -> new JSONObject(DeviceSim.param(FRONT_YARD, 10003)).getInt("zone_arming") == 1);
    }

    @Test
    public void aTapNeedsAPasswordOfItsOwnAndOnMobileDataAConfirm() throws Exception {
        storeCamera(LIVING_ROOM, "admin", "admin", 0);
        storeCamera(HALL_360, "admin", "hall360", 3);
        // The wrong password, so this camera is refused and stays disarmed.
        storeCamera(FRONT_YARD, "admin", "wrong", 1);
        startOnline("Living room", "Hall 360");
        waitFor("Front yard refused", () -> string(R.string.camera_status_user_pwd_err).equals(text(FRONT_YARD, R.id.camera_status_txt)));
        // Cleared so the assertNull calls below show that nothing opened before the dialogs were
        // answered.
        shadowOf(app).clearNextStartedActivities();

        // The default password: the credentials dialog comes instead of the player.
        row("Living room").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.set_username_pwd_lable), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Accepting opens the user settings fragment for this camera's id.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Setting_UserFragment.class.getName(), opened.getStringExtra(BaseFragment.ACTIVITY_PARAM));
        assertEquals(LIVING_ROOM, opened.getStringExtra(BaseFragment.FRAGMENT_PARAM));

        // Arming needs the camera online.
        row(FRONT_YARD).findViewById(R.id.bf_btn).performClick();
        // A tap on the refused camera's arm button shows a toast and leaves the button reading
        // disarmed.
        assertEquals(string(R.string.camera_used_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.camera_list_disarmed), text(FRONT_YARD, R.id.bf_btn));

        // On mobile data the player opens only after the 4G warning.
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // newInstance takes the detailed state, network type, subtype, availability and state;
        // this makes the active network a connected mobile one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        row("Hall 360").performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.main_camera_4g_look_toast), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Camera360PlayActivtity.class.getName(), opened.getComponent().getClassName());
        assertEquals(camera(HALL_360).getCamHandler(), opened.getLongExtra("camHandler", -1));
    }

    @Test
    public void theListFollowsArmingChangedElsewhere() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        startOnline("Front yard");
        waitFor("armed shown", () -> string(R.string.camera_list_armed).equals(text("Front yard", R.id.bf_btn)));

        // Another phone disarms the camera; the list's 4 s poll of 10003 shows it.
        final long other = DeviceAPI.createCamera("user", "user", "127.0.0.1", 10002, FRONT_YARD);
        DeviceAPI.openCamera(other);
        // Retried until the call returns 0, as the new connection may not be ready on the first
        // attempts.
        waitFor("other phone disarms", () -> DeviceAPI.setCameraParam(other, 10004,
                "{\"command\":1,\"audio_enable\":0,\"zone\":0,\"sit\":1}") == 0);
        waitFor("camera disarmed", () -> new JSONObject(DeviceSim.param(FRONT_YARD, 10003)).getInt("zone_arming") == 0);
        // Eight seconds of looper time covers two 4 s poll periods, so at least one poll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitFor("disarmed shown", () -> string(R.string.camera_list_disarmed).equals(text("Front yard", R.id.bf_btn)));
    }

    @Test
    public void cameraEventsStillOnTheirWayWhenTheListClosesAreDropped() throws Exception {
        storeCamera(HALL_360, "admin", "hall360", 3);
        ActivityController<MainActivity> screen = TestEnv.startApp();
        app = screen.get();
        waitFor("Hall 360 online", () -> string(R.string.camera_status_online).equals(text("Hall 360", R.id.camera_status_txt)));
        // Taken while the screen is alive, from the fragment tagged main_tab0, so its methods can
        // be called after the destroy.
        CameraListPresenter presenter = ((CameraListFragment) app.getFragmentManager().findFragmentByTag("main_tab0")).mPresenter;
        BCamera hall = camera(HALL_360);

        // The manager's thread had already taken these events to the list's presenter.
        screen.pause().stop().destroy();
        // Passes as long as none of these calls throws on the destroyed screen.
        presenter.onCameraStatusChangeEvent(hall.getCamHandler(), 11);
        presenter.onCameraUpdateEvent(hall);
        presenter.onCameraAddEvent(hall);
    }

    @Test
    public void leavingTheListEndsIts433Poll() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        ActivityController<MainActivity> main = TestEnv.startApp();
        // The list fragment is held before the destroy so its handler can be read afterwards.
        android.app.Fragment list = main.get().getFragmentManager().findFragmentByTag("main_tab0");
        main.pause().stop().destroy();
        Field poll = CameraListFragment.class.getDeclaredField("alarm433Handler");
        poll.setAccessible(true);
        // No message of what 0 may stay queued on the private alarm433Handler once the screen is
        // destroyed.
        assertFalse(((Handler) poll.get(list)).hasMessages(0));
    }
}
