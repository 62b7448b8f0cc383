/*
 * Adjusts the editable flag, and for some fields the value, provenance or subtype, of a merged
 * contact's attributes for a set of fields that need special handling. One shared static map,
 * keyed by field name without regard to case, holds an anonymous command per field: alias, rank,
 * displayname, isBuddy, favourite and phoneNumberList. executeCommand walks the exception-editable
 * field list from ContactConstants, works out whether the call came from a request, and runs the
 * command found for each listed field. Every construction runs init, which puts the same six keys
 * into the same static map again, replacing the earlier entries.
 */
package com.jaltatia.acs.contacts.merge.handler;

import com.jaltatia.acs.constants.ContactConstants;
import com.jaltatia.acs.contacts.merge.utils.ContactMergeUtils;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.acs.messages.ContactAttribute;
import com.jaltatia.acs.messages.ContactPhoneData;
import com.jaltatia.acs.messages.Provenance;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.LDAPConstants;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.drs.common.SMGRDataObject;
import com.jaltatia.cas.drs.common.SMGRHandleData;
import com.jaltatia.cas.drs.common.SmgrPhoneNumbersObject;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;

/**
 * This class is responsible to segregate out the
 * conditions of a field to be editable from fields normally
 * known as editable
 */
public final class EditableParameterCommandHandler {

	private static final Logger LOGGER = LoggerManager.getLogger(EditableParameterCommandHandler.class.getName());
	private static final String EXCEPTION_COMMAND_LOG_MESSAGE = "Setting the editable flag to ";
	/**
	 * Backed by a commons-collections CaseInsensitiveMap, so a field listed as "DisplayName" or
	 * "ISBUDDY" still finds the command stored under "displayname" or "isBuddy".
	 */
	private static final Map<String, EditableParameterCommand> EDITABLE_PARAMETER_EXCEPTION_COMMAND_MAP;

    private static final EditableParameterCommandHandler INSTANCE;

    static {
    	// The map must be created before INSTANCE, because the constructor's init writes into it;
    	// reversing these two lines would make init fail with a NullPointerException during class
    	// loading.
    	EDITABLE_PARAMETER_EXCEPTION_COMMAND_MAP =  new CaseInsensitiveMap();
    	INSTANCE = new EditableParameterCommandHandler();
    }

    /**
     * The store argument is not used; this constructor only runs init, which refills the static
     * map shared with INSTANCE.
     */
    EditableParameterCommandHandler(ConfigurationStore configStore) {
        init();
    }

	private EditableParameterCommandHandler() {
		init();
	}

    /**
     * Registers one command per field name; a later put under an equal key, ignoring case,
     * overwrites the earlier command.
     */
    private void init() {
        EDITABLE_PARAMETER_EXCEPTION_COMMAND_MAP.put("alias", new EditableParameterCommand() {

			@Override
			public void execute(Contact mergedContact,
					List<Person> personList, boolean isReqestInvocation, Map<Long, List<SMGRDataObject>> pIdSmgrDataObjectMap,
					boolean isSearch) {
				ContactAttribute alias = mergedContact.getAlias();
				// An alias that is null or has a null value is left as it is; otherwise it is
				// read-only whenever ContactMergeUtils reports a directory provenance, and
				// editable in every other case.
				if(null != alias && null != alias.getValue()) {
					List<Provenance> provenance = alias.getProvenance();
					if(ContactMergeUtils.hasDirectoryProvenance(provenance))
						alias.setEditable(false);
					else
						alias.setEditable(true);
					LOGGER.logBuilderFine(EXCEPTION_COMMAND_LOG_MESSAGE, alias.isEditable(), " for ", "alias");
				}
			}
		});
        
        EDITABLE_PARAMETER_EXCEPTION_COMMAND_MAP.put("rank", new EditableParameterCommand() {
			
        	@Override
			public void execute(Contact mergedContact,
					List<Person> personList, boolean isReqestInvocation, Map<Long, List<SMGRDataObject>> pIdSmgrDataObjectMap,
					boolean isSearch) {
				ContactAttribute rank = mergedContact.getRank();
				// Rank becomes editable whenever it has a value, whatever its provenance.
				if(null != rank && null != rank.getValue()) {
					rank.setEditable(true);
					LOGGER.logBuilderFine(EXCEPTION_COMMAND_LOG_MESSAGE, rank.isEditable(), " for ", "rank");
				}
			}
		});
        
        EDITABLE_PARAMETER_EXCEPTION_COMMAND_MAP.put("displayname", new EditableParameterCommand() {
			
        	@Override
			public void execute(Contact mergedContact,
					List<Person> personList, boolean isReqestInvocation, Map<Long, List<SMGRDataObject>> pIdSmgrDataObjectMap,
					boolean isSearch) {
				ContactAttribute displayName = mergedContact.getDisplayName();
				// A display name that has a value is never editable, whatever its provenance.
				if(null != displayName && null != displayName.getValue()){
					displayName.setEditable(false);
					LOGGER.logBuilderFine(EXCEPTION_COMMAND_LOG_MESSAGE, displayName.isEditable(), " for ", "displayname");
				}
			}
		});
        
        EDITABLE_PARAMETER_EXCEPTION_COMMAND_MAP.put("isBuddy", new EditableParameterCommand() {

			@Override
			public void execute(Contact mergedContact, List<Person> personList, boolean isRequestInvocation, 
							Map<Long, List<SMGRDataObject>> pIdSmgrDataObjectMap, boolean isSearch) {
				ContactAttribute isBuddy = mergedContact.getIsBuddy();
				// The id is parsed before isBuddy is checked for null, so the contact id must hold
				// a numeric string even when the contact has no isBuddy attribute; otherwise
				// parseLong throws NumberFormatException.
				long contactId = Long.parseLong(mergedContact.getId().getValue());
				if(null != isBuddy && null != isBuddy.getValue()) {
					isBuddy.setEditable(true);
					LOGGER.logBuilderFine(EXCEPTION_COMMAND_LOG_MESSAGE, isBuddy.isEditable(), " for ", "isBuddy");
					LOGGER.logBuilderFine("Setting the isBuddy value as per the invocation source, isRequestInvocation : ", isRequestInvocation);
					// A request invocation takes the value from USER-source persons, any other
					// invocation from AURA-source persons, matching the source without regard to
					// case and the person ID against the contact id. If several persons match, the
					// last one wins; if none match, the merged value stays. For example, a request
					// for contact 7 with persons [AURA 7 true, USER 7 false] sets isBuddy to
					// "false".
					String userType = isRequestInvocation ? ContactSource.USER.name() : ContactSource.AURA.name();
					personList.stream().filter(person -> (userType.equalsIgnoreCase(person.getContactSrc())) && contactId == person.getPersonID()).forEach(person -> {
						LOGGER.logBuilderFine("isBuddy set to ", userType ," value ", person.getIsBuddy());
						isBuddy.setValue(Boolean.toString(person.getIsBuddy()));
					});
				}
			}
		});
        
        EDITABLE_PARAMETER_EXCEPTION_COMMAND_MAP.put("favourite", new EditableParameterCommand() {

        	@Override
			public void execute(Contact mergedContact, List<Person> personList, boolean isRequestInvocation,
							Map<Long, List<SMGRDataObject>> pIdSmgrDataObjectMap, boolean isSearch) {
				ContactAttribute favorite = mergedContact.getFavourite();
				if(null != favorite && null != favorite.getValue()) {
					// Unlike isBuddy, the id is parsed only after the attribute is known to have a
					// value.
					long contactId = Long.parseLong(mergedContact.getId().getValue());
					favorite.setEditable(true);
					LOGGER.logBuilderFine(EXCEPTION_COMMAND_LOG_MESSAGE, favorite.isEditable(), " for ", "favourite");
					LOGGER.logBuilderFine("Setting the favorite value as per the invocation source, isRequestInvocation : ", isRequestInvocation);
					String userType = isRequestInvocation ? ContactSource.USER.name() : ContactSource.AURA.name();
					personList.stream().filter(person -> (userType.equalsIgnoreCase(person.getContactSrc())) && contactId == person.getPersonID()).forEach(person -> {
						LOGGER.logBuilderFine("favorite set to ", userType ," value ", person.isFavourite());
						favorite.setValue(Boolean.toString(person.isFavourite()));
						// Each matching person also passes its favourite flag to ContactMergeUtils
						// together with the whole contact, so the contact's other data can be kept
						// in line with the attribute value.
						ContactMergeUtils.updateFavoriteToEndPointData(person.isFavourite(), mergedContact);
					});
				}
			}
		});
        
        EDITABLE_PARAMETER_EXCEPTION_COMMAND_MAP.put("phoneNumberList", new EditableParameterCommand() {

			@Override
			public void execute(Contact mergedContact, List<Person> personList, boolean isReqestInvocation,
					Map<Long, List<SMGRDataObject>> pIdSmgrDataObjectMap, boolean isSearch) {
				List<ContactPhoneData> contactPhoneList = mergedContact.getPhoneNumberList();
				LOGGER.logBuilderFine("Command for setting Editable field for phone number list");
				LOGGER.logBuilderFine("SmgrDataObject : " ,pIdSmgrDataObjectMap);
				LOGGER.logBuilderFine("Contact Phone List : " ,contactPhoneList);
				LOGGER.logBuilderFine("isSearch : " ,isSearch);
				// Search results and empty or null lists are left unchanged. For each number,
				// directory provenance makes it read-only; with SMGR data present, a match makes
				// it read-only; with no SMGR data at all, it becomes user-editable. A number that
				// is blank, or whose contact id has no SMGR list, keeps its current flag and
				// provenance.
				if(CommonUtils.isCollectionNotNullOrEmpty(contactPhoneList) && false == isSearch) {
					for(ContactPhoneData contactPhoneData : contactPhoneList) {
						List<Provenance> contactProvenance = contactPhoneData.getProvenance();
						if(ContactMergeUtils.hasDirectoryProvenance(contactProvenance)) {
							contactPhoneData.setEditable(false);
							LOGGER.logBuilderFine(EXCEPTION_COMMAND_LOG_MESSAGE, contactPhoneData.isEditable()," for " , "Phone Number " , contactPhoneData);
						} else if(CommonUtils.isMapNotNullOrEmpty(pIdSmgrDataObjectMap)){
							String contactPhoneNumber = contactPhoneData.getPhoneNumber();
							if(!CommonUtils.isStringNullOrEmpty(contactPhoneNumber)) {
								// The SMGR map is keyed by person ID, so the contact id is parsed
								// and boxed to a Long for the lookup.
								List<SMGRDataObject> smgrDataList = pIdSmgrDataObjectMap.get(Long.parseLong(mergedContact.getId().getValue()));
								if(CommonUtils.isCollectionNotNullOrEmpty(smgrDataList)) {
									boolean isPresentInSmgr = false;
									for(SMGRDataObject dataObject : smgrDataList) {
										List<SmgrPhoneNumbersObject> smgrPhoneNumberList = dataObject.getPhoneNumberList();
										List<SMGRHandleData> smgrHandleList = dataObject.getHandleData();
										// The first matching SMGR object ends the loop. Only when
										// no SMGR object matches does the number get the User
										// provenance and a cleared subtype.
										if(isContactPhoneNumberPresentInSMGRPhoneAndHandle(smgrPhoneNumberList, smgrHandleList, contactPhoneData)) {
											contactPhoneData.setEditable(false);
											LOGGER.logBuilderFine(EXCEPTION_COMMAND_LOG_MESSAGE, contactPhoneData.isEditable()," for " , "Phone Number " , contactPhoneData);
											isPresentInSmgr = true;
											break;
										}
									}
									// Reached only after every SMGR object for this contact has
									// been checked without a match.
									if(!isPresentInSmgr) {
										setEditableTrueAndUserProvenace(contactPhoneData);
									}
								}
							}
						} else {
							setEditableTrueAndUserProvenace(contactPhoneData);
						}
					}
				}
				LOGGER.logBuilderFinest("PhoneList after Editable Parameter : " ,contactPhoneList);
			}

			// Replaces the whole provenance list with a single User entry and clears the subtype,
			// so nothing from earlier provenance or subtype matching survives.
			private void setEditableTrueAndUserProvenace(ContactPhoneData contactPhoneData) {
				contactPhoneData.setEditable(true);
				Provenance userProvenance = new Provenance("User", "User", null, null);
				List<Provenance> listOfProvenance = new ArrayList<Provenance>();
				listOfProvenance.add(userProvenance);
				contactPhoneData.setProvenance(listOfProvenance);
				contactPhoneData.setSubType(null);
				LOGGER.logBuilderFine(EXCEPTION_COMMAND_LOG_MESSAGE, contactPhoneData.isEditable()," for " , "Phone Number " , contactPhoneData);
			}

			// Checks the phone-number maps of every SMGR phone object first, comparing values
			// without regard to case, and on a hit sets the subtype from
			// LDAPConstants.SMGR_PHONE_TYPE_SUBTYPE_MAP for that entry's key. Only then does it
			// try handles, which count only when their type is sip and their subtype is username
			// or e164. For example, a handle (SIP, E164, "+15551234") matching the number
			// "+15551234" sets the subtype to "E164" and returns true.
			private boolean isContactPhoneNumberPresentInSMGRPhoneAndHandle(List<SmgrPhoneNumbersObject> smgrPhoneNumberList,
					List<SMGRHandleData> smgrHandleList, ContactPhoneData contactPhoneData) {
				String contactPhoneNumber = contactPhoneData.getPhoneNumber();
				if(CommonUtils.isCollectionNotNullOrEmpty(smgrPhoneNumberList)) {
					for(SmgrPhoneNumbersObject smgrPhone : smgrPhoneNumberList) {
						if(null != smgrPhone) {
							Map<String, String> allSmgrPhones = smgrPhone.getAllPhoneNumber();
							if(CommonUtils.isMapNotNullOrEmpty(allSmgrPhones)) {
								for(Map.Entry<String, String> entry : allSmgrPhones.entrySet()) {
									if(entry.getValue().equalsIgnoreCase(contactPhoneNumber)) {
										contactPhoneData.setSubType(LDAPConstants.SMGR_PHONE_TYPE_SUBTYPE_MAP.get(entry.getKey()));
										return true;
									}
								}
							}
						}
					}
				}
				// Phone entries are searched before handles, so when a number appears in both, the
				// subtype comes from the phone entry.
				if(CommonUtils.isCollectionNotNullOrEmpty(smgrHandleList)) {
					for(SMGRHandleData smgrHandle : smgrHandleList) {
						if(null != smgrHandle && "sip".equalsIgnoreCase(smgrHandle.getHandleType())
							&& ("username".equalsIgnoreCase(smgrHandle.getHandleSubType()) 
								|| "e164".equalsIgnoreCase(smgrHandle.getHandleSubType()))) {
						String handleData = smgrHandle.getValue();
							if(!CommonUtils.isStringNullOrEmpty(handleData) && handleData.equalsIgnoreCase(contactPhoneNumber)) {
								contactPhoneData.setSubType(smgrHandle.getHandleSubType());
								return true;
							}
						}
					}
				}
				return false;
			}
		});
    }

    /**
     * Returns the instance built eagerly in the static block; every instance shares the same
     * static command map.
     */
    public static EditableParameterCommandHandler getInstance() {
        return INSTANCE;
    }

	public void executeCommand(Contact mergedContact,
			List<Person> personList, List<String> precedenceOrder,
			Map<Long, List<SMGRDataObject>> pIdSmgrDataObjectMap, boolean isSearch) {
		LOGGER.logBuilderFine("In EditableParameterCommandHandler");
		// The match is exact and case-sensitive, so only an entry spelled "REQUEST" marks a
		// request invocation, which the isBuddy and favourite commands use to choose USER over
		// AURA persons.
		boolean isRequestInvocation = precedenceOrder.contains("REQUEST");
		// Commands run in the order of the configured field list; listed fields with no command
		// are only logged and skipped.
		for(String field : ContactConstants.getExceptionEditableFields()) {
			if(EDITABLE_PARAMETER_EXCEPTION_COMMAND_MAP.containsKey(field)) {
				EDITABLE_PARAMETER_EXCEPTION_COMMAND_MAP.get(field).execute(mergedContact, personList, isRequestInvocation, pIdSmgrDataObjectMap, isSearch);
			} else {
				LOGGER.logBuilderFinest("Exception editable ", field, " not present.");
			}
		}
	}
}
