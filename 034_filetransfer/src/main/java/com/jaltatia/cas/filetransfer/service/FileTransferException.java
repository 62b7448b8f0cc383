/*
 * A checked exception that tags a failure with an ErrorCode, and exposes that code's HTTP status
 * and numeric code so callers can map it to a response.
 */
package com.jaltatia.cas.filetransfer.service;

import com.jaltatia.cas.filetransfer.common.ErrorCode;

public class FileTransferException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private final ErrorCode errorCode;

	public FileTransferException(String identifier, ErrorCode errorCode, Throwable cause) {
		// The errorCode must be non-null, since its description is read here. For identifier "abc"
		// the message is "For identifier abc:" followed by the description.
		super("For identifier " + identifier + ":" + errorCode.getDescription(), cause);
		this.errorCode = errorCode;
	}

	public FileTransferException(String identifier, ErrorCode errorCode) {
		this(identifier, errorCode, null);
	}

	public ErrorCode getErrorCode(){
		return this.errorCode;
	}

	public int getHTTPStatus() {
		return errorCode.getHTTPStatus();
	}

	public int getNumericCode() {
		return errorCode.getNumericCode();
	}
}
