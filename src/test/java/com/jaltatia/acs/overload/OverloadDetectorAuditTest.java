/*
 * Checks that one run of the overload detector audit marks the token service overloaded when the
 * heap threshold system property is zero.
 */
package com.jaltatia.acs.overload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.jaltatia.acs.audit.perf.ACSPerfPegSingleton;
import com.jaltatia.acs.enums.AcsServices;

/** The detector marks the registered services overloaded while the heap is above its limit. */
public class OverloadDetectorAuditTest {

    @Test
    public void marksServicesOverloadedAboveTheHeapLimit() throws Exception {
        OverloadControllerService controller = new OverloadControllerService(ACSPerfPegSingleton.getACSPerfPeg());
        controller.registerServices();
        // Registration alone leaves the service not overloaded, so the later assertion shows the
        // effect of the audit run.
        assertFalse(controller.isOverloaded(AcsServices.TOKEN_SERVICE));
        // The zero threshold is set before the audit runs and cleared in finally, so later tests
        // see the default limit again even if the run throws.
        System.setProperty("com.jaltatia.acs.overload.heap.threshold", "0");
        try {
            new OverloadDetectorAudit(null, controller).run();
        } finally {
            System.clearProperty("com.jaltatia.acs.overload.heap.threshold");
        }
        assertTrue(controller.isOverloaded(AcsServices.TOKEN_SERVICE));
    }
}
