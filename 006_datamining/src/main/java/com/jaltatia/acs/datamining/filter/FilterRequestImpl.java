package com.jaltatia.acs.datamining.filter;

import com.jaltatia.acs.datamining.miner.DataMinerRequest;

import java.util.ArrayList;
import java.util.List;

/*
 
*Set the filters elements used By : ContactRecorderFilterImpl
*
 */
public class FilterRequestImpl implements DataMinerRequest {

    /**
     * Raw lists. The contact filter reads the elements as Contacts, so callers must put only
     * Contacts here.
     */
    private List filterElements = null;
    private String filterElementType = null;
    private long userId =0;

    /**
     * @return the <code>List</code> of values to match
     */
    public List getFilterElements() {
        return this.filterElements;
    }

    /**
     * Sets the list of elements to apply the filter
     * 
     * @param filterElements
     *            the <code>List</code> set of client values to match
     */
    public void setFilterElements(final List filterElements) {
        // Copies the list, so later changes by the caller do not reach the filter. A null argument
        // throws NullPointerException.
        this.filterElements = new ArrayList(filterElements);
    }

    /**
     * @return filter element type
     */
    public String getFilterElementType() {
        return this.filterElementType;
    }

    /**
     * Set the type of the elements.
     * 
     * @param filterElementType
     */
    public void setFilterElementType(final String filterElementType) {
        this.filterElementType = filterElementType;
    }

    /**
     * @return the userId
     */
    public long getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

}
