/*
 * STAND-IN for the WebDAV interface of Exchange 2003 (http://host/Exchange/<user>/<folder>/...),
 * an outside server that cannot be had here. A small local server on the JDK's
 * com.sun.net.httpserver answering the WebDAV calls of the 045_dawn library: PROPPATCH (create or
 * change an item), PROPFIND, SEARCH (Exchange's SQL dialect: SELECT with AS aliases, WHERE with
 * AND/OR/comparisons/LIKE, ORDER BY), DELETE, PUT, MOVE (a MOVE to ##DavMailSubmissionURI## sends
 * the item: a meeting request lands in the attendees' calendars, a mail in their inboxes),
 * SUBSCRIBE and POLL. Items are kept in memory, keyed by their decoded path. No authentication is
 * asked for.
 *
 * Run alone: java standin.dawn.WebDavStandIn <port>
 */
package standin.dawn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class WebDavStandIn {

    private static final String DAV = "DAV:";
    private static final String CAL = "urn:schemas:calendar:";
    private static final String HTTPMAIL = "urn:schemas:httpmail:";
    private static final String MAILHEADER = "urn:schemas:mailheader:";
    private static final String ENTRY_ID = "http://schemas.microsoft.com/mapi/proptag/xfff0102";
    private static final String SEARCH_KEY = "http://schemas.microsoft.com/mapi/proptag/0x300B0102";
    private static final String SUBMISSION = "##DavMailSubmissionURI##";

    private final HttpServer server;
    private final String base;
    /** Decoded path ("/Exchange/bob/Calendar/x.eml") to the item's properties. */
    private final Map<String, Map<String, String>> items = new LinkedHashMap<String, Map<String, String>>();
    /** Subscription id to its folder path and the last change it has seen. */
    private final Map<String, long[]> subscriptionSeen = new HashMap<String, long[]>();
    private final Map<String, String> subscriptionFolder = new HashMap<String, String>();
    private final Map<String, Long> folderChanges = new HashMap<String, Long>();
    private final SecureRandom random = new SecureRandom();
    private int subscriptionCounter = 0;

    public WebDavStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static WebDavStandIn start(int port) throws IOException {
        WebDavStandIn s = new WebDavStandIn(port);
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

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("WebDAV stand-in listening on 127.0.0.1:" + args[0]);
    }

    /** The properties of the items of one folder, for inspection. */
    public synchronized List<Map<String, String>> itemsIn(String folderPath) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, Map<String, String>> e : items.entrySet()) {
            if (parentOf(e.getKey()).equalsIgnoreCase(trimSlash(folderPath))) {
                list.add(e.getValue());
            }
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        String body = "";
        Map<String, String> headers = new HashMap<String, String>();
        try (InputStream in = ex.getRequestBody()) {
            byte[] req = in.readAllBytes();
            String path = trimSlash(URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8"));
            synchronized (this) {
                switch (ex.getRequestMethod()) {
                case "PROPPATCH":
                    body = proppatch(path, req);
                    status = 207;
                    break;
                case "PROPFIND":
                    body = propfind(path, req);
                    status = body == null ? 404 : 207;
                    break;
                case "SEARCH":
                    body = search(path, req);
                    status = 207;
                    break;
                case "DELETE":
                    status = delete(path) ? 200 : 404;
                    break;
                case "PUT":
                    put(path, req);
                    // 201 even when the PUT replaces an existing item, where RFC 4918 answers 200
                    // or 204.
                    status = 201;
                    break;
                case "MOVE":
                    status = move(path, ex.getRequestHeaders().getFirst("Destination"));
                    break;
                case "SUBSCRIBE":
                    body = subscribe(path, ex.getRequestHeaders().getFirst("Subscription-id"), headers);
                    status = 200;
                    break;
                case "POLL":
                    body = poll(path, ex.getRequestHeaders().getFirst("Subscription-ID"));
                    status = 207;
                    break;
                // Always an empty list, even for an item that has files PUT below it and
                // hasattachment set to 1, whereas Exchange lists the item's attachments here.
                case "X-MS-ENUMATTS":
                    body = "<?xml version=\"1.0\"?><a:multistatus xmlns:a=\"DAV:\"></a:multistatus>";
                    status = 207;
                    break;
                // MKCOL, COPY and Exchange's batch methods such as BPROPPATCH, BMOVE and BDELETE
                // are not handled and get 405.
                default:
                    status = 405;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a malformed body or query, gives 400 with an empty body.
            status = 400;
            body = "";
        }
        byte[] out = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (out.length > 0) {
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ------------------------------------------------------------------ methods

    private String proppatch(String path, byte[] req) throws Exception {
        Map<String, String> item = items.get(path);
        boolean created = item == null;
        if (created) {
            item = newItem(path);
        }
        Element root = EwsStandIn.parse(req).getDocumentElement();
        for (Element set : EwsStandIn.children(root)) {
            // Only set is applied; a PROPPATCH remove, which WebDAV defines for deleting
            // properties, is skipped here.
            if (!"set".equals(set.getLocalName())) {
                continue;
            }
            for (Element prop : EwsStandIn.children(set)) {
                for (Element p : EwsStandIn.children(prop)) {
                    setProp(item, p.getNamespaceURI() + p.getLocalName(), p.getTextContent());
                }
            }
        }
        if ("urn:content-classes:appointment".equals(item.get(DAV + "contentclass")) && item.get(CAL + "uid") == null) {
            item.put(CAL + "uid", UUID.randomUUID().toString());
        }
        item.put(DAV + "getlastmodified", iso(new Date()));
        if (created) {
            items.put(path, item);
        }
        changed(parentOf(path));
        return multistatus("<a:response><a:href>" + href(path) + "</a:href><a:propstat><a:status>HTTP/1.1 200 OK</a:status>"
                + "</a:propstat></a:response>");
    }

    private String propfind(String path, byte[] req) throws Exception {
        Map<String, String> item = items.get(path);
        // Folders are never items here, so a PROPFIND on a folder gives 404, and the Depth header
        // is not read: only the item itself is described.
        if (item == null) {
            return null;
        }
        StringBuilder props = new StringBuilder();
        Element root = EwsStandIn.parse(req).getDocumentElement();
        Element prop = EwsStandIn.child(root, DAV, "prop");
        for (Element p : EwsStandIn.children(prop)) {
            String value = item.get(p.getNamespaceURI() + p.getLocalName());
            // A requested property the item lacks is left out, where RFC 4918 would report it in a
            // second propstat with status 404.
            if (value != null) {
                props.append(element(p.getNamespaceURI() + p.getLocalName(), null, value));
            }
        }
        return multistatus("<a:response><a:href>" + href(path) + "</a:href><a:propstat><a:status>HTTP/1.1 200 OK</a:status><a:prop>"
                + props + "</a:prop></a:propstat></a:response>");
    }

    private String search(String folder, byte[] req) throws Exception {
        Element root = EwsStandIn.parse(req).getDocumentElement();
        Query q = new Query(EwsStandIn.text(EwsStandIn.child(root, DAV, "sql")));
        List<Map.Entry<String, Map<String, String>>> hits = new ArrayList<Map.Entry<String, Map<String, String>>>();
        for (Map.Entry<String, Map<String, String>> e : items.entrySet()) {
            if (parentOf(e.getKey()).equalsIgnoreCase(folder) && (q.where == null || q.where.test(e.getValue()))) {
                hits.add(e);
            }
        }
        if (q.orderBy != null) {
            Comparator<Map.Entry<String, Map<String, String>>> c = (a, b) -> compare(a.getValue().get(q.orderBy), b.getValue().get(q.orderBy));
            hits.sort(q.descending ? c.reversed() : c);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Map<String, String>> e : hits) {
            sb.append("<a:response><a:href>").append(href(e.getKey())).append("</a:href><a:propstat><a:status>HTTP/1.1 200 OK</a:status><a:prop>");
            for (String[] col : q.columns) {
                String value = e.getValue().get(col[0]);
                if (value != null) {
                    sb.append(element(col[0], col[1], value));
                }
            }
            sb.append("</a:prop></a:propstat></a:response>");
        }
        return multistatus(sb.toString());
    }

    private boolean delete(String path) {
        boolean found = false;
        for (String key : new ArrayList<String>(items.keySet())) {
            if (key.equalsIgnoreCase(path) || key.toLowerCase().startsWith(path.toLowerCase() + "/")) {
                items.remove(key);
                found = true;
            }
        }
        if (found) {
            changed(parentOf(path));
        }
        return found;
    }

    private void put(String path, byte[] content) {
        Map<String, String> parent = items.get(parentOf(path));
        if (parent != null) {
            // A file put below an item is an attachment of that item.
            parent.put(HTTPMAIL + "hasattachment", "1");
        }
        Map<String, String> item = items.containsKey(path) ? items.get(path) : newItem(path);
        String text = new String(content, StandardCharsets.UTF_8);
        if (parent == null && text.contains("\r\n\r\n")) {
            // A MIME message put into a folder: take over its headers and text.
            String head = text.substring(0, text.indexOf("\r\n\r\n"));
            for (String line : head.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String name = line.substring(0, colon).trim().toLowerCase();
                    String value = line.substring(colon + 1).trim();
                    // Only these four headers are taken, folded continuation lines are not joined
                    // to their header, and the body is kept as text whatever its
                    // Content-Transfer-Encoding.
                    if (name.equals("to") || name.equals("from") || name.equals("subject") || name.equals("cc")) {
                        setProp(item, MAILHEADER + name, value);
                    }
                }
            }
            item.put(HTTPMAIL + "textdescription", text.substring(text.indexOf("\r\n\r\n") + 4));
            item.put(DAV + "contentclass", "urn:content-classes:message");
        }
        item.put(DAV + "getlastmodified", iso(new Date()));
        items.put(path, item);
        changed(parentOf(path));
    }

    /** Renames an item, or sends it when the destination is the mail submission URI. */
    private int move(String path, String destination) throws Exception {
        Map<String, String> item = items.get(path);
        if (item == null || destination == null) {
            return 404;
        }
        String dest = trimSlash(URLDecoder.decode(destination.replaceFirst("^https?://[^/]+", "").replace("+", "%2B"), "UTF-8"));
        items.remove(path);
        changed(parentOf(path));
        if (dest.contains(SUBMISSION)) {
            send(item, nameOf(path));
        } else {
            item.put(DAV + "displayname", nameOf(dest));
            // An item already at the destination is replaced silently, and the Overwrite header is
            // not read.
            items.put(dest, item);
            changed(parentOf(dest));
        }
        return 201;
    }

    /**
     * A meeting request becomes a tentative appointment in the calendar of the sender and of each
     * recipient; a mail goes to each recipient's Inbox, unread.
     */
    private void send(Map<String, String> item, String name) {
        boolean meeting = "urn:content-classes:calendarmessage".equals(item.get(DAV + "contentclass"));
        List<String> people = addresses(item.get(MAILHEADER + "to"));
        people.addAll(addresses(item.get(MAILHEADER + "cc")));
        if (meeting && item.get(MAILHEADER + "from") != null) {
            people.addAll(addresses(item.get(MAILHEADER + "from")));
        }
        for (String address : people) {
            // The mailbox is the address's lowercased local part under /Exchange, whatever its
            // domain, so every address is delivered here and none is checked to exist.
            String user = address.substring(0, address.indexOf('@'));
            String folder = "/Exchange/" + user + (meeting ? "/Calendar" : "/Inbox");
            String path = folder + "/" + name;
            Map<String, String> copy = newItem(path);
            for (Map.Entry<String, String> e : item.entrySet()) {
                if (!e.getKey().equals(DAV + "displayname") && !e.getKey().equals(ENTRY_ID) && !e.getKey().equals(SEARCH_KEY)
                        && !e.getKey().equals(DAV + "creationdate")) {
                    copy.put(e.getKey(), e.getValue());
                }
            }
            if (meeting) {
                copy.put(DAV + "contentclass", "urn:content-classes:appointment");
                copy.put("http://schemas.microsoft.com/exchange/outlookmessageclass", "IPM.Appointment");
                copy.put(CAL + "meetingstatus", "TENTATIVE");
            } else {
                if (copy.get(MAILHEADER + "message-id") == null) {
                    copy.put(MAILHEADER + "message-id", "<" + UUID.randomUUID() + "@webdav.standin>");
                }
                copy.put(HTTPMAIL + "read", "0");
                copy.put(HTTPMAIL + "datereceived", iso(new Date()));
            }
            copy.put(DAV + "getlastmodified", iso(new Date()));
            items.put(path, copy);
            changed(folder);
        }
    }

    private String subscribe(String folder, String renewId, Map<String, String> headers) {
        String id = renewId;
        if (id == null || !subscriptionFolder.containsKey(id)) {
            if (renewId != null) {
                return multistatus("<a:response><a:href>" + href(folder) + "</a:href><a:status>HTTP/1.1 404 Not Found</a:status></a:response>");
            }
            id = String.valueOf(++subscriptionCounter);
            subscriptionFolder.put(id, folder);
            subscriptionSeen.put(id, new long[] {changesOf(folder)});
        }
        headers.put("Subscription-id", id);
        // Always 3600, whatever lifetime the client asked for, and nothing ever expires or removes
        // a subscription.
        headers.put("Subscription-lifetime", "3600");
        return multistatus("<a:response><a:href>" + href(folder) + "</a:href><a:status>HTTP/1.1 200 OK</a:status></a:response>");
    }

    /** 200 OK when the folder changed since the subscription's last poll, 204 otherwise. */
    private String poll(String folder, String id) {
        long[] seen = subscriptionSeen.get(id);
        boolean changed = false;
        // An unknown subscription ID gives the same 204 as an unchanged folder rather than an
        // error, and the folder in the request path is not used to look for changes.
        if (seen != null) {
            long now = changesOf(subscriptionFolder.get(id));
            changed = now != seen[0];
            seen[0] = now;
        }
        return multistatus("<a:response><a:href>" + href(folder) + "</a:href><a:status>HTTP/1.1 "
                + (changed ? "200 OK" : "204 No Content") + "</a:status><a:subscriptionID><li>" + id
                + "</li></a:subscriptionID></a:response>");
    }

    // ------------------------------------------------------------------ items

    private Map<String, String> newItem(String path) {
        Map<String, String> item = new LinkedHashMap<String, String>();
        String now = iso(new Date());
        item.put(DAV + "displayname", nameOf(path));
        item.put(DAV + "creationdate", now);
        item.put(DAV + "getlastmodified", now);
        item.put(DAV + "isfolder", "0");
        item.put(DAV + "ishidden", "0");
        item.put(HTTPMAIL + "hasattachment", "0");
        item.put(HTTPMAIL + "importance", "1");
        byte[] id = new byte[24];
        random.nextBytes(id);
        item.put(ENTRY_ID, Base64.getEncoder().encodeToString(id));
        random.nextBytes(id);
        item.put(SEARCH_KEY, Base64.getEncoder().encodeToString(id));
        return item;
    }

    /**
     * Exchange keeps the mail header fields and their httpmail views as one property, and writes
     * address lists in the display form "name" <address>.
     */
    private static void setProp(Map<String, String> item, String name, String value) {
        for (String field : new String[] {"to", "cc", "from"}) {
            if (name.equals(MAILHEADER + field) || name.equals(HTTPMAIL + field)) {
                value = displayForm(value);
            }
        }
        item.put(name, value);
        for (String field : new String[] {"to", "cc", "from", "subject"}) {
            if (name.equals(MAILHEADER + field)) {
                item.put(HTTPMAIL + field, value);
            } else if (name.equals(HTTPMAIL + field)) {
                item.put(MAILHEADER + field, value);
            }
        }
    }

    private static String displayForm(String header) {
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("(\"[^\"]*\"\\s*|[^,;<>\"]*?)<([^<>\\s]+@[^<>\\s]+)>|([^\\s<>,;\"]+@[^\\s<>,;\"]+)").matcher(header);
        while (m.find()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            if (m.group(3) != null) {
                sb.append('"').append(m.group(3), 0, m.group(3).indexOf('@')).append("\" <").append(m.group(3)).append('>');
            } else {
                sb.append(m.group(1).trim().isEmpty() ? "\"" + m.group(2).substring(0, m.group(2).indexOf('@')) + "\" " : m.group(1))
                        .append('<').append(m.group(2)).append('>');
            }
        }
        return sb.length() == 0 ? header : sb.toString();
    }

    private void changed(String folder) {
        // Every PROPPATCH, PUT, DELETE, MOVE and send bumps the folder's counter, so a
        // subscription sees any change, whatever Notification-type it asked for.
        folderChanges.merge(folder.toLowerCase(), 1L, Long::sum);
    }

    private long changesOf(String folder) {
        Long n = folderChanges.get(folder.toLowerCase());
        return n == null ? 0 : n;
    }

    private static List<String> addresses(String header) {
        List<String> list = new ArrayList<String>();
        if (header != null) {
            Matcher m = Pattern.compile("[^\\s<>,;\"]+@[^\\s<>,;\"]+").matcher(header);
            while (m.find()) {
                list.add(m.group().toLowerCase());
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ the SQL dialect

    /** A condition over the properties of one item. */
    interface Cond {
        boolean test(Map<String, String> item);
    }

    /** SELECT columns [AS alias] FROM SCOPE(...) [WHERE cond] [ORDER BY "prop" [ASC|DESC]]. */
    static class Query {
        final List<String[]> columns = new ArrayList<String[]>();
        Cond where;
        String orderBy;
        boolean descending;
        private final List<String> tokens = new ArrayList<String>();
        private int pos = 0;

        Query(String sql) {
            Matcher m = Pattern.compile("\"[^\"]*\"|'(?:[^']|'')*'|<>|>=|<=|[(),=<>]|[^\\s(),=<>\"']+").matcher(sql);
            while (m.find()) {
                tokens.add(m.group());
            }
            expect("SELECT");
            do {
                String name = unquote(next());
                String alias = null;
                if ("AS".equalsIgnoreCase(peek())) {
                    next();
                    alias = next();
                }
                columns.add(new String[] {name, alias});
            } while (",".equals(peek()) && next() != null);
            expect("FROM");
            // SCOPE('...') names the request folder, which is the one searched.
            while (!")".equals(next())) {
                // skip the scope
            }
            if ("WHERE".equalsIgnoreCase(peek())) {
                next();
                where = or();
            }
            if ("ORDER".equalsIgnoreCase(peek())) {
                next();
                expect("BY");
                // Only one ORDER BY column is read; any tokens after it and its direction are
                // ignored.
                orderBy = unquote(next());
                if ("DESC".equalsIgnoreCase(peek()) || "ASC".equalsIgnoreCase(peek())) {
                    descending = "DESC".equalsIgnoreCase(next());
                }
            }
        }

        private Cond or() {
            Cond left = and();
            while ("OR".equalsIgnoreCase(peek())) {
                next();
                Cond a = left;
                Cond b = and();
                left = item -> a.test(item) || b.test(item);
            }
            return left;
        }

        private Cond and() {
            Cond left = term();
            while ("AND".equalsIgnoreCase(peek())) {
                next();
                Cond a = left;
                Cond b = term();
                left = item -> a.test(item) && b.test(item);
            }
            return left;
        }

        private Cond term() {
            if ("(".equals(peek())) {
                next();
                Cond c = or();
                expect(")");
                return c;
            }
            String prop = unquote(next());
            String op = next().toUpperCase();
            String value = value();
            if ("LIKE".equals(op)) {
                Pattern p = Pattern.compile(Pattern.quote(value).replace("%", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                return item -> item.get(prop) != null && p.matcher(item.get(prop)).matches();
            }
            return item -> {
                String have = item.get(prop);
                if (have == null) {
                    // A missing property compares as empty text, or as false for a flag.
                    have = "true".equals(value) || "false".equals(value) ? "false" : "";
                }
                int c = compare(have, value);
                switch (op) {
                case "=":
                    return c == 0;
                case "<>":
                    return c != 0;
                case ">":
                    return c > 0;
                case ">=":
                    return c >= 0;
                case "<":
                    return c < 0;
                default:
                    return c <= 0;
                }
            };
        }

        /** 'text', true/false, a number, or CAST("value" AS 'type'). */
        private String value() {
            String t = next();
            if ("CAST".equalsIgnoreCase(t)) {
                expect("(");
                String v = unquote(next());
                while (!")".equals(next())) {
                    // skip AS 'type'
                }
                return v;
            }
            if (t.startsWith("'")) {
                return t.substring(1, t.length() - 1).replace("''", "'");
            }
            return t.toLowerCase();
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("Unexpected end of query");
            }
            return tokens.get(pos++);
        }

        private void expect(String word) {
            String t = next();
            if (!word.equalsIgnoreCase(t)) {
                throw new IllegalArgumentException("Expected " + word + " but found " + t);
            }
        }

        private static String unquote(String s) {
            return s.startsWith("\"") ? s.substring(1, s.length() - 1) : s;
        }
    }

    /** Times compare as instants, flags (1/0, true/false) and numbers by value, text ignoring case. */
    static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (Mailboxes.looksLikeTime(a) && Mailboxes.looksLikeTime(b)) {
            try {
                return Mailboxes.parseUtc(a).compareTo(Mailboxes.parseUtc(b));
            } catch (ParseException e) {
                return a.compareTo(b);
            }
        }
        String fa = flag(a);
        String fb = flag(b);
        if (fa != null && fb != null) {
            return fa.compareTo(fb);
        }
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    private static String flag(String v) {
        if ("1".equals(v) || "true".equalsIgnoreCase(v)) {
            return "1";
        }
        if ("0".equals(v) || "false".equalsIgnoreCase(v)) {
            return "0";
        }
        return null;
    }

    // ------------------------------------------------------------------ response pieces

    /** A property element: under its alias (no namespace), as a:name for DAV:, else prefixed. */
    private static String element(String name, String alias, String value) {
        String text = Mailboxes.esc(value);
        if (alias != null) {
            return "<" + alias + ">" + text + "</" + alias + ">";
        }
        int cut = Math.max(name.lastIndexOf(':'), name.lastIndexOf('/')) + 1;
        String ns = name.substring(0, cut);
        String local = name.substring(cut);
        if (DAV.equals(ns)) {
            return "<a:" + local + ">" + text + "</a:" + local + ">";
        }
        return "<p:" + local + " xmlns:p=\"" + Mailboxes.esc(ns) + "\">" + text + "</p:" + local + ">";
    }

    private static String multistatus(String responses) {
        return "<?xml version=\"1.0\"?><a:multistatus xmlns:a=\"DAV:\">" + responses + "</a:multistatus>";
    }

    private String href(String path) {
        StringBuilder sb = new StringBuilder(base);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                try {
                    sb.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return Mailboxes.esc(sb.toString());
    }

    private static String iso(Date d) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static String trimSlash(String path) {
        return path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
    }

    private static String parentOf(String path) {
        return path.substring(0, Math.max(path.lastIndexOf('/'), 0));
    }

    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
