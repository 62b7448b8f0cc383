/*
 * Serves a GET download of one file from the export.configuration.dir directory, named by the
 * fileName request parameter. The file is streamed as an attachment, with a MIME type taken from
 * the servlet context. A missing name, a path that resolves outside the directory, or any I/O or
 * runtime failure becomes a 500 error carrying the exception message.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for downloading exported configuration files.
 */
public class ConfigurationFileDownloadServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerManager.getLogger(ConfigurationFileDownloadServlet.class.getName());

    /**
     * Read once at class load; every requested name is appended to this directory.
     */
    private static final String EXPORT_DIR = System.getProperty("export.configuration.dir");

    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        try {
            String fileName = req.getParameter("fileName");
            LOGGER.logBuilderFine("Requested configuration file : ", fileName);

            if (fileName == null || fileName.isEmpty()) {
                throw new IOException("Invalid request, fileName missing");
            }

            // fileName is used as given, so it may contain separators or ".." segments; the check
            // below runs on the resolved result.
            File file = new File(EXPORT_DIR + "/" + fileName);

            // Only files inside the export directory may be downloaded
            File exportDir = new File(EXPORT_DIR + "/");
            // Canonical paths resolve ".." and symbolic links. For example, "../x" resolves to the
            // export directory's parent and is rejected. Path.startsWith compares whole name
            // elements, so a sibling directory such as "export2" does not count as inside
            // "export".
            if (!file.getCanonicalFile().toPath().startsWith(exportDir.getCanonicalFile().toPath())) {
                throw new IOException("Invalid request, fileName outside export directory");
            }

            LOGGER.logBuilderFine("Starting download of config properties file: ", file);

            // A file that does not exist makes this open throw an IOException, which ends in the
            // 500 response below.
            try (FileInputStream inputStream = new FileInputStream(file);
                    ServletOutputStream outputStream = resp.getOutputStream()) {
                ServletContext servletContext = getServletContext();

                String mimeType = servletContext.getMimeType(file.toString());
                if (mimeType == null) {
                    // Used when the servlet context knows no MIME type for the file's extension.
                    mimeType = "application/octet-stream";
                }
                LOGGER.logBuilderFine("MIME type for ", file, " is ", mimeType);

                resp.setContentType(mimeType);
                resp.setContentLength((int) file.length());
                // The download name shown to the client is the requested name as given, including
                // any subdirectory part.
                resp.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");

                // The file is copied in 1 KB chunks, so it is never held in memory whole.
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                outputStream.flush();
            }
        } catch (IOException | RuntimeException e) {
            // The exception's message becomes the error text sent with the 500 status.
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }
}
