package com.renretia.util;

import static com.fentevex.TestEnv.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fentevex.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        cache.saveObject(ids, "cache_cam");
        cache.saveObjectToSdCard(ids, "cache_cam");

        assertEquals(ids, cache.readObject("cache_cam"));
        assertEquals(ids, cache.readObjectFromSdCard("cache_cam"));
        cache.deleteObject("cache_cam");
        assertNull(cache.readObject("cache_cam"));
    }
}
