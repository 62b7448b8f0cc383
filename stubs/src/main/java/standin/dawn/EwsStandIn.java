/*
 * STAND-IN for Microsoft Exchange Web Services (EWS), an outside server that cannot be had here.
 * A small local SOAP server on the JDK's com.sun.net.httpserver that answers the EWS operations
 * the 045_dawn library makes through the EWS Java API 1.1.5.2 (FindItem, GetItem, GetFolder,
 * CreateItem, CreateAttachment, UpdateItem, DeleteItem, Subscribe, GetEvents, Unsubscribe,
 * SyncFolderItems, ResolveNames), at /EWS/Exchange.asmx. Mailboxes, contacts and appointments
 * are loaded from an XML file (see Mailboxes) and kept in memory; created, changed and deleted
 * items are recorded as events for pull subscriptions and folder sync. No authentication is
 * asked for.
 *
 * Run alone: java standin.dawn.EwsStandIn <port> [mailboxes.xml]
 */
package standin.dawn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EwsStandIn {

    static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";
    static final String M = "http://schemas.microsoft.com/exchange/services/2006/messages";

    private final HttpServer server;
    private final Mailboxes store;
    private final Map<String, Subscription> subscriptions = new HashMap<String, Subscription>();
    private int subscriptionCounter = 0;

    /** One pull subscription: its mailbox folders, the event types asked for, and its watermark. */
    static class Subscription {
        String id;
        Set<String> folders = new HashSet<String>();
        Set<String> eventTypes = new HashSet<String>();
        long watermark;
    }

    public EwsStandIn(int port, Mailboxes store) throws IOException {
        this.store = store;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/EWS/Exchange.asmx", this::handle);
    }

    public static EwsStandIn start(int port, Mailboxes store) throws IOException {
        EwsStandIn s = new EwsStandIn(port, store);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** The port bound, which is a free one when 0 was asked for. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public Mailboxes getStore() {
        return store;
    }

    public static void main(String[] args) throws Exception {
        Mailboxes store = args.length > 1 ? Mailboxes.load(new File(args[1])) : new Mailboxes();
        start(Integer.parseInt(args[0]), store);
        System.out.println("EWS stand-in listening on 127.0.0.1:" + args[0]);
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        int status = 200;
        try (InputStream in = ex.getRequestBody()) {
            byte[] req = in.readAllBytes();
            if (!"POST".equals(ex.getRequestMethod())) {
                status = 405;
                answer = "";
            } else {
                Element op = firstChild(soapBody(parse(req)));
                synchronized (store) {
                    answer = envelope(dispatch(op));
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>" + Mailboxes.esc(String.valueOf(e.getMessage()))
                    + "</faultstring></s:Fault></s:Body></s:Envelope>";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String dispatch(Element op) throws Exception {
        String name = op.getLocalName();
        switch (name) {
        case "FindItem":
            return findItem(op);
        case "GetItem":
            return getItem(op);
        case "GetFolder":
            return getFolder(op);
        case "CreateItem":
            return createItem(op);
        case "UpdateItem":
            return updateItem(op);
        case "DeleteItem":
            return deleteItem(op);
        case "Subscribe":
            return subscribe(op);
        case "GetEvents":
            return getEvents(op);
        case "Unsubscribe":
            return unsubscribe(op);
        case "SyncFolderItems":
            return syncFolderItems(op);
        case "CreateAttachment":
            return createAttachment(op);
        case "ResolveNames":
            // ResolveNames answers Success with an empty resolution set for any name; Exchange
            // searches the directory and contacts and answers an Error with
            // ErrorNameResolutionNoResults when nothing matches.
            return responses("ResolveNames", success("ResolveNames",
                    "<m:ResolutionSet TotalItemsInView=\"0\" IncludesLastItemInRange=\"true\"/>"));
        default:
            throw new IllegalArgumentException("Operation not supported by the stand-in: " + name);
        }
    }

    // ------------------------------------------------------------------ operations

    private String findItem(Element op) throws Exception {
        boolean idOnly = "IdOnly".equals(text(child(child(op, M, "ItemShape"), T, "BaseShape")));
        List<String> folders = folderKeys(child(op, M, "ParentFolderIds"));
        Element restriction = child(op, M, "Restriction");
        Element calView = child(op, M, "CalendarView");
        Element pageView = child(op, M, "IndexedPageItemView");
        StringBuilder sb = new StringBuilder();
        for (String folder : folders) {
            List<Mailboxes.Item> found = new ArrayList<Mailboxes.Item>();
            for (Mailboxes.Item item : store.itemsIn(folder)) {
                // An item passes the calendar view only if its own Start and End overlap the
                // window; Exchange also expands recurring series into their single occurrences
                // within it, which this check never does.
                if (calView != null && !overlaps(item, calView)) {
                    continue;
                }
                if (restriction != null && !matches(item, firstChild(restriction))) {
                    continue;
                }
                found.add(item);
            }
            int total = found.size();
            int offset = 0;
            int max = total;
            Element view = calView != null ? calView : pageView;
            if (view != null && view.hasAttribute("MaxEntriesReturned")) {
                max = (int) Math.min(Long.parseLong(view.getAttribute("MaxEntriesReturned")), Integer.MAX_VALUE);
            }
            if (pageView != null && pageView.hasAttribute("Offset")) {
                offset = Math.min(Integer.parseInt(pageView.getAttribute("Offset")), total);
            }
            int end = (int) Math.min((long) offset + max, total);
            StringBuilder items = new StringBuilder();
            for (Mailboxes.Item item : found.subList(offset, end)) {
                items.append(idOnly ? idOnlyXml(item) : store.itemXml(item));
            }
            String paging = calView != null ? "" : " IndexedPagingOffset=\"" + end + "\"";
            sb.append(success("FindItem", "<m:RootFolder" + paging + " TotalItemsInView=\"" + total
                    + "\" IncludesLastItemInRange=\"" + (end >= total) + "\"><t:Items>" + items + "</t:Items></m:RootFolder>"));
        }
        return responses("FindItem", sb.toString());
    }

    private String getItem(Element op) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Element id : children(child(op, M, "ItemIds"))) {
            Mailboxes.Item item = store.item(id.getAttribute("Id"));
            if (item == null) {
                sb.append(notFound("GetItem", "<m:Items/>"));
            } else {
                // The item always comes back in full, whatever ItemShape asks; Exchange honors the
                // BaseShape and AdditionalProperties of the request, IdOnly giving only the id.
                sb.append(success("GetItem", "<m:Items>" + store.itemXml(item) + "</m:Items>"));
            }
        }
        return responses("GetItem", sb.toString());
    }

    private String getFolder(Element op) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String key : folderKeys(child(op, M, "FolderIds"))) {
            String[] mf = Mailboxes.splitFolderKey(key);
            String type = Mailboxes.folderElement(mf[1]);
            // The change key is fixed and ChildFolderCount is always 0; Exchange gives the
            // folder's current change key and its number of subfolders.
            sb.append(success("GetFolder", "<m:Folders><t:" + type + "><t:FolderId Id=\"" + Mailboxes.folderId(key)
                    + "\" ChangeKey=\"AQAAAA==\"/><t:DisplayName>" + Mailboxes.esc(Mailboxes.displayName(mf[1]))
                    + "</t:DisplayName><t:TotalCount>" + store.itemsIn(key).size() + "</t:TotalCount><t:ChildFolderCount>0</t:ChildFolderCount>"
                    + "</t:" + type + "></m:Folders>"));
        }
        return responses("GetFolder", sb.toString());
    }

    private String createItem(Element op) throws Exception {
        Element saved = child(op, M, "SavedItemFolderId");
        String savedFolder = saved == null ? null : folderKeys(saved).get(0);
        String disposition = op.getAttribute("MessageDisposition");
        String invitations = op.getAttribute("SendMeetingInvitations");
        StringBuilder sb = new StringBuilder();
        for (Element e : children(child(op, M, "Items"))) {
            Mailboxes.Item item = store.fromRequest(e);
            String folder = savedFolder;
            if (folder == null) {
                String owner = item.get("From") != null ? item.get("From") : store.defaultMailbox();
                folder = Mailboxes.folderKey(owner, "Message".equals(item.type)
                        ? ("SendAndSaveCopy".equals(disposition) ? "sentitems" : "drafts")
                        : "CalendarItem".equals(item.type) ? "calendar" : "contacts");
            }
            String mailbox = Mailboxes.splitFolderKey(folder)[0];
            if ("CalendarItem".equals(item.type) && item.get("Organizer") == null) {
                item.put("Organizer", mailbox);
            }
            if ("Message".equals(item.type) && item.get("From") == null) {
                item.put("From", mailbox);
            }
            if ("Message".equals(item.type) && "SendOnly".equals(disposition)) {
                store.deliver(item);
            } else {
                store.add(folder, item);
                if ("Message".equals(item.type) && "SendAndSaveCopy".equals(disposition)) {
                    store.deliver(item);
                }
                if ("CalendarItem".equals(item.type)
                        && (invitations.startsWith("SendToAll") || "SendOnlyToAll".equals(invitations))) {
                    store.invite(item);
                }
            }
            sb.append(success("CreateItem", "<m:Items>" + ("SendOnly".equals(disposition) ? "" : idOnlyXml(item)) + "</m:Items>"));
        }
        return responses("CreateItem", sb.toString());
    }

    private String createAttachment(Element op) throws Exception {
        Mailboxes.Item item = store.item(child(op, M, "ParentItemId").getAttribute("Id"));
        if (item == null) {
            return responses("CreateAttachment", notFound("CreateAttachment", "<m:Attachments/>"));
        }
        StringBuilder sb = new StringBuilder();
        for (String id : store.addAttachments(item, child(op, M, "Attachments"))) {
            store.modified(item);
            sb.append(success("CreateAttachment", "<m:Attachments><t:FileAttachment><t:AttachmentId Id=\"" + id + "\" RootItemId=\""
                    + item.id + "\" RootItemChangeKey=\"" + item.changeKey() + "\"/></t:FileAttachment></m:Attachments>"));
        }
        return responses("CreateAttachment", sb.toString());
    }

    private String updateItem(Element op) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Element change : children(child(op, M, "ItemChanges"))) {
            Mailboxes.Item item = store.item(child(change, T, "ItemId").getAttribute("Id"));
            if (item == null) {
                sb.append(notFound("UpdateItem", "<m:Items/>"));
                continue;
            }
            // Only SetItemField and DeleteItemField are applied, so an AppendToItemField update is
            // skipped without error, and neither the sent ChangeKey nor the ConflictResolution
            // attribute is checked; Exchange applies appends and, with NeverOverwrite, refuses a
            // stale change key with a conflict error.
            for (Element update : children(child(change, T, "Updates"))) {
                if ("SetItemField".equals(update.getLocalName())) {
                    Element value = lastChild(update);
                    for (Element field : children(value)) {
                        store.setField(item, field);
                    }
                } else if ("DeleteItemField".equals(update.getLocalName())) {
                    String uri = firstChild(update).getAttribute("FieldURI");
                    item.remove(uri.substring(uri.indexOf(':') + 1));
                }
            }
            store.modified(item);
            sb.append(success("UpdateItem", "<m:Items>" + idOnlyXml(item) + "</m:Items><m:ConflictResults><t:Count>0</t:Count></m:ConflictResults>"));
        }
        return responses("UpdateItem", sb.toString());
    }

    private String deleteItem(Element op) throws Exception {
        String deleteType = op.getAttribute("DeleteType");
        StringBuilder sb = new StringBuilder();
        for (Element id : children(child(op, M, "ItemIds"))) {
            Mailboxes.Item item = store.item(id.getAttribute("Id"));
            if (item == null) {
                sb.append(notFound("DeleteItem", ""));
                continue;
            }
            // Any DeleteType other than MoveToDeletedItems, SoftDelete included, removes the item
            // outright here; Exchange keeps a soft-deleted item recoverable in the mailbox.
            if ("MoveToDeletedItems".equals(deleteType) && !item.folder.endsWith("/deleteditems")) {
                store.move(item, Mailboxes.folderKey(item.mailbox(), "deleteditems"));
            } else {
                store.delete(item);
            }
            sb.append(success("DeleteItem", ""));
        }
        return responses("DeleteItem", sb.toString());
    }

    private String subscribe(Element op) throws Exception {
        Element pull = child(op, M, "PullSubscriptionRequest");
        // Push and streaming subscription requests end in a SOAP fault here; Exchange accepts both
        // besides pull.
        if (pull == null) {
            throw new IllegalArgumentException("Only pull subscriptions are supported by the stand-in");
        }
        Subscription sub = new Subscription();
        sub.id = Base64.getEncoder().encodeToString(("subscription-" + (++subscriptionCounter)).getBytes(StandardCharsets.UTF_8));
        sub.folders.addAll(folderKeys(child(pull, T, "FolderIds")));
        for (Element t : children(child(pull, T, "EventTypes"))) {
            sub.eventTypes.add(text(t));
        }
        String wm = text(child(pull, T, "Watermark"));
        sub.watermark = wm == null || wm.isEmpty() ? store.lastEventSeq() : Mailboxes.parseWatermark(wm);
        // A subscription lasts until Unsubscribe or the server stops, since the Timeout of the
        // request is not read; Exchange drops a pull subscription that is not polled within that
        // many minutes.
        subscriptions.put(sub.id, sub);
        return responses("Subscribe", success("Subscribe", "<m:SubscriptionId>" + sub.id + "</m:SubscriptionId><m:Watermark>"
                + Mailboxes.watermark(sub.watermark) + "</m:Watermark>"));
    }

    private String getEvents(Element op) throws Exception {
        Subscription sub = subscriptions.get(text(child(op, M, "SubscriptionId")));
        if (sub == null) {
            return responses("GetEvents", error("GetEvents", "ErrorSubscriptionNotFound",
                    "The specified subscription was not found.", ""));
        }
        String wm = text(child(op, M, "Watermark"));
        long from = wm == null || wm.isEmpty() ? sub.watermark : Mailboxes.parseWatermark(wm);
        StringBuilder events = new StringBuilder();
        long last = from;
        for (Mailboxes.Event e : store.eventsAfter(from)) {
            last = e.seq;
            if (!sub.folders.contains(e.folder) || !sub.eventTypes.contains(e.type)) {
                continue;
            }
            events.append("<t:").append(e.type).append("><t:Watermark>").append(Mailboxes.watermark(e.seq))
                    .append("</t:Watermark><t:TimeStamp>").append(Mailboxes.utc(e.time)).append("</t:TimeStamp>")
                    .append("<t:ItemId Id=\"").append(e.itemId).append("\" ChangeKey=\"AQAAAA==\"/>")
                    .append("<t:ParentFolderId Id=\"").append(Mailboxes.folderId(e.folder)).append("\" ChangeKey=\"AQAAAA==\"/>")
                    .append("</t:").append(e.type).append(">");
        }
        if (events.length() == 0) {
            events.append("<t:StatusEvent><t:Watermark>").append(Mailboxes.watermark(last)).append("</t:Watermark></t:StatusEvent>");
        }
        sub.watermark = last;
        // All pending events go out in one answer with MoreEvents always false and the fixed
        // change key on each id; Exchange hands events out in batches, sets MoreEvents to true
        // while some are left and gives each item's actual change key.
        return responses("GetEvents", success("GetEvents", "<m:Notification><t:SubscriptionId>" + sub.id
                + "</t:SubscriptionId><t:PreviousWatermark>" + Mailboxes.watermark(from) + "</t:PreviousWatermark>"
                + "<t:MoreEvents>false</t:MoreEvents>" + events + "</m:Notification>"));
    }

    private String unsubscribe(Element op) throws Exception {
        if (subscriptions.remove(text(child(op, M, "SubscriptionId"))) == null) {
            return responses("Unsubscribe", error("Unsubscribe", "ErrorSubscriptionNotFound",
                    "The specified subscription was not found.", ""));
        }
        return responses("Unsubscribe", success("Unsubscribe", ""));
    }

    /**
     * The sync state is the event sequence reached; an empty state starts from the beginning, so
     * every item of the folder comes as a Create.
     */
    private String syncFolderItems(Element op) throws Exception {
        String folder = folderKeys(child(op, M, "SyncFolderId")).get(0);
        String state = text(child(op, M, "SyncState"));
        String maxText = text(child(op, M, "MaxChangesReturned"));
        int max = maxText == null ? 512 : Integer.parseInt(maxText);
        StringBuilder changes = new StringBuilder();
        int count = 0;
        boolean more = false;
        long reached;
        // With an empty sync state every item of the folder comes back in one answer, whatever
        // MaxChangesReturned says, and IncludesLastItemInRange is true; Exchange pages the first
        // sync too, at most MaxChangesReturned changes a call.
        if (state == null || state.isEmpty()) {
            List<Mailboxes.Item> items = store.itemsIn(folder);
            for (Mailboxes.Item item : items) {
                changes.append("<t:Create>").append(idOnlyXml(item)).append("</t:Create>");
            }
            reached = store.lastEventSeq();
        } else {
            reached = Mailboxes.parseWatermark(state);
            for (Mailboxes.Event e : store.eventsAfter(reached)) {
                if (count == max) {
                    more = true;
                    break;
                }
                reached = e.seq;
                if (!folder.equals(e.folder)) {
                    continue;
                }
                count++;
                if ("DeletedEvent".equals(e.type) || "MovedEvent".equals(e.type)) {
                    changes.append("<t:Delete><t:ItemId Id=\"").append(e.itemId).append("\" ChangeKey=\"AQAAAA==\"/></t:Delete>");
                } else if ("CreatedEvent".equals(e.type) || "ModifiedEvent".equals(e.type)) {
                    String tag = "CreatedEvent".equals(e.type) ? "Create" : "Update";
                    Mailboxes.Item item = store.item(e.itemId);
                    String type = item == null ? "Item" : item.type;
                    changes.append("<t:").append(tag).append("><t:").append(type).append("><t:ItemId Id=\"").append(e.itemId)
                            .append("\" ChangeKey=\"AQAAAA==\"/></t:").append(type).append("></t:").append(tag).append(">");
                }
            }
        }
        return responses("SyncFolderItems", success("SyncFolderItems", "<m:SyncState>" + Mailboxes.watermark(reached)
                + "</m:SyncState><m:IncludesLastItemInRange>" + !more + "</m:IncludesLastItemInRange><m:Changes>" + changes
                + "</m:Changes>"));
    }

    // ------------------------------------------------------------------ restrictions and views

    private boolean overlaps(Mailboxes.Item item, Element calView) throws ParseException {
        if (item.get("Start") == null || item.get("End") == null) {
            return false;
        }
        Date start = Mailboxes.parseUtc(calView.getAttribute("StartDate"));
        Date end = Mailboxes.parseUtc(calView.getAttribute("EndDate"));
        return Mailboxes.parseUtc(item.get("Start")).before(end) && Mailboxes.parseUtc(item.get("End")).after(start);
    }

    /**
     * Evaluates And, Or, Not, Exists, Contains and the six comparisons against a constant. Times
     * compare as instants, other values as text (booleans and numbers as written).
     */
    private boolean matches(Mailboxes.Item item, Element cond) throws ParseException {
        String op = cond.getLocalName();
        switch (op) {
        case "And":
            for (Element c : children(cond)) {
                if (!matches(item, c)) {
                    return false;
                }
            }
            return true;
        case "Or":
            for (Element c : children(cond)) {
                if (matches(item, c)) {
                    return true;
                }
            }
            return false;
        case "Not":
            return !matches(item, firstChild(cond));
        case "Exists":
            return item.get(field(firstChild(cond))) != null;
        default:
            break;
        }
        Element fieldEl = firstChild(cond);
        String value = item.get(field(fieldEl));
        Element constant = child(cond, T, "Constant");
        if (constant == null) {
            Element holder = child(cond, T, "FieldURIOrConstant");
            constant = holder == null ? null : child(holder, T, "Constant");
        }
        String wanted = constant == null ? null : constant.getAttribute("Value");
        if ("Contains".equals(op)) {
            // Contains ignores ContainmentMode and ContainmentComparison and always tests a
            // case-insensitive substring; Exchange honors both, so FullString or Prefixed
            // matching, or an Exact comparison, gives other results.
            return value != null && wanted != null && value.toLowerCase().contains(wanted.toLowerCase());
        }
        // An Excludes restriction carries a Bitmask rather than a Constant, so wanted stays null
        // and it never matches here; Exchange tests it as a bitwise mask against the field.
        if (value == null || wanted == null || wanted.isEmpty()) {
            return false;
        }
        int cmp;
        if (Mailboxes.looksLikeTime(value) && Mailboxes.looksLikeTime(wanted)) {
            cmp = Mailboxes.parseUtc(value).compareTo(Mailboxes.parseUtc(wanted));
        } else {
            cmp = value.compareToIgnoreCase(wanted);
        }
        switch (op) {
        case "IsEqualTo":
            return cmp == 0;
        case "IsNotEqualTo":
            return cmp != 0;
        case "IsGreaterThan":
            return cmp > 0;
        case "IsGreaterThanOrEqualTo":
            return cmp >= 0;
        case "IsLessThan":
            return cmp < 0;
        case "IsLessThanOrEqualTo":
            return cmp <= 0;
        default:
            return true;
        }
    }

    /** "item:DateTimeCreated" gives the stored field name DateTimeCreated. */
    private static String field(Element fieldUri) {
        String uri = fieldUri.getAttribute("FieldURI");
        return uri.substring(uri.indexOf(':') + 1);
    }

    // ------------------------------------------------------------------ folders

    /** Mailbox/folder keys of the DistinguishedFolderId and FolderId children of an element. */
    private List<String> folderKeys(Element holder) {
        List<String> keys = new ArrayList<String>();
        for (Element f : children(holder)) {
            if ("DistinguishedFolderId".equals(f.getLocalName())) {
                Element mbx = child(f, T, "Mailbox");
                String address = mbx == null ? store.defaultMailbox() : text(child(mbx, T, "EmailAddress"));
                keys.add(Mailboxes.folderKey(address, f.getAttribute("Id")));
            } else if ("FolderId".equals(f.getLocalName())) {
                keys.add(Mailboxes.folderKeyOf(f.getAttribute("Id")));
            }
        }
        return keys;
    }

    // ------------------------------------------------------------------ response pieces

    private static String idOnlyXml(Mailboxes.Item item) {
        return "<t:" + item.type + "><t:ItemId Id=\"" + item.id + "\" ChangeKey=\"" + item.changeKey() + "\"/></t:" + item.type + ">";
    }

    private static String success(String op, String content) {
        return "<m:" + op + "ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>" + content
                + "</m:" + op + "ResponseMessage>";
    }

    private static String error(String op, String code, String text, String content) {
        return "<m:" + op + "ResponseMessage ResponseClass=\"Error\"><m:MessageText>" + text + "</m:MessageText><m:ResponseCode>"
                + code + "</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey>" + content + "</m:" + op + "ResponseMessage>";
    }

    private static String notFound(String op, String content) {
        return error(op, "ErrorItemNotFound", "The specified object was not found in the store.", content);
    }

    private static String responses(String op, String messages) {
        return "<m:" + op + "Response xmlns:m=\"" + M + "\" xmlns:t=\"" + T + "\"><m:ResponseMessages>" + messages
                + "</m:ResponseMessages></m:" + op + "Response>";
    }

    private static String envelope(String body) {
        // The header always names Exchange2010_SP1, whatever RequestServerVersion the client sent;
        // Exchange reports its own version.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Header><h:ServerVersionInfo MajorVersion=\"14\" MinorVersion=\"1\" MajorBuildNumber=\"218\" MinorBuildNumber=\"15\""
                + " Version=\"Exchange2010_SP1\" xmlns:h=\"" + T + "\"/></s:Header><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    // ------------------------------------------------------------------ DOM helpers

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Element soapBody(Document doc) {
        for (Element e : children(doc.getDocumentElement())) {
            if ("Body".equals(e.getLocalName())) {
                return e;
            }
        }
        throw new IllegalArgumentException("No SOAP body");
    }

    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        if (parent != null) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    list.add((Element) n);
                }
            }
        }
        return list;
    }

    static Element firstChild(Element parent) {
        List<Element> list = children(parent);
        return list.isEmpty() ? null : list.get(0);
    }

    private static Element lastChild(Element parent) {
        List<Element> list = children(parent);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    static Element child(Element parent, String ns, String local) {
        for (Element e : children(parent)) {
            if (local.equals(e.getLocalName()) && ns.equals(e.getNamespaceURI())) {
                return e;
            }
        }
        return null;
    }

    static String text(Element e) {
        return e == null ? null : e.getTextContent().trim();
    }
}
