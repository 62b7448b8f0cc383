package com.jaltatia.acs.datamining.miner;

import com.jaltatia.acs.enums.Error_CE;

/**
 * This class is representative of a generic Exception during data mining operations
 * 
 */
public class DataMiningException extends Exception {

	private static final long serialVersionUID = -386973928395724392L;

	/**
	 * Null unless a constructor or setErrorCode sets it.
	 */
	private Error_CE errorCe = null;

	/**
	 * Constructor
	 * 
	 * @param errorCe
	 * @param cause
	 */
	public DataMiningException(Error_CE errorCe, Throwable cause) {
		super(cause);
		this.errorCe = errorCe;
	}

	/**
	 * Constructor
	 * 
	 * @param errorCe
	 * @param message
	 */
	public DataMiningException(Error_CE errorCe, String message) {
		super(message);
		this.errorCe = errorCe;
	}

	/**
	 * Constructor
	 * 
	 * @param errorCe
	 * @param message
	 * @param cause
	 */
	public DataMiningException(Error_CE errorCe, String message, Throwable cause) {
		super(message, cause);
		this.errorCe = errorCe;
	}

	/**
	 * Constructor
	 * @param message
	 */
	public DataMiningException(String message) {
		// Message-only and cause-only exceptions default to ERROR_CE_1000000.
		super(message);
		errorCe = Error_CE.ERROR_CE_1000000;
	}

	/**
	 * Constructor
	 * @param cause
	 */
	public DataMiningException(Throwable cause) {
		super(cause);
		errorCe = Error_CE.ERROR_CE_1000000;
	}

	/**
	 * Constructor
	 * @param message
	 * @param cause
	 */
	public DataMiningException(String message, Throwable cause) {
		// This constructor leaves the error code null.
		super(message, cause);
	}

	/**
	 * @param errorCe
	 *            the errorCe to set
	 */
	public void setErrorCode(Error_CE errorCe) {
		this.errorCe = errorCe;
	}

	/**
	 * @return the errorCe
	 */
	public Error_CE getErrorCode() {
		// May be null, for example after the message-and-cause constructor.
		return errorCe;
	}

}
