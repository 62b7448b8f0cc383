/*
 * Plain mutable holder for the automatic backup settings, together with the password rules and
 * last-run fields shown beside them. The four-argument constructor fills only the settings.
 * passwordRules and lastBackupStatus stay null, and lastBackupTimeMs stays 0, until their setters
 * run. The no-argument constructor leaves every field at its Java default.
 */
package com.jaltatia.cas.common;

/**
 * Settings of the automatic system backup (password of the backup file, first run, interval and
 * how many backups to keep) with the password rules and the last run's time and status shown
 * beside them.
 */
public class AutoBackupConfigParams {

	/**
	 * Held and returned exactly as given. Nothing in this class checks it against passwordRules.
	 */
	private String backupFilePassword;
	/**
	 * Start of the first backup in milliseconds. It is 0 when no value has been set.
	 */
	private long backupStartDateMs;
	/**
	 * No range check is made, so zero or negative values are stored as given.
	 */
	private int backupIntervalHours;
	/**
	 * Also stored unchecked, so zero or negative values pass through.
	 */
	private int maxNumberOfBackup;
	private String passwordRules;
	/**
	 * It is 0 until a last run time is set.
	 */
	private long lastBackupTimeMs;
	/**
	 * Held as a String rather than an AutomaticBackupStatus, so any text is accepted. It is null
	 * until set.
	 */
	private String lastBackupStatus;

	public AutoBackupConfigParams() {
	}

	public AutoBackupConfigParams(String backupFilePassword, long backupStartDateMs, int backupIntervalHours,
			int maxNumberOfBackup) {
		this.backupFilePassword = backupFilePassword;
		this.backupStartDateMs = backupStartDateMs;
		this.backupIntervalHours = backupIntervalHours;
		this.maxNumberOfBackup = maxNumberOfBackup;
	}

	public String getBackupFilePassword() {
		return backupFilePassword;
	}

	public void setBackupFilePassword(String backupFilePassword) {
		this.backupFilePassword = backupFilePassword;
	}

	public long getBackupStartDateMs() {
		return backupStartDateMs;
	}

	public void setBackupStartDateMs(long backupStartDateMs) {
		this.backupStartDateMs = backupStartDateMs;
	}

	public int getBackupIntervalHours() {
		return backupIntervalHours;
	}

	public void setBackupIntervalHours(int backupIntervalHours) {
		this.backupIntervalHours = backupIntervalHours;
	}

	public int getMaxNumberOfBackup() {
		return maxNumberOfBackup;
	}

	public void setMaxNumberOfBackup(int maxNumberOfBackup) {
		this.maxNumberOfBackup = maxNumberOfBackup;
	}

	public String getPasswordRules() {
		return passwordRules;
	}

	public void setPasswordRules(String passwordRules) {
		this.passwordRules = passwordRules;
	}

	public long getLastBackupTimeMs() {
		return lastBackupTimeMs;
	}

	public void setLastBackupTimeMs(long lastBackupTimeMs) {
		this.lastBackupTimeMs = lastBackupTimeMs;
	}

	public String getLastBackupStatus() {
		return lastBackupStatus;
	}

	public void setLastBackupStatus(String lastBackupStatus) {
		this.lastBackupStatus = lastBackupStatus;
	}
}
