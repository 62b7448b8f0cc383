/*
 * Resolves both configuration paths once, when the class loads. If the nginx.conf.file system
 * property is unset, Paths.get receives null and class initialization fails.
 */
package com.jaltatia.cas.common.utils;

import com.jaltatia.cas.common.CommonUtils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Accessor for configuration file paths.
 */
public class ConfigPathConstants {
    // Path to the nginx.conf file.
    public static final Path NGINX_CONFIG_PATH = Paths.get(System.getProperty("nginx.conf.file"));
    // Path to the firewall.config file under the install directory.
    public static final Path FIREWALL_CONFIG_PATH = Paths.get(CommonUtils.INSTALL_DIR + File.separator + "os" + File.separator + "security"
            + File.separator + "firewall.config");
    
    private ConfigPathConstants() {
    }
}
