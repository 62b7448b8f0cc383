package com.jaltatia.acs.datamining.miner;

import java.io.Serializable;

/**
 * This interface defines the operation to be performed by the Data Miners to mine the Data
 * present in various repositories. The method
 * {@link DataMiner#mineData(DataMinerRequest)} is invoked by the
 * {@link DataMinerManager#manage(DataMinerRequest)} method of DataMinerManager.
 * 
 */
public interface DataMiner extends Serializable {

	/**
	 * The business logic will be written in the mineData method
	 * 
	 * @param dataMinerRequest
	 * @throws DataMiningException
	 */
	DataMinerResponse mineData(DataMinerRequest dataMinerRequest) throws DataMiningException;

}
