/*
 * Pulls each user's contacts from a PPM service on the user's SM server and stores them as
 * AURA-source persons, then runs the contact merge and sends change notifications. processSync
 * drives the flow: getUserPPMContacts builds one request per user and tries the primary SM, then
 * the secondary. getAndAddPpmContacts parses each response and either merges and saves the persons
 * (addPpmContacts) or removes the user's AURA persons (cleanContacts). After that the AURA merge
 * runs and a notification is sent for each recorded change. The modContacts list is shared state:
 * processSync resets it, adds and updates append to it, and the final notification loop reads it.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.common.PojoMapper;
import com.jaltatia.acs.contacts.merge.core.MergeProcessor;
import com.jaltatia.acs.datalayer.common.ContactDetails;
import com.jaltatia.acs.datalayer.dao.ContactVersionDAO;
import com.jaltatia.acs.datalayer.dao.PersonDAO;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.datalayer.helper.PersonCorrelator;
import com.jaltatia.acs.domain.ContactPhoneData;
import com.jaltatia.acs.domain.ModifiedContactDetails;
import com.jaltatia.acs.domain.NetID;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.domain.UserAuraProfile;
import com.jaltatia.acs.enums.ContactNotificationAction;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.enums.NotificationSource;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.acs.notifications.ACSNotificationProcessor;
import com.jaltatia.acs.notifications.ContactStateChangeNotification;
import com.jaltatia.acs.ppm.client.PPMWsClient;
import com.jaltatia.acs.ppm.constants.PPMConstants;
import com.jaltatia.acs.ppm.utils.PPMResponse;
import com.jaltatia.acs.ppm.utils.PPMUtils;
import com.jaltatia.acs.utils.SynchUtils;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.directory.utils.DirectoryConstants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class PpmAcsSyncServiceImpl {
    private static final Logger LOGGER = LoggerManager.getLogger(PpmAcsSyncServiceImpl.class.getName());
    private final PersonCorrelator personCorrelator;
    private final PersonDAO personDAO;
    private final ContactDAO contactDAO;
    private final ContactVersionDAO contactVersionDAO;
	private final UserDAO userDAO;
	
	/**
	 * HTTP method handed to PPMWsClient for every SM request.
	 */
	private static final String POST = "POST";
	/**
	 * Any status at or above this counts as a failed PPM call, both for the primary/secondary
	 * fallback and for dropping a user's response.
	 */
	private static final int SERVER_ERROR_START = 400;
	
	/**
	 * Looked up from AcsContext on the first processSync that finds it null, then reused.
	 */
	private MergeProcessor mergeProcessor;
	private static final String MERGE_PROCESSOR  = "mergeProcessor";
	// Notification processor used for contact change notifications
    private ACSNotificationProcessor contactNotificationProcessor = null;
    
	/**
	 * Created anew at the start of each processSync; addPpmContacts and updatePersonDao append to
	 * it, so they expect processSync to have created it first. Deletions are not recorded here
	 * because deleteContacts notifies at once.
	 */
	private List<ModifiedContactDetails> modContacts; 

	/**
	 * Selects which address processSM reads from the user's Aura profile.
	 */
	private enum SM_ADDRESS_TYPE{
		PRIMARY,SECONDARY;
	}

    /**
     * Neither the merge processor nor the notification processor is set here;
     * setNotifiationProcessor must be called for notifications to go out.
     */
    public PpmAcsSyncServiceImpl(final PersonCorrelator correlator, final PersonDAO personDAOImpl,final UserDAO userDAO,  ContactDAO contactDAO, ContactVersionDAO contactVersionDAO) {
        personCorrelator = correlator;
        this.personDAO = personDAOImpl;
        this.contactDAO = contactDAO;
        this.contactVersionDAO = contactVersionDAO;
      	this.userDAO = userDAO;

    }

	/**
	 * Syncs the PPM contacts of the given users, runs the merge and notifies the modified contacts.
	 * 
	 */
    public void processSync(Map<Long,String> userMap) {
    	
		// Only RuntimeException is caught, so a failure while fetching or storing still lets the
		// merge and the notifications below run.
		try{
			LOGGER.logBuilderFine("Started PPM DRS Sync", userMap == null ? null : userMap.keySet());
			 modContacts = new ArrayList<ModifiedContactDetails>();
			 
			// A null or empty map skips the fetch, but the merge still runs and the empty
			// modContacts list only leads to the "No Contact updated" log.
			if (!CommonUtils.isMapNullOrEmpty(userMap)) {
				Map<Long, PPMResponse> userPPMResponseMap = this.getUserPPMContacts(userMap);
				if (!CommonUtils.isMapNullOrEmpty(userPPMResponseMap)) {
					// process each response received from SM
				   for(Map.Entry<Long,PPMResponse> entry: userPPMResponseMap.entrySet()){
				    		// Each user is handled on its own; getAndAddPpmContacts and the
				    		// methods it calls catch their own CEExceptions, so one user's failure
				    		// does not stop the others.
				    		this.getAndAddPpmContacts(entry);
				   }
				   LOGGER.logBuilderInfo("Finished PPM Sync..");
				}
			}
			
		}  catch (final RuntimeException e) {
			LOGGER.logException(e, "Error in PPM Sync : " , e);
		}
		 
		 // Runs whether or not the sync above succeeded.
		 try{
			 
			 if(this.mergeProcessor == null) {
				 this.mergeProcessor =   (MergeProcessor) AcsContext.getBean(MERGE_PROCESSOR);
			 }
			
			 // Call merge processor for PPM Contacts
			 List<String> sources = new ArrayList<String>();
			 sources.add("AURA");
			 // The merge is requested only for the AURA source list.
			 this.mergeProcessor.processMerge(0L, sources);
			
			 
		 }catch(Exception e){
			 LOGGER.logException(e, "Could not process the merge " , e);
		 }
		
	
		 // Notify the modified contacts
		 LOGGER.logBuilderInfo("Starting notifications ..", modContacts);
		 
		 // Contacts are read back after the merge has run, so each notification carries the stored
		 // contact as it stands after the merge.
		 if(!CommonUtils.isCollectionNullOrEmpty(modContacts)){
			 for(ModifiedContactDetails modContactDetail: modContacts){
				 // c is null if the contact cannot be read or converted; notify then sends the
				 // notification with a null contact URI.
				 Contact c = this.getExistingDBContact(modContactDetail.getUserId(), modContactDetail.getPersonId());
				 // The CEException catch sits inside the loop, so a failed user lookup or
				 // notification skips only that entry.
				 try{
					 User user  = userDAO.get(modContactDetail.getUserId());
					 this.notify(user.getEmail(), c, NotificationSource.SYSTEM, modContactDetail.getAction());
				 }catch(CEException e){
					 LOGGER.logException(e, "Could not process the  notification " , e);	
				 }
			 }
		 }else{
			 LOGGER.logBuilderInfo("No Contact updated with PPM Sync..");
		 }
   }

    /**
     * Entries with a null key or value are skipped and stored contacts stay as they are. A parse
     * error or a response without a document leaves contacts null, and stored contacts stay as
     * they are. An empty list falls through to cleanContacts and deletes all of the user's AURA
     * persons.
     */
    private void getAndAddPpmContacts(Map.Entry<Long, PPMResponse> entry) {
		if(entry.getKey() == null || entry.getValue() == null ){
			return;
	   	} 
		
		List<Person> contacts  = null;
		try {
			contacts = PPMUtils.getPPMContacts(entry.getValue().getPpmResponseDoc() , entry.getKey());
		} catch (CEException e) {
			LOGGER.error("Error in  getAndAddPpmContacts: " , e);
		}
	    LOGGER.logBuilderFine("Persons returned are " , contacts);
	    if(!CommonUtils.isCollectionNullOrEmpty(contacts)) {
	    	this.addPpmContacts(entry.getKey(), contacts);
	    }else if(contacts != null){
	    	LOGGER.fine("Contacts are not grabbed/returned.Cleaning persons and contacts for AURA");
	    	this.cleanContacts(entry.getKey());
	    }
	}
	
	
	/**
	 * Get Ppm contacts from Sm using requests
	 * 
	 * @param userIdSiphandlePassMap user id to "handle:password" map
	 * @return PPM responses by user id, or null if the request template could not be read
	 */
   public Map<Long, PPMResponse> getUserPPMContacts(Map<Long,String> userIdSiphandlePassMap) {
    	
    	// get the request XML
    	String requestBody = this.readFileInputStream("ppm_getContacts.xml");
    	// The template is the classpath resource with its line breaks removed; a missing resource
    	// gives null, and the method then returns a null map.
    	LOGGER.logBuilderFine("Request xml from file  ", requestBody);
    	PPMResponse response = null;
    	Map<Long, PPMResponse> userPPMResponseMap = null;
    	if(requestBody != null){
    		userPPMResponseMap = new HashMap<Long, PPMResponse>();
    		// A null or empty input gives an empty map, not null.
    		if(userIdSiphandlePassMap == null || userIdSiphandlePassMap.isEmpty()){
    			return userPPMResponseMap;
    		}
    		String[] handleAndPassword;
	    	String tempRequestBody;
    		
    		// process requests for each user handle one by one
	    	for(Map.Entry<Long, String> entry: userIdSiphandlePassMap.entrySet()) {
	    		
	    		 // Entries whose value has no ":" are skipped without a request.
	    		 handleAndPassword = this.splitSipHandlePassword(entry.getValue());
	    		 if(handleAndPassword == null) {
	    			 LOGGER.logBuilderFine("Invalid handle info for ", entry.getKey());
	    			 continue;
	    		 }
	    		 // keep only the part of the handle before the first "@"
	    	 	 String sipHandle = StringUtils.substringBefore(handleAndPassword[0].trim(), "@");
            
            	 // Get request based on user handle
	    		 tempRequestBody = requestBody.replaceAll("@SIP_HANDLE@", sipHandle);
	    		 LOGGER.logBuilderFine("SIP HANDLE: ", sipHandle);
	    		 LOGGER.logBuilderFine("Request xml: ", tempRequestBody);
					
				// get PPM response for the requestBody and sipHandle
				 response = getPpmResponse(tempRequestBody, sipHandle, handleAndPassword[1], entry.getKey());
				 // A null response, or one with status 400 or above, leaves this user out of the
				 // map, so none of their stored contacts are touched.
				 if(response == null || response.getStatus() >= SERVER_ERROR_START){
					 // Continue as we process other users also
					 LOGGER.error("PPMResponse is null or failed for "+sipHandle+". Skip and continue sync");
					 continue;
				 }
				 // Only non-null responses with a status below 400 are stored.
				 userPPMResponseMap.put(entry.getKey(), response);
				 
	    	}
    	}
    	return userPPMResponseMap;
    }


	/**
	 * Needs the user record and an Aura profile found by the user's email. A failure in either
	 * lookup returns null at once without contacting any SM. Otherwise the primary SM is tried
	 * first, and the secondary only when the primary gives null or a status of 400 or above.
	 */
	protected  PPMResponse getPpmResponse(String requestEntity,String sipHandle, String sipPassword,long userId) {
		User user;
		 try {
			user = userDAO.get(userId);
		} catch (CEException e1) {
			LOGGER.logException(e1 , "Exception getting user  " , e1);
			return null;
		}
		 if(user==null){
			 LOGGER.logBuilderError("User Object is null for ID. PPM contact sync returns for userid ", userId);
				return null;
		 }
		 
		 LOGGER.logBuilderFine("emails : ", user.getEmail());
		 Map<String, UserAuraProfile>  userAuraProfileMap;
		 try {
			userAuraProfileMap = userDAO.getUserAuraProfileByEmailAddress(Collections.singletonList(user.getEmail()));
		 } catch (CEException e) {
				LOGGER.logException(e , "Exception getting user profile " , e);
				return null;
		 }
		 
		 LOGGER.logBuilderFine("userAuraProfileMap : ",userAuraProfileMap);
		 LOGGER.logBuilderFine("user.getEmail() : ",user.getEmail());
		 
		 // The profile map is keyed by email, so a profile stored under a different spelling of
		 // the address is not found here.
		 UserAuraProfile userAuraProfile = userAuraProfileMap.get(user.getEmail());
		 if(userAuraProfile==null){
			 LOGGER.logBuilderError("UserProfile  is null for ID. PPM contact sync returns for userid ", userId);
				return null;
		 }
		 
		PPMResponse ppmResponse = processSM(SM_ADDRESS_TYPE.PRIMARY, userAuraProfile,
				requestEntity, sipHandle, sipPassword, userId);
        
		// The secondary result is returned whatever it is; the caller applies the same null and
		// status check.
		if (ppmResponse == null || ppmResponse.getStatus() >= SERVER_ERROR_START) {
			LOGGER.logBuilderInfo("ppmResponse  failed for Primary SM. Trying secondary SM ");
			ppmResponse = processSM(SM_ADDRESS_TYPE.SECONDARY, userAuraProfile,
					requestEntity, sipHandle, sipPassword, userId);
		}
		
	
		return ppmResponse;
	}

	/**
	 * Returns null when the chosen SM address is missing, which getPpmResponse treats like a
	 * failed call and so moves on to the secondary.
	 */
	private PPMResponse processSM(SM_ADDRESS_TYPE smType,
			UserAuraProfile userAuraProfile, String requestEntity,
			String sipHandle, String sipPassword, long userId) {
	
		LOGGER.logBuilderInfo("processSM  SM_ADDRESS_TYPE",smType, "UserAuraProfile ",userAuraProfile, "requestEntity " , requestEntity, "sipHandle " , sipHandle , "userId " , userId );
		String smAddress = null;
		if(smType == SM_ADDRESS_TYPE.PRIMARY){
			smAddress =userAuraProfile.getPrimarySmAddress();
		}else if(smType == SM_ADDRESS_TYPE.SECONDARY){
			smAddress = userAuraProfile.getSecondarySmAddress();
		}
		
		LOGGER.logBuilderInfo("smAddress " , smAddress);
		if(smAddress ==null){
			LOGGER.logBuilderError("SM Address for user is  null : ", sipHandle,userId); 
			return null;
		}
		
		// The port is always PPMConstants.PPM_PORT_INT; only the host changes between primary and
		// secondary.
		PPMWsClient client = new PPMWsClient(smAddress, PPMConstants.PPM_PORT_INT, POST, requestEntity,sipHandle, sipPassword);
		PPMResponse ppmResponse;
		try {
			ppmResponse =  client.execute();
		} catch (ServerCommunicationException e) {
			// A communication error becomes a response with status 400, so callers handle it like
			// an HTTP failure and try the secondary SM.
			return  new PPMResponse(400, null,"SMCertificateInvalid");
		}
		
		return ppmResponse;
	}
	

	
   /**
    * Returns null when the resource is missing or reading fails; the stream is closed in either
    * case.
    */
   public String readFileInputStream(String fileName){
	    InputStream stream = null;
	    String streanString = null;
		try {
			stream = PpmAcsSyncServiceImpl.class.getClassLoader().
				  getResourceAsStream(fileName);
			streanString = getStringFromInputStream(stream);

		}catch(Exception e){
			LOGGER.logException(e, fileName , e);
			return streanString;
		}finally{
			CommonUtils.closeSafely(stream);
		}
		return streanString;
   
   }

//convert InputStream to String
   public String getStringFromInputStream(InputStream inputStream) {
 
	if (inputStream == null)
    {
  
		return null;
    }
	BufferedReader bufferReader = null;
	StringBuilder stringBuilder = new StringBuilder();
	
    try {
 
    	bufferReader = new BufferedReader(new InputStreamReader(inputStream ,Charset.forName("UTF-8")));
    	String line;
        while ((line = bufferReader.readLine()) != null) {
 
        	stringBuilder.append(line);
        }
 
    } catch (IOException e) {
    	
    	LOGGER.logException(e, "Problem reading " , e);
    }finally{
    	CommonUtils.closeSafely(bufferReader);
	}
 
	return stringBuilder.toString();
    }
	
	 
   /**
    * Matches each incoming person to a stored one, merging the AURA matches and marking the
    * unmatched ones as new. It saves them all in one call. Any stored AURA person whose email
    * matched no incoming contact is then deleted.
    */
   public void addPpmContacts(Long userId,List<Person> contacts ) {
	   try {
		
		   LOGGER.logBuilderFine("Starting add PPM contact for user", userId);
		   
		    // Ids of the persons currently stored for the user
			Set<Long> personIds = personDAO.getPersonIdsByUserId(userId);
			LOGGER.logBuilderFine("finding persons for  getAllExistingPersons :",personIds);
		    Map<String, Long> requiredPersonMailIds = new HashMap<String, Long>();
		    List<Long> requiredPersonMailIdsList = new ArrayList<Long>();
			List<Person> ppmPersons = new ArrayList<Person>();
			// add or merge the contacts
			
			for(Person p: contacts){
				Person existingPerson = this.findExistingPerson(userId,p);
				LOGGER.logBuilderFine("existingPerson is :" + existingPerson);
				// When the match has a different source, updatePersonDao returns p unchanged and
				// records no required email. p is then saved as it came from PPM.
				if(existingPerson != null) {
				//if contact is existing it will update the contact
					p = this.updatePersonDao(requiredPersonMailIds,requiredPersonMailIdsList, p,
							existingPerson);
				} else{ //new contact
					LOGGER.logBuilderFine("New Person/Contact:"+p.getEmail());
					p.setContactSrc(ContactSource.AURA.toString());
					// The ADD entry uses whatever person id the parsed PPM person carries.
					modContacts.add(new ModifiedContactDetails(userId, p.getPersonID(), ContactNotificationAction.ADD));
					
				
				}
									 
				 // handle private contacts
				 boolean isRegistered = this.registerForldapSync(p);
				 // A contact that cannot be registered for directory sync is marked private.
				 p.setPrivate(!isRegistered);
		
				 LOGGER.logBuilderInfo("Adding contacts for Person : " , p.toString());
				 ppmPersons.add(p);
		    }
			
			// Merged existing persons and new persons are written together.
			personDAO.save(ppmPersons);
						  
		    //Now get all existing persons and populate in map
		  				
			Collection<Person> allPersons = personDAO.get(personIds);
			Map<String, Long> allExistingPersonMailMap = new HashMap<String, Long>();
		    List<Long> allExistingPersonMailList = new ArrayList<Long>();
			// Only persons with a non-empty email and an AURA source become deletion candidates;
			// persons from other sources are never deleted here.
			populateExistingPersonMailInfo(allPersons, allExistingPersonMailMap,
					allExistingPersonMailList);
			
			LOGGER.logBuilderFinest("Size of new contacts for user Id  :",userId , " is ", requiredPersonMailIds.size());
			LOGGER.logBuilderFinest("New contacts for user Id : in requiredPersonMailIds :  ", requiredPersonMailIdsList);
			LOGGER.logBuilderFinest("Size of existing contacts for user Id  :",userId , " is ", allExistingPersonMailMap.size());
			LOGGER.logBuilderFinest("Eexisting contacts for user Id  :",userId , " is ", allExistingPersonMailMap);
			LOGGER.logBuilderFinest("Existing contacts for user Id : in allExistingPersonMailList :  ", allExistingPersonMailList);
			
			// Now compare and see if any of contacts/persons is deleted from SM. if so delete that from ACS contact list.
			
			for(Map.Entry<String, Long> entry:requiredPersonMailIds.entrySet()){
				LOGGER.logBuilderFine("Removing existing email from map  :",entry.getKey());
				allExistingPersonMailMap.remove(entry.getKey());
			}
			LOGGER.logBuilderFine("After removing the keyset :",allExistingPersonMailMap.size(), allExistingPersonMailMap);
			// Remaining mails are the contacts deleted in sm
			// Delete them
		   if (!allExistingPersonMailMap.isEmpty()) {
			    List<Long> deletingPersonIds = new ArrayList<Long>(allExistingPersonMailMap.size());
				for (Map.Entry<String, Long> entry:allExistingPersonMailMap.entrySet()) {
					
					LOGGER.logBuilderFine("This contact is removed from SM so needs to be deleted:",entry.getKey());
					deletingPersonIds.add(entry.getValue());
					 
				}
				// Now remove the contact+person data from DB	
				 if (!CommonUtils.isCollectionNullOrEmpty(deletingPersonIds)) {
					 this.deleteContacts(userId, deletingPersonIds);
			
			     }
				 LOGGER.logBuilderFine("End addPpmContacts " , deletingPersonIds);
			}
		   
		} catch ( CEException e) {
			LOGGER.logException(e, e.getMessage());
		}
   	
   }

	/**
	 * Registers by work email when there is one. Otherwise each phone number is registered in
	 * turn, and only the last one's result is kept. Example: phones x (true) then y (false) give
	 * false.
	 */
	private boolean registerForldapSync(Person p) {
		// handle private contacts
		String email = p.getNetIDByType(DirectoryConstants.NETID_WORKEMAIL);
		boolean isPersonRegistered = false;
		if(email == null){//come as phone numbers
			
			List<ContactPhoneData> listOfPhoneData = p.getContactPhoneData();
			if(!listOfPhoneData.isEmpty()){
			for(ContactPhoneData cData: listOfPhoneData){
				
				String phoneNumber = cData.getPhoneNumber();
				if(phoneNumber != null){
					isPersonRegistered = personCorrelator.registerUserForSync(phoneNumber, "BusinessPhone");
				}
			}
			}
			
		}else {
				isPersonRegistered = personCorrelator.registerUserForSync(email, "EmailAddress");
		}
		return isPersonRegistered;
	}

	/**
	 * The mail map holds only AURA persons with an email. The id list takes every person of any
	 * source; in this class it is only logged.
	 */
	private void populateExistingPersonMailInfo(
			Collection<Person> allPersons, Map<String, Long> allExistingPersonMailMap,
			List<Long> allExistingPersonMailList) {
		for(Person existingPerson: allPersons){
			LOGGER.logBuilderFine("Gathering existing persons email id :", existingPerson.getEmail());
			String email  = existingPerson.getEmail();
			if(!CommonUtils.isStringNullOrEmpty(email) && ContactSource.AURA.toString().equalsIgnoreCase(existingPerson.getContactSrc())){
	   		allExistingPersonMailMap.put(email, existingPerson.getPersonID());
			}
			allExistingPersonMailList.add(existingPerson.getPersonID()) ;
	    }
	}

	/**
	 * Sources are compared case-insensitively. On a match the stored person's email is recorded as
	 * still present and the stored object is updated in place. That object is returned, so the
	 * caller saves it instead of the incoming one.
	 */
	private Person updatePersonDao(Map<String, Long> requiredPersonMailIds,List<Long> requiredPersonMailIdsList,
			Person p, final Person existingPerson) throws CEException {
		 if(!(existingPerson.getContactSrc().equalsIgnoreCase(p.getContactSrc()))){ // non Ppm person should not be merged
			 LOGGER.logBuilderFine("existingPerson and new Person source not same ",existingPerson.getContactSrc() , p.getContactSrc());
			 return p;
		  }
		 requiredPersonMailIds.put(existingPerson.getEmail(), existingPerson.getPersonID());
		 requiredPersonMailIdsList.add(existingPerson.getPersonID()) ;
		 boolean isModified = mergePpmContacts(existingPerson,p);
		 LOGGER.logBuilderFine("updatePersonDao  isModified : ",isModified);
		 if(isModified){
			 modContacts.add(new ModifiedContactDetails(existingPerson.getOwnerUserID(), existingPerson.getPersonID() , ContactNotificationAction.UPDATE));
		 }
		return existingPerson;
	}

	/**
	 * Find existing person by email, phone number or contact identifier
	 * 
	 * @param userId owner user id
	 * @param p person received from PPM
	 * @return the matching stored person, or null
	 * @throws CEException
	 */
	private Person findExistingPerson(final Long userId, final Person p) throws CEException {
		Person existingPerson = null;
		
		
		if (!CommonUtils.isStringNullOrEmpty(p.getEmail())) {
			
			 existingPerson = personCorrelator.findPersonByEmailAddress(userId, p.getEmail() , false);
		}
		
		// if not found try Finding contact by "phone number" 
		if(existingPerson ==null && null != p.getNetIDsByCategory(DirectoryConstants.NETID_CAT_PHONENUMBER) &&
			p.getNetIDsByCategory(DirectoryConstants.NETID_CAT_PHONENUMBER).length > 0){
			existingPerson = findExistingPersonByPhoneNumber(userId,
					p);
		
		}
		
		// see if it exists based on contact identifier
		if(existingPerson == null && !CommonUtils.isStringNullOrEmpty(p.getContactIdentifier())){
			List<Person> persons = personDAO.findPersonByContactIdentifier(userId, p.getContactIdentifier());
			if(!CommonUtils.isCollectionNullOrEmpty(persons)){
				// When several persons share the identifier, the first one returned is used.
				existingPerson = persons.get(0);
			}
			
		}
		return existingPerson;
	}
	
	/**
	 * The modified flag is computed before any field is copied, so it compares the old values with
	 * the new ones. The fields below are overwritten whatever the flag says.
	 */
	private boolean mergePpmContacts(Person existingPerson,
			Person ppmContact){
		
		LOGGER.logBuilderFine("mergePpmContacts : existingPerson" + existingPerson
				,"ppmContact : ", ppmContact);
		//check for modification in base Person
		boolean isPersonModified =  SynchUtils.isPersonModified(existingPerson,
				ppmContact);
	    
	    existingPerson.setPpmAlias(ppmContact.getPpmAlias());
	
		existingPerson.setPpmAddress(ppmContact.getPpmAddress());
	
		existingPerson.setPpmNotes(ppmContact.getPpmNotes());
	
		// to show notes in client
		existingPerson.setNotes(ppmContact.getPpmNotes());	
		existingPerson.setDn(ppmContact.getDn());	
		existingPerson.setFirstName(ppmContact.getFirstName());
		existingPerson.setEndpointDisplayName(ppmContact.getEndpointDisplayName());
		existingPerson.setLastName(ppmContact.getLastName());
	
	
		LOGGER.logBuilderFine("Updated Isbuddy : " +ppmContact.getIsBuddy());
		existingPerson.setIsBuddy(ppmContact.getIsBuddy());
	
		
		existingPerson.setImHandle(ppmContact.getImHandle());
		existingPerson.setPpmGroup(ppmContact.getPpmGroup());
		existingPerson.setPpmParentGroup(ppmContact.getPpmParentGroup());
	
		existingPerson.setPreferredLanguage(ppmContact.getPreferredLanguage());
	
	
		existingPerson.setPpmVideoCapable(ppmContact.isPpmVideoCapable());
		
		// addContacts (existing netIds will be updated with new one)
		if(!ppmContact.getNetIDs().isEmpty())
		{
			Set<NetID> netIds = ppmContact.getNetIDs();
	 
		  	
		   	Iterator<NetID> itr = netIds.iterator();
		   	while(itr.hasNext()){
		   		NetID netId = itr.next();
		  		// NetIDs are added one by one onto the existing set, while phone data and endpoint
		  		// data below replace the stored lists as a whole.
		  		existingPerson.addNetID(netId,false);
		  	}
		}
		
		// contact phone data 
		existingPerson.setContactPhoneData(ppmContact.getContactPhoneData());	
		
		// endpoint data  
		existingPerson.setEndPointDataList(ppmContact.getEndPointDataList());
	
		return isPersonModified;
	
	}
	
	/**
	 * Splits on the first ":". For example "abc:xyz" gives {"abc", "xyz"}.
	 */
	private String[] splitSipHandlePassword(String value){
		// "abc" (no colon) gives null; "a:b:c" gives {"a", "b:c"}, so the password may itself
		// contain colons.
		String s[] ;
		if(value != null && value.contains(":")){
			s= value.split(":", 2);
		}else{
			s= null;
		}
		return s;
	}

	/**
	 * Searches with only the phone-category NetIDs and takes the first stored person returned.
	 */
	private Person findExistingPersonByPhoneNumber(final Long userId,
			final Person p) throws CEException {
		Person existingPerson = null;
		// fetch phone numbers
		List<NetID> phoneNetIds = new ArrayList<NetID>();
		for (NetID netid : p.getNetIDs()) {
			if (netid.getCategory() == DirectoryConstants.NETID_CAT_PHONENUMBER) {
				phoneNetIds.add(netid);
			}
		}

		List<Person> persons = personDAO.findPersons(userId, phoneNetIds);
		if (!CommonUtils.isCollectionNullOrEmpty(persons)) {
			existingPerson = persons.get(0);
		}
		return existingPerson;
	}
	
	/**
	 * Set the notification processor to be used
	 */
	public void setNotifiationProcessor(ACSNotificationProcessor notifProcessor){
		contactNotificationProcessor = notifProcessor;
	}


	 
	/**
	 * Deletes every AURA person of the user; used when PPM returns an empty contact list.
	 */
	private void cleanContacts(long userId){
		LOGGER.logBuilderFine("cleanContacts :" , userId);
		try{
		  List<Long> personIdsByUserAndSource = personDAO.getPersonIdsBySource(userId,ContactSource.AURA, 0L , 0);
		  LOGGER.logBuilderFine("personsByUserAndSource :" ,personIdsByUserAndSource );
		  if (!CommonUtils.isCollectionNullOrEmpty(personIdsByUserAndSource)) {
				deleteContacts(userId, personIdsByUserAndSource);
			}
		 }catch (CEException e) {
				LOGGER.logException(e, e.getMessage());
		 }
	

	}
	
	/**
	 * For each id, the contact is read before it is deleted so the DELETE notification can still
	 * carry its URL. The person records are removed together only after the loop. A CEException in
	 * the loop skips that final delete for all ids.
	 */
	private void deleteContacts(long userId , List<Long> personIds){
		LOGGER.logBuilderFine("deleteContacts :" ,userId, "personIds :", personIds);
		try {
			if (!CommonUtils.isCollectionNullOrEmpty(personIds)) {
			  
				for(Long l:personIds ){
					long pid = l;
					Contact c = getExistingDBContact(userId, pid);
					contactDAO.deletContact(userId, pid);
			    
					 User user  = userDAO.get(userId);
					 this.notify(user.getEmail(), c, NotificationSource.SYSTEM, ContactNotificationAction.DELETE);
				}
				 personDAO.delete(personIds);

			}
		} catch (CEException e) {
			LOGGER.logException(e, e.getMessage());
		}
		
	}
	
	/**
	 * Returns null when the lookup fails, when no contact is stored, or when its JSON cannot be
	 * converted.
	 */
	private Contact getExistingDBContact(long uId, long pId){
		LOGGER.logBuilderFiner("getExistingDBContact :" ,uId, "personId ", pId);
		Contact ct = null;
		// Get existing contact and notify
		ContactDetails cDetails = null;
		try{
		   cDetails = contactDAO.getContact(uId, pId);
		}catch(CEException cEx){
			LOGGER.logBuilderError("Could not get existing contact  uId : " , uId ,"pId : " , pId,  cEx);
		}
		
		if(null != cDetails){
			List<ContactDetails> cDetailsList = new ArrayList<ContactDetails>(1);
			cDetailsList.add(cDetails);
			List<Contact> contactList = getContactFromContactDetails(cDetailsList);
			
		     if(!CommonUtils.isCollectionNullOrEmpty(contactList)){
				 ct = contactList.get(0);
			 }else{
				 LOGGER.logBuilderError("Couldnt generate ContactDetails for ", uId, ", personId " ,pId );
			 }
		}
		LOGGER.logBuilderFiner("getExistingContact contactDetails: " , ct);
		return ct;
	}
	
	 /**
	  * notify(. . .) - Update timestamp and notify all listeners for the user.
	  * 
	  * @throws CEException
	  */
	 public void notify(String userEmail, Contact notificationContact, NotificationSource source, ContactNotificationAction action) throws CEException {
		 LOGGER.logBuilderFinest("recordAndNotifyUpdate : source" , source,"action" ,action );
		try {
			this.contactVersionDAO.save(userEmail, String.valueOf(new Date().getTime()));
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Failed to save contact version.Not very Fatal Going ahead with sending notification :  " ,e.getMessage());
		} 
		LOGGER.finest("Adding notification to Notification Processor");
		String contactURI = null;
		// A null contact or a contact without a URL gives a null contact URI in the notification.
		if(notificationContact != null && notificationContact.getContactUrl() != null) {
			contactURI = notificationContact.getContactUrl().getValue();
		} 

		if(contactNotificationProcessor != null){
			contactNotificationProcessor.sendNotification(userEmail, new ContactStateChangeNotification(userEmail, contactURI, source, action));
		 }else{
			LOGGER.warn("Notification Processor is registered  in ContactService.");
		 }
	 }
	 

	/**
	 * Entries whose JSON cannot be parsed are logged and dropped, so the result can be shorter
	 * than the input; getExistingDBContact reads an empty result as a failed conversion.
	 */
	public static List<Contact> getContactFromContactDetails( List<ContactDetails> detailsList) {
		 List<Contact> cList = new ArrayList<Contact>(detailsList.size());
		 for(ContactDetails cDetails :detailsList){
			 try{
				 cList.add(PojoMapper.fromJson(cDetails.getJsonContact(), Contact.class) );
			 }catch(IOException e){
				 LOGGER.logException(e, "Could not convert the json to object for string : " , cDetails.getJsonContact());
			 }
		 }
		 
		 return cList;
	 }
}
