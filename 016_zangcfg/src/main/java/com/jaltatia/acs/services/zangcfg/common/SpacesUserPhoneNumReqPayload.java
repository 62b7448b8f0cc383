/*
 * Mutable bean that Jackson writes as one phone entry of a user, leaving out null fields. An unset
 * numex or numop therefore sends no key at all. NumOperation lists the values meant for numop,
 * which is kept as a plain string.
 */
package com.jaltatia.acs.services.zangcfg.common;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One phone number change of a user in a Spaces sync_users request: the number, its type, the
 * operation (set or delete) and, for a replaced number, the old number (numex).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SpacesUserPhoneNumReqPayload implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Operations on a number. */
	public enum NumOperation {
		/**
		 * The constant names are lower case, so name() matches the wire value; for example,
		 * NumOperation.set.name() is "set".
		 */
		set, delete
	}

	private String num;
	private String type;
	private String numop;
	/**
	 * Set only when this number replaces an older one; otherwise leave it null so that the key is
	 * left out.
	 */
	private String numex;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNumop() {
		return numop;
	}

	public void setNumop(String numop) {
		this.numop = numop;
	}

	public String getNumex() {
		return numex;
	}

	public void setNumex(String numex) {
		this.numex = numex;
	}

	@Override
	public String toString() {
		return "SpacesUserPhoneNumReqPayload [num=" + num + ", type=" + type + ", numop=" + numop + ", numex=" + numex + "]";
	}
}
