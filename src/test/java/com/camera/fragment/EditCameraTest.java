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
        TestEnv.reset();
    }

    @Test
    public void editedCameraIsSavedAndReconnects() throws Exception {
        TestEnv.storeCamera(TestEnv.HALL_360, "admin", "admin", 3);
        MainActivity main = TestEnv.startApp().get();
        RecyclerView list = main.findViewById(R.id.device_list_view);
        waitFor("the wrong-password row", () -> list.getChildCount() == 1
                && "Wrong user name or password".equals(text(list.getChildAt(0), R.id.camera_status_txt)));

        list.getChildAt(0).findViewById(R.id.err_user_pwd_btn).performClick();
        Activity edit = Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText name = edit.findViewById(R.id.name_item);
        EditText did = edit.findViewById(R.id.did_item);
        EditText pwd = edit.findViewById(R.id.passwd_item);
        assertEquals(TestEnv.HALL_360, did.getText().toString());
        assertEquals("admin", pwd.getText().toString());

        edit.findViewById(R.id.type_item).performClick();
        ShadowActivity.IntentForResult typeOpened = shadowOf(edit).getNextStartedActivityForResult();
        Activity types = Robolectric.buildActivity(CommonActivity.class, typeOpened.intent).setup().get();
        ListView typeList = types.findViewById(R.id.type_list_view);
        typeList.performItemClick(typeList.getChildAt(3), 3, 3);
        shadowOf(edit).receiveResult(typeOpened.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

        // What the save writes, read from the database when the manager announces the update.
        CameraBean[] saved = new CameraBean[1];
        CameraManager.getDeviceManager(TestEnv.context()).registerEventListener(new CameraEvent() {
            @Override
            public void onCameraUpdateEvent(BCamera camera) {
                if (saved[0] == null) {
                    saved[0] = CameraDao.getInstance(TestEnv.context()).queryAll().get(0);
                }
            }
        });
        name.setText("Hallway");
        did.setText(TestEnv.HALL_360.toLowerCase());
        pwd.setText("hall360");
        edit.findViewById(R.id.done_btn).performClick();
        waitFor("the save", () -> saved[0] != null);
        assertEquals("Hallway", saved[0].getDevName());
        assertEquals(TestEnv.HALL_360, saved[0].getDevID());
        assertEquals("admin", saved[0].getUsername());
        assertEquals("hall360", saved[0].getPassword());
        assertEquals(4, saved[0].getDeviceType());

        waitFor("the camera online", () -> list.getChildCount() == 1
                && "Online".equals(text(list.getChildAt(0), R.id.camera_status_txt)));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.err_user_pwd_btn).getVisibility());
        BCamera camera = CameraManager.getDeviceManager(TestEnv.context()).getCamera(TestEnv.HALL_360);
        assertNotNull(camera);
        assertEquals(100, camera.getStatus());
    }
}
