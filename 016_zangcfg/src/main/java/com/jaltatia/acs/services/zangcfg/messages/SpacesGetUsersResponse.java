/*
 * Carries one page of a user listing: the users on it, the link to the next page, the page number
 * and the total count. These are serialized under "data", "nextUrl", "currentPage" and "total".
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;

import java.util.Collections;
import java.util.List;

public class SpacesGetUsersResponse implements Cloneable
{

	private final static String DATA = "data";
	private final static String NEXT_URL = "nextUrl";
	private final static String CURRENT_PAGE = "currentPage";
	private final static String TOTAL = "total";
	private List<SpacesGetUserData> usersData;
	private String nextUrl;
	private int currentPage;
	private int total;

	@JsonGetter(DATA)
	public List<SpacesGetUserData> getUsersData() {
		// Throws NullPointerException if setUsersData has not been called with a list, since the
		// field starts null.
		return Collections.unmodifiableList(usersData);
	}

	public void setUsersData(List<SpacesGetUserData> usersData) {
		this.usersData = Collections.unmodifiableList(usersData);
	}

	@JsonGetter(NEXT_URL)
	public String getNextUrl() {
		return nextUrl;
	}

	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}

	@JsonGetter(CURRENT_PAGE)
	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@JsonGetter(TOTAL)
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The class implements Cloneable, so Object.clone succeeds and makes a shallow copy: the
		// clone shares the same usersData list.
		return super.clone();
	}

	@Override
	public String toString()
	{
		return "SpacesGetUsersResponse [nextUrl=" + nextUrl
		        + ", currentPage=" + currentPage + ", total=" + total + "]";
	}

}
