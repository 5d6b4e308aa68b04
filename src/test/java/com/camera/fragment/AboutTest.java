/*
 * Exercises the About tab through its real views. openFromAbout clicks the tab and an entry,
 * checks which fragment the started intent names and builds the CommonActivity that hosts it. Each
 * test then flips settings and reads them back through PreferencesUtil, or checks the next screen
 * started. Screens are built from recorded intents rather than launched, so the tests drive each
 * lifecycle themselves with pause, resume and destroy. The push test case waits through
 * AlarmNotifyTest.snapshots() for the alarm that the push brings back.
 */
package com.camera.fragment;

import static com.fentevex.TestEnv.HALL_360;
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
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.camera.activity.AlarmNotifyActivity;
import com.camera.activity.Camera360PlayActivtity;
import com.camera.activity.CommonActivity;
import com.camera.activity.LanguageSelectActivity;
import com.camera.activity.PushTestActivity;
import com.camera.camservice.AlarmNotifyTest;
import com.fentevex.R;
import com.fentevex.TestEnv;
import com.fentevex.tencentpush.GXPushManager;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;
import com.renretia.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** The About tab: app settings, language, version, the push test screen and the shop tab. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Set by each test through TestEnv.startApp() before openFromAbout or nextScreen(app) is used;
     * the helpers read it without a null check.
     */
    private MainActivity app;

    @Before
    public void setUp() throws Exception {
        // Clears the state left by the previous test, so preferences read here start from their
        // defaults.
        TestEnv.reset();
    }

    /** Opens the About tab and taps one of its entries; the screen it starts is built from that Intent. */
    private ActivityController<CommonActivity> openFromAbout(int entry, Class<?> fragment) {
        app.findViewById(R.id.main_tab_about).performClick();
        // Idling the main looper runs the pending fragment transaction, so the fragment tagged
        // main_tab2 exists and has a view before the entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        app.getFragmentManager().findFragmentByTag("main_tab2").getView().findViewById(entry).performClick();
        Intent opened = nextScreen(app);
        // Every entry opens the same CommonActivity, and only the ACTIVITY_PARAM extra names the
        // fragment it hosts, so this check tells which entry was opened.
        assertEquals(fragment.getName(), opened.getStringExtra(BaseFragment.ACTIVITY_PARAM));
        return Robolectric.buildActivity(CommonActivity.class, opened).setup();
    }

    /** The next screen started from this one; permission requests (no component) are passed over. */
    private static Intent nextScreen(Activity from) {
        Intent i;
        // The loop has no body: its condition fetches the next intent and goes on only past those
        // with no component. A null result means the queue emptied, which sixTapsOnVersion asserts
        // after five taps.
        while ((i = shadowOf(from).getNextStartedActivity()) != null && i.getComponent() == null) {
        }
        return i;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity screen, int id) {
        // The cast means id must name a CheckBox in that screen's layout.
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    @Test
    public void settingSwitchesAreSavedReadBackAndDropTheMobileDataWarning() throws Exception {
        storeCamera(HALL_360, "admin", "hall360", 3);
        app = TestEnv.startApp().get();
        ActivityController<CommonActivity> settings = openFromAbout(R.id.sys_set_view, About_AppSettingFragment.class);
        // On a fresh start both boxes are checked, and each click saves its new value at once,
        // before the screen is destroyed.
        assertTrue(checked(settings.get(), R.id.four_g_cb));
        assertTrue(checked(settings.get(), R.id.alarm_toast_cb));
        settings.get().findViewById(R.id.four_g_cb).performClick();
        settings.get().findViewById(R.id.alarm_toast_cb).performClick();
        // The default given is true, so a false reading can only come from a saved value.
        assertFalse(PreferencesUtil.getBoolean(context(), "4g_toast", true));
        assertFalse(PreferencesUtil.getBoolean(context(), "alarm_toast", true));
        settings.pause().stop().destroy();

        // opened again, the screen shows what was saved
        ActivityController<CommonActivity> again = openFromAbout(R.id.sys_set_view, About_AppSettingFragment.class);
        // A new screen built from a new intent shows the saved values, so the boxes are filled
        // from preferences and not kept from the destroyed screen.
        assertFalse(checked(again.get(), R.id.four_g_cb));
        assertFalse(checked(again.get(), R.id.alarm_toast_cb));
        again.get().findViewById(R.id.alarm_toast_cb).performClick();
        // The default here is false, so true proves that turning it back on was saved; 4g_toast
        // stays off for the rest of the test.
        assertTrue(PreferencesUtil.getBoolean(context(), "alarm_toast", false));

        // with the warning off, the camera opens at once on mobile data
        app.findViewById(R.id.main_tab_camera).performClick();
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected mobile one, which is the case the 4g_toast warning
        // is about.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        waitFor("Hall 360 online", () -> CameraManager.getDeviceManager(context()).getCamera(HALL_360).getStatus() == 100);
        RecyclerView list = (RecyclerView) app.findViewById(R.id.device_list_view);
        // Lets the list lay out its rows; findViewHolderForAdapterPosition returns null for a
        // position that has not been laid out.
        TestEnv.run(50);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // With 4g_toast off, tapping the camera on mobile data shows no dialog, and the type 3
        // camera starts its play screen straight away.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent opened = nextScreen(app);
        assertEquals(Camera360PlayActivtity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void chosenLanguageIsSavedShownAndApplied() throws Exception {
        app = TestEnv.startApp().get();
        ActivityController<CommonActivity> settings = openFromAbout(R.id.sys_set_view, About_AppSettingFragment.class);
        // With nothing saved, the label shows the lan_sys string.
        assertEquals(context().getString(R.string.lan_sys), text(settings.get(), R.id.lan_tv));
        settings.get().findViewById(R.id.lan_view).performClick();
        Intent opened = nextScreen(settings.get());
        assertEquals(LanguageSelectActivity.class.getName(), opened.getComponent().getClassName());

        // The settings screen is paused while the language screen is on top and resumed
        // afterwards, as the system would do, so the label read below is what the screen shows
        // after coming back.
        settings.pause();
        LanguageSelectActivity select = Robolectric.buildActivity(LanguageSelectActivity.class, opened).setup().get();
        ListView rows = (ListView) select.findViewById(R.id.lan_list_view);
        // 11 rows, with row 0, follow system, checked by default; picking row 4 saves 4 under
        // language_set and finishes the screen.
        assertEquals(11, rows.getCount());
        assertEquals(0, rows.getCheckedItemPosition());
        shadowOf(rows).performItemClick(4);
        assertTrue(select.isFinishing());
        assertEquals(4, PreferencesUtil.getInt(context(), "language_set", 0));

        // back on the settings screen the choice is shown; the screens that apply it use German
        settings.resume();
        assertEquals(context().getString(R.string.lan_de), text(settings.get(), R.id.lan_tv));
        // A freshly built MainActivity applies the saved setting to its resources, so the first
        // locale reads de for row 4.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Reusing the earlier intent, a new language screen marks the saved row 4 as checked.
        LanguageSelectActivity reopened = Robolectric.buildActivity(LanguageSelectActivity.class, opened).setup().get();
        assertEquals(4, ((ListView) reopened.findViewById(R.id.lan_list_view)).getCheckedItemPosition());

        // "follow system" goes back to the phone's language
        shadowOf((ListView) reopened.findViewById(R.id.lan_list_view)).performItemClick(0);
        // After row 0 is picked, a new MainActivity goes back to the test environment's own
        // locale, whose language is en.
        assertEquals("en", Robolectric.buildActivity(MainActivity.class).setup().get()
                .getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** The version screen, and the push test screen its sixth tap opens. */
    private Intent sixTapsOnVersion(ActivityController<CommonActivity> version) {
        // Five taps start nothing, so nextScreen returns null; the sixth starts the push test
        // screen. Calling this twice in the test shows the tap count starts over once it fires.
        for (int i = 0; i < 5; i++) {
            version.get().findViewById(R.id.test_view).performClick();
        }
        assertNull(nextScreen(version.get()));
        version.get().findViewById(R.id.test_view).performClick();
        return nextScreen(version.get());
    }

    @Test
    public void versionIsShownAndTheSixthTapOpensThePushTest() throws Exception {
        app = TestEnv.startApp().get();
        ActivityController<CommonActivity> version = openFromAbout(R.id.version_view, About_VersionFragment.class);
        // The version name is read from the package info, and the screen is expected to show it
        // with a V prefix.
        String versionName = context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        assertEquals("V" + versionName, text(version.get(), R.id.version_tv));
        assertEquals(PushTestActivity.class.getName(), sixTapsOnVersion(version).getComponent().getClassName());
        // the count starts again
        assertEquals(PushTestActivity.class.getName(), sixTapsOnVersion(version).getComponent().getClassName());
    }

    @Test
    public void pushTestComesBackAsAPushAndTheAlarmFollows() throws Exception {
        storeCamera(LIVING_ROOM, "user", "user", 0);
        app = TestEnv.startApp().get();
        waitFor("Living room online", () -> CameraManager.getDeviceManager(context()).getCamera(LIVING_ROOM).getStatus() == 100);
        // Waits until the push server lists this app's token under LIVING_ROOM, so the push sent
        // below has a registered receiver.
        String token = GXPushManager.getGXPushManager(context()).getToken();
        waitFor("the push registration", () -> TestEnv.pushServer.getTokens(LIVING_ROOM).contains(token));

        Intent opened = sixTapsOnVersion(openFromAbout(R.id.version_view, About_VersionFragment.class));
        PushTestActivity sender = Robolectric.buildActivity(PushTestActivity.class, opened).setup().get();
        ((EditText) sender.findViewById(R.id.camid_et)).setText(LIVING_ROOM);
        ((EditText) sender.findViewById(R.id.alarmtype_et)).setText("2");
        ((EditText) sender.findViewById(R.id.name_et)).setText("test");
        ((EditText) sender.findViewById(R.id.devname_et)).setText("Living room");
        // The form sends camera ID LIVING_ROOM with alarm type 2, the same motion alarm
        // AlarmNotifyTest raises from the simulator, so the results below match that test.
        sender.findViewById(R.id.send_btn).performClick();

        NotificationManager notices = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // A push leads to the same results as an alarm from the camera: notification 1000, a
        // snapshot broadcast, one stored row and the alarm screen.
        waitFor("the alarm notice", () -> shadowOf(notices).getNotification(1000) != null);
        waitFor("the alarm snapshot", () -> AlarmNotifyTest.snapshots() == 1);
        List<MessageBean> stored = MessageDao.getInstance(context()).queryMessage(LIVING_ROOM, 3);
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).getAlarmType());
        assertEquals(" Motion alarm", stored.get(0).getMessage());
        // nextScreen passes over only component-less intents, so the first real start found must
        // be the alarm screen for LIVING_ROOM.
        Intent alarm = nextScreen(app);
        assertEquals(AlarmNotifyActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(LIVING_ROOM, alarm.getStringExtra("camID"));
    }

    @Test
    public void shopTabLoadsTheShopPage() throws Exception {
        app = TestEnv.startApp().get();
        app.findViewById(R.id.main_tab_shop).performClick();
        // Idling the main looper attaches the fragment tagged main_tab3; its WebView must already
        // have loaded the shop page and have JavaScript turned on.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) app.getFragmentManager().findFragmentByTag("main_tab3").getView().findViewById(R.id.shop_view);
        assertEquals("https://shop.example", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }
}
