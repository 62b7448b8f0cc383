/*
 * Mutable, serializable triple of texts; every field is optional and may be null, and the
 * three-argument constructor simply stores what it gets.
 */
package com.jaltatia.cas.common.dto;

import java.io.Serializable;

/**
 * An error reported to a client together with partial results: error code, message and details.
 */
public class ErrorInfo implements Serializable {

	/**
	 * A fixed UID keeps serialized copies readable after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String errorCode;
	private String errorMessage;
	private String errorDetails;

	public ErrorInfo() {
	}

	public ErrorInfo(String errorCode, String errorMessage, String errorDetails) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetails = errorDetails;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorDetails() {
		return errorDetails;
	}

	public void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;
	}

	@Override
	public String toString() {
		// Prints all three fields, so message and details end up in logs in full.
		return "ErrorInfo [errorCode=" + errorCode + ", errorMessage=" + errorMessage + ", errorDetails=" + errorDetails + "]";
	}
}
