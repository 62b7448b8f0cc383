/*
 * Moves a request's work off the container thread. The resource builds this object and calls
 * execute, which queues process on a shared fixed pool; process then calls the GetResource and
 * resumes the AsyncResponse with either the built response or the caught exception.
 */
package com.jaltatia.acs.common;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Runs a GetResource on the ACS request pool and resumes the suspended request with its entity,
 * in the first concrete media type the client accepts (JSON when it accepts anything), or with
 * the WSException it failed with (mapped to the error response by the exception mapper).
 */
public class RequestProcessor {

	private static final Logger LOGGER = LoggerManager.getLogger(RequestProcessor.class.getName());
	/**
	 * Sized once at class load, 16 threads by default. All processors share this pool, and extra
	 * tasks wait in its unbounded queue.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(
			Integer.getInteger("com.jaltatia.acs.request.threads", 16), new AcsThreadFactory("ACS-Request"));

	private final GetResource resource;
	private final AsyncResponse asyncResponse;
	private final List<MediaType> acceptableMediaTypes;

	public RequestProcessor(GetResource resource, AsyncResponse asyncResponse, List<MediaType> acceptableMediaTypes) {
		this.resource = resource;
		this.asyncResponse = asyncResponse;
		this.acceptableMediaTypes = acceptableMediaTypes;
	}

	public void execute() {
		POOL.execute(this::process);
	}

	private void process() {
		try {
			Object entity = resource.processRequest();
			asyncResponse.resume(Response.ok(entity, responseType()).build());
		} catch (WSException e) {
			asyncResponse.resume(e);
		} catch (RuntimeException e) {
			// Unexpected runtime failures are logged before the request is resumed, while an
			// expected WSException is resumed without logging.
			LOGGER.logException(e, "Request processing failed");
			asyncResponse.resume(e);
		}
	}

	private MediaType responseType() {
		if (acceptableMediaTypes != null) {
			for (MediaType type : acceptableMediaTypes) {
				if (!type.isWildcardType() && !type.isWildcardSubtype()) {
					return type;
				}
			}
		}
		return MediaType.APPLICATION_JSON_TYPE;
	}
}
