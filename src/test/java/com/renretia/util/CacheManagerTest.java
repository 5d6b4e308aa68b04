/*
 * Checks under Robolectric that CacheManager writes a serializable object to its internal store
 * and to the card folder and reads it back from each. It also checks that deleteObject empties the
 * internal store, and that reading from the card gives null for a file holding an object of a
 * class the app does not cache.
 */
package com.renretia.util;

import static com.fentevex.TestEnv.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.camera.bean.CacheBean;
import com.camera.bean.CacheList;
import com.fentevex.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void savesAnObjectAndReadsItBackInBothStores() {
        CacheManager cache = CacheManager.getCacheManager(context());
        ArrayList<String> ids = new ArrayList<>(Arrays.asList(TestEnv.LIVING_ROOM, TestEnv.FRONT_YARD));

        // The same key goes to both stores; only the internal copy is deleted and checked
        // afterwards.
        cache.saveObject(ids, "cache_cam");
        cache.saveObjectToSdCard(ids, "cache_cam");

        assertEquals(ids, cache.readObject("cache_cam"));
        assertEquals(ids, cache.readObjectFromSdCard("cache_cam"));
        cache.deleteObject("cache_cam");
        assertNull(cache.readObject("cache_cam"));
    }

    @Test
    public void readsBackFromTheCardOnlyTheClassesTheAppCaches() throws Exception {
        CacheManager cache = CacheManager.getCacheManager(context());
        CacheList list = new CacheList();
        list.add(new CacheBean(TestEnv.LIVING_ROOM, 1));
        // A CacheList holding one CacheBean must come back from the card intact, checked through
        // the camera ID of its first entry.
        cache.saveObjectToSdCard(list, "cache_list");
        assertEquals(TestEnv.LIVING_ROOM, ((CacheList) cache.readObjectFromSdCard("cache_list")).getList().get(0).getCamID());

        // Another app puts an object of a class of its own in the shared folder under that name.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(FileUtil.CACHE_PATH, "cache_list")))) {
            // java.io.File is serializable, so plain Java serialization writes it. The stream goes
            // to FileUtil.CACHE_PATH under the key name, the place this test expects
            // saveObjectToSdCard used. A FileOutputStream opened without append replaces the saved
            // list.
            out.writeObject(new File("elsewhere"));
        }
        // The read must yield null rather than the foreign File object or an exception.
        assertNull(cache.readObjectFromSdCard("cache_list"));
    }
}
