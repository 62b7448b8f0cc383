/*
 * Exercises the EWS beans of OfficeIntegration.xml against a local Exchange server that EwsStandIn
 * serves, with mailboxes loaded from /dawn/mailboxes.xml. The server, the Spring context and the
 * ewsExchangeIntegration bean are built once per class and shared by all tests. dawn.ews.server is
 * set to the server's port before the context is created, so the beans are wired with that address
 * already in place. The tests cover a contact lookup, a calendar round trip, booking under a
 * non-UTC default zone, turning an in-memory mail with a Reply-To into an EmailRaw, and pulling
 * changes through a subscription and a calendar sync state.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jaltatia.dawn.mailcalendar.common.Contact;
import com.jaltatia.dawn.mailcalendar.common.EmailRaw;
import com.jaltatia.dawn.mailcalendar.common.EventRaw;
import com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface;
import com.jaltatia.dawn.mailcalendar.interfaces.MailIntegrationInterface;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import microsoft.exchange.webservices.data.EmailMessage;
import microsoft.exchange.webservices.data.ExchangeService;

import standin.dawn.EwsStandIn;
import standin.dawn.Mailboxes;

/**
 * The EWS jobs of the dawn library, wired by OfficeIntegration.xml as EwsContext loads it, against
 * the Exchange stand-in on a free local port (the dawn.ews.server setting points at it).
 */
public class EwsIntegrationTest {

    /**
     * The running Exchange server, stopped once all tests are done.
     */
    private static EwsStandIn exchange;
    private static ClassPathXmlApplicationContext context;
    /**
     * The concrete bean, used for the folder-level calls findExchangeItems, getLastSyncState,
     * subscribe, getExchangeUpdates and unsubscribe.
     */
    private static EwsExchangeIntegration ewsIface;

    @BeforeClass
    public static void startExchange() throws Exception {
        File mailboxes = new File(EwsIntegrationTest.class.getResource("/dawn/mailboxes.xml").toURI());
        // Port 0 lets the server take any free port, which getPort then reports.
        exchange = EwsStandIn.start(0, Mailboxes.load(mailboxes));
        System.setProperty("dawn.ews.server", "127.0.0.1:" + exchange.getPort());
        context = new ClassPathXmlApplicationContext("OfficeIntegration.xml");
        ewsIface = (EwsExchangeIntegration) context.getBean("ewsExchangeIntegration");
    }

    @AfterClass
    public static void stopExchange() {
        // The context is closed before the server stops, and the property is cleared so later test
        // classes do not pick up this port.
        context.close();
        exchange.stop();
        System.clearProperty("dawn.ews.server");
    }

    /** The call 006's contact grabber makes: all contacts of a mailbox, folder code 4. */
    @Test
    public void contactsOfAMailboxAreFetched() throws Exception {
        FindExchangeItemsResults<?> results = ewsIface.findExchangeItems("alice@dawn.test",
                EwsExchangeIntegration.CONTACTS, null, null, 0, 0);

        // The mailbox holds exactly two contacts, all returned in one result, so isMoreAvailable
        // is false.
        assertEquals(2, results.getTotalCount());
        assertFalse(results.isMoreAvailable());
        Map<String, Contact> byMail = new HashMap<String, Contact>();
        // Indexing by email address keeps the checks below independent of the order of the
        // returned items.
        for (Object o : results.getFolderItems()) {
            Contact c = (Contact) o;
            byMail.put(c.getEmailAddress(), c);
        }
        Contact bob = byMail.get("bob@dawn.test");
        assertEquals("Bob", bob.getFirstName());
        assertEquals("Brown", bob.getLastName());
        assertEquals("+15550100100", bob.getBizPhone());
        assertEquals("Example Corp", bob.getCompanyName());
        // The address parts come back as one string joined by single spaces, street first and
        // postal code last.
        assertEquals("1 Main St Springfield IL USA 62701", bob.getAddress());
        assertEquals("5550200200", byMail.get("carol@dawn.test").getHomePhone());
    }

    @Test
    public void calendarItemIsCreatedFoundAndDeleted() throws Exception {
        CalendarIntegrationInterface cal = (CalendarIntegrationInterface) context.getBean("EwsCalendarIntegration");
        // Two days ahead at a whole minute, so the start that comes back can be compared to the
        // millisecond.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 2);
        start.set(Calendar.MILLISECOND, 0);
        start.set(Calendar.SECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);

        // The organizer mailbox creates the meeting with one invited attendee; the returned id is
        // used for lookup and deletion.
        String id = cal.createAppointment(new String[] {"bob@dawn.test"}, "alice@dawn.test", start, end,
                "Room 7", "Design review", "Agenda");
        assertNotNull(id);

        // The search window runs from an hour before the start to an hour after the end.
        Calendar from = (Calendar) start.clone();
        from.add(Calendar.HOUR_OF_DAY, -1);
        Calendar till = (Calendar) end.clone();
        till.add(Calendar.HOUR_OF_DAY, 1);
        EventRaw[] found = cal.getAppointmentsByLastModifyTime("alice@dawn.test", from, till);
        assertEquals(1, found.length);
        assertEquals(id, found[0].getEventUID());
        assertEquals("Design review", found[0].getSubject());
        assertEquals("Room 7", found[0].getLocation());
        assertEquals(start.getTimeInMillis(), found[0].getStartTime().getTimeInMillis());
        // Recipient entries carry the address in angle brackets, so contains checks only that part
        // of the first entry.
        assertTrue(found[0].getRecipientEmailAddresses()[0].contains("<bob@dawn.test>"));
        // The invitation put a copy into the attendee's calendar.
        assertEquals(1, cal.getAppointmentsByLastModifyTime("bob@dawn.test", from, till).length);

        // After deletion the same window finds nothing in the organizer's calendar.
        assertTrue(cal.DeleteAppointment("alice@dawn.test", id));
        assertEquals(0, cal.getAppointmentsByLastModifyTime("alice@dawn.test", from, till).length);
    }

    /** On a server whose default zone is not UTC the appointment is booked at the asked time. */
    @Test
    public void calendarItemKeepsItsTimeOutsideUtc() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // New York is never at offset zero (UTC-5 or UTC-4), so treating local times as UTC would
        // move the start by four or five hours.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            CalendarIntegrationInterface cal = (CalendarIntegrationInterface) context.getBean("EwsCalendarIntegration");
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DATE, 3);
            start.set(Calendar.MILLISECOND, 0);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.HOUR_OF_DAY, 1);
            String id = cal.createAppointment(null, "alice@dawn.test", start, end, "Room 3", "Standup", "");

            Calendar from = (Calendar) start.clone();
            from.add(Calendar.HOUR_OF_DAY, -1);
            Calendar till = (Calendar) end.clone();
            till.add(Calendar.HOUR_OF_DAY, 1);
            EventRaw[] found = cal.getAppointmentsByLastModifyTime("alice@dawn.test", from, till);
            assertEquals(1, found.length);
            // Epoch milliseconds do not depend on the zone, so any shift caused by the default
            // zone shows up as a mismatch.
            assertEquals(start.getTimeInMillis(), found[0].getStartTime().getTimeInMillis());
            assertTrue(cal.DeleteAppointment("alice@dawn.test", id));
        } finally {
            // Restoring the default in finally keeps the New York zone from leaking into later
            // tests.
            TimeZone.setDefault(saved);
        }
    }

    /** A mail that names a Reply-To address keeps its own To recipients. */
    @Test
    public void mailWithReplyToKeepsItsToRecipients() throws Exception {
        // The anonymous subclass answers getHasAttachments itself, so a message built in memory
        // and never bound to a server reports no attachments.
        EmailMessage msg = new EmailMessage(new ExchangeService()) {
            @Override
            public boolean getHasAttachments() {
                return false;
            }
        };
        msg.setIsRead(false);
        msg.getToRecipients().add("Bob", "bob@dawn.test");
        msg.getReplyTo().add("Help Desk", "desk@dawn.test");
        // The same message is passed as both arguments.
        EmailRaw mail = new EwsIntegrationBase().populateValueToMailObject(msg, msg);
        // Only the To recipient appears, as a quoted display name followed by the bracketed
        // address; the Reply-To address is not mixed in.
        assertEquals(Arrays.asList("\"Bob\" <bob@dawn.test>"), Arrays.asList(mail.getTo()));
    }

    /** Mail and calendar changes since a pull subscription and a calendar sync state came back. */
    @Test
    public void updatesSinceTheSubscriptionAreGrabbed() throws Exception {
        String carol = "carol@dawn.test";
        // The calendar sync state is taken before any change, so the update call later reports
        // what was created after it.
        String state = ewsIface.getLastSyncState(carol, 512, EwsExchangeIntegration.CALENDAR);
        // The subscription covers the inbox and contacts folders; the calendar is followed through
        // the sync state instead.
        SubscriptionInfo sub = ewsIface.subscribe(carol,
                Arrays.asList(EwsExchangeIntegration.INBOX, EwsExchangeIntegration.CONTACTS), 10, null);

        MailIntegrationInterface mail = (MailIntegrationInterface) context.getBean("EwsMailIntegration");
        // A mail sent to the subscribed mailbox should show up among its inbox updates.
        assertTrue(mail.sendEmail(new String[] {carol}, "bob@dawn.test", "Lunch?", "At noon"));
        CalendarIntegrationInterface cal = (CalendarIntegrationInterface) context.getBean("EwsCalendarIntegration");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);
        String id = cal.createAppointment(null, carol, start, end, "Canteen", "Lunch", "");

        // getExchangeUpdates takes a map from folder code to the last sync state; only the
        // calendar entry is given here.
        Map<Integer, String> states = new HashMap<Integer, String>();
        states.put(EwsExchangeIntegration.CALENDAR, state);
        ExchangeUpdateResult result = ewsIface.getExchangeUpdates(sub.getSubId(), sub.getSubWatermark(), carol, states);

        List<Object> inbox = result.getUpdatedItems().get(EwsExchangeIntegration.INBOX);
        assertEquals(1, inbox.size());
        assertEquals("Lunch?", ((EmailRaw) inbox.get(0)).getSubject());
        List<Object> calendar = result.getUpdatedItems().get(EwsExchangeIntegration.CALENDAR);
        assertEquals(1, calendar.size());
        assertEquals(id, ((EventRaw) calendar.get(0)).getEventUID());
        // Both the calendar sync state and the watermark must have moved on, so a following call
        // would start after these changes.
        assertFalse(state.equals(result.getSyncState().get(EwsExchangeIntegration.CALENDAR)));
        assertFalse(sub.getSubWatermark().equals(result.getNewWatermark()));

        ewsIface.unsubscribe(sub.getSubId(), carol);
    }
}
