/*
 * Tells literal IP addresses apart from host names. A strict pattern settles IPv4, a loose pattern
 * screens IPv6 candidates, and the JDK parser gives the final IPv6 answer.
 */
package com.jaltatia.asm.datamgr.objectapi;

import java.util.regex.Pattern;

/**
 * IP address helpers of the data manager.
 */
public final class IPAddress
{
    public enum IPAddressFamily
    {
        IPV4, IPV6
    }

    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern IPV6 = Pattern.compile("[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*(%[\\w.]+)?");

    private IPAddress()
    {
    }

    /** True for a literal IPv4 or IPv6 address (an IPv6 one possibly in brackets), false for a host name. */
    public static boolean isIPAddress(String value)
    {
        if (value == null || value.isEmpty())
        {
            return false;
        }
        // [::1] becomes ::1; a bracketed IPv4 address is accepted as well.
        String address = value.startsWith("[") && value.endsWith("]") ? value.substring(1, value.length() - 1) : value;
        if (IPV4.matcher(address).matches())
        {
            return true;
        }
        if (!IPV6.matcher(address).matches())
        {
            return false;
        }
        try
        {
            // Does the exact IPv6 check that the loose pattern leaves open; a string the parser
            // rejects ends in false.
            return java.net.InetAddress.getByName(address) instanceof java.net.Inet6Address;
        }
        catch (java.net.UnknownHostException e)
        {
            return false;
        }
    }
}
