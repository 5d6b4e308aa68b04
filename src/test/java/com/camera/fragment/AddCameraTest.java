/*
 * Covers the three ways the Add tab adds a camera: picking it from a LAN search, typing its ID on
 * a form, and scanning a QR code. Each path starts on the Add tab, replays the started intent into
 * a built activity and drives that activity's views. It ends by waiting until the camera's row on
 * the main list reads Online, then reads the row stored through CameraDao. Results of screens
 * started for a result are handed back by hand with receiveResult or onActivityResult, since
 * Robolectric records these starts without running them.
 */
package com.camera.fragment;

import static com.fentevex.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.camera.activity.CommonActivity;
import com.camera.utils.CommonUtils;
import com.camera.zxing.CaptureActivity;
import com.fentevex.R;
import com.fentevex.TestEnv;
import com.renretia.camManager.CameraBean;
import com.renretia.db.CameraDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Adding cameras from the Add tab: LAN search, typed ID and QR code, down to the list and the database. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
    /**
     * Set by startOnAddTab, which every test calls first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }
    private void startOnAddTab() throws Exception {
        main = TestEnv.startApp().get();
        main.findViewById(R.id.main_tab_add).performClick();
        // Idling the main looper attaches the Add tab's fragment, so its item views can be
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks an item of the Add tab and opens the CommonActivity it starts, as the system would. */
    private Activity open(int itemId) {
        main.findViewById(itemId).performClick();
        // Takes the next start without filtering, so the click's intent must be the first one in
        // the queue.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    /** The shown row of a list whose text view textId reads text, or null. */
    static View row(RecyclerView list, int textId, String text) {
        // Walks only the children currently attached, not the adapter's data, so a row that is not
        // laid out is not found and null is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.contentEquals(((TextView) row.findViewById(textId)).getText())) {
                return row;
            }
        }
        return null;
    }

    static String text(View row, int id) {
        // Passes null through, so text(row(...), id) inside waitFor polling yields null instead of
        // throwing while the row is still missing.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until the camera list is the shown tab and the named camera's row reads Online. */
    private void waitOnline(String name) throws Exception {
        RecyclerView list = main.findViewById(R.id.device_list_view);
        // isShown stays false until the camera list is the visible tab, so the wait also covers
        // the switch back from the Add tab.
        waitFor(name + " online on the list", () -> list.isShown()
                && "Online".equals(text(row(list, R.id.camera_name_txt, name), R.id.camera_status_txt)));
    }

    private static CameraBean stored(String devID) {
        // Linear search over every stored row; null when no row has that device ID.
        for (CameraBean bean : CameraDao.getInstance(TestEnv.context()).queryAll()) {
            if (bean.getDevID().equals(devID)) {
                return bean;
            }
        }
        return null;
    }

    @Test
    public void lanSearchListsMarksAndAdds() throws Exception {
        TestEnv.storeCamera(TestEnv.FRONT_YARD, "admin", "yard2024", 1);
        startOnAddTab();
        Activity search = open(R.id.search_layout);
        RecyclerView list = search.findViewById(R.id.search_list_view);
        // The simulated LAN answers with four cameras; FRONT_YARD was stored beforehand, so its
        // row reads Added with its button disabled.
        waitFor("the search results", () -> list.getChildCount() == 4);

        View yard = row(list, R.id.did_txt, TestEnv.FRONT_YARD);
        assertEquals("Added", text(yard, R.id.add_btn));
        assertFalse(yard.findViewById(R.id.add_btn).isEnabled());
        assertEquals("Living room", text(row(list, R.id.did_txt, TestEnv.LIVING_ROOM), R.id.name_txt));
        // Adding LIVING_ROOM from its row marks it Added, and leaving by back brings up the list,
        // where it comes online.
        row(list, R.id.did_txt, TestEnv.LIVING_ROOM).findViewById(R.id.add_btn).performClick();
        waitFor("the row marked added", () -> "Added".equals(text(row(list, R.id.did_txt, TestEnv.LIVING_ROOM), R.id.add_btn)));

        search.findViewById(R.id.back_iv).performClick();
        assertTrue(search.isFinishing());
        waitOnline("Living room");
        CameraBean bean = stored(TestEnv.LIVING_ROOM);
        // Nothing was typed, so the user name admin and type 0 stored here come from the search
        // result.
        assertEquals("admin", bean.getUsername());
        assertEquals(0, bean.getDeviceType());
    }

    @Test
    public void typedIdWithPickedTypeIsStoredAndConnects() throws Exception {
        startOnAddTab();
        main.findViewById(R.id.input_layout).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The typed-ID form is started for a result with request code 2, the code handed back to
        // the fragment below.
        assertEquals(2, opened.requestCode);
        Activity input = Robolectric.buildActivity(CommonActivity.class, opened.intent).setup().get();

        input.findViewById(R.id.type_item).performClick();
        ShadowActivity.IntentForResult typeOpened = shadowOf(input).getNextStartedActivityForResult();
        Activity types = Robolectric.buildActivity(CommonActivity.class, typeOpened.intent).setup().get();
        ListView typeList = types.findViewById(R.id.type_list_view);
        // Picks position 1 with id 1, the second type, which the form then shows as Alarm camera.
        typeList.performItemClick(typeList.getChildAt(1), 1, 1);
        assertTrue(types.isFinishing());
        // The type screen's result is handed back by hand, as the system would on its finish.
        shadowOf(input).receiveResult(typeOpened.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("Alarm camera", ((TextView) input.findViewById(R.id.type_txt_item)).getText().toString());

        EditText did = input.findViewById(R.id.did_item);
        EditText user = input.findViewById(R.id.username_item);
        EditText pwd = input.findViewById(R.id.passwd_item);
        View done = input.findViewById(R.id.done_btn);
        user.setText("admin");
        // Checks run in order: an empty ID is reported first even though a user name is set, then
        // an empty user name, then the ID format.
        done.performClick();
        assertEquals("Please enter the camera ID", ShadowToast.getTextOfLatestToast());
        did.setText("sim-100002-bcdef");
        user.setText("");
        done.performClick();
        assertEquals("Please enter the user name", ShadowToast.getTextOfLatestToast());
        user.setText("admin");
        did.setText("SIM100002BCDEF");
        done.performClick();
        // An ID without dashes fails the format check, and the form stays open.
        assertEquals("Invalid camera ID (format XXX-XXXXXX-XXXXX)", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());

        did.setText("sim-100002-bcdef");
        pwd.setText("yard2024");
        done.performClick();
        // Done finishes the form asynchronously, so the test waits instead of checking at once.
        waitFor("the input screen closed", input::isFinishing);
        // Read before the camera connects and reports its own type.
        assertEquals(1, stored(TestEnv.FRONT_YARD).getDeviceType());
        // Robolectric keys requests by intent filter, which the type screen's request (also a
        // CommonActivity) took over, so the result goes to the requesting fragment directly.
        main.getFragmentManager().findFragmentByTag("main_tab1")
                .onActivityResult(opened.requestCode, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        waitOnline("Front yard");
        CameraBean bean = stored(TestEnv.FRONT_YARD);
        // The typed password is stored once the camera is online.
        assertEquals("yard2024", bean.getPassword());
    }

    /**
     * Scans a QR code of the given text from the Add tab: the scanner's preview frames come through
     * Robolectric's camera shadow as an NV21 picture of the code, drawn with the app's own generator.
     */
    private void scan(String content) throws Exception {
        main.findViewById(R.id.scan_layout).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, opened.intent).setup().get();
        // The scanner's camera is read by reflection from its field named camera, so its preview
        // size and shadow can be used.
        android.hardware.Camera camera = ReflectionHelpers.getField(capture, "camera");
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // A square code sized by the shorter preview side fits inside the frame.
        Bitmap qr = CommonUtils.generateBitmap(content, Math.min(size.width, size.height), Math.min(size.width, size.height));
        // NV21 holds a full luma plane plus half as many chroma bytes, for example 640 by 480
        // gives 307200 plus 153600, so 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 0x80 everywhere is mid-grey luma with neutral chroma, a blank frame with no code in it.
        Arrays.fill(nv21, (byte) 0x80);
        shadowOf(camera).invokePreviewCallback(nv21);
        assertFalse("a frame without a code is passed over", capture.isFinishing());
        // Only the luma plane is rewritten: dark code pixels become 0 and everything else,
        // including the area beyond the code, becomes 0xff, while chroma stays neutral.
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The low byte of an ARGB pixel is its blue channel, which for a black-and-white
                // code stands for its brightness.
                boolean dark = x < qr.getWidth() && y < qr.getHeight() && (qr.getPixel(x, y) & 0xff) < 0x80;
                nv21[y * size.width + x] = (byte) (dark ? 0 : 0xff);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        assertTrue(capture.isFinishing());
        // The scanner's result is handed to main as the system would, and the Add tab then adds
        // the scanned camera.
        shadowOf(main).receiveResult(opened.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void qrCodeOfSharedJsonOrBareIdAddsTheCamera() throws Exception {
        startOnAddTab();
        // The shared form is a JSON object carrying the camera ID, user name and password.
        JSONObject shared = new JSONObject().put("camID", TestEnv.HALL_360).put("username", "admin").put("password", "hall360");
        scan(shared.toString());
        waitOnline("Hall 360");
        assertEquals("hall360", stored(TestEnv.HALL_360).getPassword());

        // Adding switched the app to the camera list, so the Add tab is opened again before the
        // second scan.
        main.findViewById(R.id.main_tab_add).performClick();
        scan(TestEnv.FRONT_DOOR);
        waitOnline("Front door");
        CameraBean bean = stored(TestEnv.FRONT_DOOR);
        // A bare ID carries no credentials, and the camera is stored with admin as both user name
        // and password.
        assertEquals("admin", bean.getUsername());
        assertEquals("admin", bean.getPassword());
    }
}
