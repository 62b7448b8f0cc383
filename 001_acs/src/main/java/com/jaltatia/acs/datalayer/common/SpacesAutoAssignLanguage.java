/*
 * A serializable pair of a language code and its name, set once in the constructor and read only
 * through getters.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

/**
 * A language given to the users of an auto-assign LDAP group: code and name.
 */
public class SpacesAutoAssignLanguage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String language;

	public SpacesAutoAssignLanguage(String code, String language) {
		this.code = code;
		this.language = language;
	}

	public String getCode() {
		return code;
	}

	public String getLanguage() {
		return language;
	}

	@Override
	public String toString() {
		// Produces text such as SpacesAutoAssignLanguage [code=..., language=...], which both
		// group beans embed in their own toString.
		return "SpacesAutoAssignLanguage [" + "code=" + code + ", " + "language=" + language + "]";
	}
}
