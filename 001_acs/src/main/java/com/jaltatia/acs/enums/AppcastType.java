/*
 * Single constant; callers pick the appcast feed by this value.
 */
package com.jaltatia.acs.enums;

/**
 * The products whose installers are published as appcast (Sparkle) feeds.
 */
public enum AppcastType {
	JALTATIA_COMMUNICATOR_CLIENT
}
