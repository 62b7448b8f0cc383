/*
 * Mutable bean that Jackson writes as one user entry, leaving out every field that is still null,
 * so a caller sets only the keys it wants sent. The operation and the phone changes are plain
 * strings and nested payloads, and the Operation enum gives the allowed op values by name.
 */
package com.jaltatia.acs.services.zangcfg.common;

import java.io.Serializable;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One user of a Spaces sync_users request: operation (set creates or updates, delete removes),
 * e-mail, first and last name, language, time zone, licence service type and phone numbers.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SpacesSyncUserReqPayload implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Operations on a user. */
	public enum Operation {
		/**
		 * The constant names are lower case, so name() gives the exact wire value; for example,
		 * Operation.delete.name() is "delete".
		 */
		set, delete
	}

	/**
	 * Kept as a String, so setOp accepts any text, and callers pass Operation.name() to send one
	 * of the listed values.
	 */
	private String op;
	private String email;
	private String fn;
	private String ln;
	private String lan;
	private String tz;
	private String lic;
	/**
	 * A null list leaves out the nums key entirely, while an empty list is still written as an
	 * empty JSON array.
	 */
	private List<SpacesUserPhoneNumReqPayload> nums;

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFn() {
		return fn;
	}

	public void setFn(String fn) {
		this.fn = fn;
	}

	public String getLn() {
		return ln;
	}

	public void setLn(String ln) {
		this.ln = ln;
	}

	public String getLan() {
		return lan;
	}

	public void setLan(String lan) {
		this.lan = lan;
	}

	public String getTz() {
		return tz;
	}

	public void setTz(String tz) {
		this.tz = tz;
	}

	public String getLic() {
		return lic;
	}

	public void setLic(String lic) {
		this.lic = lic;
	}

	public List<SpacesUserPhoneNumReqPayload> getNums() {
		return nums;
	}

	public void setNums(List<SpacesUserPhoneNumReqPayload> nums) {
		this.nums = nums;
	}

	@Override
	public String toString() {
		return "SpacesSyncUserReqPayload [op=" + op + ", email=" + email + ", fn=" + fn + ", ln=" + ln + ", lan=" + lan
				+ ", tz=" + tz + ", lic=" + lic + ", nums=" + nums + "]";
	}
}
