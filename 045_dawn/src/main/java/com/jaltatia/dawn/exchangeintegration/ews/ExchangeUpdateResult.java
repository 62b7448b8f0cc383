/*
 * Carries the outcome of an Exchange update check: a map of changed items, a new watermark string,
 * and a map of sync-state strings, both maps keyed by integer. It is a plain holder, and no code
 * here reads, merges or validates the maps.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeUpdateResult {

    /*
     * <Syncstate, FolderUpdates>
     */
    private Map<Integer, List<Object>> updatedItems;

    private String newWatermark;

    private Map<Integer, String> syncState;

    public ExchangeUpdateResult() {
        // Only syncState starts as an empty map; updatedItems and newWatermark stay null until
        // set, and the setters accept null.
        this.syncState = new HashMap<Integer, String>(1);
    }

    /**
     * @return the newWatermark
     */
    public String getNewWatermark() {
        return this.newWatermark;
    }

    /**
     * @param newWatermark
     *            the newWatermark to set
     */
    public void setNewWatermark(final String newWatermark) {
        this.newWatermark = newWatermark;
    }

    /**
     * @return the updatedItems
     */
    public Map<Integer, List<Object>> getUpdatedItems() {
        return this.updatedItems;
    }

    /**
     * @param updatedItems
     *            the updatedItems to set
     */
    public void setUpdatedItems(final Map<Integer, List<Object>> updatedItems) {
        this.updatedItems = updatedItems;
    }

    /**
     * @return the syncState
     */
    public Map<Integer, String> getSyncState() {
        return this.syncState;
    }

    /**
     * @param syncState
     *            the syncState to set
     */
    public void setSyncState(final Map<Integer, String> syncState) {
        this.syncState = syncState;
    }

    @Override
    public String toString() {
        // Prints only the map sizes, using 0 for a null map, so a result can be logged without
        // dumping the items.
        return "ExchangeUpdateResult [updatedItems.size=" + (this.updatedItems != null ? this.updatedItems.size() : 0)
                + ", newWatermark=" + this.newWatermark + ", syncState.size="
                + (this.syncState != null ? this.syncState.size() : 0) + "]";
    }

}
