/*
 * Drives the camera app under Robolectric from its camera list into each settings page, then
 * checks both the screen and what the device side stored, read back as JSON through
 * DeviceSim.param. Most tests follow startWith, settingsOf, page and opened in turn. The app is
 * launched with one stored camera, the camera row's settings button is clicked, then a settings
 * row is clicked. Each resulting CommonActivity intent is built into a live activity. Controllers
 * of the CommonActivity screens are kept in screens so tearDown can destroy them. Asynchronous
 * replies are awaited with TestEnv.waitFor polls, and dialogs, popups and toasts are read through
 * Robolectric shadows.
 */
package com.camera.fragment;

import static com.fentevex.TestEnv.FRONT_DOOR;
import static com.fentevex.TestEnv.FRONT_YARD;
import static com.fentevex.TestEnv.HALL_360;
import static com.fentevex.TestEnv.LIVING_ROOM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.camera.activity.CommonActivity;
import com.camera.bean.RecordRowBean;
import com.camera.bean.TimeItemBean;
import com.camera.component.RecordTimeSetView_copy;
import com.fentevex.R;
import com.fentevex.TestEnv;
import com.fentevex.stub.DeviceSim;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.CameraManager;
import com.renretia.db.CameraDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Camera list → settings → each page, on the device stand-in (a tall screen shows the whole week). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class CameraSettingsTest {
    /**
     * Holds the CommonActivity controllers built by opened and by
     * alarmAndInfoPagesOfACameraNotInTheListOpen, in creation order, so tearDown can take them
     * down newest first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by startWith. row reads the first camera-list row from it, so row and every helper that
     * uses row need startWith to have run first.
     */
    private MainActivity app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test because the helpers reach the app and the device only through
        // static TestEnv and DeviceSim calls, whose state is not held by this instance.
        TestEnv.reset();
    }

    @After
    public void tearDown() {
        // Walks backwards so a page is destroyed before the settings list that started it; pause,
        // stop and destroy follow Android's lifecycle order.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    // ---- jobs ----

    @Test
    public void cameraInfoShowsTheDetailsAndFirmware() throws Exception {
        // Settings row 0 opens the camera info page; the password and type 1 are handed to
        // TestEnv.storeCamera through startWith.
        Activity info = page(settingsOf(FRONT_YARD, "yard2024", 1), 0);
        // Waits only on the firmware field because the details arrive asynchronously after the
        // page is created; the other fields are read once it is filled.
        TestEnv.waitFor("details", () -> "48.2.66.131".equals(text(info, R.id.cam_sys_version)));
        assertEquals("Front yard", text(info, R.id.cam_name_txt));
        assertEquals(FRONT_YARD, text(info, R.id.cam_id_txt));
        assertEquals("00:0E:C6:10:00:02", text(info, R.id.cam_mac_txt));
        assertEquals("00:0E:C6:90:00:02", text(info, R.id.cam_wifi_mac_txt));
        assertEquals(info.getString(R.string.setting_wifi_connected), text(info, R.id.cam_wifi_status_txt));
        // Three clicks on the version row are what make the run-time row visible here; the pattern
        // then wants a day count of 0 and an hh:mm:ss time.
        for (int i = 0; i < 3; i++) {
            info.findViewById(R.id.version_view).performClick();
        }
        assertEquals(View.VISIBLE, info.findViewById(R.id.run_time_view).getVisibility());
        assertTrue(text(info, R.id.cam_run_time_status_txt).matches("0 days \\d\\d:\\d\\d:\\d\\d"));
    }

    /** Through the list's "no password" prompt: the clock is set too, as the camera had admin/admin. */
    @Test
    public void userPasswordIsSavedAndTheCameraReconnectsWithIt() throws Exception {
        // Starts the living-room camera on admin/admin; startWith stores user name admin for any
        // password other than "user".
        BCamera cam = startWith(LIVING_ROOM, "admin", 0);
        // The phone zone is set before the prompt is used, so the clock sent with the new password
        // follows GMT+08:00: 8 × 3600 = 28800 seconds, which the camera stores as -28800.
        phoneIn("GMT+08:00");
        // Proves the zone differs beforehand, so the -28800 read after saving can only come from
        // this save.
        assertNotEquals(-28800, new JSONObject(DeviceSim.param(LIVING_ROOM, 8214)).getInt("timezone"));
        // The warning appears on the camera's list row, and clicking it opens the user page
        // directly, without going through the settings list.
        TestEnv.waitFor("password prompt", () -> row(R.id.passwd_warn_txt).getVisibility() == View.VISIBLE);
        row(R.id.passwd_warn_txt).performClick();
        Activity user = opened();
        // Waits on the operator name, filled from the account reply, before the admin fields are
        // read.
        TestEnv.waitFor("accounts", () -> "user".equals(text(user, R.id.optusername_et)));
        assertEquals("admin", text(user, R.id.admin_username_et));
        assertEquals("admin", text(user, R.id.admin_passswd_et));
        type(user, R.id.admin_passswd_et, "Home2024");
        user.findViewById(R.id.done_btn).performClick();
        // Saving asks for confirmation first; the dialog message is the two strings joined with
        // nothing between them.
        assertEquals(user.getString(R.string.setting_admin_user_toast1) + user.getString(R.string.setting_admin_passwd_toast2),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The handle is taken before confirming so the later wait can tell a new connection from
        // the old one.
        long oldHandle = cam.getCamHandler();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The page finishes once the camera accepts the change; the toast, camera parameters and
        // app database are checked only after that.
        TestEnv.waitFor("saved", user::isFinishing);
        assertEquals(user.getString(R.string.setting_set_suc), ShadowToast.getTextOfLatestToast());
        assertEquals("Home2024", new JSONObject(DeviceSim.param(LIVING_ROOM, 8195)).getString("pwd3"));
        assertEquals(-28800, new JSONObject(DeviceSim.param(LIVING_ROOM, 8214)).getInt("timezone"));
        // get(0) is read because startWith stored just this one camera in this test.
        assertEquals("Home2024", CameraDao.getInstance(TestEnv.context()).queryAll().get(0).getPassword());
        // Needs both a changed handle and status 100, because the status alone could still belong
        // to the old session.
        TestEnv.waitFor("reconnected", () -> cam.getCamHandler() != oldHandle && cam.getStatus() == 100);
        TestEnv.waitFor("prompt gone", () -> row(R.id.passwd_warn_txt).getVisibility() != View.VISIBLE);
    }

    @Test
    public void wifiShowsTheNetworkAndScanAndJoinsAnother() throws Exception {
        // Settings row 2 opens the Wi-Fi page.
        Activity wifi = page(settingsOf(FRONT_YARD, "yard2024", 1), 2);
        RecyclerView list = wifi.findViewById(R.id.setting_wifi_list_view);
        // The current network and the five-entry scan list arrive separately, so the wait covers
        // both.
        TestEnv.waitFor("status and scan", () -> "HomeNet".equals(text(wifi, R.id.cam_wifi_name_txt)) && list.getChildCount() == 5);
        assertEquals("WPA2_PSK(AES)", text(wifi, R.id.cam_wifi_safe_txt));
        assertEquals("6", text(wifi, R.id.cam_wifi_channel_txt));
        List<String> ssids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ssids.add(text(list.getChildAt(i), R.id.wifi_ssid_txt));
        }
        // The expected order is the order in which the list shows the scan results.
        assertEquals("[HomeNet, HomeNet-Guest, OldRouter, Neighbour, CafeFree]", ssids.toString());

        // Row 1 is HomeNet-Guest; clicking it opens a password popup, read as the application's
        // latest popup window.
        list.getChildAt(1).performClick();
        PopupWindow pwd = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirming with an empty password is refused with a toast, and the popup stays showing.
        pwd.getContentView().findViewById(R.id.done_item).performClick();
        assertEquals(wifi.getString(R.string.dialog_setting_hint_wifi_pwd), ShadowToast.getTextOfLatestToast());
        assertTrue(pwd.isShowing());
        type(pwd.getContentView(), R.id.wifi_pwd_et, "guest2024");
        pwd.getContentView().findViewById(R.id.done_item).performClick();

        TestEnv.waitFor("set", wifi::isFinishing);
        assertEquals(wifi.getString(R.string.setting_set_suc), ShadowToast.getTextOfLatestToast());
        // The join lands asynchronously; the ssid under key 8211 is polled until it names the
        // chosen network.
        TestEnv.waitFor("camera joined", () -> "HomeNet-Guest".equals(new JSONObject(DeviceSim.param(FRONT_YARD, 8211)).getString("ssid")));
        BCamera cam = camera(FRONT_YARD);
        // Advances the main looper by six seconds so delayed main-thread work queued after the
        // join runs before the wait for status 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TestEnv.waitFor("reconnected", () -> cam.getStatus() == 100);
    }

    @Test
    public void alarmSwitchesSensitivityAndClearTimeAreSaved() throws Exception {
        // HALL_360 is stored as type 3; settings row 3 opens its alarm page.
        Activity alarm = page(settingsOf(HALL_360, "hall360", 3), 3);
        // Waiting for the clear time of 30 means the alarm parameters have reached the page before
        // the switches are read.
        TestEnv.waitFor("alarm settings", () -> "30".equals(text(alarm, R.id.clear_time_et)));
        assertTrue(checked(alarm, R.id.move_cb));
        assertEquals(alarm.getString(R.string.setting_alerm_audio_levelmiddle), text(alarm, R.id.move_strong_tv));
        assertFalse(checked(alarm, R.id.io_cb) || checked(alarm, R.id.voice_cb) || checked(alarm, R.id.pir_cb)
                || checked(alarm, R.id.mail_cb));
        assertTrue(checked(alarm, R.id.record_cb));

        // Each click toggles its box, turning on PIR, mail and the input alarm.
        alarm.findViewById(R.id.pir_cb).performClick();
        alarm.findViewById(R.id.mail_cb).performClick();
        alarm.findViewById(R.id.io_cb).performClick();
        // Opens the motion sensitivity picker; pick(0) takes the first wheel row, shown as high
        // and stored as motion_sensitivity 10.
        alarm.findViewById(R.id.move_strong_view).performClick();
        pick(0);
        assertEquals(alarm.getString(R.string.setting_alerm_audio_levelhigh), text(alarm, R.id.move_strong_tv));
        // Picking row 3 for sound sensitivity also ticks the sound box, and it is later stored as
        // alarm_audio 3.
        alarm.findViewById(R.id.voice_strong_view).performClick();
        pick(3);
        assertTrue(checked(alarm, R.id.voice_cb));
        // Tries empty, below-range and above-range clear times: 121 gets the first toast, while ""
        // and 5 get the second.
        for (String bad : new String[] {"", "5", "121"}) {
            type(alarm, R.id.clear_time_et, bad);
            alarm.findViewById(R.id.done_btn).performClick();
            assertEquals(alarm.getString(bad.equals("121") ? R.string.setting_alarm_time_clear_toast1
                    : R.string.setting_alarm_time_clear_toast2), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused saves reached the camera, which still holds 30.
        assertEquals(30, new JSONObject(DeviceSim.param(HALL_360, 8216)).getInt("alarmcleartime"));
        type(alarm, R.id.clear_time_et, "60");
        alarm.findViewById(R.id.done_btn).performClick();

        TestEnv.waitFor("saved", alarm::isFinishing);
        assertEquals(alarm.getString(R.string.setting_set_suc), ShadowToast.getTextOfLatestToast());
        JSONObject a = new JSONObject(DeviceSim.param(HALL_360, 8216));
        // Joins every stored alarm field into one string so a single assertion shows all of them;
        // linkage stays 0 although the input alarm was turned on.
        assertEquals("motion 10, input 1, linkage 0, record 1, sound 3, PIR 1, mail 1, clear 60",
                String.format(Locale.US, "motion %d, input %d, linkage %d, record %d, sound %d, PIR %d, mail %d, clear %d",
                        a.getInt("motion_sensitivity"), a.getInt("input_armed"), a.getInt("iolinkage"), a.getInt("record"),
                        a.getInt("alarm_audio"), a.getInt("pirenable"), a.getInt("mail"), a.getInt("alarmcleartime")));
    }

    @Test
    public void alarmScheduleIsShownAndSaved() throws Exception {
        Activity alarm = page(settingsOf(HALL_360, "hall360", 3), 3);
        // Opens the alarm schedule from the alarm page; until then waits for all seven day rows to
        // be laid out.
        alarm.findViewById(R.id.alarm_time_set_view).performClick();
        Activity schedule = opened();
        RecyclerView days = until("seven days", schedule);
        // Row 0 is Sunday, and each day defaults to the whole day.
        assertEquals("Sunday 00:00-23:59", day(days, 0));
        // Sets row 1, Monday, to 08:30-17:00; range later reads day index 1 of key 10049.
        editDay(days, 1, "08", "30", "17", "00");
        schedule.findViewById(R.id.time_done_item).performClick();

        // The schedule page is already finishing right after done, so the camera's copy is awaited
        // afterwards.
        assertTrue(schedule.isFinishing());
        TestEnv.waitFor("camera schedule", () -> "08:30-17:00".equals(range(HALL_360, 10049, 1)));
        // Tuesday keeps the full day, showing that only the edited day changed.
        assertEquals("00:00-23:59", range(HALL_360, 10049, 2));
    }

    @Test
    public void sdCardShowsSizeAndStateAndSavesRecordSettings() throws Exception {
        // Settings row 4 opens the SD card page.
        Activity sd = page(settingsOf(FRONT_YARD, "yard2024", 1), 4);
        TestEnv.waitFor("card", () -> "30436M".equals(text(sd, R.id.capacity_tv)));
        assertEquals(sd.getString(R.string.setting_dcard_status1), text(sd, R.id.sdcard_status_tv));
        assertEquals("10", text(sd, R.id.record_time_len_et));
        assertTrue(checked(sd, R.id.record_fg_cb) && checked(sd, R.id.record_voice_cb));
        assertFalse(checked(sd, R.id.record_time_cb));
        // Turns sound recording off and timed recording on; these are stored under key 8225 as
        // record_audio 0 and time_schedule_enable 1.
        sd.findViewById(R.id.record_voice_cb).performClick();
        sd.findViewById(R.id.record_time_cb).performClick();
        sd.findViewById(R.id.done_btn).performClick();

        TestEnv.waitFor("saved", sd::isFinishing);
        assertEquals(sd.getString(R.string.setting_set_suc), ShadowToast.getTextOfLatestToast());
        JSONObject card = new JSONObject(DeviceSim.param(FRONT_YARD, 8225));
        assertEquals(0, card.getInt("record_audio"));
        assertEquals(1, card.getInt("time_schedule_enable"));
    }

    /** The format is answered under its own key 8228; a later Save must still close the page. */
    @Test
    public void sdCardFormatsAfterTheConfirmDialogAndSavesAfterwards() throws Exception {
        Activity sd = page(settingsOf(FRONT_YARD, "yard2024", 1), 4);
        TestEnv.waitFor("card", () -> "30436M".equals(text(sd, R.id.capacity_tv)));
        // Format first shows a confirmation dialog, whose message is checked before it is
        // accepted.
        sd.findViewById(R.id.format_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(sd.getString(R.string.setting_sdcard_format_toast_msg), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the progress dialog opened on confirming is showing before its
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The progress text is the format string filled with 60.
        assertEquals(String.format(sd.getString(R.string.setting_set_sd_format_show1), 60), text(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), R.id.progress_message_tv));
        // While formatting, the device reports sdcard_status 4 under key 8225.
        TestEnv.waitFor("formatting", () -> new JSONObject(DeviceSim.param(FRONT_YARD, 8225)).getInt("sdcard_status") == 4);

        // Runs 61 seconds of main-looper time, one more than the 60 shown, so the countdown ends
        // and its finishing toast appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(sd.getString(R.string.setting_sdcard_format_show2), ShadowToast.getTextOfLatestToast());
        TestEnv.waitFor("card ready", () -> sd.getString(R.string.setting_dcard_status1).equals(text(sd, R.id.sdcard_status_tv)));
        // Unticks record cover after the format; saving must still finish the page, and
        // record_cover is then stored as 0.
        sd.findViewById(R.id.record_fg_cb).performClick();
        sd.findViewById(R.id.done_btn).performClick();
        TestEnv.waitFor("saved", sd::isFinishing);
        assertEquals(0, new JSONObject(DeviceSim.param(FRONT_YARD, 8225)).getInt("record_cover"));
    }

    @Test
    public void recordScheduleIsShownAndSavedAndABadRangeIsRefused() throws Exception {
        Activity sd = page(settingsOf(FRONT_YARD, "yard2024", 1), 4);
        TestEnv.waitFor("card", () -> "30436M".equals(text(sd, R.id.capacity_tv)));
        // The record schedule opens from the SD card page with its own title and is stored under
        // key 32769 instead of 10049.
        sd.findViewById(R.id.record_tiems_set_view).performClick();
        Activity schedule = opened();
        RecyclerView days = until("seven days", schedule);
        assertEquals(schedule.getString(R.string.setting_record_time_title), text(schedule, R.id.title_tv));
        // Row 3, Wednesday, ends before it starts; this is refused with the day name before the
        // toast text, and the page stays open.
        editDay(days, 3, "18", "00", "07", "00");
        schedule.findViewById(R.id.time_done_item).performClick();
        assertEquals("Wednesday:" + schedule.getString(R.string.end_less_start_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(schedule.isFinishing());

        // Repairs Wednesday and edits Saturday, then clicks Saturday's label, which puts that row
        // back to 00:00-23:59 as the next assertion shows.
        editDay(days, 3, "07", "00", "18", "00");
        editDay(days, 6, "08", "00", "12", "00");
        days.getChildAt(6).findViewById(R.id.week_tv).performClick();
        assertEquals("Saturday 00:00-23:59", day(days, 6));
        schedule.findViewById(R.id.time_done_item).performClick();
        assertTrue(schedule.isFinishing());
        TestEnv.waitFor("camera schedule", () -> "07:00-18:00".equals(range(FRONT_YARD, 32769, 3)));
        assertEquals("00:00-23:59", range(FRONT_YARD, 32769, 6));
    }

    @Test
    public void timeShowsTheCameraClockAndSetsThePhoneTime() throws Exception {
        // Settings row 5 opens the time page.
        Activity time = page(settingsOf(FRONT_YARD, "yard2024", 1), 5);
        // Set after the page opens but before sync, so the sync sends GMT+08:00.
        phoneIn("GMT+08:00");
        TestEnv.waitFor("clock", () -> !text(time, R.id.cam_time_tv).isEmpty());
        JSONObject clock = new JSONObject(DeviceSim.param(FRONT_YARD, 8214));
        SimpleDateFormat wall = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        wall.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Parses the shown wall time as GMT so it can be compared with the camera's epoch seconds
        // shifted by its zone.
        long shown = wall.parse(text(time, R.id.cam_time_tv)).getTime() / 1000;
        // The zone is stored as seconds with the sign reversed, so local wall time is now minus
        // zone. For example, now 1000000 and zone -28800 give 1028800. Five seconds allows for
        // time passing between the read and this check.
        assertTrue(Math.abs(clock.getLong("now") - clock.getInt("timezone") - shown) < 5);
        // CameraContants.getTimeZone turns the stored zone into the label the page shows.
        assertEquals(CameraContants.getTimeZone(clock.getInt("timezone")), text(time, R.id.time_zone_tv));
        time.findViewById(R.id.sync_btn).performClick();

        TestEnv.waitFor("set", time::isFinishing);
        assertEquals(time.getString(R.string.setting_set_suc), ShadowToast.getTextOfLatestToast());
        clock = new JSONObject(DeviceSim.param(FRONT_YARD, 8214));
        assertEquals(-28800, clock.getInt("timezone"));
        // After sync, the camera clock matches the phone clock within 5 seconds.
        assertTrue(Math.abs(clock.getLong("now") - System.currentTimeMillis() / 1000) < 5);
    }

    @Test
    public void mailSettingsAreShownAndSaved() throws Exception {
        // Settings row 6 opens the mail page; its fields are label and edit-box pairs that
        // mailField finds by label, and null means they are not built yet.
        Activity mail = page(settingsOf(FRONT_YARD, "yard2024", 1), 6);
        TestEnv.waitFor("mail fields", () -> mailField(mail, "port") != null);
        assertEquals("25", mailField(mail, "port").getText().toString());
        mailField(mail, "svr").setText("smtp.example.org");
        mailField(mail, "port").setText("465");
        mailField(mail, "receiver1").setText("me@example.org");
        mail.findViewById(R.id.done_btn).performClick();

        TestEnv.waitFor("saved", mail::isFinishing);
        assertEquals(mail.getString(R.string.setting_set_suc), ShadowToast.getTextOfLatestToast());
        JSONObject m = new JSONObject(DeviceSim.param(FRONT_YARD, 8201));
        // port is read with get, so the check passes whether the device stores it as a number or
        // as text.
        assertEquals("smtp.example.org 465 me@example.org", m.getString("svr") + " " + m.get("port") + " " + m.getString("receiver1"));
    }

    @Test
    public void doorbellLanguageBuzzerAndLights() throws Exception {
        // FRONT_DOOR is stored as type 2 under the user account; settings row 7 opens its page
        // with the language list, buzzer switch and light buttons.
        Activity other = page(settingsOf(FRONT_DOOR, "user", 2), 7);
        ListView lan = other.findViewById(R.id.lan_view);
        // Waits until both languages are listed, row 1 is marked and the light row is visible,
        // since these arrive separately.
        TestEnv.waitFor("language and buzzer", () -> lan.getChildCount() == 2 && checked(lan.getChildAt(1), R.id.lan_selected_rb)
                && other.findViewById(R.id.led_view).getVisibility() == View.VISIBLE);
        assertEquals("English", text(lan.getChildAt(1), R.id.lan_name_txt));
        assertTrue(checked(other, R.id.led_switch_cb));
        // The light buttons act on the device at once, without Save.
        other.findViewById(R.id.blue_btn).performClick();
        TestEnv.waitFor("blue light", () -> DeviceSim.led(FRONT_DOOR) == 1);
        other.findViewById(R.id.close_btn).performClick();
        TestEnv.waitFor("light off", () -> DeviceSim.led(FRONT_DOOR) == 0);

        // Picks row 0 of the language list, which is stored as language 0 after saving.
        lan.performItemClick(lan.getChildAt(0), 0, 0);
        TestEnv.waitFor("Chinese marked", () -> checked(lan.getChildAt(0), R.id.lan_selected_rb) && !checked(lan.getChildAt(1), R.id.lan_selected_rb));
        // Unticks the buzzer switch; key 10046 is polled separately because its value may land
        // after the page has finished.
        other.findViewById(R.id.led_switch_cb).performClick();
        other.findViewById(R.id.done_btn).performClick();
        TestEnv.waitFor("saved", other::isFinishing);
        assertEquals(other.getString(R.string.setting_set_suc), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new JSONObject(DeviceSim.param(FRONT_DOOR, 10012)).getInt("language"));
        TestEnv.waitFor("buzzer off", () -> new JSONObject(DeviceSim.param(FRONT_DOOR, 10046)).getInt("buzzer") == 0);
    }

    // ---- rules ----

    /** Each refused entry gets the code's message and leaves the camera's accounts as they were. */
    @Test
    public void userEntriesThatAreRefusedOrNeedConfirming() throws Exception {
        // Settings row 1 opens the user page; the admin password field showing yard2024 means the
        // account reply has filled it.
        Activity user = page(settingsOf(FRONT_YARD, "yard2024", 1), 1);
        TestEnv.waitFor("accounts", () -> "yard2024".equals(text(user, R.id.admin_passswd_et)));
        // Each row holds an admin name, an admin password, an operator name and the toast expected
        // for that entry.
        Object[][] refused = {
                {"", "yard2024", "user", R.string.setting_admin_username_toast},
                {"boss", "", "user", R.string.setting_admin_passwd_toast},
                {"boss@home", "Yard2025", "user", R.string.setting_user_name_char_toast},
                {"boss", "Yard2025", "boss", R.string.setting_user_optera_namesame_toast},
                {"boss", "Yard2025", "Admin", R.string.setting_user_optera_admin_toast}};
        for (Object[] c : refused) {
            fill(user, (String) c[0], (String) c[1], (String) c[2]);
            assertEquals(user.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
        }
        // Weak passwords ask for confirmation instead of being refused; the negative button
        // cancels each one.
        String weak = user.getString(R.string.setting_admin_passwd_toast1) + user.getString(R.string.setting_admin_passwd_toast2);
        for (String pwd : new String[] {"12345678", "abc"}) {
            fill(user, "boss", pwd, "user");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(weak, shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Gives queued work time through TestEnv.run(300) before checking that the page is still
        // open and nothing was saved.
        TestEnv.run(300);
        assertFalse(user.isFinishing());
        JSONObject accounts = new JSONObject(DeviceSim.param(FRONT_YARD, 8195));
        assertEquals("admin/yard2024 user/user", accounts.getString("user3") + "/" + accounts.getString("pwd3") + " "
                + accounts.getString("user2") + "/" + accounts.getString("pwd2"));
    }

    // ---- helpers ----

    private BCamera startWith(String devID, String pwd, int type) throws Exception {
        // Password "user" is stored under user name "user", and any other password under "admin".
        TestEnv.storeCamera(devID, pwd.equals("user") ? "user" : "admin", pwd, type);
        app = TestEnv.startApp().get();
        // Polls until the camera is registered, reports status 100 and its list row has a settings
        // button.
        TestEnv.waitFor("camera online", () -> camera(devID) != null && camera(devID).getStatus() == 100 && row(R.id.setting_btn) != null);
        return camera(devID);
    }

    /** The settings list of the camera, opened from its row of the camera list. */
    private Activity settingsOf(String devID, String pwd, int type) throws Exception {
        startWith(devID, pwd, type);
        row(R.id.setting_btn).performClick();
        return opened();
    }

    /** The page behind row position of the settings list. */
    private Activity page(Activity settings, int position) throws Exception {
        RecyclerView list = settings.findViewById(R.id.setting_list_view);
        // Scrolls first because a row that has not been laid out has no view holder to click.
        list.scrollToPosition(position);
        TestEnv.waitFor("settings row", () -> list.findViewHolderForAdapterPosition(position) != null);
        // Clicks the row's setting_item_fy view, not the item view itself.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.setting_item_fy).performClick();
        return opened();
    }

    /** The CommonActivity that the app just started, created as Android would. */
    private Activity opened() {
        // Skips started intents for other activities until one targets CommonActivity, since every
        // settings page is a CommonActivity chosen by its extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!CommonActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // setup takes the activity through create, start and resume with the captured intent, so
        // the page reads the same extras the app sent.
        ActivityController<CommonActivity> screen = Robolectric.buildActivity(CommonActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * The phone's time zone; set once Robolectric's AlarmManager shadow has taken the starting zone,
     * which it restores after the test.
     */
    private static void phoneIn(String zone) {
        TestEnv.context().getSystemService(Context.ALARM_SERVICE);
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
    }

    private static BCamera camera(String devID) {
        // Returns null until the app's camera manager has registered devID, which startWith polls
        // for.
        return CameraManager.getDeviceManager(TestEnv.context()).getCamera(devID);
    }

    private View row(int id) {
        ViewGroup list = app.findViewById(R.id.device_list_view);
        // Reads only the first row, the single camera started; it returns null while the list is
        // empty so waits can poll it.
        return list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(id);
    }

    private static RecyclerView until(String what, Activity schedule) throws Exception {
        RecyclerView days = schedule.findViewById(R.id.time_list_view);
        // On the tall default screen, all seven day rows are laid out at once.
        TestEnv.waitFor(what, () -> days.getChildCount() == 7);
        return days;
    }

    private static <T extends View> T find(Object parent, int id) {
        // Accepts either an activity or a view, so helpers can search a page, a list row or a
        // popup's content.
        return parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
    }

    private static String text(Object parent, int id) {
        return ((TextView) find(parent, id)).getText().toString();
    }

    private static boolean checked(Object parent, int id) {
        return ((CompoundButton) find(parent, id)).isChecked();
    }

    private static void type(Object parent, int id, String s) {
        ((EditText) find(parent, id)).setText(s);
    }

    /**
     * Types admin name, admin password and operator name in that order, then presses done.
     */
    private static void fill(Activity user, String admin, String pwd, String opt) {
        type(user, R.id.admin_username_et, admin);
        type(user, R.id.admin_passswd_et, pwd);
        type(user, R.id.optusername_et, opt);
        user.findViewById(R.id.done_btn).performClick();
    }

    private static String day(RecyclerView days, int i) {
        View r = days.getChildAt(i);
        // Formats a row as its day label followed by HH:MM-HH:MM, for example "Sunday
        // 00:00-23:59".
        return text(r, R.id.week_tv) + " " + text(r, R.id.start_hour) + ":" + text(r, R.id.start_min) + "-"
                + text(r, R.id.end_hour) + ":" + text(r, R.id.end_min);
    }

    private static void editDay(RecyclerView days, int i, String sh, String sm, String eh, String em) {
        // Uses child position, which equals the day only when every row is laid out from the top.
        View r = days.getChildAt(i);
        type(r, R.id.start_hour, sh);
        type(r, R.id.start_min, sm);
        type(r, R.id.end_hour, eh);
        type(r, R.id.end_min, em);
    }

    /** The first time range of a weekday in the camera's schedule (key 10049 or 32769). */
    private static String range(String devID, int key, int day) throws Exception {
        // The parameter is a JSON array indexed by day, each holding ranges; only entry 0 is
        // formatted, with two-digit fields.
        JSONObject r = new JSONArray(DeviceSim.param(devID, key)).getJSONArray(day).getJSONObject(0);
        return String.format(Locale.US, "%02d:%02d-%02d:%02d", r.getInt("starthour"), r.getInt("startmin"),
                r.getInt("endhour"), r.getInt("endmin"));
    }

    /** Turns the open picker's wheel to row and presses its submit button. */
    private static void pick(int row) {
        // The picker is taken to be the most recently shown dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        List<View> all = new ArrayList<>();
        collect(root, all);
        String ok = root.getContext().getString(R.string.dialog_ok_lable);
        // Sets every NumberPicker in the dialog to row, then clicks every button whose text equals
        // the OK label.
        for (View v : all) {
            if (v instanceof NumberPicker) {
                ((NumberPicker) v).setValue(row);
            }
        }
        for (View v : all) {
            if (v instanceof Button && ok.contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
    }

    private static void collect(View v, List<View> out) {
        // Adds the parent before its children, depth first, so all views of the dialog are
        // gathered.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The edit box that follows the label key on the mail page. */
    private static EditText mailField(Activity mail, String key) {
        ViewGroup fields = mail.findViewById(R.id.mail_field_view);
        // Stops one short of the end because a label needs an edit box after it.
        for (int i = 0; i + 1 < fields.getChildCount(); i++) {
            if (key.contentEquals(((TextView) fields.getChildAt(i)).getText())) {
                return (EditText) fields.getChildAt(i + 1);
            }
        }
        return null;
    }

    /** On a short screen rows are reused while the week scrolls: an edit reaches its own day only, and a day off saves. */
    @Test
    @Config(qualifiers = "h300dp")
    public void aScrolledScheduleSavesTheEditedDayOnlyAndADayOff() throws Exception {
        Activity alarm = page(settingsOf(HALL_360, "hall360", 3), 3);
        alarm.findViewById(R.id.alarm_time_set_view).performClick();
        Activity schedule = opened();
        RecyclerView days = schedule.findViewById(R.id.time_list_view);
        // Waits for the adapter to hold seven days, while the 300dp screen lays out fewer rows, as
        // the next line checks.
        TestEnv.waitFor("the week", () -> days.getChildCount() > 0 && days.getAdapter().getItemCount() == 7);
        assertTrue(days.getChildCount() < 7);
        // Scrolls by one row height at a time, at most seven times, until Saturday's holder
        // exists.
        for (int i = 0; i < 7 && days.findViewHolderForAdapterPosition(6) == null; i++) {
            days.scrollBy(0, days.getChildAt(0).getHeight());
            shadowOf(Looper.getMainLooper()).idle();
        }
        View saturday = days.findViewHolderForAdapterPosition(6).itemView;
        type(saturday, R.id.start_hour, "08");
        // The emptied end minute leaves Saturday's stored 59, as the saved 08:30-23:59 shows.
        type(saturday, R.id.end_min, "");
        type(saturday, R.id.start_min, "30");
        // Clicking Friday's label from its full-day default saves Friday as 00:00-00:00.
        days.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.week_tv).performClick();
        schedule.findViewById(R.id.time_done_item).performClick();

        assertTrue(schedule.isFinishing());
        TestEnv.waitFor("camera schedule", () -> "08:30-23:59".equals(range(HALL_360, 10049, 6)));
        assertEquals("00:00-00:00", range(HALL_360, 10049, 5));
        // Sunday to Thursday keep the full day, although their rows were reused while scrolling.
        for (int i = 0; i < 5; i++) {
            assertEquals("00:00-23:59", range(HALL_360, 10049, i));
        }
    }

    /** The spare schedule view, built on a page of its own: its all-week button and each day's edits. */
    @Test
    @Config(qualifiers = "h300dp")
    public void theSpareScheduleViewSelectsTheWeekAndKeepsEachDay() throws Exception {
        // A plain activity hosts the view outside the app's pages.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        RecordTimeSetView_copy view = new RecordTimeSetView_copy(page);
        page.setContentView(view);
        List<RecordRowBean> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Each of the seven days starts with the single range 00:00-23:59.
            week.add(new RecordRowBean(i, new ArrayList<>(Arrays.asList(new TimeItemBean(0, 0, 23, 59)))));
        }
        view.addRecordList(week);
        // A one-element array lets the anonymous listener pass the JSON out to the test.
        String[] sent = new String[1];
        view.setRecordTimeOnClicListener(new RecordTimeSetView_copy.OnRecordTimeOnClicListener() {
            public void cancel() {
            }

            public void timeDone(List<RecordRowBean> timeList, String timeJson) {
                sent[0] = timeJson;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView days = page.findViewById(R.id.time_list_view);
        for (int i = 0; i < 7 && days.findViewHolderForAdapterPosition(6) == null; i++) {
            days.scrollBy(0, days.getChildAt(0).getHeight());
            shadowOf(Looper.getMainLooper()).idle();
        }
        days.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.week_tv).performClick();
        // The all-week button comes after Friday is turned off; the result then expects every day
        // to be full except Saturday's later 08 start.
        page.findViewById(R.id.all_week_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(days.findViewHolderForAdapterPosition(6).itemView, R.id.start_hour, "08");
        page.findViewById(R.id.time_done_item).performClick();

        // The JSON given to timeDone holds one array per day; Saturday must read 08:00-23:59 and
        // the rest 00:00-23:59.
        JSONArray times = new JSONArray(sent[0]);
        for (int i = 0; i < 7; i++) {
            JSONObject day = times.getJSONArray(i).getJSONObject(0);
            assertEquals((i == 6 ? "08" : "00") + ":00-23:59", String.format(Locale.US, "%02d:%02d-%02d:%02d",
                    day.getInt("starthour"), day.getInt("startmin"), day.getInt("endhour"), day.getInt("endmin")));
        }
    }

    @Test
    public void alarmAndInfoPagesOfACameraNotInTheListOpen() throws Exception {
        startWith(FRONT_YARD, "yard2024", 1);
        for (Class<?> page : new Class<?>[] {Setting_AlarmFragment.class, Setting_CameraInfoFragment.class}) {
            // Neither page class is given a stored camera: the ID matches none, and the class name
            // and ID travel in the extras CommonActivity reads.
            Intent intent = new Intent(TestEnv.context(), CommonActivity.class).putExtra(BaseFragment.ACTIVITY_PARAM, page.getName())
                    .putExtra(BaseFragment.FRAGMENT_PARAM, "SIM-999999-ZZZZZ");
            ActivityController<CommonActivity> screen = Robolectric.buildActivity(CommonActivity.class, intent).setup();
            screens.add(screen);
            // Each page must stay open instead of finishing.
            assertFalse(screen.get().isFinishing());
        }
    }

    @Test
    public void aLanguageOutsideTheListStillLetsARowBePicked() throws Exception {
        startWith(FRONT_DOOR, "user", 2);
        // Sets language 2, beyond the two listed rows; it is written under key 10011 and read back
        // from 10012.
        camera(FRONT_DOOR).setCameraParam(10011, "{\"language\":2}");
        TestEnv.waitFor("language 2", () -> new JSONObject(DeviceSim.param(FRONT_DOOR, 10012)).getInt("language") == 2);
        row(R.id.setting_btn).performClick();
        Activity other = page(opened(), 7);
        ListView lan = other.findViewById(R.id.lan_view);
        TestEnv.waitFor("language and buzzer", () -> lan.getChildCount() == 2 && other.findViewById(R.id.led_view).getVisibility() == View.VISIBLE);
        lan.performItemClick(lan.getChildAt(0), 0, 0);
        // Picking row 0 must still mark it, even though the stored language matched no row.
        TestEnv.waitFor("Chinese marked", () -> checked(lan.getChildAt(0), R.id.lan_selected_rb));
    }
}
