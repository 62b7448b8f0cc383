/*
 * Drives CommonAuditManager on a one-thread executor with an audit whose first delay computation
 * throws AuditDelayException and whose every run throws. Waiting up to ten seconds for two runs
 * shows that neither failure stops the scheduling. The test then cancels the audit and checks that
 * no further run happens.
 */
package com.jaltatia.cas.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Scheduling rules of the audit manager that every audit relies on. */
public class AuditManagerTest {

    @Test
    public void delayFailureIsRetriedAndFailingRunsAreRescheduledUntilCancelled() throws Exception {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        // Cancelled tasks leave the queue at once instead of waiting there until their delay runs
        // out.
        executor.setRemoveOnCancelPolicy(true);
        CommonAuditManager manager = new CommonAuditManager(executor);
        AtomicInteger delayCalls = new AtomicInteger();
        AtomicInteger runs = new AtomicInteger();
        AbstractAudit audit = new AbstractAudit("failing audit", manager) {
            @Override
            protected long getNextAuditDelay(Date date) throws AuditDelayException {
                // Only the first call fails; later calls return 1, so once the failed delay is
                // retried the audit keeps being rescheduled.
                if (delayCalls.incrementAndGet() == 1) {
                    throw new AuditDelayException("store down", null, 1);
                }
                return 1;
            }

            @Override
            protected void runAudit() {
                runs.incrementAndGet();
                throw new IllegalStateException("run fails");
            }
        };
        try {
            manager.addAndSchedule(audit);
            long end = System.currentTimeMillis() + 10000;
            while (runs.get() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertEquals(2, runs.get());
            assertTrue(manager.cancel(audit));
            // Gives any run still scheduled after the cancel time to happen; the count must stay
            // at two.
            Thread.sleep(1500);
            assertEquals(2, runs.get());
        } finally {
            executor.shutdownNow();
        }
    }
}
