/*
 * STAND-IN data for the Exchange stand-in (EwsStandIn): the mailboxes it is given and the items
 * in their folders, kept in memory, with the event log that pull subscriptions and folder sync
 * read. A mailboxes file looks like this (attribute names are the EWS property names):
 *
 * <mailboxes default="svc-dawn@dawn.test">
 *   <mailbox address="alice@dawn.test" name="Alice Adams">
 *     <contact GivenName="Bob" Surname="Brown" EmailAddress1="bob@dawn.test" BusinessPhone="+1 555 0100"/>
 *     <calendarItem Subject="Review" Start="2030-01-07T10:00:00Z" End="2030-01-07T11:00:00Z" Location="Room 1"/>
 *     <message folder="inbox" Subject="Hello" From="bob@dawn.test" ToRecipients="alice@dawn.test" Body="Hi"/>
 *   </mailbox>
 * </mailboxes>
 */
package standin.dawn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Holds every mailbox's items in one map keyed by item id, each item carrying its folder as a
 * "mailbox/folder" key. add, modified, delete and move append to an event log in order, so that
 * lastEventSeq and eventsAfter can serve watermarks. load fills the store from the mailboxes file,
 * fromRequest and setField turn request XML into items, and itemXml renders items back as EWS t:
 * elements. Item ids, change keys, folder ids and watermarks are Base64 of readable counters and
 * keys, which parseWatermark and folderKeyOf turn back.
 */
public class Mailboxes {

    /** One mailbox item; simple properties are kept under their EWS element names. */
    public static class Item {
        String id;
        String type;
        String folder;
        int version = 1;
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        /** File attachments: id, name, content type, base64 content. */
        final List<String[]> attachments = new ArrayList<String[]>();

        public String get(String name) {
            return fields.get(name);
        }

        public void put(String name, String value) {
            if (value == null) {
                fields.remove(name);
            } else {
                fields.put(name, value);
            }
        }

        void remove(String name) {
            fields.remove(name);
        }

        String mailbox() {
            return splitFolderKey(folder)[0];
        }

        String changeKey() {
            return Base64.getEncoder().encodeToString(("ck-" + version).getBytes(StandardCharsets.UTF_8));
        }

        Item copy() {
            Item c = new Item();
            c.type = type;
            c.fields.putAll(fields);
            c.attachments.addAll(attachments);
            return c;
        }
    }

    /** One change of a folder, numbered in the order it happened. */
    static class Event {
        long seq;
        String type;
        String folder;
        String itemId;
        Date time;
    }

    private static final String[] ADDRESS_LISTS = {"RequiredAttendees", "OptionalAttendees", "ToRecipients", "CcRecipients"};
    private static final String[] PHYSICAL = {"Street", "City", "State", "CountryOrRegion", "PostalCode"};

    private final Map<String, Item> items = new LinkedHashMap<String, Item>();
    private final Map<String, String> names = new LinkedHashMap<String, String>();
    private final List<Event> events = new ArrayList<Event>();
    private String defaultMailbox = "svc-dawn@dawn.test";
    private long itemCounter = 0;

    public static Mailboxes load(File file) throws Exception {
        Mailboxes m = new Mailboxes();
        Element root = EwsStandIn.parse(Files.readAllBytes(file.toPath())).getDocumentElement();
        if (root.hasAttribute("default")) {
            m.defaultMailbox = root.getAttribute("default");
        }
        for (Element mbx : EwsStandIn.children(root)) {
            String address = mbx.getAttribute("address");
            m.names.put(address.toLowerCase(), mbx.hasAttribute("name") ? mbx.getAttribute("name") : address);
            for (Element e : EwsStandIn.children(mbx)) {
                Item item = new Item();
                String folder;
                if ("contact".equals(e.getLocalName())) {
                    item.type = "Contact";
                    folder = "contacts";
                } else if ("calendarItem".equals(e.getLocalName())) {
                    item.type = "CalendarItem";
                    folder = "calendar";
                } else {
                    item.type = "Message";
                    folder = e.hasAttribute("folder") ? e.getAttribute("folder") : "inbox";
                }
                for (int i = 0; i < e.getAttributes().getLength(); i++) {
                    String n = e.getAttributes().item(i).getNodeName();
                    if (!"folder".equals(n)) {
                        item.put(n, e.getAttributes().item(i).getNodeValue());
                    }
                }
                m.add(folderKey(address, folder), item);
            }
        }
        return m;
    }

    public String defaultMailbox() {
        return defaultMailbox;
    }

    // ------------------------------------------------------------------ items

    public synchronized List<Item> itemsIn(String folderKey) {
        List<Item> list = new ArrayList<Item>();
        for (Item i : items.values()) {
            if (folderKey.equalsIgnoreCase(i.folder)) {
                list.add(i);
            }
        }
        return list;
    }

    public synchronized Item item(String id) {
        return items.get(id);
    }

    /** Stores a new item in a folder, stamping its times, and records its creation. */
    public synchronized void add(String folderKey, Item item) {
        item.id = Base64.getEncoder().encodeToString(("item-" + (++itemCounter)).getBytes(StandardCharsets.UTF_8));
        item.folder = folderKey;
        String now = utc(new Date());
        if (item.get("DateTimeCreated") == null) {
            item.put("DateTimeCreated", now);
        }
        item.put("LastModifiedTime", now);
        if ("Message".equals(item.type)) {
            if (item.get("DateTimeSent") == null) {
                item.put("DateTimeSent", now);
            }
            if (item.get("DateTimeReceived") == null) {
                item.put("DateTimeReceived", now);
            }
            if (item.get("IsRead") == null) {
                item.put("IsRead", "false");
            }
            if (item.get("InternetMessageId") == null) {
                item.put("InternetMessageId", "<" + UUID.randomUUID() + "@ews.standin>");
            }
        }
        if ("CalendarItem".equals(item.type) && item.get("UID") == null) {
            item.put("UID", UUID.randomUUID().toString());
        }
        items.put(item.id, item);
        if ("Message".equals(item.type) && folderKey.endsWith("/inbox")) {
            record("NewMailEvent", item);
        }
        record("CreatedEvent", item);
    }

    public synchronized void modified(Item item) {
        item.version++;
        item.put("LastModifiedTime", utc(new Date()));
        record("ModifiedEvent", item);
    }

    public synchronized void delete(Item item) {
        items.remove(item.id);
        record("DeletedEvent", item);
    }

    /**
     * The item keeps its id when moved here, while Exchange gives a moved item a new ItemId, which
     * MoveItem returns.
     */
    public synchronized void move(Item item, String folderKey) {
        record("MovedEvent", item);
        item.folder = folderKey;
        item.version++;
        record("CreatedEvent", item);
    }

    /** Delivers a sent message into the inbox of each recipient. */
    public synchronized void deliver(Item message) {
        for (String list : new String[] {"ToRecipients", "CcRecipients"}) {
            for (String address : addresses(message.get(list))) {
                Item copy = message.copy();
                copy.remove("DateTimeReceived");
                copy.put("IsRead", "false");
                add(folderKey(address, "inbox"), copy);
            }
        }
    }

    /** Puts a copy of a meeting, awaiting an answer, into the calendar of each other attendee. */
    public synchronized void invite(Item meeting) {
        String organizer = meeting.get("Organizer");
        for (String list : new String[] {"RequiredAttendees", "OptionalAttendees"}) {
            for (String address : addresses(meeting.get(list))) {
                if (!address.equalsIgnoreCase(organizer)) {
                    Item copy = meeting.copy();
                    copy.put("MyResponseType", "NoResponseReceived");
                    add(folderKey(address, "calendar"), copy);
                }
            }
        }
    }

    // ------------------------------------------------------------------ events

    private void record(String type, Item item) {
        Event e = new Event();
        e.seq = events.size() + 1;
        e.type = type;
        e.folder = item.folder;
        e.itemId = item.id;
        e.time = new Date();
        events.add(e);
    }

    public synchronized long lastEventSeq() {
        return events.size();
    }

    synchronized List<Event> eventsAfter(long seq) {
        return new ArrayList<Event>(events.subList((int) Math.min(Math.max(seq, 0), events.size()), events.size()));
    }

    static String watermark(long seq) {
        return Base64.getEncoder().encodeToString(("watermark-" + seq).getBytes(StandardCharsets.UTF_8));
    }

    static long parseWatermark(String wm) {
        String s = new String(Base64.getDecoder().decode(wm), StandardCharsets.UTF_8);
        return Long.parseLong(s.substring(s.indexOf('-') + 1));
    }

    // ------------------------------------------------------------------ request items

    /** Builds an item from a CreateItem request element (Message, CalendarItem, Contact ...). */
    Item fromRequest(Element e) {
        Item item = new Item();
        item.type = e.getLocalName();
        for (Element f : EwsStandIn.children(e)) {
            setField(item, f);
        }
        return item;
    }

    /** Takes over one property element of a request item. */
    void setField(Item item, Element f) {
        String n = f.getLocalName();
        switch (n) {
        case "RequiredAttendees":
        case "OptionalAttendees":
        case "ToRecipients":
        case "CcRecipients": {
            List<String> list = new ArrayList<String>();
            for (Element entry : EwsStandIn.children(f)) {
                Element mbx = "Mailbox".equals(entry.getLocalName()) ? entry : EwsStandIn.child(entry, EwsStandIn.T, "Mailbox");
                list.add(EwsStandIn.text(EwsStandIn.child(mbx, EwsStandIn.T, "EmailAddress")));
            }
            item.put(n, String.join(";", list));
            break;
        }
        case "From":
        case "Organizer":
            item.put(n, EwsStandIn.text(EwsStandIn.child(EwsStandIn.child(f, EwsStandIn.T, "Mailbox"), EwsStandIn.T, "EmailAddress")));
            break;
        case "EmailAddresses":
        case "PhoneNumbers":
            for (Element entry : EwsStandIn.children(f)) {
                item.put(entry.getAttribute("Key"), EwsStandIn.text(entry));
            }
            break;
        // Only the Business physical address is kept; Home and Other entries, which Exchange also
        // stores, are dropped.
        case "PhysicalAddresses":
            for (Element entry : EwsStandIn.children(f)) {
                if ("Business".equals(entry.getAttribute("Key"))) {
                    for (Element part : EwsStandIn.children(entry)) {
                        item.put(part.getLocalName(), EwsStandIn.text(part));
                    }
                }
            }
            break;
        case "Start":
        case "End":
        case "DateTimeSent":
            item.put(n, normalizeTime(EwsStandIn.text(f)));
            break;
        case "Attachments":
            addAttachments(item, f);
            break;
        // Extended properties and time zone elements are dropped here, while Exchange stores them
        // with the item.
        case "ExtendedProperty":
        case "MeetingTimeZone":
        case "StartTimeZone":
        case "EndTimeZone":
            break;
        default:
            if (EwsStandIn.children(f).isEmpty()) {
                item.put(n, f.getTextContent());
            }
        }
    }

    /** Takes over the FileAttachment children of an Attachments element; returns their ids. */
    synchronized List<String> addAttachments(Item item, Element attachments) {
        List<String> ids = new ArrayList<String>();
        for (Element a : EwsStandIn.children(attachments)) {
            if ("FileAttachment".equals(a.getLocalName())) {
                String id = Base64.getEncoder().encodeToString(("attachment-" + (++itemCounter)).getBytes(StandardCharsets.UTF_8));
                String type = EwsStandIn.text(EwsStandIn.child(a, EwsStandIn.T, "ContentType"));
                String content = EwsStandIn.text(EwsStandIn.child(a, EwsStandIn.T, "Content"));
                item.attachments.add(new String[] {id, EwsStandIn.text(EwsStandIn.child(a, EwsStandIn.T, "Name")),
                        type == null ? "application/octet-stream" : type, content == null ? "" : content});
                ids.add(id);
            }
        }
        return ids;
    }

    // ------------------------------------------------------------------ response items

    /** The item with every property the stand-in keeps, as EWS returns it. */
    synchronized String itemXml(Item i) {
        StringBuilder sb = new StringBuilder();
        sb.append("<t:").append(i.type).append(">");
        sb.append("<t:ItemId Id=\"").append(i.id).append("\" ChangeKey=\"").append(i.changeKey()).append("\"/>");
        sb.append("<t:ParentFolderId Id=\"").append(folderId(i.folder)).append("\" ChangeKey=\"AQAAAA==\"/>");
        String itemClass = "Contact".equals(i.type) ? "IPM.Contact" : "CalendarItem".equals(i.type) ? "IPM.Appointment" : "IPM.Note";
        el(sb, "ItemClass", itemClass);
        String subject = i.get("Subject");
        if (subject == null && "Contact".equals(i.type)) {
            subject = displayNameOf(i);
        }
        el(sb, "Subject", subject);
        // The body is always given as Text here, whatever body type the request set or asked for,
        // while Exchange keeps and can return HTML bodies.
        sb.append("<t:Body BodyType=\"Text\">").append(esc(i.get("Body") == null ? "" : i.get("Body"))).append("</t:Body>");
        if ("Message".equals(i.type)) {
            el(sb, "DateTimeReceived", i.get("DateTimeReceived"));
        }
        el(sb, "DateTimeSent", i.get("DateTimeSent"));
        el(sb, "DateTimeCreated", i.get("DateTimeCreated"));
        if (!i.attachments.isEmpty()) {
            sb.append("<t:Attachments>");
            for (String[] a : i.attachments) {
                sb.append("<t:FileAttachment><t:AttachmentId Id=\"").append(a[0]).append("\"/>");
                el(sb, "Name", a[1]);
                el(sb, "ContentType", a[2]);
                el(sb, "Size", String.valueOf(Base64.getMimeDecoder().decode(a[3]).length));
                sb.append("</t:FileAttachment>");
            }
            sb.append("</t:Attachments>");
        }
        el(sb, "HasAttachments", String.valueOf(!i.attachments.isEmpty()));
        el(sb, "Importance", i.get("Importance") == null ? "Normal" : i.get("Importance"));
        el(sb, "LastModifiedTime", i.get("LastModifiedTime"));
        if ("Message".equals(i.type)) {
            mailboxList(sb, "ToRecipients", i.get("ToRecipients"), false);
            mailboxList(sb, "CcRecipients", i.get("CcRecipients"), false);
            if (i.get("From") != null) {
                sb.append("<t:From>").append(mailbox(i.get("From"))).append("</t:From>");
            }
            el(sb, "InternetMessageId", i.get("InternetMessageId"));
            el(sb, "IsRead", i.get("IsRead"));
        } else if ("CalendarItem".equals(i.type)) {
            el(sb, "UID", i.get("UID"));
            el(sb, "Start", i.get("Start"));
            el(sb, "End", i.get("End"));
            el(sb, "IsAllDayEvent", i.get("IsAllDayEvent") == null ? "false" : i.get("IsAllDayEvent"));
            el(sb, "LegacyFreeBusyStatus", i.get("LegacyFreeBusyStatus") == null ? "Busy" : i.get("LegacyFreeBusyStatus"));
            el(sb, "Location", i.get("Location"));
            el(sb, "IsMeeting", String.valueOf(i.get("RequiredAttendees") != null));
            // Cancellation, recurrence and item type are fixed values here, while Exchange reports
            // the item's real state; a posted Recurrence element has children, so setField never
            // keeps it.
            el(sb, "IsCancelled", "false");
            el(sb, "IsRecurring", "false");
            el(sb, "CalendarItemType", "Single");
            el(sb, "MyResponseType", i.get("MyResponseType") == null ? "Organizer" : i.get("MyResponseType"));
            if (i.get("Organizer") != null) {
                sb.append("<t:Organizer>").append(mailbox(i.get("Organizer"))).append("</t:Organizer>");
            }
            mailboxList(sb, "RequiredAttendees", i.get("RequiredAttendees"), true);
            mailboxList(sb, "OptionalAttendees", i.get("OptionalAttendees"), true);
        } else if ("Contact".equals(i.type)) {
            el(sb, "DisplayName", displayNameOf(i));
            el(sb, "GivenName", i.get("GivenName"));
            el(sb, "CompanyName", i.get("CompanyName"));
            StringBuilder mails = new StringBuilder();
            for (String key : new String[] {"EmailAddress1", "EmailAddress2", "EmailAddress3"}) {
                if (i.get(key) != null) {
                    mails.append("<t:Entry Key=\"").append(key).append("\">").append(esc(i.get(key))).append("</t:Entry>");
                }
            }
            sb.append("<t:EmailAddresses>").append(mails).append("</t:EmailAddresses>");
            sb.append("<t:PhysicalAddresses>");
            if (i.get("Street") != null || i.get("City") != null) {
                sb.append("<t:Entry Key=\"Business\">");
                for (String part : PHYSICAL) {
                    el(sb, part, i.get(part));
                }
                sb.append("</t:Entry>");
            }
            sb.append("</t:PhysicalAddresses>");
            StringBuilder phones = new StringBuilder();
            for (String key : new String[] {"BusinessPhone", "HomePhone", "MobilePhone"}) {
                if (i.get(key) != null) {
                    phones.append("<t:Entry Key=\"").append(key).append("\">").append(esc(i.get(key))).append("</t:Entry>");
                }
            }
            sb.append("<t:PhoneNumbers>").append(phones).append("</t:PhoneNumbers>");
            el(sb, "JobTitle", i.get("JobTitle"));
            el(sb, "MiddleName", i.get("MiddleName"));
            el(sb, "Surname", i.get("Surname"));
            el(sb, "HasPicture", "false");
        }
        sb.append("</t:").append(i.type).append(">");
        return sb.toString();
    }

    private static String displayNameOf(Item i) {
        if (i.get("DisplayName") != null) {
            return i.get("DisplayName");
        }
        String given = i.get("GivenName") == null ? "" : i.get("GivenName");
        String sur = i.get("Surname") == null ? "" : i.get("Surname");
        return (given + " " + sur).trim();
    }

    private void mailboxList(StringBuilder sb, String element, String list, boolean attendees) {
        if (list == null || list.isEmpty()) {
            return;
        }
        sb.append("<t:").append(element).append(">");
        for (String address : addresses(list)) {
            if (attendees) {
                // Every attendee shows ResponseType Unknown here, while Exchange reports each
                // attendee's recorded answer.
                sb.append("<t:Attendee>").append(mailbox(address)).append("<t:ResponseType>Unknown</t:ResponseType></t:Attendee>");
            } else {
                sb.append(mailbox(address));
            }
        }
        sb.append("</t:").append(element).append(">");
    }

    private String mailbox(String address) {
        String name = names.get(address.toLowerCase());
        if (name == null) {
            name = address.indexOf('@') > 0 ? address.substring(0, address.indexOf('@')) : address;
        }
        return "<t:Mailbox><t:Name>" + esc(name) + "</t:Name><t:EmailAddress>" + esc(address)
                + "</t:EmailAddress><t:RoutingType>SMTP</t:RoutingType><t:MailboxType>Mailbox</t:MailboxType></t:Mailbox>";
    }

    private static List<String> addresses(String list) {
        List<String> result = new ArrayList<String>();
        if (list != null) {
            for (String a : list.split("[;,]")) {
                if (!a.trim().isEmpty()) {
                    result.add(a.trim());
                }
            }
        }
        return result;
    }

    private static void el(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append("<t:").append(name).append(">").append(esc(value)).append("</t:").append(name).append(">");
        }
    }

    // ------------------------------------------------------------------ folders

    /** "mailbox/folder", the folder being a distinguished folder name such as calendar. */
    static String folderKey(String mailbox, String folder) {
        return mailbox.toLowerCase() + "/" + folder.toLowerCase();
    }

    static String[] splitFolderKey(String key) {
        int slash = key.lastIndexOf('/');
        return new String[] {key.substring(0, slash), key.substring(slash + 1)};
    }

    static String folderId(String key) {
        return Base64.getEncoder().encodeToString(("folder:" + key).getBytes(StandardCharsets.UTF_8));
    }

    static String folderKeyOf(String folderId) {
        String s = new String(Base64.getDecoder().decode(folderId), StandardCharsets.UTF_8);
        if (!s.startsWith("folder:")) {
            throw new IllegalArgumentException("Unknown folder id " + folderId);
        }
        return s.substring("folder:".length());
    }

    static String displayName(String folder) {
        switch (folder) {
        case "inbox":
            return "Inbox";
        case "sentitems":
            return "Sent Items";
        case "calendar":
            return "Calendar";
        case "contacts":
            return "Contacts";
        case "deleteditems":
            return "Deleted Items";
        case "drafts":
            return "Drafts";
        default:
            return folder;
        }
    }

    static String folderElement(String folder) {
        return "calendar".equals(folder) ? "CalendarFolder" : "contacts".equals(folder) ? "ContactsFolder" : "Folder";
    }

    // ------------------------------------------------------------------ times and text

    static String utc(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static boolean looksLikeTime(String s) {
        return s.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?(Z|[+-]\\d{2}:\\d{2})?");
    }

    /** ISO 8601 with Z, an offset or no zone (read as UTC), with or without fractions. */
    static Date parseUtc(String s) throws ParseException {
        String v = s.trim().replaceAll("\\.\\d+", "");
        SimpleDateFormat f;
        if (v.endsWith("Z")) {
            f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else if (v.matches(".*[+-]\\d{2}:\\d{2}$")) {
            f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        } else {
            f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return f.parse(v);
    }

    private static String normalizeTime(String s) {
        try {
            return s == null ? null : utc(parseUtc(s));
        } catch (ParseException e) {
            return s;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
