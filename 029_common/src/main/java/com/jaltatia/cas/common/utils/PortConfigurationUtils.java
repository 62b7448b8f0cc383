/*
 * Checks TCP port values against two files: the nginx config, whose first line containing listen
 * gives a port, and the firewall config, whose server_tcp_ports= lines list ports. isInUsePort
 * combines the two and treats a port as taken when the firewall lists it and it is not the nginx
 * port. Other helpers validate a port value and test whether a local port can be bound.
 */
package com.jaltatia.cas.common.utils;

import com.jaltatia.cas.common.file.FileUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.validation.ValidatorUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * This class consists helpful methods to work with port values. Consists
 * stateless business logic and can be accessed by many components in to work
 * with ports values.
 */
public class PortConfigurationUtils {
    
    /**
     * Sentinel that isIncorrectPort accepts as a valid setting, next to real port numbers.
     */
    public static final Integer DISABLE_FEATURE = -1;
    public static final String LINE_WITH_PORTS = "server_tcp_ports=";      
    private static final Logger LOGGER = LoggerManager.getLogger(PortConfigurationUtils.class.getName());
    
    
    private PortConfigurationUtils(){
        //do nothing
    }
    
    /**
     * Parse string to list of port numbers. 
     * @param line where port numbers have to be obtained 
     * @param propertyNameFromConfig name represents some value in config. File before values e.q. nginx_portnumber=11114
     * @return list of parsed port numbers
     */
    public static List<String> parsePortNumbers(String line, String propertyNameFromConfig){
        // Assumes the line begins with the prefix; a line shorter than it throws
        // StringIndexOutOfBoundsException. Entries are not trimmed, so server_tcp_ports=22, 443
        // yields "22" and " 443".
        line = line.substring(propertyNameFromConfig.length());
        String[] list = line.split(",");
        return new LinkedList<>(Arrays.asList(list));
    }

    /**
     * Checks if port is listed in the firewall config and is not the port set in nginx.conf
     * 
     * @param portNumber
     *            number to check
     * @param nginxConfigPath
     *            nginx.conf path
     * @param firewallConfigPath
     *            firewall config path
     * @return true if the port is listed in the firewall config and is not
     *         the nginx port, otherwise false
     */
    public static boolean isInUsePort(Integer portNumber, Path nginxConfigPath, Path firewallConfigPath) throws IOException {
        // Example: the firewall lists 22,443 and nginx listens on 443. Port 22 gives true; 443
        // gives false because it is the nginx port; 8080 gives false because it is not listed.
        return !isNewRemoteAccessPortInUse(portNumber, nginxConfigPath, firewallConfigPath)
                && checkFirewallConfigOnPort(portNumber, firewallConfigPath);
    }

    public static boolean isIncorrectPort(Integer portNumber) {
        // Null is incorrect and -1 is accepted; any other value is judged by
        // ValidatorUtil.isValidPort.
        return portNumber == null || (!ValidatorUtil.isValidPort(portNumber) && !portNumber.equals(DISABLE_FEATURE));
    }

    public static Integer getPortFromNginxConfigFile(Path remoteConfigFilePath) throws IOException {
        List<String> nginxFile = FileUtils.readFromFile(remoteConfigFilePath);
        // A missing file, a directory or an empty file gives null.
        if (nginxFile.isEmpty()) {
            return null;
        }

        Integer portInNginx = null;
        for (String line : nginxFile) {
            if (line.contains("listen")) {
                try {
                    // Every non-digit is stripped, so "listen 8443 ssl;" becomes 8443, while all
                    // the digits in a line are joined into one number.
                    portInNginx = Integer.valueOf(line.replaceAll("[^\\d]", ""));
                } catch (NumberFormatException e) {
                    LOGGER.finest("Parse NGINX port. Incorrect number format from line - " + line);
                }
                // Only the first line containing listen is used. If it fails to parse, null is
                // returned.
                break;
            }
        }
        return portInNginx;
    }

    public static boolean isFreePort(int portNumber) {
        // Binding succeeds only when no other socket holds the port. Try-with-resources closes the
        // socket at once, so the port can be taken again before the caller uses it.
        try (ServerSocket socket = new ServerSocket(portNumber)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    
    private static boolean isNewRemoteAccessPortInUse(Integer portNumber, Path nginxConfigPath, Path firewallConfigPath) throws IOException {
        Integer portInNginx = getPortFromNginxConfigFile(nginxConfigPath);
        // Both conditions must hold: the nginx port matches and the firewall lists it.
        return portInNginx != null && portInNginx.equals(portNumber)
                && checkFirewallConfigOnPort(portNumber, firewallConfigPath);
    }

    private static boolean checkFirewallConfigOnPort(Integer portNumber, Path firewallConfigPath) throws IOException {
        // Only lines that start with the prefix are parsed, and the port is compared as its
        // decimal string, so a list entry must be exactly that text.
        return FileUtils.readFromFile(firewallConfigPath).stream().filter(line ->
        line.startsWith(LINE_WITH_PORTS)
        ).map(line->parsePortNumbers(line, LINE_WITH_PORTS)).anyMatch(ports -> ports.contains(String.valueOf(portNumber)));
    }
}
