/*
 * Checks under Robolectric how MessageDao stores message rows for one camera, lists them by type,
 * counts them and deletes them. TestEnv.reset runs before each test. The test also shows that a
 * row whose local file does not exist is left out of the listing.
 */
package com.renretia.db;

import static com.fentevex.TestEnv.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentevex.TestEnv;
import com.renretia.camManager.MessageBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {
    private MessageDao dao;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        dao = MessageDao.getInstance(context());
    }

    /**
     * Builds a row for the living room camera with a fixed time and name. It returns what insert
     * gives, which the test compares with getId and passes to delete(int), so it serves as the row
     * id.
     */
    private int store(String path, int type) {
        MessageBean bean = new MessageBean();
        bean.setDid(TestEnv.LIVING_ROOM);
        bean.setMsgType(type);
        bean.setLocalPath(path);
        bean.setTime(1700000000000L);
        bean.setDeviceName("Living room");
        return dao.insert(bean);
    }

    @Test
    public void storesListsAndDeletesAndDropsRowsWhoseFileIsGone() throws Exception {
        // createTempFile makes a real file on disk, so rows pointing at it have an existing file;
        // the sibling "missing.jpg" stored next is never created.
        File picture = File.createTempFile("snap", ".jpg");
        int kept = store(picture.getPath(), 1);
        store(new File(picture.getParent(), "missing.jpg").getPath(), 1);
        store(picture.getPath(), 2);

        // Two type-1 rows were stored, but only the one whose file exists comes back.
        List<MessageBean> pictures = dao.queryMessage(TestEnv.LIVING_ROOM, 1);
        assertEquals(1, pictures.size());
        assertEquals(kept, pictures.get(0).getId());
        assertEquals(1700000000000L, pictures.get(0).getTime());
        assertEquals(1, dao.getPictureCount(TestEnv.LIVING_ROOM));
        // Three rows were stored, yet the unread count is 2; this fits the query having dropped
        // the missing-file row, as the test name says.
        assertEquals(2, dao.getUnReadCount(TestEnv.LIVING_ROOM));

        assertTrue(dao.delete(kept));
        assertEquals(0, dao.queryMessage(TestEnv.LIVING_ROOM, 1).size());
        // delete(String) removes every remaining row of the camera, including the type-2 one,
        // which the zero count then checks.
        assertTrue(dao.delete(TestEnv.LIVING_ROOM));
        assertEquals(0, dao.getVideoCount(TestEnv.LIVING_ROOM));
    }
}
