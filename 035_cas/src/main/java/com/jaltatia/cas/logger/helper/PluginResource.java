/*
 * Locates the EventCodes properties file for a namespace under a resource directory built from an
 * environment variable, choosing the most specific locale file that exists. Dots in the namespace
 * become directory separators. Locale tokens are then appended one at a time, and each file that
 * exists replaces the earlier choice. Returns an open FileInputStream, or null when no file
 * exists, and the caller closes the stream.
 */
package com.jaltatia.cas.logger.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.StringTokenizer;

/**
 * Finds EventCodes properties files under the directory named by JALTATIA_LOG, in mgmt/resource.
 */
public class PluginResource {

      /**
       * Always overwritten by the constructor through setResourceDirectory.
       */
      protected String resourceDirectory = "";

    public PluginResource() {
        setResourceDirectory(System.getenv("JALTATIA_LOG"));
    }

    protected void setResourceDirectory(String jaltatiaLogEnv) {
        // With JALTATIA_LOG unset, the path starts at the separator, e.g. "/mgmt/resource" on Unix.
        if (jaltatiaLogEnv == null) jaltatiaLogEnv = "";
        resourceDirectory = jaltatiaLogEnv + 
                System.getProperty("file.separator") + "mgmt" + 
                System.getProperty("file.separator") + "resource";
    }

    /**
     * E.g. on Unix with directory "/x/mgmt/resource", namespace "a.b" and locale "en_US", it
     * checks ".../a/b/EventCodes.properties", then "..._en.properties", then
     * "..._en_US.properties"; the last one that exists wins, and a null namespace becomes the text
     * "null" in the path.
     */
    public FileInputStream getPropertiesFile(String localeString, String nameSpace) throws FileNotFoundException {
        FileInputStream fis = null;
        File properties = null;
        if (nameSpace !=null) {
            nameSpace = convertNameSpace(nameSpace);
        }
        String propertiesName = resourceDirectory +  
                System.getProperty("file.separator") + nameSpace +
                System.getProperty("file.separator") + EventCode.rbName;

        StringTokenizer tokens = new StringTokenizer(localeString, "_");

        properties = new File(propertiesName + ".properties");
        if (properties.exists()) {
            fis = new FileInputStream(properties);
        }

        // Add any overrides
        while ( tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            propertiesName += "_" + token;
            properties = new File(propertiesName + ".properties");
            if (properties.exists()) {
                fis = new FileInputStream(properties);
            }
        }
        return(fis);
    }
    
    /**
     * "a.b.c" becomes "a/b/c" on Unix; the separator goes only between tokens, and "a..b"
     * collapses to "a/b" because StringTokenizer skips empty tokens.
     */
    private String convertNameSpace(String nameSpace) {
        StringBuffer returnValue  = new StringBuffer();
        StringTokenizer tokens = new StringTokenizer(nameSpace, ".");
        String seperator ="";
        while (tokens.hasMoreTokens()) {
            returnValue.append(seperator);
            returnValue.append(tokens.nextToken());
            seperator = System.getProperty("file.separator");
        }
        return(returnValue.toString());
    }

}
