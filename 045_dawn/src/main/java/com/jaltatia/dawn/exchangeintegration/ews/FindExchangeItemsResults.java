package com.jaltatia.dawn.exchangeintegration.ews;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class FindExchangeItemsResults holds a page of found Exchange items
 * along with the paging details.
 */
public class FindExchangeItemsResults<T> {

    /** Total count for the request */
    private int totalCount;

    /**
     * The offset location that can be used to request a subsequent portion of
     * the results.
     */
    private Integer nextPageOffset;

    /** Indicator if there are more items available for the request */
    private boolean moreAvailable;

    /** Final list of the items found */
    private List<T> folderItems = new ArrayList<T>();

    /**
     * Instantiates a new, empty result.
     */
    public FindExchangeItemsResults() {
    }

    /**
     * Stores the given list as is, so passing null replaces the empty default list. Only the
     * no-argument constructor guarantees a non-null list.
     */
    public FindExchangeItemsResults(int totalCount, Integer nextPageOffset,
            boolean moreAvailable, List<T> folderItems) {

        this.totalCount = totalCount;
        // Boxed so it can be null; the no-argument constructor leaves it null and totalCount at 0.
        this.nextPageOffset = nextPageOffset;
        this.moreAvailable = moreAvailable;
        this.folderItems = folderItems;
    }

    /**
     * Gets the total count.
     * 
     * @return the totalCount
     */
    public int getTotalCount() {
        return this.totalCount;
    }

    /**
     * Sets the total count.
     * 
     * @param totalCount
     *            the totalCount to set
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Gets the next page offset.
     * 
     * @return the nextPageOffset
     */
    public Integer getNextPageOffset() {
        return this.nextPageOffset;
    }

    /**
     * Sets the next page offset.
     * 
     * @param nextPageOffset
     *            the nextPageOffset to set
     */
    public void setNextPageOffset(Integer nextPageOffset) {
        this.nextPageOffset = nextPageOffset;
    }

    /**
     * Checks if is more available.
     * 
     * @return the moreAvailable
     */
    public boolean isMoreAvailable() {
        return this.moreAvailable;
    }

    /**
     * Sets the more available.
     * 
     * @param moreAvailable
     *            the moreAvailable to set
     */
    public void setMoreAvailable(boolean moreAvailable) {
        this.moreAvailable = moreAvailable;
    }

    /**
     * Gets the folder items.
     * 
     * @return the folderItems
     */
    public List<T> getFolderItems() {
        return this.folderItems;
    }

    /**
     * Sets the folder items.
     * 
     * @param folderItems
     *            the folderItems to set
     */
    public void setFolderItems(List<T> folderItems) {
        // Keeps the caller's list reference, so later changes to that list show through
        // getFolderItems.
        this.folderItems = folderItems;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Only the paging fields are printed; the items themselves are left out.
        return "FindExchangeItemsResults [moreAvailable=" + this.moreAvailable + ", nextPageOffset="
                + this.nextPageOffset + ", totalCount=" + this.totalCount + "]";
    }
}
