/*
 * Checks ConcurrentMapCache expiry against a clock the test controls: getCurrentTime is overridden
 * to read a one-element array that the test advances by hand, and reaping happens through direct
 * calls to reapCache. The trace shows that entries expire somewhere between 80 and 150 clock units
 * after their last get or put.
 */
package com.jaltatia.cas.common.mapcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Test;

/**
 * The time-to-live cache behind the long-poll throttle: gets keep an entry alive, peeks do not,
 * and the reaper drops what has expired.
 */
public class ConcurrentMapCacheTest {

    @Test
    public void getsRefreshPeeksDoNotAndReaperDropsExpiredEntries() {
        ScheduledExecutorService reaper = Executors.newSingleThreadScheduledExecutor();
        // The array lets the anonymous subclass read a value that the test can change.
        long[] now = { 1_000L };
        ConcurrentMapCache<String, String> cache = new ConcurrentMapCache<String, String>(100, reaper, 3_600_000L) {
            @Override
            protected long getCurrentTime() {
                return now[0];
            }
        };
        try {
            cache.put("kept", "a");
            cache.put("peeked", "b");
            cache.put("idle", "c");

            now[0] = 1_080L;
            assertEquals("a", cache.get("kept"));
            assertEquals("b", cache.peek("peeked"));

            now[0] = 1_150L;
            // The get at 1080 refreshed kept, so it is only 70 units old, while peeked has aged
            // 150 units since its put.
            assertEquals("a", cache.get("kept"));
            assertNull("a peek must not extend the time to live", cache.peek("peeked"));
            // putIfAbsent treats the expired entry as absent, stores b2 and returns null; the
            // second call finds b2 live and returns it.
            assertEquals("an expired entry is replaced", null, cache.putIfAbsent("peeked", "b2"));
            assertEquals("b2", cache.putIfAbsent("peeked", "b3"));

            cache.reapCache();
            // After reaping, remove finds nothing and returns false.
            assertEquals("the reaper removes the idle entry", false, cache.remove("idle"));

            now[0] = 1_300L;
            // At 1300 both remaining entries were last touched at 1150, 150 units earlier, so the
            // reaper clears everything.
            cache.reapCache();
            assertEquals(Collections.emptyList(), cache.getContents());
        } finally {
            reaper.shutdownNow();
        }
    }
}
