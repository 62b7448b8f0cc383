/*
 * JAXB root element that wraps a list of DirectoryContacts. The list is final and created empty,
 * and there is no setter, so callers add entries through getSearchResult.
 */
package com.jaltatia.acs.services.directory.rest.ws.message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import com.jaltatia.acs.messages.DirectoryContacts;

/**
 * Response of the "POST /directory" search: one entry per correlation id of the request.
 */
@XmlRootElement
public class SearchResult {

	/**
	 * Never null; a search with no results leaves it empty.
	 */
	private final List<DirectoryContacts> searchResult = new ArrayList<DirectoryContacts>();

	public List<DirectoryContacts> getSearchResult() {
		return searchResult;
	}

	@Override
	public String toString() {
		return "SearchResult [searchResult=" + searchResult + "]";
	}
}
