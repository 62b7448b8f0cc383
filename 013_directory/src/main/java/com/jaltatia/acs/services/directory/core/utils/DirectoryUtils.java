/*
 * Static helpers for a directory search service: they check and parse incoming search requests,
 * turn their criteria into an LDAP TopLevelCriteria or a list of email and IM values, strip
 * contact fields the caller did not ask for, and choose merge keys and person ids for contacts.
 * parseSearchCriteria builds a request holding one criteria group. validateRequest and
 * validateInputCriteria check a request before it is converted. convertRequestForLDAP and
 * convertRequestForSMGR resolve each criteria key with SearchCriteriaName.lookup, and fall back to
 * parseMultipleSearchCriteriaNames when a key joins several names with commas. filter runs eight
 * field-group helpers, each of which asks passThroughFilter whether a field stays. No state is
 * shared apart from the logger; convertRequestForLDAP and computePersonId write into collections
 * the caller passes in.
 */
package com.jaltatia.acs.services.directory.core.utils;

import com.jaltatia.acs.domain.Handle;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.DirectoryContact;
import com.jaltatia.acs.services.directory.rest.ws.message.SearchCriteria;
import com.jaltatia.acs.services.directory.rest.ws.message.SearchCriteriaName;
import com.jaltatia.acs.services.directory.rest.ws.message.SearchRequest;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.LDAPConstants;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.usersync.TopLevelCriteria;
import com.jaltatia.cas.validation.ValidatorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * Holds only static methods; the private constructor stops anyone from creating an instance.
 */
public final class DirectoryUtils {

	private static final Logger LOGGER = LoggerManager.getLogger(DirectoryUtils.class.getName());

	private DirectoryUtils() {
	}

	/**
	 * A wildcard request must carry exactly one criteria group. A non-wildcard request needs every
	 * group to have a non-empty correlation id, with no id repeated. For example, ids "a", "b",
	 * "a" fail on the third group, and an empty group list passes.
	 */
	public static boolean validateRequest(final SearchRequest searchRequest) {
		boolean validRequest = true;
		// Holds the correlation ids seen so far, so a repeat can be found in one pass.
		final Set<String> corrIdSet = new HashSet<String>();
		// Boolean.parseBoolean is true only for "true" in any case, so a null flag or any other
		// text takes the non-wildcard branch.
		if (Boolean.parseBoolean(searchRequest.getIsWildCard())) {
			if (CommonUtils.isCollectionNullOrEmpty(searchRequest.getSearchCriteria())) {
				validRequest = false;
			} else if (searchRequest.getSearchCriteria().size() > 1) {
				validRequest = false;
			}
		} else {
			for (SearchCriteria sc : searchRequest.getSearchCriteria()) {
				if (CommonUtils.isStringNullOrEmpty(sc.getCorrelationId())) {
					validRequest = false;
					break;
				}
				if (corrIdSet.contains(sc.getCorrelationId())) {
					validRequest = false;
					break;
				}
				corrIdSet.add(sc.getCorrelationId());
			}
		}
		return validRequest;
	}

	/**
	 * Check that email and IM handle criteria (and UID values containing '@') hold valid emails; the correlation ids of
	 * invalid ones are added to errorValues. If search for anything else other than email is required then return true.
	 */
	public static boolean validateInputCriteria(final SearchRequest searchRequest, final List<String> errorValues) {
		LOGGER.logBuilderFine("Search criteria given ", searchRequest);
		// Becomes true when any key is neither an email/IM key nor UID. Wildcard requests skip the
		// loop and always return false, leaving errorValues untouched.
		boolean otherThanEmailcriteria = false;
		String valueToBeSearched;
		String inputCriteriaAttr;
		final String emailAddressInLowerCaseFormat = LDAPConstants.EMAIL_ADDRESS_LOWER_CASE;
		final String imHandleAddressInLowerCaseFormat = LDAPConstants.IM_HANDLE_LOWER_CASE;
		String inputCriteriaToLowerCaseFormat;
		if (!Boolean.parseBoolean(searchRequest.getIsWildCard())) {
			for (SearchCriteria sc : searchRequest.getSearchCriteria()) {
				for (Map.Entry<String, String> entry : sc.getCriteria().entrySet()) {
					inputCriteriaAttr = entry.getKey();
					// The key is lower-cased so that the containment test below ignores case.
					// Because it tests containment, a comma-joined key that includes an email or
					// IM name is also checked as an email.
					inputCriteriaToLowerCaseFormat = inputCriteriaAttr.toLowerCase();

					// if input criteria is an email
					if (inputCriteriaToLowerCaseFormat.contains(imHandleAddressInLowerCaseFormat)
							|| inputCriteriaToLowerCaseFormat.contains(emailAddressInLowerCaseFormat)) {
						valueToBeSearched = entry.getValue().trim();
						if (!ValidatorUtil.isValidEmail(valueToBeSearched)) {
							LOGGER.logBuilderFinest("Invalid email ", valueToBeSearched);
							// A group with several bad values adds its correlation id once for
							// each bad value.
							errorValues.add(sc.getCorrelationId());
						}
					} else {
						// A UID value is checked as an email only when it contains '@', so a plain
						// user id such as "jdoe" passes without a check.
						if (inputCriteriaAttr.equalsIgnoreCase("UID")) {
							valueToBeSearched = entry.getValue().trim();
							if (valueToBeSearched.indexOf('@') != -1 && !ValidatorUtil.isValidEmail(valueToBeSearched)) {
								LOGGER.logBuilderFinest("Invalid email form UID ", valueToBeSearched);
								errorValues.add(sc.getCorrelationId());
							}
						} else {
							otherThanEmailcriteria = true;
						}
					}
				}
			}
		}
		return otherThanEmailcriteria;
	}

	/**
	 * Method to parse key-value pairs ["key1,value1","key2,value2",..] for search request
	 */
	public static SearchRequest parseSearchCriteria(final List<String> searchCriteriaInput) throws CEException {
		final SearchRequest request = new SearchRequest();
		// A null or empty input list is rejected before any parsing.
		if (CommonUtils.isCollectionNullOrEmpty(searchCriteriaInput)) {
			throw new CEException(Error_CE.ERROR_CE_3000001, "Null searchCriteria");
		}
		String scInput;
		SearchCriteria sc;
		for (int i = 0; i < searchCriteriaInput.size(); i++) {
			// Strips at most one leading quote and one trailing quote, so "\"key,value\"" becomes
			// key,value.
			scInput = searchCriteriaInput.get(i).trim();
			if (scInput.startsWith("\"")) {
				scInput = scInput.substring(1);
			}
			if (scInput.endsWith("\"")) {
				scInput = scInput.substring(0, scInput.length() - 1);
			}
			// String.split drops trailing empty strings, so "key," yields one part and is
			// rejected. A value that contains a comma yields three parts and is rejected too.
			final String[] nameValue = scInput.split(",");
			if (nameValue.length != 2) {
				throw new CEException(Error_CE.ERROR_CE_3000001, "Invalid values provided for searchCriteria: " + searchCriteriaInput);
			}
			// The name must resolve through SearchCriteriaName.lookup, or the whole input is
			// rejected.
			final SearchCriteriaName name1 = SearchCriteriaName.lookup(nameValue[0].trim());
			if (name1 == null) {
				LOGGER.logBuilderFiner("namevalue[0].trim()-", nameValue[0], " : ", "searchCriteriaName-" + name1);
				throw new CEException(Error_CE.ERROR_CE_3000001, "Invalid values provided for searchCriteria: " + searchCriteriaInput);

			}
			final String value = nameValue[1].trim();
			// Every pair goes into one group with correlation id "0", so the result always has
			// exactly one group and all its pairs are combined with AND later.
			if (request.getSearchCriteria().isEmpty()) {
				sc = new SearchCriteria("0");
				request.addSearchCriteria(sc);
			}
			// Stores the enum constant's name() rather than the text the caller typed, so later
			// lookups see the canonical name.
			request.getSearchCriteria().get(0).addCriteria(name1.name(), value);
		}
		return request;
	}

	/**
	 * This method will convert ACS search request to CAS internal LDAP search request format
	 */
	public static TopLevelCriteria convertRequestForLDAP(final SearchRequest searchRequest, final DirectoryConfig dirConfig,
			final Set<String> inputCriteriaValues, final Map<String, String> criteriaMap) {
		final TopLevelCriteria topLevelCriteria = new TopLevelCriteria();
		// Each request group adds its own alternatives to the top-level OR list.
		for (SearchCriteria sc : searchRequest.getSearchCriteria()) {
			// Entries whose key is a single name are combined into this one criterion with AND.
			com.jaltatia.cas.usersync.SearchCriteria casCriteria = null;
			// A comma-joined key adds one criterion for each recognised name in it, and each of
			// these becomes a separate OR alternative.
			List<com.jaltatia.cas.usersync.SearchCriteria> internalORCriteriaList = new ArrayList<com.jaltatia.cas.usersync.SearchCriteria>();
			for (Map.Entry<String, String> e : sc.getCriteria().entrySet()) {
				final SearchCriteriaName scName = SearchCriteriaName.lookup(e.getKey());
				List<SearchCriteriaName> scnList = new ArrayList<SearchCriteriaName>();
				if (scName != null) { // single search criteria attributes
					// mapAttributeNames is given the directory's UID attribute id. A null result
					// means the name has no LDAP attribute, and the entry is skipped.
					final String mappedAttrName = scName.mapAttributeNames(dirConfig.getUidAttributeID());
					if (mappedAttrName != null) {
						if (casCriteria == null) {
							casCriteria = new com.jaltatia.cas.usersync.SearchCriteria(mappedAttrName, e.getValue());
						} else {
							casCriteria.and(new com.jaltatia.cas.usersync.SearchCriteria(mappedAttrName, e.getValue()));
						}
						// Email and IM values are recorded for the caller: criteriaMap maps the
						// value to its attribute group, so a value seen twice keeps its last
						// group.
						if (mappedAttrName.equals("EmailAddressGroup") || mappedAttrName.equals("IMAddressGroup")) {
							criteriaMap.put(e.getValue(), mappedAttrName);
							inputCriteriaValues.add(e.getValue());
						}
					}
				} else {
					// Only the names in the composite key are used here; each one is searched with
					// the same value.
					Map<SearchCriteriaName, String> parsedSCNames = parseMultipleSearchCriteriaNames(e.getKey());
					scnList.addAll(parsedSCNames.keySet());
					for (SearchCriteriaName scn : scnList) {
						final String mappedAttrName = scn.mapAttributeNames(dirConfig.getUidAttributeID());
						if (mappedAttrName != null) {
							if (mappedAttrName.equals("EmailAddressGroup") || mappedAttrName.equals("IMAddressGroup")) {
								criteriaMap.put(e.getValue(), mappedAttrName);
								inputCriteriaValues.add(e.getValue());
							}
							internalORCriteriaList.add(new com.jaltatia.cas.usersync.SearchCriteria(mappedAttrName, e.getValue()));
						}
					}
				}
			}
			// Example: a group {first name = Bob, last name = Li} gives one criterion combined
			// with AND. A group with key "X,Y" and value v gives two alternatives, X = v and Y =
			// v. All of them sit side by side in the top-level OR list.
			if (casCriteria != null) {
				topLevelCriteria.addOrCriteriaList(casCriteria);
			}
			for (com.jaltatia.cas.usersync.SearchCriteria internalSC : internalORCriteriaList) {
				topLevelCriteria.addOrCriteriaList(internalSC);
			}
		}
		return topLevelCriteria;
	}

	/**
	 * Flattens each group and collects its email and IM handle values. The HashSet removes
	 * duplicates across groups, so the order of the returned list is unspecified.
	 */
	public static List<String>  convertRequestForSMGR(final SearchRequest searchRequest) {
		Set<String> smgrSearchAttrSet = new HashSet<String > ();
		for(SearchCriteria criteria : searchRequest.getSearchCriteria()) {
			Map<SearchCriteriaName, String> tuplesMap = getNormalizedFlatCriteriaTuples(criteria.getCriteria());
			String smgrEmail = tuplesMap.get(SearchCriteriaName.EMAILADDRESS);
			String handle = tuplesMap.get(SearchCriteriaName.IMHANDLE);
			if(smgrEmail != null) {
				smgrSearchAttrSet.add(smgrEmail);
			}
			if(handle != null) {
				smgrSearchAttrSet.add(handle);
			}
		}
		return new ArrayList<String>(smgrSearchAttrSet);
	}
	/**
	 * This method will parse multiple search criteria names and map each known SearchCriteriaName to its name string
	 * @param multipleSCNames comma separated criteria names
	 * @return map of the recognised SearchCriteriaName values to their name strings
	 */
	public static Map<SearchCriteriaName, String> parseMultipleSearchCriteriaNames(String multipleSCNames) {
		Map<SearchCriteriaName, String> result = new HashMap<SearchCriteriaName, String>();
		final String[] scNameStrArr = multipleSCNames.split(",");
		for (String scNameStr : scNameStrArr) {
			SearchCriteriaName scName = SearchCriteriaName.lookup(scNameStr.trim());
			if (scName != null) {
				// The map keeps the untrimmed token as its value. Tokens that do not resolve are
				// dropped without an error, and a repeated name keeps its last token.
				result.put(scName, scNameStr);
			}
		}
		return result;
	}

	/**
	 * Each recognised name maps to its value, and a comma-joined key copies its value onto every
	 * name in it. If two keys yield the same name, the entry iterated last wins. A null map gives
	 * an empty result.
	 */
	public static Map<SearchCriteriaName, String> getNormalizedFlatCriteriaTuples(Map<String, String> criteria) {
		Map<SearchCriteriaName, String> result = new HashMap<SearchCriteriaName, String>();
		if (criteria != null) {
			for (Map.Entry<String, String> criteriaEntry : criteria.entrySet()) {
				final SearchCriteriaName scName = SearchCriteriaName.lookup(criteriaEntry.getKey());
				if (scName != null) { // single search criteria attributes
					result.put(scName, criteriaEntry.getValue());
				} else {
					Map<SearchCriteriaName, String> parsedSCNames = parseMultipleSearchCriteriaNames(criteriaEntry.getKey());
					for (Map.Entry<SearchCriteriaName, String> scnEntry : parsedSCNames.entrySet()) {
						result.put(scnEntry.getKey(), criteriaEntry.getValue());
					}
				}
			}
		}
		return result;
	}

	
	/**
	 * Changes the contacts in place. Each field not named in the filter is cleared, and its key is
	 * removed from the contact's sources. A null or empty filter leaves every contact unchanged.
	 */
	public static void filter(final List<DirectoryContact> contacts, final List<String> filter) {

		if (!CommonUtils.isCollectionNullOrEmpty(filter)) {
			for (DirectoryContact contact : contacts) {
				filter1(contact, filter);
				filter2(contact, filter);
				filter3(contact, filter);
				filter4(contact, filter);
				filter5(contact, filter);
				filter6(contact, filter);
				filter7(contact, filter);
				filter8(contact, filter);
			}
		}

	}

	private static void filter8(DirectoryContact contact, final List<String> filter) {
		// These four fields are kept only when named exactly in the filter, ignoring case; no
		// criteria-name alias applies.
		if (!passThroughFilter(filter, "asciiGivenName")) {
			contact.setAsciiGivenName(null);
			contact.getSources().remove("asciiGivenName");
		}
		if (!passThroughFilter(filter, "asciiSurName")) {
			contact.setAsciiSurName(null);
			contact.getSources().remove("asciiSurName");
		}
		if (!passThroughFilter(filter, "imGateway")) {
			contact.setImGateway(null);
			contact.getSources().remove("imGateway");
		}
		if (!passThroughFilter(filter, "uid")) {
			contact.setUID(null);
			contact.getSources().remove("uid");
		}
	}

	private static void filter7(DirectoryContact contact, final List<String> filter) {
		// The contact id is cleared unless "id" is listed.
		if (!passThroughFilter(filter, "id")) {
			contact.setId(null);
			contact.getSources().remove("id");
		}
	}

	private static void filter6(DirectoryContact contact, final List<String> filter) {
		// Manager name, photo and room number have no alias and must be listed by their own names.
		if (!passThroughFilter(filter, "managerName")) {
			contact.setManagerName(null);
			contact.getSources().remove("managerName");
		}
		if (!passThroughFilter(filter, "photo")) {
			contact.setPhoto(null);
			contact.getSources().remove("photo");
		}
		if (!passThroughFilter(filter, "workRoomNo")) {
			contact.setWorkRoomNo(null);
			contact.getSources().remove("workRoomNo");
		}

	}

	private static void filter5(DirectoryContact contact, final List<String> filter) {
		// Address, company, department and contact URL are each kept only when listed by their own
		// names.
		if (!passThroughFilter(filter, "address")) {
			contact.setAddress(null);
			contact.getSources().remove("address");
		}
		if (!passThroughFilter(filter, "companyName")) {
			contact.setCompanyName(null);
			contact.getSources().remove("companyName");
		}
		if (!passThroughFilter(filter, "department")) {
			contact.setDepartment(null);
			contact.getSources().remove("department");
		}
		if (!passThroughFilter(filter, "contactURL")) {
			contact.setContactURL(null);
			contact.getSources().remove("contactURL");
		}

	}

	private static void filter4(DirectoryContact contact, final List<String> filter) {
		// Native-script names and the last-updated time are each cleared unless listed by their
		// own names.
		if (!passThroughFilter(filter, "nativeGivenName")) {
			contact.setNativeGivenName(null);
			contact.getSources().remove("nativeGivenName");
		}
		if (!passThroughFilter(filter, "nativeSurName")) {
			contact.setNativeSurName(null);
			contact.getSources().remove("nativeSurName");
		}
		if (!passThroughFilter(filter, "nativeManagerName")) {
			contact.setNativeManagerName(null);
			contact.getSources().remove("nativeManagerName");
		}
		if (!passThroughFilter(filter, "lastUpdatedTime")) {
			contact.setLastUpdatedTime(null);
			contact.getSources().remove("lastUpdatedTime");
		}

	}

	private static void filter3(DirectoryContact contact, final List<String> filter) {
		// Handles stay when the filter lists "handles" or the IMHANDLE criteria name. Otherwise
		// the handles become an empty set rather than null, and every handle-type source key is
		// removed. This includes "uid" and "Email", whatever else the filter lists.
		if (!passThroughFilter(filter, "handles") && !passThroughFilter(filter, SearchCriteriaName.IMHANDLE.toString())) {
			contact.setHandles(new HashSet<Handle>());
			contact.getSources().remove("Jaltatia E.164");
			contact.getSources().remove("Jaltatia SIP");
			contact.getSources().remove("Jaltatia XMPP");
			contact.getSources().remove("Google Talk");
			contact.getSources().remove("IBM Sametime");
			contact.getSources().remove("LDAP Directory Handle");
			contact.getSources().remove("Lotus Notes");
			contact.getSources().remove("Microsoft Exchange");
			contact.getSources().remove("Microsoft OCS SIP");
			contact.getSources().remove("Other Email");
			contact.getSources().remove("Other SIP");
			contact.getSources().remove("Other XMPP");
			contact.getSources().remove("LyncAddress");
			contact.getSources().remove("IMHandle");
			contact.getSources().remove("uid");
			contact.getSources().remove("Email");

		}

	}

	private static void filter2(DirectoryContact contact, final List<String> filter) {
		// Each phone field stays when listed by its own name or when the PHONENUMBER criteria name
		// is listed, so one criteria name keeps all three phones. Language has no alias.
		if (!passThroughFilter(filter, "businessPhone")
				&& !passThroughFilter(filter, SearchCriteriaName.PHONENUMBER.toString())) {
			contact.setBusinessPhone(null);
			contact.getSources().remove("businessPhone");
		}
		if (!passThroughFilter(filter, "homePhone") && !passThroughFilter(filter, SearchCriteriaName.PHONENUMBER.toString())) {
			contact.setHomePhone(null);
			contact.getSources().remove("homePhone");
		}
		if (!passThroughFilter(filter, "mobilePhone") && !passThroughFilter(filter, SearchCriteriaName.PHONENUMBER.toString())) {
			contact.setMobilePhone(null);
			contact.getSources().remove("mobilePhone");
		}
		if (!passThroughFilter(filter, "language")) {
			contact.setLanguage(null);
			contact.getSources().remove("language");
		}

	}

	private static void filter1(DirectoryContact contact, final List<String> filter) {
		// Email, given name and surname each also stay when the matching criteria name
		// (EMAILADDRESS, FIRSTNAME, LASTNAME) is in the filter. The picture URL has no alias.
		if (!passThroughFilter(filter, "emailAddress") && !passThroughFilter(filter, SearchCriteriaName.EMAILADDRESS.toString())) {
			contact.setEmailAddress(null);
			contact.getSources().remove("emailAddress");
		}
		if (!passThroughFilter(filter, "givenName") && !passThroughFilter(filter, SearchCriteriaName.FIRSTNAME.toString())) {
			contact.setGivenName(null);
			contact.getSources().remove("givenName");
		}
		if (!passThroughFilter(filter, "surName") && !passThroughFilter(filter, SearchCriteriaName.LASTNAME.toString())) {
			contact.setSurName(null);
			contact.getSources().remove("surName");
		}
		if (!passThroughFilter(filter, "pictureURL")) {
			contact.setPictureURL(null);
			contact.getSources().remove("pictureURL");
		}
	}

	/*
	 * Returns true if the field is in the filter, or if the filter is empty
	 */
	public static boolean passThroughFilter(final List<String> filter, final String field) {
		// Matching ignores case and skips null entries, so the filter ["GivenName"] passes the
		// field "givenName". A null or empty filter passes every field.
		boolean pass = false;
		if (!CommonUtils.isCollectionNullOrEmpty(filter)) {
			for (String f : filter) {
				if (f != null && f.equalsIgnoreCase(field)) {
					pass = true;
					break;
				}
			}
		} else {
			pass = true;
		}
		return pass;
	}

	/*
	 * Get the values of an attribute as a single String
	 */
	public static String getValue(final Map<String, List<String>> attributes, final String key) {
		// A missing key or an empty list gives null. A single value is only trimmed, so a lone
		// null or blank value gives "" rather than null.
		final List<String> valueList = attributes.get(key);
		String result = null;

		if (!CommonUtils.isCollectionNullOrEmpty(valueList)) {
			if (valueList.size() == 1) {
				//If only one value then return without concat
				result = valueList.get(0) != null ? valueList.get(0).trim() : "";//$NON-NLS-1$
			} else {
				//Concat the result using comma as delimiter
				final List<String> trimmedValuesList = new ArrayList<String>();
				// Values that are null, empty or only whitespace are dropped, and the rest are
				// trimmed. For example, [" a ", null, "b"] leaves [a, b] to be joined with ','.
				for (String val : valueList) {
					if (!CommonUtils.isStringNullOrEmpty(val) && !CommonUtils.isStringNullOrEmpty(val.trim())) {
						trimmedValuesList.add(val.trim());
					}
				}
				result = CommonUtils.getStringFromListOfStrings(trimmedValuesList, ",");
			}
		}

		return result;
	}

	public static String getMergeCandidateKey(final DirectoryContact directoryContact, final Map<String, DirectoryContact> smgrContacts) {
		// smgrContacts.size() is called before any null check, so the map must not be null.
		LOGGER.logBuilderFiner("Start:: getMergeCandidateKey - directoryContact: ", directoryContact, ", smgrContact size: ", smgrContacts.size());
		String mergeCandidateKey = null;
		if (directoryContact != null) {
			// Lookups use lower-cased keys, so smgrContacts is expected to be keyed in lower case.
			// The contact's email is tried first, then its mapping values, then each handle value;
			// the first hit wins.
			if (directoryContact.getEmailAddress() != null && smgrContacts.get(directoryContact.getEmailAddress().toLowerCase()) != null) {
				mergeCandidateKey = directoryContact.getEmailAddress().toLowerCase();
			} else if (directoryContact.getMappingValues() != null && smgrContacts.get(directoryContact.getMappingValues().toLowerCase()) != null) {
				mergeCandidateKey = directoryContact.getMappingValues().toLowerCase();
			} else {
				// Handles are tried in the set's own iteration order, and the first one found in
				// the map is returned. The method returns null when nothing matches or the contact
				// is null.
				for (Handle h : directoryContact.getHandles()) {
					if (smgrContacts.get(h.getValue().toLowerCase()) != null) {
						mergeCandidateKey = h.getValue().toLowerCase();
						break;
					}
				}
			}
		}
		LOGGER.logBuilderFiner("End:: getMergeCandidateKey : result (mergeCandidateKey) - ", mergeCandidateKey);
		return mergeCandidateKey;
	}

	/**
	 * Finds the first id group holding a person who matches the given person. A match is shared
	 * net ID values, equal login names ignoring case, or a net ID equal to this person's login
	 * name. Which group is found first depends on the map's entry order. With no match, nothing
	 * changes, and the person is not added to the map here.
	 */
	public static void computePersonId(Person person, Map<Long, List<Person>> personIdToHandles) {
		personIdToHandles.entrySet().stream()
			.filter(e -> e.getValue().stream().anyMatch(p ->
				CommonUtils.isCollectionNotNullOrEmpty(CollectionUtils.intersection(person.getNetIDValues(), p.getNetIDValues()))
				|| !CommonUtils.isAnyStringsNullOrEmpty(new String[] {person.getSmgrLoginName(), p.getSmgrLoginName()}) && person.getSmgrLoginName().equalsIgnoreCase(p.getSmgrLoginName())
				|| person.getSmgrLoginName() != null && p.getNetIDValues().contains(person.getSmgrLoginName())))
			.findFirst()
			.ifPresent(e -> {
				// A person whose contact source is "USER" takes over the matched group. The group
				// is removed from the map, each member gets this person's id, and the group is
				// stored again under that id. The put replaces any list already held under that
				// id.
				if ("USER".equals(person.getContactSrc())) {
					LOGGER.logBuilderInfo("The person with the same handle already exsists.", " Processed person is local, remapping exising persons: ", e.getKey(), " -> ", person.getPersonID());
					List<Person> personsToUpdate = personIdToHandles.remove(e.getKey());
					personsToUpdate.forEach(p -> p.setPersonID(person.getPersonID()));
					personIdToHandles.put(person.getPersonID(), personsToUpdate);
				} else {
					LOGGER.logBuilderInfo("The person with the same handle already exsists, replacing personId: ", person.getPersonID(), " -> ", e.getKey());
					// Any other person adopts the existing group's id instead. For example, a
					// directory person with id 7 that matches group 3 becomes id 3.
					person.setPersonID(e.getKey().longValue());
				}
			});
	}
}
