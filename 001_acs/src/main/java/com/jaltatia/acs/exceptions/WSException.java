/*
 * Checked exception carrying an error code, a message type, detail text, an HTTP response status
 * and, optionally, field details and extra headers. Most constructors take an Error_CE and copy
 * its getErrorCode and getErrorType results into plain string fields when the exception is built.
 * The Throwable variants also pass the cause to Exception. The status defaults to 500 unless a
 * constructor or setRespStatus sets it.
 */
package com.jaltatia.acs.exceptions;

import java.io.Serializable;

import com.jaltatia.acs.enums.Error_CE;
import java.util.Map;

import javax.validation.constraints.NotNull;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB maps the class as a root element and writes errorCode, errorType and errorDetail in that
 * order.
 */
@XmlRootElement
@XmlType(propOrder = { "errorCode", "errorType", "errorDetail" })
public class WSException extends Exception implements Serializable {

	private static final long serialVersionUID = 6634809563040163684L;
	// Bean Validation constraint. The no-argument and (Status, String) constructors leave
	// errorCode null, so such an instance only satisfies it after setErrorCode.
	@NotNull
	private String errorCode = null;
	private String errorType = null;
	private String errorDetail = null;
	private Map<String, Object> additionalHeaders = null;
	// Constructors without a Status argument keep 500 Internal Server Error.
	private Status respStatus = Status.INTERNAL_SERVER_ERROR;
	
	private ErrorFieldDetails errorFieldDetails;

	public WSException() {
		super();
	}

	public WSException(Status respStatus, String errorType) {
		super();
		this.errorType = errorType;
		this.respStatus = respStatus;
	}

	public WSException(Status respStatus, Error_CE error, String detail) {
		super();
		this.respStatus = respStatus;
		// Calls the enum before any assignment, so passing a null error throws
		// NullPointerException here.
		this.errorCode = error.getErrorCode();
		this.errorType = error.getErrorType();
		this.errorDetail = detail;
	}

	public WSException(Error_CE error, String detail) {
		super();
		this.errorCode = error.getErrorCode();
		this.errorType = error.getErrorType();
		this.errorDetail = detail;
	}

	public WSException(Error_CE error, String detail, Throwable e) {
		super(e);
		this.errorCode = error.getErrorCode();
		this.errorType = error.getErrorType();
		this.errorDetail = detail;
	}

	public WSException(Status respStatus, Error_CE error, String detail, Throwable e) {
		super(e);
		this.respStatus = respStatus;
		this.errorCode = error.getErrorCode();
		this.errorType = error.getErrorType();
		this.errorDetail = detail;
	}

	public WSException(Status respStatus, Error_CE error, String detail, Map<String, Object> additionalHeaders) {
		super();
		this.respStatus = respStatus;
		this.errorCode = error.getErrorCode();
		this.errorType = error.getErrorType();
		this.errorDetail = detail;
		// The map is stored as passed, not copied, and has no setter; every other constructor
		// leaves it null.
		this.additionalHeaders = additionalHeaders;
	}
	
	public WSException(Status respStatus, Error_CE error, String detail, Throwable e,ErrorFieldDetails errorFieldDetails) {
		super(e);
		this.respStatus = respStatus;
		this.errorCode = error.getErrorCode();
		this.errorType = error.getErrorType();
		this.errorDetail = detail;
		this.errorFieldDetails =errorFieldDetails;
	}
	
	public WSException(Status respStatus, Error_CE error, String detail,ErrorFieldDetails errorFieldDetails) {
		super();
		this.respStatus = respStatus;
		this.errorCode = error.getErrorCode();
		this.errorType = error.getErrorType();
		this.errorDetail = detail;
		this.errorFieldDetails =errorFieldDetails;
	}
	
	public WSException(Error_CE error, String detail,ErrorFieldDetails errorFieldDetails) {
		super();
		this.errorCode = error.getErrorCode();
		this.errorType = error.getErrorType();
		this.errorDetail = detail;
		this.errorFieldDetails =errorFieldDetails;
	}

	public void setErrorCode(final String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return this.errorCode;
	}

	public void setErrorType(final String errorType) {
		this.errorType = errorType;
	}

	public String getErrorType() {
		return this.errorType;
	}

	public void setErrorDetail(final String errorDetail) {
		this.errorDetail = errorDetail;
	}

	public String getErrorDetail() {
		return this.errorDetail;
	}

	public Status getRespStatus() {
		return respStatus;
	}

	public void setRespStatus(Status respStatus) {
		this.respStatus = respStatus;
	}

	public Map<String, Object> getAdditionalHeaders() {
		return additionalHeaders;
	}

	@Override
	public String toString() {
		// Lists code, type, detail and field details but not the status or headers; when there are
		// no field details, "null" is appended.
		StringBuffer sb = new StringBuffer("WSException::");
		sb.append("\n ErrorCode: ").append(getErrorCode());
		sb.append("\n ErrorType: ").append(getErrorType());
		sb.append("\n ErrorDetail: ").append(getErrorDetail());
		sb.append("\n ErrorFieldDetail: ").append(errorFieldDetails);

		return sb.toString();
	}

	public ErrorFieldDetails getErrorFieldDetails() {
		return errorFieldDetails;
	}

	public void setErrorFieldDetails(ErrorFieldDetails errorFieldDetails) {
		this.errorFieldDetails = errorFieldDetails;
	}

	
}
