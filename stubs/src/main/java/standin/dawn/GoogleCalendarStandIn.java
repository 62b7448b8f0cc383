/*
 * STAND-IN for the Google Calendar Data API (GData v2 event feeds), an outside server that cannot
 * be had here. A small local server on the JDK's com.sun.net.httpserver that keeps one event feed
 * per user at /calendar/feeds/<user>/private/full and answers what GoogleCalendarIntegrationImpl
 * sends through the GData client: POST of a new event entry (Atom), GET of the feed with
 * start-min/start-max, GET, PUT and DELETE of an event at its edit URL. Events live in memory.
 * It is also the HTTPS proxy named in OfficeIntegration.xml, so the client's login request
 * (ClientLogin over HTTPS to Google) never leaves the machine: no tunnel is opened (the CONNECT
 * is refused or the connection dropped), the login fails, and the client goes on without a
 * token, as the library allows.
 *
 * Run alone: java standin.dawn.GoogleCalendarStandIn <port>
 */
package standin.dawn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.w3c.dom.Element;

public class GoogleCalendarStandIn {

    private static final String ATOM = "http://www.w3.org/2005/Atom";
    private static final String GD = "http://schemas.google.com/g/2005";
    private static final String FEED_PREFIX = "/calendar/feeds/";
    private static final String FEED_SUFFIX = "/private/full";

    /** One calendar event. */
    static class Event {
        String id;
        String title;
        String content;
        String where;
        String start;
        String end;
        List<String> who = new ArrayList<String>();
        int version = 1;
        String updated;
    }

    private final HttpServer server;
    private final String base;
    /** User to (event id to event). */
    private final Map<String, Map<String, Event>> feeds = new LinkedHashMap<String, Map<String, Event>>();
    private int counter = 0;

    public GoogleCalendarStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static GoogleCalendarStandIn start(int port) throws IOException {
        GoogleCalendarStandIn s = new GoogleCalendarStandIn(port);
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
        System.out.println("Google Calendar stand-in listening on 127.0.0.1:" + args[0]);
    }

    /** Number of events in a user's calendar. */
    public synchronized int eventCount(String user) {
        Map<String, Event> feed = feeds.get(user.toLowerCase());
        return feed == null ? 0 : feed.size();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        String body = "";
        try (InputStream in = ex.getRequestBody()) {
            byte[] req = in.readAllBytes();
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override;
            }
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            synchronized (this) {
                if ("CONNECT".equals(method) || !path.startsWith(FEED_PREFIX) || !path.contains(FEED_SUFFIX)) {
                    // No tunnels to the outside, and nothing but calendar feeds here.
                    status = "CONNECT".equals(method) ? 403 : 404;
                } else {
                    String user = path.substring(FEED_PREFIX.length(), path.indexOf(FEED_SUFFIX)).toLowerCase();
                    String rest = path.substring(path.indexOf(FEED_SUFFIX) + FEED_SUFFIX.length());
                    String eventId = rest.replaceAll("^/", "").replaceAll("/.*$", "");
                    Map<String, Event> feed = feeds.computeIfAbsent(user, k -> new LinkedHashMap<String, Event>());
                    Event event = eventId.isEmpty() ? null : feed.get(eventId);
                    if (eventId.isEmpty() && "POST".equals(method)) {
                        event = new Event();
                        event.id = "ev" + (++counter);
                        read(event, req);
                        feed.put(event.id, event);
                        body = entry(user, event, true);
                        status = 201;
                    } else if (eventId.isEmpty() && "GET".equals(method)) {
                        body = feed(user, feed, ex.getRequestURI().getRawQuery());
                        status = 200;
                    } else if (event == null) {
                        status = 404;
                    } else if ("GET".equals(method)) {
                        body = entry(user, event, true);
                        status = 200;
                    } else if ("PUT".equals(method)) {
                        read(event, req);
                        event.version++;
                        body = entry(user, event, true);
                        status = 200;
                    } else if ("DELETE".equals(method)) {
                        feed.remove(eventId);
                        status = 200;
                    } else {
                        status = 405;
                    }
                }
            }
        } catch (Exception e) {
            status = 400;
            body = "";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        if (out.length > 0) {
            ex.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=UTF-8");
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Takes title, content, gd:where, gd:when and gd:who from a posted Atom entry. */
    private void read(Event event, byte[] xml) throws Exception {
        Element entry = EwsStandIn.parse(xml).getDocumentElement();
        event.who.clear();
        for (Element e : EwsStandIn.children(entry)) {
            String ns = e.getNamespaceURI();
            String n = e.getLocalName();
            if (ATOM.equals(ns) && "title".equals(n)) {
                event.title = e.getTextContent();
            } else if (ATOM.equals(ns) && "content".equals(n)) {
                event.content = e.getTextContent();
            } else if (GD.equals(ns) && "where".equals(n)) {
                event.where = e.getAttribute("valueString");
            } else if (GD.equals(ns) && "when".equals(n)) {
                event.start = e.getAttribute("startTime");
                event.end = e.getAttribute("endTime");
            } else if (GD.equals(ns) && "who".equals(n) && e.hasAttribute("email")) {
                event.who.add(e.getAttribute("email"));
            }
        }
        event.updated = rfc3339(new Date());
    }

    /** The events that overlap [start-min, start-max), as the query asks. */
    private String feed(String user, Map<String, Event> feed, String query) throws ParseException {
        Date min = null;
        Date max = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                String v = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                if ("start-min".equals(kv[0])) {
                    min = parse(v);
                } else if ("start-max".equals(kv[0])) {
                    max = parse(v);
                }
            }
        }
        StringBuilder entries = new StringBuilder();
        int n = 0;
        for (Event e : feed.values()) {
            Date start = parse(e.start);
            if ((min == null || parse(e.end).after(min)) && (max == null || start.before(max))) {
                entries.append(entry(user, e, false));
                n++;
            }
        }
        String self = feedUrl(user);
        return "<?xml version='1.0' encoding='UTF-8'?><feed xmlns='" + ATOM + "' xmlns:gd='" + GD
                + "' xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'><id>" + self + "</id><updated>" + rfc3339(new Date())
                + "</updated><category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/g/2005#event'/>"
                + "<title type='text'>" + Mailboxes.esc(user) + "</title><link rel='self' type='application/atom+xml' href='" + self
                + "'/><author><name>" + Mailboxes.esc(user) + "</name><email>" + Mailboxes.esc(user) + "</email></author>"
                + "<openSearch:totalResults>" + n + "</openSearch:totalResults>" + entries + "</feed>";
    }

    private String entry(String user, Event e, boolean standalone) {
        String url = feedUrl(user) + "/" + e.id;
        StringBuilder sb = new StringBuilder();
        if (standalone) {
            sb.append("<?xml version='1.0' encoding='UTF-8'?>");
        }
        sb.append("<entry").append(standalone ? " xmlns='" + ATOM + "' xmlns:gd='" + GD + "'" : "").append(">");
        sb.append("<id>").append(url).append("</id>");
        sb.append("<updated>").append(e.updated).append("</updated>");
        sb.append("<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/g/2005#event'/>");
        sb.append("<title type='text'>").append(Mailboxes.esc(e.title == null ? "" : e.title)).append("</title>");
        sb.append("<content type='text'>").append(Mailboxes.esc(e.content == null ? "" : e.content)).append("</content>");
        sb.append("<link rel='self' type='application/atom+xml' href='").append(url).append("'/>");
        sb.append("<link rel='edit' type='application/atom+xml' href='").append(url).append("'/>");
        sb.append("<author><name>").append(Mailboxes.esc(user)).append("</name><email>").append(Mailboxes.esc(user)).append("</email></author>");
        sb.append("<gd:eventStatus value='http://schemas.google.com/g/2005#event.confirmed'/>");
        sb.append("<gd:where valueString='").append(Mailboxes.esc(e.where == null ? "" : e.where)).append("'/>");
        for (String who : e.who) {
            sb.append("<gd:who email='").append(Mailboxes.esc(who))
                    .append("' rel='http://schemas.google.com/g/2005#event.attendee'/>");
        }
        sb.append("<gd:when startTime='").append(e.start).append("' endTime='").append(e.end).append("'/>");
        sb.append("</entry>");
        return sb.toString();
    }

    private String feedUrl(String user) {
        return base + FEED_PREFIX + user + FEED_SUFFIX;
    }

    private static Date parse(String rfc3339) throws ParseException {
        String v = rfc3339.trim().replaceAll("\\.\\d+", "");
        if (v.endsWith("Z")) {
            v = v.substring(0, v.length() - 1) + "+00:00";
        }
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(v);
    }

    private static String rfc3339(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }
}
