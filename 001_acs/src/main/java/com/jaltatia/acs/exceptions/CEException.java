/*
 * Checked exception pairing an error code with a detail text. Every constructor sends the detail
 * both to the Throwable message and to errorDetail, and the constructors without a code fall back
 * to ERROR_CE_0000000.
 */
package com.jaltatia.acs.exceptions;

import com.jaltatia.acs.enums.Error_CE;

/**
 * Checked exception of the ACS core layers. It carries an {@link Error_CE} and a detail text
 * that the web layer turns into a {@link WSException}.
 */
public class CEException extends Exception {

	private static final long serialVersionUID = -1870241531651392311L;

	private final Error_CE errorCe;
	private final String errorDetail;
	/**
	 * Not final because only the field-details constructor sets it; it stays null otherwise.
	 */
	private ErrorFieldDetails errorFieldDetails;

	public CEException(Error_CE errorCe, String errorDetail) {
		super(errorDetail);
		this.errorCe = errorCe;
		this.errorDetail = errorDetail;
	}

	public CEException(Error_CE errorCe, String errorDetail, Throwable cause) {
		super(errorDetail, cause);
		this.errorCe = errorCe;
		this.errorDetail = errorDetail;
	}

	public CEException(Error_CE errorCe, Throwable cause) {
		// Takes the cause's message as the detail, so a null cause gives a null detail and a null
		// message.
		this(errorCe, cause == null ? null : cause.getMessage(), cause);
	}

	public CEException(Error_CE errorCe, String errorDetail, ErrorFieldDetails errorFieldDetails) {
		this(errorCe, errorDetail);
		this.errorFieldDetails = errorFieldDetails;
	}

	public CEException(String errorDetail, Throwable cause) {
		this(Error_CE.ERROR_CE_0000000, errorDetail, cause);
	}

	public CEException(String errorDetail) {
		this(Error_CE.ERROR_CE_0000000, errorDetail);
	}

	public Error_CE getErrorCe() {
		return errorCe;
	}

	public String getErrorDetail() {
		return errorDetail;
	}

	/** The offending field, when the error is about one field of a request. */
	public ErrorFieldDetails getErrorFieldDetails() {
		return errorFieldDetails;
	}

	@Override
	public String toString() {
		// Guards against null, since the constructors that take an Error_CE accept null for it
		// without a check.
		return "CEException [errorCode=" + (errorCe == null ? null : errorCe.getErrorCode()) + ", errorDetail="
				+ errorDetail + "]";
	}
}
