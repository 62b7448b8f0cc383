/*
 * Reads and changes appointments in a user's mailbox calendar over WebDAV. Most methods follow one
 * pattern: build an XML body with HTTPRequestFactory, send a SEARCH, PROPFIND, PROPPATCH, DELETE,
 * MOVE, PUT or GET through the inherited doRequest, parse the reply with a SAX handler or the
 * XMLParser and a Handler, then release the connection. Every query that returns EventRaw arrays
 * except getAppointmentByUID runs through filterUnwantedAppointments and then
 * fillRecurringMeetingInfo, and fillRecurringMeetingInfo issues one more SEARCH per affected
 * instance. Delete and update first map the appointment UID to the item's display name through
 * doesAppointmentExists, because the item URL is built from that name. Subscription calls hand the
 * calendar path to the polling helpers of the base class.
 */
package com.jaltatia.dawn.exchangeintegration.webdav;

import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.DeleteMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.MoveMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.PropFindMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.PropPatchMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.SearchMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.XmsEnumAttsMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.Handler;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.XMLParser;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.XMLParserFactory;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.domhandler.GetAppointmentHandler;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.domhandler.GetMailAttachmentUrlHandler;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.saxhandler.DisplayNameSearchSAXHandler;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.saxhandler.FindUIDResponseSAXHandler;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.saxhandler.GetCurrentPresenceSAXHandler;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.saxhandler.GetFreeTimeSAXHandler;
import com.jaltatia.dawn.mailcalendar.common.AttachmentFile;
import com.jaltatia.dawn.mailcalendar.common.EventRaw;
import com.jaltatia.dawn.mailcalendar.common.ExchangeAppointment;
import com.jaltatia.dawn.mailcalendar.common.Presence;
import com.jaltatia.dawn.mailcalendar.common.TimeInterval;
import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;
import com.jaltatia.dawn.mailcalendar.exception.ExchangeServerErrorException;
import com.jaltatia.dawn.mailcalendar.exception.InvalidCredentialException;
import com.jaltatia.dawn.mailcalendar.exception.InvalidRequestException;
import com.jaltatia.dawn.mailcalendar.interfaces.CalendarIntegrationInterface;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.util.URIUtil;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The calendar implementation for Exchange 2003.
 *
 */
public class WebDavCalendarIntegrationImpl extends WebDavIntegrationBase implements
        CalendarIntegrationInterface {

    /**
     * Returns false, and sends no DELETE, when no item matches the UID. Otherwise it returns
     * doRequest's verdict for the DELETE. The user is mapped through getEmailUser here, and
     * doesAppointmentExists does not map it again.
     */
    @Override
    public boolean DeleteAppointment(String user, String uid) throws Exception {
        LOG.info("Exchange2003.DeleteAppointment");
        boolean result = false;
        user = getEmailUser(user);
        String displayname = doesAppointmentExists(user, uid);
        if (displayname != null) {
            // encodeAll percent-encodes every character outside the unreserved set, so a '/' or a
            // space in the display name cannot split or break the single path segment of the item
            // URL.
            String escapedName = URIUtil.encodeAll(displayname);
            DeleteMethod delete = new DeleteMethod(getRequestURI(user, "/"
                    + getCalendarPath() + "/" + escapedName));
            result = doRequest(delete);
        }
        return result;
    }

    /**
     * Works like DeleteAppointment, but sends a PROPPATCH that carries only the new start and end
     * times. The result is boxed into a Boolean to fit the Object return type, and it is FALSE
     * when the UID matches nothing.
     */
    @Override
    public Object UpdateAppointment(String user, String uid,
            Calendar start, Calendar end) throws Exception {
        LOG.info("Exchange2003.UpdateAppointment");
        boolean result = false;
        user = getEmailUser(user);
        String displayname = doesAppointmentExists(user, uid);
        if (displayname != null) {
            String updateAppRequest = HTTPRequestFactory.updateAppointmentRequest(start, end);
            String escapedName = URIUtil.encodeAll(displayname);
            PropPatchMethod propPatch = new PropPatchMethod(getRequestURI(user,
                    "/" + getCalendarPath() + "/" + escapedName));
            propPatch.setRequestEntity(new StringRequestEntity(updateAppRequest, null, null));
            result = doRequest(propPatch);
        }
        return new Boolean(result);
    }

    /**
     * A true result means the time is free: the calendar is searched for appointments that match
     * the start–end window. The result is true only when the search succeeds and the reply holds
     * no display name. A failed request returns false, which callers such as getCurrentPresence
     * read as busy.
     */
    @Override
    public boolean checkFreeBusyStatus(String user,
            Calendar start,
            Calendar end)
            throws InvalidCredentialException, HttpException,
                   ExchangeServerErrorException, InvalidRequestException, IOException {
        LOG.info("Exchange2003.checkFreeBusyStatus " + user);
        boolean result = false;
        user = getEmailUser(user);
        String getAppointment = HTTPRequestFactory.getAppointmentForFreeBusyStatus(start, end);
        SearchMethod search = new SearchMethod(getRequestURI(user, "/"
                + getCalendarPath() + "/"));
        try {
            DisplayNameSearchSAXHandler handler = null;
            search.setRequestEntity(new StringRequestEntity(getAppointment, null, null));
            result = doRequest(search);
            if (result) {
                XMLReader xr = null;
                try {
                    xr = newXMLReader();
                    handler = new DisplayNameSearchSAXHandler();
                    xr.setContentHandler(handler);
                    xr.parse(new InputSource(search.getResponseBodyAsStream()));
                } catch (SAXException e) {
                    LOG.info("Exchange2003.checkFreeBusyStatus SAXException");
                    e.printStackTrace();
                } catch (IOException e) {
                    LOG.info("Exchange2003.checkFreeBusyStatus IOException");
                    e.printStackTrace();
                }
                // Any matching appointment yields a display name. None found means nothing
                // occupies the window, so true means free and false means busy.
                if (handler.getDisplayName() == null) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } finally {
            releaseConnection(search);
        }
        return result;
    }

    /**
     * Passes a null filename and attachment, so the PUT step of createAppointmentWithAttachment
     * never runs and only the create, UID lookup, re-write and move steps happen.
     */
    @Override
    public String createAppointment(String to[],
            String from,
            Calendar start,
            Calendar end,
            String location, String subject, String body)
            throws InvalidCredentialException, HttpException,
                   ExchangeServerErrorException, InvalidRequestException, IOException, SAXException {
        LOG.info("Exchange2003.createAppointment");
        return createAppointmentWithAttachment(to, from, start, end,
                location, subject, body, null, null);
    }

    /**
     * Runs up to five requests in a chain, and each runs only if the one before succeeded. A
     * PROPPATCH creates a draft item, a PROPFIND reads the UID the server gave it, and a second
     * PROPPATCH writes a new item that carries that UID. An optional PUT then adds the attachment,
     * and a MOVE hands the new item to the submission folder. All of them act in the mailbox of
     * getUserName(), not in the mailbox of from. The return value is the UID, or "" when no UID
     * was read. The UID is returned even if the later PROPPATCH, PUT or MOVE fails.
     */
    @Override
    public String createAppointmentWithAttachment(String to[],
            String from,
            Calendar start,
            Calendar end,
            String location, String subject, String body, String filename, byte[] attachment)
            throws InvalidCredentialException, HttpException,
                   ExchangeServerErrorException, InvalidRequestException, IOException, SAXException {

        LOG.info("Exchange2003.createAppointment");
        String result = "";
        boolean val = false;
        // The millisecond clock is appended to the item name, so repeated calls with the same
        // sender and recipients in different milliseconds get different item URLs.
        long number = System.currentTimeMillis();
        String name = from;

        // The item name is the sender followed by each non-null recipient and a ';'. For example,
        // from "a" with to {"b", null, "c"} gives "ab;c;", and with number 1000 the first item
        // becomes "ab;c;1000.eml". The name is not URL-encoded.
        if (to != null) {
            for (int i = 0; i < to.length; i++) {
                if (to[i] != null) {
                    name += to[i];
                    name += ";";
                }
            }
        }
        String mtgRequest = HTTPRequestFactory.createAppointmentRequest(to, from, start, end, location, subject, body);
        PropPatchMethod propPatch = new PropPatchMethod(getRequestURI(getUserName(),
                "/"
                        + getCalendarPath()
                        + "/"
                        + name
                        + number
                        + ".eml"));
        propPatch.setRequestEntity(new StringRequestEntity(mtgRequest,
                null, null));
        // The first PROPPATCH creates the draft item. A false val here skips every later step, and
        // result stays "".
        val = doRequest(propPatch);
        FindUIDResponseSAXHandler handler = null;
        PropFindMethod propfind = null;
        try { // use a finally block to release the connection if any exception happens
            if (val) {
                // The PROPFIND targets the same URL the draft item was created at, so the UID read
                // back belongs to that item.
                String findUIDReqeust = HTTPRequestFactory.createFindUIDRequest();
                propfind = new PropFindMethod(getRequestURI(getUserName(),
                        "/" + getCalendarPath()
                                + "/" + name + number + ".eml"));
                propfind.setRequestEntity(new StringRequestEntity(findUIDReqeust, null, null));
                val = doRequest(propfind);
            }
            if (val) {
                XMLReader xr = newXMLReader();
                handler = new FindUIDResponseSAXHandler();
                xr.setContentHandler(handler);
                xr.parse(new InputSource(propfind.getResponseBodyAsStream()));
                String uid = handler.getUid();
                // val is reset so that a reply without a UID stops the attachment and move steps.
                val = false;
                if (uid != null) {
                    result = uid;
                    String mtgRequestwithuid = HTTPRequestFactory.createMeetingRequestWithUID(to, from, start, end,
                            location, subject, body, uid);
                    // Because this is string concatenation, "+ number + 2" appends the text "2"
                    // instead of adding two. With number 1000 the second item is "ab;c;10002.eml",
                    // so it never overwrites the draft item at "ab;c;1000.eml".
                    PropPatchMethod propPatch2 = new PropPatchMethod(getRequestURI(getUserName(),
                            "/"
                                    + getCalendarPath()
                                    + "/"
                                    + name
                                    + number + 2
                                    + ".eml"));
                    propPatch2.setRequestEntity(new StringRequestEntity(mtgRequestwithuid, null, null));
                    val = doRequest(propPatch2);
                }
            }

            // put the attachment - only if all steps so far have succeeded
            if (val && (attachment != null) && (filename != null) && !"".equals(filename)) {
                RequestEntity entity = new ByteArrayRequestEntity(attachment);
                // The attachment is PUT as a child path below the second item, as item URL + "/" +
                // filename, with the raw bytes as the body. The filename is not encoded.
                PutMethod put = new PutMethod(getRequestURI(getUserName(), "/"
                        + getCalendarPath()
                        + "/"
                        + name
                        + number + 2
                        + ".eml"
                        + "/"
                        + filename));
                put.setRequestEntity(entity);
                val = doRequest(put);
            }

            if (val) {
                // The MOVE source is the second item, the one carrying the UID, and the submission
                // folder URL goes in the Destination header.
                String submissionuri = getRequestURI(getUserName(), "/" + getSubMissionURI() + "/");
                MoveMethod move = new MoveMethod(getRequestURI(getUserName(),
                        "/"
                                + getCalendarPath()
                                + "/"
                                + name
                                + number + 2
                                + ".eml"));
                move.addRequestHeader("Destination", submissionuri);
                val = doRequest(move);
            }
        } finally {
            releaseConnection(propfind);
        }
        return result;
    }

    /**
     * Searches appointments for the day given by currentTime. GetFreeTimeSAXHandler turns the
     * reply into free intervals, using offsetMins and minimumInterval as its parameters. The
     * result is null when the SEARCH is not successful or newXMLReader fails. If parsing fails
     * partway, parse errors are only logged, and whatever the handler has collected so far is
     * returned.
     */
    @Override
    public LinkedList<TimeInterval> getFreeAppointmentIntervalByDate(String user, Date currentTime, int offsetMins, int minimumInterval)
            throws InvalidCredentialException, HttpException, ExchangeServerErrorException,
                   InvalidRequestException, IOException {
        LOG.info("Exchange2003.getFreeAppointmentIntervalByDate");
        user = getEmailUser(user);
        LinkedList<TimeInterval> result = null;
        boolean value = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        String getAllAppointmentRequest = HTTPRequestFactory.getAllAppointmentsTimeRequest(calendar);
        SearchMethod search = new SearchMethod(getRequestURI(user, "/"
                + getCalendarPath() + "/"));
        search.setRequestEntity(new StringRequestEntity(getAllAppointmentRequest, null, null));
        value = doRequest(search);
        GetFreeTimeSAXHandler handler = null;
        if (value) {
            try {
                XMLReader xr = newXMLReader();
                handler = new GetFreeTimeSAXHandler(offsetMins, minimumInterval);
                xr.setContentHandler(handler);
                xr.parse(new InputSource(search.getResponseBodyAsStream()));
            } catch (SAXException e) {
                LOG.error("Exchange2003.SAXException " + e);
                e.printStackTrace();
            } catch (IOException e) {
                LOG.error("Exchange2003.IOException " + e);
                e.printStackTrace();
            }
        }
        // handler is null only when the request failed or reader creation threw. In every other
        // case getFreeTime is read, even after a parse error.
        if (handler != null)
            result = handler.getFreeTime();
        releaseConnection(search);
        return result;
    }

    /**
     * Searches the calendar for the UID and returns only the first parsed appointment, so further
     * items with the same UID are dropped. Unlike the other queries, it applies neither
     * filterUnwantedAppointments nor fillRecurringMeetingInfo.
     */
    @Override
    public EventRaw getAppointmentByUID(String user, String uid) throws Exception {
        LOG.info("Exchange2003.getAppointmentByUID");
        user = getEmailUser(user);
        String searchRequest = HTTPRequestFactory.getAppointmentsByUID(uid);
        SearchMethod searchMethod = new SearchMethod(getRequestURI(user,
                "/" + getCalendarPath() + "/"));
        EventRaw temp[] = null;
        try {
            searchMethod.setRequestEntity(new StringRequestEntity(searchRequest, null, null));
            boolean val = doRequest(searchMethod);

            if (val) {
                XMLParser parser = XMLParserFactory.getDefaultXMLParser();
                Handler handler = new GetAppointmentHandler();
                parser.setContentHandler(handler);
                parser.parse(searchMethod.getResponseBodyAsStream());
                temp = (EventRaw[])handler.getResult();
            }
        } finally {
            releaseConnection(searchMethod);
        }

        return temp[0];
    }

    /**
     * The window is given only by its end, which is now plus intervalInMins. For example, 60 puts
     * the end one hour from the call. The request body decides the start side. The parsed items
     * are then filtered and completed like the other EventRaw queries.
     */
    @Override
    public EventRaw[] getAppointmentsByInterval(String user, int intervalInMins) throws Exception {
        LOG.info("Exchange2003.getAppointments");
        LOG.info("Exchange2003.getAppointments user=" + user + " interval=" + intervalInMins);
        EventRaw[] result = null;
        boolean val = false;
        user = getEmailUser(user);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, intervalInMins);
        String searchRequest = HTTPRequestFactory.getAppointmentsInInterval(end);
        SearchMethod searchMethod = new SearchMethod(getRequestURI(user,
                "/" + getCalendarPath() + "/"));
        try {
            searchMethod.setRequestEntity(new StringRequestEntity(searchRequest, null, null));
            val = doRequest(searchMethod);
            if (val) {
                XMLParser parser = XMLParserFactory.getDefaultXMLParser();
                Handler handler = new GetAppointmentHandler();
                parser.setContentHandler(handler);
                parser.parse(searchMethod.getResponseBodyAsStream());
                result = (EventRaw[])handler.getResult();
            }
        } finally {
            releaseConnection(searchMethod);
        }
        result = filterUnwantedAppointments(result);
        fillRecurringMeetingInfo(result, user);
        return result;
    }

    /**
     * Keeps single appointments and the instances of recurring meetings, that is, items that are
     * not flagged recurring or that carry a recurring ID. A flagged item with a null recurring ID
     * is a series master and is dropped. A null or empty input returns null, not an empty array.
     * Every element is cast to ExchangeAppointment, so the parse handler must produce that
     * subtype.
     */
    private EventRaw[] filterUnwantedAppointments(EventRaw[] result) {
        EventRaw[] filteredArr = null;
        // recurring meeting series will not be process
        // recurring meeting instances will be processed
        if (result != null && result.length > 0) {
            ArrayList<EventRaw> tempList = new ArrayList<EventRaw>(result.length);
            for (int i = 0; i < result.length; i++) {
                ExchangeAppointment app = (ExchangeAppointment)result[i];
                if (!app.isRecurring() || app.getRecurringID() != null) {
                    tempList.add(app);
                }
            }
            filteredArr = new EventRaw[tempList.size()];
            tempList.toArray(filteredArr);
        }
        return filteredArr;
    }

    /**
     * Same pipeline as getAppointmentsByInterval, but the SEARCH selects items by creation time
     * from startTime on. The reply is filtered, and instances get their recipients filled in.
     */
    @Override
    public EventRaw[] getAppointmentsByCreationTime(String exchangeEmail, Calendar startTime) throws Exception {
        LOG.info("Exchange2003.getInbogetAppointmentsByCreationTimexEmail " + exchangeEmail
                + " starttime=" + startTime.getTime());
        EventRaw[] result = null;
        boolean val = false;
        exchangeEmail = getEmailUser(exchangeEmail);
        String searchRequest = HTTPRequestFactory.getAppointmentsByCreationTime(startTime);
        SearchMethod searchMethod = new SearchMethod(getRequestURI(exchangeEmail,
                "/" + getCalendarPath() + "/"));
        try {
            searchMethod.setRequestEntity(new StringRequestEntity(searchRequest, null, null));
            val = doRequest(searchMethod);
            if (val) {
                XMLParser parser = XMLParserFactory.getDefaultXMLParser();
                Handler handler = new GetAppointmentHandler();
                parser.setContentHandler(handler);
                parser.parse(searchMethod.getResponseBodyAsStream());
                result = (EventRaw[])handler.getResult();
            }
        } finally {
            releaseConnection(searchMethod);
        }
        result = filterUnwantedAppointments(result);
        fillRecurringMeetingInfo(result, exchangeEmail);
        return result;
    }

    /**
     * Uses the moment of the call as the end of the last-modified window.
     */
    @Override
    public EventRaw[] getAppointmentsByLastModifyTime(String exchangeEmail, Calendar startTime)
            throws Exception {
        return getAppointmentsByLastModifyTime(exchangeEmail, startTime, Calendar.getInstance());
    }

    /*
     * Uses the Exchange WebDAV "search" method and then fetches the attachment
     * list of every appointment that has attachments.
     */
    @Override
    public EventRaw[] getAppointmentsByLastModifyTime(String exchangeEmail, Calendar startTime, Calendar endTime)
            throws Exception {
        LOG.info("Exchange2003.getAppointmentsByLastModifyTime: " + exchangeEmail
                + " starttime=" + startTime + " endtime=" + endTime);
        EventRaw[] result = null;
        boolean val = false;
        exchangeEmail = getEmailUser(exchangeEmail);
        String searchRequest = HTTPRequestFactory.getAppointmentsByLastModifyTime(startTime, endTime);
        SearchMethod searchMethod = new SearchMethod(getRequestURI(exchangeEmail, "/" + getCalendarPath()
                + "/"));
        try {
            searchMethod.setRequestEntity(new StringRequestEntity(searchRequest, null, null));
            val = doRequest(searchMethod);
            if (val) {
                XMLParser parser = XMLParserFactory.getDefaultXMLParser();
                Handler handler = new GetAppointmentHandler();
                parser.setContentHandler(handler);
                parser.parse(searchMethod.getResponseBodyAsStream());
                result = (EventRaw[])handler.getResult();
            }
        } finally {
            releaseConnection(searchMethod);
        }
        // Filtering and filling happen before the attachment lookups, so attachment requests are
        // only sent for items that are kept.
        result = filterUnwantedAppointments(result);
        fillRecurringMeetingInfo(result, exchangeEmail);
        if (result != null) {
            for (EventRaw raw : result) {
                // The flag comes from the SEARCH reply. Only flagged items cost an extra
                // X-MS-ENUMATTS request. A failure for one item is printed and the loop moves on,
                // which leaves that item's attachment list unset.
                if (raw.isHasAttachment()) {
                    try {
                        raw.setHasAttachment(true);
                        String url = raw.getUrl();
                        List<AttachmentFile> files = getAttachmentInfo(url, exchangeEmail);
                        raw.setAttachments(files);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    //fix the url for characters that must be percent-encoded
public List<AttachmentFile> getAttachmentInfo(String url, String username) throws Exception {
    List<AttachmentFile> result = null;
    boolean val = false;
    // the item URL is not fully encoded, so encode the remaining special characters
    url = url.replaceAll("\\|", "%7C");
    url = url.replaceAll("\\]", "%5D");
    url = url.replaceAll("\\[", "%5B");
    url = url.replaceAll("\\{", "%7B");
    url = url.replaceAll("\\}", "%7D");
    url = url.replaceAll("\\\\", "%5C");
    url = url.replaceAll("~", "%7E");
    url = url.replaceAll("`", "%60");
    url = url.replaceAll(";", "%3B");
    url = url.replaceAll(",", "%2C");

    XmsEnumAttsMethod xmsenumattsMethod = null;
    try {
		xmsenumattsMethod = new XmsEnumAttsMethod(url);
		val = doRequest(xmsenumattsMethod);

		if (val) {
		    XMLParser parser = XMLParserFactory.getDefaultXMLParser();
		    Handler handler = new GetMailAttachmentUrlHandler();
		    parser.setContentHandler(handler);
		    parser.parse(xmsenumattsMethod.getResponseBodyAsStream());
		    result = (List<AttachmentFile>)handler.getResult();
		}
	} catch (Exception e) {
		LOG.error("error in getting the attachment list for " + url);
		e.printStackTrace();
		// The finally block still runs before this return, so the connection is released on the
		// error path too.
		return result;
	} finally {
		releaseConnection(xmsenumattsMethod);
	}

    return result;
}

    /**
     * Asks the public free/busy endpoint about the next 30 minutes, at a 30-minute granularity, so
     * one slot covers the whole window. Availability 2 becomes "InMeeting" and 3 becomes "Away".
     * Any other value, or a failed GET, leaves the Presence with no state set. If the GET path
     * throws, the method falls back to a calendar SEARCH over the same window. If that also
     * throws, it logs and returns the Presence with no state set. The raw user string goes into
     * the free/busy URI, while the fallback maps it with getEmailUser itself.
     */
    @Override
    public Presence getCurrentPresence(String user) throws Exception {
        LOG.info("Exchange2003.getCurrentPresence " + user);
        Presence result = new Presence();
        boolean value = false;
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 30);
        GetCurrentPresenceSAXHandler handler = null;
        String freebusyRequestURI = HTTPRequestFactory.getFreeBusyStatusRequestURI(user, start, end, 30);

        // This URL is built from the public path and not from the user's mailbox path, because
        // free/busy data is read from the public store.
        GetMethod get = new GetMethod(getPublicPath() + freebusyRequestURI);
        get.setRequestHeader("User-Agent",
                "MSIE 6.0 (compatible; Mozilla/4.0; Windows NT 5.2; .NET CLR 1.1.4322)");
        get.setRequestHeader("Translate", "t");
        try {
            value = doRequest(get);
            if (value) {
                XMLReader xr = null;
                try {
                    xr = newXMLReader();
                    handler = new GetCurrentPresenceSAXHandler();
                    xr.setContentHandler(handler);
                    xr.parse(new InputSource(get.getResponseBodyAsStream()));
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int presenceValue = handler.getAvailbility();
                if (presenceValue == 2) {
                    result.setPresence("InMeeting");
                } else if (presenceValue == 3) {
                    result.setPresence("Away");
                }
            }
        } catch (Exception e1) {
            // The fallback sees true as free, so it sets "Available", and false, from a busy slot
            // or a failed SEARCH, becomes "InMeeting".
            try {
                value = checkFreeBusyStatus(user, start, end);
                if (value) {
                    result.setPresence("Available");
                } else {
                    result.setPresence("InMeeting");
                }
            } catch (Exception e2) {
                LOG.info("getCurrentPresence(): User " + user + " didn't add dawnassisant as delegate");
            }
        } finally {
            releaseConnection(get);
        }
        return result;
    }

    /**
     * All three subscription methods map the address with getEmailUser and then delegate to the
     * base class's goPoll, goRenewSubscription or goSubscribe for the calendar folder. The
     * subscription ID that subscribe returns is the one later passed to poll and renew.
     */
    @Override
    public UpdateInfo pollAppointmentUpdates(String userEmail, String subscriptionID) throws Exception {
        LOG.debug("Exchange2003.pollAppointmentUpdates ");
        userEmail = getEmailUser(userEmail);
        return goPoll(userEmail, getCalendarPath(), subscriptionID);
    }

    @Override
    public boolean renewAppointmentSubscription(String userEmail, String subscriptionID) throws Exception {
        LOG.info("Exchange2003.renewAppointmentSubscription ");
        userEmail = getEmailUser(userEmail);
        return goRenewSubscription(userEmail, getCalendarPath(), subscriptionID);
    }

    @Override
    public String subscribeAppointmentUpdate(String userEmail, String subscriptionLifeTime) throws Exception {
        LOG.info("Exchange2003.subscribeAppointmentUpdate ");
        userEmail = getEmailUser(userEmail);
        String result = goSubscribe(userEmail, getCalendarPath(), subscriptionLifeTime);
        LOG.info("Exchange2003.subscribeAppointmentUpdate: subscription id is  "
                + result);
        return result;
    }

    /**
     * Returns the display name of the item with the given UID, which DeleteAppointment and
     * UpdateAppointment use as the last URL segment. The result is null when the SEARCH is not
     * successful or the reply names no item. The user is not mapped with getEmailUser here, so
     * callers pass an already mapped mailbox name.
     */
    @Override
    public String doesAppointmentExists(String user,
            String uid) throws Exception {
        LOG.info("Exchange2003.doesAppointmentExists " + user + " uid=" + uid);
        String result = null;
        boolean val = false;

        String searchRequest = HTTPRequestFactory.getSearchMeetingWithUIDRequest(uid);
        SearchMethod searchMethod = new SearchMethod(getRequestURI(user,
                "/" + getCalendarPath() + "/"));
        try {
            searchMethod.setRequestEntity(new StringRequestEntity(searchRequest, null, null));
            val = doRequest(searchMethod);

            DisplayNameSearchSAXHandler handler = null;
            if (val) {
                XMLReader xr = null;
                try {
                    xr = newXMLReader();
                    handler = new DisplayNameSearchSAXHandler();
                    xr.setContentHandler(handler);
                    xr.parse(new InputSource(searchMethod.getResponseBodyAsStream()));
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                result = handler.getDisplayName();
            }
        } finally {
            releaseConnection(searchMethod);
        }
        return result;
    }

    /**
     * Completes recurring-meeting instances in place. An item gets one extra SEARCH by UID when it
     * is not flagged recurring, has a recurring ID, has no recipient list and has a UID. The
     * recipients and organizer of the first hit are copied onto it. No hit only logs an error.
     * Several hits are logged and printed, and the first one is still used. Items that do not meet
     * these conditions cost no request.
     */
    private void fillRecurringMeetingInfo(EventRaw[] result, String exchangeEmail) throws Exception {
        if (result != null && result.length > 0) {
            for (int i = 0; i < result.length; i++) {
                ExchangeAppointment app = (ExchangeAppointment)result[i];
                if (!app.isRecurring() && app.getRecurringID() != null && app.getRecipientEmailAddresses() == null && app.getUid() != null) {
                    // make a query based on UID
                    String searchRequest = HTTPRequestFactory.getAppointmentsByUID(app.getUid());
                    SearchMethod searchMethod = new SearchMethod(getRequestURI(exchangeEmail,
                            "/" + getCalendarPath() + "/"));
                    EventRaw temp[] = null;
                    try {
                        searchMethod.setRequestEntity(new StringRequestEntity(searchRequest, null, null));
                        boolean val = doRequest(searchMethod);

                        if (val) {
                            XMLParser parser = XMLParserFactory.getDefaultXMLParser();
                            Handler handler = new GetAppointmentHandler();
                            parser.setContentHandler(handler);
                            parser.parse(searchMethod.getResponseBodyAsStream());
                            temp = (EventRaw[])handler.getResult();
                        }
                    } finally {
                        releaseConnection(searchMethod);
                    }
                    if (temp == null)
                        LOG.error("fillRecurringMeetingInfo, can't get the original meeting info!");
                    else if (temp.length != 1) {
                        LOG.error("fillRecurringMeetingInfo, more then one meeting info!");
                        app.print();
                    }
                    if (temp != null && temp.length > 0) {
                        app.setRecipientEmailAddresses(temp[0].getRecipientEmailAddresses());
                        app.setOrganizerEmailAddress(temp[0].getOrganizerEmailAddress());
                    }
                }
            }
        }
    }

    /**
     * Returns the text between the first '<' and the first '>', so an entry such as "A <b>" yields
     * "b". Entries are expected to contain both brackets in that order.
     */
    private String retrieve_Email_only(String participants) {
        return participants.substring(participants.indexOf("<") + 1, participants.indexOf(">"));
    }

    /**
     * Builds a new SAX reader for each parse, so no parser state is shared between calls. Both
     * kinds of external entity are switched off, and the resolver answers any entity lookup with
     * empty input, so a DOCTYPE in a server reply cannot make the parser fetch outside content.
     */
    private static XMLReader newXMLReader() throws SAXException {
        XMLReader xr = XMLReaderFactory.createXMLReader();
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xr.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return xr;
    }

    /**
     * Searches appointments between start and end in the given order, then filters them and fills
     * in the instances. With chk_attendees false it returns that array, which is null when nothing
     * matched. With chk_attendees true it returns a separate array of the items whose recipient
     * list contains the address to, compared without regard to case after the angle-bracketed
     * address is extracted.
     */
    @Override
    public EventRaw[] getAppointmentsByCriteria(String exchangeEmail, String to, Calendar start,
            Calendar end, boolean chk_attendees, String order) throws Exception {
        EventRaw[] result = null;
        // Starts with 20 slots and grows when full. Matches are stored from index 0 and unused slots stay null, so
        // callers must skip nulls. An appointment that lists the recipient more than once is
        // stored once per listing.
        EventRaw[] final_result = new EventRaw[20];
        boolean val = false;
        exchangeEmail = getEmailUser(exchangeEmail);
        String searchRequest = HTTPRequestFactory.getAppointmentByCriteria(start, end, order);
        SearchMethod searchMethod = new SearchMethod(getRequestURI(exchangeEmail,
                "/" + getCalendarPath() + "/"));
        try {
            searchMethod.setRequestEntity(new StringRequestEntity(searchRequest, null, null));
            val = doRequest(searchMethod);
            if (val) {
                XMLParser parser = XMLParserFactory.getDefaultXMLParser();
                Handler handler = new GetAppointmentHandler();
                parser.setContentHandler(handler);
                parser.parse(searchMethod.getResponseBodyAsStream());
                result = (EventRaw[])handler.getResult();
            }
        } finally {
            releaseConnection(searchMethod);

        }

        result = filterUnwantedAppointments(result);
        fillRecurringMeetingInfo(result, exchangeEmail);
        if(chk_attendees == true) // keep only appointments that list the given recipient
        {
            int i = 0;
            // A null result is treated as an empty array, so when nothing matched, the method
            // returns 20 nulls instead of null.
            for (EventRaw app : result == null ? new EventRaw[0] : result) {

                if (app.getRecipientEmailAddresses() != null) {
                    for (String s : app.getRecipientEmailAddresses()) {
                        if (retrieve_Email_only(s).equalsIgnoreCase(to)) {
                            // this contains the required recipient.
                            if (i == final_result.length)
                                final_result = Arrays.copyOf(final_result, i * 2);
                            // i counts the stored matches. When the 21st match arrives, i equals
                            // 20, so the array is copied into one of length 40, and then into one
                            // of 80 at the 41st.
                            final_result[i++] = app;
                        }
                    }
                }
            }
            return final_result;
        }


        return result;
    }


}
