/*
 * Robolectric tests that drive the message screen of one simulated camera. They cover its phone
 * alarm list, the card's alarm log for a day picked in a calendar, the picture and recording tabs,
 * and the viewers and players those tabs start. Each test runs fresh() through setUp, stores
 * cameras, starts the app and waits until they are online. It then seeds messages through keep(),
 * alarm() or a DeviceSim alarm, opens the screen with openMessages, and reads the shown tab
 * through page(), rows() and count(). started() takes the next recorded start of an activity, so
 * each tap that starts a screen needs its own call, in the same order as the taps.
 */
package com.camera.activity;

import static com.fentevex.TestEnv.run;
import static com.fentevex.TestEnv.FRONT_YARD;
import static com.fentevex.TestEnv.HALL_360;
import static com.fentevex.TestEnv.context;
import static com.fentevex.TestEnv.storeCamera;
import static com.fentevex.TestEnv.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.camera.fragment.MainActivity;
import com.camera.fragment.MvpBaseFragment;
import com.camera.fragment.Msg_TfVideoFragment;
import com.camera.utils.FileHelper;
import com.fentevex.R;
import com.fentevex.TestEnv;
import com.fentevex.stub.DeviceSim;
import com.github.chrisbanes.photoview.PhotoView;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The messages screen of one camera, opened from the camera list, on the simulated cameras. */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {
    /**
     * The main activity each test starts; openMessages taps its camera rows and reads the screens
     * it starts.
     */
    private MainActivity app;

    @Before
    public void setUp() throws Exception {
        // Every test therefore begins with a reset environment and empty picture and video
        // folders.
        fresh();
    }

    /**
     * Resets the shared test environment and reports external storage as mounted, so the app's
     * file code sees a usable store. It clears two static flags of the fragments to false and
     * deletes the files left in the picture and video folders.
     */
    static void fresh() throws Exception {
        TestEnv.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MvpBaseFragment.isDelete = false;
        Msg_TfVideoFragment.isDownLoading = false;
        // The phone's picture and video folders are fixed for the whole run: each test starts with them empty.
        for (String dir : new String[]{FileHelper.IMAGE_PATH, FileHelper.VIDEO_PATH}) {
            File[] files = new File(dir).listFiles();
            // listFiles gives null when the folder does not exist yet, so the loop simply does
            // nothing then.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /** Waits for the camera's row to go online and taps its messages button. */
    static MsgActivity openMessages(MainActivity app, String name) throws Exception {
        // The null check comes first so the status text is read only once the row exists; the wait
        // ends when the row's status reads the online string.
        waitFor(name + " online", () -> TestEnv.cameraRow(app, name) != null && context().getString(R.string.camera_status_online)
                .equals(text(TestEnv.cameraRow(app, name), R.id.camera_status_txt)));
        TestEnv.cameraRow(app, name).findViewById(R.id.msg_btn).performClick();
        // The main activity does not launch the screen itself here: its recorded intent is taken
        // and built into a MsgActivity, and setup() runs it through create, start and resume.
        return Robolectric.buildActivity(MsgActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The view of the tab page on show. */
    static View page(Activity msg) {
        // Idling first lets pending fragment transactions finish, so the page that a tab tap asked
        // for is the visible one when the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : msg.getFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        // null when no fragment is visible yet.
        return null;
    }

    /** The rows of a list, each scrolled into view. */
    static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            // findViewHolderForAdapterPosition only finds laid-out rows, which is why each
            // position is scrolled to and the looper idled before the lookup. Calling this again
            // also scrolls the list back to the top and down again, which makes rows get reused.
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** The screen that the last tap started, checked to be of the given class. */
    static Intent started(Activity from, Class<?> cls) {
        // Each call removes one intent from the shadow's queue, so a second call without a new tap
        // gets the following start, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Taps the page's delete button, then the positive button of the newest alert dialog, which
     * confirms the delete.
     */
    static void confirmDelete(View page) {
        page.findViewById(R.id.delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads a TextView's text by id; the cast fails if the id belongs to another kind of view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives -1 while the list is hidden, so a wait for a count never mistakes a hidden list for an
     * empty or stale one.
     */
    static int count(RecyclerView list) {
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : -1;
    }

    /**
     * True only when the manager knows the camera and its status equals 100.
     */
    private static boolean online(String devID) {
        BCamera cam = CameraManager.getDeviceManager(context()).getCamera(devID);
        return cam != null && cam.getStatus() == 100;
    }

    /**
     * Assumes the pager's child at that index is a PhotoView holding a BitmapDrawable; any other
     * content makes a cast fail.
     */
    private static Bitmap shown(ViewGroup pager, int page) {
        return ((BitmapDrawable) ((PhotoView) pager.getChildAt(page)).getDrawable()).getBitmap();
    }

    /**
     * Today's midnight plus the given minutes, through a lenient Calendar. For example, today(30)
     * is 00:30 today, while today(-60) rolls back to 23:00 the day before.
     */
    static long today(int minutes) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** What live view keeps of a snapshot (type 1) or a recording (type 2): the camera's file and its message. */
    private static String keep(String devID, int msgType, long time) throws Exception {
        BCamera cam = CameraManager.getDeviceManager(context()).getCamera(devID);
        // The name is the time, an underscore and the device id. For example, a snapshot at time T
        // of device D goes to IMAGE_PATH + "T_D.jpg". Any type other than 1 is treated as a
        // recording and gets .mp4 under VIDEO_PATH.
        String path = (msgType == 1 ? FileHelper.IMAGE_PATH : FileHelper.VIDEO_PATH) + time + "_" + devID
                + (msgType == 1 ? ".jpg" : ".mp4");
        // The folders are created in case fresh() or an earlier test left them missing.
        new File(path).getParentFile().mkdirs();
        if (msgType == 1) {
            cam.takePicture(path);
        } else {
            // Records at 320x180 for 600 ms of wall time before stopping, so the file holds a
            // short real clip.
            cam.startRecordVideo(path, 320, 180);
            Thread.sleep(600);
            cam.stopRecordVideo();
        }
        // The message and device name are both the camera's stored name, and the local path ties
        // the database row to the file just written.
        MessageBean bean = new MessageBean();
        bean.setMsgType(msgType);
        bean.setMessage(cam.getCameraBean().getDevName());
        bean.setDeviceName(cam.getCameraBean().getDevName());
        bean.setDid(devID);
        bean.setTime(time);
        bean.setLocalPath(path);
        MessageDao.getInstance(context()).insert(bean);
        return path;
    }

    /**
     * The first alarm tab holds alarms kept on the phone (message type 3). The second holds the
     * camera card's log for a calendar day, with picture and clip buttons per entry.
     */
    @Test
    public void alarmsShowTheCardLogOfAPickedDayWithPicturesAndClips() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        app = TestEnv.startApp().get();
        waitFor("online", () -> online(FRONT_YARD));
        // A PIR alarm comes in: the app keeps it with its snapshot, the camera logs it on its card.
        assertTrue(DeviceSim.raiseAlarm(FRONT_YARD, 6));
        // The alarm has been handled once exactly one snapshot exists in the phone's picture
        // folder.
        waitFor("alarm snapshot kept", () -> new File(FileHelper.IMAGE_PATH).list().length == 1);
        TestEnv.run(300);
        MsgActivity msg = openMessages(app, "Front yard");
        View page = page(msg);
        RecyclerView phoneList = (RecyclerView) page.findViewById(R.id.alarm_list_view);
        waitFor("phone alarm listed", () -> count(phoneList) == 1);
        assertEquals(context().getString(R.string.alerm_pir_lable), text(rows(phoneList).get(0), R.id.msg_item));

        // Today's card log: the 433 door alarm of 00:20:05 and the PIR alarm, each with its picture.
        page.findViewById(R.id.alarm_right_btn).performClick();
        // The card tab's list is looked up once and reused after each day is picked, since count()
        // and rows() read it afresh.
        RecyclerView cardList = (RecyclerView) page.findViewById(R.id.tf_list_view);
        // The wait also needs both picture buttons visible, because the pictures arrive after the
        // log rows.
        waitFor("today's log with pictures", () -> count(cardList) == 2
                && rows(cardList).get(0).findViewById(R.id.see_img_item).getVisibility() == View.VISIBLE
                && rows(cardList).get(1).findViewById(R.id.see_img_item).getVisibility() == View.VISIBLE);
        List<View> today = rows(cardList);
        // The two card entries are not relied on to come in a fixed order, so the door row is
        // found by its time and the PIR row is the other one (1 - door).
        int door = "00:20:05".equals(text(today.get(0), R.id.time_item)) ? 0 : 1;
        assertEquals(context().getString(R.string.alarm433_door_s_alarm), text(today.get(door), R.id.msg_item));
        assertEquals(context().getString(R.string.alerm_pir_lable), text(today.get(1 - door), R.id.msg_item));

        // The PIR picture opens in the preview; when it is no longer on the phone, it comes from the card
        // again, under its own name only.
        today.get(1 - door).findViewById(R.id.see_img_item).performClick();
        // The preview gets the picture's phone path as its "path" extra.
        Intent preview = started(msg, PreviewAlarmPictureActivity.class);
        File pir = new File(preview.getStringExtra("path"));
        ViewGroup pager = (ViewGroup) Robolectric.buildActivity(PreviewAlarmPictureActivity.class, preview).setup().get()
                .findViewById(R.id.pic_view_pager);
        // A width over 100 pixels shows a real decoded picture, not a tiny placeholder.
        assertTrue(shown(pager, 0).getWidth() > 100);
        // The door alarm's picture has the same first nine characters as the PIR picture's name,
        // followed by 002005_9.jpg. Its bytes are read now so the check after the refetch can show
        // that only the PIR picture was written again.
        File doorPicture = new File(FileHelper.IMAGE_PATH, pir.getName().substring(0, 9) + "002005_9.jpg");
        byte[] doorBytes = Files.readAllBytes(doorPicture.toPath());
        assertTrue(pir.delete());
        // A second preview from the same intent, built after the file was deleted, has to fetch
        // the picture from the card again.
        ViewGroup fetched = (ViewGroup) Robolectric.buildActivity(PreviewAlarmPictureActivity.class, preview).setup().get()
                .findViewById(R.id.pic_view_pager);
        waitFor("picture fetched from the card", () -> fetched.getChildCount() == 1 && shown(fetched, 0) != null);
        assertTrue(pir.length() > 0);
        assertArrayEquals(doorBytes, Files.readAllBytes(doorPicture.toPath()));

        // Yesterday, picked in the calendar: one PIR alarm at 02:10:33, whose clip plays in the small
        // player, then full screen on from where it was.
        ViewGroup days = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tf_calendar_ly)).getChildAt(1);
        // Index 6 of the day row is yesterday here, index 7 today and index 3 four days ago.
        days.getChildAt(6).performClick();
        waitFor("yesterday's log", () -> count(cardList) == 1);
        assertEquals("02:10:33", text(rows(cardList).get(0), R.id.time_item));
        rows(cardList).get(0).findViewById(R.id.see_record_item).performClick();
        PlayRecordDialogActivity player = Robolectric.buildActivity(PlayRecordDialogActivity.class,
                started(msg, PlayRecordDialogActivity.class)).setup().get();
        SeekBar bar = (SeekBar) player.findViewById(R.id.play_record_seekbar);
        // The small player's seek bar is expected to span 15 * 64 = 960 steps.
        assertEquals(15 * 64, bar.getMax());
        waitFor("clip playing", () -> player.findViewById(R.id.camera_status_txt).getVisibility() == View.GONE
                && bar.getProgress() >= 128);
        player.findViewById(R.id.full_btn).performClick();
        // Going full screen finishes the small player and passes its position as the "progress"
        // extra.
        assertTrue(player.isFinishing());
        Intent full = started(player, PlayRecordFullDialogActivity.class);
        int handedOver = full.getIntExtra("progress", 0);
        assertTrue(handedOver >= 128);
        PlayRecordFullDialogActivity fullPlayer = Robolectric.buildActivity(PlayRecordFullDialogActivity.class, full).setup().get();
        SeekBar fullBar = (SeekBar) fullPlayer.findViewById(R.id.play_record_seekbar);
        // The full-screen player has to move past the position it was given, not just show it.
        waitFor("clip playing full screen on", () -> fullPlayer.findViewById(R.id.camera_status_txt).getVisibility() == View.GONE
                && fullBar.getProgress() > handedOver);

        // A long press selects the phone's alarm; delete removes it from the list, the database and the phone.
        page.findViewById(R.id.alarm_left_btn).performClick();
        // The snapshot path is read from the database before the delete, so the file's removal can
        // be checked afterwards.
        String snapshot = MessageDao.getInstance(context()).queryMessage(FRONT_YARD, 3).get(0).getLocalPath();
        // The long press enters select mode with this row already ticked, which the checkbox state
        // then shows.
        rows(phoneList).get(0).findViewById(R.id.item_view).performLongClick();
        CheckBox selected = (CheckBox) rows(phoneList).get(0).findViewById(R.id.selected_cb);
        assertTrue(selected.isChecked() && selected.getVisibility() == View.VISIBLE);
        confirmDelete(page);
        // With the only alarm gone, the empty view shows and the delete button hides, since select
        // mode ends.
        waitFor("alarm deleted", () -> page.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.delete_btn).getVisibility());
        assertFalse(new File(snapshot).exists());
        assertTrue(MessageDao.getInstance(context()).queryMessage(FRONT_YARD, 3).isEmpty());
    }

    /**
     * Checks that an empty day on the card does not spoil the days loaded after it.
     */
    @Test
    public void aDayWithoutAlarmsLeavesTheNextDayLogWhole() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        app = TestEnv.startApp().get();
        View page = page(openMessages(app, "Front yard"));
        page.findViewById(R.id.alarm_right_btn).performClick();
        RecyclerView cardList = (RecyclerView) page.findViewById(R.id.tf_list_view);
        ViewGroup days = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tf_calendar_ly)).getChildAt(1);

        // Four days ago the card logged nothing: after the wait the page says so.
        days.getChildAt(3).performClick();
        // The main looper's clock is then moved on ten seconds, so delayed callbacks such as a
        // load timeout run. The page must end showing its empty view with the loader hidden.
        TestEnv.run(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_data_view1).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());

        // Yesterday's single alarm is then listed whole, and today's too.
        days.getChildAt(6).performClick();
        // Each day picked afterwards must list exactly its own single entry.
        waitFor("yesterday's alarm", () -> count(cardList) == 1);
        assertEquals("02:10:33", text(rows(cardList).get(0), R.id.time_item));
        days.getChildAt(7).performClick();
        waitFor("today's alarm", () -> count(cardList) == 1);
        assertEquals("00:20:05", text(rows(cardList).get(0), R.id.time_item));
    }

    /**
     * The picture tab lists a camera's snapshots newest first and groups them under day headers.
     * The viewer opens at the tapped one; select mode deletes the chosen files and their messages.
     */
    @Test
    public void picturesAreGroupedByDayOpenInTheViewerAndCanBeDeleted() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        storeCamera(HALL_360, "admin", "hall360", 3);
        app = TestEnv.startApp().get();
        waitFor("cameras online", () -> online(FRONT_YARD) && online(HALL_360));
        // The Front yard shots are at 00:30 and 00:10 today and 23:00 the day before. The list
        // order is therefore 00:30, 00:10, then yesterday's shot.
        String[] shots = {keep(FRONT_YARD, 1, today(30)), keep(FRONT_YARD, 1, today(10)), keep(FRONT_YARD, 1, today(-60))};
        // A picture of the second camera, which must not show on Front yard's screen.
        String round = keep(HALL_360, 1, today(5));

        MsgActivity msg = openMessages(app, "Front yard");
        msg.findViewById(R.id.msg_tab_picture).performClick();
        View page = page(msg);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.picture_list_view);
        waitFor("pictures listed", () -> count(list) == 3);
        List<View> rows = rows(list);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The first row of a day shows its date and time together.
        assertEquals(day.format(new Date(today(30))) + " 00:30", text(rows.get(0), R.id.date_item) + " " + text(rows.get(0), R.id.time_item));
        // The second row of the same day hides its header, because the date is already shown above
        // it.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.time_view).getVisibility());
        assertEquals(day.format(new Date(today(-60))), text(rows.get(2), R.id.date_item));

        // The second one opens in the viewer, which swipes on to the third.
        rows.get(1).findViewById(R.id.img_item).performClick();
        // The viewer gets the tapped position, so it opens at index 1 of three and labels it 2/3.
        PreviewPictureActivity viewer = Robolectric.buildActivity(PreviewPictureActivity.class,
                started(msg, PreviewPictureActivity.class)).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pic_view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(viewer.getWindow().getDecorView(), R.id.pisition_txt));
        pager.setCurrentItem(2);
        assertEquals("3/3", text(viewer.getWindow().getDecorView(), R.id.pisition_txt));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the last pager child built for the new page holds a bitmap.
        assertTrue(shown(pager, pager.getChildCount() - 1) != null);

        // A long press selects one, a tick another; delete removes both.
        rows.get(0).findViewById(R.id.item_view).performLongClick();
        // The long press has already ticked row 0; ticking row 2's box adds the older day's shot,
        // leaving only the 00:10 picture.
        rows(list).get(2).findViewById(R.id.selected_cb).performClick();
        confirmDelete(page);
        waitFor("pictures deleted", () -> count(list) == 1);
        assertEquals("00:10", text(rows(list).get(0), R.id.time_item));
        assertFalse(new File(shots[0]).exists() || new File(shots[2]).exists());
        assertTrue(new File(shots[1]).exists());
        assertEquals(1, MessageDao.getInstance(context()).queryMessage(FRONT_YARD, 1).size());

        // A 360 camera's picture opens in the 360 viewer.
        MsgActivity round360 = openMessages(app, "Hall 360");
        // Hall 360's screen lists only its own picture, although Front yard's remaining one is
        // still stored.
        round360.findViewById(R.id.msg_tab_picture).performClick();
        RecyclerView roundList = (RecyclerView) page(round360).findViewById(R.id.picture_list_view);
        waitFor("360 picture listed", () -> count(roundList) == 1);
        rows(roundList).get(0).findViewById(R.id.img_item).performClick();
        Intent opened = started(round360, PictureViewforQJActivity.class);
        assertEquals(round, opened.getStringExtra("path"));
        // The 360 viewer must still be open after setup, so it accepted the path it was given.
        assertFalse(Robolectric.buildActivity(PictureViewforQJActivity.class, opened).setup().get().isFinishing());
    }

    /**
     * The recordings tab lists the phone's clips newest first, with a frame of each as its
     * thumbnail. A tap plays the clip; select mode deletes the file and its message.
     */
    @Test
    public void recordingsOnThePhoneShowThumbnailsPlayAndCanBeDeleted() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        app = TestEnv.startApp().get();
        waitFor("camera online", () -> online(FRONT_YARD));
        String first = keep(FRONT_YARD, 2, today(20));
        String second = keep(FRONT_YARD, 2, today(40));
        // The phone's video decoder, which Robolectric lacks, gives the middle frame as the thumbnail.
        byte[] jpeg = Files.readAllBytes(new File(keep(FRONT_YARD, 1, today(50))).toPath());
        for (String video : new String[]{first, second}) {
            ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
            ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "600");
            // The frame time is in microseconds: 300000 is 300 ms, half of the 600 ms duration
            // given above.
            ShadowMediaMetadataRetriever.addFrame(video, 300000, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        }

        MsgActivity msg = openMessages(app, "Front yard");
        msg.findViewById(R.id.msg_tab_local).performClick();
        View page = page(msg);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.local_list_view);
        waitFor("recordings listed", () -> count(list) == 2);
        View row = rows(list).get(0);
        // Newest first, so the top row is the 00:40 recording.
        assertEquals("00:40", text(row, R.id.time_item));
        assertEquals(context().getString(R.string.msg_loacal_video_type), text(row, R.id.video_type_tv));
        // The thumbnail is set as the image's background, and the placeholder behind it is hidden.
        assertTrue(row.findViewById(R.id.img_item).getBackground() instanceof BitmapDrawable);
        assertEquals(View.GONE, row.findViewById(R.id.snapshot_bg).getVisibility());

        row.findViewById(R.id.img_item).performClick();
        PlayLocalVideoActivity player = Robolectric.buildActivity(PlayLocalVideoActivity.class,
                started(msg, PlayLocalVideoActivity.class)).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.local_video_view);
        // The top row is the 00:40 clip, so the player must load that file and start playing it.
        assertEquals(second, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());

        // The same row view still stands for the 00:40 clip, since nothing has scrolled the list.
        row.findViewById(R.id.item_view).performLongClick();
        confirmDelete(page);
        waitFor("recording deleted", () -> count(list) == 1);
        assertEquals("00:20", text(rows(list).get(0), R.id.time_item));
        assertFalse(new File(second).exists());
        // The remaining message is the 00:20 clip, so the database and the list agree.
        assertEquals(first, MessageDao.getInstance(context()).queryMessage(FRONT_YARD, 2).get(0).getLocalPath());
    }

    /**
     * Sends a full press of the back key, down then up, then idles so its effects are done before
     * the caller checks them.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Back first leaves select mode and keeps the page open; only a second back finishes the
     * screen.
     */
    @Test
    public void backLeavesSelectModeBeforeThePage() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        app = TestEnv.startApp().get();
        waitFor("camera online", () -> online(FRONT_YARD));
        String shot = keep(FRONT_YARD, 1, today(10));
        MsgActivity msg = openMessages(app, "Front yard");
        msg.findViewById(R.id.msg_tab_picture).performClick();
        View page = page(msg);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.picture_list_view);
        waitFor("picture listed", () -> count(list) == 1);
        rows(list).get(0).findViewById(R.id.item_view).performLongClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.delete_btn).getVisibility());

        back(msg);
        assertFalse(msg.isFinishing());
        assertEquals(View.GONE, page.findViewById(R.id.delete_btn).getVisibility());
        CheckBox selected = (CheckBox) rows(list).get(0).findViewById(R.id.selected_cb);
        // Leaving select mode unticks and hides every checkbox and deletes nothing.
        assertFalse(selected.isChecked() || selected.getVisibility() == View.VISIBLE);
        assertTrue(new File(shot).exists());

        back(msg);
        assertTrue(msg.isFinishing());
    }

    /**
     * Builds the viewer directly from a JSON list of three entries, each with an id and a path,
     * and with no position extra. It then checks where the pager lands and what the counter says
     * after each delete.
     */
    @Test
    public void deletingInThePictureViewerShowsTheNeighbourAndTheNewCount() throws Exception {
        JSONArray pictures = new JSONArray();
        for (int i = 0; i < 3; i++) {
            pictures.put(new JSONObject().put("id", i + 1).put("path", FileHelper.IMAGE_PATH + i + ".jpg"));
        }
        // The list is passed as a JSON string in "path_arr", the same extra that opened() reads.
        Intent intent = new Intent(context(), PreviewPictureActivity.class).putExtra("path_arr", pictures.toString());
        PreviewPictureActivity viewer = Robolectric.buildActivity(PreviewPictureActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pic_view_pager);
        // The first of three goes: the second is shown, as the first of two.
        deleteConfirmed(viewer);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/2", text(viewer.getWindow().getDecorView(), R.id.pisition_txt));
        // The last of the two goes: the one before it is shown, as the only one.
        pager.setCurrentItem(1);
        // Deleting the last item moves the pager back to the one before it.
        deleteConfirmed(viewer);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/1", text(viewer.getWindow().getDecorView(), R.id.pisition_txt));
    }

    /** The viewer's delete, confirmed in its dialog. */
    private static void deleteConfirmed(PreviewPictureActivity viewer) {
        // Opens the viewer's delete dialog; confirming it and idling lets the pager and counter
        // update before the asserts.
        viewer.showDialog("", false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An alarm as the camera service keeps it, with its picture on the phone. */
    private static void alarm(String devID, long time) throws Exception {
        // The file is created empty: the alarm only needs a picture path that exists.
        File picture = new File(FileHelper.IMAGE_PATH, time + "_" + devID + ".jpg");
        picture.getParentFile().mkdirs();
        picture.createNewFile();
        MessageBean bean = new MessageBean();
        // Alarm type 6 and message type 3 put the row in the phone alarm list, as the camera
        // service does.
        bean.setAlarmType(6);
        bean.setDid(devID);
        bean.setTime(time);
        bean.setLocalPath(picture.getPath());
        bean.setMsgType(3);
        MessageDao.getInstance(context()).insert(bean);
    }

    /**
     * Rows reused while scrolling must keep their own selection, and a reused row must not keep
     * another clip's thumbnail.
     */
    @Test
    public void reusedRowsKeepTheirOwnSelectionAndPicture() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        app = TestEnv.startApp().get();
        waitFor("camera online", () -> online(FRONT_YARD));
        // Twelve alarms at 00:01 to 00:12, enough to need scrolling, newest first.
        for (int i = 1; i <= 12; i++) {
            alarm(FRONT_YARD, today(i));
        }
        // Only the 00:40 recording gets decoder metadata and a frame; the 00:20 one has none, so
        // it can have no thumbnail.
        keep(FRONT_YARD, 2, today(20));
        String second = keep(FRONT_YARD, 2, today(40));
        byte[] jpeg = Files.readAllBytes(new File(keep(FRONT_YARD, 1, today(50))).toPath());
        ShadowMediaMetadataRetriever.addMetadata(second, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(second, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        ShadowMediaMetadataRetriever.addMetadata(second, MediaMetadataRetriever.METADATA_KEY_DURATION, "600");
        ShadowMediaMetadataRetriever.addFrame(second, 300000, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        MsgActivity msg = openMessages(app, "Front yard");
        View page = page(msg);
        RecyclerView alarms = (RecyclerView) page.findViewById(R.id.alarm_list_view);
        // The list shows only the twelve alarms, because the recordings and the snapshot are other
        // message types.
        waitFor("alarms listed", () -> count(alarms) == 12);

        // The oldest alarm, at the end of the list, is held; the list scrolls up and down again.
        rows(alarms).get(11).findViewById(R.id.item_view).performLongClick();
        // This call scrolls to the top and back down; the delete must still take the held row, the
        // 00:01 alarm.
        rows(alarms);
        confirmDelete(page);
        waitFor("alarm deleted", () -> count(alarms) == 11);
        assertTrue(MessageDao.getInstance(context()).queryMessage(FRONT_YARD, 3).stream().noneMatch(m -> m.getTime() == today(1)));

        // Once the newer recording is deleted, the older one, without a thumbnail, shows the placeholder.
        msg.findViewById(R.id.msg_tab_local).performClick();
        // The local tab's page is looked up again, since another fragment is shown now.
        View local = page(msg);
        RecyclerView list = (RecyclerView) local.findViewById(R.id.local_list_view);
        waitFor("recordings listed", () -> count(list) == 2);
        // Row 0 is the 00:40 recording, the one with a thumbnail.
        rows(list).get(0).findViewById(R.id.item_view).performLongClick();
        confirmDelete(local);
        waitFor("recording deleted", () -> count(list) == 1);
        View row = rows(list).get(0);
        assertEquals("00:20", text(row, R.id.time_item));
        // The kept row may reuse the deleted one's view, yet it must show the placeholder and no
        // background bitmap.
        assertEquals(View.VISIBLE, row.findViewById(R.id.snapshot_bg).getVisibility());
        assertNull(row.findViewById(R.id.img_item).getBackground());
    }

    /** The path of the picture that the viewer started from the last tap opens at. */
    private static String opened(Activity from) throws Exception {
        Intent intent = started(from, PreviewPictureActivity.class);
        // The picture is found from the started intent's own path list and position; a missing
        // position makes the index -1, which JSONArray rejects with an exception.
        return new JSONArray(intent.getStringExtra("path_arr")).getJSONObject(intent.getIntExtra("position", -1))
                .getString("path");
    }

    /**
     * After a delete the list shrinks, and a tap must open the viewer at the tapped item, not at
     * its old index.
     */
    @Test
    public void afterADeleteTheViewerOpensAtTheTappedPicture() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        app = TestEnv.startApp().get();
        waitFor("camera online", () -> online(FRONT_YARD));
        // Two PIR alarms, a second apart, each kept with its snapshot; and two pictures.
        assertTrue(DeviceSim.raiseAlarm(FRONT_YARD, 6));
        waitFor("first alarm snapshot kept", () -> new File(FileHelper.IMAGE_PATH).list().length == 1);
        // The clock is run on a second so the two alarms get different times.
        run(1000);
        assertTrue(DeviceSim.raiseAlarm(FRONT_YARD, 6));
        waitFor("second alarm snapshot kept", () -> new File(FileHelper.IMAGE_PATH).list().length == 2);
        // Two pictures at 00:30 and 00:10, which only the picture tab lists.
        String[] shots = {keep(FRONT_YARD, 1, today(30)), keep(FRONT_YARD, 1, today(10))};

        // The newer alarm is deleted; the one left opens in the viewer.
        MsgActivity msg = openMessages(app, "Front yard");
        View page = page(msg);
        RecyclerView alarms = (RecyclerView) page.findViewById(R.id.alarm_list_view);
        waitFor("alarms listed", () -> count(alarms) == 2);
        // Row 0 is the newer alarm; once it is deleted, the single row left must open its own
        // snapshot.
        rows(alarms).get(0).findViewById(R.id.item_view).performLongClick();
        confirmDelete(page);
        waitFor("alarm deleted", () -> count(alarms) == 1);
        rows(alarms).get(0).findViewById(R.id.img_item).performClick();
        // The database's one remaining alarm gives the path the viewer must open.
        assertEquals(MessageDao.getInstance(context()).queryMessage(FRONT_YARD, 3).get(0).getLocalPath(), opened(msg));

        // So with the pictures: 00:30 is deleted, 00:10 opens.
        msg.findViewById(R.id.msg_tab_picture).performClick();
        View pictures = page(msg);
        RecyclerView list = (RecyclerView) pictures.findViewById(R.id.picture_list_view);
        waitFor("pictures listed", () -> count(list) == 2);
        // Row 0 is 00:30; once it goes, the 00:10 picture is at index 0 and must open in the
        // viewer.
        rows(list).get(0).findViewById(R.id.item_view).performLongClick();
        confirmDelete(pictures);
        waitFor("picture deleted", () -> count(list) == 1);
        rows(list).get(0).findViewById(R.id.img_item).performClick();
        assertEquals(shots[1], opened(msg));
    }

    /**
     * Picking a day again re-fetches the card pictures that have gone from the phone, and each
     * must land under its own alarm's file name.
     */
    @Test
    public void aDayLoadedAgainGetsEachCardAlarmItsOwnPicture() throws Exception {
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        app = TestEnv.startApp().get();
        waitFor("online", () -> online(FRONT_YARD));
        // Today's card log: the door alarm of 00:20:05 and a PIR alarm, whose pictures come to the phone.
        assertTrue(DeviceSim.raiseAlarm(FRONT_YARD, 6));
        waitFor("alarm snapshot kept", () -> new File(FileHelper.IMAGE_PATH).list().length == 1);
        // The names on the phone before the card tab opens, so the files fetched from the card can
        // be told apart later.
        List<String> phone = Arrays.asList(new File(FileHelper.IMAGE_PATH).list());
        View page = page(openMessages(app, "Front yard"));
        page.findViewById(R.id.alarm_right_btn).performClick();
        // Two card pictures join the phone's snapshot, making three files.
        waitFor("the card pictures fetched", () -> new File(FileHelper.IMAGE_PATH).list().length == 3);
        List<File> card = new ArrayList<>();
        for (File f : new File(FileHelper.IMAGE_PATH).listFiles()) {
            // Each file not on the phone before came from the card; its path is kept and the file
            // deleted so it must be fetched again.
            if (!phone.contains(f.getName())) {
                card.add(f);
                f.delete();
            }
        }

        // Today picked again, with the pictures gone. The camera is slow to send them: while the
        // manager's event lock is held, nothing it sends arrives. Each one still comes back under
        // its own alarm.
        ViewGroup days = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tf_calendar_ly)).getChildAt(1);
        days.getChildAt(7).performClick();
        // A second of real time lets the reload get under way on other threads.
        Thread.sleep(1000);
        // The manager's eventListeners field is read by reflection and its object locked. Code
        // that synchronizes on the same object has to wait until the block ends, while the main
        // looper runs 900 ms of queued work.
        Field events = CameraManager.class.getDeclaredField("eventListeners");
        events.setAccessible(true);
        synchronized (events.get(CameraManager.getDeviceManager(context()))) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        }
        // Both files must come back at their original paths, so each picture was matched to its
        // own alarm.
        waitFor("both pictures fetched again", () -> card.get(0).exists() && card.get(1).exists());
    }
}
