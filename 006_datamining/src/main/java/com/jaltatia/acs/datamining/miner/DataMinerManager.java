package com.jaltatia.acs.datamining.miner;

/**
 * Pool of Data miners will have instances of this class checked-out by the Data Layer
 * module (on-demand) to Mine the Network repository for all the data indicated by the
 * {@link DataMiner} created by the Mobility_DL_Manager.
 * 
 */
public interface DataMinerManager {

	/**
	 * This method will forward the DataMiner to its intended tasks to mine the Data
	 * 
	 * @param dataMinerRequest
	 * @return
	 * @throws DataMiningException
	 */
	public DataMinerResponse manage(DataMinerRequest dataMinerRequest) throws DataMiningException;

}
