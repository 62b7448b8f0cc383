package com.jaltatia.acs.services.directory.rest.ws.resource;

import com.jaltatia.acs.audit.perf.ACSPerfPeg;
import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.common.GetResource;
import com.jaltatia.acs.common.RequestProcessor;
import com.jaltatia.acs.constants.DConst;
import com.jaltatia.acs.datalayer.helper.AADSServiceStatusChecker;
import com.jaltatia.acs.enums.AcsServices;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.overload.OverloadControllerService;
import com.jaltatia.acs.services.directory.core.DirectoryService;
import com.jaltatia.acs.services.directory.core.utils.DirectoryUtils;
import com.jaltatia.acs.services.directory.rest.ws.message.SearchRequest;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.Suspended;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

/**
 * The DirectoryResource class to abstract the API for the Directory service to support resource requests from the Client.
 * <p>
 * This implementation of the Directory resource provides APIs requested directly from the client to search entries in the Directory server with
 * various resource strings passed from client.
 * </p>
 * 
 */
@Path("resources/directory/")
public class DirectoryResource {

	/**
	 * The Logging framework for this class
	 */
	private static final Logger LOGGER = LoggerManager.getLogger(DirectoryResource.class.getName());

	/** The quality factor 1.0 media type suffix. */
	private static final String Q_10 = "; q=1.0";

	/** The quality factor 0.9 media type suffix. */
	private static final String Q_09 = "; q=0.9";

	/** The quality factor 0.2 media type suffix. */
	private static final String Q_02 = "; q=0.2";

	/** The quality factor 0.1 media type suffix. */
	private static final String Q_01 = "; q=0.1";

	/** The Constant RESPONSE_TIME_THRESHOLD_IN_MILLISECONDS represents the response time in milliseconds. */
	private static final long RESPONSE_TIME_THRESHOLD_IN_MILLISECONDS = 500;

	private static String smgrSyncStatus = null;

	public static final String IN_PROGRESS = "IN_PROGRESS";
	
	/** The headers. */
	@Context
	private HttpHeaders headers;

	/**
	 * The AcsPerfPeg instance.
	 */
	private ACSPerfPeg acsPerfPeg;
	private final OverloadControllerService overloadControllerService;

	/**
	 * The Directory Resource constructor.
	 * 
	 * @param directoryService
	 *            the directory service
	 * @param acsPerfPeg
	 *            the acs perf peg
	 * @param headers
	 *            the headers
	 * @param overloadControllerService
	 *            the overload controller service
	 */
	@Inject
	public DirectoryResource(@Context DirectoryService directoryService, @Context ACSPerfPeg acsPerfPeg,
			@Context HttpHeaders headers, @Context OverloadControllerService overloadControllerService) {
		this.acsPerfPeg = acsPerfPeg;
		this.headers = headers;
		this.overloadControllerService = overloadControllerService;
	}

	

	/**
	 * This method handles the POST request for directory search.
	 * 
	 * @param searchRequest
	 *            contains the details of the incoming search request.
	 * @param asyncResponse
	 *            the AsyncResponse instance to process the request asynchronously.
	 * @throws WSException
	 *             the WSException instance containing the Error_CE
	 */

	@POST
	@Produces({ "application/vnd.jaltatia.acs.directory.v1+json" + Q_10, "application/json" + Q_09,
			"application/vnd.jaltatia.acs.error.v1+json", "application/vnd.jaltatia.acs.directory.v1+xml" + Q_02,
			"application/xml" + Q_01, "application/vnd.jaltatia.acs.error.v1+xml" })
	public void searchDirectory(SearchRequest searchRequest, @Suspended final AsyncResponse asyncResponse)
			throws WSException {

		LOGGER.logBuilderFiner("Start: searchDirectory - searchRequest - ", searchRequest);
		LOGGER.logBuilderFiner("Checking if AADS is ready for processing request ");
		AADSServiceStatusChecker.getInstance().checkIfAADSIsReady();

		// The overload check comes after the readiness check and before any validation work is
		// done for the request.
		if (overloadControllerService.isOverloaded(AcsServices.DIRECTORY_SERVICE_SEARCH_DIR)) {
			LOGGER.logBuilderFiner("DIRECTORY_SERVICE_SEARCH_DIR Service Overloaded . Returning 503");
			// Service is overloaded so reject the request now
			AADSUtils.handleOverLoadCondition();
		}
		final List<String> errorValues = new ArrayList<>();
		boolean onlyEmailSearch = false;
		// Input criteria are validated first. Messages collected in errorValues travel with the
		// request into the search, together with the otherThanEmail flag returned here.
		boolean otherThanEmail = DirectoryUtils.validateInputCriteria(searchRequest, errorValues);
		LOGGER.logBuilderFiner("Other than email criteria is present ", otherThanEmail);
		// A request failing this check is counted as invalid and rejected with 400, pointing at
		// CorrelationId.
		if (!DirectoryUtils.validateRequest(searchRequest)) {
			this.acsPerfPeg.pegDirectorySearchRequestInvalid();
			throw new WSException(
					Response.Status.BAD_REQUEST,
					Error_CE.ERROR_CE_400000025,
					"Invalid request: Please ensure that correlationId is a unique non-empty value",
					AADSUtils.prepareErrorFieldDetails("SEARCH_DIRECTORY", "CorrelationId", null, null));
		}

		// A search needs both a non-empty directory list and non-empty server configurations.
		// Otherwise the request fails with 500 before any search runs.
		if (!CommonUtils
				.isCollectionNullOrEmpty(DirectoryInfraProvider.getInstance().getDirectoryList())
				&& !CommonUtils.isCollectionNullOrEmpty(DirectoryInfraProvider.getInstance()
						.getServerConfigurations())) {
			LOGGER.logBuilderFine("Creating new directory service ...");
			// The service is looked up from the application context on each request.
			final DirectoryService directoryService = (DirectoryService) AcsContext
					.getBean("directoryService");
			final GetResource resource = new SearchDirectoryResource(directoryService, searchRequest,
					onlyEmailSearch, this.acsPerfPeg, errorValues, otherThanEmail);
			// The Accept header's media types are passed on so the processor can pick the response
			// format.
			final RequestProcessor processor = new RequestProcessor(resource, asyncResponse,
					headers.getAcceptableMediaTypes());

			processor.execute();
		} else {
			throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_5000005,
					"Invalid request: No LDAP configuration found..");
		}
		LOGGER.finer("End: searchDirectory");
	}

	/**
	 * A class to perform the directory search of an incoming request.
	 * <p>
	 * The SearchDirectoryResource class is implemented as a GetResource and is passed to the RequestProcessor for execution
	 * </p>
	 * 
	 * 
	 */
	protected static class SearchDirectoryResource implements GetResource {
		/** The directory service instance. */
		private final DirectoryService directoryService;

		/** The search request instance. */
		private final SearchRequest searchRequest;

		/** The AcsPerfPeg instance. */
		private final ACSPerfPeg acsPerfPeg;

		private boolean otherThanEmail;

		private final List<String> errorValues;

		/**
		 * Instantiates a new directory Search resource.
		 * 
		 * @param directoryService
		 *            the directory service instance
		 * @param searchRequest
		 *            the search request instance
		 * @param singleUserSearch
		 *            the single user search value, not used
		 * @param acsPerfPeg
		 *            the AcsPerfPeg instance
		 * @param errorValues
		 *            the error values collected while validating the input criteria
		 * @param otherThanEmail
		 *            whether criteria other than email are present
		 */
		public SearchDirectoryResource(final DirectoryService directoryService, final SearchRequest searchRequest,
				boolean singleUserSearch, final ACSPerfPeg acsPerfPeg, final List<String> errorValues,
				boolean otherThanEmail) {
			this.directoryService = directoryService;
			this.searchRequest = searchRequest;

			this.acsPerfPeg = acsPerfPeg;
			this.errorValues = errorValues;
			this.otherThanEmail = otherThanEmail;
		}

		/**
		 * Runs the search and pegs the performance counters.
		 */
		public Object processRequest() throws WSException {
			Object result = null;

			// Wall-clock milliseconds. Only the search call and the code after it are timed, not
			// the validation in searchDirectory.
			long startTime = System.currentTimeMillis();

			try {
				// A CEException is counted as a failed search and rethrown as 500, keeping its
				// message and cause. On that path, no time or success counters are pegged.
				result = directoryService.search(searchRequest, errorValues, otherThanEmail);
			} catch (CEException e) {
				this.acsPerfPeg.pegDirectorySearchRequestFailed();
				throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_3000009, e.getMessage(),
						e);
			}

			long respTime = System.currentTimeMillis() - startTime;
			// Only a time strictly above the threshold is counted. A time exactly equal to it is
			// not.
			if (respTime > DConst.DIR_SEARCH_RESPONSE_THRESHHOLD) {
				this.acsPerfPeg.pegSearchRequestProcessTimeAboveThreshold();
			}

			LOGGER.logBuilderFine("AcsPerfPeg : ", this.acsPerfPeg, " respTime : ", respTime, " StartTime : ",
					startTime);
			this.acsPerfPeg.pegSearchRequestProcessTime(respTime);
			this.acsPerfPeg.pegDirectorySearchRequestSuccess();

			return result;
		}

	}

}
