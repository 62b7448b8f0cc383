/*
 * Read-only view of a Spaces company record: the annotations bind the JSON keys _id, name and
 * domains to the three fields, and unknown keys are skipped. There are no setters; values are only
 * read through the getters.
 */
package com.jaltatia.acs.messages;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A Spaces company as the Spaces API describes it: id, name and its e-mail domains.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZangConfCompanyData {

	private String companyId;
	private String companyName;
	private List<CompanyDomain> domains;

	@JsonGetter("_id")
	public String getCompanyId() {
		return companyId;
	}

	@JsonGetter("name")
	public String getCompanyName() {
		return companyName;
	}

	@JsonGetter("domains")
	public List<CompanyDomain> getDomains() {
		return domains;
	}

	@Override
	public String toString() {
		return "ZangConfCompanyData [companyId=" + companyId + ", companyName=" + companyName + ", domains=" + domains + "]";
	}

	/** One e-mail domain of the company. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CompanyDomain {

		private String domain;

		@JsonGetter("domain")
		public String getDomain() {
			return domain;
		}

		@Override
		public String toString() {
			// Returns the bare domain, so a company's list prints as e.g. [a.com, b.com], or null
			// if the domain was absent.
			return domain;
		}
	}
}
