/*
 * Runs the WebDavCalendarIntegration bean from OfficeIntegration.xml against a local WebDAV server
 * that WebDavStandIn starts on a free port, with dawn.webdav.server set before the context loads
 * and cleared after it closes. A single test takes one meeting through its life: creation, lookup
 * by UID, free/busy checks, a move, a listing by modification time, deletion and a second
 * deletion. The server's itemsIn lets the test look at stored items directly.
 */
package com.jaltatia.dawn.exchangeintegration.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltatia.dawn.mailcalendar.common.EventRaw;
import com.jaltatia.dawn.mailcalendar.common.ExchangeAppointment;
import com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import standin.dawn.WebDavStandIn;

/**
 * The WebDAV (Exchange 2003) calendar calls, wired by OfficeIntegration.xml, against the WebDAV
 * stand-in on a free local port (the dawn.webdav.server setting points at it).
 */
public class WebDavCalendarIntegrationImplTest {

    private static WebDavStandIn exchange;
    private static ClassPathXmlApplicationContext context;
    private static CalendarIntegrationInterface calIface;

    @BeforeClass
    public static void startExchange() throws Exception {
        // Port 0 lets the server take any free port, which getPort then reports.
        exchange = WebDavStandIn.start(0);
        System.setProperty("dawn.webdav.server", "127.0.0.1:" + exchange.getPort());
        context = new ClassPathXmlApplicationContext("OfficeIntegration.xml");
        calIface = (CalendarIntegrationInterface) context.getBean("WebDavCalendarIntegration");
    }

    @AfterClass
    public static void stopExchange() {
        context.close();
        exchange.stop();
        System.clearProperty("dawn.webdav.server");
    }

    @Test
    public void meetingIsCreatedFoundMovedAndDeleted() throws Exception {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 1);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, 30);
        // Taken a minute in the past, before the meeting exists, so the later search by
        // modification time takes in the move made during the test.
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MINUTE, -1);

        String uid = calIface.createAppointment(new String[] {"bob@dawn.test"}, "alice@dawn.test", start, end,
                "Room 9", "Budget", "Numbers");
        assertFalse(uid.isEmpty());
        // The service account keeps the appointment; the request went out through the submission URI.
        assertEquals(1, exchange.itemsIn("/Exchange/svc-dawn/Calendar").size());

        ExchangeAppointment got = (ExchangeAppointment) calIface.getAppointmentByUID("bob@dawn.test", uid);
        assertEquals(uid, got.getUid());
        assertEquals("Budget", got.getSubject());
        assertEquals("Room 9", got.getLocation());
        assertEquals(start.getTimeInMillis(), got.getStartTime().getTimeInMillis());
        // The attendee comes back with the local part of its address as the quoted display name.
        assertEquals(Arrays.asList("\"bob\" <bob@dawn.test>"), Arrays.asList(got.getRecipientEmailAddresses()));
        assertEquals(EventRaw.MEETING_STATUS_TENTATIVE, got.getStatus());
        // Busy for the meeting's own interval, free for the hour after it.
        assertFalse(calIface.checkFreeBusyStatus("bob@dawn.test", start, end));
        Calendar after = (Calendar) end.clone();
        after.add(Calendar.HOUR_OF_DAY, 1);
        assertTrue(calIface.checkFreeBusyStatus("bob@dawn.test", end, after));
        // The item URL points into the attendee's calendar folder on the local server.
        assertTrue(got.getUrl().startsWith("http://127.0.0.1:" + exchange.getPort() + "/Exchange/bob/Calendar/"));

        Calendar later = (Calendar) start.clone();
        later.add(Calendar.HOUR_OF_DAY, 2);
        Calendar laterEnd = (Calendar) later.clone();
        laterEnd.add(Calendar.MINUTE, 30);
        // The meeting moves two hours later and keeps its 30-minute length; the call answers
        // Boolean.TRUE when the move succeeds.
        assertEquals(Boolean.TRUE, calIface.UpdateAppointment("bob@dawn.test", uid, later, laterEnd));
        // Since before precedes the creation, the change list holds just this meeting, now with
        // its new start.
        EventRaw[] changed = calIface.getAppointmentsByLastModifyTime("bob@dawn.test", before);
        assertEquals(1, changed.length);
        assertEquals(later.getTimeInMillis(), changed[0].getStartTime().getTimeInMillis());

        assertTrue(calIface.DeleteAppointment("bob@dawn.test", uid));
        // Once the meeting is deleted, the lookup returns null and a second delete returns false.
        assertNull(calIface.doesAppointmentExists("bob", uid));
        assertFalse(calIface.DeleteAppointment("bob@dawn.test", uid));
    }
}
