package com.jaltatia.cas.phonenumber.dao.common;

import java.io.Serializable;

/**
 * The Class LdapHandleDetails provide a simplified view for handle details which needs to be stored in database.
 */
public class LdapHandleDetails implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The im handle_1. */
	public String IMHandle_1;

	/** The im handle. */
	public String IMHandle;

	/** The email address. */
	public String EmailAddress;

	/** The email address_1. */
	public String EmailAddress_1;

	/** The smgr login name. */
	public String SMGRLoginName;

	/**
	 * Gets the im handle_1.
	 *
	 * @return the im handle_1
	 */
	public String getIMHandle_1() {
		// The fields are public, so code can read and write them directly; these accessors add no
		// checks.
		return IMHandle_1;
	}

	/**
	 * Sets the im handle_1.
	 *
	 * @param iMHandle_1
	 *            the new im handle_1
	 */
	public void setIMHandle_1(String iMHandle_1) {
		// The parameter starts with a lower-case letter and the field with an upper-case one, so
		// the bare assignment writes the field.
		IMHandle_1 = iMHandle_1;
	}

	/**
	 * Gets the im handle.
	 *
	 * @return the im handle
	 */
	public String getIMHandle() {
		return IMHandle;
	}

	/**
	 * Sets the im handle.
	 *
	 * @param iMHandle
	 *            the new im handle
	 */
	public void setIMHandle(String iMHandle) {
		IMHandle = iMHandle;
	}

	/**
	 * Gets the email address.
	 *
	 * @return the email address
	 */
	public String getEmailAddress() {
		return EmailAddress;
	}

	/**
	 * Sets the email address.
	 *
	 * @param emailAddress
	 *            the new email address
	 */
	public void setEmailAddress(String emailAddress) {
		EmailAddress = emailAddress;
	}

	/**
	 * Gets the email address_1.
	 *
	 * @return the email address_1
	 */
	public String getEmailAddress_1() {
		return EmailAddress_1;
	}

	/**
	 * Sets the email address_1.
	 *
	 * @param emailAddress_1
	 *            the new email address_1
	 */
	public void setEmailAddress_1(String emailAddress_1) {
		EmailAddress_1 = emailAddress_1;
	}

	/**
	 * Gets the smgr login name.
	 *
	 * @return the smgr login name
	 */
	public String getSMGRLoginName() {
		return SMGRLoginName;
	}

	/**
	 * Sets the smgr login name.
	 *
	 * @param smgrLoginName
	 *            the new smgr login name
	 */
	public void setSMGRLoginName(String smgrLoginName) {
		SMGRLoginName = smgrLoginName;
	}

	/*
	 * (Non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The login field is printed under the label smgrLoginName, not SMGRLoginName.
		return "LdapHandleDetails [IMHandle_1=" + IMHandle_1 + ", IMHandle=" + IMHandle + ", EmailAddress="
				+ EmailAddress + ", EmailAddress_1=" + EmailAddress_1 + ", smgrLoginName=" + SMGRLoginName + "]";
	}
}
