/*
 * Starts an embedded Tomcat on a free loopback port with one servlet, then builds GWT-RPC request
 * bodies by hand and posts them to it. The constructor starts the server and fixes the base URL
 * that call reuses in the body and in the headers. setCookie adds a Cookie header to every later
 * call, and close stops the server.
 */
package com.jaltatia.cas.oamp.server.services;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import javax.servlet.Servlet;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * Test fixture: one GWT-RPC servlet of the console in embedded Tomcat under /admin/casadmin/, and
 * calls to it in the GWT-RPC wire format (version 7) with String arguments only.
 */
final class GwtRpcClient implements AutoCloseable {
    private static final String STRONG_NAME = "0123456789ABCDEF0123456789ABCDEF";
    private final Tomcat tomcat = new Tomcat();
    private final String base;
    private final String path;
    private final String service;
    private String cookie;

    GwtRpcClient(Servlet servlet, String path, String serviceInterface) throws Exception {
        File work = Files.createTempDirectory("h4-rpc").toFile();
        tomcat.setBaseDir(work.getPath());
        tomcat.setHostname("127.0.0.1");
        // Port 0 lets Tomcat pick a free port, which is read back from the connector after start.
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("/admin", work.getPath());
        Tomcat.addServlet(context, "rpc", servlet);
        context.addServletMappingDecoded("/casadmin/" + path, "rpc");
        tomcat.start();
        this.base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/admin/casadmin/";
        this.path = path;
        this.service = serviceInterface;
    }

    /** Sends this Cookie header with the following calls. */
    void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /** Calls the method and returns the raw response ("//OK[...]" or "//EX[...]"). */
    String call(String method, String... args) throws Exception {
        StringBuilder strings = new StringBuilder(base + "|" + STRONG_NAME + "|" + service + "|" + method + "|");
        // count is the last used string-table index. Entries 1 to 4 hold the module base, strong
        // name, service and method, which the payload's 1|2|3|4 refer to.
        int count = 4;
        StringBuilder payload = new StringBuilder("1|2|3|4|" + args.length + "|");
        if (args.length > 0) {
            strings.append("java.lang.String/2004016611|");
            count++;
            for (int i = 0; i < args.length; i++) {
                payload.append(count).append('|');
            }
            for (String a : args) {
                // Backslashes are doubled before pipes are escaped; in the other order the
                // escape's own backslash would be doubled too. For args a and b the table ends at
                // index 7 and the payload reads 1|2|3|4|2|5|5|6|7|: two references to the String
                // type at 5, then the values at 6 and 7.
                strings.append(a.replace("\\", "\\\\").replace("|", "\\!")).append('|');
                count++;
                payload.append(count).append('|');
            }
        }
        // Protocol version 7 and flags 0, then the number of strings in the table.
        String body = "7|0|" + count + "|" + strings + payload;
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
        c.setRequestProperty("X-GWT-Permutation", STRONG_NAME);
        c.setRequestProperty("X-GWT-Module-Base", base);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Statuses of 400 or more are read from the error stream, so a failed call still returns
        // its body instead of throwing.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    @Override
    public void close() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }
}
