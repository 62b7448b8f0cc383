/*
 * Tests the GoogleCalendarIntegration bean from OfficeIntegration.xml against a local GData server
 * started by GoogleCalendarStandIn. Before the context is built, the feed URL and the HTTPS proxy
 * port both point at that server's port; teardown clears them along with the JVM-wide HTTPS proxy
 * properties. Two tests set the feed URL themselves: one points it at a port with no listener
 * inside a context of its own, the other runs the shipped FreeBusyTest and MeetingRequestTest
 * checks against a second server, first while it runs and then once it is stopped. Each of these
 * two puts back the shared feed URL in finally.
 */
package com.jaltatia.dawn.googleintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltatia.dawn.googleintegration.testing.FreeBusyTest;
import com.jaltatia.dawn.googleintegration.testing.MeetingRequestTest;
import com.jaltatia.dawn.mailcalendar.common.EventRaw;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import standin.dawn.GoogleCalendarStandIn;

/**
 * The Google Calendar calls, wired by OfficeIntegration.xml, against the GData stand-in on a free
 * local port (the feed URL and HTTPS proxy settings point at it).
 */
public class GoogleCalendarIntegrationImplTest {

    private static GoogleCalendarStandIn google;
    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void startGoogle() throws Exception {
        // Port 0 lets the server take any free port, which getPort then reports.
        google = GoogleCalendarStandIn.start(0);
        System.setProperty("dawn.google.feedurl", feedUrl(google.getPort()));
        System.setProperty("dawn.google.https.proxyPort", String.valueOf(google.getPort()));
        context = new ClassPathXmlApplicationContext("OfficeIntegration.xml");
    }

    @AfterClass
    public static void stopGoogle() {
        context.close();
        google.stop();
        System.clearProperty("dawn.google.feedurl");
        System.clearProperty("dawn.google.https.proxyPort");
        // init() sets the HTTPS proxy for the whole JVM; later tests must not inherit it.
        System.clearProperty("https.proxySet");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void eventIsCreatedReadMovedAndDeleted() throws Exception {
        GoogleCalendarIntegrationImpl cal = (GoogleCalendarIntegrationImpl) context.getBean("GoogleCalendarIntegration");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 3);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);

        String uid = cal.createAppointment(new String[] {"bob@dawn.test", ""}, "alice@dawn.test", start, end,
                "Lab", "Demo", "Show the build");
        // The UID is the event's URL under the organizer's private full feed on the local server.
        assertTrue(uid.startsWith("http://127.0.0.1:" + google.getPort() + "/calendar/feeds/alice@dawn.test/private/full/"));

        EventRaw got = cal.getAppointmentByUID("alice@dawn.test", uid);
        assertEquals("Demo", got.getSubject());
        assertEquals("Lab", got.getLocation());
        assertEquals("Show the build", got.getBody());
        assertEquals(start.getTimeInMillis(), got.getStartTime().getTimeInMillis());
        // The empty address given at creation is not among the recipients read back.
        assertEquals(Arrays.asList("bob@dawn.test"), Arrays.asList(got.getRecipientEmailAddresses()));
        // False means busy: the event covers start to end.
        assertFalse(cal.checkFreeBusyStatus("alice@dawn.test", start, end));

        Calendar later = (Calendar) start.clone();
        later.add(Calendar.HOUR_OF_DAY, 3);
        Calendar laterEnd = (Calendar) later.clone();
        laterEnd.add(Calendar.HOUR_OF_DAY, 1);
        // This implementation answers a successful move with the event's UID.
        assertEquals(uid, cal.UpdateAppointment("alice@dawn.test", uid, later, laterEnd));
        // Moving the event three hours later frees its original hour.
        assertTrue(cal.checkFreeBusyStatus("alice@dawn.test", start, end));
        assertEquals(later.getTimeInMillis(), cal.getAppointmentByUID("alice@dawn.test", uid).getStartTime().getTimeInMillis());

        assertTrue(cal.DeleteAppointment("alice@dawn.test", uid));
        // eventCount asks the server directly; after deletion the organizer has no events left,
        // and a lookup by UID gives null.
        assertEquals(0, google.eventCount("alice@dawn.test"));
        assertNull(cal.getAppointmentByUID("alice@dawn.test", uid));
    }

    /** A calendar that cannot be read is not reported as free. */
    @Test(expected = IOException.class)
    public void freeBusyOfAnUnreachableCalendarIsAnError() throws Exception {
        // Binding port 0 on loopback yields a free port, and the try block closes the socket, so
        // nothing listens there when the feed is pointed at it.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        String feed = System.getProperty("dawn.google.feedurl");
        System.setProperty("dawn.google.feedurl", feedUrl(closedPort));
        // A separate context wires a bean with the unreachable feed URL, leaving the shared
        // context untouched.
        try (ClassPathXmlApplicationContext down = new ClassPathXmlApplicationContext("OfficeIntegration.xml")) {
            GoogleCalendarIntegrationImpl cal = (GoogleCalendarIntegrationImpl) down.getBean("GoogleCalendarIntegration");
            Calendar start = Calendar.getInstance();
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.HOUR_OF_DAY, 1);
            // The expected IOException must come from here rather than an answer that the interval
            // is free.
            cal.checkFreeBusyStatus("alice@dawn.test", start, end);
        } finally {
            // Putting the feed URL back keeps later tests on the shared server.
            System.setProperty("dawn.google.feedurl", feed);
        }
    }

    /** The shipped calendar checks pass against a working calendar, and each one fails once it is gone. */
    @Test
    public void shippedChecksFailWhenTheCalendarFails() throws Exception {
        Class<?>[] checks = {FreeBusyTest.class, MeetingRequestTest.class};
        // A second server, so that stopping it leaves the class-wide one running.
        GoogleCalendarStandIn calendar = GoogleCalendarStandIn.start(0);
        String feed = System.getProperty("dawn.google.feedurl");
        System.setProperty("dawn.google.feedurl", feedUrl(calendar.getPort()));
        try {
            // JUnitCore runs both check classes in this JVM while the feed URL points at the
            // second server, and every check must pass.
            assertTrue(JUnitCore.runClasses(checks).wasSuccessful());
            calendar.stop();
            Result down = JUnitCore.runClasses(checks);
            // After the stop, all five checks run and all five fail.
            assertEquals(5, down.getRunCount());
            assertEquals(5, down.getFailureCount());
        } finally {
            System.setProperty("dawn.google.feedurl", feed);
        }
    }

    /** The feed URL setting for a calendar on the given local port. */
    private static String feedUrl(int port) {
        return "http://127.0.0.1:" + port + "/calendar/feeds/tobe-changed/private/full";
    }
}
