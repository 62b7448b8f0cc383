/*
 * Checked exception carrying a message and an optional cause, with serialVersionUID fixed at 1.
 */
package com.jaltatia.cas.nodetool.repair.audit;

public class NodetoolRepairException extends Exception {
	private static final long serialVersionUID = 1L;

	public NodetoolRepairException(final String msg) {
		super(msg);
	}

	public NodetoolRepairException(final String msg, Throwable cause) {

		super(msg, cause);
	}

}
