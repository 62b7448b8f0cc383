/*
 * Serves plain-text resources under one servlet mapping, choosing by path info: /about prints
 * component versions read from a properties file, then any installed patches. /opensource echoes
 * the acknowledgements file. File locations come from system properties, which are read once when
 * the class loads. Any other path, including none, gets a 404.
 */
package com.jaltatia.cas.oamp.server;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * File resource servlet to expose extra paths through a single mapping to
 * retrieve resource files located through system properties.
 *
 * Paths are:
 * </p><ul>
 * <li>/about</li>
 * <li>/opensource</li>
 * </ul>
 *
 */
public class FileResourceServlet extends HttpServlet {
    private static final Logger LOGGER =
        LoggerManager.getLogger(FileResourceServlet.class.getName());

	private static final long serialVersionUID = 1L;
	/**
	 * Left-justifies two columns, 30 and 15 characters wide, and ends the line with the platform
	 * line separator.
	 */
	private static final String ABOUT_FORMAT = "%-30s %-15s %n";
	/**
	 * Null when the property is unset; doGetAbout then skips the version list and logs an error.
	 */
	private static final String COMPONENT_FILE =
	        System.getProperty("component.properties");
	private static final String OPENSOURCE_FILE =
	        System.getProperty("com.jaltatia.aem.install.dir") +
	        File.separator + "misc" + File.separator +
	        "openSourceAcknowledgements.txt";
	private static final String INSTALL_DIR = System.getProperty("jaltatia.base.dir");

	/**
	 * Returns information to retrieve resource files based on path.
	 * Paths can be:
	 * </p><ul>
	 * <li>/about to list the component versions and installed patches</li>
     * <li>/opensource to retrieve the openSourceAcknowledgements.txt</li>
	 * </ul>
	 *
	 * @param request - the HttpServletRequest object that contains the request the client has made of the servlet
	 * @param response - the HttpServletResponse object that contains the response the servlet sends to the client
	 * @throws ServletException - for servlet related exceptions
	 * @throws IOException - for IO exceptions
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	  throws IOException, ServletException {

	    // Matching ignores case; a null path info fails both comparisons and ends in the 404
	    // branch.
	    if ("/about".equalsIgnoreCase(request.getPathInfo())) {
	      doGetAbout(response);
	    } else if ("/opensource".equalsIgnoreCase(request.getPathInfo())) {
	      doGetOpenSourceAck(response);
	    } else {
	      response.sendError(HttpServletResponse.SC_NOT_FOUND);
	    }
	}

	/**
	 * Writes two sections to one writer: component versions and then patches. Either section is
	 * skipped, with an error logged, when its property is missing.
	 */
	private void doGetAbout(HttpServletResponse response) throws IOException {
	           response.setContentType("text/plain");
	            PrintWriter out = response.getWriter();
	            if (COMPONENT_FILE != null) {
	                List<String> lines = Files.readAllLines(Paths.get(COMPONENT_FILE),
	                    Charset.defaultCharset());
	                for (String line : lines) {
	                    // Each line is taken as key=name:version; for example "x=Core : 1.2"
	                    // prints "Core" and "1.2" in the two columns.
	                    String[] parseVersion = line.split("=")[1].split(":");
	                    out.printf(ABOUT_FORMAT, parseVersion[0].trim(),
	                        parseVersion[1].trim());
	                }
	            } else {
	                LOGGER.logBuilderError("Component properties location not set: ",
	                    COMPONENT_FILE);
	            }

	            if (INSTALL_DIR != null) {
	                /*
	                 * Patches are stored in the patches directory next to the
	                 * last path element of jaltatia.base.dir.
	                 */
	                String patchPath = INSTALL_DIR.substring(0,
	                    INSTALL_DIR.lastIndexOf('/') + 1) + "patches/patches.properties";

	                if (Files.exists(Paths.get(patchPath))) {
	                    List<String> lines = Files.readAllLines(Paths.get(patchPath),
	                        Charset.defaultCharset());
	                    // The "Installed Patches" heading is printed only when the file has at
	                    // least one line; a missing file prints nothing.
	                    if (!lines.isEmpty()) {
                            out.println("\nInstalled Patches:\n");

                            for (String line : lines) {

                                if (line.contains("=")) {
                                    // The text after '=' is split on spaces into a patch name and
                                    // a time in seconds. For example "p=P1 60" prints "P1" beside
                                    // the date 60000 ms after the epoch.
                                    String[] parsePatchLine = line.split("=")[1]
                                            .split(" ");
                                    try {
                                        out.printf(ABOUT_FORMAT,
                                                parsePatchLine[0].trim(),
                                                "(" + new Date(
                                                        Long.valueOf(
                                                                parsePatchLine[1])
                                                                .longValue()
                                                                * 1000L)
                                                        + ")");
                                    } catch (NumberFormatException e) {
                                        // A time that is not a number is logged, and the patch
                                        // name is still printed alone.
                                        LOGGER.logBuilderError(
                                                parsePatchLine[1]
                                                        + " wasn't a valid patch time");
                                        out.println(parsePatchLine[0].trim());
                                    }
                                } else {
                                    // Lines without '=' are echoed unchanged so no patch entry is
                                    // silently dropped.
                                    LOGGER.warn(
                                            "Patch information in unexpected format");
                                    out.println(line);
                                }
                            }
	                    }
	                }
	            } else {
	                LOGGER.logBuilderError(
	                    "Unable to locate patch properties without environment variable 'jaltatia.base.dir'");
	            }
	}

	/**
	 * The acknowledgements file path is built from the install-dir property plus
	 * misc/openSourceAcknowledgements.txt. An empty file produces an empty response and a logged
	 * error.
	 */
	private void doGetOpenSourceAck(HttpServletResponse response) throws IOException {
	    response.setContentType("text/plain");
	        List<String> lines = Files.readAllLines(Paths.get(OPENSOURCE_FILE),
	             Charset.defaultCharset());
	        if (lines == null || lines.isEmpty()) {
	            LOGGER.logBuilderError(
	               "Open source licenses failed to be read from ", OPENSOURCE_FILE);
	        } else {
	            for (String line : lines) {
	               response.getWriter().println(line);
	            }
	        }
	}
}
