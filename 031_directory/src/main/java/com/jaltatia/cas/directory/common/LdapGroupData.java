/*
 * Collects the fields of one LDAP group. setValue maps raw LDAP attributes onto the name and
 * distinguished name, while server id, server type and provenance priority are set directly.
 * Equality and hashing use only name and distinguished name, so two groups read from different
 * servers with the same name and DN count as one in a set or map.
 */
package com.jaltatia.cas.directory.common;

import java.util.List;
import java.util.Objects;

/**
 * LDAP group data container.
 */
public class LdapGroupData
{
	private String distinguishedName;
	private String name;
	private String ldapServerId;
	private String ldapServerType;
	private String provenancePriority;

	public String getDistinguishedName() {
		return distinguishedName;
	}

	public void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLdapServerId() {
		return ldapServerId;
	}

	public void setLdapServerId(String ldapServerId) {
		this.ldapServerId = ldapServerId;
	}

	public String getLdapServerType() {
		return ldapServerType;
	}

	public void setLdapServerType(String ldapServerType) {
		this.ldapServerType = ldapServerType;
	}

	public String getProvenancePriority() {
		return provenancePriority;
	}

	public void setProvenancePriority(String provenancePriority) {
		this.provenancePriority = provenancePriority;
	}
	/**
	 * This method used to set the values
	 * @param attribute
	 * @param values
	 */
	public void setValue(String attribute, List<String> values)
	{
		// Only the first value is kept; an empty list makes get(0) throw IndexOutOfBoundsException
		// before the attribute name is even checked.
		String value = values.get(0);

		// Lower-casing makes the match case-insensitive, so "CN" or "entryDN" hit their cases; any
		// other attribute is silently ignored.
		switch (attribute.toLowerCase())
		{
		case "cn":
			setName(value);
			break;
		case "entrydn":
		case "distinguishedname":
			setDistinguishedName(value);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		LdapGroupData settings = (LdapGroupData) obj;

		return Objects.equals(getName(), settings.getName()) && (Objects.equals(getDistinguishedName(), settings.getDistinguishedName()));
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, distinguishedName);
	}

	@Override
	public String toString() {
		return "LdapGroupData [distinguishedName=" + distinguishedName + ", name=" + name + ", ldapServerId=" + ldapServerId
				+ ", ldapServerType=" + ldapServerType + ", provenancePriority=" + provenancePriority + "]";
	}
}
