package com.jaltatia.acs.datamining.miner;

/**
 * The response Object can be extended- based on the DataMining need
 * 
 */
public interface DataMinerResponse {

}
