package com.jaltatia.dawn.mailcalendar.common;

import microsoft.exchange.webservices.data.CalendarView;
import microsoft.exchange.webservices.data.ItemView;
import microsoft.exchange.webservices.data.SearchFilter;

/**
 * Carries an ItemView, CalendarView and SearchFilter as plain references; each stays null until
 * set, and the calendar view goes through getCalView and setCalView.
 */
public class EwsClassProperties {

	private ItemView itemView;
	private SearchFilter searchFilter;
	private CalendarView calendarView;
	/**
	 * @return the calendarView
	 */
	public CalendarView getCalView() {
		return calendarView;
	}
	/**
	 * @param calView the calendarView to set
	 */
	public void setCalView(CalendarView calView) {
		this.calendarView = calView;
	}
	/**
	 * @param itemView the itemView to set
	 */
	public void setItemView(ItemView itemView) {
		this.itemView = itemView;
	}
	/**
	 * @return the itemView
	 */
	public ItemView getItemView() {
		return itemView;
	}
	/**
	 * @param searchFilter the searchFilter to set
	 */
	public void setSearchFilter(SearchFilter searchFilter) {
		this.searchFilter = searchFilter;
	}
	/**
	 * @return the searchFilter
	 */
	public SearchFilter getSearchFilter() {
		return searchFilter;
	}

}
