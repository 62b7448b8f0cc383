package com.jaltatia.cas.common.mapcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.After;
import org.junit.Test;

public class ConcurrentMapCacheTest {

    private final ScheduledExecutorService reaper = Executors.newSingleThreadScheduledExecutor();

    @After
    public void stopReaper() {
        reaper.shutdownNow();
    }

    @Test
    public void entryLivesUntilItsTimeToLiveThenIsReaped() throws Exception {
        ConcurrentMapCache<String, String> cache = new ConcurrentMapCache<>(300, reaper, 50, false);
        cache.put("user", "token");
        assertEquals("token", cache.get("user"));
        assertNull(cache.putIfAbsent("other", "value"));
        assertEquals("value", cache.putIfAbsent("other", "second"));
        Thread.sleep(600);
        assertNull(cache.peek("user"));
        assertEquals(0, cache.getContents().size());
    }
}
