/*
 * Keeps nginx's remote-access port files and the firewall's TCP port list in line with the port
 * held in ConfigurationStore. Each updateConfiguration call reads the stored port. If that port
 * differs from the last applied one, the call validates it, rewrites remote-access-port.conf and
 * external-request-header.conf, edits the server_tcp_ports= line of firewall.config and runs the
 * firewall reload script. A stored value of -1 disables the feature: the listen file is emptied
 * and the header map keeps only its default entry. The new port becomes current only when
 * configurationChangesApplied is called after nginx reloads, so until then each run compares
 * against the old port and repeats the work.
 */
package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DeploymentType;
import com.jaltatia.cas.common.file.FileUtils;
import com.jaltatia.cas.common.utils.PortConfigurationUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class RemoteAccessFrontendPortConfigurationObserver implements ConfigurationChangesObserver {

    private static final Logger LOGGER = LoggerManager.getLogger(RemoteAccessFrontendPortConfigurationObserver.class.getName());
    private static final String LINE_WITH_PORTS = "server_tcp_ports=";
    /**
     * This is the value in the store that means remote access is switched off; it skips port
     * validation and removes the old port from the firewall list without adding a new one.
     */
    private static final Integer DISABLE_FEATURE = -1;

    private ConfigurationStore store;
    /**
     * newPortConfig is refreshed from the store on every run. currentPortConfig stays null until
     * the first acknowledgement, and that null marks the first run after startup.
     * portInNginxBeforeUpdate holds the port found in an existing listen file on that first run.
     */
    private Integer newPortConfig;
    private Integer currentPortConfig;
    private Integer portInNginxBeforeUpdate;

    static final String CONFIG_CHANGED = "Detected changes in the Remote Access configuration.";
    static final String CONFIG_NOT_CHANGED = "No changes in the Remote Access configuration.";
    private static final String NGINX_UPDATE_ERROR = "Failed to update remote-access-port.conf nginx configuration file: %s";
    private static final String FIREWALL_CONFIG_UPDATED = "The Firewall configuration was updated.";
    private static final String LEAVE_CONFIG_UNCHANGED =
            "Could not update remote-access-port nginx configuration file. Leaving the configuration unchanged.";
    private static final Path NGINX_CONFIG_DIR;
    private static final String JALTATIA_BASE_DIR = System.getProperty("jaltatia.base.dir");
    private static final Path FIREWALL_DIR = Paths.get(CommonUtils.INSTALL_DIR + File.separator + "os" + File.separator + "security");
    private static final String FIREWALL_CONFIG = "firewall.config";
    private static final String REMOTE_PORT_CONFIG = "remote-access-port.conf";
    private static final String EXTERNAL_HEADER_CONFIG = "external-request-header.conf";
    private static final String FIREWALL_RELOAD_SCRIPT = CommonUtils.INSTALL_DIR + File.separator + "misc" + File.separator +
            "runFirewallScript.sh";
    /**
     * This value is passed to reloadFirewall.execute; its default is 180000.
     */
    private static final Integer FIREWALL_RELOAD_TIMEOUT_MS =
            Integer.getInteger("com.jaltatia.cas.cluster.admin.firewallreloadtimeout", 180000);

    private ShellCommandExecutor reloadFirewall;
    private Path remoteConfigFilePath;
    private Path externalRequestHeaderPath;
    private Path firewallConfigFilePath;

    static {
        // The remote-access files are resolved in the parent directory of the file named by the
        // nginx.conf.file property.
        String nginxConfPath = System.getProperty("nginx.conf.file", "");
        NGINX_CONFIG_DIR = Paths.get(nginxConfPath).getParent();
    }

    public RemoteAccessFrontendPortConfigurationObserver() {
        this(NGINX_CONFIG_DIR, new ConfigurationStore());
    }

    public RemoteAccessFrontendPortConfigurationObserver(Path nginxConfigDir, ConfigurationStore configStore) {
        remoteConfigFilePath = Paths.get(nginxConfigDir + File.separator + REMOTE_PORT_CONFIG);
        externalRequestHeaderPath = Paths.get(nginxConfigDir + File.separator + EXTERNAL_HEADER_CONFIG);
        firewallConfigFilePath = Paths.get(FIREWALL_DIR + File.separator + FIREWALL_CONFIG);
        reloadFirewall = new ShellCommandExecutor(FIREWALL_RELOAD_SCRIPT);
        store = configStore;
    }

    /**
     * This constructor works like the previous one, but the firewall reload executor and the
     * firewall config file are supplied by the caller instead of being built from the install
     * directory.
     */
    public RemoteAccessFrontendPortConfigurationObserver(Path nginxConfigDir,
                                                         ConfigurationStore configStore,
                                                         ShellCommandExecutor commandExecutor, Path firewallConfigFile) {
        firewallConfigFilePath = firewallConfigFile;
        store = configStore;
        reloadFirewall = commandExecutor;
        remoteConfigFilePath = Paths.get(nginxConfigDir + File.separator + REMOTE_PORT_CONFIG);
        externalRequestHeaderPath = Paths.get(nginxConfigDir + File.separator + EXTERNAL_HEADER_CONFIG);
    }

    /**
     * The format writes a line such as "listen 8443;", and the pattern reads it back with 1 to 5
     * digits in group 1.
     */
    private static final String REMOTE_ACCESS_PORT = "listen %d;\n";
    private static final Pattern REMOTE_ACCESS_PORT_PATTERN = Pattern.compile("listen (\\d{1,5});");

    /**
     * The map gives $external_request_header the value of a single space for requests on the
     * configured port and an empty string otherwise; port 8443 produces the entry 8443 " ".
     */
    private static final String EXTERNAL_ACCESS_HEADER = "map $server_port $external_request_header {\n" +
            "    default \"\";\n" +
            "    %d \" \";\n" +
            "}\n";

    private static final String DEFAULT_EXTERNAL_ACCESS_HEADER = "map $server_port $external_request_header {\n" +
            "    default \"\";\n" +
            "}\n";

    /**
     * Returns false when the stored port equals the last applied one. Returns true once both nginx
     * files are written and the firewall step finishes. On the first run currentPortConfig is
     * null, so any stored value counts as a change.
     */
    private boolean modifyNginxConfigFile() throws NginxConfigurationAuditException, IOException,
            CommonDataStoreException {
        if (newPortConfig.equals(this.currentPortConfig)) {
            LOGGER.logBuilderInfo(CONFIG_NOT_CHANGED);
            return false;
        }

        // The port is rejected when isIncorrectPort flags it or when isInUsePort finds it already
        // used in the listen file or the firewall file. The store is then reset to the last
        // applied port, but on the first run there is nothing to reset to. updateConfiguration
        // logs the exception and returns false.
        if (!newPortConfig.equals(DISABLE_FEATURE) && (PortConfigurationUtils.isIncorrectPort(newPortConfig)
                || PortConfigurationUtils.isInUsePort(newPortConfig, remoteConfigFilePath, firewallConfigFilePath))) {
            if (currentPortConfig != null) { // we are at the start of the system, don't revert ports
                store.setRemoteAccessFrontendPort(currentPortConfig);
            }
            throw new NginxConfigurationAuditException("New port should be unique and must be " +
                    "between 1 and 65535. New port is " + newPortConfig);
        }

        LOGGER.logBuilderInfo(CONFIG_CHANGED);
        LOGGER.logBuilderFine("Old set: ", currentPortConfig);
        LOGGER.logBuilderFine("New set: ", newPortConfig);
        // This is set only on the first run when a listen file already exists, so getLineToUpdate
        // can drop the port nginx was using from the firewall list; in every other case it is
        // null.
        portInNginxBeforeUpdate = currentPortConfig == null && Files.exists(remoteConfigFilePath)
                ? PortConfigurationUtils.getPortFromNginxConfigFile(remoteConfigFilePath) : null;

        if (newPortConfig.equals(DISABLE_FEATURE)) {
            try {
                LOGGER.logBuilderFine("Started to clean nginx config files: ", REMOTE_PORT_CONFIG, ", ", EXTERNAL_HEADER_CONFIG);
                // An empty list truncates the listen file to nothing, and the header file goes
                // back to a map with only its default entry.
                writeIntoFile(remoteConfigFilePath, new ArrayList<>());
                writeIntoFile(externalRequestHeaderPath, Collections.singletonList(DEFAULT_EXTERNAL_ACCESS_HEADER));
                LOGGER.logBuilderWarn("Done modifying nginx config files: ", REMOTE_PORT_CONFIG, ", ", EXTERNAL_HEADER_CONFIG);
                updateFirewallFile();
            } catch (IOException | CommonDataStoreException e) {
                throw new NginxConfigurationAuditException(String.format(NGINX_UPDATE_ERROR, e.getMessage()), e);
            }

            return true;
        }

        LOGGER.logBuilderFine("Started to modify nginx config file: ", remoteConfigFilePath);
        try {
            writeIntoFile(remoteConfigFilePath, Collections.singletonList(String.format(REMOTE_ACCESS_PORT, newPortConfig)));
            writeIntoFile(externalRequestHeaderPath, Collections.singletonList(
                    String.format(EXTERNAL_ACCESS_HEADER, newPortConfig)));
            LOGGER.logBuilderFine("Done modifying nginx config files: ", REMOTE_PORT_CONFIG, ", ", EXTERNAL_HEADER_CONFIG);
            // When the firewall reload exits with a non-zero status, its
            // NginxConfigurationAuditException is not caught below and goes straight to
            // updateConfiguration. By then the nginx files have already been rewritten, but the
            // run returns false and nginx is not reloaded.
            updateFirewallFile();
        } catch (IOException | CommonDataStoreException e) {
            throw new NginxConfigurationAuditException(String.format(NGINX_UPDATE_ERROR, e.getMessage()), e);
        }
        return true;
    }

    /**
     * The firewall is left alone for the CONF deployment type, or when the deployment type cannot
     * be read. Otherwise only the first line starting with server_tcp_ports= is rewritten. The
     * reload script runs even when no such line exists.
     */
    private void updateFirewallFile() throws IOException, CommonDataStoreException, NginxConfigurationAuditException {
        try {
            if (DeploymentType.CONF.name().equals(store.getDeploymentType())) {
                LOGGER.logBuilderFine("No need to update firewall config in Over The Top deployment type.");
                return;
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to retrieve Deployment Type from Configuration Store. No need to update " +
                    "firewall config. ", e);
            return;
        }
        List<String> firewallConfigList = FileUtils.readFromFile(firewallConfigFilePath);
        for (int i = 0; i < firewallConfigList.size(); i++) {
            String line = firewallConfigList.get(i);
            // An index of 0 means the line starts with the prefix; a line that only contains the
            // prefix further along is ignored.
            if (line.indexOf(LINE_WITH_PORTS) == 0) {
                String lineToUpdate = getLineToUpdate(line);
                if (lineToUpdate != null) {
                    firewallConfigList.set(i, lineToUpdate);
                    writeIntoFile(firewallConfigFilePath, firewallConfigList);
                }
                break;
            }
        }

        int status = reloadFirewall.execute(FIREWALL_RELOAD_TIMEOUT_MS);
        LOGGER.logBuilderInfo(reloadFirewall.getCommandOutput(), " command executed, result- ", status);
        if (status != 0) {
            throw new NginxConfigurationAuditException("Unable to reload the server configuration. Status- " + status
                    + ", " + reloadFirewall.getErrorOutput() + " error output");
        }
        LOGGER.logBuilderWarn(FIREWALL_CONFIG_UPDATED);
    }

    /**
     * Example: the line "server_tcp_ports=22,9000,443" with current port 9000 and new port 8443
     * parses to 22, 9000, 443. Removing 9000 and adding 8443 gives 22, 443, 8443 after the numeric
     * sort, and the result is "server_tcp_ports=22,443,8443".
     */
    private String getLineToUpdate(String line) throws IOException {
        List<String> ports = PortConfigurationUtils.parsePortNumbers(line, LINE_WITH_PORTS);
        if (currentPortConfig != null) {
            ports.remove(String.valueOf(currentPortConfig));
        } else { // remove port set in the nginx-config because we started at this point and current store state is equal to newPort.
            Integer portInNginx = portInNginxBeforeUpdate;
            LOGGER.logBuilderFine(portInNginx, " finding port for removing in ", ports);
            // When no port was found in nginx, the value removed is the string "null", so nothing
            // is taken out of the list.
            ports.remove(String.valueOf(portInNginx));
        }
        if (!newPortConfig.equals(PortConfigurationUtils.DISABLE_FEATURE)) {
            ports.add(String.valueOf(newPortConfig));
        }
        // The sort is numeric, so "443" comes before "8443", and an entry that is not a number
        // throws NumberFormatException. The distinct step that follows removes any duplicate left
        // when the new port was already listed.
        Collections.sort(ports, (o1, o2) -> Integer.compare(Integer.parseInt(o1), Integer.parseInt(o2)));
        ports = ports.stream().distinct().collect(Collectors.toList());
        return ports.stream().collect(Collectors.joining(",", LINE_WITH_PORTS, ""));
    }

    /**
     * CREATE with TRUNCATE_EXISTING replaces the whole file or creates it if missing. Each string
     * is written followed by the platform line separator.
     */
    protected void writeIntoFile(Path path, Iterable<String> strings) throws IOException {
        Files.write(path,
                strings,
                StandardOpenOption.CREATE,
                StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING);
    }

    @Override
    public boolean updateConfiguration() {
        try {
            // Every failure is logged and yields false, so the audit neither reloads nginx nor
            // acknowledges this observer for the run, and the next run compares against the same
            // current port.
            newPortConfig = store.getRemoteAccessFrontendPort();
            return modifyNginxConfigFile();
        } catch (NginxConfigurationAuditException | IOException | CommonDataStoreException e) {
            LOGGER.logException(e, LEAVE_CONFIG_UNCHANGED, " ", e);
        }
        return false;
    }

    @Override
    public void configurationChangesApplied() {
        // The audit calls this only after a successful nginx reload; from then on the stored port
        // counts as applied.
        this.currentPortConfig = this.newPortConfig;
    }

    /**
     * Reads only the first line of the listen file under NGINX_CONFIG_DIR. A line "listen 8443;"
     * returns 8443. A missing file, an empty file such as the one left after disabling, or a first
     * line without a match all return 0.
     */
    public static int getRemotePortFromFile() throws IOException {
        Path remoteAccessPortFilePath = Paths.get(NGINX_CONFIG_DIR + File.separator + REMOTE_PORT_CONFIG);
        if (Files.exists(remoteAccessPortFilePath)) {
            List<String> fileLines = Files.readAllLines(remoteAccessPortFilePath);
            if (fileLines.isEmpty()) {
                return 0;
            }
            Matcher m = REMOTE_ACCESS_PORT_PATTERN.matcher(fileLines.get(0));
            if (m.find()) {
                String port = m.group(1);
                return Integer.parseInt(port);
            }
        }
        return 0;
    }
}
