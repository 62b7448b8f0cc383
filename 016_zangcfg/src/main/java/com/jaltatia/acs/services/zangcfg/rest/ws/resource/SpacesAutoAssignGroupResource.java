/*
 * Exposes REST endpoints that list, register, update and unregister a company's LDAP groups for
 * auto-assigning settings and licenses. Each endpoint converts between the web DTOs and the
 * datalayer objects and passes the work to the SpacesManagementService, which it fetches again on
 * every use. The write endpoints first call ensureAutoAssignLDAPSyncNotInProgress and then store a
 * pending status such as TO_BE_REGISTERED, TO_BE_UPDATED or TO_BE_UNREGISTERED on the group
 * record. A CEException from the service becomes a WSException: 500 on the read path and 400 on
 * the write paths. Any of the four class-level roles may read, but the write methods narrow access
 * to ADMIN and SERVICEADMIN.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.resource;

import com.jaltatia.acs.constants.SpacesConstants;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLDAPGrpCfgDet;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLDAPGrpInfo;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLDAPGrpLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLanguage;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesAutoAssignPageInfo;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.core.SpacesManagementService;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesAutoAssignLDAPGrpCfgUnRegisReqDTO;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesAutoAssignLDAPGrpInfoDTO;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesAutoAssignLDAPGrpLicenseInfoDTO;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesAutoAssignLDAPGrpUpdateReqDTO;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesAutoAssignLanguageDTO;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesAutoAssignLicenseInfoDTO;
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

/**
 * JAX-RS resource class for handling LDAP group auto assign admin resources
 *
 */
@RolesAllowed( { "ADMIN", "AUDITOR", "SERVICEADMIN", "SERVICEMAINTENANCE" })
@Path("admin/resources/spacesautoassign/ldapgrp/spaces/companies/{companyId}/")
@Produces( { "application/vnd.jaltatia.ads.spacesautoassign.ldapgroupsdetails.v1+json; q=1.0", "application/json; q=0.9",
        "application/vnd.jaltatia.ads.error.v1+json" })
public class SpacesAutoAssignGroupResource {

    // One logger shared by all requests on this resource.
    private static final Logger LOGGER = LoggerManager.getLogger(SpacesAutoAssignGroupResource.class.getName());

    // Key under which the group list is wrapped in the GET response, so the JSON body has the form
    // {"data":[...]}.
    static final String DATA_NODE = "data";
    
    // Package-private and non-final, so a subclass in the same package can return a different
    // service. Each call asks SpacesCfgServiceContext again rather than caching the result in a
    // field.
    SpacesManagementService getSpacesManagementService() {
        return SpacesCfgServiceContext.getSpacesManagementService();
    }
    
    /**
     * Retrieves the Auto Assign LDAP Groups and it's license info
     * 
     * 
     * @param companyId
     *            - companyId
     * @return - Response 200 with the LDAP groups sorted by group dn, otherwise
     *         500 for server side errors
     * @throws WSException
     */
    @GET
    @Path("groupsdetails")
    public Response getAutoAssignSpacesLDAPGrpDetails(@PathParam("companyId") String companyId) throws WSException {
        LOGGER.finest("getUserInGroup invoked");
        LOGGER.logBuilderFine("getAutoAssignSpacesCfgDetails companyId:", companyId);

        // Created before the try block and filled only on success, where it holds exactly one
        // entry, the list under DATA_NODE.
        Map<String, List<SpacesAutoAssignLDAPGrpLicenseInfoDTO>> ldapGrpLicenseData = new HashMap<>();

        try {
            // Each stored group-with-licenses returned here is copied field by field into a new
            // response DTO below.
            List<SpacesAutoAssignLDAPGrpLicenseInfo> ldapGrpLicenseList = getSpacesManagementService().getAutoAssignLdapGroupsLicense(companyId);

            List<SpacesAutoAssignLDAPGrpLicenseInfoDTO> ldapGrpLicenseDTOList = new ArrayList<>();

            for (SpacesAutoAssignLDAPGrpLicenseInfo ldapGrpLicense : ldapGrpLicenseList) {
                SpacesAutoAssignLDAPGrpLicenseInfoDTO ldapGrpLicenseDTO = new SpacesAutoAssignLDAPGrpLicenseInfoDTO();

                ldapGrpLicenseDTO.setCompanyId(ldapGrpLicense.getCompanyId());
                ldapGrpLicenseDTO.setLdapGrpdn(ldapGrpLicense.getLdapGrpdn());
                ldapGrpLicenseDTO.setLdapServerId(ldapGrpLicense.getLdapServerId());
                // The server type is not copied from the stored record. It is looked up by server
                // id, which costs one extra service call per group.
                ldapGrpLicenseDTO.setLdapServerType(getSpacesManagementService().getLDAPServerTypeWithProvenance(ldapGrpLicense.getLdapServerId()));
                ldapGrpLicenseDTO.setTimezone(ldapGrpLicense.getTimezone());
                ldapGrpLicenseDTO.setStatus(ldapGrpLicense.getStatus());
                ldapGrpLicenseDTO.setStatusMessage(ldapGrpLicense.getStatusMessage());

                // Group info is optional, and when it is absent the DTO's ldapGrpInfo stays unset.
                if (ldapGrpLicense.getLdapGrpInfo() != null) {
                    SpacesAutoAssignLDAPGrpInfoDTO ldaGrpInfoDTO = new SpacesAutoAssignLDAPGrpInfoDTO();

                    ldaGrpInfoDTO.setLdapGrpcn(ldapGrpLicense.getLdapGrpInfo().getLdapGrpcn());
                    ldaGrpInfoDTO.setLdapGrpName(ldapGrpLicense.getLdapGrpInfo().getLdapGrpName());
                    ldaGrpInfoDTO.setLdapGrpTimestamp(ldapGrpLicense.getLdapGrpInfo().getLdapGrpTimestamp());
                    ldapGrpLicenseDTO.setLdapGrpInfo(ldaGrpInfoDTO);
                }

                /* Languages */
                List<SpacesAutoAssignLanguageDTO> languagesDTO = new ArrayList<>();
                // A null language collection still yields an empty list, so the response always
                // carries a languages array.
                if (ldapGrpLicense.getLanguages() != null) {
                    for (SpacesAutoAssignLanguage language : ldapGrpLicense.getLanguages()) {
                        SpacesAutoAssignLanguageDTO languageDTO = new SpacesAutoAssignLanguageDTO(language.getCode(), language.getLanguage());
                        languagesDTO.add(languageDTO);
                    }
                }
                ldapGrpLicenseDTO.setLanguages(languagesDTO);

                /* License Information */
                List<SpacesAutoAssignLicenseInfoDTO> licensesDTO = new ArrayList<>();
                // As with languages, null license data becomes an empty list rather than a missing
                // field.
                if (ldapGrpLicense.getLdapGrpLicenseInfo() != null) {
                    for (SpacesAutoAssignLicenseInfo licenseInfo : ldapGrpLicense.getLdapGrpLicenseInfo()) {
                        SpacesAutoAssignLicenseInfoDTO licenseInfoDTO = new SpacesAutoAssignLicenseInfoDTO(licenseInfo.getProductTypeId(), licenseInfo.getProductType(),
                                licenseInfo.getServiceType(), licenseInfo.getExpiration());
                        licensesDTO.add(licenseInfoDTO);
                    }
                }
                ldapGrpLicenseDTO.setLdapGrpLicenseInfo(licensesDTO);

                ldapGrpLicenseDTOList.add(ldapGrpLicenseDTO);
            }
            // Sorts after every DTO is built, ascending by DN with String.compareTo, which is
            // case-sensitive: "cn=B,dc=x" sorts before "cn=a,dc=x" because 'B' (66) is lower than
            // 'a' (97).
            ldapGrpLicenseDTOList.sort(
                    (g1, g2) -> g1.getLdapGrpdn().compareTo(g2.getLdapGrpdn()));
            ldapGrpLicenseData.put(DATA_NODE, ldapGrpLicenseDTOList);
        } catch (CEException e) {
            // Any service failure on the read path is logged and turned into a 500 that keeps the
            // service's error code and detail.
            LOGGER.logException(e, "Cannot retrieve auto assign LDAP group details");
            throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, e.getErrorCe(), e.getErrorDetail(), e);
        }

        // A company with no groups gets 200 with {"data":[]}.
        return Response.ok().entity(ldapGrpLicenseData).build();
    }

    /**
     * Registers a LDAP Group for Auto Assigning Settings and Licenses
     * 
     * 
     * @param companyId
     *            - companyId
     * @param grpLicensesInput
     *            - LDAP Group Auto Assigning Settings and Licenses
     * @return - Response 200 is returned if request is successful, otherwise 500
     *         for server side errors, 400 for bad request errors and 403 user
     *         unauthorized error
     */
    @RolesAllowed( { "ADMIN", "SERVICEADMIN" })
    @POST
    @Path("groupdn")
    @Consumes( { "application/vnd.jaltatia.ads.spacesautoassign.ldapgroupsdetails.v1+json; q=1.0", "application/json; q=0.9" })
    public Response saveLDAPGrpSpacesCfgByCompanyId(@PathParam("companyId") String companyId, SpacesAutoAssignLDAPGrpLicenseInfoDTO grpLicensesInput)
            throws WSException {
        LOGGER.finest("saveLDAPGrpSpacesCfgByCompanyId invoked");
        LOGGER.logBuilderFine("saveLDAPGrpSpacesCfgByCompanyId companyId: ", companyId, " req:", grpLicensesInput);

        try {

            // Runs before any lookup or write. The WSException it can throw is not a CEException,
            // so it skips the catch below and reaches the client unchanged.
            ensureAutoAssignLDAPSyncNotInProgress(companyId);

            /*
             * Check if group registered or not. If it already registered, no
             * need to add again
             */
            if (getSpacesManagementService().checkIfGroupIsRegistered(companyId, grpLicensesInput.getLdapGrpdn())) {
                LOGGER.logBuilderError("LDAP auto assign Sync is in progress. so cannot update Delete field value");
                // A DN that is already registered is rejected with 400 and ERROR_CE_6000017. Like
                // the sync check, this WSException is not caught by the CEException handler.
                throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000017, "The LDAP group is already registered. If you want to update any details for this group use Update");
            }

            // Builds the new group record. Its status is always forced to TO_BE_REGISTERED
            // whatever the request carries.
            SpacesAutoAssignLDAPGrpCfgDet ldapGrpCfgDet = new SpacesAutoAssignLDAPGrpCfgDet();

            ldapGrpCfgDet.setCompanyId(companyId);
            ldapGrpCfgDet.setLdapGrpdn(grpLicensesInput.getLdapGrpdn());
            ldapGrpCfgDet.setLdapServerId(grpLicensesInput.getLdapServerId());
            // On this path the server type comes from the request body, while the GET path derives
            // it from the server id.
            ldapGrpCfgDet.setLdapServerType(grpLicensesInput.getLdapServerType());
            ldapGrpCfgDet.setTimezone(grpLicensesInput.getTimezone());
            ldapGrpCfgDet.setStatus("TO_BE_REGISTERED");
            ldapGrpCfgDet.setStatusMessage(SpacesConstants.AUTOASSIGN_LDAPGROP_REGISTER_STATUS_MSG);

            if (grpLicensesInput.getLdapGrpInfo() != null) {
                SpacesAutoAssignLDAPGrpInfo ldapGrpInfo = new SpacesAutoAssignLDAPGrpInfo(grpLicensesInput.getLdapGrpInfo().getLdapGrpcn(),
                        grpLicensesInput.getLdapGrpInfo().getLdapGrpName(), grpLicensesInput.getLdapGrpInfo().getLdapGrpTimestamp());
                ldapGrpCfgDet.setLdapGrpInfo(ldapGrpInfo);
            }

            /* Languages Information */
            List<SpacesAutoAssignLanguage> languages = new ArrayList<>();
            // A null or empty language list in the request is stored as an empty list.
            if (CommonUtils.isCollectionNotNullOrEmpty(grpLicensesInput.getLanguages())) {
                for (SpacesAutoAssignLanguageDTO languageDTO : grpLicensesInput.getLanguages()) {
                    SpacesAutoAssignLanguage language = new SpacesAutoAssignLanguage(languageDTO.getCode(), languageDTO.getLanguage());
                    languages.add(language);
                }
            }
            ldapGrpCfgDet.setLanguages(languages);

            /* License Information */
            if (CommonUtils.isCollectionNotNullOrEmpty(grpLicensesInput.getLdapGrpLicenseInfo())) {
                // Each license is stored through its own service call, keyed by group DN, server
                // id and company.
                for (SpacesAutoAssignLicenseInfoDTO licenseDTO : grpLicensesInput.getLdapGrpLicenseInfo()) {

                    String prodTypeId = licenseDTO.getProductTypeId();
                    String prodType = licenseDTO.getProductType();
                    String svcType = licenseDTO.getServiceType();
                    String expiration = licenseDTO.getExpiration();

                    // Licenses whose service type is zangspaces_free, in any letter case, are
                    // skipped on registration and never stored.
                    if (svcType.equalsIgnoreCase("zangspaces_free"))
                        continue;
                    SpacesAutoAssignLicenseInfo ldapGrpLicense = new SpacesAutoAssignLicenseInfo(prodTypeId, prodType, svcType, expiration);

                    // License rows are inserted inside the loop, before the group's own
                    // configuration row is inserted at the end of the try block.
                    getSpacesManagementService().insertLDAPGrpSpacesCfgLicenseDet(grpLicensesInput.getLdapGrpdn(), grpLicensesInput.getLdapServerId(), companyId,
                            ldapGrpLicense);
                }
            }

            // The group configuration row is written only after all its non-free licenses have
            // been inserted.
            getSpacesManagementService().insertLDAPGrpSpacesCfgDet(ldapGrpCfgDet);
        } catch (CEException e) {
            LOGGER.logException(e, "Could not save auto assign LDAP group details");
            // Failures while saving are reported as 400, not 500, unlike the read endpoint.
            throw new WSException(Response.Status.BAD_REQUEST, e.getErrorCe(), e.getErrorDetail(), e);
        }

        return Response.ok().build();
    }

    /**
     * Updates LDAP Group(s) for Auto Assigning Settings and Licenses
     * 
     * 
     * @param companyId
     *            - companyId
     * @param grpsLicensesInput
     *            - LDAP Group(s) Auto Assigning Settings and Licenses
     * @return - Response 200 is returned if request is successful, otherwise 500
     *         for server side errors, 400 for bad request errors and 403 user
     *         unauthorized error
     */
    @RolesAllowed( { "ADMIN", "SERVICEADMIN" })
    @PUT
    @Path("groupdns/update")
    @Consumes( { "application/vnd.jaltatia.ads.spacesautoassign.ldapgroups.update.v1+json; q=1.0", "application/json; q=0.9" })
    public Response updateLDAPGrpSpacesCfgByCompanyId(@PathParam("companyId") String companyId, List<SpacesAutoAssignLDAPGrpUpdateReqDTO> grpsLicensesInput) throws WSException {
        LOGGER.finest("updateLDAPGrpSpacesCfgByCompanyId invoked");
        LOGGER.logBuilderFine("updateLDAPGrpSpacesCfgByCompanyId companyId: ", companyId, " req:", grpsLicensesInput);

        try {
            // A null or empty list does nothing, skips even the sync check, and still returns 200.
            if (CommonUtils.isCollectionNotNullOrEmpty(grpsLicensesInput)) {

                // Checked once for the whole batch, before the first group is touched.
                ensureAutoAssignLDAPSyncNotInProgress(companyId);

                // Groups are handled one after another. A CEException from any group stops the
                // loop at that point and the request answers 400.
                for (SpacesAutoAssignLDAPGrpUpdateReqDTO grpLicenseInput : grpsLicensesInput) {

                    SpacesAutoAssignLDAPGrpCfgDet ldapGrpCfgDet = new SpacesAutoAssignLDAPGrpCfgDet();

                    ldapGrpCfgDet.setCompanyId(companyId);
                    ldapGrpCfgDet.setLdapGrpdn(grpLicenseInput.getLdapGrpdn());
                    ldapGrpCfgDet.setLdapServerId(grpLicenseInput.getLdapServerId());
                    // Unlike registration, the update record is given no server type.
                    ldapGrpCfgDet.setTimezone(grpLicenseInput.getTimezone());

                    // A group still pending registration keeps TO_BE_REGISTERED and the status
                    // message sent by the client. Any other value, including null or for example
                    // "REGISTERED", becomes TO_BE_UPDATED with the standard update message.
                    if (grpLicenseInput.getStatus() != null && grpLicenseInput.getStatus().equals("TO_BE_REGISTERED")) {
                        ldapGrpCfgDet.setStatus(grpLicenseInput.getStatus());
                        ldapGrpCfgDet.setStatusMessage(grpLicenseInput.getStatusMessage());
                    } else {
                        ldapGrpCfgDet.setStatus("TO_BE_UPDATED");
                        ldapGrpCfgDet.setStatusMessage(SpacesConstants.AUTOASSIGN_LDAPGROP_UPDATE_STATUS_MSG);
                    }

                    /* Languages Information */
                    List<SpacesAutoAssignLanguage> languages = new ArrayList<>();
                    // As in registration, a missing or empty language list replaces the group's
                    // languages with an empty list.
                    if (CommonUtils.isCollectionNotNullOrEmpty(grpLicenseInput.getLanguages())) {
                        for (SpacesAutoAssignLanguageDTO languageDTO : grpLicenseInput.getLanguages()) {
                            SpacesAutoAssignLanguage language = new SpacesAutoAssignLanguage(languageDTO.getCode(), languageDTO.getLanguage());
                            languages.add(language);
                        }
                    }
                    ldapGrpCfgDet.setLanguages(languages);

                    /* License Information */
                    if (CommonUtils.isCollectionNotNullOrEmpty(grpLicenseInput.getLdapGrpLicenseInfo())) {
                        for (SpacesAutoAssignLicenseInfoDTO licenseDTO : grpLicenseInput.getLdapGrpLicenseInfo()) {

                            String prodTypeId = licenseDTO.getProductTypeId();
                            String prodType = licenseDTO.getProductType();
                            String svcType = licenseDTO.getServiceType();
                            String expiration = licenseDTO.getExpiration();

                            // A license with an empty or null product type id or product type is
                            // ignored entirely: it is neither inserted nor deleted.
                            if (CommonUtils.isStringNullOrEmpty(prodTypeId) || CommonUtils.isStringNullOrEmpty(prodType))
                                continue;
                            // On update, the free service type means "remove": the group's license
                            // for that product type id and type is deleted instead of stored.
                            if (svcType.equalsIgnoreCase("zangspaces_free")) {
                                getSpacesManagementService().deleteLDAPGrpSpacesCfgLicenseDet(grpLicenseInput.getLdapGrpdn(), grpLicenseInput.getLdapServerId(), companyId,
                                        prodTypeId, prodType);
                                continue;
                            }
                            SpacesAutoAssignLicenseInfo ldapGrpLicense = new SpacesAutoAssignLicenseInfo(prodTypeId, prodType, svcType, expiration);

                            // Every other license goes through the same insert call as
                            // registration.
                            getSpacesManagementService().insertLDAPGrpSpacesCfgLicenseDet(grpLicenseInput.getLdapGrpdn(), grpLicenseInput.getLdapServerId(), companyId,
                                    ldapGrpLicense);
                        }
                    }

                    // The group row is updated only after all of its license rows have been
                    // inserted or deleted.
                    getSpacesManagementService().updateLDAPGrpSpacesCfgDet(ldapGrpCfgDet);
                }
            }
        } catch (CEException e) {
            LOGGER.logException(e, "Could not update auto assign LDAP group details");
            // Update failures are mapped to 400 with the service's error code and detail.
            throw new WSException(Response.Status.BAD_REQUEST, e.getErrorCe(), e.getErrorDetail(), e);
        }

        return Response.ok().build();
    }

    /**
     * Unregisters LDAP Group(s); groups not yet registered or not available are
     * deleted, the others are marked to be unregistered
     *
     * @param companyId
     *            - companyId
     * @param grpsInput
     *            - LDAP Group(s)
     * @return - Response 200 is returned if request is successful, otherwise 500
     *         for server side errors, 400 for bad request errors and 403 user
     *         unauthorized error
     */
    @RolesAllowed( { "ADMIN", "SERVICEADMIN" })
    @PUT
    @Path("groupdns/unregister")
    @Consumes( { "application/vnd.jaltatia.ads.spacesautoassign.ldapgroups.unregister.v1+json; q=1.0", "application/json; q=0.9" })
    public Response unregisterLDAPGrpSpacesCfgByCompanyId(@PathParam("companyId") String companyId, List<SpacesAutoAssignLDAPGrpCfgUnRegisReqDTO> grpsInput) throws WSException {
        LOGGER.finest("updateLDAPGrpSpacesCfgByCompanyId invoked");
        LOGGER.logBuilderFine("updateLDAPGrpSpacesCfgByCompanyId companyId: ", companyId, " req:", grpsInput);

        try {
            // As with update, a null or empty list returns 200 without the sync check.
            if (CommonUtils.isCollectionNotNullOrEmpty(grpsInput)) {

                // The sync check covers the whole batch and runs before any group is deleted or
                // marked.
                ensureAutoAssignLDAPSyncNotInProgress(companyId);

                for (SpacesAutoAssignLDAPGrpCfgUnRegisReqDTO grpInput : grpsInput) {

                    // Groups reported as NOT_AVAILABLE or still TO_BE_REGISTERED are deleted
                    // together with their license details. Every other status, including null, is
                    // only marked for unregistration.
                    if (grpInput.getStatus() != null && (grpInput.getStatus().equals("NOT_AVAILABLE") || grpInput.getStatus().equals("TO_BE_REGISTERED"))) {
                        LOGGER.logBuilderFine("Deleted LDAP Group dn for a given companyId: ", companyId, " LdapGrpdn: ", grpInput.getLdapGrpdn(), "LdapServerId: ",
                                grpInput.getLdapServerId());
                        getSpacesManagementService().deleteLDAPGrpAndLicenseDet(companyId, grpInput.getLdapGrpdn(), grpInput.getLdapServerId());
                    } else {
                        LOGGER.logBuilderFine("Marked Unregister status to LDAP Group for a given companyId: ", companyId, " LdapGrpdn: ", grpInput.getLdapGrpdn(), "LdapServerId: ",
                                grpInput.getLdapServerId());
                        // The record sent for unregistration carries only the company, DN, server
                        // id, status and status message; languages, licenses and timezone are left
                        // unset.
                        SpacesAutoAssignLDAPGrpCfgDet ldapGrpCfgDet = new SpacesAutoAssignLDAPGrpCfgDet();

                        ldapGrpCfgDet.setCompanyId(companyId);
                        ldapGrpCfgDet.setLdapGrpdn(grpInput.getLdapGrpdn());
                        ldapGrpCfgDet.setLdapServerId(grpInput.getLdapServerId());
                        ldapGrpCfgDet.setStatus("TO_BE_UNREGISTERED");
                        ldapGrpCfgDet.setStatusMessage(SpacesConstants.AUTOASSIGN_LDAPGROP_UNREGISTER_STATUS_MSG);

                        // Marks the group TO_BE_UNREGISTERED with the standard unregister message;
                        // these groups are not deleted here.
                        getSpacesManagementService().unregisterLDAPGrpSpacesCfgDet(ldapGrpCfgDet);
                    }
                }
            }
        } catch (CEException e) {
            LOGGER.logException(e, "Could not update auto assign LDAP group details");
            // Failures while unregistering are reported as 400, matching the other write
            // endpoints.
            throw new WSException(Response.Status.BAD_REQUEST, e.getErrorCe(), e.getErrorDetail(), e);
        }

        return Response.ok().build();
    }

    // Guard shared by the three write endpoints. A CEException from the page lookup propagates
    // into the caller's catch and becomes 400, while the WSExceptions thrown here bypass that
    // catch.
    private void ensureAutoAssignLDAPSyncNotInProgress(String companyId) throws WSException, CEException {
        SpacesAutoAssignPageInfo autoAssignPage = getSpacesManagementService().getSpacesAutoAssignPageInfo(companyId);
        if (autoAssignPage != null) {
            // Only the exact, case-sensitive value IN_PROGRESS blocks the request with 400 and
            // ERROR_CE_6000015. Any other status, including null, lets the write continue.
            if (autoAssignPage.getStatus() != null && autoAssignPage.getStatus().equals("IN_PROGRESS")) {
                LOGGER.logBuilderError("LDAP auto assign Sync is in progress, so cannot update/unregister");
                throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000015,
                        "Since LDAP auto assign Sync is in progress, cannot update.");
            }
       } else {
            // A company with no auto-assign page information cannot be written to at all and gets
            // 500 with ERROR_CE_6000016.
            throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_6000016,
                    "Could not find auto assing page information for a given company id. So cannot update.");
       }
    }
}
