package com.jaltatia.acs.datamining;

import com.jaltatia.acs.datamining.miner.DataMiningException;

/**
 * Interface to implement a timer callback
 * 
 */
public interface DataGrabber {

    /**
     * Callback method on timeout
     * 
     * @return <code>DGResponse</code>
     * @throws <code>DataMiningException</code>
     */
    DGResponse onTimeOut() throws DataMiningException;
}
