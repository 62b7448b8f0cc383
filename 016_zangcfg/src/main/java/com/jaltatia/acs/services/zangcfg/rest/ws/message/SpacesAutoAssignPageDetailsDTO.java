/*
 * Builds the response for the auto-assign page: whether Spaces is configured and its integration
 * enabled, the company, the current page status, the timezones, licenses and languages on offer,
 * and the repeat-sync flag. Each getter carries a @JsonGetter name, so the JSON field names are
 * set there rather than taken from the Java names. For example, the integration flag goes out as
 * is_spaces_enabled. All three lists are stored and returned as read-only views. Each list setter
 * must therefore receive a non-null list before its getter is used.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonGetter;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * This class represents Spaces AutoAssign Page details
 * 
 */
public class SpacesAutoAssignPageDetailsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isSpacesConfigured;

	private boolean isSpacesIntegrationEnabled;
	
	private String companyId;
	
	private String companyName;

	private SpacesAutoAssignPageInfoDTO pageInfo;

	private List<String> timezone;

	private List<SpacesConfLicenseInfoDTO> licenseInfo;

	private List<SpacesAutoAssignLanguageDTO> languages;
	
	private boolean isSyncRepeatEnabled;

	/**
	 * Without the annotation, Jackson would derive the property name spacesConfigured from this
	 * isX getter. The annotation replaces it with is_spaces_configured.
	 */
	@JsonGetter("is_spaces_configured")
	public boolean isSpacesConfigured() {
		return isSpacesConfigured;
	}

	public void setSpacesConfigured(boolean isSpacesConfigured) {
		this.isSpacesConfigured = isSpacesConfigured;
	}

	@JsonGetter("is_spaces_enabled")
	public boolean isSpacesEnabledIntegration() {
		return isSpacesIntegrationEnabled;
	}

	public void setSpacesEnabledIntegration(boolean isSpacesIntegrationEnabled) {
		this.isSpacesIntegrationEnabled = isSpacesIntegrationEnabled;
	}

	@JsonGetter("company_id")
	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	@JsonGetter("company_name")
	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	@JsonGetter("pageinfo")
	public SpacesAutoAssignPageInfoDTO getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(SpacesAutoAssignPageInfoDTO pageInfo) {
		this.pageInfo = pageInfo;
	}

	@JsonGetter("timezone")
	public List<String> getTimezone() {
		return Collections.unmodifiableList(timezone);
	}

	public void setTimezone(List<String> timezone) {
		this.timezone = Collections.unmodifiableList(timezone);
	}

	/**
	 * Sent under the JSON name licenses. Each entry holds a product type id, a product type and
	 * its service types.
	 */
	@JsonGetter("licenses")
	public List<SpacesConfLicenseInfoDTO> getLicenseInfo() {
		return Collections.unmodifiableList(licenseInfo);
	}

	public void setLicenseInfo(List<SpacesConfLicenseInfoDTO> licenseInfo) {
		this.licenseInfo = Collections.unmodifiableList(licenseInfo);
	}

	/**
	 * @return supported languages
	 */
	@JsonGetter("languages")
	public List<SpacesAutoAssignLanguageDTO> getLanguages() {
		return Collections.unmodifiableList(languages);
	}

	public void setLanguages(List<SpacesAutoAssignLanguageDTO> languages) {
		this.languages = Collections.unmodifiableList(languages);
	}

	/**
	 * @return whether repeated synchronization is configured
	 */
	@JsonGetter("is_sync_repeat_configured")
	public boolean isSyncRepeatEnabled() {
		return isSyncRepeatEnabled;
	}

	public void setSyncRepeatEnabled(boolean isSyncRepeatEnabled) {
		this.isSyncRepeatEnabled = isSyncRepeatEnabled;
	}

	@Override
	public String toString() {
		return "SpacesAutoAssignPageDetailsDTO [isSpacesConfigured=" + isSpacesConfigured + ", companyId=" + companyId
				+ ", companyName=" + companyName + ", pageInfo=" + pageInfo + ", timezone=" + timezone + ", licenseInfo="
				+ licenseInfo + ", languages=" + languages + ", isSyncRepeatEnabled=" + isSyncRepeatEnabled + "]";
	}
	
}
