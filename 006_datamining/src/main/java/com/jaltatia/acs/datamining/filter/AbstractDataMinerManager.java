package com.jaltatia.acs.datamining.filter;

import com.jaltatia.acs.datamining.miner.DataMiner;
import com.jaltatia.acs.datamining.miner.DataMinerManager;
import com.jaltatia.acs.datamining.miner.DataMinerRequest;
import com.jaltatia.acs.datamining.miner.DataMinerResponse;
import com.jaltatia.acs.datamining.miner.DataMiningException;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.List;

/**
 * This class is responsible for running a chain of data miners.
 * <p>
 * <p>
 * The main method is {@link #manage(DataMinerRequest)}.
 * <p>
 * <p>
 * This class works as a micro filter pipeline: each {@link DataMiner} receives
 * a request built from the previous {@link DataMinerResponse}.
 */
public abstract class AbstractDataMinerManager implements DataMinerManager {
    private static final Logger LOGGER = LoggerManager.getLogger(AbstractDataMinerManager.class.getName());
    
    /**
     * Stays null when the list given to the constructor is null or empty. In that case manage runs
     * nothing and returns null.
     */
    private DataMiner[] listDataMiners = null;

    /**
     * Default no parameter constructor
     */
    public AbstractDataMinerManager() {
        // Default
    }

    /**
     * This constructor sets the list of DataMiner
     * <p>
     * <p>
     * The list should be ordered the same way it will be executed
     * 
     * @param listDataMiner
     *            <code>List</code> of data miners
     */
    public AbstractDataMinerManager(final List<DataMiner> listDataMiner) {
        // Copies the list into an array. Later changes to the caller's list do not alter the
        // chain, and the list order is the run order.
        if (CommonUtils.isCollectionNotNullOrEmpty(listDataMiner)) {
            this.listDataMiners = new DataMiner[listDataMiner.size()];
            listDataMiner.toArray(listDataMiners);
        }
    }

    /**
     * This method applies the data mine tasks
     * <p>
     * <p>
     * Every {@link DataMiner} of the field {@link #listDataMiners} is executed
     * in the order of the array.
     * 
     * @param dataMinerRequest
     *            <code>DataMinerRequest</code> is a request object to send to
     *            the {@link DataMiner}
     * @return DataMinerResponse
     *         <code>DataMinerResponse</code> of the last data miner
     */
    public DataMinerResponse manage(final DataMinerRequest dataMinerRequest) throws DataMiningException {
        DataMinerResponse dataMinerResponse = null;

        DataMinerRequest nextRequest = dataMinerRequest;

        DataMiner dataMiner = null;
        if (listDataMiners != null) {
            for (int indexPos = 0; indexPos < listDataMiners.length; indexPos++) {
                dataMiner = listDataMiners[indexPos];

                LOGGER.fine("IN: manage() - dataMiner instance = " + dataMiner.getClass().getSimpleName());

                // The first miner gets the caller's request unchanged. Each later miner gets a
                // request built from the previous response, always paired with the original
                // request.
                if (dataMinerResponse != null) {
                    nextRequest = this.getNextRequest(dataMinerRequest, dataMinerResponse);
                }

                dataMinerResponse = dataMiner.mineData(nextRequest);

                LOGGER.fine("OUT: manage() - dataMiner instance = " + dataMiner.getClass().getSimpleName());
            }
        }
        return dataMinerResponse;
    }

    /**
     * This method creates the next request summarized based on previous
     * {@link DataMinerResponse}
     * <p>
     * 
     * @param originalRequest
     *            <code>DataMinerRequest</code> request object used on the first
     *            {@link DataMiner}
     * @param intermediateResponse
     *            <code>DataMinerResponse</code> is the previously generated
     *            {@link DataMinerResponse}
     * @return <code>DataMinerRequest</code> the new request object with previous
     *         {@link DataMinerResponse} embedded.
     */
    protected abstract DataMinerRequest getNextRequest(DataMinerRequest originalRequest,
            DataMinerResponse intermediateResponse);

    /**
     * Both accessors copy the array, so callers cannot reorder or replace miners in place.
     */
    public DataMiner[] getListDataMiners() {
        return listDataMiners.clone();
    }

    public void setListDataMiners(final DataMiner[] listDataMiners) {
        this.listDataMiners = listDataMiners.clone();
    }

}
