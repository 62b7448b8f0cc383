/*
 * Keeps two nginx CORS include files, one each for the admin and service interfaces, in step with
 * CORS settings read from the datastore. A caller first invokes updateConfiguration, which reads
 * both settings into newConfig and rewrites the file of any type whose settings are not already in
 * currentConfig. It then calls configurationChangesApplied, which makes newConfig the current
 * settings. Because currentConfig starts empty, the first update always rewrites both files. Until
 * the second call is made, every later update compares against the old settings and rewrites the
 * same files again.
 */
package com.jaltatia.cas.cors.audit;

import com.jaltatia.cas.cluster.admin.ConfigurationChangesObserver;
import com.jaltatia.cas.cors.dao.CorsConfigDO;
import com.jaltatia.cas.cors.dao.CorsConfigurationStore;
import com.jaltatia.cas.cors.dao.CorsType;
import com.jaltatia.cas.cors.service.CorsServiceException;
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CorsConfigurationObserver implements ConfigurationChangesObserver {

    private static final Logger LOGGER = LoggerManager.getLogger(CorsConfigurationObserver.class.getName());

    /**
     * Settings whose files were last committed; only replaced wholesale by
     * configurationChangesApplied.
     */
    private Map<CorsType, CorsConfigDO> currentConfig = new HashMap<>();
    /**
     * Settings read by the most recent updateConfiguration, staged until
     * configurationChangesApplied commits them.
     */
    private Map<CorsType, CorsConfigDO> newConfig;

    private final CorsConfigurationStore store;

    private static final String NGINX_UPDATE_ERROR = "Failed to update cors-%s.conf nginx configuration file: %s";

    private static final String NGINX_CONFIG_DIR = System.getProperty("nginx.config.dir", "");

    /**
     * Body of an nginx if block that the caller opens just before it; the closing brace here ends
     * that block. Inside, $cors becomes "true" and the header values echo the request's Origin.
     * When an origin matched and the method is OPTIONS, $cors becomes "trueOPTS" and nginx answers
     * the preflight with 204 and no body.
     */
    private static final String CONSTANT_CORS_CONFIG = "    set $cors \"true\";\n" +
            "    set $allow_origin_value \"$http_origin\";\n" +
            "    set $allow_credentials_value \"true\";\n" +
            "    set $allow_methods_value \"GET, POST, OPTIONS, DELETE, PUT\";\n" +
            "    set $allow_headers_value \"Authorization, Accept, DNT,X-CustomHeader,Keep-Alive,User-Agent,X-Requested-With,X-Jaltatia-Requested-With,If-Modified-Since,Cache-Control,Content-Type\";\n" +
            "    set $expose_headers_value \"Retry-After\";\n" +
            "}\n" +
            "\n" +
            "add_header 'Access-Control-Allow-Origin' \"$allow_origin_value\" always;\n" +
            "add_header 'Access-Control-Allow-Credentials' \"$allow_credentials_value\" always;\n" +
            "add_header 'Access-Control-Allow-Methods' \"$allow_methods_value\" always;\n" +
            "add_header 'Access-Control-Allow-Headers' \"$allow_headers_value\" always;\n" +
            "add_header 'Access-Control-Expose-Headers' \"$expose_headers_value\" always;\n" +
            "\n" +
            "if ($request_method = 'OPTIONS') {\n" +
            "    set $cors \"${cors}OPTS\";\n" +
            "}\n" +
            "if ($cors = \"trueOPTS\") {\n" +
            "    return 204;\n" +
            "}";

    /**
     * Same as the service block except that the allowed request headers omit one custom header.
     */
    private static final String CONSTANT_CORS_CONFIG_ADMIN = "    set $cors \"true\";\n" +
            "    set $allow_origin_value \"$http_origin\";\n" +
            "    set $allow_credentials_value \"true\";\n" +
            "    set $allow_methods_value \"GET, POST, OPTIONS, DELETE, PUT\";\n" +
            "    set $allow_headers_value \"Authorization, Accept, DNT,X-CustomHeader,Keep-Alive,User-Agent,X-Requested-With,If-Modified-Since,Cache-Control,Content-Type\";\n" +
            "    set $expose_headers_value \"Retry-After\";\n" +
            "}\n" +
            "\n" +
            "add_header 'Access-Control-Allow-Origin' \"$allow_origin_value\" always;\n" +
            "add_header 'Access-Control-Allow-Credentials' \"$allow_credentials_value\" always;\n" +
            "add_header 'Access-Control-Allow-Methods' \"$allow_methods_value\" always;\n" +
            "add_header 'Access-Control-Allow-Headers' \"$allow_headers_value\" always;\n" +
            "add_header 'Access-Control-Expose-Headers' \"$expose_headers_value\" always;\n" +
            "\n" +
            "if ($request_method = 'OPTIONS') {\n" +
            "    set $cors \"${cors}OPTS\";\n" +
            "}\n" +
            "if ($cors = \"trueOPTS\") {\n" +
            "    return 204;\n" +
            "}";

    /**
     * Opens the if block with a pattern that accepts any origin value, so every request origin is
     * echoed back as allowed.
     */
    private static final String WIDE_OPEN_CONFIG = "set $cors \"\";\n" +
            "if ($http_origin ~* (.*)(:[0-9]+)?$) {\n" + CONSTANT_CORS_CONFIG;
    private static final String WIDE_OPEN_CONFIG_ADMIN = "set $cors \"\";\n" +
            "if ($http_origin ~* (.*)(:[0-9]+)?$) {\n" + CONSTANT_CORS_CONFIG_ADMIN;

    /**
     * Target file per CORS type; modifyNginxConfigFile fails with CorsServiceException for a type
     * missing here.
     */
    private final Map<CorsType, java.nio.file.Path> nginxFilesMap = new HashMap<>();

    public CorsConfigurationObserver() {
        this(new CorsConfigurationStore(), NGINX_CONFIG_DIR);
    }

    public CorsConfigurationObserver(CorsConfigurationStore store, String nginxLocation) {
        this.store = store;
        nginxFilesMap.put(CorsType.ADMIN, Paths.get(nginxLocation + File.separator + "cors-admin.conf"));
        nginxFilesMap.put(CorsType.SERVICE, Paths.get(nginxLocation + File.separator + "cors-service.conf"));
    }

    public static final String CONFIG_CHANGED = "Detected changes in the %s CORS configuration.";
    public static final String CONFIG_NOT_CHANGED = "No changes in the %s CORS configuration.";

    /**
     * {@inheritDoc}
     * Checks for updates in the CORS configuration (from datastore) for both, cas-service and cas-admin interfaces.
     * If the configuration updates, it will also update the appropriate nginx configuration files.
     *
     * @return true if the CORS configuration is updated.
     */
    @Override
    public boolean updateConfiguration() {
        // A fresh map each time, so configurationChangesApplied never commits entries left over
        // from an earlier read.
        newConfig = new HashMap<>();
        try {
            newConfig.put(CorsType.ADMIN, store.getCorsConfiguration(CorsType.ADMIN));
            newConfig.put(CorsType.SERVICE, store.getCorsConfiguration(CorsType.SERVICE));
            // Datastore and file-writing failures both end in false, and the staged newConfig is
            // left as read.
            return reloadCorsConfiguration();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to read CORS configuration from datastore, leaving the configurations unchanged.", e);
        } catch (CorsServiceException e) {
            LOGGER.logException(e, e.getMessage(), " Leaving the configuration unchanged.");
        }
        return false;
    }

    private boolean reloadCorsConfiguration() throws CorsServiceException {
        boolean updated = false;
        // A file write failing for one type ends the loop, so the other type may go unwritten
        // during this call.
        for (CorsConfigDO value : newConfig.values()) {
            // Uses CorsConfigDO equality against every committed value regardless of type, not
            // just the entry for the same type.
            if (!currentConfig.containsValue(value)){
                LOGGER.logBuilderInfo(String.format(CONFIG_CHANGED, value.getCorsType()));
                LOGGER.logBuilderFine("Old set: ", currentConfig.get(value.getCorsType()));
                LOGGER.logBuilderFine("New set: ", value);
                modifyNginxConfigFile(value);
                updated = true;
            } else {
                LOGGER.logBuilderInfo(String.format(CONFIG_NOT_CHANGED, value.getCorsType()));
            }
        }
        return updated;
    }

    @Override
    public void configurationChangesApplied() {
       // Shares the map instance, so nothing else should mutate newConfig once this has run.
       currentConfig = newConfig;
    }

    private void modifyNginxConfigFile(CorsConfigDO corsConfigDO) throws CorsServiceException {
        CorsType corsType = corsConfigDO.getCorsType();
        java.nio.file.Path path = nginxFilesMap.get(corsType);

        if (path == null) {
            throw new CorsServiceException("Nginx configuration file for CORS type " + corsConfigDO.getCorsType() + " not found.");
        }

        LOGGER.logBuilderFine("Started to modify nginx config file: " + path);
        try {

            // Every variant starts with two comment lines and two blank lines; the disabled case
            // writes only these, leaving the include with no directives.
            List<String> stringList = new ArrayList<>();
            stringList.add("# Autogenerated CORS configuration file.");
            stringList.add("# File is generated on " + getCurrentDate());
            stringList.add("");
            stringList.add("");
            if (corsConfigDO.isEnable()) {
                if (corsConfigDO.isAnyOriginAccess()) {
                    LOGGER.logBuilderFine("Modify nginx config file to enable Wide Open CORS.");
                    // Keeps nginx from warning when $cors is read on requests that never reach a
                    // set statement.
                    stringList.add("uninitialized_variable_warn off;");
                    if (corsType.equals(CorsType.SERVICE)) {
                        stringList.add(WIDE_OPEN_CONFIG);
                    } else {
                        stringList.add(WIDE_OPEN_CONFIG_ADMIN);
                    }

                    // CREATE plus TRUNCATE_EXISTING replaces the whole file rather than appending,
                    // so each write fully reflects one configuration.
                    Files.write(path, stringList, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
                    LOGGER.logBuilderFine("Modified successfully.");

                } else {
                    LOGGER.logBuilderFine("Modify nginx config file to enable Specific domains CORS.");
                    stringList.add("uninitialized_variable_warn off;");
                    stringList.add("set $cors \"\";");
                    // Domains are comma-separated and trimmed before escaping. For example, "
                    // *.example.com, api.test" becomes "([a-z0-9-]+\.)+example\.com" and
                    // "api\.test".
                    List<String> origins = Arrays.stream(corsConfigDO.getDomains().split(",")).map(String::trim).map(CorsConfigurationObserver::escapeRegex).collect(Collectors.toList());

                    // Anchored pattern allowing an optional http or https scheme and an optional
                    // port. The example above yields
                    // "^(https?://)?(([a-z0-9-]+\.)+example\.com|api\.test)(:[0-9]+)?$". The nginx
                    // ~* operator makes it case-insensitive.
                    stringList.add("if ($http_origin ~* ^(https?://)?(" + String.join("|", origins) + ")(:[0-9]+)?$) {");
                    if (corsType.equals(CorsType.SERVICE)) {
                        stringList.add(CONSTANT_CORS_CONFIG);
                    } else {
                        stringList.add(CONSTANT_CORS_CONFIG_ADMIN);
                    }

                    Files.write(path, stringList, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
                    LOGGER.logBuilderFine("Modified successfully.");
                }

            } else {
                LOGGER.logBuilderFine("CORS for ", corsConfigDO.getCorsType().name(), " intefrace is disabled. Clearing the cors-", corsConfigDO.getCorsType().name().toLowerCase(), ".conf" );
                //clear the cors-service/admin.conf file
                Files.write(path, stringList, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
                LOGGER.logBuilderFine("cors-", corsConfigDO.getCorsType().name().toLowerCase(), ".conf cleared successfully.");
            }
            LOGGER.logBuilderFine("Completed to modify nginx config file: " + path);
        } catch (IOException e) {
            // Message names the file by type, for example "cors-service.conf", and keeps the
            // IOException as the cause.
            throw new CorsServiceException(String.format(NGINX_UPDATE_ERROR, corsConfigDO.getCorsType().name().toLowerCase(), e.getMessage()), e);
        }
    }

    /**
     * Supplies the timestamp in the header line; subclasses can override it to control that text.
     */
    protected String getCurrentDate() {
        return new Date().toString();
    }

    private static String escapeRegex(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            // Escapes every character other than letters, digits, hyphen and underscore, so dots
            // and other regex metacharacters match only themselves.
            if (!Character.isLetterOrDigit(c) && c != '-' && c != '_') {
                sb.append('\\');
            }
            sb.append(c);
        }
        // Turns the escaped wildcard "\*\." into one or more subdomain labels. The replacement
        // happens wherever that sequence occurs, not only at the start, so "*.example.com" accepts
        // "a.example.com" and "a.b.example.com" but not "example.com" itself.
        return sb.toString().replace("\\*\\.", "([a-z0-9-]+\\.)+");
    }

}
