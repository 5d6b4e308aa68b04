/*
 * Robolectric tests of the main player, for camera types 0 and 1, and of its copy, plus the
 * helpers that the 360 and doorbell tests import. Each test begins with phone(), a reset
 * environment with mounted storage, and the front yard (type 1) and living room (type 0) stored.
 * open() starts the app, waits until every listed camera reports status 100 and taps the camera's
 * row, so each player is reached as a user would reach it. The tests act through clicks, touches,
 * key presses and the picker wheel. They then poll with waitFor until the effect shows in the
 * simulated camera's parameters, the message table, private fields read by reflection, or the
 * captured speaker output. The audio helpers feed a square wave into the microphone and measure
 * the peak sample of what the speaker plays.
 */
package com.camera.activity;

import static com.fentevex.TestEnv.waitFor;
import static com.fentevex.TestEnv.run;
import static com.fentevex.TestEnv.FRONT_YARD;
import static com.fentevex.TestEnv.GARAGE;
import static com.fentevex.TestEnv.HALL_360;
import static com.fentevex.TestEnv.LIVING_ROOM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.camera.fragment.MainActivity;
import com.camera.presenter.CameraPlayPresenter;
import com.fentevex.R;
import com.fentevex.TestEnv;
import com.fentevex.stub.DeviceSim;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraEvent;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;
import com.renretia.util.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The live view of cameras of type 0 and 1, opened from the camera list. Helpers here serve the other player tests too. */
@RunWith(RobolectricTestRunner.class)
public class CameraPlayActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test in this class, so each one starts with these two cameras stored.
        phone();
        TestEnv.storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        TestEnv.storeCamera(LIVING_ROOM, "user", "user", 0);
    }

    /** A fresh LAN, and a phone with storage whose media player plays the app's sounds. */
    static void phone() throws Exception {
        TestEnv.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports a 300 ms length and no preparation delay, so the sounds the
        // app plays can prepare and finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test
    public void playsTheCameraAndControlsIt() throws Exception {
        ActivityController<CameraPlayActivity> screen = open(CameraPlayActivity.class, "Front yard");
        CameraPlayActivity play = screen.get();
        waitFor("video", () -> gone(play, R.id.camera_status_txt) && field(play, "videoWidth").equals(640));
        // videoHigth is spelled as the player declares it; reflection needs the exact field name.
        assertEquals(360, field(play, "videoHigth"));
        assertEquals(View.VISIBLE, play.findViewById(R.id.gls_view).getVisibility());

        play.findViewById(R.id.resolution_btn).performClick();
        // From option 1 to option 0 on the resolution wheel: the HD stream of 1280 wide frames.
        pick(1, 0);
        waitFor("HD stream", () -> frameWidth(play) == 1280 && gone(play, R.id.camera_status_txt));

        play.findViewById(R.id.ircut_btn).performClick();
        // The IR wheel goes from option 1 to option 2, and the camera's image settings must then
        // hold ircut 2.
        pick(1, 2);
        waitFor("IR on", () -> image(FRONT_YARD).getInt("ircut") == 2);
        play.findViewById(R.id.up_down_btn).performClick();
        waitFor("flipped", () -> image(FRONT_YARD).getInt("flip") == 1);
        play.findViewById(R.id.left_rigth_btn).performClick();
        // flip acts as bits: up-down gives 1, and mirroring adds 2 for 3, which shows that the
        // second tap kept the first setting.
        waitFor("mirrored too", () -> image(FRONT_YARD).getInt("flip") == 3);

        // Pan before the swipe, read from the simulated camera's PTZ position.
        float pan = DeviceSim.ptz(FRONT_YARD)[0];
        View video = play.findViewById(R.id.gls_view);
        long t = SystemClock.uptimeMillis();
        // A leftward swipe of 250 px (x 400 to 150) with 5 px of vertical drift, all within 20 ms
        // and sharing one downTime.
        touch(video, MotionEvent.ACTION_DOWN, 400, 150, t, t);
        touch(video, MotionEvent.ACTION_MOVE, 250, 152, t, t + 10);
        touch(video, MotionEvent.ACTION_UP, 150, 155, t, t + 20);
        assertEquals(true, field(play, "isControlCamera"));
        waitFor("PTZ move done", () -> field(play, "isControlCamera").equals(false));
        float turned = DeviceSim.ptz(FRONT_YARD)[0];
        // One swipe turns the pan by about 0.25, within 0.06.
        assertEquals(pan + 0.25f, turned, 0.06f);
        run(400);
        // 400 ms later the pan has not changed further, so the move stopped instead of running on.
        assertEquals(turned, DeviceSim.ptz(FRONT_YARD)[0], 0.001f);

        MessageDao dao = MessageDao.getInstance(TestEnv.context());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        play.findViewById(R.id.takeimg_btn).performClick();
        // With storage removed, the snapshot is refused with a toast before any picture is taken.
        assertEquals("No storage available, cannot save", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        run(1100);
        play.findViewById(R.id.takeimg_btn).performClick();
        assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());
        waitFor("picture message", () -> dao.queryMessage(FRONT_YARD, 1).size() == 1);
        // The picture matches the HD stream selected above: 1280 by 720.
        assertJpeg(dao.queryMessage(FRONT_YARD, 1).get(0), 1280, 720);

        play.findViewById(R.id.record_btn).performClick();
        // Waits until the timer shows 00:02, so at least two seconds are recorded before back is
        // tried.
        waitFor("timer", () -> "00:02".contentEquals(((TextView) play.findViewById(R.id.record_timeer_txt)).getText()));
        back(play);
        assertFalse(play.isFinishing());
        assertEquals("Recording, stop recording first", ShadowToast.getTextOfLatestToast());
        play.findViewById(R.id.record_btn).performClick();
        waitFor("video message", () -> dao.queryMessage(FRONT_YARD, 2).size() == 1);
        // More than 10000 bytes shows that real video was written; stopping also hides the timer.
        assertTrue(new File(dao.queryMessage(FRONT_YARD, 2).get(0).getLocalPath()).length() > 10000);
        assertTrue(gone(play, R.id.record_timeer_txt));

        // Capture starts here, so the peaks below cover only sound played from now on.
        List<byte[]> speaker = speaker();
        voice();
        play.findViewById(R.id.audio_btn).performClick();
        waitFor("the camera's sound", () -> loudest(speaker) > 100);
        assertTrue(loudest(speaker) < 1000);
        talk(play.findViewById(R.id.talk_iv), speaker);

        back(play);
        assertTrue(play.isFinishing());
        screen.pause().stop().destroy();
        // Destroying the screen must stop the camera's stream.
        assertFalse(camera(FRONT_YARD).isPlaying());
    }

    @Test
    public void fourSplitDragAndReconnect() throws Exception {
        ActivityController<CameraPlayActivity> screen = open(CameraPlayActivity.class, "Living room");
        CameraPlayActivity play = screen.get();
        waitFor("video", () -> gone(play, R.id.camera_status_txt) && field(play, "isLoadComplete").equals(true));
        MessageDao dao = MessageDao.getInstance(TestEnv.context());
        TextView status = play.findViewById(R.id.camera_status_txt);

        play.findViewById(R.id.record_btn).performClick();
        // Records for 1.5 s before the camera is unplugged.
        run(1500);
        DeviceSim.unplug(LIVING_ROOM, 1500);
        // The drop must both show the status text and close the running recording as a video
        // message.
        waitFor("dropped", () -> status.getVisibility() == View.VISIBLE && dao.queryMessage(LIVING_ROOM, 2).size() == 1);
        assertEquals("Disconnected", status.getText().toString());
        assertTrue(gone(play, R.id.record_timeer_txt));
        // Waits 1600 ms, longer than the 1500 passed to unplug, before tapping the status text to
        // reconnect.
        run(1600);
        status.performClick();
        waitFor("playing again", () -> gone(play, R.id.camera_status_txt) && !gone(play, R.id.gls_view));

        play.findViewById(R.id.four_btn).performClick();
        // In the four view the current camera plays in tile 1 and the full view is hidden.
        waitFor("tile 1", () -> !gone(play, R.id.gls_1) && gone(play, R.id.camera_status1_txt));
        assertTrue(gone(play, R.id.full_view));
        // Dropping the front yard on tile 3 starts it playing there; tile 2 stays empty with its
        // status shown.
        drag(play, "Front yard", play.findViewById(R.id.gls_3));
        waitFor("tile 3", () -> !gone(play, R.id.gls_3) && gone(play, R.id.camera_status3_txt));
        assertTrue(camera(FRONT_YARD).isPlaying());
        assertFalse(gone(play, R.id.camera_status2_txt));
        // A camera already in a tile is refused in another one: the toast names window 1 and tile
        // 2 keeps its status.
        drag(play, "Living room", play.findViewById(R.id.gls_2));
        waitFor("toast", () -> "This camera is already playing in window 1".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gone(play, R.id.camera_status2_txt));
        screen.pause().stop().destroy();
    }

    // ---- helpers (used by the other player tests as well) ----

    /** Opens the player as a user does: the camera's row in the list, once every camera is online. */
    static <T extends Activity> ActivityController<T> open(Class<T> player, String name) throws Exception {
        MainActivity app = TestEnv.startApp().get();
        RecyclerView list = app.findViewById(R.id.device_list_view);
        // Waits for the row to be bound and for every camera to be online (status 100), not only
        // the chosen one.
        waitFor("camera list", () -> row(list, name) != null
                && CameraManager.getDeviceManager(TestEnv.context()).getCameraList().stream().allMatch(c -> c.getStatus() == 100));
        row(list, name).performClick();
        // Under Robolectric the tap only records the intent; the player is built from it and setup
        // runs create through resume, so it gets the same extras a real launch would give.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(player.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(player, intent).setup();
    }

    private static View row(RecyclerView list, String name) {
        // Only the rows currently laid out are searched; null until the name is bound keeps open's
        // wait polling.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.camera_name_txt);
            if (name.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
    static boolean gone(Activity a, int id) {
        // Only GONE counts; an INVISIBLE view is not gone.
        return a.findViewById(id).getVisibility() == View.GONE;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so fields declared in a
        // superclass are not found; setAccessible allows private fields to be read.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The width of the frames the player's full-screen renderer gets now. */
    static int frameWidth(Activity a) throws Exception {
        // Reads videoWidth of the player's render object and unboxes it.
        return (Integer) field(field(a, "render"), "videoWidth");
    }

    static BCamera camera(String devID) {
        return CameraManager.getDeviceManager(TestEnv.context()).getCamera(devID);
    }

    /** The camera's image settings (8229) as it holds them now. */
    static JSONObject image(String devID) throws Exception {
        // DeviceSim returns the parameter as JSON text; a new object is parsed on each call, so
        // polling sees current values.
        return new JSONObject(DeviceSim.param(devID, 8229));
    }

    static void touch(View v, int action, float x, float y, long downTime, long time) {
        // obtain takes the press's downTime and this event's time with meta state 0; the event is
        // recycled after dispatch because obtain draws from a pool.
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void back(Activity a) {
        // Both down and up are sent so the activity sees a complete back press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Turns the wheel of the open picker, shown at option from, to option to, a step at a time. */
    static void pick(int from, int to) throws Exception {
        // The picker just opened is the latest dialog; its wheel is options1.
        WheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.options1);
        waitFor("picker", () -> wheel.getHeight() > 0);
        // Checks the starting option, so a changed default fails here instead of later.
        assertEquals(from, wheel.getValue());
        // Each step sends one DPAD key, down for a higher option and up for a lower one, then runs
        // computeScroll until the value changes because the wheel animates. For example, pick(1,
        // 0) sends one UP, the value goes from 1 to 0 and the loop ends.
        while (wheel.getValue() != to) {
            int key = wheel.getValue() < to ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
            int before = wheel.getValue();
            wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            waitFor("wheel", () -> {
                wheel.computeScroll();
                return wheel.getValue() != before;
            });
        }
    }

    /** Long-presses the camera's item in the side list and drops it on the target. */
    private static void drag(Activity a, String name, View target) {
        GridView grid = a.findViewById(R.id.camera_list_item);
        View item = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The last child whose name matches is used.
            if (name.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.camera_name_item)).getText())) {
                item = grid.getChildAt(i);
            }
        }
        // Touches go to the decor view in screen coordinates, so the activity routes them as one
        // drag across views.
        View window = a.getWindow().getDecorView();
        int[] from = new int[2];
        int[] to = new int[2];
        item.getLocationOnScreen(from);
        target.getLocationOnScreen(to);
        long t = SystemClock.uptimeMillis();
        touch(window, MotionEvent.ACTION_DOWN, from[0] + item.getWidth() / 2f, from[1] + item.getHeight() / 2f, t, t);
        // Idling the main looper for 800 ms while held passes the long-press delay, 500 ms by
        // default, that starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The move and the release land on the target's center.
        float x = to[0] + target.getWidth() / 2f;
        float y = to[1] + target.getHeight() / 2f;
        touch(window, MotionEvent.ACTION_MOVE, x, y, t, SystemClock.uptimeMillis());
        touch(window, MotionEvent.ACTION_UP, x, y, t, SystemClock.uptimeMillis());
    }

    static void assertJpeg(MessageBean msg, int width, int height) throws Exception {
        byte[] jpeg = Files.readAllBytes(new File(msg.getLocalPath()).toPath());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header: no bitmap is created, but the MIME type and
        // size are filled in.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(width, o.outWidth);
        assertEquals(height, o.outHeight);
    }

    /** What the phone's speaker plays from now on. */
    static List<byte[]> speaker() {
        // A copy-on-write list, because audio writes may add from other threads while the test
        // reads.
        List<byte[]> played = new CopyOnWriteArrayList<>();
        // Each buffer is cloned in case the caller reuses it for its next write.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data.clone()));
        return played;
    }

    /** The phone's microphone hears a loud voice (a square wave, 8 kHz PCM16, in real time). */
    static void voice() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each sample is +16000 or -16000, switching every 40 bytes (20 samples), which
                // gives a 40 sample period, or 200 Hz at 8 kHz; the low byte is written first.
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = (short) (i / 40 % 2 == 0 ? 16000 : -16000);
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    // 8 kHz of 16-bit samples is 16 bytes per ms, so each read takes as long as
                    // its audio; 320 bytes sleeps 20 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 bytes.
                    return 0;
                }
                return size;
            }
        });
    }

    static int loudest(List<byte[]> pcm) {
        int max = 0;
        for (byte[] b : pcm) {
            for (int i = 0; i + 1 < b.length; i += 2) {
                // Rebuilds each little-endian sample: the low byte masked to unsigned, the high
                // byte shifted with its sign, then cast to short. Bytes 0x80 and 0x3E give 16000.
                max = Math.max(max, Math.abs((short) ((b[i] & 0xff) | b[i + 1] << 8)));
            }
        }
        return max;
    }

    /**
     * Holds the talk button for a second. The camera's speaker plays what it gets and its
     * microphone picks that up, so once sound is back the voice is heard in it (the hum alone
     * stays under 1000).
     */
    static void talk(View button, List<byte[]> speaker) throws Exception {
        talk(button, speaker, MotionEvent.ACTION_UP);
    }

    /** The same, the press ending in the given action: an up, or a cancel when the system takes the gesture. */
    static void talk(View button, List<byte[]> speaker, int end) throws Exception {
        long t = SystemClock.uptimeMillis();
        touch(button, MotionEvent.ACTION_DOWN, 10, 10, t, t);
        // The press is held for 1000 ms before it ends.
        run(1000);
        // Cleared just before release, so the later peak comes only from what plays after the
        // talk.
        speaker.clear();
        // The end event's time is t + 1000, which matches the hold.
        touch(button, end, 10, 10, t, t + 1000);
        waitFor("the voice back from the camera", () -> loudest(speaker) > 5000);
    }

    @Test
    public void fourViewOpenedAtOnceGetsTheSavedSlots() throws Exception {
        // Last time the grid held the garage, deleted since, and the front yard.
        PreferencesUtil.putString(TestEnv.context(), "cache_cam", new JSONArray().put(GARAGE).put(FRONT_YARD).toString());
        ActivityController<CameraPlayActivity> screen = open(CameraPlayActivity.class, "Living room");
        CameraPlayActivity play = screen.get();
        // The user opens the four view as soon as the player has loaded its camera list.
        GridView side = play.findViewById(R.id.camera_list_item);
        // Steps the main looper one task at a time until the side list has entries, so the four
        // view opens as early as a user could tap it.
        while (side.getAdapter().getCount() == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Thread.sleep(50);
        play.findViewById(R.id.four_btn).performClick();
        // Tiles 1 and 2 both play: the current camera and the saved front yard, with the deleted
        // garage skipped.
        waitFor("tiles 1 and 2", () -> !gone(play, R.id.gls_1) && !gone(play, R.id.gls_2)
                && gone(play, R.id.camera_status1_txt) && gone(play, R.id.camera_status2_txt));
        assertTrue(camera(FRONT_YARD).isPlaying());
        screen.pause().stop().destroy();
    }

    @Test
    public void fourViewTilesKeepTheirStatusWhenACameraInNoneDrops() throws Exception {
        // A third camera is stored so that a camera shown in no tile can drop.
        TestEnv.storeCamera(HALL_360, "admin", "hall360", 3);
        ActivityController<CameraPlayActivity> screen = open(CameraPlayActivity.class, "Living room");
        CameraPlayActivity play = screen.get();
        waitFor("video", () -> gone(play, R.id.camera_status_txt) && field(play, "isLoadComplete").equals(true));
        play.findViewById(R.id.four_btn).performClick();
        waitFor("tile 1", () -> !gone(play, R.id.gls_1) && gone(play, R.id.camera_status1_txt));
        drag(play, "Front yard", play.findViewById(R.id.gls_4));
        waitFor("tile 4", () -> !gone(play, R.id.gls_4) && gone(play, R.id.camera_status4_txt));

        // A listener registered after the player's hears the drop after it.
        Set<Long> dropped = ConcurrentHashMap.newKeySet();
        // Registered after the player's listener, so once this one has the drop the player has
        // been told too; idle then runs the UI work it posted.
        CameraManager.getDeviceManager(TestEnv.context()).registerEventListener(new CameraEvent() {
            @Override
            public void onCameraStatusChangeEvent(long camHandler, int status) {
                dropped.add(camHandler);
            }
        });
        DeviceSim.unplug(HALL_360, 1500);
        waitFor("Hall 360 dropped", () -> dropped.contains(camera(HALL_360).getCamHandler()));
        shadowOf(Looper.getMainLooper()).idle();
        // Tile 4 still hides its status: the drop of a camera in no tile must leave the tiles
        // alone.
        assertTrue(gone(play, R.id.camera_status4_txt));
        assertEquals(100, camera(FRONT_YARD).getStatus());

        // A status and a reply that the manager's thread was handing on as the screen closed are dropped.
        CameraPlayPresenter presenter = play.mPresenter;
        // The presenter is kept past destroy and then fed a late status and a reply for param
        // 8229; the test passes only if neither call throws on the closed screen.
        screen.pause().stop().destroy();
        presenter.onCameraStatusChangeEvent(camera(HALL_360).getCamHandler(), 100);
        presenter.onGetParamsEvent(camera(LIVING_ROOM).getCamHandler(), 8229, DeviceSim.param(LIVING_ROOM, 8229));
    }

    @Test
    public void closesAtOnceWithoutACamera() throws Exception {
        // Both the player and its copy must close at once.
        closesAtOnce(CameraPlayActivity.class);
        closesAtOnce(CameraPlayActivity_copy.class);
    }

    @Test
    public void talkTakenAwayByTheSystemAndAQuickRecording() throws Exception {
        ActivityController<CameraPlayActivity> screen = open(CameraPlayActivity.class, "Front yard");
        CameraPlayActivity play = screen.get();
        waitFor("video", () -> gone(play, R.id.camera_status_txt) && field(play, "isLoadComplete").equals(true));
        List<byte[]> speaker = speaker();
        voice();
        play.findViewById(R.id.audio_btn).performClick();
        waitFor("the camera's sound", () -> loudest(speaker) > 100);
        talk(play.findViewById(R.id.talk_iv), speaker, MotionEvent.ACTION_CANCEL);
        quickRecording(play, R.id.record_btn, FRONT_YARD);
        screen.pause().stop().destroy();
    }

    /** The copy of the player, opened on the camera: its pickers take effect, and a quick recording is kept. */
    @Test
    public void copyPlayerPickersAndAQuickRecording() throws Exception {
        // The copy is started directly with a camHandler extra, not from the list, once the front
        // yard is online.
        TestEnv.startApp();
        waitFor("online", () -> camera(FRONT_YARD) != null && camera(FRONT_YARD).getStatus() == 100);
        Intent intent = new Intent(TestEnv.context(), CameraPlayActivity_copy.class)
                .putExtra("camHandler", camera(FRONT_YARD).getCamHandler());
        ActivityController<CameraPlayActivity_copy> screen = Robolectric.buildActivity(CameraPlayActivity_copy.class, intent).setup();
        CameraPlayActivity_copy copy = screen.get();
        waitFor("video", () -> gone(copy, R.id.camera_status_txt) && field(copy, "isLoadComplete").equals(true));
        copy.findViewById(R.id.resolution_btn).performClick();
        pick(1, 0);
        waitFor("HD stream", () -> frameWidth(copy) == 1280 && gone(copy, R.id.camera_status_txt));
        copy.findViewById(R.id.ircut_btn).performClick();
        pick(1, 2);
        waitFor("IR on", () -> image(FRONT_YARD).getInt("ircut") == 2);
        quickRecording(copy, R.id.record_btn, FRONT_YARD);
        screen.pause().stop().destroy();
    }

    /** Opened without a camera handle, the player closes at once; the system then destroys it. */
    static void closesAtOnce(Class<? extends Activity> player) {
        // Only create runs; the player must already be finishing, and destroy then follows as the
        // system would do it.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(player).create();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    /** Record tapped twice in a row: the recording is stopped all the same and kept as a message. */
    static void quickRecording(Activity a, int button, String devID) throws Exception {
        MessageDao dao = MessageDao.getInstance(TestEnv.context());
        // Two clicks with nothing run between them, so the stop follows straight after the start.
        a.findViewById(button).performClick();
        a.findViewById(button).performClick();
        waitFor("video message", () -> dao.queryMessage(devID, 2).size() == 1);
        File video = new File(dao.queryMessage(devID, 2).get(0).getLocalPath());
        long size = video.length();
        // After 600 ms the file must be non-empty and the same size, so writing had finished when
        // the message was saved.
        run(600);
        assertTrue(size > 0 && video.length() == size);
    }
}
