/*
 * Wraps the Spaces server's REST API for company info, licenses, user sync and user listing. Each
 * request method first obtains an HTTP factory from createHTTPServerCommunicationFactory, which
 * refuses to connect if the certificate revocation store marks the server's certificate as
 * invalid. It then builds an https URL from the configured URI and performs a GET, POST or DELETE.
 * A ServerCommunicationException raises an alarm on the static SpacesAlarm, keyed by company id
 * and an operation label, and a successful call clears that same alarm. syncUsers returns a
 * transaction id that callers then pass to getSyncUsersStatusByTransId to poll the outcome.
 */
package com.jaltatia.acs.services.zangcfg.client;

import com.jaltatia.acs.constants.SpacesConstants;
import com.jaltatia.acs.datalayer.common.SpacesUserDeallocateLicenseInfo;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.ZangConfCompanyData;
import com.jaltatia.acs.messages.ZangConfCompanyInfo;
import com.jaltatia.acs.services.zangcfg.common.SpacesAllocateLicenseUserPayload;
import com.jaltatia.acs.services.zangcfg.common.SpacesSyncUsersReqPayload;
import com.jaltatia.acs.services.zangcfg.core.SpacesAlarm;
import com.jaltatia.acs.services.zangcfg.messages.SpacesAllocateLicenseResponse;
import com.jaltatia.acs.services.zangcfg.messages.SpacesCompanyLicenseData;
import com.jaltatia.acs.services.zangcfg.messages.SpacesCompanyLicenseInfo;
import com.jaltatia.acs.services.zangcfg.messages.SpacesGetUserData;
import com.jaltatia.acs.services.zangcfg.messages.SpacesGetUserLicense;
import com.jaltatia.acs.services.zangcfg.messages.SpacesGetUsersResponse;
import com.jaltatia.acs.services.zangcfg.messages.SpacesSyncUsersStatusByTransId;
import com.jaltatia.acs.services.zangcfg.messages.SpacesSyncUsersTransIdInfo;
import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.certrevocation.dao.CertRevocationStoreHolder;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.SpacesSyncForceStopStatus;
import com.jaltatia.cas.common.dto.CertificateRevocationServerDto;
import com.jaltatia.cas.common.exception.SpacesSyncStopException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.ServerCommunicationDeleter;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationFactory;
import com.jaltatia.cas.servercommunication.ServerCommunicationGetter;
import com.jaltatia.cas.servercommunication.ServerCommunicationPoster;
import com.jaltatia.cas.servercommunication.http.HTTPServerCommunicationFactory;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.JsonObjectConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds no instance fields, so every instance shares the static logger, alarm and component name.
 */
public class SpacesRESTClient {

	private static final Logger LOGGER = LoggerManager.getLogger(SpacesRESTClient.class.getName());
	/**
	 * Shared by all instances, so an alarm raised through one client can be cleared by a later
	 * success from another with the same company id and label.
	 */
	private static SpacesAlarm spacesAlarm = new SpacesAlarm();
	/**
	 * Read once during class initialization, so the revocation store must be reachable when this
	 * class is first used; an exception here makes class initialization fail.
	 */
	private static final String SPACES_COMPONENT = CertRevocationStoreHolder.getCertificateRevocationStore()
			.getSpacesComponent();

	/**
	 * Exposes the shared alarm so other code raises and clears it on the same instance.
	 */
	public static SpacesAlarm getSpacesAlarm() {
		return spacesAlarm;
	}

	/**
	 * Builds a new factory on every call, with an authorization string of the form "api_key
	 * key:secret" taken from the configuration.
	 */
	public ServerCommunicationFactory createHTTPServerCommunicationFactory(ZangConfiguration details)
			throws CEException {
		// Refuse to connect when the Spaces certificate is known to be revoked or invalid
		try {
			// A null result means no revocation record exists for this component and URI, and the
			// connection proceeds.
			CertificateRevocationServerDto certRevDetails = CertRevocationStoreHolder.getCertificateRevocationStore()
					.getByServerAndServerFqdn(SPACES_COMPONENT, details.getZangURI());
			if (certRevDetails != null && certRevDetails.isCertNotValid()) {
				CEException ceexp = new CEException(Error_CE.ERROR_CE_6000018, "Spaces Cert is revoked OR not valid ",
						new ServerCommunicationException(" Could not connect as Spaces "
								+ "Certificate is revoked or not valid."));
				LOGGER.logException(ceexp);
				throw ceexp;
			}
		} catch (CommonDataStoreException e) {
			// A store read failure is only logged and the factory is still returned; only a record
			// that reports the certificate as invalid blocks the connection.
			LOGGER.logException(e, "Unable to fetch Spaces Cert Revocation Status", e.getMessage());
		}
		return new HTTPServerCommunicationFactory(CasOAMStoresHolder.getConfigurationStore().getHostnameVerifier(),
				"api_key " + details.getZangAPIKey() + ":" + details.getZangAPIKeySecret(), true);
	}

	public ZangConfCompanyData getSpacesConfCompanyInfo(ZangConfiguration details) throws CEException {
		ServerCommunicationFactory factory = createHTTPServerCommunicationFactory(details);

		ServerCommunicationGetter<ZangConfCompanyInfo> getter = factory.getGetter(
				"https://" + details.getZangURI() + "/api/1.0/users/self/companies/admin",
				ZangConfCompanyInfo.class);
		try {
			ZangConfCompanyInfo compDetails = getter.get();
			if (compDetails == null || compDetails.getData() == null) {
				// This CEException is not a ServerCommunicationException, so it passes the catch
				// below and neither raises nor clears the alarm.
				LOGGER.logBuilderError(
						"Invalid response from the Spaces server for company info. Check the Spaces admin page.");
				throw new CEException(Error_CE.ERROR_CE_6000010,
						"Invalid response. Please check the Spaces admin page.");
			}
			// Clear any alarm if it exists
			spacesAlarm.clearAlarm(details.getCompanyId(), "GetSpacesConfCompanyInfo");
			return compDetails.getData();
		} catch (ServerCommunicationException e) {
			// raiseAlarm returns the exception to throw, so the caller receives it while the alarm
			// is recorded under the label "GetSpacesConfCompanyInfo".
			throw spacesAlarm.raiseAlarm(e, details.getCompanyId(),
					"GetSpacesConfCompanyInfo");
		}
	}

	public SpacesCompanyLicenseData getCompanyLicenseInfo(ZangConfiguration details) throws CEException {
		ServerCommunicationFactory factory = createHTTPServerCommunicationFactory(details);

		// The query limits the listing to licenses of product type zangspaces for the configured
		// company.
		ServerCommunicationGetter<SpacesCompanyLicenseInfo> getter = factory
				.getGetter("https://" + details.getZangURI() + "/api/1.0/companies/"
						+ details.getCompanyId() + "/"
						+ "licenses" + "?product_type=zangspaces",
						SpacesCompanyLicenseInfo.class);
		try {
			SpacesCompanyLicenseInfo compLicenseDetails = getter.get();
			// A missing response body is an error, but a body without data counts as a company
			// with no licenses.
			if (compLicenseDetails == null || compLicenseDetails.getData() == null) {
				if (compLicenseDetails == null) {
					LOGGER.logBuilderError(
							"Invalid response from the Spaces server. Check the Spaces admin page.");
					throw new CEException(Error_CE.ERROR_CE_6000009,
							"Invalid response. Please check the Spaces admin page.");
				} else {

					LOGGER.logBuilderError(
							"No license information for the given company in the Spaces server. Company id: ",
							details.getCompanyId());
					// Clear any alarm if it exists
					spacesAlarm.clearAlarm(details.getCompanyId(), "GetCompanyLicenseInfo");
					// Returns an empty data object rather than null, so callers can read it
					// without a null check.
					return new SpacesCompanyLicenseData();
				}
			}
			// Clear any alarm if it exists
			spacesAlarm.clearAlarm(details.getCompanyId(), "GetCompanyLicenseInfo");
			return compLicenseDetails.getData();
		} catch (ServerCommunicationException e) {
			throw spacesAlarm.raiseAlarm(e, details.getCompanyId(), "GetCompanyLicenseInfo");
		}
	}

	public SpacesSyncUsersTransIdInfo syncUsers(ZangConfiguration details, SpacesSyncUsersReqPayload users)
			throws CEException {
		ServerCommunicationFactory factory = createHTTPServerCommunicationFactory(details);

		ServerCommunicationPoster<String, SpacesSyncUsersTransIdInfo> setter = factory
				.getPoster("https://" + details.getZangURI() + "/api/1.0/webhooks/sync_users?role=aads",
						String.class, SpacesSyncUsersTransIdInfo.class);
		try {
			// Convert the SpacesSyncUsersPayload to JSON
			String usersJsonFormat = JsonObjectConverter.toJson(users, true);
			SpacesSyncUsersTransIdInfo spacesSyncUsersInfo = setter.post(usersJsonFormat);
			// The transaction id is required because it is the only handle for polling the sync
			// result through getSyncUsersStatusByTransId.
			if (spacesSyncUsersInfo == null || spacesSyncUsersInfo.getTransactionId() == null) {
				LOGGER.logBuilderError(
						"Spaces sync users response and could not find the transaction id in the response");
				throw new CEException(Error_CE.ERROR_CE_6000002, "There is no transaction id value in the response");
			} else {
				// Clear any alarm if it exists
				spacesAlarm.clearAlarm(details.getCompanyId(), "SyncUsers");
				return spacesSyncUsersInfo;
			}
		} catch (ServerCommunicationException e) {
			throw spacesAlarm.raiseAlarm(e, details.getCompanyId(), "SyncUsers");
		} catch (IOException e) {
			throw new CEException(Error_CE.Error_CE_9002, "Sync users request payload json conversion issue", e);
		}
	}

	/**
	 * The companyId argument goes into the URL, while the alarm is keyed by the configuration's
	 * company id; the two values are independent.
	 */
	public SpacesAllocateLicenseResponse updateUserLicenses(ZangConfiguration configuration, String companyId,
			String licenseId, String serviceType, List<SpacesAllocateLicenseUserPayload> users) throws CEException {
		SpacesAllocateLicenseResponse response = null;
		ServerCommunicationFactory factory = createHTTPServerCommunicationFactory(configuration);
		ServerCommunicationPoster<String, SpacesAllocateLicenseResponse> setter = factory
				.getPoster("https://" + configuration.getZangURI() + "/api/1.0/companies/"
						+ companyId + "/"
						+ "licenses/" + licenseId
						+ "/allocate_manually" + "?services=" + serviceType,
						String.class, SpacesAllocateLicenseResponse.class);
		try {
			// Convert the SpacesAllocateLicenseUserPayload to JSON
			String payloadJson = JsonObjectConverter.toJson(users, false);
			// The response is returned as received, including null, with no validation of its
			// content.
			response = setter.post(payloadJson);
		} catch (ServerCommunicationException e) {
			throw spacesAlarm.raiseAlarm(e, configuration.getCompanyId(), "UpdateUserLicenses");
		} catch (IOException e) {
			throw new CEException(Error_CE.Error_CE_9002, "Update user license request payload json conversion issue found...", e);
		}
		// Clear any alarm if it exists
		spacesAlarm.clearAlarm(configuration.getCompanyId(), "UpdateUserLicenses");
		return response;
	}

	public SpacesSyncUsersStatusByTransId getSyncUsersStatusByTransId(ZangConfiguration details, String transId)
			throws CEException {
		ServerCommunicationFactory factory = createHTTPServerCommunicationFactory(details);
		// Uses the same sync_users endpoint as syncUsers, with the transaction id passed as the
		// tranid query parameter.
		ServerCommunicationGetter<SpacesSyncUsersStatusByTransId> getter = factory
				.getGetter(
						"https://" + details.getZangURI() + "/api/1.0/webhooks/sync_users?role=aads&tranid="
								+ transId,
						SpacesSyncUsersStatusByTransId.class);
		try {
			SpacesSyncUsersStatusByTransId transIdUsersStatus = getter.get();
			if (transIdUsersStatus == null) {
				LOGGER.logBuilderError("No transaction status response received for the transaction id ", transId);
				throw new CEException(Error_CE.ERROR_CE_6000003,
						"transaction status response received for transaction id " + transId);
			} else {
				// Clear any alarm if it exists
				spacesAlarm.clearAlarm(details.getCompanyId(), "GetSyncUsersStatusByTransId");
				return transIdUsersStatus;
			}
		} catch (ServerCommunicationException e) {
			throw spacesAlarm.raiseAlarm(e, details.getCompanyId(),
					"GetSyncUsersStatusByTransId");
		}
	}

	public boolean deallocateUserLicense(ZangConfiguration details,
			SpacesUserDeallocateLicenseInfo deallocateLicenseInfo) throws CEException {
		ServerCommunicationFactory factory = createHTTPServerCommunicationFactory(details);

		// The path combines the old license id, the user id and the service type, so all three
		// must be set on the info object.
		ServerCommunicationDeleter deleter = factory
				.getDeleter("https://" + details.getZangURI() + "/api/1.0/licenses/instances/"
						+ deallocateLicenseInfo.getOld_license_id() + "/" + "obtained" + "/"
						+ deallocateLicenseInfo.getUser_id() + "/" + deallocateLicenseInfo.getService_type());
		try {
			deleter.delete();
		} catch (ServerCommunicationException e) {
			throw spacesAlarm.raiseAlarm(e, details.getCompanyId(),
					"DeallocateUserLicense");
		}
		// Clear any alarm if it exists
		spacesAlarm.clearAlarm(details.getCompanyId(), "DeallocateUserLicense");
		// Returns true whenever the delete call did not throw; failures reach the caller only as
		// exceptions.
		return true;
	}

	public SpacesGetUsersResponse getAllUsersFromCompany(ZangConfiguration details)
			throws CEException, SpacesSyncStopException {
		ServerCommunicationFactory factory = createHTTPServerCommunicationFactory(details);

		SpacesGetUsersResponse getUsersRep = null;
		SpacesGetUsersResponse pageUsersRep = null;
		List<SpacesGetUserData> allUsersData = new ArrayList<SpacesGetUserData>();
		List<SpacesGetUserData> filteredUsersData = new ArrayList<SpacesGetUserData>();

		// Starts at page 0 with page size GETUSERS_PAGESIZE_LIMIT; later pages use the
		// server-provided next URL.
		String serverURI = "https://" + details.getZangURI() + "/api/1.0/companies/"
				+ details.getCompanyId() + "/users/?page=" + 0
				+ "&size=" + SpacesConstants.GETUSERS_PAGESIZE_LIMIT;
		// Follow the paged results until the server returns no next URL
		do {
			// Checked before each page request, so a stop request takes effect between pages and
			// discards the users collected so far.
			if(SpacesSyncForceStopStatus.isSpacesSyncForceStopTriggered()) {
				LOGGER.logBuilderWarn("Spaces sync stop is triggered so skipping updating spaces license");
				throw new SpacesSyncStopException();
			}
			ServerCommunicationGetter<SpacesGetUsersResponse> getter = factory.getGetter(serverURI,
					SpacesGetUsersResponse.class);
			try {
				pageUsersRep = getter.get();
				if (pageUsersRep != null) {
					// getNextUrl must not be null here; an empty string marks the last page.
					if (!pageUsersRep.getNextUrl().isEmpty()) {
						// The next URL is a server-relative path, so it is prefixed with the
						// scheme and configured host.
						serverURI = "https://" + details.getZangURI() + pageUsersRep.getNextUrl();
					}
					if (getUsersRep == null) {
						// The first page is cloned to carry the response's other fields. Users
						// from every page are collected in allUsersData, which replaces the
						// clone's list from the second page on.
						getUsersRep = (SpacesGetUsersResponse) pageUsersRep.clone();
						allUsersData.addAll(pageUsersRep.getUsersData());
					} else {
						// With pages of 100, 100 and 40 users, allUsersData holds 100, then 200,
						// then 240 entries, and the response points to this list from the second
						// page on.
						allUsersData.addAll(pageUsersRep.getUsersData());
						getUsersRep.setUsersData(allUsersData);
					}
					// Values from the latest page overwrite the earlier ones, so the result ends
					// with an empty next URL and the last page number.
					getUsersRep.setNextUrl(pageUsersRep.getNextUrl());
					getUsersRep.setCurrentPage(pageUsersRep.getCurrentPage());
					getUsersRep.setTotal(pageUsersRep.getTotal());
				}
			} catch (ServerCommunicationException e) {
				throw spacesAlarm.raiseAlarm(e, details.getCompanyId(),
						"GetAllUsersFromCompany");
			} catch (CloneNotSupportedException e) {
				throw new CEException(Error_CE.ERROR_CE_6000006, "due to clone issue", e);
			}
		} while (pageUsersRep != null && !pageUsersRep.getNextUrl().isEmpty());
		// Only a null response on the very first page leaves getUsersRep unset.
		if (getUsersRep == null) {
			LOGGER.logBuilderError("Not a valid response from the get users API");
			throw new CEException(Error_CE.ERROR_CE_6000005, "Not a valid response from the get users API");
		} else {
			// update getSpacesUserData with only zangspaces license from the All
			// licenses of the users
			for (SpacesGetUserData getUserData : getUsersRep.getUsersData()) {
				filteredUsersData.add(getUserData);
				List<SpacesGetUserLicense> licenses = new ArrayList<SpacesGetUserLicense>();
				for (SpacesGetUserLicense getLicense : getUserData.getLicenses()) {
					if (getLicense.getLicenseProductType().equals("zangspaces")) {
						licenses.add(getLicense);
						getUserData.setLicenses(licenses);
					}
				}
				getUserData.setLicenses(licenses);
			}
			// filteredUsersData holds the same user objects in the same order as before, now with
			// their licenses filtered.
			getUsersRep.setUsersData(filteredUsersData);
			// Clear any alarm if it exists
			spacesAlarm.clearAlarm(details.getCompanyId(), "GetAllUsersFromCompany");
			return getUsersRep;
		}
	}

	/**
	 * Fetches one user by Spaces user id and applies the same zangspaces filter as
	 * getAllUsersFromCompany.
	 */
	public SpacesGetUserData getUserInformation(String zangUserId, ZangConfiguration details) throws CEException {
		ServerCommunicationFactory factory = createHTTPServerCommunicationFactory(details);
		ServerCommunicationGetter<SpacesGetUserData> getter = factory
				.getGetter(
						"https://" + details.getZangURI() + "/api/1.0/user/" + zangUserId,
						SpacesGetUserData.class);
		try {
			SpacesGetUserData userInfo = getter.get();
			if (userInfo == null) {
				LOGGER.logBuilderError("No user information received from Spaces for user Id : ", zangUserId);
				throw new CEException(Error_CE.ERROR_CE_6000007, "No user information found for userId : " + zangUserId);
			} else {
				// Clear any alarm if it exists
				spacesAlarm.clearAlarm(details.getCompanyId(), "GetUserInformation");
				List<SpacesGetUserLicense> userLicenses = userInfo.getLicenses();
				// A null or empty license list is left unchanged; the lambda compares with the
				// constant first, so a null product type is dropped without throwing.
				if (CommonUtils.isCollectionNotNullOrEmpty(userLicenses)) {
					List<SpacesGetUserLicense> filteredLicenses = userLicenses.stream()
							.filter(l -> "zangspaces".equals(l.getLicenseProductType()))
							.collect(Collectors.toList());
					userInfo.setLicenses(filteredLicenses);
				}
				return userInfo;
			}
		} catch (ServerCommunicationException e) {
			throw spacesAlarm.raiseAlarm(e, details.getCompanyId(), "GetUserInformation");
		}
	}
}
