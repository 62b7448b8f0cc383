/*
 * Mutable bean of four strings naming where a value came from, built either empty and filled by
 * setters or in one call with all four. It overrides neither equals nor hashCode, so two instances
 * with the same strings are different elements in a list or set.
 */
package com.jaltatia.acs.messages;

import java.io.Serializable;

/**
 * Where a contact field value came from: type (Directory, Jaltatia, iView, User), subtype (the
 * directory or server id), info and domain.
 */
public class Provenance implements Serializable {

	private static final long serialVersionUID = -1125064186624411236L;

	private String type;
	private String subType;
	private String info;
	private String domain;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public Provenance() {
	}

	/**
	 * Argument order is type, subType, info, domain; all are stored as given, nulls included.
	 */
	public Provenance(String type, String subType, String info, String domain) {
		this.type = type;
		this.subType = subType;
		this.info = info;
		this.domain = domain;
	}

	@Override
	public String toString() {
		return "Provenance [type=" + type + ", subType=" + subType + ", info=" + info + ", domain=" + domain + "]";
	}
}
