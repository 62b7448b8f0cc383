/*
 * InterruptedException subtype with a fixed message about a Spaces sync stop, so code catching
 * InterruptedException also receives it.
 */
package com.jaltatia.cas.common.exception;

public class SpacesSyncStopException extends InterruptedException {

	private static final long serialVersionUID = -7157386410164536238L;

	public SpacesSyncStopException() {
		super("Spaces sync stop is triggered");
	}
}
