package com.jaltatia.acs.datamining.filter;

import com.jaltatia.acs.datamining.miner.DataMiner;
import com.jaltatia.acs.datamining.miner.DataMinerRequest;
import com.jaltatia.acs.datamining.miner.DataMinerResponse;
import com.jaltatia.acs.datamining.miner.DataMiningException;

/**
 * Base class for data miners that act as filters.
 * <p>
 * Subclasses implement {@link #filter(DataMinerRequest)}.
 * 
 * See {@link DataMiner#mineData(DataMinerRequest)}
 * 
 */
public abstract class AbstractFilter implements DataMiner {
    /**
     * Default
     */
    private static final long serialVersionUID = 264706512412115012L;

    /**
     * Final, so every subclass runs through filter and cannot override mining directly.
     */
    public final DataMinerResponse mineData(final DataMinerRequest dataMinerRequest) throws DataMiningException {
        return this.filter(dataMinerRequest);
    }

    /**
     * This method should implement need code to perform the data
     * mining.
      * @param dataMinerRequest
     * @return
     * @throws DataMiningException
     */
    protected abstract DataMinerResponse filter(DataMinerRequest dataMinerRequest) throws DataMiningException;

}
