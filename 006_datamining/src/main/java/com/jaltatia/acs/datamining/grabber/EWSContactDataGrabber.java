package com.jaltatia.acs.datamining.grabber;

import com.jaltatia.acs.datamining.DGResponse;
import com.jaltatia.acs.datamining.DataGrabber;
import com.jaltatia.acs.datamining.miner.DataMiningException;

/**
 * This interface extends {@link DataGrabber} for Grabbing all the contacts registered for
 * the user. These Data Grabbers are started
 * periodically based on the time set in contacts grabbing timer (if Contact Service is
 * enabled)
 * 
 */
public interface EWSContactDataGrabber extends DataGrabber {
	/**
	 * Run on each contacts-grabbing timer tick. Implementations signal a failed run through
	 * DataMiningException.
	 */
	@Override
	DGResponse onTimeOut() throws DataMiningException;
}
