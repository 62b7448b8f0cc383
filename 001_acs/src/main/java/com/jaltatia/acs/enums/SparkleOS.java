/*
 * Each constant carries its lowercase attribute text, and toString returns that text instead of
 * the constant name, so MAC_OS_FRESH prints as macos-fresh.
 */
package com.jaltatia.acs.enums;

/**
 * Operating system of an appcast installer, as written to the enclosure's os attribute. MAC_OS
 * is the Sparkle update package, MAC_OS_FRESH the package for a fresh install.
 */
public enum SparkleOS {
	MAC_OS("macos"), MAC_OS_FRESH("macos-fresh"), WINDOWS("windows");

	private final String value;

	SparkleOS(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
