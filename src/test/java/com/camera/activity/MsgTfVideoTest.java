/*
 * Drives the SD-card tab of the messages screen under Robolectric. Each test stores a camera,
 * opens its card page through cardPage, and taps a recording through choose to download it or to
 * start one of the card players. The player tests build each activity from the intent that the tap
 * started. They read the seek bar in units of 64 per second and step the clock with run between
 * checks. hall360WithACard rewrites the simulated LAN so the 360 camera has a card, and tearDown
 * clears the device.lan property it set. The fragment's static isDownLoading flag is read to tell
 * when a download has ended.
 */
package com.camera.activity;

import static com.fentevex.TestEnv.waitFor;
import static com.fentevex.TestEnv.run;
import static com.camera.activity.MsgActivityTest.count;
import static com.camera.activity.MsgActivityTest.openMessages;
import static com.camera.activity.MsgActivityTest.page;
import static com.camera.activity.MsgActivityTest.rows;
import static com.camera.activity.MsgActivityTest.started;
import static com.camera.activity.MsgActivityTest.text;
import static com.fentevex.TestEnv.FRONT_YARD;
import static com.fentevex.TestEnv.HALL_360;
import static com.fentevex.TestEnv.context;
import static com.fentevex.TestEnv.storeCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.camera.fragment.MainActivity;
import com.camera.fragment.Msg_TfVideoFragment;
import com.camera.utils.FileHelper;
import com.fentevex.R;
import com.fentevex.TestEnv;
import com.fentevex.stub.DeviceSim;
import com.renretia.camManager.CameraEvent;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;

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

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The SD-card videos page: a day's recordings, downloading them, and the card players. */
@RunWith(RobolectricTestRunner.class)
public class MsgTfVideoTest {
    /**
     * Set by the first cardPage call of a test and reused by later calls, so a second camera's
     * page opens in the same running app.
     */
    private MainActivity app;

    @Before
    public void setUp() throws Exception {
        MsgActivityTest.fresh();
    }

    @After
    public void tearDown() {
        // Only hall360WithACard sets this property; clearing it keeps the rewritten LAN file away
        // from the next test.
        System.clearProperty("device.lan");
    }

    /** Opens the camera's SD-card page (starting the app first) and waits for today's recordings. */
    private RecyclerView cardPage(String name, int recordings) throws Exception {
        if (app == null) {
            app = TestEnv.startApp().get();
        }
        MsgActivity msg = openMessages(app, name);
        msg.findViewById(R.id.msg_tab_tf).performClick();
        RecyclerView list = (RecyclerView) page(msg).findViewById(R.id.tf_list_view);
        // The count must match exactly, so a page showing more or fewer recordings for today keeps
        // the test waiting instead of passing.
        waitFor("today's recordings", () -> count(list) == recordings);
        return list;
    }

    /** Taps a recording and picks play or download in the window that comes up. */
    private static void choose(View row, int button) {
        row.findViewById(R.id.img_item).performClick();
        // The play or download choice appears as a popup window, so it is reached as the
        // application's latest popup; a tap that opens none makes this line fail.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    @Test
    public void recordingsOfTheDayDownloadWithProgressOrCancel() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        RecyclerView list = cardPage("Front yard", 2);
        List<View> rows = rows(list);
        // Row 0 is the 00:45 plain card video and row 1 the 00:20 clip of the 433 alarm; the
        // download_item label names each one's type until a download runs.
        assertEquals("00:45", text(rows.get(0), R.id.time2_item));
        assertEquals(context().getString(R.string.type_tf_video), text(rows.get(0), R.id.download_item));
        assertEquals("00:20", text(rows.get(1), R.id.time2_item));
        assertEquals(context().getString(R.string.record_alarm_433), text(rows.get(1), R.id.download_item));

        // The 433 alarm's clip downloads with its progress shown, into a video on the phone.
        choose(rows.get(1), R.id.download_btn);
        // Removing the number placeholder leaves only the fixed prefix of the downloading text, so
        // any percentage matches.
        String downloading = context().getString(R.string.common_downloading).replace("%d", "");
        waitFor("progress shown", () -> text(rows(list).get(1), R.id.download_item).startsWith(downloading)
                && rows(list).get(1).findViewById(R.id.cancel_download_btn).getVisibility() == View.VISIBLE);
        // Both conditions are needed, since the label returning to its type alone would also match
        // a cancelled download.
        waitFor("download done", () -> !Msg_TfVideoFragment.isDownLoading
                && context().getString(R.string.record_alarm_433).equals(text(rows(list).get(1), R.id.download_item)));
        // The finished clip is stored as a local message marked tf_download, whose path lies in
        // the phone's video folder and names a non-empty file.
        List<MessageBean> local = MessageDao.getInstance(context()).queryMessage(FRONT_YARD, 2);
        assertEquals("tf_download", local.get(0).getMessage());
        assertTrue(local.get(0).getLocalPath().startsWith(FileHelper.VIDEO_PATH));
        assertTrue(new File(local.get(0).getLocalPath()).length() > 0);

        // The other one is cancelled halfway: nothing of it is kept.
        choose(rows(list).get(0), R.id.download_btn);
        waitFor("second download under way", () -> rows(list).get(0).findViewById(R.id.cancel_download_btn).getVisibility() == View.VISIBLE);
        rows(list).get(0).findViewById(R.id.cancel_download_btn).performClick();
        waitFor("download cancelled", () -> context().getString(R.string.type_tf_video).equals(text(rows(list).get(0), R.id.download_item)));
        assertFalse(Msg_TfVideoFragment.isDownLoading);
        // The folder still holds only the first download and the store its one entry, so the
        // cancelled transfer left neither a partial file nor a record.
        assertEquals(1, new File(FileHelper.VIDEO_PATH).list().length);
        assertEquals(1, MessageDao.getInstance(context()).queryMessage(FRONT_YARD, 2).size());
    }

    @Test
    public void aRecordingPlaysPausesSeeksAndGoesOnToTheNext() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        RecyclerView list = cardPage("Front yard", 2);
        choose(rows(list).get(1), R.id.play_btn);
        // The tap only starts an intent; the player is built from that intent here, as the system
        // would do it.
        CameraPlayTfVideoActivity player = Robolectric.buildActivity(CameraPlayTfVideoActivity.class,
                started(app, CameraPlayTfVideoActivity.class)).setup().get();
        SeekBar bar = (SeekBar) player.findViewById(R.id.play_record_seekbar);
        // Playing means the status text is hidden and at least one second, 64 units, has passed.
        waitFor("00:20 playing", () -> player.findViewById(R.id.camera_status_txt).getVisibility() == View.GONE
                && bar.getProgress() >= 64);
        // The clip is 15 seconds long, so the maximum is 15 * 64 = 960.
        assertEquals(15 * 64, bar.getMax());

        // Paused it stays put; resumed it goes on from there.
        player.findViewById(R.id.pause_btn).performClick();
        int paused = bar.getProgress();
        // Two seconds on the clock without movement shows that pause holds the position, not only
        // the button state.
        run(2000);
        assertEquals(paused, bar.getProgress());
        player.findViewById(R.id.pause_btn).performClick();
        // 128 units is two more seconds counted from the paused position, so playback resumed
        // where it stopped.
        waitFor("playing on", () -> bar.getProgress() >= paused + 128);

        // Dragging the thumb to 12 s plays from there.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener calls are made by hand in the order a real drag makes them, with time
        // passing while the thumb is held.
        seek.onStartTrackingTouch(bar);
        run(1500);
        bar.setProgress(12 * 64);
        seek.onStopTrackingTouch(bar);
        // The thumb is set to 12 * 64 = 768; reaching 13 * 64 = 832 means a further second played
        // from the new spot.
        waitFor("playing from 12 s", () -> bar.getProgress() >= 13 * 64);

        // The other file of the day, picked in the list, plays from its start.
        ListView files = (ListView) player.findViewById(R.id.record_list_item);
        assertEquals(2, files.getCount());
        // Item 0 is the 00:45 recording, whose 20 seconds give a maximum of 1280; a progress below
        // 640 shows it started near its beginning.
        files.performItemClick(files.getChildAt(0), 0, 0);
        waitFor("00:45 playing", () -> bar.getMax() == 20 * 64 && bar.getProgress() > 0 && bar.getProgress() < 10 * 64);
    }

    @Test
    public void aRecordingOfA360CameraPlaysInThe360Player() throws Exception {
        // Runs before storeCamera, since it ends with TestEnv.reset.
        hall360WithACard();
        storeCamera(HALL_360, "admin", "hall360", 3);

        RecyclerView list = cardPage("Hall 360", 1);
        choose(rows(list).get(0), R.id.play_btn);
        CameraPlayTfforQJActivity player = Robolectric.buildActivity(CameraPlayTfforQJActivity.class,
                started(app, CameraPlayTfforQJActivity.class)).setup().get();
        // The system hands the 360 view its surface.
        TextureView view = (TextureView) player.findViewById(R.id.id_textureview);
        // Robolectric does not deliver this callback by itself, so the listener is handed a new
        // 640 by 640 SurfaceTexture directly.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 640);
        SeekBar bar = (SeekBar) player.findViewById(R.id.play_record_seekbar);
        // The maximum already reflects the 15-second recording that hall360WithACard put on the
        // card.
        assertEquals(15 * 64, bar.getMax());
        waitFor("playing in the 360 player", () -> player.findViewById(R.id.camera_status_txt).getVisibility() == View.GONE
                && bar.getProgress() >= 64);

        // Paused it stays put; resumed, its position moves on again.
        player.findViewById(R.id.pause_btn).performClick();
        int paused = bar.getProgress();
        run(2000);
        assertEquals(paused, bar.getProgress());
        player.findViewById(R.id.pause_btn).performClick();
        waitFor("playing on", () -> bar.getProgress() >= paused + 128);
    }

    /** The simulated LAN with a card in Hall 360 holding one recording of today. */
    private static void hall360WithACard() throws Exception {
        // Starts from the shared LAN description and changes only the HALL_360 entry in memory,
        // leaving the source file as it is.
        JSONObject lan = new JSONObject(new String(Files.readAllBytes(new File("stubs/device/cameras.json").toPath()), "UTF-8"));
        JSONArray cams = lan.getJSONArray("cameras");
        for (int i = 0; i < cams.length(); i++) {
            if (HALL_360.equals(cams.getJSONObject(i).getString("id"))) {
                // Gives the camera a non-zero card size in its params entry keyed 8225, plus one
                // recording of today lasting 15 seconds, so its card page shows one row.
                cams.getJSONObject(i).getJSONObject("params").getJSONObject("8225").put("sdcard_totalsize", 30436);
                cams.getJSONObject(i).put("sdcard", new JSONArray("[{daysAgo: 0, time: '00:15:00', seconds: 15, type: 1}]"));
            }
        }
        // The edited copy goes to a temporary file removed when the JVM exits; device.lan points
        // to it before TestEnv.reset is called.
        File data = File.createTempFile("lan", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), lan.toString().getBytes("UTF-8"));
        System.setProperty("device.lan", data.getPath());
        TestEnv.reset();
    }

    /** The small and full-screen clip players, on the Front yard recording that the tf player was given. */
    private static Intent clip(Intent tf, Class<?> player) throws Exception {
        // arrData holds the tf player's file list as a JSON array, and position picks the file it
        // plays, defaulting to 0; its path and size become the clip player's fileName and
        // recordSize extras.
        JSONObject file = new JSONArray(tf.getStringExtra("arrData")).getJSONObject(tf.getIntExtra("position", 0));
        return new Intent(context(), player).putExtra("camID", FRONT_YARD).putExtra("fileName", file.getString("path"))
                .putExtra("recordSize", file.getInt("size"));
    }

    /** Drags the thumb to the last second and lets the recording end; one tap on play then plays it from the start. */
    private static void playsAgainAfterTheEnd(ActivityController<? extends Activity> controller) throws Exception {
        Activity player = controller.get();
        SeekBar bar = (SeekBar) player.findViewById(R.id.play_record_seekbar);
        waitFor("playing", () -> bar.getProgress() >= 64);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        // Dropping the thumb one second, 64 units, before the maximum lets the end come quickly.
        bar.setProgress(bar.getMax() - 64);
        seek.onStopTrackingTouch(bar);
        // The end counts only when progress equals the maximum exactly.
        waitFor("the end", () -> bar.getProgress() == bar.getMax());
        run(1500);
        // After 1.5 s for the end to settle, the pause button acts as play; progress in the first
        // half shows playback began again from the start.
        player.findViewById(R.id.pause_btn).performClick();
        waitFor("playing again from the start", () -> bar.getProgress() > 0 && bar.getProgress() < bar.getMax() / 2);
        // Each player is torn down before the next one is built, so their playback on the card
        // does not overlap.
        controller.pause().stop().destroy();
    }

    @Test
    public void eachCardPlayerPlaysARecordingAgainWithOneTapAfterItsEnd() throws Exception {
        hall360WithACard();
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        storeCamera(HALL_360, "admin", "hall360", 3);
        // Row 1 is the 00:20 clip; its intent, read once, feeds the tf player directly and both
        // clip players through clip.
        choose(rows(cardPage("Front yard", 2)).get(1), R.id.play_btn);
        Intent tf = started(app, CameraPlayTfVideoActivity.class);
        playsAgainAfterTheEnd(Robolectric.buildActivity(CameraPlayTfVideoActivity.class, tf).setup());
        playsAgainAfterTheEnd(Robolectric.buildActivity(PlayRecordDialogActivity.class, clip(tf, PlayRecordDialogActivity.class)).setup());
        playsAgainAfterTheEnd(Robolectric.buildActivity(PlayRecordFullDialogActivity.class,
                clip(tf, PlayRecordFullDialogActivity.class)).setup());

        // This second cardPage call reuses the app started by the first.
        choose(rows(cardPage("Hall 360", 1)).get(0), R.id.play_btn);
        ActivityController<CameraPlayTfforQJActivity> qj = Robolectric.buildActivity(CameraPlayTfforQJActivity.class,
                started(app, CameraPlayTfforQJActivity.class)).setup();
        ((TextureView) qj.get().findViewById(R.id.id_textureview)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 640);
        playsAgainAfterTheEnd(qj);
    }

    @Test
    public void aTapOnTheFullScreenVideoTogglesItsControlsAndAPlayerClosedAsItStartsStaysSilent() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        choose(rows(cardPage("Front yard", 2)).get(1), R.id.play_btn);
        Intent tf = started(app, CameraPlayTfVideoActivity.class);
        ActivityController<PlayRecordFullDialogActivity> full = Robolectric.buildActivity(PlayRecordFullDialogActivity.class,
                clip(tf, PlayRecordFullDialogActivity.class)).setup();
        View video = full.get().findViewById(R.id.gls_view);
        View controls = full.get().findViewById(R.id.record_view);
        View window = full.get().getWindow().getDecorView();
        int[] at = new int[2];
        video.getLocationInWindow(at);
        // Each tap is a down then an up at one eighth of the view's width and half its height, in
        // window coordinates, sent through the decor view; the first tap hides the controls and
        // back button, the second shows them.
        for (int visibility : new int[]{View.GONE, View.VISIBLE}) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + video.getWidth() / 8f, at[1] + video.getHeight() / 2f, 0));
            }
            assertEquals(visibility, controls.getVisibility());
            assertEquals(visibility, full.get().findViewById(R.id.back_btn).getVisibility());
        }
        full.pause().stop().destroy();

        // Closed in its first second, or during the switch to another file, a player leaves the card silent.
        AtomicInteger positions = new AtomicInteger();
        // Counts every position report from the card, whichever player causes it.
        CameraManager.getDeviceManager(context()).registerEventListener(new CameraEvent() {
            @Override
            public void onRecordPlayPos(long camHandler, int pos) {
                positions.incrementAndGet();
            }
        });
        // Torn down straight after setup, within its first second of playing.
        Robolectric.buildActivity(PlayRecordFullDialogActivity.class, clip(tf, PlayRecordFullDialogActivity.class)).setup()
                .pause().stop().destroy();
        staysSilent(positions);
        ActivityController<CameraPlayTfVideoActivity> player = Robolectric.buildActivity(CameraPlayTfVideoActivity.class, tf).setup();
        SeekBar bar = (SeekBar) player.get().findViewById(R.id.play_record_seekbar);
        waitFor("playing", () -> bar.getProgress() >= 64);
        ListView files = (ListView) player.get().findViewById(R.id.record_list_item);
        // A switch to file 0 is started and the player is closed at once, during that switch.
        files.performItemClick(files.getChildAt(0), 0, 0);
        player.pause().stop().destroy();
        staysSilent(positions);
    }

    private static void staysSilent(AtomicInteger positions) throws Exception {
        // Reports already on their way get 300 ms to arrive and are then discarded; any report in
        // the next 2.5 s means playback still runs on the card.
        run(300);
        positions.set(0);
        run(2500);
        assertEquals(0, positions.get());
    }

    @Test
    public void anotherDayPickedRightAfterACancelShowsItsRecording() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        RecyclerView list = cardPage("Front yard", 2);
        choose(rows(list).get(1), R.id.download_btn);
        waitFor("download under way", () -> rows(list).get(1).findViewById(R.id.cancel_download_btn).getVisibility() == View.VISIBLE);
        rows(list).get(1).findViewById(R.id.cancel_download_btn).performClick();
        // Yesterday, picked at once, has one recording; the cancelled row's reset comes after it.
        View page = (View) list.getParent().getParent();
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.tf_calendar_ly)).getChildAt(1)).getChildAt(6).performClick();
        waitFor("yesterday's recording", () -> count(list) == 1);
        // The 1.5 s lets the cancelled row's reset run; yesterday's 02:10 row must still be shown
        // afterwards.
        run(1500);
        assertEquals("02:10", text(rows(list).get(0), R.id.time2_item));
    }

    @Test
    public void aDownloadThatNeverStartsEndsAndKeepsNothing() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        RecyclerView list = cardPage("Front yard", 2);
        // The camera drops off the network just before the tap, so the transfer never starts.
        DeviceSim.unplug(FRONT_YARD, 60000);
        choose(rows(list).get(1), R.id.download_btn);
        // The flag has to clear on its own, with no cancel tap.
        waitFor("download given up", () -> !Msg_TfVideoFragment.isDownLoading);
        run(1000);
        // A second later the row shows its type label again, and no local message was stored.
        assertEquals(context().getString(R.string.record_alarm_433), text(rows(list).get(1), R.id.download_item));
        assertTrue(MessageDao.getInstance(context()).queryMessage(FRONT_YARD, 2).isEmpty());
    }
}
