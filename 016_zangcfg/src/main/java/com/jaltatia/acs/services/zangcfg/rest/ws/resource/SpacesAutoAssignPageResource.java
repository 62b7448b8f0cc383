/*
 * A REST resource for the Spaces auto-assign page, where every endpoint gets its service through
 * getSpacesManagementService. The GET at the root builds one details object for the first
 * configured company, with its license, languages, time zones, stored page info and sync-repeat
 * flag. It can also persist a default page record when none exists. POST creates the page record's
 * delete flag only when no record exists, and PUT changes it only on an existing record; both
 * refuse while the stored status is IN_PROGRESS. The /syncstatus GET reports whether any of four
 * Spaces or LDAP processes is running, and CEException failures become WSException with status
 * 500.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.resource;

import com.jaltatia.acs.datalayer.common.SpacesAutoAssignPageInfo;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.messages.SpacesConfLicenseInfo;
import com.jaltatia.acs.messages.SpacesConfLicenseServiceType;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.core.SpacesManagementService;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpaceAutoAssignPageReqDTO;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesAutoAssignLanguageDTO;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesAutoAssignPageDetailsDTO;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesAutoAssignPageInfoDTO;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesConfLicenseInfoDTO;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesConfLicenseServiceTypeDTO;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * ADS backend service for reading and updating Spaces auto assign page configuration
 *
 */
@Path("admin/resources/spacesautoassign/page")
@Produces(value = { "application/vnd.jaltatia.ads.spacesautoassign.pagedetails.v1+json; q=1.0", "application/json; q=0.9",
		"application/vnd.jaltatia.ads.error.v1+json" })
@RolesAllowed(value = { "ADMIN", "AUDITOR", "SERVICEADMIN", "SERVICEMAINTENANCE" })
public class SpacesAutoAssignPageResource {

	private static final Logger LOGGER = LoggerManager.getLogger(SpacesAutoAssignPageResource.class.getName());
	
	// Key of the single entry in the GET response map, so the JSON body looks like {"data":
	// {...page details...}}.
	static final String DATA_NODE = "data";
	
	// Each call fetches the service again from SpacesCfgServiceContext, and all four endpoints go
	// through this method instead of holding their own reference.
	SpacesManagementService getSpacesManagementService() {
		return SpacesCfgServiceContext.getSpacesManagementService();
	}
	
	/**
	 * The REST API to fetch spaces auto assign page information	
	 * 
	 * @return Returns Response JSON containing spaces auto assign page information
	 * @throws WSException If any unhandled System error
	 */	
	@GET
	public Response getAutoAssignSpacesCfgDetails() throws WSException {
		LOGGER.finest("getAutoAssignSpacesCfgDetails invoked");
		// Holds only the DATA_NODE entry; pageDet is filled in the try block and added after it,
		// so a CEException means nothing is returned.
		Map<String, SpacesAutoAssignPageDetailsDTO> pageDetails = new HashMap<>();
		SpacesAutoAssignPageDetailsDTO pageDet = new SpacesAutoAssignPageDetailsDTO();
		try {
			String companyId = null;
			Map<String, String> spaceCompanies = getSpacesManagementService().getConfiguredCompanies();
			// With no configured company, the client gets explicit empty lists rather than nulls,
			// while company id, name and page info stay unset.
			if (CommonUtils.isAnyMapNullOrEmpty(spaceCompanies)) {				
				pageDet.setSpacesConfigured(false);
				pageDet.setTimezone(new ArrayList<>());
				pageDet.setLanguages(new ArrayList<>());
				pageDet.setLicenseInfo(new ArrayList<>());				
			} else {
				// Picks the first key in the returned map's iteration order, so with several
				// companies the choice depends on the map implementation the service returns.
				companyId = spaceCompanies.keySet().stream().findFirst().get();				
				pageDet.setCompanyId(spaceCompanies.keySet().stream().findFirst().get());
				// The name comes from values() while the id comes from keySet(); for standard JDK
				// maps both views iterate in the same order, so the two belong to the same entry.
				pageDet.setCompanyName(spaceCompanies.values().stream().findFirst().get());
				
				ZangConfiguration zangConfDetails = getSpacesManagementService().getZangDetailsForCompany(companyId);
				pageDet.setSpacesEnabledIntegration(zangConfDetails.isEnableZangIntegration());
				pageDet.setSpacesConfigured(true);
				
				getSpacesManagementService().getCompanyLicensesInfoFromSpaces(zangConfDetails);
				// A null result leaves the license list empty rather than null, so the client
				// always receives a list.
				SpacesConfLicenseInfo confLicenseInfo = getSpacesManagementService().getCompanyLicenseInfoFromDB(companyId);
				
				List<SpacesConfLicenseInfoDTO> confLicenseInfoList = new ArrayList<>();
				if(confLicenseInfo != null) {
					SpacesConfLicenseInfoDTO licenseInfo = new SpacesConfLicenseInfoDTO();
					licenseInfo.setProductTypeId(confLicenseInfo.getProductTypeId());
					licenseInfo.setProductType(confLicenseInfo.getProductType());
					List<SpacesConfLicenseServiceTypeDTO> serviceTypeList = new ArrayList<>();					
					// Copies each license service type into its own DTO with the same five fields,
					// keeping the source order.
					for (SpacesConfLicenseServiceType serviceType : confLicenseInfo.getZangConfLicenseServType()) {
						SpacesConfLicenseServiceTypeDTO serviceTypeInfo = new SpacesConfLicenseServiceTypeDTO(serviceType.getServiceType(), serviceType.getQuantity(), serviceType.getUsed(), serviceType.getExpiration(), serviceType.getFriendlyName());
						serviceTypeList.add(serviceTypeInfo);
					}
					licenseInfo.setZangConfLicenseServType(serviceTypeList);
					confLicenseInfoList.add(licenseInfo);
				}
				pageDet.setLicenseInfo(confLicenseInfoList);
				
				Map<String, String> languages = getSpacesManagementService().getSpacesLanguagesfromDB();
				List<SpacesAutoAssignLanguageDTO> languageList = new ArrayList<>();
				// Each map entry becomes one DTO, with the key as the language name and the value
				// as its code, in the map's iteration order.
				languages.forEach((lang, code) -> {
					SpacesAutoAssignLanguageDTO language = new SpacesAutoAssignLanguageDTO();
					language.setLanguage(lang);
					language.setCode(code);
					languageList.add(language);
				});				
				pageDet.setLanguages(languageList);
				
				Map<String, String> timezones = getSpacesManagementService().getSpacesTimeZonesfromDB();
				List<String> timeZone = new ArrayList<>();
				// Only the keys are sent to the client; the mapped values are ignored.
				timezones.forEach((tzone, zone) -> {					
					timeZone.add(tzone);
				});
				pageDet.setTimezone(timeZone);
				
				SpacesAutoAssignPageInfo autoAssignPage = getSpacesManagementService().getSpacesAutoAssignPageInfo(companyId);
				SpacesAutoAssignPageInfoDTO pageInfo = null;
				// Copies the delete flag, status, status message and last sync time from the
				// stored record.
				if(autoAssignPage != null) {
					pageInfo = new SpacesAutoAssignPageInfoDTO();
					pageInfo.setIsDelUsersRemoved(autoAssignPage.isDelLdapGrpUsersRemoved());					
					pageInfo.setStatus(autoAssignPage.getStatus());
					pageInfo.setStatusMessage(autoAssignPage.getStatusMessage());
					pageInfo.setLastSyncTimestamp(autoAssignPage.getLastSyncTimestamp());
				} else {
					// A read request writes here: with no stored record, one is saved with the
					// delete flag true. The DTO then reports true and leaves status, message and
					// timestamp null.
					getSpacesManagementService().saveAutoAssignPageInfoDelete(companyId, true);
					pageInfo = new SpacesAutoAssignPageInfoDTO();
					pageInfo.setIsDelUsersRemoved(true);
				}
				pageDet.setPageInfo(pageInfo);
							
				// Any interval above zero turns repeat sync on; for example 60 gives true, and 0
				// or a negative value gives false.
				if(getSpacesManagementService().getUserSyncAuditInterval() > 0) {
					pageDet.setSyncRepeatEnabled(true);
				} else {
					pageDet.setSyncRepeatEnabled(false);
				}								
			}			
		} catch (CEException e) {
			// The CEException's error code and detail pass through unchanged inside a 500
			// response.
			LOGGER.logException(e, "Cannot retrieve auto assign page information");
			throw new WSException(Status.INTERNAL_SERVER_ERROR, e.getErrorCe(), e.getErrorDetail(), e);
		}
		pageDetails.put(DATA_NODE, pageDet);
		return Response.ok().entity(pageDetails).build();
	}
	
	/**
	 * The REST API to update the auto assign page Delete field 
	 * 
	 * @param companyId CompanyId to update autoassign DELETE parameter
	 * @param updatedParameter DELETE flag to persist in DB
	 * @return empty OK response
	 * @throws WSException If any unhandled System errorr
	 */
	@RolesAllowed(value = { "ADMIN", "SERVICEADMIN" })
	@PUT
	@Path("/spaces/companies/{companyId}") @Consumes({"application/vnd.jaltatia.ads.spacesautoassign.page.field.details.v1+json; q=1.0", "application/json; q=0.9"})
	public Response savePageInfoByCompanyId(@PathParam("companyId") String companyId, SpaceAutoAssignPageReqDTO updatedParameter) throws WSException {
		// Only ADMIN and SERVICEADMIN reach this method, because its own RolesAllowed replaces the
		// wider class-level list.
		LOGGER.finest("savePageInfoByCompanyId invoked");						
		LOGGER.logBuilderFine("savePageInfoByCompanyId companyId:",companyId," Update value",updatedParameter);				
		try {
			// PUT only modifies an existing record. A missing record gives 500 with
			// ERROR_CE_6000017, unlike POST, which creates it in that case.
			SpacesAutoAssignPageInfo autoAssignPage = getSpacesManagementService().getSpacesAutoAssignPageInfo(companyId);
			if(autoAssignPage == null) {
				throw new WSException(Status.INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_6000017, "Could not find auto assing page information for a given company id. So cannot update.");
			}else{
				// Compares against the literal "IN_PROGRESS". A null or any other status lets the
				// update proceed, and a running sync yields 400 with ERROR_CE_6000015.
				if(autoAssignPage.getStatus() != null && autoAssignPage.getStatus().equals("IN_PROGRESS")) {//If Auto assign Sync is in progress then DO NOT accept the change
					LOGGER.logBuilderError("LDAP auto assign Sync is in progress, so cannot update Delete field value");
					throw new WSException(Status.BAD_REQUEST, Error_CE.ERROR_CE_6000015, "Since LDAP auto assign Sync is in progress, cannot update.");
				}
			}
			// Reached only when a record exists and is not in progress; the request body's
			// isdelusers value becomes the new delete flag.
			getSpacesManagementService().updateAutoAssignPageDelete(companyId, updatedParameter.isIsdelusers());			
		} catch (CEException e) {
			LOGGER.logException(e, "Cannot save auto assign page information");
			throw new WSException(Status.INTERNAL_SERVER_ERROR, e.getErrorCe(), e.getErrorDetail(), e);
		}				
		return Response.ok().build();					
	}
	
	/**
	 * The REST API to check if LDAP sync or other Spaces processes are in progress
	 * 
	 * @return WS json with true or false
	 * @throws WSException If any unhandled System errorr
	 */
	@GET
	@Path("/syncstatus")	
	public Response checkOtherSyncStatus() throws WSException {
		// The response body is this bare boolean, not wrapped under DATA_NODE like the page
		// details GET.
		boolean otherProcessesRunning = false;
		try {					
			// The checks short-circuit in order: LDAP sync, Spaces sync, license assignment, then
			// view/manage records. The first true skips the remaining service calls, and any one
			// true makes the result true.
			if (getSpacesManagementService().isLDAPSyncInProgress() || getSpacesManagementService().isSpacesSyncInProgress()
					|| getSpacesManagementService().areAssignLicenseRecordsInProgress() || getSpacesManagementService().areViewManageRecordsInProgress()) {
				otherProcessesRunning = true;
			}								
		} catch (CEException e) {
			LOGGER.logException(e, "Cannot check ldap sync and Other Spaces Processes are running .");
			throw new WSException(Status.INTERNAL_SERVER_ERROR, e.getErrorCe(), e.getErrorDetail(), e);
		}
		return Response.ok().entity(otherProcessesRunning).build();		
	}	

	/**
	 * The REST API to store the auto assign page DELETE parameter for a given Company Id,
	 * when no page information exists yet <br>
	 * <br>
	 * Example:
	 * <pre>
		[POST] /admin/resources/spacesautoassign/page/spaces/companies/bb3990b2-fdea-41d4-a75b-c3ff9070ef4c
		Accept: application/vnd.jaltatia.ads.spacesautoassign.page.field.details.v1+json; q=1.0, application/json; q=0.9
		Content-Type: application/vnd.jaltatia.ads.spacesautoassign.page.field.details.v1+json; q=1.0, application/json; q=0.9

		{
		    "isdelusers": false
		}
	 * </pre>
	 * @param companyId CompanyId to store autoassign DELETE parameter
	 * @param reqParameter is SpaceAutoAssignPageReqDTO object 
	 * @return empty OK response
	 * @throws WSException If any unhandled System errorr
	 */
	@RolesAllowed(value = { "ADMIN", "SERVICEADMIN" })
	@POST
	@Path("/spaces/companies/{companyId}") @Consumes({"application/vnd.jaltatia.ads.spacesautoassign.page.field.details.v1+json; q=1.0", "application/json; q=0.9"})
	public Response storePageInfoByCompanyId(@PathParam("companyId") String companyId, SpaceAutoAssignPageReqDTO reqParameter ) throws WSException {
		LOGGER.finest("storePageInfoByCompanyId invoked");						
		LOGGER.logBuilderFine("storePageInfoByCompanyId companyId:",companyId," param value",reqParameter);				
		try {
			// POST acts only when no record exists yet. An existing record that is not in progress
			// is left unchanged, and the response is still 200.
			SpacesAutoAssignPageInfo autoAssignPage = getSpacesManagementService().getSpacesAutoAssignPageInfo(companyId);
			if(autoAssignPage != null) {
				// Matches the PUT guard, so a running sync blocks the request with 400 even though
				// nothing would be written.
				if(autoAssignPage.getStatus() != null && autoAssignPage.getStatus().equals("IN_PROGRESS")) {//If Auto assign Sync is in progress then DO NOT accept the change
					LOGGER.logBuilderError("LDAP auto assign Sync is in progress, so cannot update Delete field value");
					throw new WSException(Status.BAD_REQUEST, Error_CE.ERROR_CE_6000015, "Since LDAP auto assign Sync is in progress, cannot update.");
				}
			} else {
				// Stores the request's isdelusers flag as the initial delete value for this
				// company.
				getSpacesManagementService().saveAutoAssignPageInfoDelete(companyId, reqParameter.isIsdelusers());
			}
		} catch (CEException e) {
			// Any CEException from either the lookup or the save becomes a 500 carrying the
			// original error code and detail.
			LOGGER.logException(e, "Cannot save auto assign page information");
			throw new WSException(Status.INTERNAL_SERVER_ERROR, e.getErrorCe(), e.getErrorDetail(), e);
		}						
		return Response.ok().build();					
	}
}
