/*
 * Serves the login page's security banner as HTML over GET. The banner file path is resolved once
 * at class load from cas-settings.properties, with Utils.DEFAULT_SECURITY_BANNER passed as the
 * default. Each request rereads the file, so edits to its content show without a restart while a
 * change of path does not. A missing path, a missing file or a read error yields an empty body
 * rather than an error status.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class SecurityBanner extends HttpServlet {

    private static final Logger LOGGER = LoggerManager.getLogger(SecurityBanner.class.getName());
    private static final long serialVersionUID = 1L;
    private static final String BANNER_PATH;

    static {
        BANNER_PATH = Utils.getSecurityBannerFileFromProps(Utils.loadConfigProperties("cas-settings.properties"),
                Utils.DEFAULT_SECURITY_BANNER);
    }

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) {
        String text = getBannerText();
        try {
            // An IOException from the writer is only logged and not rethrown, so doGet never fails
            // the request itself.
            resp.getWriter().print(CommonUtils.isStringNullOrEmpty(text) ? "" : text);
        } catch (IOException e) {
            LOGGER.logException(e, "Failed to add security banner text to login page: ", e.getMessage());
        }
    }

    /**
     * Retrieves banner text from file
     * 
     * @return banner text or empty text if reading file is failed
     */
    private static String getBannerText() {
        LOGGER.logBuilderFinest("Reading banner from ", BANNER_PATH);
        // BANNER_PATH is final and set once, so if it is null here it stays null for the life of
        // the class and every request logs this error.
        if (BANNER_PATH == null) {
            LOGGER.error("Path to store banner text is not set");
            return "";
        }
        StringBuilder contents = new StringBuilder();
        File bannerFile = new File(BANNER_PATH);
        if (bannerFile.exists()) {
            try {
                List<String> lines = FileUtils.readLines(bannerFile);
                for (String line : lines) {
                    // Each line gets a trailing <br> so the banner keeps its line breaks inside
                    // the page; a file with lines "A" and "B" gives "A<br>B<br>".
                    contents.append(line).append("<br>");
                }
            } catch (IOException e) {
                // readLines either returns every line or throws, so on error nothing has been
                // appended and the empty string is returned.
                LOGGER.logBuilderError("IOException while trying to read security banner. ", e.getMessage());
            }
        } else {
            LOGGER.logBuilderFinest("Banner file hasn't been set or not found at ", bannerFile);
        }
        return contents.toString();
    }

}
