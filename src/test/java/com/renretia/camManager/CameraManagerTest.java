/*
 * Exercises CameraManager against the simulated cameras without any activity. One listener,
 * registered in setUp, records statuses by handle, parameter-set results as "handle:key:result",
 * search hits as "ID/type" and alarms by handle. These use concurrent collections because the
 * events may arrive off the test thread while waitFor polls. The tests cover loading stored
 * cameras, add with a duplicate dropped, update and delete reaching the database, LAN search,
 * online replies that fill in name, type and arming and reset a lagging clock, and reloading that
 * ends the earlier sessions.
 */
package com.renretia.camManager;

import static com.fentevex.TestEnv.FRONT_DOOR;
import static com.fentevex.TestEnv.FRONT_YARD;
import static com.fentevex.TestEnv.HALL_360;
import static com.fentevex.TestEnv.LIVING_ROOM;
import static com.fentevex.TestEnv.context;
import static com.fentevex.TestEnv.storeCamera;
import static com.fentevex.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentevex.TestEnv;
import com.fentevex.stub.DeviceSim;
import com.renretia.api.DeviceAPI;
import com.renretia.db.CameraDao;
import com.renretia.db.MessageDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {
    private CameraManager manager;
    /**
     * Holds only the latest status per handle, so a wait sees the current state and not the first
     * one heard.
     */
    private final Map<Long, Integer> statuses = new ConcurrentHashMap<>();
    /**
     * A list, not a set: phases clear it and then look for a fresh result.
     */
    private final List<String> setResults = new CopyOnWriteArrayList<>();
    private final Set<String> found = ConcurrentHashMap.newKeySet();
    private final Set<Long> alarmed = ConcurrentHashMap.newKeySet();

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        manager = CameraManager.getDeviceManager(context());
        manager.registerEventListener(new CameraEvent() {
            @Override
            public void onCameraStatusChangeEvent(long camHandler, int status) {
                statuses.put(camHandler, status);
            }

            @Override
            public void onSetParamsEvent(long camHandler, long paramKey, int nResult) {
                setResults.add(camHandler + ":" + paramKey + ":" + nResult);
            }

            @Override
            public void onSerchEvent(CameraBean cameraBean) {
                found.add(cameraBean.getDevID() + "/" + cameraBean.getDeviceType());
            }

            @Override
            public void onAlarmEvent(long camHandler, int nType) {
                alarmed.add(camHandler);
            }
        });
    }

    /**
     * Returns -1 until a status is heard; getCamera must know the ID, or this throws.
     */
    private int heard(String devID) {
        Integer status = statuses.get(manager.getCamera(devID).getCamHandler());
        return status == null ? -1 : status;
    }

    @Test
    public void storedCamerasLoadAndEachConnectsWithItsResult() throws Exception {
        storeCamera(LIVING_ROOM, "admin", "admin", 0);
        storeCamera(FRONT_YARD, "admin", "wrong", 1);
        storeCamera("SIM-999999-ZZZZZ", "admin", "admin", 0);

        // Loads all three stored rows, including an ID that no camera answers, and each gets its
        // own result.
        manager.initCameraManager();

        assertEquals(3, manager.getCameraList().size());
        // Expected: 100 for the good login, 1 for the wrong password, 5 for the unknown ID. The
        // getStatus checks then confirm that each camera object holds its last event.
        waitFor("statuses", () -> heard(LIVING_ROOM) == 100 && heard(FRONT_YARD) == 1
                && heard("SIM-999999-ZZZZZ") == 5);
        assertEquals(100, manager.getCamera(LIVING_ROOM).getStatus());
        assertEquals(1, manager.getCamera(FRONT_YARD).getStatus());
        assertEquals(5, manager.getCamera("SIM-999999-ZZZZZ").getStatus());
    }

    @Test
    public void addStoresAndConnectsDuplicateIsDroppedDeleteAndUpdateReachTheDatabase() throws Exception {
        manager.initCameraManager();
        Camera camera = new Camera();
        CameraBean bean = new CameraBean();
        bean.setDevID(FRONT_DOOR);
        bean.setUsername("admin");
        bean.setPassword("admin");
        camera.setCameraBean(bean);

        // The second Camera shares the bean and so the ID; it is dropped, leaving one list entry
        // and one row, and its handle stays 0.
        manager.addCamera(camera);
        Camera again = new Camera();
        again.setCameraBean(bean);
        manager.addCamera(again);

        assertEquals(1, manager.getCameraList().size());
        assertEquals(1, CameraDao.getInstance(context()).queryAll().size());
        // The camera's own name is in the database before the test renames it, so its write can't come after.
        waitFor("online and named", () -> heard(FRONT_DOOR) == 100
                && "Front door".equals(CameraDao.getInstance(context()).queryAll().get(0).getDevName()));
        assertEquals(0, again.getCamHandler());

        bean.setDevName("Porch");
        // The database is read at once, with no wait, so updateCamera must write before it
        // returns.
        manager.updateCamera(camera);
        assertEquals("Porch", CameraDao.getInstance(context()).queryAll().get(0).getDevName());

        // A message stored for the camera lets the test check, through the final MessageDao.delete
        // returning false, that deleteCamera reached the message table as well.
        MessageBean message = new MessageBean();
        message.setDid(FRONT_DOOR);
        message.setMsgType(3);
        MessageDao.getInstance(context()).insert(message);
        assertTrue(manager.deleteCamera(camera));
        assertTrue(manager.getCameraList().isEmpty());
        assertFalse(manager.isExistCam(FRONT_DOOR));
        assertFalse(MessageDao.getInstance(context()).delete(FRONT_DOOR));
    }

    @Test
    public void searchTellsOfEachCameraOnTheLan() throws Exception {
        // Search events go only to a manager prepared by initSearchCamera. found is a set, so
        // repeated replies count once, and four distinct ID/type pairs are awaited.
        manager.initSearchCamera();
        DeviceAPI.searchCamera();

        waitFor("search results", () -> found.size() == 4);
        assertTrue(found.contains(LIVING_ROOM + "/0"));
        assertTrue(found.contains(FRONT_YARD + "/1"));
        assertTrue(found.contains(FRONT_DOOR + "/2"));
        assertTrue(found.contains(HALL_360 + "/3"));
    }

    @Test
    public void onlineRepliesUpdateTheCameraAndALaggingClockIsReset() throws Exception {
        storeCamera(LIVING_ROOM, "admin", "admin", 0);
        storeCamera(FRONT_YARD, "admin", "yard2024", 1);
        manager.initCameraManager();
        BCamera living = manager.getCamera(LIVING_ROOM);
        BCamera yard = manager.getCamera(FRONT_YARD);

        // 9985 gives name and type, 8195 the users, 10003 the arming of the alarm camera.
        waitFor("names", () -> "Living room".equals(living.getCameraBean().getDevName())
                && "Front yard".equals(yard.getCameraBean().getDevName()));
        // Row 1 is FRONT_YARD only because it was stored second.
        waitFor("stored name", () -> "Front yard".equals(CameraDao.getInstance(context()).queryAll().get(1).getDevName()));
        assertEquals(1, yard.getCameraBean().getDeviceType());
        // The arming is read from the camera's own 10003 value rather than written into the test.
        int arming = new JSONObject(DeviceSim.param(FRONT_YARD, 10003)).getInt("zone_arming");
        waitFor("arming", () -> yard.getZone_arming() == arming);

        // The living-room clock runs ten minutes behind and gets 8213; the yard's does not.
        waitFor("clock reset", () -> setResults.contains(living.getCamHandler() + ":8213:1"));
        // "now" is the camera clock in seconds, so it is compared with currentTimeMillis / 1000
        // within 60 seconds.
        long now = new JSONObject(DeviceSim.param(LIVING_ROOM, 8214)).getLong("now");
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - now) < 60);
        // After a power loss its clock is back about nine and a half years; the next reply resets it too.
        setResults.clear();
        // (70 << 32) + (1 << 31) is 302795194368 ms; divided by 1000, that sets the clock back
        // 302795194 s, about 9.6 years.
        living.setCameraParam(8213, new JSONObject().put("now", now - ((70L << 32) + (1L << 31)) / 1000).toString());
        waitFor("clock put back", () -> setResults.contains(living.getCamHandler() + ":8213:1"));
        setResults.clear();
        // Asking for 8214 again brings a reply that the manager checks; the reset it sends is seen
        // as a new 8213 result.
        living.getCameraParam(8214);
        waitFor("clock reset again", () -> setResults.contains(living.getCamHandler() + ":8213:1"));
        now = new JSONObject(DeviceSim.param(LIVING_ROOM, 8214)).getLong("now");
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - now) < 60);
        // This covers only the results since the last clear.
        assertFalse(setResults.contains(yard.getCamHandler() + ":8213:1"));
        // The unknown ID was not stored in this test, so the manager has no camera for it.
        assertNull(manager.getCamera("SIM-999999-ZZZZZ"));
    }

    @Test
    public void loadingAgainEndsTheSessionsOfTheEarlierLoad() throws Exception {
        storeCamera(LIVING_ROOM, "admin", "admin", 0);
        manager.initCameraManager();
        long first = manager.getCamera(LIVING_ROOM).getCamHandler();
        waitFor("online", () -> heard(LIVING_ROOM) == 100);
        // Each load gives the camera a new handle, kept as first, second and third.
        manager.initCameraManager();
        long second = manager.getCamera(LIVING_ROOM).getCamHandler();
        waitFor("online again", () -> heard(LIVING_ROOM) == 100);
        manager.reloadCamList();
        long third = manager.getCamera(LIVING_ROOM).getCamHandler();
        waitFor("online a third time", () -> heard(LIVING_ROOM) == 100);

        // Only the session of the last load is still logged in to hear the camera's alarm.
        assertTrue(DeviceSim.raiseAlarm(LIVING_ROOM, 2));
        waitFor("alarm", () -> alarmed.contains(third));
        // A further 300 ms gives any late alarm for the older handles time to arrive before their
        // absence is asserted.
        TestEnv.run(300);
        assertFalse(alarmed.contains(first));
        assertFalse(alarmed.contains(second));
    }
}
