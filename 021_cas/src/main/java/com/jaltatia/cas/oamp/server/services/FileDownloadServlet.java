/*
 * Streams a collected log file back to an HTTP GET caller, guarded by a lock taken through a shell
 * script. doGet treats the raw query string as the requested file name. lock() runs the
 * collect-logs script through the admin wrapper, parses its first output line and checks that the
 * reported path ends with that name. doGet then copies the file into the response as an attachment
 * and calls unlock() in a finally. Any IOException or RuntimeException becomes a 500 carrying the
 * exception message.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileDownloadServlet extends HttpServlet {

	private static final long    	serialVersionUID	= 1L;
	private static final Logger 	LOGGER     			= LoggerManager.getLogger(FileDownloadServlet.class.getName());
	private static final String 	EXECUTABLES_DIR 	= System.getProperty("executables.dir");
	/**
	 * Read from a system property, falling back to 600000 when the property is unset or not a
	 * valid long; passed unchanged to every script run.
	 */
	private static final long 		CMD_TIME_OUT		= Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 600_000);
	private static final String 	COLLECT_LOGS_SCRIPT = EXECUTABLES_DIR + File.separator + "collectLogs.sh";
	private static final String 	INVOKE_SUDO_SCRIPT 	= EXECUTABLES_DIR + File.separator + "invokeAsAdmin.sh";
	private static final String 	SCRIPT_OPTION		= "-script";
	private static final String 	LOCK_OPERATION		= "lock";
	private static final String 	UNLOCK_OPERATION	= "unlock";
	/**
	 * The trailing comma is part of the prefix, so a first line of just "success" does not match.
	 */
	private static final String 	SUCCESS				= "success,";
	private static final String 	COLLECT_LOGS_DELIMITOR = ",";
	/**
	 * A reply such as "success,x,/tmp/logs.tgz" splits into exactly these three fields.
	 */
	private static final int		COLLECT_LOGS_NUM_FIELDS = 3;

    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {

    	try {
    		// The whole query string is the file name, so a request ending "?/logs.tgz" asks for
    		// "/logs.tgz"; getQueryString does not URL-decode it.
    		String logfile = req.getQueryString();
    		LOGGER.logBuilderFine("Requested logfile is ", logfile);
    		if (logfile == null || logfile.isEmpty()) {
    			throw new IOException("Invalid request, logfile missing");
    		}

    		// The file opened is the path reported by the script, not the requested name. lock()
    		// runs outside the inner try, so the finally below only unlocks once the lock was
    		// obtained.
    		File file = new File(lock(logfile));
    		LOGGER.logBuilderFine("Starting download of file: ", file);
    		// Strips the leading slash only from the download file name; the file object was
    		// already built from the script's path.
    		if (logfile.startsWith("/")){
    			logfile = logfile.substring(1);
    		}

    		try (FileInputStream   inputStream  = new FileInputStream(file);
    			 ServletOutputStream outputStream = resp.getOutputStream()) {

    			// Get MIME type of the file
    			ServletContext servletContext = getServletContext();
    			// The container maps the path's extension to a type; a null result means no
    			// mapping exists.
    			String mimeType = servletContext.getMimeType(file.toString());
    			if (mimeType == null) {
    				// Set to binary type if MIME mapping not found
    				mimeType = "application/octet-stream";
    			}
    			LOGGER.logBuilderFine("MIME type for ", file, " is ", mimeType);

    			// Set content attributes for the response
    			resp.setContentType(mimeType);
    			resp.setContentLength((int) file.length());

    			// Set headers for the response
    			String headerKey = "Content-Disposition";
    			String headerValue = String.format("attachment; filename=\"%s\"", logfile);
    			resp.setHeader(headerKey, headerValue);
    			// Copy bytes from the input stream to the output stream
    			byte[] buffer = new byte[1024];
    			int bytesRead = 0;
    			// Copies in 1 KB chunks until read reports end of stream with -1.
    			while ((bytesRead = inputStream.read(buffer)) != -1) {
    				outputStream.write(buffer, 0, bytesRead);
    			}
    			outputStream.flush();
    		} finally {
    			unlock();
    		}
    	} catch (IOException | RuntimeException e) {
    		resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
    	}
    }

	/**
	 * Runs the lock operation and returns the script-reported log path. On a non-zero exit it
	 * throws without unlocking. On a bad reply format or a path mismatch after a successful run,
	 * it releases the lock itself before throwing.
	 */
	protected String lock(String logfile) throws IOException {

		ShellCommandExecutor cmd = new ShellCommandExecutor(INVOKE_SUDO_SCRIPT,
				new String[] {COLLECT_LOGS_SCRIPT, SCRIPT_OPTION, LOCK_OPERATION});
		if (cmd.execute(CMD_TIME_OUT) != 0) {
			String error = "Unable to obtain collectLogs lock " + CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput());
			LOGGER.error(error);
			throw new IOException(error);
		}

		//	expected first output line: success,<field>,<path of the log file>
		List<String> results = cmd.getCommandOutput();
		// An empty output or a first line without the success prefix falls through to the final
		// throw, also without unlocking.
		if (!results.isEmpty() && results.get(0).startsWith(SUCCESS)) {
			String [] split = results.get(0).split(COLLECT_LOGS_DELIMITOR);
			if (split.length != COLLECT_LOGS_NUM_FIELDS) {
				unlock();
				String error = "Unexpected response from collectLogs " + results.get(0);
				LOGGER.error(error);
				throw new IOException(error);
			}
			String path = split[2];
			// Example: a request for "logs.tgz" passes against "/tmp/collect/logs.tgz" but fails
			// against "/tmp/collect/other.tgz".
			if (!path.endsWith(logfile)) {
				unlock();
				String error = "Available logs inconsistent with requested logs " + CommonUtils.getStringFromListOfStrings(results);
				LOGGER.error(error);
				throw new IOException(error);
			}
			return path;
		}
		String error = "Unable to obtain collectLogs lock " + CommonUtils.getStringFromListOfStrings(results);
		LOGGER.error(error);
		throw new IOException(error);
	}

	/**
	 * Runs the same script with the unlock operation; it is called both from doGet's finally and
	 * from lock()'s rejection paths.
	 */
	protected void unlock() throws IOException {
		//note - the return status of the unlock command is ignored.
		new ShellCommandExecutor(INVOKE_SUDO_SCRIPT,new String[] {COLLECT_LOGS_SCRIPT, SCRIPT_OPTION, UNLOCK_OPERATION})
		.execute(CMD_TIME_OUT);
	}
}
