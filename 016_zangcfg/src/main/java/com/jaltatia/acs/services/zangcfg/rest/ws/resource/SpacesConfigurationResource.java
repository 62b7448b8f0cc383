/*
 * Handles admin REST calls that delete or save the Spaces integration settings. A save validates
 * the request body and decrypts the API key secret if it arrives encrypted. It then asks the
 * management service for the company behind the credentials, builds a ZangConfiguration and stores
 * it. Finally it reads the stored record back, refreshes its license data from Spaces, and returns
 * it with a license summary read from the database. Service access always goes through
 * getSpacesManagementService. CEException failures from the service are rethrown as WSException
 * with status 500, while bad input yields 400.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.resource;

import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.messages.SpacesConfLicenseInfo;
import com.jaltatia.acs.messages.SpacesConfLicenseServiceType;
import com.jaltatia.acs.messages.ZangConfCompanyData;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.core.SpacesManagementService;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesConfigurationInfoReqDto;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesConfigurationInfoResDto;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesLicenseInfoDto;
import com.jaltatia.acs.services.zangcfg.util.SpacesManagementUtils;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * The class-level role is ADMIN, and both endpoints below widen it to also admit SERVICEADMIN. The
 * error media type is listed next to the configuration types so that error bodies can be
 * negotiated for this resource.
 */
@RolesAllowed({"ADMIN"})
@Path("admin/resources/spaces/")
@Produces({
        "application/vnd.jaltatia.ads.spaces.configuration.v1+json; q=1.0",
        "application/json; q=0.9",
        "application/vnd.jaltatia.ads.error.v1+json"
    })

public class SpacesConfigurationResource {

    private static final Logger LOGGER = LoggerManager.getLogger(SpacesConfigurationResource.class.getName());

    // The service is looked up on every call rather than cached in a field, so each request uses
    // whatever service the context holds at that moment. Being package-private and non-final, the
    // method can also be overridden in the same package.
    SpacesManagementService getSpacesManagementService() {
        return SpacesCfgServiceContext.getSpacesManagementService();
    }

    // Takes no body. On success it returns 200 with an empty entity. A CEException becomes a 500
    // carrying that exception's own error code and detail.
    @POST
    @Path("deleteconfig")
    @RolesAllowed({"ADMIN", "SERVICEADMIN"})
    @Consumes({
        "application/vnd.jaltatia.ads.spaces.deleteconfig.v1+json; q=1.0",
        "application/json; q=0.9"
    })
    public Response deleteSpacesConfiguration() throws WSException {

        try {
            getSpacesManagementService().deleteSpacesConfiguration();
        }
        catch (CEException ce) {
            LOGGER.logException(ce, "Failed to delete Existing spaces Configuration", ce);
            throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, ce.getErrorCe(),
                    ce.getErrorDetail(), ce);
        }
        return Response.ok().build();
    }

    @POST
    @Path("configuration")
    @RolesAllowed({"ADMIN", "SERVICEADMIN"})
    @Consumes({
        "application/vnd.jaltatia.ads.spaces.configuration.v1+json; q=1.0",
        "application/json; q=0.9"
    })
    public Response saveSpacesConfiguration(SpacesConfigurationInfoReqDto spacesConfigurationInfoReqDto) throws WSException
    {
        LOGGER.logBuilderFine("saveSpacesConfiguration req: ", spacesConfigurationInfoReqDto);

        // Runs before any service call, so a request with a missing URI, key or secret, a false
        // integration flag, or a bad ldapNumInSync fails with 400 before anything is read or
        // written.
        validateSpacesParameters(spacesConfigurationInfoReqDto);

        String firstZangConfigured = null;
        ZangConfCompanyData compData = null;
        try {
            LOGGER.logBuilderFine("Getting Spaces Configuration first Company...");
            // Null or blank when nothing has been saved yet. Otherwise it is the company of the
            // existing configuration, which is used both to match stored credentials and to refuse
            // a change of company.
            firstZangConfigured = getSpacesManagementService().getFirstCompanyID();

            // Must run before the company lookup. It replaces an encrypted secret in the request
            // with its decrypted form, and both the lookup and the comparison with the stored
            // secret read that field.
            checkEncryptedSecret(spacesConfigurationInfoReqDto);

            compData = getSpacesConfCompanyInfo(spacesConfigurationInfoReqDto, firstZangConfigured);

            // An empty or blank company id rejects the request with 400. This WSException passes
            // straight out, because the catch below only handles CEException.
            if(compData.getCompanyId() == null || compData.getCompanyId().trim().equals(""))
            {
                WSException ex = new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000057, "Cannot save Spaces Configuration, invalid values");
                LOGGER.logException(ex, ex);
                throw ex;
            }

            ZangConfiguration zangDetails = prepareZangConfiguration(spacesConfigurationInfoReqDto, compData,
                    firstZangConfigured);

            LOGGER.logBuilderFinest("Saving spaces configuration...", zangDetails.toString());

            // The returned object replaces the local one, so companyId is taken from what the
            // service reports it saved.
            zangDetails = getSpacesManagementService().saveSpacesConfiguration(zangDetails);

            String companyId = zangDetails.getCompanyId();

            // Re-reads the saved record so the response is built from stored values, including the
            // status fields.
            ZangConfiguration zangConfDetails = getSpacesManagementService().getZangDetailsForCompany(companyId);

            // get license information from spaces
            getSpacesManagementService().getCompanyLicensesInfoFromSpaces(zangConfDetails);

            // Keyed by the company id of the saved record; see getLicenseInfo for how a null or
            // empty id is handled.
            List<SpacesLicenseInfoDto> licenseInformation = getLicenseInfo(companyId);
          // fill the SpacesConfigurationInfoDto to be returned as a response

            SpacesConfigurationInfoResDto spacesConfigurationInfoResDto = prepareSpacesConfigurationInfoDtoToReturn(zangConfDetails,
                    licenseInformation);

            return Response.ok(spacesConfigurationInfoResDto).build();

        } catch (CEException ce) {
            // Only service failures land here. WSExceptions from the helpers keep their own
            // status, such as 400.
            LOGGER.logException(ce, "Failed to save spaces Configuration", ce);
            throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, ce.getErrorCe(), ce.getErrorDetail(), ce);
        }
    }

    // Builds the record to save from the request and the resolved company. With no existing
    // configuration, the creation time is stamped now. With one, the company id must match it or a
    // 400 is thrown, and the timestamp is set to 0 instead. URI and key were already checked
    // non-blank by validateSpacesParameters, so trimming them here cannot hit null.
    private ZangConfiguration prepareZangConfiguration(final SpacesConfigurationInfoReqDto spacesConfigurationInfoReqDto,
            ZangConfCompanyData compData, String firstZangConfigured) throws WSException
    {
        ZangConfiguration zangDetails = new ZangConfiguration();
        List<String> domains  = getSpacesConfCompanyDomains(compData);
        zangDetails.setCompanyId(compData.getCompanyId());
        // The domain list becomes an array; an empty list gives an empty array.
        zangDetails.setDomains(domains.stream().toArray(String[]::new));
        zangDetails.setCompanyName(compData.getCompanyName());
        if((firstZangConfigured == null || firstZangConfigured.trim().equals("")))
        {
            zangDetails.setCreatedTimeStamp(System.currentTimeMillis());
        }
        else
        {
            // The comparison ignores case. For example, a stored "AbC" and a resolved "abc" pass,
            // but "xyz" is rejected.
            if(!zangDetails.getCompanyId().equalsIgnoreCase(firstZangConfigured))
            {
                WSException ex = new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000056, "Cannot save Spaces Configuration, Company ID changed. Either you should delete existing configuration or use correct configuration for same Company ID");
                LOGGER.logException(ex, ex);
                throw ex;
            }
            zangDetails.setCreatedTimeStamp(0l);
        }
        zangDetails.setZangURI(spacesConfigurationInfoReqDto.getSpacesURI().trim());
        zangDetails.setZangAPIKey(spacesConfigurationInfoReqDto.getSpacesAPIKey().trim());
        zangDetails.setZangAPIKeySecret(spacesConfigurationInfoReqDto.getSpacesAPIKeySecret().trim());
        zangDetails.setEnableSynch(spacesConfigurationInfoReqDto.isEnableSynch());
        zangDetails.setEnableZangIntegration(spacesConfigurationInfoReqDto.isEnableSpacesIntegration());
        zangDetails.setLdapNumInSync(spacesConfigurationInfoReqDto.getLdapNumInSync());

        return zangDetails;
    }

    // Copies the stored fields into the response DTO. Status and status message come from the
    // record only when integration is enabled; otherwise they are fixed to "NONE" and an empty
    // message.
    private SpacesConfigurationInfoResDto prepareSpacesConfigurationInfoDtoToReturn(ZangConfiguration zangConfDetails,
            List<SpacesLicenseInfoDto> licenseInformation)
    {
        SpacesConfigurationInfoResDto spacesConfigurationInfoResDto = new SpacesConfigurationInfoResDto();
        spacesConfigurationInfoResDto.setDomains(zangConfDetails.getDomains());
        spacesConfigurationInfoResDto.setSpacesURI(zangConfDetails.getZangURI());
        spacesConfigurationInfoResDto.setSpacesAPIKey(zangConfDetails.getZangAPIKey());
        spacesConfigurationInfoResDto.setSpacesAPIKeySecret(zangConfDetails.getZangAPIKeySecret());
        spacesConfigurationInfoResDto.setEnableSynch(zangConfDetails.isEnableSynch());
        spacesConfigurationInfoResDto.setEnableSpacesIntegration(zangConfDetails.isEnableZangIntegration());
        spacesConfigurationInfoResDto.setSpacesAPICompanyName(zangConfDetails.getCompanyName());
        spacesConfigurationInfoResDto.setLdapNumInSync(zangConfDetails.getLdapNumInSync());
        if(zangConfDetails.isEnableZangIntegration())
        {
            // In this branch getStatus() is dereferenced, so a record with integration enabled
            // needs a non-null status.
            spacesConfigurationInfoResDto.setStatus(zangConfDetails.getStatus().name());
            spacesConfigurationInfoResDto.setStatusMessage(zangConfDetails.getStatusMessage());
        }
        else
        {
            spacesConfigurationInfoResDto.setStatus("NONE");
            spacesConfigurationInfoResDto.setStatusMessage("");
        }
        spacesConfigurationInfoResDto.setLicenseInformation(licenseInformation);
        return spacesConfigurationInfoResDto;
    }

    // The checks run in order and the first failure wins. For example, a request missing both URI
    // and key reports only ERROR_CE_6000051. ldapNumInSync is optional: null passes.
    private void validateSpacesParameters(SpacesConfigurationInfoReqDto params) throws WSException {

        String zangUri = params.getSpacesURI();
        if (zangUri == null || zangUri.trim().isEmpty()) {
            LOGGER.logBuilderError("Request should have mandatory SpacesUri");
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000051,
                    "Request should have mandatory spaces_URI");
        }

        if (params.getSpacesAPIKey() == null || params.getSpacesAPIKey().trim().isEmpty()) {
            LOGGER.logBuilderError("Request should have mandatory SpacesAPIKey");
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000052,
                    "Request should have mandatory spaces_API_key");
        }

        if (params.getSpacesAPIKeySecret() == null || params.getSpacesAPIKeySecret().trim().isEmpty()) {
            LOGGER.logBuilderError("Request should have mandatory SpacesAPIKeySecret");
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000053,
                    "Request should have mandatory spaces_API_key_secret");
        }

        // A request whose integration flag is false is rejected, so this endpoint only saves
        // configurations that arrive with integration enabled.
        if (!params.isEnableSpacesIntegration()) {
            LOGGER.logBuilderError("Request should have mandatory enableSpacesIntegration to true");
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000054,
                    "Request should have enable_spaces_integration parameter value true ");
        }

        if (params.getLdapNumInSync() != null && !isLdapNumInSyncValid(params.getLdapNumInSync())) {
            LOGGER.logBuilderError("Request should have correct LdapNumInSync parameter value. Valid values are BOTH, WORK, MOBILE,NONE");
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000058,
                    "Request should have correct LdapNumInSync parameter value. Valid values are BOTH, WORK, MOBILE,NONE ");

        }

    }

    // The match is exact and case-sensitive. "WORK" passes, while "work" or " WORK" fails.
    private boolean isLdapNumInSyncValid(String ldapNumInSync) {
        if (!"BOTH".equals(ldapNumInSync) && !"WORK".equals(ldapNumInSync) &&
                 !"MOBILE".equals(ldapNumInSync) && !"NONE".equals(ldapNumInSync))
        {
            return false;
        }
        return true;
    }

    // Changes the request DTO in place so that later steps see the decrypted secret; a secret not
    // reported as encrypted is left as is. Any SecurityServiceException, from either the check or
    // the decrypt, becomes a 400.
    private void checkEncryptedSecret(SpacesConfigurationInfoReqDto spacesConfigurationInfoReqDto) throws WSException {


        SecurityServiceAdapter securityServiceAdapter = new SecurityServiceAdapter();
        try {
            if(securityServiceAdapter.isEncrypted(spacesConfigurationInfoReqDto.getSpacesAPIKeySecret()))
            {
                spacesConfigurationInfoReqDto.setSpacesAPIKeySecret(securityServiceAdapter.decrypt(spacesConfigurationInfoReqDto.getSpacesAPIKeySecret()));
            }
        } catch (SecurityServiceException e) {
            LOGGER.logException(e,  "Failed to decrypt client secret:", e.getMessage());
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000055,
                    "Failed to decrypt client secret");
        }

    }

    // Builds a credentials-only ZangConfiguration to pass to the service. When a configuration
    // exists and both key and secret equal the stored ones exactly, it is pre-filled with the
    // existing company id; otherwise the id stays unset. The request values are compared untrimmed
    // while stored ones were trimmed, so a key sent as "k " does not match a stored "k".
    private ZangConfCompanyData getSpacesConfCompanyInfo(SpacesConfigurationInfoReqDto spacesConfigurationInfoReqDto,
            String firstZangConfigured) throws WSException {
        try {
            ZangConfiguration zangDetails = new ZangConfiguration();
            zangDetails.setZangURI(spacesConfigurationInfoReqDto.getSpacesURI());
            zangDetails.setZangAPIKey(spacesConfigurationInfoReqDto.getSpacesAPIKey());
            zangDetails.setZangAPIKeySecret(spacesConfigurationInfoReqDto.getSpacesAPIKeySecret());
            if(firstZangConfigured != null)
            {
                ZangConfiguration existingdetails = getSpacesManagementService().getZangDetailsForCompany(firstZangConfigured);
                if(spacesConfigurationInfoReqDto.getSpacesAPIKeySecret().equals(existingdetails.getZangAPIKeySecret()) && spacesConfigurationInfoReqDto.getSpacesAPIKey().equals(existingdetails.getZangAPIKey()))
                {
                    zangDetails.setCompanyId(firstZangConfigured);
                }
            }
            return getSpacesManagementService().getSpacesConfCompanyInfo(zangDetails);
        } catch (CEException e) {
            throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, e.getErrorCe(), e.getErrorDetail(), e);
        }
    }

    // Wraps a CEException from the utility into a 500 with the same error code and detail.
    private List<String> getSpacesConfCompanyDomains(ZangConfCompanyData compData) throws WSException
    {
        try {
            return SpacesManagementUtils.getZangConfCompanyDomains(compData);
        } catch (CEException e) {
            throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, e.getErrorCe(), e.getErrorDetail(), e);
        }
    }

    // Returns null, not an empty list, when companyId is null or empty. Otherwise every license
    // type except "Essential" (matched ignoring case) adds its friendly name, expiry in epoch
    // milliseconds and remaining count. For example, quantity 10 and used 3 give "7", and used
    // above quantity gives a negative count.
    private List<SpacesLicenseInfoDto> getLicenseInfo(String companyId) throws WSException {
        try {
            List<SpacesLicenseInfoDto> licenseInformation = null;
            if (!CommonUtils.isStringNullOrEmpty(companyId)) {
                SpacesConfLicenseInfo licenseInfo = getSpacesManagementService().getCompanyLicenseInfoFromDB(companyId);
                List<SpacesConfLicenseServiceType> spacesConfLicenseTypeList = licenseInfo.getZangConfLicenseServType();

                licenseInformation = new ArrayList<SpacesLicenseInfoDto>();
                for (SpacesConfLicenseServiceType licenseServiceType : spacesConfLicenseTypeList) {

                    int count = licenseServiceType.getQuantity() - licenseServiceType.getUsed();
                    // Friendly names are dereferenced here, so each license type needs a non-null
                    // name.
                    if (!licenseServiceType.getFriendlyName().equalsIgnoreCase("Essential")) {
                        SpacesLicenseInfoDto info = null;
                        // A null or empty expiration is reported as 0.
                        if (CommonUtils.isStringNullOrEmpty(licenseServiceType.getExpiration())) {
                            info = new SpacesLicenseInfoDto(licenseServiceType.getFriendlyName(), 0L,
                                    String.valueOf(count));
                        } else {

                            // A fresh formatter is built per entry because SimpleDateFormat keeps
                            // mutable state. It parses in the JVM default time zone, and
                            // parse(String) ignores trailing text after the seconds, such as
                            // fractional seconds or a zone suffix.
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Date date;
                            date = dateFormat.parse(licenseServiceType.getExpiration());

                            info = new SpacesLicenseInfoDto(licenseServiceType.getFriendlyName(), date.getTime(),
                                    String.valueOf(count));
                        }
                        licenseInformation.add(info);
                    }

                }
            }
            return licenseInformation;
        }
        catch (ParseException e)
        {
            // One unparsable expiry fails the whole request with 500, even though the
            // configuration was already saved earlier in the same request.
            LOGGER.logException(e, " Invalid date format ", e);
            throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_3000007,
                    "Invalid Date format");
        }
        catch (CEException e) {
            LOGGER.logException(e, " Failed to get the LicenseInformation ", e);
            throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, e.getErrorCe(), e.getErrorDetail(), e);
        }
    }

}
