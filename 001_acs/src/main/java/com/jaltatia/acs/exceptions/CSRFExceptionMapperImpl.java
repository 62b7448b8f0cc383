/*
 * Answers a failed CSRF check by wrapping the reason in a WSException and passing it to
 * ServiceExceptionMapper. CSRF failures therefore get the same JSON body and headers as other
 * service errors.
 */
package com.jaltatia.acs.exceptions;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.cas.common.csrf.exception.CSRFExceptionInterface;

/**
 * The ACS answer to a request that failed the CSRF validation: 403 with ERROR_CE_403000001.
 */
public class CSRFExceptionMapperImpl implements CSRFExceptionInterface {

	private final ServiceExceptionMapper mapper = new ServiceExceptionMapper();

	@Override
	public Response toCSRFErrorResponse(String reason) {
		return mapper.toResponse(new WSException(Status.FORBIDDEN, Error_CE.ERROR_CE_403000001, reason));
	}
}
