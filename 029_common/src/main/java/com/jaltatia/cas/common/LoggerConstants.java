/*
 * Defines log level names and log bundle names. Each constant maps to a display string that
 * toString returns and fromString parses back, ignoring case.
 */
package com.jaltatia.cas.common;

public final class LoggerConstants {
	
	public enum LogLevel {
		ERROR("ERROR"),
		WARN("WARN"),
		INFO("INFO"),
		FINE("FINE"),
		TRACE("TRACE"),
		OFF("OFF");
		
		private String level;

		LogLevel(String level){
			this.level = level;
		}
		
		@Override
		public String toString(){
			return level;
		}
		
		/**
		 * Scans the values in order, so "warn" yields WARN. Null, or an unknown name such as
		 * "DEBUG", throws IllegalArgumentException.
		 */
		public static LogLevel fromString(String text) {
			for (LogLevel l: LogLevel.values()) {
				if (l.toString().equalsIgnoreCase(text) ) {
					return l;
				}
			}
			throw new IllegalArgumentException("No value for " + text);
		}
	}
	
	public enum BundleName {
		APPLICATION("Application"),
		CAS("Cas"),
		SYSTEM("System"),
		ALL("All");
		
		private final String name;

		BundleName(String s) {
			name = s;
		}
		
		@Override
		public String toString() {
			return this.name;
		}
		
		/**
		 * Matches on the display text, so "all" gives ALL. Unmatched text throws.
		 */
		public static BundleName fromString(String text) {
			for (BundleName b: BundleName.values()) {
				if (b.toString().equalsIgnoreCase(text) ) {
					return b;
				}
			}
			throw new IllegalArgumentException("No value for " + text);
		}		
	}
}
