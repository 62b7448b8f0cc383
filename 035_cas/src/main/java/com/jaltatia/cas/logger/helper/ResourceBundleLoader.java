package com.jaltatia.cas.logger.helper;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * <p>This class provides resource loading capability.
 * If the resource was loaded from a file, and if that file has been
 * modified since the last load, a reload is attempted. If no significant changes
 * have been made to the file since, then the cached copy of the ResourceBundle is
 * returned.
 */
public class ResourceBundleLoader {

    /**
     * Static caches keyed by slash path and shared across all instances, held in plain,
     * unsynchronized HashMaps.
     */
    static HashMap<String, ResourceBundle> resourceBundles = new HashMap<>();
    static HashMap<String, Long> fileModificationTimes = new HashMap<>();

    ResourceBundle rBundle = null;
    URL urlResource = null;
    String resourceProtocol = "";
    String resourceFilename = "";
    /**
     * Per-call state. -1 means the modification time has not been read yet. Callers in this
     * package create a new loader for each lookup.
     */
    long modificationTime = -1L;

    /**
     * Load and return the ResourceBundle defined by the string parameter.
     *
     * @param resource dotted name of the resource
     * @return The ResourceBundle requested.
     */
    public ResourceBundle load(String resource) {
        // Example: "a.b.EventCodes" becomes "a/b/EventCodes.properties".
        String resourceName = formatResourceName(resource);
        // Throws MissingResourceException before the cache is checked when the classpath lacks the
        // resource. Callers catch this to fall back to plugin files.
        getResource(resourceName); // fill in resource name variables
        rBundle = resourceBundles.get(resourceName);
        if (rBundle == null) {
            loadResource(resourceName);
        } else if (resourceProtocol.equals("file")) {
            File resource_file = new File(resourceFilename);
            if (resource_file.exists() && resource_file.canRead()) {
                modificationTime = resource_file.lastModified();
            }
            Long storedModificationTime = fileModificationTimes.get(resourceName);

            // if no modTime entry in HashMap, or the file has been modified, reload it
            if (storedModificationTime == null || (modificationTime > storedModificationTime.longValue()) ) {
                loadResource(resourceName);
            }
        }
        return rBundle;
    }


    /*
     *  Converts a dotted resource name into a slash-separated path
     *  ending in ".properties".
     *
     *  Helper method
     */

    private String formatResourceName(String name) {
        StringBuffer returnStr = new StringBuffer();

        returnStr.append(name.replace('.','/')).append(".properties");
        return (returnStr.toString());
    }


    /**
     * Sets instance variables about the resource
     * @param resourceName
     */
    private void getResource(String resourceName) {
        // Get resource URL, filename and protocol
        urlResource = this.getClass().getClassLoader().getResource(resourceName);
        if (urlResource == null) {
            throw new MissingResourceException("Cannot find resource " + resourceName,
                    ResourceBundleLoader.class.getName(), resourceName);
        }
        resourceProtocol = urlResource.getProtocol();
        try {
            resourceFilename = URLDecoder.decode(urlResource.getFile(), "UTF-8"); // deal with URL encodings
        } catch(Exception e) {
            // No action on error
        }
    }


    private void loadResource(String resourceName) {
        // Create resource bundle
        try {
            // On a read failure rBundle keeps its prior value: null on first load, or the cached
            // bundle on reload. That value is what gets stored.
            rBundle = new PropertyResourceBundle(this.getClass().getClassLoader().getResourceAsStream(resourceName));
        } catch (Exception e) {
        }

        // Remember ResourceBundle
        resourceBundles.put(resourceName, rBundle);

        // If this is a file, remember the modification time
        if (urlResource.getProtocol().equals("file")) {
            // Already set in load() on the reload path.
            if (modificationTime == -1) { // may not have set it already in load()
                File resource_file = new File(resourceFilename);
                modificationTime = resource_file.lastModified();
            }
            fileModificationTimes.put(resourceName, Long.valueOf(modificationTime));
        }
    }

    public static void main( String[] args ) {
        ResourceBundleLoader rbl = new ResourceBundleLoader();
        rbl.load("com.jaltatia.EventCodes");
    }

}
