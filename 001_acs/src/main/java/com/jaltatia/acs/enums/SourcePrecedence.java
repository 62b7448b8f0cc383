/*
 * Builds one process-wide precedence list, one name per call, and exposes it read-only. Names are
 * trimmed and matched ignoring case.
 */
package com.jaltatia.acs.enums;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Data-mining sources, ranked by the order read from the data-mining properties
 * (sourcePrecedence=EXCHANGE,AURA,...). Each call adds one source at the end of the order.
 */
public enum SourcePrecedence {
	AURA, USER, EXCHANGE, IVIEW;

	/**
	 * Copy-on-write, so readers can iterate while configuration appends without locking. It starts
	 * empty, so the order stays empty until a name is set.
	 */
	private static final List<SourcePrecedence> ORDER = new CopyOnWriteArrayList<SourcePrecedence>();

	/**
	 * Appends the named source (case ignored) to the order; an unknown or repeated name is ignored.
	 */
	public static void setSourcePrecedenceFromPropertyFile(String name) {
		if (name == null) {
			return;
		}
		for (SourcePrecedence source : values()) {
			if (source.name().equalsIgnoreCase(name.trim())) {
				((CopyOnWriteArrayList<SourcePrecedence>) ORDER).addIfAbsent(source);
				return;
			}
		}
	}

	/** The order set so far, highest precedence first. */
	public static List<SourcePrecedence> getSourcePrecedenceOrder() {
		// An unmodifiable view, not a copy, so later appends show up in a list already returned.
		return Collections.unmodifiableList(ORDER);
	}
}
