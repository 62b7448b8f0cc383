/*
 * Copies fields from an SMGR directory record onto a Person, choosing what to copy by the
 * attribute labels the record carries. The single eagerly built instance fills a case-insensitive
 * map in its constructor, from label to an anonymous SMGRDataConverterCommand. After that the map
 * is only read. executeCommand walks the record's labels in order and runs each matching command.
 * Each command reads from the SMGRDataObject and writes into the shared Person. Scalar commands
 * overwrite a Person field, while phone commands append to the Person's contact phone collection,
 * so the label order and any repeated labels shape the result.
 */
package com.jaltatia.acs.contacts.merge.handler;

import com.jaltatia.acs.constants.DConst;
import com.jaltatia.acs.domain.ContactPhoneData;
import com.jaltatia.acs.domain.NetID;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.utils.PhoneNumberUtil;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.directory.utils.DirectoryConstants;
import com.jaltatia.cas.drs.common.SMGRDataObject;
import com.jaltatia.cas.drs.common.SMGRHandleData;
import com.jaltatia.cas.drs.common.SmgrAddressObject;
import com.jaltatia.cas.drs.common.SmgrPhoneNumbersObject;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.CaseInsensitiveMap;

public final class SMGRDataConverterCommandHandler {

	/**
	 * Keys are compared without regard to case, so a label of "firstname" or "FIRSTNAME" still
	 * finds the "FirstName" command. Entries are added only by init during construction, and
	 * executeCommand only reads them.
	 */
	private Map<String, SMGRDataConverterCommand> smgrDataMergeCommandMap = new CaseInsensitiveMap();
	
	private static final Logger LOGGER = LoggerManager.getLogger(DirectoryDataConverterCommandHandler.class.getName());
	
	/**
	 * This must stay below LOGGER. Static fields initialize in textual order, so the constructor's
	 * logging call relies on LOGGER already being assigned when INSTANCE is built.
	 */
	private static final SMGRDataConverterCommandHandler INSTANCE = new SMGRDataConverterCommandHandler();
	
	private SMGRDataConverterCommandHandler(){
	    LOGGER.logBuilderFinest(new Object[]{"SMGRDataConverterCommandHandler"});
		// Registration runs in the constructor, so every command is in the map before getInstance
		// can hand the instance out.
		init();
	}
	
	public static SMGRDataConverterCommandHandler getInstance(){
		return INSTANCE;
	}
	
	private void init(){
		
		smgrDataMergeCommandMap.put("Handle", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
				// A fresh set is built on each run and replaces the Person's NetIDs wholesale
				// instead of merging with them. An empty handle list therefore leaves the Person
				// with an empty set.
				Set<NetID> netIDSet = new HashSet<NetID>();
				
				LOGGER.logBuilderFinest(new Object[]{"Setting Handle data: ", smgrDataObject.getHandleData()});
				
				List<SMGRHandleData> handleDataList = smgrDataObject.getHandleData();
				
				for (SMGRHandleData handleData : handleDataList) {
					
					NetID id = new NetID();
					// Two steps clean the raw handle value: any avext part is stripped first, then
					// the protocol prefix is removed from the result.
					id.setValue(CommonUtils.protocolRemoverFromStart(PhoneNumberUtil.stripAvextIfExists(handleData.getValue())));
					// The handle type is translated to a category through the bidi map. An
					// unmapped type makes get return null, and the cast passes that null on.
					id.setCategory((Byte)DConst.getMappingHandleTypeBidiMap().get(handleData.getHandleType()));
					id.setSubCatergory(handleData.getHandleSubType());
					id.setType(DirectoryConstants.NETID_HANDLE);
					
					netIDSet.add(id);
				}
				
				// The whole set is assigned once the loop ends, so all handles from this record
				// form the Person's NetIDs together.
				person.setNetIDs(netIDSet);
			}
		});
		
		smgrDataMergeCommandMap.put("FirstName", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
			    LOGGER.logBuilderFinest(new Object[]{"Setting FirstName: ",smgrDataObject.getFirstName()}); 
				String value = smgrDataObject.getFirstName();
				// The Person's first name changes only when the SMGR value passes the
				// null-or-empty check. A blank source value keeps whatever the Person already
				// holds; the sibling string commands below follow the same pattern.
				if(!CommonUtils.isStringNullOrEmpty(value)){
					person.setFirstName(value);
				}	
			}
		});
		
		smgrDataMergeCommandMap.put("LastName", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
			    LOGGER.logBuilderFinest(new Object[]{"Setting LastName: ",smgrDataObject.getLastName()}); 
				String value = smgrDataObject.getLastName();
				if(!CommonUtils.isStringNullOrEmpty(value)){
					person.setLastName(value);
				}
			}
		});
		
		
		smgrDataMergeCommandMap.put("ASCIIFirstName", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
			    LOGGER.logBuilderFinest(new Object[]{"Setting ASCIIFirstName: ",smgrDataObject.getFirstNameASCII()}); 
			    String value = smgrDataObject.getFirstNameASCII();
			    if(!CommonUtils.isStringNullOrEmpty(value)){
					person.setAsciiGivenName(value);
				}	
			}
		});
		
		smgrDataMergeCommandMap.put("ASCIILastName", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
			    LOGGER.logBuilderFinest(new Object[]{"Setting ASCIILastName: ",smgrDataObject.getLastNameASCII()});
			    String value = smgrDataObject.getLastNameASCII();
			    if(!CommonUtils.isStringNullOrEmpty(value)){
					person.setAsciiSurName(value);
				}
			}
		});
		
		smgrDataMergeCommandMap.put("PreferredLanguage", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
			    LOGGER.logBuilderFinest(new Object[]{"Setting PreferredLanguage: ",smgrDataObject.getPreferredLanguage()});
				String value = smgrDataObject.getPreferredLanguage();
				if(!CommonUtils.isStringNullOrEmpty(value)){
					person.setPreferredLanguage(value);
				}
			}
		});
		
		smgrDataMergeCommandMap.put("FaxNumber", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
				
				List<SmgrPhoneNumbersObject> phoneNumberObjectList = smgrDataObject.getPhoneNumberList();
				
				// Every phone-number object in the list is scanned, and each non-blank fax number
				// becomes its own entry. Two objects that both carry a fax give two "fax" entries.
				for (SmgrPhoneNumbersObject smgrPhoneObject : phoneNumberObjectList) {
				
					if(!CommonUtils.isStringNullOrEmpty(smgrPhoneObject.getFaxNumber())){
						ContactPhoneData contactPhoneData = new ContactPhoneData();
					
						contactPhoneData.setPhoneNumber(PhoneNumberUtil.stripAvextIfExists(smgrPhoneObject.getFaxNumber()));
						contactPhoneData.setType("fax");
						contactPhoneData.setSubType("fax_smgr");
					
						// Entries are added to the collection returned by getContactPhoneData
						// rather than replacing it. Running this command twice for the same record
						// would add each number twice.
						person.getContactPhoneData().add(contactPhoneData);
					}
				}	
			}
		});
		
		smgrDataMergeCommandMap.put("WorkPhone", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
			    LOGGER.logBuilderFinest(new Object[]{"Setting work phone numbers "});
				
				List<SmgrPhoneNumbersObject> phoneNumberObjectList = smgrDataObject.getPhoneNumberList();
				
				// One phone object can yield up to three "work" entries: the work phone, the other
				// business phone and the CM extension, each added only when non-blank. For
				// example, two objects that each have a work phone and a CM extension add four
				// entries.
				for (SmgrPhoneNumbersObject smgrPhoneObject : phoneNumberObjectList) {
				    LOGGER.logBuilderFine(new Object[]{"SMGRPhoneObject : ", smgrPhoneObject});
				    
					if(!CommonUtils.isStringNullOrEmpty(smgrPhoneObject.getWorkPhone())){
						ContactPhoneData contactPhoneData = new ContactPhoneData();
					
						contactPhoneData.setPhoneNumber(PhoneNumberUtil.stripAvextIfExists(smgrPhoneObject.getWorkPhone()));
						contactPhoneData.setType("work");
						contactPhoneData.setSubType("work_smgr");
					
						person.getContactPhoneData().add(contactPhoneData);	
					}
					
					if(!CommonUtils.isStringNullOrEmpty(smgrPhoneObject.getOtherBusinessPhone())){
						ContactPhoneData contactPhoneData = new ContactPhoneData();
						
						contactPhoneData.setPhoneNumber(PhoneNumberUtil.stripAvextIfExists(smgrPhoneObject.getOtherBusinessPhone()));
						contactPhoneData.setType("work");
						contactPhoneData.setSubType("work_other_smgr");
						
						person.getContactPhoneData().add(contactPhoneData);
					}
					
			        // The CM extension entry is typed "work" but is given no subtype, unlike the
			        // other two work entries. That lets it be told apart from the "work_smgr" and
			        // "work_other_smgr" entries.
			        if(!CommonUtils.isStringNullOrEmpty(smgrPhoneObject.getCmExtension())){
	                        LOGGER.logBuilderFinest(new Object[]{"Setting CmExtension: ",smgrPhoneObject.getCmExtension()});
	                        ContactPhoneData contactPhoneData = new ContactPhoneData();
	                        
	                        contactPhoneData.setPhoneNumber(PhoneNumberUtil.stripAvextIfExists(smgrPhoneObject.getCmExtension()));
	                        contactPhoneData.setType("work");
	                        
	                        person.getContactPhoneData().add(contactPhoneData); 
		            }
				}
			}
		});
		
		smgrDataMergeCommandMap.put("HomePhone", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
				List<SmgrPhoneNumbersObject> phoneNumberObjectList = smgrDataObject.getPhoneNumberList();
				
				// Each object can add a primary "home_smgr" entry and an "home_other_smgr" entry.
				// Both are typed "home" and added only when non-blank.
				for (SmgrPhoneNumbersObject smgrPhoneObject : phoneNumberObjectList) {
					if(!CommonUtils.isStringNullOrEmpty(smgrPhoneObject.getHomePhone())){
						ContactPhoneData contactPhoneData = new ContactPhoneData();
					
						contactPhoneData.setPhoneNumber(PhoneNumberUtil.stripAvextIfExists(smgrPhoneObject.getHomePhone()));
						contactPhoneData.setType("home");
						contactPhoneData.setSubType("home_smgr");
					
						person.getContactPhoneData().add(contactPhoneData);		
					}
					
					if(!CommonUtils.isStringNullOrEmpty(smgrPhoneObject.getOtherHomePhone())){
						ContactPhoneData contactPhoneData = new ContactPhoneData();
					
						contactPhoneData.setPhoneNumber(PhoneNumberUtil.stripAvextIfExists(smgrPhoneObject.getOtherHomePhone()));
						contactPhoneData.setType("home");
						contactPhoneData.setSubType("home_other_smgr");
					
						person.getContactPhoneData().add(contactPhoneData);		
					}
				}	
			}
		});
		
		smgrDataMergeCommandMap.put("MobilePhone", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
				List<SmgrPhoneNumbersObject> phoneNumberObjectList = smgrDataObject.getPhoneNumberList();
				
				// The same primary and "other" pairing applies to mobiles, with subtypes
				// "mobile_smgr" and "mobile_other_smgr".
				for (SmgrPhoneNumbersObject smgrPhoneObject : phoneNumberObjectList) {	
					if(!CommonUtils.isStringNullOrEmpty(smgrPhoneObject.getMobilePhone())){
						ContactPhoneData contactPhoneData = new ContactPhoneData();
					
						contactPhoneData.setPhoneNumber(PhoneNumberUtil.stripAvextIfExists(smgrPhoneObject.getMobilePhone()));
						contactPhoneData.setType("mobile");
						contactPhoneData.setSubType("mobile_smgr");
					
						person.getContactPhoneData().add(contactPhoneData);		
					}
				
					if(!CommonUtils.isStringNullOrEmpty(smgrPhoneObject.getOtherMobilephone())){
						ContactPhoneData contactPhoneData = new ContactPhoneData();
					
						contactPhoneData.setPhoneNumber(PhoneNumberUtil.stripAvextIfExists(smgrPhoneObject.getOtherMobilephone()));
						contactPhoneData.setType("mobile");
						contactPhoneData.setSubType("mobile_other_smgr");
					
						person.getContactPhoneData().add(contactPhoneData);		
					}
				}
			}
		});
		
		smgrDataMergeCommandMap.put("Pager", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
				List<SmgrPhoneNumbersObject> phoneNumberObjectList = smgrDataObject.getPhoneNumberList();
				
				// Pager numbers follow the same pattern, with subtypes "pager_smgr" and
				// "pager_other_smgr" and type "pager".
				for (SmgrPhoneNumbersObject smgrPhoneObject : phoneNumberObjectList) {
					if(!CommonUtils.isStringNullOrEmpty(smgrPhoneObject.getPager())){
						ContactPhoneData contactPhoneData = new ContactPhoneData();
					
						contactPhoneData.setPhoneNumber(PhoneNumberUtil.stripAvextIfExists(smgrPhoneObject.getPager()));
						contactPhoneData.setType("pager");
						contactPhoneData.setSubType("pager_smgr");
					
						person.getContactPhoneData().add(contactPhoneData);		
					}
					if(!CommonUtils.isStringNullOrEmpty(smgrPhoneObject.getOtherPager())){
						ContactPhoneData contactPhoneData = new ContactPhoneData();
					
						contactPhoneData.setPhoneNumber(PhoneNumberUtil.stripAvextIfExists(smgrPhoneObject.getOtherPager()));
						contactPhoneData.setType("pager");
						contactPhoneData.setSubType("pager_other_smgr");
					
						person.getContactPhoneData().add(contactPhoneData);		
					}
				}
			}
		});
		
		smgrDataMergeCommandMap.put("SMGRLoginname", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
			    LOGGER.logBuilderFinest(new Object[]{"Setting PPM Address: ",smgrDataObject.getSmgrLoginName()});
			    LOGGER.logBuilderFinest(new Object[]{"Setting Contact-Identifier: ",smgrDataObject.getSmgrLoginName()});
			    String value = smgrDataObject.getSmgrLoginName();
		        // The one login name feeds two Person fields, the SMGR login name and the contact
		        // identifier, so both change together or neither does.
		        if(!CommonUtils.isStringNullOrEmpty(value)){
		        	person.setSmgrLoginName(value);
		        	person.setContactIdentifier(value);
		        }
			}
		});
		
		smgrDataMergeCommandMap.put("AgentName", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
			    LOGGER.logBuilderFinest(new Object[]{"Setting AGENT_NAME: ",smgrDataObject.getAgentName()});
			    String value = smgrDataObject.getAgentName();
		        if(!CommonUtils.isStringNullOrEmpty(value)){
		        	person.setAgentName(value);
		        }
			}
		});
		smgrDataMergeCommandMap.put("AgentExtension", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
			    LOGGER.logBuilderFinest(new Object[]{"Setting AGENT_EXTENSION: ",smgrDataObject.getAgentExtension()});
			    String value = smgrDataObject.getAgentExtension();
		        if(!CommonUtils.isStringNullOrEmpty(value)){
		        	person.setAgentExtension(value);
		        }
			}
		});
		
		smgrDataMergeCommandMap.put("IMGateway", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
				 LOGGER.logBuilderFinest(new Object[]{"Setting IMGateway: ",smgrDataObject.getImGateway()});
				 String value = smgrDataObject.getImGateway();
			        if(!CommonUtils.isStringNullOrEmpty(value)){
			        	person.setIMGateway(value);
			        }
			}
		});
		
		smgrDataMergeCommandMap.put("LastUpdatedTime", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
			    LOGGER.logBuilderFinest(new Object[]{"Setting LastUpdatedTime: ",smgrDataObject.getLastUpdatedTime()});
			    Timestamp value = smgrDataObject.getLastUpdatedTime();
		        // This field is a Timestamp rather than a string, so only a null check guards it.
		        // A null time leaves the Person's last-modified time as it was.
		        if(null != value){
		        	person.setLastModifiedTime(value);
		        }
			}
		});
		
		smgrDataMergeCommandMap.put("DisplayName", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
			    LOGGER.logBuilderFinest(new Object[]{"Setting DisplayName: ",smgrDataObject.getDisplayName()});
			    String value = smgrDataObject.getDisplayName();
		        if(!CommonUtils.isStringNullOrEmpty(value)){
		        	person.setDisplayName(value);
		        }
			}
		});
		
		smgrDataMergeCommandMap.put("Department", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
				String value = smgrDataObject.getDepartment();
		        LOGGER.logBuilderFinest(new Object[]{"Setting Department: ",value});

				if(!CommonUtils.isStringNullOrEmpty(value)){
					person.setDepartment(value);
				}		
			}
		});
		
		smgrDataMergeCommandMap.put("LocalityName", new SMGRDataConverterCommand() {
			@Override
			public void execute(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest) {
			    // The city is chosen in two passes. First comes a case-insensitive prefix match
			    // against the city from the request, then a fallback to the first address.
			    boolean foundCity = false;
				// When the record has no addresses, nothing is set and the Person's city is
				// untouched.
				if (! smgrDataObject.getAddressList().isEmpty()) {
				    //query city received from request matched with SMGR address data
				    if(!CommonUtils.isStringNullOrEmpty(searchCityFromRequest)){
				        List<SmgrAddressObject> smgrAddressObject= smgrDataObject.getAddressList();
				        // The first address whose locality starts with the requested city,
				        // ignoring case, wins. For example, a search of "san" over localities
				        // ["Denver", "San Jose"] lowercases to "denver" and "san jose", and only
				        // the second starts with "san", so the city becomes "San Jose".
				        for(SmgrAddressObject object :smgrAddressObject){
				            String city = object.getLocalityName();
				            if(!CommonUtils.isStringNullOrEmpty(city)
				                    && city.toLowerCase().startsWith(searchCityFromRequest.toLowerCase())){
				                LOGGER.logBuilderFinest(new Object[]{"Setting LocalityName: ",city});			
				                person.setCity(city);
				                foundCity = true;
				                break;
				            }
		                }
				    }
				    //if no match found, save whatever available first
				    if(!foundCity){
				        // Only the first address is consulted here. With a search of "bos" over
				        // ["Denver", "San Jose"] nothing matches, so the city becomes "Denver". If
				        // the first locality is blank, the city stays unset even when later
				        // addresses have one.
				        String value = smgrDataObject.getAddressList().get(0).getLocalityName();
				        LOGGER.logBuilderFinest(new Object[]{"Setting LocalityName: ",value});
				        if(!CommonUtils.isStringNullOrEmpty(value)){
	                        person.setCity(value);
	                    }
				    }
				    
				} 
			}
		});
		
	}
	
	/**
	 * Execute Command registered against attributeLabel of received SMGRData
	 * 
	 * @param smgrDataObject
	 * @param person
	 * @param searchCityFromRequest 
	 */
	public void executeCommand(SMGRDataObject smgrDataObject, Person person, String searchCityFromRequest){
		
		// Labels are processed in list order, and each label runs its command once per occurrence.
		// A label that appears twice runs twice, which duplicates phone entries but just rewrites
		// scalar fields.
		List<String> attributes = smgrDataObject.getAttributeLabels();
		
		for (String attributeLabel : attributes) {
			// Null labels and labels with no registered command are both skipped silently, so the
			// record may carry labels this class does not handle. Lookups ignore case because the
			// map is a CaseInsensitiveMap.
			if(null != attributeLabel
					&& null != smgrDataMergeCommandMap.get(attributeLabel)){
				// All commands get the same Person, so each writes on top of the fields set by
				// commands run earlier in this loop.
				smgrDataMergeCommandMap.get(attributeLabel).execute(smgrDataObject, person,searchCityFromRequest);
			}
		}
	}
}
