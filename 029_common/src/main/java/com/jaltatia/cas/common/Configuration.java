package com.jaltatia.cas.common;

/**
 * Stores system-wide configuration paths.
 *
 */
public final class Configuration {

	/**
	 * Set the current platform path separator.<br>
	 * Linux "/".<br>
	 * WIndows "\".<br>
	 */
	public static final String PATHSEPARATOR = System.getProperty("file.separator");

	/**
	 * Sets the current path for the configuration.<br>
	 * Path is taken from the "com.jaltatia.cas.config.dir" system property.
	 */
	private static String configDir = System.getProperty("com.jaltatia.cas.config.dir") + PATHSEPARATOR;

	/**
	 * Avoid instantiation.
	 */
	protected Configuration() {
	}

	/**
	 * Get application jar file location.
	 * 
	 * @return Application jar file location.
	 */
	public static String getRunningJarLocation() {
		// This is the path part of the code source URL, so characters such as spaces may be
		// percent-encoded.
		return Configuration.class.getProtectionDomain().getCodeSource().getLocation().getPath();

	}

	/**
	 * Get configuration file directory path.
	 * 
	 * @return Configuration file directory path.
	 */
	public static String getConfigDir() {
		return Configuration.configDir;
	}

	/**
	 * Set path for the configuration directory.
	 * 
	 * @param configPath
	 *            path for the configuration directory.
	 */
	public static void setConfigDir(final String configPath) {
		// The path is stored exactly as given. Unlike the default, no separator is appended, so
		// callers should include the trailing one.
		Configuration.configDir = configPath;
	}

}
