/*
 * Helpers that pull lists out of Spaces company and license messages. One filters service types to
 * those with supported licenses, one turns company domain entries into plain strings, and one
 * finds a service type by name. The last two log an error and throw CEException on null or empty
 * input, while the first returns null instead.
 */
package com.jaltatia.acs.services.zangcfg.util;

import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.SpacesConfLicenseServiceType;
import com.jaltatia.acs.messages.ZangConfCompanyData;
import com.jaltatia.acs.services.zangcfg.messages.SpacesCompanyLicenseData;
import com.jaltatia.acs.services.zangcfg.messages.SpacesCompanyLicenseServiceType;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class SpacesManagementUtils
{
    private static final Logger LOGGER = LoggerManager.getLogger(SpacesManagementUtils.class.getName());        

    /**
     * Returns null, not an empty list, when the data is null or has no service types. Otherwise it
     * returns a new list holding only the entries whose hasSupportedLicenses is true, and that
     * list can itself be empty.
     */
    public static List<SpacesCompanyLicenseServiceType> getCompanyLicenseServiceTypes(SpacesCompanyLicenseData compLicenseData)
    {
        List<SpacesCompanyLicenseServiceType> companyFilterServiceType = null;
        if (compLicenseData != null && CommonUtils.isCollectionNotNullOrEmpty(compLicenseData.getServiceTypes()))
        {
            companyFilterServiceType = compLicenseData.getServiceTypes().stream()
                                    .filter(SpacesCompanyLicenseServiceType::hasSupportedLicenses)
                                    .collect(Collectors.toList());
        }
        return companyFilterServiceType;
    }
    
    /**
     * Each domain entry maps to its getDomain value in the original order, giving one string per
     * entry. A null company or an empty domain list is treated as a configuration error and
     * reported with ERROR_CE_6000011.
     */
    public static List<String> getZangConfCompanyDomains(ZangConfCompanyData compData) throws CEException
    {
    	if (compData != null && CommonUtils.isCollectionNotNullOrEmpty(compData.getDomains()))
    	{
    		return compData.getDomains().stream().map(l -> l.getDomain()).collect(Collectors.toList());
    	}
    	else
    	{
    		LOGGER.logBuilderError("The domain may be missing or values are empty for the company associated with this spaces configuration in the spaces server. Check the spaces admin page");
    		throw new CEException(Error_CE.ERROR_CE_6000011, "The domain may be missing or values are empty for the company associated with this spaces configuration in the spaces server. Please check with spaces administrator and add at least one domain for it.");
    	}
    }
    
    /**
     * An empty list throws ERROR_CE_6000014 just as a null one does. A non-empty list with no
     * matching name returns an empty Optional instead. When several entries share the name, the
     * first one wins.
     */
    public static Optional<SpacesConfLicenseServiceType> getLicenseServiceTypeInfo(List<SpacesConfLicenseServiceType> spacesConfLicenseServTypes, String serviceType) throws CEException
    {
		if (serviceType != null && CommonUtils.isCollectionNotNullOrEmpty(spacesConfLicenseServTypes))
		{
			return  spacesConfLicenseServTypes.stream().filter(l -> serviceType.equals(l.getServiceType())).findFirst();
		}
		else
		{
			LOGGER.logBuilderError("Could not get the service type information. The given service type or service types list may be null");
			throw new CEException(Error_CE.ERROR_CE_6000014, "The given service type or service types list may be null");
		}
    }
}
