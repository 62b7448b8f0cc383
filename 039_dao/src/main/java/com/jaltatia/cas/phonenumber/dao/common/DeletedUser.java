package com.jaltatia.cas.phonenumber.dao.common;

/**
 * The Class DeletedUser represents a deleted user entry: a value such as a
 * handle or login, together with its contact source, timestamp and cm
 * extension.
 */
public class DeletedUser {

	/** The timestamp. */
	Long timestamp;

	/** The value. */
	String value;

	/** The contact source. */
	String contactSource;

	/** The cm extension. */
	String cmExtension;

	/**
	 * Instantiates a new deleted user.
	 *
	 * @param value
	 *            the value
	 * @param contactSource
	 *            the contact source
	 * @param cmExtension
	 *            the cm extension
	 */
	public DeletedUser(String value, String contactSource, String cmExtension) {
		// The three-argument form always stores -1 as the timestamp, so an entry built without a
		// time carries -1, not null.
		this(value, contactSource, cmExtension, -1L);
	}

	/**
	 * Instantiates a new deleted user.
	 *
	 * @param value
	 *            the value
	 * @param contactSource
	 *            the contact source
	 * @param cmExtension
	 *            the cm extension
	 * @param timestamp
	 *            the timestamp
	 */
	public DeletedUser(String value, String contactSource, String cmExtension, Long timestamp) {
		this.value = value;
		this.contactSource = contactSource;
		// The timestamp is a boxed Long and is stored as given, so a null passed here stays null.
		this.timestamp = timestamp;
		this.cmExtension = cmExtension;
	}

	/**
	 * Gets the timestamp.
	 *
	 * @return the timestamp
	 */
	public Long getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the timestamp.
	 *
	 * @param date
	 *            the new timestamp
	 */
	public void setTimestamp(Long date) {
		this.timestamp = date;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 *
	 * @param value
	 *            the new value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the contact source.
	 *
	 * @return the contact source
	 */
	public String getContactSource() {
		return contactSource;
	}

	/**
	 * Sets the contact source.
	 *
	 * @param contactSource
	 *            the new contact source
	 */
	public void setContactSource(String contactSource) {
		this.contactSource = contactSource;
	}

	/**
	 * Gets the cm extension.
	 *
	 * @return the cm extension
	 */
	public String getCmExtension() {
		// There is no setter for the cm extension, so it is fixed once the entry is built.
		return cmExtension;
	}

	/*
	 * (Non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// All four fields are printed, and null fields show as "null".
		return "DeletedUser [value=" + value + ", contactSource=" + contactSource + ", timestamp=" + timestamp
				+ ", cmExtension=" + cmExtension + "]";
	}

	/**
	 * The Enum Operation defines delete and add operation for deleted user entries.
	 */
	public static enum Operation {

		/** The delete. */
		DELETE,
		/** The add. */
		ADD;
	}

}
