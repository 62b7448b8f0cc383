/*
 * Asks a system wrapper script for the disk encryption state and turns its text output into a
 * boolean. isDiskEncryptionEnabled runs the script and falls back to error output when standard
 * output is empty. It logs the result, then scans the lines for a "Data encryption:" report. Every
 * failure path ends in a SystemCommandException.
 */
package com.jaltatia.cas.common;

import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtils {
	private static final Logger LOGGER = LoggerManager.getLogger(SystemUtils.class.getName());
	private static final String ENABLED = "enabled";
	private static final String SYS_COMMAND = "/opt/Jaltatia/bin/sys/alias-wrappers/sys-wrapper.sh";
	private static final String ENCRYPTION_STATUS = "encryptionStatus";
	private static final String DISK_ENCRYPTION_COMMAND_NAME = SYS_COMMAND + " " + ENCRYPTION_STATUS;
	/**
	 * Group 1 captures the rest of the line after the label, so "Data encryption: enabled" gives
	 * "enabled".
	 */
	private static final Pattern DATA_ENCRYPTION_PATTERN = Pattern.compile("Data encryption: (.*)$");
	
	/**
	 * Returns true if disk encryption is enabled
	 * 
	 * @return true if the disk is encrypted, false otherwise
	 * @throws SystemCommandException if unable to determine encryption status
	 */
	public static boolean isDiskEncryptionEnabled() throws SystemCommandException {
		LOGGER.finest("Executing command: " + DISK_ENCRYPTION_COMMAND_NAME);
		
		ShellCommandExecutor cmd = new ShellCommandExecutor(SYS_COMMAND, new String[] {ENCRYPTION_STATUS});
		try {
			int status = cmd.execute();
			List<String> listOfStrings = cmd.getCommandOutput();

			// The fallback lets the log and any exception message still show what the script
			// printed.
			if (CommonUtils.isCollectionNullOrEmpty(listOfStrings)) {
				listOfStrings = cmd.getErrorOutput();
			}
			LOGGER.logBuilderInfo(DISK_ENCRYPTION_COMMAND_NAME, " command executed, result- ", status
					, "output: ", listOfStrings);

			// A zero exit status alone is not enough, because there must also be some output to
			// parse.
			if (status == 0 && !CommonUtils.isCollectionNullOrEmpty(listOfStrings)) {

				for (String line : listOfStrings) {
					Matcher m = DATA_ENCRYPTION_PATTERN.matcher(line);
					if (m.find()) {
						// Only the first matching line decides. Any text other than "enabled" in
						// any case, such as "disabled", yields false.
						return m.group(1).equalsIgnoreCase(ENABLED);
					}
				}
				// No line reported the data encryption state
				throw new SystemCommandException("Command '" + DISK_ENCRYPTION_COMMAND_NAME
						+ "' returned the unexpected result: " + listOfStrings);
			}
			else {
				throw new SystemCommandException("Command '" + DISK_ENCRYPTION_COMMAND_NAME 
						+ "' finished with error. status: " + status
						+ ", command output: " + listOfStrings);  
			}
		} catch (IOException e) {
			 throw new SystemCommandException("Unable to execute command " + DISK_ENCRYPTION_COMMAND_NAME, e); 
		}
	}
}
