/*
 * Mutable pair of a code and a language name, built empty and filled by the setters or set whole
 * through the two-argument constructor. Its JSON keys are the Java names code and language.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import java.io.Serializable;

/**
 * A language offered on the Spaces auto-assign page: its code and name.
 */
public class SpacesAutoAssignLanguageDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String language;

	/**
	 * Leaves code and language null until the setters run.
	 */
	public SpacesAutoAssignLanguageDTO() {
	}

	public SpacesAutoAssignLanguageDTO(String code, String language) {
		this.code = code;
		this.language = language;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public String toString() {
		return "SpacesAutoAssignLanguageDTO [code=" + code + ", language=" + language + "]";
	}
}
