package com.jaltatia.acs.datamining.miner;

import java.io.Serializable;

/**
 * This interface is a marker interface for a POJO which has enough information to
 * uniquely identify a Task that is scheduled by the Veloxy DL having name, Id and any
 * specific detail as specified by the implementing classes
 * 
 * 
 */
public interface ITimerInfo extends Serializable {

}
