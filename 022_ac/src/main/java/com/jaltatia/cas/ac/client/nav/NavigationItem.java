package com.jaltatia.cas.ac.client.nav;

import java.util.ArrayList;
import java.util.List;

/**
 * Object representing a navigation item. Can be used to get further information
 * about the navitem.
 * 
 */
public class NavigationItem {
    private String navLabel;

    private String navItem;

    private PresenterData navData;

    /**
     * Only the four-argument constructor can set this to false.
     */
    private boolean visible = true;  //default to true, if a nav item does need to be invisible
                                     //must explicitly add constructor that sets this value

    private List<NavigationItem> children = new ArrayList<NavigationItem>();

    /**
     * 
     * @param label
     *            String used to label the item.
     * @param item
     *            String used to select the item.
     * @param pd
     *            Data used to set the presenter.
     */
    public NavigationItem(String label, String item, PresenterData pd) {
        // Items built this way are always visible.
        this(label, item, pd, true);
    }

    /**
     * 
     * @param label
     *            String used to label the item.
     * @param item
     *            String used to select the item.
     */
    public NavigationItem(String label, String item) {
        // Items without presenter data return null from getPresenterData.
        this(label, item, null, true);
    }

    /**
     * 
     * @param label
     *            String used to label the item.
     * @param item
     *            String used to select the item.
     * @param pd
     *            Data used to set the presenter.
     * @param visible whether or not the item should be displayed.
     */
    public NavigationItem(String label, String item, PresenterData pd, boolean visible) {
        navLabel = label;
        navItem = item;
        navData = pd;
        this.visible = visible;
    }

    /**
     * 
     * @return String used to select this item
     */
    public String getItem() {
        return navItem;
    }

    /**
     * 
     * @return Label used to refer to this item
     */
    public String getLabel() {
        return navLabel;
    }

    /**
     * add a child item
     * 
     * @param i
     *            item to add as a child
     */
    public void addChildItem(NavigationItem i) {
        // Children keep insertion order. Neither null nor duplicate children are rejected.
        children.add(i);
    }

    /**
     * list of children
     * 
     * @return a copy of the list of children. Editing the list will not affect
     *         the NavigationItem.
     */
    public List<NavigationItem> getChildren() {
        // This is a shallow copy: the child items themselves are shared with this item.
        return new ArrayList<NavigationItem>(children);
    }

    /**
     * 
     * @return data we use to create the presenter
     */
    public PresenterData getPresenterData() {
        return navData;
    }
    
    /**
     * @return the visible
     */
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Equality covers all five fields, and children compares recursively, so two items are
        // equal only if their whole subtrees match. PresenterData does not override equals, so
        // navData is compared by reference.
        NavigationItem other = (NavigationItem) obj;
        if (children == null) {
            if (other.children != null) {
                return false;
            }
        } else if (!children.equals(other.children)) {
            return false;
        }
        if (navData == null) {
            if (other.navData != null) {
                return false;
            }
        } else if (!navData.equals(other.navData)) {
            return false;
        }
        if (navItem == null) {
            if (other.navItem != null) {
                return false;
            }
        } else if (!navItem.equals(other.navItem)) {
            return false;
        }
        if (navLabel == null) {
            if (other.navLabel != null) {
                return false;
            }
        } else if (!navLabel.equals(other.navLabel)) {
            return false;
        }
        if (visible != other.visible) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        
        // Uses the same fields as equals, keeping equal items at equal hash codes.
        int result;
        result = (navLabel != null ? navLabel.hashCode() : 0);
        result = 31 * result + (navItem != null ? navItem.hashCode() : 0);
        result = 31 * result + (navData != null ? navData.hashCode() : 0);
        result = 31 * result + (visible ? 1 : 0);
        // The hash includes the whole subtree, so adding a child after storing the item in a
        // hash-based collection changes its hash.
        result = 31 * result + (children != null ? children.hashCode() : 0);
        return result;
    }
    
}
