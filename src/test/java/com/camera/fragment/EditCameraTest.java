/*
 * Drives the edit screen for a stored camera whose login the camera rejects. The test waits for
 * the list row's error status, opens the editor from that row's button and saves twice, each time
 * reading the database row at the moment the camera manager announces an update. The first save
 * changes only the name. The second picks a type from the type list and enters a lower-case ID and
 * a new password, after which the camera comes online.
 */
package com.camera.fragment;

import static com.camera.fragment.AddCameraTest.text;
import static com.fentevex.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.camera.activity.CommonActivity;
import com.fentevex.R;
import com.fentevex.TestEnv;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraBean;
import com.renretia.camManager.CameraEvent;
import com.renretia.camManager.CameraManager;
import com.renretia.db.CameraDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Editing a camera from the list (Setting_EditFragment) for a camera whose password is wrong. */
@RunWith(RobolectricTestRunner.class)
public class EditCameraTest {
    @Before
    public void setUp() throws Exception {
        // Each test starts from fresh cameras, a new push server and cleared singletons, so no
        // camera list or context carries over from an earlier test.
        TestEnv.reset();
    }

    /** Opens the edit screen from the row's Edit button, as a user does. */
    private static Activity openEdit(MainActivity main, RecyclerView list) {
        // Only the first row is clicked, so callers need exactly one listed camera; the click only
        // records the started intent, which the next line builds into a running CommonActivity.
        list.getChildAt(0).findViewById(R.id.err_user_pwd_btn).performClick();
        return Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Presses done and returns what the save writes, read from the database when the manager announces the update. */
    private static CameraBean save(Activity edit) throws Exception {
        // A one-slot array lets the anonymous listener hand back its result; only the first update
        // is kept, so later update events during the wait can't replace it.
        CameraBean[] saved = new CameraBean[1];
        CameraEvent listener = new CameraEvent() {
            @Override
            public void onCameraUpdateEvent(BCamera camera) {
                if (saved[0] == null) {
                    // Reads the first database row rather than the event's camera, so the
                    // assertions check what was persisted; this relies on a single stored camera.
                    saved[0] = CameraDao.getInstance(TestEnv.context()).queryAll().get(0);
                }
            }
        };
        // Registering before the click means an update fired during the click is not missed;
        // unregistering afterwards keeps this listener out of the next save.
        CameraManager.getDeviceManager(TestEnv.context()).registerEventListener(listener);
        edit.findViewById(R.id.done_btn).performClick();
        waitFor("the save", () -> saved[0] != null);
        CameraManager.getDeviceManager(TestEnv.context()).unRegisterEventListener(listener);
        return saved[0];
    }

    @Test
    public void editedCameraIsSavedAndReconnects() throws Exception {
        TestEnv.storeCamera(TestEnv.FRONT_YARD, "admin", "admin", 1);
        MainActivity main = TestEnv.startApp().get();
        RecyclerView list = main.findViewById(R.id.device_list_view);
        // The row can exist before the login result arrives, so the wait needs both the single row
        // and the wrong-password text.
        waitFor("the wrong-password row", () -> list.getChildCount() == 1
                && "Wrong user name or password".equals(text(list.getChildAt(0), R.id.camera_status_txt)));

        // Saved with its type unchanged, the alarm camera keeps type 1.
        Activity edit = openEdit(main, list);
        // Type 1, as stored above, is shown as "Alarm camera".
        assertEquals("Alarm camera", text(edit.getWindow().getDecorView(), R.id.type_txt_item));
        ((EditText) edit.findViewById(R.id.name_item)).setText("Yard");
        CameraBean saved = save(edit);
        assertEquals("Yard", saved.getDevName());
        assertEquals(1, saved.getDeviceType());

        // The editor is reopened from the list, and its fields show the stored ID and the password
        // admin.
        edit = openEdit(main, list);
        EditText did = edit.findViewById(R.id.did_item);
        EditText pwd = edit.findViewById(R.id.passwd_item);
        assertEquals(TestEnv.FRONT_YARD, did.getText().toString());
        assertEquals("admin", pwd.getText().toString());

        // The type picker is opened for a result; the test builds it from the captured intent,
        // clicks position 2 and hands its result code and intent back to the editor itself.
        edit.findViewById(R.id.type_item).performClick();
        ShadowActivity.IntentForResult typeOpened = shadowOf(edit).getNextStartedActivityForResult();
        Activity types = Robolectric.buildActivity(CommonActivity.class, typeOpened.intent).setup().get();
        ListView typeList = types.findViewById(R.id.type_list_view);
        typeList.performItemClick(typeList.getChildAt(2), 2, 2);
        shadowOf(edit).receiveResult(typeOpened.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

        // The assertions below expect the lower-cased ID to be saved as TestEnv.FRONT_YARD, and
        // the new password to be saved as typed.
        did.setText(TestEnv.FRONT_YARD.toLowerCase());
        pwd.setText("yard2024");
        saved = save(edit);
        assertEquals("Yard", saved.getDevName());
        assertEquals(TestEnv.FRONT_YARD, saved.getDevID());
        // The user name was not edited, so it stays admin.
        assertEquals("admin", saved.getUsername());
        assertEquals("yard2024", saved.getPassword());
        // Position 2 in the type list saves as type 2.
        assertEquals(2, saved.getDeviceType());

        waitFor("the camera online", () -> list.getChildCount() == 1
                && "Online".equals(text(list.getChildAt(0), R.id.camera_status_txt)));
        // Once the row reads "Online", its error button is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.err_user_pwd_btn).getVisibility());
        BCamera camera = CameraManager.getDeviceManager(TestEnv.context()).getCamera(TestEnv.FRONT_YARD);
        assertNotNull(camera);
        // The manager's camera reports status 100 while its row reads "Online".
        assertEquals(100, camera.getStatus());
    }
}
