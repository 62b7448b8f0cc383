package com.jaltatia.acs.datamining.miner;

/**
 * The request Object can be extended -based on the DataMiner need. For example ,
 * 
 * XmlRpcRequest for Mobility data mining may implement this interface .
 * 
 * Note: For the sake of simplicity, the data miner request is not generalized
 * 
 */
public interface DataMinerRequest {
}
