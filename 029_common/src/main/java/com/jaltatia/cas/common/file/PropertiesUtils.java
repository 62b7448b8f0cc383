/*
 * Reads and writes java.util.Properties files, logging most I/O errors instead of throwing them,
 * so callers get empty or unchanged results rather than exceptions. Loading always starts from a
 * fresh CustomProperties. updateValueInProperties chains load, one setProperty and a full rewrite
 * through updateProperties. Lookups trim the requested name and can fall back to a default when
 * the value is null or empty.
 */
package com.jaltatia.cas.common.file;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * Helper methods for loading, reading and storing properties files.
 */
public class PropertiesUtils {

    private static final Logger LOGGER = LoggerManager.getLogger(PropertiesUtils.class.getName());

    private PropertiesUtils() {
        // constructor not needed.
    }

    /**
     * Loads properties from a file into a properties class
     *
     * @param fileName
     *            the properties file with path
     * @return the properties object, may be empty if the file was not found or could not be loaded
     */
    public static Properties loadProperties(String fileName) {
        Properties props = new CustomProperties();
        load(fileName, props);
        return props;
    }

    /**
     * Loads the file into props; false when the file exists but could not be read.
     */
    private static boolean load(String fileName, Properties props) {
        // A missing file counts as success with props left empty. A RuntimeException while parsing
        // also counts as success, and props may then hold the lines read before the bad one. Only
        // other IOExceptions return false.
        try (FileInputStream inputStream = new FileInputStream(fileName)) {
            props.load(inputStream);
        } catch (FileNotFoundException e) {
            LOGGER.logException(e, fileName, " not found in directory", e.getMessage());
        } catch (IOException e) {
            LOGGER.logException(e, fileName, " could not be loaded", e.getMessage());
            return false;
        } catch (RuntimeException e) {
            LOGGER.logException(e, "RuntimeException reading properties: ", fileName, e.getMessage());
        }
        return true;
    }

    public static void updateProperties(String fileName, Properties props) {
        // FileOutputStream creates or truncates the file, and store writes the whole set in ISO
        // 8859-1 with unicode escapes, so comments and key order from the old file are lost.
        try (FileOutputStream outputStream = new FileOutputStream(fileName)) {
            props.store(outputStream, null);
        } catch (FileNotFoundException e) {
            LOGGER.logException(e, fileName, " not found in directory", e.getMessage());
        } catch (IOException e) {
            LOGGER.logException(e, fileName, " could not be updated", e.getMessage());
        }
    }

    public static void updatePropertiesWithUnicode(String fileName, Properties props) {
        // The Writer form of store writes non-ASCII characters without unicode escapes, in
        // FileWriter's default charset, unlike updateProperties.
        try (FileWriter writer = new FileWriter(fileName)) {
            props.store(writer, null);
        } catch (FileNotFoundException e) {
            LOGGER.logException(e, fileName, " not found in directory", e.getMessage());
        } catch (IOException e) {
            LOGGER.logException(e, fileName, " could not be updated", e.getMessage());
        }
    }

    public static String getPropertyByName(Properties props, String propertyName) {
        // Only the name is trimmed, and a null name throws NullPointerException; the stored value
        // is returned exactly as loaded.
        return props.getProperty(propertyName.trim());
    }

    public static String getStringProperty(Properties props, String propertyName, String defaultValue) {
        String value = getPropertyByName(props, propertyName);
        // Falls back to defaultValue when CommonUtils.isStringNullOrEmpty reports the looked-up
        // value, so an absent key and an empty value behave alike.
        return CommonUtils.isStringNullOrEmpty(value) ? defaultValue : value;
    }

    public static void updateValueInProperties(String fileName, String propertyName, String value) {
        Properties props = new CustomProperties();
        // A file that exists but cannot be read is left as it is.
        if (!load(fileName, props)) {
            return;
        }
        // For a missing file props is still empty here, so the rewrite creates a file holding only
        // this property plus the timestamp line that store adds.
        props.setProperty(propertyName, value);
        updateProperties(fileName, props);
    }
}
