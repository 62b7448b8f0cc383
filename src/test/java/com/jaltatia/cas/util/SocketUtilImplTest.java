/*
 * Checks that SocketUtil.read, obtained from SocketUtilFactory, returns a reply longer than its
 * read buffer in full when the reply arrives in two writes. A thread serving a temporary Unix
 * domain socket plays the login proxy: it writes the first 128 characters, pauses, writes the
 * rest, pauses again, then closes.
 */
package com.jaltatia.cas.util;

import static org.junit.Assert.assertEquals;

import com.etsy.net.JUDS;
import com.etsy.net.UnixDomainSocket;
import com.etsy.net.UnixDomainSocketServer;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The socket of the login proxy: a reply longer than the read buffer comes back whole, also when
 * its remainder arrives after the first part.
 */
public class SocketUtilImplTest {

    @Test
    public void readReturnsTheWholeReplyWhenItsRemainderArrivesLater() throws Exception {
        File path = File.createTempFile("login-proxy", ".sock");
        // createTempFile only reserves a unique name; the file is deleted so the socket server can
        // bind at that path.
        path.delete();
        char[] challenge = new char[200];
        Arrays.fill(challenge, 'c');
        // The reply is 10 + 200 + 10 = 220 characters, so the split at 128 leaves a second part of
        // 92.
        String reply = "challenge\n" + new String(challenge) + "\nproduct-1";
        UnixDomainSocketServer server = new UnixDomainSocketServer(path.getPath(), JUDS.SOCK_STREAM, 1);
        Thread proxy = new Thread(() -> {
            try {
                UnixDomainSocket peer = server.accept();
                OutputStream out = peer.getOutputStream();
                out.write(reply.substring(0, 128).getBytes());
                Thread.sleep(300);
                out.write(reply.substring(128).getBytes());
                Thread.sleep(300);
                peer.close();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        proxy.start();
        SocketUtil socket = SocketUtilFactory.getSocketUtil();
        try {
            socket.connect(path.getPath());
            assertEquals(reply, socket.read());
        } finally {
            // The client is closed and the proxy thread joined before the server is closed and its
            // socket file unlinked.
            socket.close();
            proxy.join();
            server.close();
            server.unlink();
        }
    }
}
