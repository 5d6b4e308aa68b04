/*
 * Robolectric tests of the doorbell player, stored as type 2 with login user/user. The main
 * session checks the title, talk, a 640 by 360 snapshot, HD through the picker, and the landscape
 * and portrait layouts. It also checks that back is blocked while recording, and closing. Two more
 * tests cover closing without a camera, and a cancelled talk followed by a record button tapped
 * twice. Unlike the other players, the doorbell's sound starts on its own, so the speaker capture
 * is passed into playing() and set up before the screen opens.
 */
package com.camera.activity;

import static com.fentevex.TestEnv.waitFor;
import static com.fentevex.TestEnv.run;
import static com.camera.activity.CameraPlayActivityTest.assertJpeg;
import static com.camera.activity.CameraPlayActivityTest.field;
import static com.camera.activity.CameraPlayActivityTest.frameWidth;
import static com.camera.activity.CameraPlayActivityTest.gone;
import static com.camera.activity.CameraPlayActivityTest.loudest;
import static com.camera.activity.CameraPlayActivityTest.pick;
import static com.camera.activity.CameraPlayActivityTest.speaker;
import static com.camera.activity.CameraPlayActivityTest.talk;
import static com.camera.activity.CameraPlayActivityTest.voice;
import static com.fentevex.TestEnv.FRONT_DOOR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fentevex.R;
import com.fentevex.TestEnv;
import com.renretia.db.MessageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The doorbell's live view (camera type 2), opened from the camera list. */
@RunWith(RobolectricTestRunner.class)
public class CameraDoorBellPlayActivityTest {

    @Test
    public void doorbellSession() throws Exception {
        // Created before playing() so the sound that starts on its own is captured from its first
        // buffer.
        List<byte[]> speaker = speaker();
        ActivityController<CameraDoorBellPlayActivity> screen = playing(speaker);
        CameraDoorBellPlayActivity bell = screen.get();
        assertEquals("Front door", ((TextView) bell.findViewById(R.id.title_txt)).getText().toString());
        // Only the hum is playing before anyone talks.
        assertTrue(loudest(speaker) < 1000);

        talk(bell.findViewById(R.id.db_talk_iv), speaker);

        MessageDao dao = MessageDao.getInstance(TestEnv.context());
        bell.findViewById(R.id.db_takeimg_iv).performClick();
        waitFor("picture message", () -> dao.queryMessage(FRONT_DOOR, 1).size() == 1);
        // Taken before the HD switch, so the picture has the standard size of 640 by 360.
        assertJpeg(dao.queryMessage(FRONT_DOOR, 1).get(0), 640, 360);

        bell.findViewById(R.id.db_resolution_iv).performClick();
        // The resolution wheel opens on option 1 and is turned to option 0, the 1280 wide HD
        // stream.
        pick(1, 0);
        waitFor("HD stream", () -> frameWidth(bell) == 1280);

        bell.findViewById(R.id.db_horizontal_iv).performClick();
        // The button only requests landscape; the test then sets the land qualifier and applies
        // the configuration change itself to get the landscape layout.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, bell.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        // In landscape the header and the portrait controls are hidden, and the bottom bar with
        // its own talk button is shown.
        assertTrue(gone(bell, R.id.header_bar) && gone(bell, R.id.vert_view));
        assertFalse(gone(bell, R.id.bottom_bar_view) || gone(bell, R.id.talk_iv));

        // record_btn is the landscape control; the portrait one, db_record_iv, is used in the
        // quick recording test.
        bell.findViewById(R.id.record_btn).performClick();
        run(1500);
        // Back is sent as key events, the way a hardware back press arrives.
        CameraPlayActivityTest.back(bell);
        assertFalse(bell.isFinishing());
        assertEquals("Recording, stop recording first", ShadowToast.getTextOfLatestToast());
        bell.findViewById(R.id.record_btn).performClick();
        waitFor("video message", () -> dao.queryMessage(FRONT_DOOR, 2).size() == 1);
        assertTrue(new File(dao.queryMessage(FRONT_DOOR, 2).get(0).getLocalPath()).length() > 10000);

        // vert_btn asks for portrait, and again the test applies the qualifier and the
        // configuration change itself.
        bell.findViewById(R.id.vert_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, bell.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        screen.configurationChange();
        assertFalse(gone(bell, R.id.header_bar) || gone(bell, R.id.vert_view));
        // In portrait the landscape bar and its talk button are hidden again.
        assertTrue(gone(bell, R.id.bottom_bar_view) && gone(bell, R.id.talk_iv));

        bell.findViewById(R.id.back_iv).performClick();
        assertTrue(bell.isFinishing());
        screen.pause().stop().destroy();
        assertFalse(CameraPlayActivityTest.camera(FRONT_DOOR).isPlaying());
    }

    @Test
    public void closesAtOnceWithoutACamera() throws Exception {
        CameraPlayActivityTest.phone();
        CameraPlayActivityTest.closesAtOnce(CameraDoorBellPlayActivity.class);
    }

    @Test
    public void talkTakenAwayByTheSystemAndAQuickRecording() throws Exception {
        List<byte[]> speaker = speaker();
        ActivityController<CameraDoorBellPlayActivity> screen = playing(speaker);
        CameraDoorBellPlayActivity bell = screen.get();
        talk(bell.findViewById(R.id.db_talk_iv), speaker, MotionEvent.ACTION_CANCEL);
        // The recording uses the portrait button right after the cancelled talk.
        CameraPlayActivityTest.quickRecording(bell, R.id.db_record_iv, FRONT_DOOR);
        screen.pause().stop().destroy();
    }

    /** The doorbell opened from the list, its video showing and its sound, which opens by itself, playing. */
    private static ActivityController<CameraDoorBellPlayActivity> playing(List<byte[]> speaker) throws Exception {
        CameraPlayActivityTest.phone();
        TestEnv.storeCamera(FRONT_DOOR, "user", "user", 2);
        // The microphone source is set before the screen opens.
        voice();
        ActivityController<CameraDoorBellPlayActivity> screen = CameraPlayActivityTest.open(CameraDoorBellPlayActivity.class, "Front door");
        CameraDoorBellPlayActivity bell = screen.get();
        // Video is up when the status text hides and videoWidth reaches 640; sound is up when
        // anything louder than 100 plays.
        waitFor("video and sound", () -> gone(bell, R.id.camera_status_txt) && field(bell, "videoWidth").equals(640)
                && loudest(speaker) > 100);
        return screen;
    }
}
