package com.jaltatia.cas.phonenumber.dao.common;

/**
 * The Class UserDepartmentInfo.
 */
public class UserDepartmentInfo {

	/** The dn to uniquely identify user department info. */
	private final String dn;

	/** The directory key. */
	private final String dirKey;

	/** The directory id which recently updates department details. */
	private final String dirId;

	/** The department associated to the user. */
	private final String departmentName;

	/**  normalized value */
	private String normalizedValue;

	/**
	 * The Constructor.
	 *
	 * @param dn
	 *            the dn
	 * @param dirKey
	 *            the directory key
	 * @param dirId
	 * 			  the id of directory where this user resides
	 * @param department
	 *            the department name
	 */
	public UserDepartmentInfo(String dn, String dirKey, String dirId, String department) {
		this.dn = dn;
		this.dirKey = dirKey;
		this.dirId = dirId;
		// This form leaves normalizedValue null. There is no setter, so only the five-argument
		// form sets it.
		this.departmentName = department;
	}
	
	

	/**
	 * 
	 * @param dn
	 * @param dirKey
	 * @param dirId
	 * @param department
	 * @param normalizedValue
	 */
	public UserDepartmentInfo(String dn, String dirKey, String dirId, String department, String normalizedValue) {
		// Delegating keeps the four shared fields assigned in one place.
		this(dn,dirKey,dirId,department);
		this.normalizedValue = normalizedValue;
	}



	/**
	 * Gets the dn.
	 *
	 * @return the dn
	 */
	public String getDn() {
		return dn;
	}

	/**
	 * Gets the directory key.
	 *
	 * @return the directory key
	 */
	public String getDirKey() {
		return dirKey;
	}

	/**
	 * Gets the directory Id.
	 *
	 * @return the directory Id
	 */
	public String getDirId() {
		return dirId;
	}

	/**
	 * Gets the department name.
	 *
	 * @return the departmentName
	 */
	public String getDepartmentName() {
		return departmentName;
	}

	/*
	 * (Non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "UserDepartmentInfo [dn=" + dn + ", dirKey=" + dirKey + ", dirId=" + dirId + ", departmentName="
				+ departmentName + ", normalizedValue=" + normalizedValue + "]";
	}


	/**
	 * @return the normalizedvalue
	 */
	public String getNormalizedValue() {
		// This returns null when the four-argument constructor was used.
		return normalizedValue;
	}

	

}
