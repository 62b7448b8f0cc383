package com.jaltatia.acs.datamining.filter;

import com.jaltatia.acs.datamining.miner.DataMinerResponse;

import java.util.Collections;
import java.util.List;

/**
 * Class to represent the {@link DataMinerResponse} for a contact filter
 * <p>
 * Represents a list of updated contacts elements.
 * <p>
 * See {@link ContactRecorderFilterImpl} and {@link AbstractDataMinerManager}.
 */
public class FilterResponseImpl implements DataMinerResponse {
   
    private List filterElements = null;

    public List getFilterElements() {
        // Still null until the setter is called; otherwise always a read-only view.
        return this.filterElements != null ? Collections.unmodifiableList(this.filterElements) : this.filterElements;
    }

    /**
     * Wraps rather than copies, so changes made to the source list stay visible. A null argument
     * throws NullPointerException.
     */
    public void setFilterElements(final List filterElements) {
        this.filterElements = Collections.unmodifiableList(filterElements);
    }

}
