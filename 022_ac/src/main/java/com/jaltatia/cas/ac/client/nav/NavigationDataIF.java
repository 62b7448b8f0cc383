package com.jaltatia.cas.ac.client.nav;

import java.util.List;

/**
 * Source of the navigation tree and of the item shown by default.
 */
public interface NavigationDataIF {
	public List<NavigationItem> getNavigationList();
	/**
	 * The default item should be one of the top level navigation items
	 * 
	 * @return the default navigation item
	 */
	public String getDefaultItem();
}
