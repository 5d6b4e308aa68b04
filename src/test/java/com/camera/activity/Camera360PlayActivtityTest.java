/*
 * Robolectric tests of the 360 player. The main session goes through the fisheye view buttons and
 * reads NativeFisheye's static state by reflection after each tap. It then checks the HD stream,
 * the sound, talk, a snapshot, a recording that blocks back, and closing. Two more tests check
 * that the player closes when it has no camera handle and that a cancelled talk press still ends
 * the talk. playing() stores the camera as type 3, opens it from the list and gives the
 * TextureView a surface. Shared helpers come from CameraPlayActivityTest.
 */
package com.camera.activity;

import static com.fentevex.TestEnv.waitFor;
import static com.fentevex.TestEnv.run;
import static com.camera.activity.CameraPlayActivityTest.assertJpeg;
import static com.camera.activity.CameraPlayActivityTest.field;
import static com.camera.activity.CameraPlayActivityTest.gone;
import static com.camera.activity.CameraPlayActivityTest.loudest;
import static com.camera.activity.CameraPlayActivityTest.speaker;
import static com.camera.activity.CameraPlayActivityTest.talk;
import static com.camera.activity.CameraPlayActivityTest.voice;
import static com.fentevex.TestEnv.HALL_360;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;

import com.fentevex.R;
import com.fentevex.TestEnv;
import com.jzfish.NativeFisheye;
import com.renretia.db.MessageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** The 360 camera's live view (camera type 3), opened from the camera list. */
@RunWith(RobolectricTestRunner.class)
public class Camera360PlayActivtityTest {

    @Test
    public void fisheyeSession() throws Exception {
        ActivityController<Camera360PlayActivtity> screen = playing();
        Camera360PlayActivtity qj = screen.get();
        // The fisheye state the player sets once video shows: projection 1 and mount 8. The button
        // checks below are measured against these values.
        assertEquals(1, fisheye("projection"));
        assertEquals(8, fisheye("mount"));

        qj.findViewById(R.id.qj_resolution_iv).performClick();
        // HD frames are 960 wide, compared with 640 before, so polling the renderer's frame width
        // shows that the stream has switched.
        waitFor("HD stream", () -> frameWidth(qj) == 960);

        qj.findViewById(R.id.qj_hide_bar_iv).performClick();
        assertFalse(gone(qj, R.id.qj_bar_view));
        qj.findViewById(R.id.qj_four_iv).performClick();
        assertEquals(4, fisheye("projection"));
        qj.findViewById(R.id.qj_side_iv).performClick();
        assertEquals(9, fisheye("mount"));
        // The cylinder button puts mount back to 8 after the side view set 9, and it sets
        // projection 2.
        qj.findViewById(R.id.qj_cylinder_iv).performClick();
        assertEquals(8, fisheye("mount"));
        assertEquals(2, fisheye("projection"));
        // Cruise is a toggle: the second tap turns it off again.
        qj.findViewById(R.id.qj_cruise_iv).performClick();
        assertEquals(true, fisheye("cruise"));
        qj.findViewById(R.id.qj_cruise_iv).performClick();
        assertEquals(false, fisheye("cruise"));

        // The speaker capture starts before the sound button is tapped so that no played buffer is
        // missed; voice() gives the microphone a source for the talk step.
        List<byte[]> speaker = speaker();
        voice();
        qj.findViewById(R.id.qj_audio_iv).performClick();
        waitFor("the camera's sound", () -> loudest(speaker) > 100);
        // A peak under 1000 means only the camera's hum is playing; the talk step later waits for
        // more than 5000.
        assertTrue(loudest(speaker) < 1000);
        talk(qj.findViewById(R.id.qj_talk_iv), speaker);

        MessageDao dao = MessageDao.getInstance(TestEnv.context());
        qj.findViewById(R.id.qj_takeimg_iv).performClick();
        waitFor("picture message", () -> dao.queryMessage(HALL_360, 1).size() == 1);
        // The snapshot is 960 by 960, the size of the HD stream selected above.
        assertJpeg(dao.queryMessage(HALL_360, 1).get(0), 960, 960);

        qj.findViewById(R.id.qj_record_iv).performClick();
        // About 1.5 s of recording, enough for the file checked below to exceed 10000 bytes.
        run(1500);
        qj.findViewById(R.id.back_iv).performClick();
        // While recording, back keeps the screen open and shows a toast instead.
        assertFalse(qj.isFinishing());
        assertEquals("Recording, stop recording first", ShadowToast.getTextOfLatestToast());
        qj.findViewById(R.id.qj_record_iv).performClick();
        waitFor("video message", () -> dao.queryMessage(HALL_360, 2).size() == 1);
        assertTrue(new File(dao.queryMessage(HALL_360, 2).get(0).getLocalPath()).length() > 10000);

        // With the recording stopped, back finishes the activity; after destroy the camera must no
        // longer be playing.
        qj.findViewById(R.id.back_iv).performClick();
        assertTrue(qj.isFinishing());
        screen.pause().stop().destroy();
        assertFalse(CameraPlayActivityTest.camera(HALL_360).isPlaying());
    }

    /** The width of the last frame the fisheye renderer got. */
    private static int frameWidth(Camera360PlayActivtity qj) throws Exception {
        // The frame is null until the first one arrives; that reads as width 0, so waitFor keeps
        // polling.
        Object frame = field(field(qj, "videoRenderer"), "frame");
        return frame == null ? 0 : ((Bitmap) frame).getWidth();
    }

    /** The view mode the fisheye library holds. */
    private static Object fisheye(String name) throws Exception {
        // The fisheye fields are static, hence f.get(null).
        Field f = NativeFisheye.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void closesAtOnceWithoutACamera() throws Exception {
        // phone() gives a fresh environment, but no camera is stored and no handle is passed.
        CameraPlayActivityTest.phone();
        CameraPlayActivityTest.closesAtOnce(Camera360PlayActivtity.class);
    }

    @Test
    public void talkTakenAwayByTheSystemEndsTheTalk() throws Exception {
        ActivityController<Camera360PlayActivtity> screen = playing();
        Camera360PlayActivtity qj = screen.get();
        List<byte[]> speaker = speaker();
        voice();
        qj.findViewById(R.id.qj_audio_iv).performClick();
        waitFor("the camera's sound", () -> loudest(speaker) > 100);
        // ACTION_CANCEL ends the press as when the system takes the gesture; talk then waits for
        // the voice to come back, which shows the talk ended.
        talk(qj.findViewById(R.id.qj_talk_iv), speaker, MotionEvent.ACTION_CANCEL);
        screen.pause().stop().destroy();
    }

    /** The hall's 360 camera opened from the list, its video showing. */
    private static ActivityController<Camera360PlayActivtity> playing() throws Exception {
        CameraPlayActivityTest.phone();
        // Stored as type 3 with login admin/hall360; open() taps the row named Hall 360 and checks
        // that the intent targets this player.
        TestEnv.storeCamera(HALL_360, "admin", "hall360", 3);
        ActivityController<Camera360PlayActivtity> screen = CameraPlayActivityTest.open(Camera360PlayActivtity.class, "Hall 360");
        Camera360PlayActivtity qj = screen.get();
        // Robolectric has no hardware layers: give the TextureView its surface as the system does
        // on the first hardware draw, and tell its listener.
        TextureView view = qj.findViewById(R.id.id_textureview);
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        // The standard stream is 640 wide, and the status text hides once video plays.
        waitFor("video", () -> gone(qj, R.id.camera_status_txt) && frameWidth(qj) == 640);
        return screen;
    }
}
