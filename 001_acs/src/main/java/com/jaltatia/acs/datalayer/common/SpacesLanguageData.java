/*
 * Wraps a set of language codes for JSON mapping; the set holds each code at most once, and
 * unknown JSON properties are ignored on reading.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;
import java.util.Set;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The language codes of a Spaces user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpacesLanguageData implements Serializable {

	private static final long serialVersionUID = 1L;

	private Set<String> languages;

	public SpacesLanguageData() {
	}

	/**
	 * Keeps the caller's set reference itself, so later changes to that set show here.
	 */
	public SpacesLanguageData(Set<String> languages) {
		this.languages = languages;
	}

	public Set<String> getLanguages() {
		return languages;
	}

	public void setLanguages(Set<String> languages) {
		this.languages = languages;
	}

	@Override
	public String toString() {
		return "SpacesLanguageData [languages=" + languages + "]";
	}
}
