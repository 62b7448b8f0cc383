/*
 * Builds a host id that stays the same from run to run. The host name comes first, then the hex
 * hardware addresses of the non-loopback interfaces in sorted order. These are joined with "|" and
 * hashed with SHA-256, and the first six digest bytes are written as 12 hex digits.
 */
package com.jaltatia.weblm.hostidgenerator;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Identifies the client host towards the licence server: 12 upper-case hex digits derived from
 * the host name and the hardware addresses of the network interfaces, so the id stays the same
 * across restarts of the same machine.
 */
public final class HostIDGenerator {

    private HostIDGenerator() {
    }

    public static String getHostID() throws Exception {
        List<String> parts = new ArrayList<>();
        parts.add(InetAddress.getLocalHost().getHostName());
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        // getNetworkInterfaces can return null when the machine has no interfaces, hence the
        // guard.
        while (interfaces != null && interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();
            byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // A Byte formats unsigned under %02X, so the byte 0xAB gives "AB" and never a
                    // negative value.
                    sb.append(String.format("%02X", b));
                }
                parts.add(sb.toString());
            }
        }
        // Only the entries after index 0 are sorted, so the host name keeps first place and the
        // order in which interfaces are listed can't change the digest.
        Collections.sort(parts.subList(1, parts.size()));
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(String.join("|", parts).getBytes(StandardCharsets.UTF_8));
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            id.append(String.format("%02X", digest[i]));
        }
        return id.toString();
    }
}
