/*
 * Builds search filters for two back ends: LDAP filter strings per directory, and SQL condition
 * fragments for the SMGR store. The LDAP builders take each directory's attribute mapping and
 * active-users filter from DirectoryInfraProvider. They turn each criterion into simple equality
 * filters through DirectoryUtils, OR those together, and add the collected AND criteria and the
 * active-users filter with AND. The SMGR builders map criterion names to columns through
 * Constants.COLUMN_MAPPER and emit LOWER(column) comparisons against escaped, lower-cased values,
 * joined with " or ". Group names such as EmailAddressGroup expand to several attributes, and the
 * class keeps no state beyond static constants, so call order does not matter.
 */
package com.jaltatia.cas.directory.util;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.DirectoryUtils;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.AdvancedTopLevelCriteria;
import com.jaltatia.cas.usersync.SearchCriteria;
import com.jaltatia.cas.usersync.TopLevelCriteria;
import com.google.common.base.CharMatcher;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Provides methods for filter handling
 *
 */
public final class FilterUtil {
	
	/**
	 * Shared logger; most builders trace at finest level, so the per-directory messages appear
	 * only when that level is enabled.
	 */
	private static final Logger LOGGER = LoggerManager.getLogger(FilterUtil.class.getName());

    private FilterUtil() {
    }

    /**
     * Appended after escaping to turn an equality filter into a prefix match, e.g. "bob" becomes
     * "bob*".
     */
    private static final String WILDCARD_CHAR = "*";
    /**
     * Separator for joining SQL conditions; the surrounding spaces keep adjacent fragments from
     * running together.
     */
    private static final String OR = " or ";
    private static final String PHONE_NUMBER = "PhoneNumber";
    private static final String LOWER = "LOWER";
    private static final String QUERY_FOR_ALL = "  aads_all_attribute_values.all_value like '";
    private static final String PERCENT = "%";
    private static final String QUOTE = "'";
    private static final String ATTRIBUTE_NAME_QUERY = " and attribute_name = '";
    private static final String ASCII_REG_EXP = "[^\\p{ASCII}]";
    private static final String DEPARTMENT = "Department";

    /**
     * Default department search type; a non-empty configured type other than this one makes
     * department searches match anywhere in the value instead of only at the start.
     */
    private static final String ENHANCHED_SEARCH_TYPE_STARTS_WITH = "startsWith";
    /**
     * Opens a LIKE ANY array; the ALL-criteria builder appends one quoted prefix pattern per
     * normalized variant and closes it with "])".
     */
    private static final String QUERY_FOR_ALL_MULTI = "  aads_all_attribute_values.all_value like any(Array[";
    /**
     * Same array opener without a column or LIKE operator, so the agent variant returns a fragment
     * that begins at any(.
     */
    private static final String QUERY_FOR_AGENT_ALL = " any(Array[";
    private static final String COMMA = ",";

    /**
     * This is the main method to build LDAP filter The filter will be built as
     * per the AdvanceTopLevelCriteria passed and returned as a Map of directory
     * id as key and its final filter as value
     * @param directoryTypes
     *            List of LDAP servers names.
     * @param advancedTopLevelCriteria
     *            The TopLevelCriteria which contains the search details
     * @param enhancedSearch
     * @return Map of directory id as key and its respective final filter as value
     * @throws CommonDataStoreException 
     */
    public static Map<String, String> buildLDAPFilter(List<String> directoryTypes,
            AdvancedTopLevelCriteria advancedTopLevelCriteria, boolean enhancedSearch) throws CommonDataStoreException {
        
        // Directories without attribute mappings get no entry, so callers must handle missing
        // keys; a null criteria object yields an empty map.
        Map<String, String> filterWithDirectoryType = new HashMap<String, String>();
        if (advancedTopLevelCriteria != null) {
            DirectoryInfraProvider directoryInfraprovider = DirectoryInfraProvider.getInstance();
            Map<String, String> directoryAndRespectiveActiveFilter = new HashMap<String, String>();
            // Collects every configured server's active-users filter up front so each requested
            // directory can be looked up by id; an id with no configuration gets null and its
            // filter is then used alone.
            for (ServerConfigParams serverConfigParams : directoryInfraprovider.getServerConfigurations()) {
                directoryAndRespectiveActiveFilter.put(serverConfigParams.getServerId(),
                        serverConfigParams.getActiveUsersFilter());
            }
            
            /* Build filter for each LDAP server specified in the request */
            for (String directoryId : directoryTypes) {
                String currentDirectoryActiveUserFilter = directoryAndRespectiveActiveFilter.get(directoryId);
                LOGGER.logBuilderFinest("Creating filter for directory: ", directoryId, " with criteria: ",
                            advancedTopLevelCriteria);
                Map<String, String> attributes = DirectoryInfraProvider.getInstance()
                        .getResultAttributesMapForADirectory(directoryId);
                String finalFilterString = "";
                LOGGER.logBuilderFinest("Attribute mappings obtained for directory: ", directoryId);
                
                /* Make sure attributes map is not empty or null - else filter cannot be built for this directory */
                if (!CommonUtils.isMapNullOrEmpty(attributes)) {
                    /* Build actual filter based on the criteria and its attributes */
                    finalFilterString = advancedTopLevelCriteria.getDirectoryFilter(attributes, enhancedSearch);
                    
                    // Both strings must be non-empty to be combined: criteria filter F and active
                    // filter A are stored as the AND of F and A, while an empty A leaves F
                    // unchanged and an empty F is stored as it is.
                    if (!CommonUtils.isAnyStringsNullOrEmpty(finalFilterString,currentDirectoryActiveUserFilter)){
                        List<String> listCurrentDirectoryFilter = Arrays.asList(finalFilterString,currentDirectoryActiveUserFilter);
                        filterWithDirectoryType.put(directoryId, DirectoryUtils.buildAndOrFilter(true, listCurrentDirectoryFilter));
                    } else {
                        filterWithDirectoryType.put(directoryId, finalFilterString);
                    }
                }
            }
        }
        return filterWithDirectoryType;
    }
    
    /**
     * Provides attribute list according to attribute names (like email, phone number)
     *
     * @param attributeName
     *            attribute name
     * @return attribute list
     */
    private static List<String> getAttributeListForGroupCriteria(String attributeName) {
        // Switching on a String matches case-sensitively and throws NullPointerException for a
        // null name; unknown names give an empty list, so callers build no clauses for them.
        List<String> attributeList = null;
        switch (attributeName) {
        case "EmailAddressGroup":
            attributeList = Constants.EMAIL_LIST;
            break;
        case "IMAddressGroup":
            attributeList = Constants.IM_LIST;
            break;
        case "PhoneNumberGroup":
            attributeList = Constants.PHONE_LIST;
            break;
        case "BusinessPhoneGroup":
            attributeList = Constants.BUSINESS_PHONE_LIST;
            break;
        default:
        	LOGGER.logBuilderFine("Attribute name is not valid");
            attributeList = Collections.emptyList();
        }

        return attributeList;
    }
    
    /**
     * Build or filter for phone, email and IM criteria.
     *
     * @param attributeName
     *            attribute name
     * @param attributeValue
     *            attribute value
     * @param attributes
     *            attributes
     * @return or filter
     */
    private static String filterForGroupCriteriaPartialSearch(String attributeName, String attributeValue,
            Map<String, String> attributes, boolean isWildCardSearch) {
        List<String> attributeList = getAttributeListForGroupCriteria(attributeName);
        List<String> orFilter = new ArrayList<String>(attributeList.size());
        String valueToBeSearched = null;
        // Escaping happens before the wildcard is appended, so the added asterisk stays a wildcard
        // instead of being escaped as a literal character.
        attributeValue = DirectoryUtils.addEscapeForLDAPFilter(attributeValue, true);
        if (isWildCardSearch) {
            valueToBeSearched = attributeValue + WILDCARD_CHAR;
        } else {
            valueToBeSearched = attributeValue;
        }

        for (String attribute : attributeList) {
            // One equality filter per attribute in the group, all joined with OR so that a hit on
            // any one of them matches.
            orFilter.add(DirectoryUtils.buildSimpleFilter(attributes.get(attribute), "=", valueToBeSearched));
        }
        return DirectoryUtils.buildAndOrFilter(false, orFilter);
    }

    /**
     * This is the main method to build SMGR filter The filter will be built as
     * per the topLevelCriteria passed and returned as a String of final filter
     * @param topLevelCriteria
     *            The TopLevelCriteria which contains the search details
     * @return final filter
     */
    public static String buildSMGRFilter(TopLevelCriteria topLevelCriteria, boolean enhancedSearch) {
        LOGGER.logBuilderFinest("Creating filter for SMGR with criteria: ", topLevelCriteria);
        // Only the OR criteria are read; AND criteria attached to them play no part in this
        // partial search.
        List<SearchCriteria> searchCriteria = topLevelCriteria.getOrCriteriaList();
        // Never assigned in this method, so the first argument to returnSMGRFinalFilter is always
        // empty here.
        String queryCondition1 = "";
        List<String> orConditions = new ArrayList<String>();
        for (SearchCriteria search : searchCriteria) {
        	
        	String attributeValue = search.getAttributeValue();
        	// Escaped before it is placed between quotes in the LIKE patterns built below.
        	attributeValue = CommonUtils.escapePostgresCharacters(attributeValue);
            String attributeName = search.getAttributeName();
            // Names without a column mapping are only logged and skipped; the partial-search
            // builder needs a mapping because it iterates the mapped column list.
            if (Constants.COLUMN_MAPPER.containsKey(attributeName)) {
            	String searchType = ENHANCHED_SEARCH_TYPE_STARTS_WITH;
            	// Only department searches with enhancedSearch read the configured search type; if
            	// the lookup fails, the startsWith default stays in effect.
            	if(attributeName.equalsIgnoreCase(DEPARTMENT) && enhancedSearch){
					try {
						searchType=StoresHolder.getConfigurationStore().getDepartmentSearchCriteria();
					} catch (CommonDataStoreException e) {
						LOGGER.logException(e, "Unable to fetch the type of enhanced search from the database assuming ",searchType,e);
					}
            	}
                buildQueryConditionForSMGRPartialSearch(orConditions, attributeValue, attributeName, enhancedSearch,searchType);
            } else {
                LOGGER.logBuilderFinest("Unable to create SMGR filter for criteria: ", topLevelCriteria);
            }
        }       

        
        // Conditions A and B become "A or B"; an empty list gives an empty string.
        String queryCondition2 = StringUtils.join(orConditions, OR);
        return CommonUtils.returnSMGRFinalFilter(queryCondition1, queryCondition2);
    }


    
    /**
     * This method build the LDAP filter for EXACT SEARCH and returns as a Map of
     * {@code directory_Type} (key) and its respective filter {@code as value} The
     * filter will be built as per the topLevelCriteria passed
     * @param directoryTypes
     *            All the directories or can be list of directory specified in the
     *            request
     * @param topLevelCriteria
     *            The TopLevelCriteria which contains the search details
     * @return Map of directory type and filter
     * @throws CommonDataStoreException 
     */
    public static Map<String, String> buildAndFilter(List<String> directoryTypes, TopLevelCriteria topLevelCriteria) 
    		throws CommonDataStoreException {
 
        Map<String, String> filterWithDirectoryType = new HashMap<String, String>();

        // Built once per call, as in buildLDAPFilter; a directory with no server configuration
        // gets a null active filter.
        DirectoryInfraProvider directoryInfraprovider = DirectoryInfraProvider.getInstance();
        Map<String, String> directoryAndRespectiveActiveFilter = new HashMap<String, String>();
        for (ServerConfigParams serverConfigParams : directoryInfraprovider.getServerConfigurations()) {
            directoryAndRespectiveActiveFilter.put(serverConfigParams.getServerId(),
                    serverConfigParams.getActiveUsersFilter());
        }
        /* Build filter for each LDAP server specified in the request */
        for (String directoryId : directoryTypes) {
        	String currentDirectoryActiveUserFilter = directoryAndRespectiveActiveFilter.get(directoryId);
        	LOGGER.logBuilderFinest("Creating filter for directory: ", directoryId, " with criteria: ",
        			topLevelCriteria); 
            Map<String, String> attributes = DirectoryInfraProvider.getInstance()
                    .getResultAttributesMapForADirectory(directoryId);
            LOGGER.logBuilderFinest("Attribute mappings obtained for directory: ", directoryId,
            			attributes);
            
            /* Make sure attributes map is not empty or null - else filter cannot be built for this directory */
            if (!CommonUtils.isMapNullOrEmpty(attributes)) {
                // The filter is rebuilt for every directory because each directory maps the same
                // criterion names to its own LDAP attributes.
                List<SearchCriteria> searchCriteria = topLevelCriteria.getOrCriteriaList();
                List<String> orFilter = new ArrayList<String>();
                List<SearchCriteria> andCriteriaList = new ArrayList<SearchCriteria>();
                
                /* Build actual filter based on the attribute/value pair */
                for (SearchCriteria criteria : searchCriteria) {
                    String attributeName = criteria.getAttributeName();
                    String attributeValue = criteria.getAttributeValue();

                    // check with all group criteria
                    if ((attributeName.equalsIgnoreCase("EmailAddressGroup"))
                            || (attributeName.equalsIgnoreCase("IMAddressGroup"))
                            || (attributeName.equalsIgnoreCase("PhoneNumberGroup"))
                            || (attributeName.equals("BusinessPhoneGroup"))) {
                        // A group name adds several filters, one per mapped attribute and protocol
                        // variant, instead of a single equality filter.
                        orFilter.addAll(filterForGroupCriteriaExactSearch(attributeName, attributeValue, attributes));
                    } else {
                        String ldapAttribute = attributes.get(attributeName);
                        // Criteria whose name has no LDAP mapping in this directory are dropped,
                        // so the directory is searched on the remaining criteria only.
                        if (!CommonUtils.isStringNullOrEmpty(ldapAttribute)) {
                            orFilter.add(DirectoryUtils.buildSimpleFilter(ldapAttribute, "=",
                                    DirectoryUtils.addEscapeForLDAPFilter(attributeValue, true)));
                        } else {
                        	LOGGER.logBuilderFine("No LDAP attribute mapped to attribute name ",
                            attributeName, " - Will not build filter for this" );
                        }
                    }
                    // AND criteria are gathered from all OR criteria and combined as one separate
                    // part, not paired with the OR criterion they came from.
                    if (criteria.getAndCriteria() != null) {
                        andCriteriaList.add(criteria.getAndCriteria());
                    }
                }

                // The result has the shape AND(OR(or-filters), OR(and-filters)), because
                // filterForAndCriteriaLDAP joins its own parts with OR.
                String finalFilterString = DirectoryUtils.buildAndOrFilter(true, 
                        DirectoryUtils.buildAndOrFilter(false, orFilter),
                                  filterForAndCriteriaLDAP(andCriteriaList, attributes));  
                
                // Same rule as in buildLDAPFilter: the active-users filter is added with AND only
                // when both strings are non-empty.
                if (!CommonUtils.isAnyStringsNullOrEmpty(finalFilterString,currentDirectoryActiveUserFilter)){
                    List<String> listCurrentDirectoryFilter = Arrays.asList(finalFilterString,currentDirectoryActiveUserFilter);
                    filterWithDirectoryType.put(directoryId, DirectoryUtils.buildAndOrFilter(true, listCurrentDirectoryFilter));
                } else {
                    filterWithDirectoryType.put(directoryId, finalFilterString);
                }
            }
        }
        return filterWithDirectoryType;
    }    
    
    /**
     * Build or filter for phone, email and IM criteria.
     *
     * @param attributeName
     *            attribute name
     * @param attributeValue
     *            attribute value
     * @param attributes
     *            attributes
     * @return or filter
     */
    private static List<String> filterForGroupCriteriaExactSearch(String attributeName, String attributeValue,
            Map<String, String> attributes) {

        List<String> attributeList = getAttributeListForGroupCriteria(attributeName);

        List<String> orFilter = new ArrayList<String>(attributeList.size());
        // Escaped once, before the loop, so the bare value and every protocol variant reuse the
        // same escaped text.
        attributeValue = DirectoryUtils.addEscapeForLDAPFilter(attributeValue, true);

        for (String attribute : attributeList) {
            // skip if mapping not found
            String ldapAttribute = attributes.get(attribute);
            // Group attributes that this directory does not map are skipped, so a group can
            // produce fewer filters than it has attributes.
            if (!CommonUtils.isStringNullOrEmpty(ldapAttribute)) {

                // search with and without protocol
                attributeValue = (attributeValue.contains(":")) ? StringUtils.substringAfter(attributeValue,
                        ":") : attributeValue;

                // The value after the first colon is added bare first, then once per entry of
                // PROTOCOL_TO_BE_SEARCHED. For example, "sip:alice" yields (attr=alice) plus
                // (attr=<protocol>:alice) for each protocol, so a value is found whether or not it
                // was stored with a prefix.
                orFilter.add(DirectoryUtils.buildSimpleFilter(ldapAttribute, "=", attributeValue));
                for (String eachProtocol : CommonUtils.PROTOCOL_TO_BE_SEARCHED) {
                    orFilter.add(DirectoryUtils.buildSimpleFilter(ldapAttribute, "=", (eachProtocol
                            + ":" + attributeValue)));
                }
            } else {
            	LOGGER.logBuilderFine("No LDAP attribute mapping for ", attribute,
            			" - will not create a search filter for this attribute");
            }

        }
        // Returned as a list so the caller can merge these filters into its own OR list.
        return orFilter;
    }
       
    /**
     * Build and filter for exact search from the AND Criteria list.
     *
     * @param andCriteriaList
     *            and criteria of each or criteria
     * @param attributes
     *            attributes
     * @return and filter
     */
    private static String filterForAndCriteriaLDAP(List<SearchCriteria> andCriteriaList, Map<String, String> attributes) {
        List<String> andFilter = new ArrayList<String>();
        for (SearchCriteria andCriteria : andCriteriaList) {
            String attributeName = andCriteria.getAttributeName();
            // A plain name maps to one attribute; a group name expands to every attribute in the
            // group, each compared with the same escaped value.
            if (!(attributeName.equals("EmailAddressGroup")) 
            		&& !(attributeName.equals("IMAddressGroup"))
                    && !(attributeName.equals("PhoneNumberGroup")) 
                    && !(attributeName.equals("BusinessPhoneGroup"))) {
                andFilter.add(DirectoryUtils.buildSimpleFilter(attributes.get(attributeName), "=",
                        DirectoryUtils.addEscapeForLDAPFilter(andCriteria.getAttributeValue(), true)));
            } else {
                List<String> attributeList = getAttributeListForGroupCriteria(andCriteria.getAttributeName());
                for (String attribute : attributeList) {
                    andFilter.add(DirectoryUtils.buildSimpleFilter(attributes.get(attribute), "=",
                            DirectoryUtils.addEscapeForLDAPFilter(andCriteria.getAttributeValue(), true)));
                }
            }
        }
        // The parts are joined with OR (false); the AND with the main criteria happens in the
        // caller.
        return DirectoryUtils.buildAndOrFilter(false, andFilter);
    }   
    
    /**
     * This is the main method to build SMGR filter The filter will be built as
     * per the topLevelCriteria passed and returned as a String of final filter
     * @param topLevelCriteria
     *            The TopLevelCriteria which contains the search details
     * @param applicationID
     * @return final filter
     */
    public static String buildSMGRAndFilter(TopLevelCriteria topLevelCriteria, String applicationID) {
        LOGGER.logBuilderFinest("Creating filter for SMGR with criteria: ", topLevelCriteria);
        List<SearchCriteria> searchCriteria = topLevelCriteria.getOrCriteriaList();
        List<String> queryCondition = new ArrayList<String>();

        List<SearchCriteria> andCriteriaList = new ArrayList<SearchCriteria>();
		for (SearchCriteria criteria : searchCriteria) {
		String attributeName = criteria.getAttributeName();
		// A protocol prefix up to the first colon is removed before escaping, e.g. "sip:alice"
		// becomes "alice"; a null value throws NullPointerException here.
		String attributeValue=criteria.getAttributeValue().contains(":")?StringUtils.substringAfter(criteria.getAttributeValue(), ":") :criteria.getAttributeValue();
		attributeValue = CommonUtils.escapePostgresCharacters(attributeValue);		
            // Only mapped names produce conditions; applicationID is passed through unchanged to
            // the exact-search condition builder.
            if (Constants.COLUMN_MAPPER.containsKey(attributeName)) {
                CommonUtils.buildQueryConditionForSMGRExactSearch(queryCondition, attributeName, attributeValue, applicationID);
            }
            if (criteria.getAndCriteria() != null) {
                andCriteriaList.add(criteria.getAndCriteria());
            }                        
        }
		String andQuery = "";
		// The AND query stays empty when no OR criterion carries an AND criterion.
		if (!CommonUtils.isCollectionNullOrEmpty(andCriteriaList)) {
			andQuery = filterForAndCriteriaSMGR(andCriteriaList);
		}
        // Without any OR condition the result is an empty string, even when AND criteria exist, so
        // no query is issued.
        if (!CommonUtils.isCollectionNullOrEmpty(queryCondition)) {
            return CommonUtils.returnFinalSMGRAndFilter(queryCondition,  andQuery);
        } else {
            LOGGER.logBuilderFinest("Unable to create SMGR filter for the criteria: ", topLevelCriteria);
            return "";
        }       

    }

    /**
     * Builds sql phrase for the And criteria 
     *
     * @param andCriteriaList
     *            and criteria of each or criteria
     * @return and condition (sql query)
     */
    private static String filterForAndCriteriaSMGR(List<SearchCriteria> andCriteriaList) {  
    	List<String> andCondition = new ArrayList<String>();  
    		for (SearchCriteria andCriteria : andCriteriaList) {
				// Names without a column mapping iterate an empty list and add nothing.
				List<String> attributeNames = Constants.COLUMN_MAPPER.get(andCriteria.getAttributeName());
				// Lower-cased with the default locale so it compares equal to the LOWER(column)
				// side of each condition.
				String attributeValue = CommonUtils.escapePostgresCharacters(andCriteria.getAttributeValue()).toLowerCase(Locale.getDefault());
			    for (String attributeName : attributeNames != null ? attributeNames : Collections.<String>emptyList()) {
			        if (andCriteria.getAttributeName().equalsIgnoreCase("IMHandle") || 
			        			andCriteria.getAttributeName().equals("IMAddressGroup")) {

			        	// IM conditions also fix the handle type and subtype; column c and value
			        	// "bob" give "LOWER(c)='bob' and handletype='xmpp' and
			        	// handlesubtype='jabber'".
			        	andCondition.add(LOWER + "(" + attributeName + ")="
								+ QUOTE + attributeValue + QUOTE
			        			+ " and handletype='xmpp' and handlesubtype='jabber'");

			        }
			        else if (andCriteria.getAttributeName().equalsIgnoreCase("EmailAddress") || 
			        			andCriteria.getAttributeName().equals("EmailAddressGroup")) {

			        		// Email conditions are limited to the smtp handle type.
			        		andCondition.add(LOWER + "(" + attributeName + ")="
			        				+ QUOTE + attributeValue + QUOTE 
			        				+ " and handletype='smtp'");
							
						} else if (PHONE_NUMBER.equalsIgnoreCase(andCriteria.getAttributeName()) ||
			        			andCriteria.getAttributeName().equals("PhoneNumberGroup")){
			        		// Phone conditions compare only the lower-cased column with the value,
			        		// exactly like the default branch.
			        		andCondition.add(LOWER + "(" + attributeName + ")="
			        				+ QUOTE + attributeValue + QUOTE);
			        		
			        	} else {
			        	andCondition.add(LOWER + "(" + attributeName + ")="
			        			+ QUOTE + attributeValue + QUOTE);
			        }
			    }
			}  
    		// Several conditions are joined with " or ", a single one is returned as it is, and an
    		// empty list joins to an empty string.
    		return (andCondition.size() != 1) ? StringUtils.join(andCondition, OR) : andCondition.get(0);
    }
    
    /**
     * Builds the SMGR filter matching the given value against all attribute
     * values of agents, optionally restricted to one attribute name
     * @param attributeValue
     *            value to be searched
     * @param attributeName
     *            attribute name, or ALL for every attribute
     * @return final filter
     */
    public static String buildSMGRFilterForAgentALLCriteria(String attributeValue, String attributeName) {
        
        // The normalized value is the first pattern, and each variant from
        // stripAccentsAndNormalize becomes another pattern in the same array.
        String normalizedString = normalizeString(attributeValue, attributeName);
        List<String> normalizedStringList = new ArrayList<String>();
        normalizedStringList.add(normalizedString);
        normalizedStringList.addAll(CommonUtils.stripAccentsAndNormalize(normalizedString));
        StringBuilder smgrFilter = new StringBuilder();
        
        smgrFilter.append(QUERY_FOR_AGENT_ALL);
        // The list always holds at least the normalized value, so the loop always writes the
        // closing "])". For example, with the single variant "jo" and escaping leaving it
        // unchanged, the fragment is " any(Array['jo%'])".
        Iterator<String> iterator = normalizedStringList.iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            if (iterator.hasNext()) {
                smgrFilter.append(QUOTE + CommonUtils.escapePostgresCharacters(item) + PERCENT
                        + QUOTE + COMMA);
            } else {
                smgrFilter.append(QUOTE + CommonUtils.escapePostgresCharacters(item) + PERCENT
                        + QUOTE + "])");
            }
        }
        // "ALL" in any case searches every attribute. Otherwise an attribute_name condition with
        // the lower-cased, escaped name is appended, e.g. "Email" adds " and attribute_name =
        // 'email'".
        if (attributeName.equalsIgnoreCase("ALL")) {
            return smgrFilter.toString();
        } else {
            smgrFilter.append(ATTRIBUTE_NAME_QUERY + (attributeName != null ? CommonUtils.escapePostgresCharacters(attributeName.toLowerCase(Locale.getDefault())) : "") + QUOTE);
            // Only the single-attribute branch logs the finished query.
            LOGGER.logBuilderInfo("SMGR query Filter: " + smgrFilter.toString());
            return smgrFilter.toString();
        }
        
    }

    /**
     * Builds the SMGR filter matching the given value against all attribute
     * values, optionally restricted to one attribute name
     * @param attributeValue
     *            value to be searched
     * @param attributeName
     *            attribute name, or ALL for every attribute
     * @return final filter
     */
    public static String buildSMGRFilterForALLCriteria(String attributeValue, String attributeName) {
        
        String normalizedString = normalizeString(attributeValue, attributeName);
        List<String> normalizedStringList = new ArrayList<String>();
        normalizedStringList.add(normalizedString);
        normalizedStringList.addAll(CommonUtils.stripAccentsAndNormalize(normalizedString));
        StringBuilder smgrFilter = new StringBuilder();
        // Unlike the agent variant, the fragment starts with the all_value column and the LIKE
        // operator.
        smgrFilter.append(QUERY_FOR_ALL_MULTI);
        // Example: value "Jo" with name "ALL" normalizes to "jo"; if no further variants are
        // returned and escaping leaves it unchanged, the result is "
        // aads_all_attribute_values.all_value like any(Array['jo%'])".
        Iterator<String> iterator = normalizedStringList.iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            if (iterator.hasNext()) {
                smgrFilter.append(QUOTE + CommonUtils.escapePostgresCharacters(item) + PERCENT
                        + QUOTE + COMMA);
            } else {
                smgrFilter.append(QUOTE + CommonUtils.escapePostgresCharacters(item) + PERCENT
                        + QUOTE + "])");
            }
        }
        if (attributeName.equalsIgnoreCase("ALL")) {
            return smgrFilter.toString();
        } else {
            smgrFilter.append(ATTRIBUTE_NAME_QUERY + (attributeName != null ? CommonUtils.escapePostgresCharacters(attributeName.toLowerCase(Locale.getDefault())) : "") + QUOTE);
            return smgrFilter.toString();
        }
        
    }
    
    /**
     * @param handleValue
     * @param attributeName
     * @return normalized string
     */
    public static String normalizeString(String handleValue, String attributeName) {
      // Null or empty values are returned unchanged, without reading attributeName.
      if (!CommonUtils.isStringNullOrEmpty(handleValue)) {
          if (attributeName.toLowerCase().equals("department")) {
              handleValue.replaceAll("\\s", "");
          }
          // If the value contains any ASCII character, it is decomposed (NFD), combining marks are
          // removed and the result is lower-cased and passed to protocolRemoverFromStart; "Émile"
          // becomes "emile" before that step. Other values are only lower-cased.
          if (CharMatcher.ascii().matchesAnyOf(handleValue)) {
              // strip combining marks after decomposition
              return CommonUtils.protocolRemoverFromStart(
                              Normalizer.normalize(handleValue, Normalizer.Form.NFD).replaceAll(
                                      "\\p{M}", "").toLowerCase());
          } else {
              return handleValue.toLowerCase();
          }
      } 
      return handleValue;
    }

    /**
     * Adds the sql conditions for a partial search on the given attribute.
     *
     * @param orConditions
     * @param attributeValue
     * @param attributeName
     * @param enhancedSearch
     * @param searchType
     */
    public static void buildQueryConditionForSMGRPartialSearch(List<String> orConditions, String attributeValue,
			String attributeName, boolean enhancedSearch, String searchType) {						
			// Null or empty values are kept as they are; others are lower-cased with the default
			// locale to match LOWER(column) on the SQL side.
			String lowerCaseAttributeValue = CommonUtils.isStringNullOrEmpty(attributeValue) ? attributeValue : attributeValue.toLowerCase();
			// The caller must ensure the name is mapped; an unmapped name gives null here and the
			// loop throws NullPointerException.
			List<String> listOfAttributes = Constants.COLUMN_MAPPER.get(attributeName);
			for (String attribute : listOfAttributes) {
				// IM conditions are also limited to the xmpp handle type and jabber subtype.
				if (attributeName.equalsIgnoreCase("IMHandle") || attributeName.equals("IMAddressGroup")) {
					orConditions.add(LOWER + "(" + attribute
							+ ") " + " like "
							+ QUOTE + lowerCaseAttributeValue + PERCENT + QUOTE 
							+ " and handletype='xmpp' and handlesubtype='jabber'");
				} else if (attributeName.equalsIgnoreCase("EmailAddress") || attributeName.equals("EmailAddressGroup")) {
							// Email conditions are limited to the smtp handle type.
							orConditions.add(LOWER + "(" + attribute
									+ ") " + " like "
									+ QUOTE + lowerCaseAttributeValue + PERCENT + QUOTE + " and handletype='smtp' ");
				} else if (PHONE_NUMBER.equalsIgnoreCase(attributeName) || attributeName.equals("PhoneNumberGroup")) {
					// Phone conditions are a plain prefix match on the lower-cased column.
					orConditions.add(" " + LOWER + "(" + attribute
							+ ") "  + " like "
							+ QUOTE + lowerCaseAttributeValue + PERCENT + QUOTE);
				} else {
					// For a department with enhanced search, a non-empty type other than
					// startsWith (ignoring case) gives a contains pattern, so "sales" yields like
					// '%sales%'. Otherwise, and for all other names, a prefix pattern 'sales%' is
					// used.
					if (attributeName.equalsIgnoreCase(DEPARTMENT)	&& enhancedSearch) {
						if(!CommonUtils.isStringNullOrEmpty(searchType) && !searchType.equalsIgnoreCase(ENHANCHED_SEARCH_TYPE_STARTS_WITH))
						orConditions.add(" " + LOWER + " ( " + attribute + " ) "
								+ " like " + QUOTE + PERCENT + lowerCaseAttributeValue + PERCENT + QUOTE);
						else
							orConditions.add(" " + LOWER + " ( " + attribute + " ) "
									+ " like " + QUOTE + lowerCaseAttributeValue + PERCENT + QUOTE);
					} else {
						orConditions.add(" " + LOWER + " ( " + attribute
								+ " ) " + " like " + QUOTE
								+ lowerCaseAttributeValue + PERCENT + QUOTE );
					}
				}				
			}		
    }      
       
}
