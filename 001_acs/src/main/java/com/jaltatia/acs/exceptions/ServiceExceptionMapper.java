/*
 * Builds the response from the exception's status, copies any extra headers onto it and wraps the
 * exception in ErrorBody. The JSON serialiser then reads ErrorBody's four getters as the fields of
 * the body.
 */
package com.jaltatia.acs.exceptions;

import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Turns a {@link WSException} into the error response of the ACS REST services: its status, its
 * additional headers (e.g. Retry-After) and a JSON body with errorCode, errorType, errorDetail
 * and the offending field when there is one.
 */
@Provider
public class ServiceExceptionMapper implements ExceptionMapper<WSException> {

	@Override
	public Response toResponse(WSException exception) {
		Response.ResponseBuilder builder = Response.status(exception.getRespStatus())
				.type(MediaType.APPLICATION_JSON_TYPE).entity(new ErrorBody(exception));
		Map<String, Object> headers = exception.getAdditionalHeaders();
		// Null means no extra headers; otherwise each entry becomes one header on the builder
		// before build is called.
		if (headers != null) {
			for (Map.Entry<String, Object> header : headers.entrySet()) {
				builder.header(header.getKey(), header.getValue());
			}
		}
		return builder.build();
	}

	/** The JSON body of an error response. */
	public static final class ErrorBody {
		/**
		 * Holds the exception itself rather than copies of its values, so each getter reads the
		 * current value when the body is serialised.
		 */
		private final WSException exception;

		ErrorBody(WSException exception) {
			this.exception = exception;
		}

		public String getErrorCode() {
			return exception.getErrorCode();
		}

		public String getErrorType() {
			return exception.getErrorType();
		}

		public String getErrorDetail() {
			return exception.getErrorDetail();
		}

		public ErrorFieldDetails getErrorFieldDetails() {
			return exception.getErrorFieldDetails();
		}
	}
}
