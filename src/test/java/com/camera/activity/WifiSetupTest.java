/*
 * Walks through the Add tab's Wi-Fi set-up flows under Robolectric: simple config sends the home
 * network to a waiting camera, and AP mode works while the phone is on the camera's own network.
 * Each test fixes the phone's Wi-Fi state with phoneWifi and starts the app through addTab. It
 * then follows the screens with opened, which takes the next started intent, so the opened calls
 * must come in the order the screens start. Results are read from the camera simulator's
 * parameters, from the log through logged, and from dialogs and toasts.
 */
package com.camera.activity;

import static com.fentevex.TestEnv.GARAGE;
import static com.fentevex.TestEnv.context;
import static com.fentevex.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevex.R;
import com.fentevex.TestEnv;
import com.fentevex.stub.DeviceSim;
import com.renretia.camManager.CameraManager;
import com.renretia.db.CameraDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

/** Wi-Fi set-up of a new camera from the Add tab: simple config and AP mode. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // Clearing the log keeps an earlier test's messages from satisfying logged.
        ShadowLog.clear();
        // Robolectric plays no sound file by itself: each of the app's prompts is a short sound here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** The phone is on the Wi-Fi network ssid, or has Wi-Fi switched off when ssid is null. */
    private static void phoneWifi(String ssid) throws Exception {
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(ssid != null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 2}));
        }
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Opens the screen that the last tap started, as the system would. */
    private static <T extends Activity> T opened(Class<T> cls) {
        // Each call consumes one intent from the queue of started activities, and setup takes the
        // screen through create, start and resume.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app, taps the Add tab and then the tile. */
    private static void addTab(int tile) throws Exception {
        Activity main = TestEnv.startApp().get();
        click(main, R.id.main_tab_add);
        click(main, tile);
    }

    private static boolean logged(String text) {
        // Matches a substring of any message logged since setUp cleared the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void simpleConfigSendsTheNetworkAndTheCameraIsAdded() throws Exception {
        phoneWifi("HomeNet");
        addTab(R.id.wifi_config_layout);
        WifiConfigSetup1Activity step1 = opened(WifiConfigSetup1Activity.class);
        click(step1, R.id.done_btn);
        WifiConfig8188Activity step2 = opened(WifiConfig8188Activity.class);
        assertEquals("HomeNet", text(step2, R.id.wifi_ssid_et));

        ((EditText) step2.findViewById(R.id.wifi_pwd_et)).setText("homenet2024");
        click(step2, R.id.done_btn);
        // The camera's acknowledgement shows up in the log as ret ====0; the simulated GARAGE
        // camera then holds HomeNet in its parameter 8211.
        waitFor("the camera's acknowledgement", () -> logged("MsgHandler ret ====0"));
        assertEquals("HomeNet", new JSONObject(DeviceSim.param(GARAGE, 8211)).getString("ssid"));

        // The search of configured cameras opens, the set-up screens close.
        CommonActivity search = opened(CommonActivity.class);
        assertTrue(step1.isFinishing() && step2.isFinishing());
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_list_view);
        // Half a second of main-looper time lets the search start before its result is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("the configured camera in the search", () -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates its rows only in a layout pass, so it is measured and laid out by
        // hand at 1080 by 1920 before row 0 is read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals(GARAGE, ((TextView) row.findViewById(R.id.did_txt)).getText().toString());
        row.findViewById(R.id.add_btn).performClick();
        // Adding puts the camera into both the manager and the database, and closes the search.
        waitFor("the camera in the list", () -> CameraManager.getDeviceManager(context()).getCamera(GARAGE) != null);
        assertTrue(CameraDao.getInstance(context()).isExist(GARAGE));
        assertTrue(search.isFinishing());
    }

    @Test
    public void simpleConfigTimesOutWhenNoCameraWaits() throws Exception {
        // The simulated camera is put on HomeNet first, so no camera is left waiting for the
        // config.
        DeviceSim.joinNetwork("HomeNet", "homenet2024");
        phoneWifi("HomeNet");
        addTab(R.id.wifi_config_layout);
        // This path passes through the reset screen, which closes when step 2 opens.
        click(opened(WifiConfigSetup1Activity.class), R.id.reset_btn);
        WifiConfigResetActivity reset = opened(WifiConfigResetActivity.class);
        click(reset, R.id.done_btn);
        assertTrue(reset.isFinishing());
        WifiConfig8188Activity step2 = opened(WifiConfig8188Activity.class);
        ((EditText) step2.findViewById(R.id.wifi_pwd_et)).setText("homenet2024");
        click(step2, R.id.done_btn);

        // For 1.5 s no answer of any kind is logged; 100 s of main-looper time then brings ret
        // ====5, which the test takes as the time-out.
        TestEnv.run(1500);
        assertFalse(logged("MsgHandler ret ===="));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        waitFor("the time-out", () -> logged("MsgHandler ret ====5"));
        // No screen follows (what is left is the launcher's permission request) and step 2 stays.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Passes when no intent is left or the remaining one has no component.
        assertNull(next == null ? null : next.getComponent());
        assertFalse(step2.isFinishing());
    }

    @Test
    public void simpleConfigWithWifiOffShowsTheDialogWhoseOkClosesTheFlow() throws Exception {
        phoneWifi(null);
        addTab(R.id.wifi_config_layout);
        WifiConfigSetup1Activity step1 = opened(WifiConfigSetup1Activity.class);
        click(step1, R.id.done_btn);
        WifiConfig8188Activity step2 = opened(WifiConfig8188Activity.class);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(step2.getString(R.string.wifi_config_wifi_enable), shadowOf(dialog).getMessage().toString());
        // OK finishes both set-up screens rather than returning to step 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step2.isFinishing() && step1.isFinishing());
    }

    @Test
    public void apModeListsTheCameraNetworksAndSendsTheChosenOne() throws Exception {
        // The phone is on the network named GARAGE, which the AP screen shows as the camera ID.
        phoneWifi(GARAGE);
        addTab(R.id.ap_wifi_config_layout);
        APConfigActivity ap = opened(APConfigActivity.class);
        assertEquals(GARAGE, text(ap, R.id.ap_camid_et));

        click(ap, R.id.ap_connect_btn);
        ListView list = (ListView) ap.findViewById(R.id.ap_wifi_list_view);
        // The camera reports five networks, with HomeNet first and CafeFree last.
        waitFor("the camera's networks", () -> list.getAdapter().getCount() == 5);
        assertEquals("HomeNet", list.getAdapter().getItem(0));
        assertEquals("CafeFree", list.getAdapter().getItem(4));

        // The click passes a null view, so the item listener must work from the position alone; it
        // opens a dialog whose view is the password field.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("homenet2024");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success closes the screen and shows the set-succeeded toast, and the simulated camera
        // then switches to HomeNet.
        waitFor("the camera's answer", ap::isFinishing);
        assertEquals(ap.getString(R.string.setting_set_suc), ShadowToast.getTextOfLatestToast());
        waitFor("the camera on the home network",
                () -> "HomeNet".equals(new JSONObject(DeviceSim.param(GARAGE, 8211)).getString("ssid")));
    }

    @Test
    public void theFirstStepsPromptEndsWithTheScreen() throws Exception {
        ActivityController<WifiConfigSetup1Activity> step1 = Robolectric.buildActivity(WifiConfigSetup1Activity.class).setup();
        // The prompt plays as soon as setup ends; after destroy the player must be in the END
        // state, which MediaPlayer reaches only through release.
        MediaPlayer prompt = step1.get().mediaPlayer;
        assertTrue(prompt.isPlaying());
        step1.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(prompt).getState());
    }
}
