/*
 * Immutable-after-construction pair of an email and a long value that GWT RPC can serialize; the
 * no-argument constructor lets GWT create it before filling the private fields.
 */
package com.jaltatia.cas.oamp.common.dto;

import com.google.gwt.user.client.rpc.IsSerializable;

public class PerfPerUserDataPoint implements IsSerializable{

	private String email;
	private long value;

	public PerfPerUserDataPoint() {
		super();
	}

	/**
	 * The parameter name is plural, but only one long is stored.
	 */
	public PerfPerUserDataPoint(String email, long values) {
		super();
		this.email = email;
		this.value = values;
	}

	public String getEmail() {
		return email;
	}

	public long getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		return "PerfPerUserDataPoint [email=" + email + ", value=" + value + "]";
	}

}
