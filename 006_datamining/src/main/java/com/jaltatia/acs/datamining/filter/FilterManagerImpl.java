package com.jaltatia.acs.datamining.filter;

import com.jaltatia.acs.datamining.miner.DataMiner;
import com.jaltatia.acs.datamining.miner.DataMinerRequest;
import com.jaltatia.acs.datamining.miner.DataMinerResponse;

import java.io.Serializable;
import java.util.List;

/**
 * This class runs a chain of filters.
 * <p>
 * <p>
 * The main method is {@link #manage(DataMinerRequest)}
 * <p>
 * <p>
 * This class works as a micro filter pipeline. Initially the filter receives
 * the original {@link FilterRequestImpl}, but after each filter execution the
 * next request carries the elements of the previous {@link FilterResponseImpl}.
 */
public class FilterManagerImpl extends AbstractDataMinerManager implements Serializable {
    /**
     * Default
     */
    private static final long serialVersionUID = 7674337008720759229L;

    /**
     * Constructor of parameters
     * <p>
     * <p>
     * Sets the list of filters
     * <p>
     * 
     * @param listFilters
     *            <code>List</code> of filters to be applied.
     */
    public FilterManagerImpl(final List<DataMiner> listFilters) {
        super(listFilters);
    }

    /**
     * Default constructor
     * <p>
     * <p>
     * In this case the list of filters should be set manually
     * 
     * See {@link #setListDataMiners(DataMiner[])}
     */
    public FilterManagerImpl() {
        // Default
    }

    /**
     * See {@link AbstractDataMinerManager#getNextRequest(DataMinerRequest, DataMinerResponse)}
     */
    @Override
    protected DataMinerRequest getNextRequest(final DataMinerRequest originalRequest,
            final DataMinerResponse intermediateResponse) {

        // The element type and userId always come from the original request, so they stay the same
        // across the whole chain.
        FilterRequestImpl nextFilterRequest = new FilterRequestImpl();
        // The setter copies the previous response's unmodifiable list, so the next filter receives
        // a mutable list of its own.
        nextFilterRequest.setFilterElements(((FilterResponseImpl) intermediateResponse).getFilterElements());
        nextFilterRequest.setFilterElementType(((FilterRequestImpl) originalRequest).getFilterElementType());
        nextFilterRequest.setUserId(((FilterRequestImpl)originalRequest).getUserId());

        return nextFilterRequest;
    }
}
