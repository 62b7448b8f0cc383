package com.jaltatia.acs.contacts.merge.utils;

import com.jaltatia.acs.constants.DConst;
import com.jaltatia.acs.domain.NetID;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.acs.messages.ContactAttribute;
import com.jaltatia.acs.messages.ContactHandleData;
import com.jaltatia.acs.messages.ContactPhoneData;
import com.jaltatia.acs.messages.ContactPrimaryHandle;
import com.jaltatia.acs.messages.EndPointData;
import com.jaltatia.acs.messages.Provenance;
import com.jaltatia.acs.utils.PhoneNumberUtil;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.directory.utils.DirectoryConstants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.validation.ValidatorUtil;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.BooleanUtils;

/**
 * This class serves utility methods for Contact Merge Service
 * 
 */
public final class ContactMergeUtils {
  private static final Logger LOGGER = LoggerManager.getLogger(ContactMergeUtils.class.getName());

  /**
   * Only static helpers, so instances are never created.
   */
  private ContactMergeUtils() {}

  /**
   * This will convert email data from person to EmailAddress Object
   * 
   * @param person
   * @param mergedContact
   * @param precedenceOrder
   * @return list of emailAddress
   * @throws CommonDataStoreException
   * @throws ParseException
   */
  public static List<ContactPrimaryHandle> generateMergedContactPrimaryHandleEmail(Person person, Contact mergedContact,
      List<String> precedenceOrder, List<ServerConfigParams> configParams) throws CommonDataStoreException,
      ParseException {
    // When the contact already has emails, that list is changed in place. Otherwise a new list is
    // built and only returned, so the caller must store the return value.
    List<ContactPrimaryHandle> emailAddressList = null;
    // Preparing Provinance Information
    Provenance provenance = generateProvenanceInformation(person.getContactSrc(), person.isPrivate(), configParams);
    // Incrementally updating existing contacts EmailAddress values
    emailAddressList = mergedContact.getEmailAddresses();
    // Reading the Email address values
    String personEmail = person.getEmail();
    boolean isEmailSame = false;
    // Will traverse the Email addresses and compare with the person value set.
    // Supposed to add provinance and correctly set the data if required.
    if (!CommonUtils.isCollectionNullOrEmpty(emailAddressList)) {
      for (ContactPrimaryHandle contactHandle : emailAddressList) {
        // Matches ignoring case. On a match only the provenance is added, and the break leaves
        // later duplicates untouched.
        if (null != personEmail && personEmail.equalsIgnoreCase(contactHandle.getValue())) {
          checkAndAddProvenanceInfo(provenance, contactHandle.getProvenance());
          isEmailSame = true;
          break;
        }
      }
    } else {
      // If Contact does not contain the email addresses creating new object to
      // add the values
      emailAddressList = new ArrayList<>();
    }
    // The person's own email is always typed work. A null or empty email adds nothing.
    if (!CommonUtils.isStringNullOrEmpty(personEmail) && !isEmailSame) {
      ContactPrimaryHandle emailHandle = new ContactPrimaryHandle();
      emailHandle.setValue(personEmail);
      // Requires a non-null last modified time on the person. The same holds wherever
      // getLastModifiedTime is read below.
      emailHandle.setTimestamp(CommonUtils.getISO8601TimeFormat(person.getLastModifiedTime().getTime()));
      List<Provenance> provenanceList = new ArrayList<>();
      provenanceList.add(provenance);
      emailHandle.setProvenance(provenanceList);
      // Setting the Email Type
      emailHandle.setType("work");
      emailAddressList.add(emailHandle);
    }
    // Runs after the person's own email, so a NetID email equal to it merges its provenance
    // instead of adding a duplicate.
    List<ContactHandleData> contactHandleDataList = prepareContactHandleDataList(person);
    for (ContactHandleData contactHandle : contactHandleDataList) {
      // Processing NETID categories - smtp/EmailAddress
      if (DConst.NETID_CAT_SMTP_STRING.equalsIgnoreCase(contactHandle.getHandleType())
          || DConst.NETID_CAT_EMAILADDRESS_STRING.equalsIgnoreCase(contactHandle.getHandleType())) {
        String emailId = contactHandle.getValue();
        String type = contactHandle.getHandleSubType();
        boolean isEmailPresent = false;
        // The last source of the handle is used
        Set<ContactSource> sources = contactHandle.getSource();
        // The source is the last element the set yields when iterated, then the person's contact
        // source, then AURA.
        String source = ContactSource.AURA.name();
        if (!CommonUtils.isCollectionNullOrEmpty(sources)) {
          for (ContactSource src : sources) {
            source = src.name();
          }
        } else if (!CommonUtils.isStringNullOrEmpty(person.getContactSrc())) {
          source = person.getContactSrc();
        }
        if (CommonUtils.isStringNullOrEmpty(source)) {
          source = ContactSource.AURA.name();
        }
        Provenance handleProvenance = generateProvenanceInformation(source, person.isPrivate(), configParams);
        if (!CommonUtils.isCollectionNullOrEmpty(emailAddressList)) {
          for (ContactPrimaryHandle emailAddress : emailAddressList) {
            String contactEmailData = emailAddress.getValue();
            if (null != contactEmailData && contactEmailData.equalsIgnoreCase(emailId)) {
              checkAndAddProvenanceInfo(handleProvenance, emailAddress.getProvenance());
              isEmailPresent = true;
              break;
            }
          }
        }
        if (isEmailPresent) {
          continue;
        } else {
          if (CommonUtils.isCollectionNullOrEmpty(emailAddressList)) {
            emailAddressList = new ArrayList<>();
          }
          ContactPrimaryHandle emailHandle = new ContactPrimaryHandle();
          emailHandle.setValue(emailId);
          emailHandle.setTimestamp(CommonUtils.getISO8601TimeFormat(person.getLastModifiedTime().getTime()));
          List<Provenance> provenanceList = new ArrayList<>();
          provenanceList.add(handleProvenance);
          emailHandle.setProvenance(provenanceList);
          // Only the subtypes "Work" and "msexchange", ignoring case, map to work. Everything
          // else, null included, maps to other.
          emailHandle.setType("Work".equalsIgnoreCase(type)
              || "msexchange".equalsIgnoreCase(type) ? "work" : "other");
          emailAddressList.add(emailHandle);
        }
      }
    }
    return emailAddressList;
  }

  /**
   * Generates Merged list of Phone number from contact and person
   * 
   * @param person
   * @param mergedContact
   * @param precedenceOrder
   * @return phoneNumberList
   * @throws CommonDataStoreException
   * @throws ParseException
   */
  public static List<ContactPhoneData> generateMergedPhoneNumberList(Person person, Contact mergedContact,
      List<String> precedenceOrder, List<ServerConfigParams> configParams) throws CommonDataStoreException,
      ParseException {
    LOGGER.logBuilderFine("Person phoneList : ", person.getContactPhoneData(), " -- Person NetIds : ",
        person.getNetIDs());
    LOGGER.logBuilderFine("Contact phoneList : ", mergedContact.getPhoneNumberList());

    // Creating Provenance Information from Person
    Provenance provenance = generateProvenanceInformation(person.getContactSrc(), person.isPrivate(), configParams);
    LOGGER.logBuilderFinest("Phone Number Merge : Source - ", person.getContactSrc(), ", provenance - ", provenance);
    List<ContactPhoneData> contactPhoneDataList = null;
    // If Contact Resource doesnot have any phoneNumbers infomation then going
    // abead with the data from person object
    if (CommonUtils.isCollectionNullOrEmpty(mergedContact.getPhoneNumberList())
        && !CommonUtils.isCollectionNullOrEmpty(person.getContactPhoneData())) {
      // Attached to the contact before it is filled, so the contact and the returned value share
      // the same list.
      contactPhoneDataList = new ArrayList<>(person.getContactPhoneData().size());
      // Setting contactPhoneDataList To Merged Contact atleast empty list
      mergedContact.setPhoneNumberList(contactPhoneDataList);
      List<com.jaltatia.acs.domain.ContactPhoneData> personContactPhoneDataList = person.getContactPhoneData();
      for (com.jaltatia.acs.domain.ContactPhoneData personContPhoneData : personContactPhoneDataList) {
        ContactPhoneData contPhoneData = getContactPhoneData(person, provenance, personContPhoneData);
        // Phones of an iView terminal person skip both the validity check and the duplicate check.
        if (person.isIViewTerminal() || isValidPhoneData(contPhoneData, contactPhoneDataList)) {
          contactPhoneDataList.add(contPhoneData);
        }
      }
    } else {// Updating the values of the existing for the merged contact
      contactPhoneDataList = mergedContact.getPhoneNumberList();
      List<com.jaltatia.acs.domain.ContactPhoneData> personContactPhoneDataList = person.getContactPhoneData();
      // Checking if person Contact Data is not null
      if (!CommonUtils.isCollectionNullOrEmpty(personContactPhoneDataList)) {
        for (com.jaltatia.acs.domain.ContactPhoneData personContPhoneData : personContactPhoneDataList) {
          // Checking value of person phone number is already exists in
          // contactPhoneDataList
          String personPhoneNumber = personContPhoneData.getPhoneNumber();
          String personPhoneType = personContPhoneData.getType();
          if (!ValidatorUtil.isValidPhoneNumberValue(personPhoneNumber)) {
            LOGGER.logBuilderFinest("Phone Number failed validation step, Invalid Number Ignored : ",
                personPhoneNumber);
            continue;
          }
          // Setting boolean value to hold if phone number is present in phone
          // number list
          boolean isValueSame = false;

          if (!CommonUtils.isCollectionNullOrEmpty(contactPhoneDataList)) {
            // Verifying the phone number is exsits ??
            for (ContactPhoneData contactPhoneData : contactPhoneDataList) {
              // If boolean is true go ahead and update the phone number
              // details else compare with others one by one
              if (!CommonUtils.isStringNullOrEmpty(personPhoneNumber)) {
                //Comparing the numbers while ignoring leading plus/minus characters
                if (stripAndCompareSpecialPhoneCharacters(contactPhoneData.getPhoneNumber(), personPhoneNumber)
                		//We will also check for the type.
            		&& CommonUtils.equalsIgnoreCaseOrBothNull(personPhoneType, contactPhoneData.getType())
            		) {
	                // Adding provenance information to done identify for which
	                // source this data belongs to for future compare
	                checkAndAddProvenanceInfo(provenance, contactPhoneData.getProvenance());
	                // Check if source has high provenance, if so setting value from
	                // person
	                List<Provenance> personProvenance = new ArrayList<>();
	                personProvenance.add(provenance);
	                // The person provenance was just appended to this entry's provenance list when
	                // the list was non-empty. This check then holds only when no existing source
	                // outranks the person, and in that case the person's number, type and subtype
	                // overwrite the entry. For example, with order [USER, AURA], a USER person
	                // over an AURA entry compares 0 <= 0 and overwrites.
	                if (isFirstHighProvenance(personProvenance, contactPhoneData.getProvenance(), precedenceOrder)) {
	                 // Updating the contact attribute highest provenance
	                  contactPhoneData.setPhoneNumber(personPhoneNumber);
	                  contactPhoneData.setType(personPhoneType);
	                  contactPhoneData.setSubType(personContPhoneData.getSubType());
	                } else {
	                  LOGGER.logBuilderFine("Already assinged the type / subtype of the highest provenance for the phone : ",
	                          personPhoneNumber);
	                }
	                // Set even when the person lost on precedence, so a matching number is never
	                // added a second time.
	                isValueSame = true;
            	}
              }
            }
          }
          // If boolean is false creating ContactPhoneData object and adding to
          // the contact list
          if (!isValueSame) {
            // The stored number has any avext suffix stripped by getContactPhoneData, although the
            // match above used the raw value.
            ContactPhoneData contPhoneData = getContactPhoneData(person, provenance, personContPhoneData);

            // Adding Phone number details to the contactPhoneDataList
            contactPhoneDataList.add(contPhoneData);

          }
        }
      }

    }

    // Method call to check and add SIP netIds with subtype e164 or username
    // to the phone numbers
    contactPhoneDataList = setNetIdPhoneData(person, configParams, contactPhoneDataList);
    if (null == contactPhoneDataList) {
      contactPhoneDataList = new ArrayList<>();
    }
    // If Contact Resource doesnot have any phoneNumberslist Adding this merged
    // data to Contact
    if (CommonUtils.isCollectionNullOrEmpty(mergedContact.getPhoneNumberList())) {
      // Attaches the list built above when the contact had no phones. This must
      // run before the PPM step, which adds to the contact's own list.
      mergedContact.setPhoneNumberList(contactPhoneDataList);
    }
    // adding PPM profile phone numbers \ office,home,mobile to PhoneNumberList
    addPPMPhoneNumbersToPhoneNumberList(person, mergedContact, configParams);
    return contactPhoneDataList != null ? contactPhoneDataList : Collections.<ContactPhoneData>emptyList();
  }

	//This will be used to avoid duplicate phone number,type value
	private static boolean isValidPhoneData(ContactPhoneData contPhoneData,
	    List<ContactPhoneData> contactPhoneDataList) {
		// Rejects a number that fails validation, or one already in the list with the same number,
		// ignoring leading signs, and the same type, ignoring case.
		String phoneNumber = contPhoneData.getPhoneNumber();
		String phoneType = contPhoneData.getType();
	    
		if (!ValidatorUtil.isValidPhoneNumberValue(phoneNumber)) {
			LOGGER.logBuilderFinest("Phone Number failed validation step, Invalid Number Ignored : ",
					phoneNumber);
			return false;
		}

	    if (!CommonUtils.isCollectionNullOrEmpty(contactPhoneDataList)) {
	      // Verifying the phone number is exsits ??
	      for (ContactPhoneData contactPhoneData : contactPhoneDataList) {
	    	  //If same phone number and type exist the phoneData is not valid
	    	  if(stripAndCompareSpecialPhoneCharacters(contactPhoneData.getPhoneNumber(), phoneNumber)
	    		&& CommonUtils.equalsIgnoreCaseOrBothNull(phoneType, contactPhoneData.getType())
	    		 ){
		    	  return false;  
	    	  }
	      }
	      return true;
	    } else {
	    	return true; 
	    }
	}

	/**
	 * This method will loop through the NetId from the person object and check
	 * the data in the phoneDataList is present or not if present updation NetId
	 * info as provenance if the value matches. if there is no work type phone
	 * with the NetId value in phoneDataList then adding the NetId as contact
	 * phone data
	 * 
	 * @param person
	 * @param configParams
	 * @param contactPhoneDataList
	 * @return phoneDataList
	 * @throws CommonDataStoreException
	 * @throws ParseException
	 */
	private static List<ContactPhoneData> setNetIdPhoneData(Person person,
			List<ServerConfigParams> configParams,
			List<ContactPhoneData> contactPhoneDataList)
			throws CommonDataStoreException, ParseException {
		// Only SIP handles with subtype e164 or username are treated as phone numbers.
		List<ContactHandleData> personHandleDataList = prepareContactHandleDataList(person);
		LOGGER.logBuilderFine("NetIds to Handle : ", personHandleDataList);
		for (ContactHandleData personHandle : personHandleDataList) {
			if (DConst.NETID_CAT_SIP_STRING.equalsIgnoreCase(personHandle
					.getHandleType())
					&& ("e164".equalsIgnoreCase(personHandle.getHandleSubType())
							|| "username".equalsIgnoreCase(personHandle
									.getHandleSubType()))) {
				// The avext suffix is stripped before validation and comparison, on both the NetID
				// side and the contact side.
				String personPhoneNumber = PhoneNumberUtil
						.stripAvextIfExists(personHandle.getValue());
				LOGGER.logBuilderFine("Person NetId : ", personPhoneNumber,
						" -- Subtype : ", personHandle.getHandleSubType());
				if (!ValidatorUtil.isValidPhoneNumberValue(personPhoneNumber)) {
					LOGGER.logBuilderFine("NetID phone number ",
							personPhoneNumber,
							" is invalid, hence skipping further steps");
					continue;
				}
				boolean isPhonePresent = false;
				boolean isWorkTypePresent = false;
				Set<ContactSource> sources = personHandle.getSource();
				// The source is the last element the set yields when iterated, then the person's
				// contact source, then AURA.
				String source = ContactSource.AURA.name();
				if (!CommonUtils.isCollectionNullOrEmpty(sources)) {
					for (ContactSource src : sources) {
						source = src.name();
					}
				} else if (!CommonUtils.isStringNullOrEmpty(person
						.getContactSrc())) {
					source = person.getContactSrc();
				}
				if (CommonUtils.isStringNullOrEmpty(source)) {
					source = ContactSource.AURA.name();
				}
				LOGGER.logBuilderFinest("NETID Phone Source ", source);

				Provenance handleProvenance = generateProvenanceInformation(
						source, person.isPrivate(), configParams);
				// Matches by number only, ignoring type, unlike the person phone merge. Every
				// matching entry gets the provenance, and an e164 handle also overwrites its
				// number and subtype.
				if (!CommonUtils.isCollectionNullOrEmpty(contactPhoneDataList)) {
					// Verifying the phone number is exsits ??
					for (ContactPhoneData contactPhoneData : contactPhoneDataList) {
						String contactPhoneNumber = PhoneNumberUtil
								.stripAvextIfExists(contactPhoneData
										.getPhoneNumber());
						// If boolean is true go ahead and update the phone
						// number
						// details else compare with others one by one
						if (!CommonUtils.areStringsNullOrEmpty(
								contactPhoneNumber, personPhoneNumber)
								&& stripAndCompareSpecialPhoneCharacters(contactPhoneNumber, personPhoneNumber)
								) {
							LOGGER.logBuilderFinest("Value is same ",
									personPhoneNumber);
							if ("e164".equalsIgnoreCase(personHandle
									.getHandleSubType())) {
								contactPhoneData
										.setPhoneNumber(personPhoneNumber);
								contactPhoneData.setSubType(personHandle
										.getHandleSubType());
							}
							// Adding provenance information to done identify
							// for which
							// source this data belongs to for future compare
							checkAndAddProvenanceInfo(handleProvenance,
									contactPhoneData.getProvenance());
							if ("work".equalsIgnoreCase(contactPhoneData
									.getType())) {
								isWorkTypePresent = true;
								LOGGER.logBuilderInfo("NetId is already present with type work");
							}
							// Setting boolean value to hold if phone number is
							// present in phone
							// number list
							isPhonePresent = true;
						}
					}
				}

				// The NetID is added as a new work phone unless some matching entry is already
				// typed work. A match under another type still leads to a new entry.
				if (isWorkTypePresent) {
					continue;
				}
				// Adding NetIds if it is not present with type work.
				if (CommonUtils.isCollectionNullOrEmpty(contactPhoneDataList)) {
					contactPhoneDataList = new ArrayList<>();
				}

				ContactPhoneData contPhoneData = new ContactPhoneData();
				contPhoneData.setPhoneNumber(personPhoneNumber);
				// Speed dial is stored as the string "false", not a boolean.
				contPhoneData.setSpeedDialEnabled("false");
				contPhoneData.setTimestamp(CommonUtils
						.getISO8601TimeFormat(person.getLastModifiedTime()
								.getTime()));
				contPhoneData.setType("work");
				contPhoneData.setSubType(personHandle.getHandleSubType());
				List<Provenance> provenanceList = new ArrayList<>();
				provenanceList.add(handleProvenance);
				contPhoneData.setProvenance(provenanceList);
				contactPhoneDataList.add(contPhoneData);
				LOGGER.logBuilderFine("Phone Data List : ",
						contactPhoneDataList);
			}
		}
		return contactPhoneDataList;
	}

  /**
   * Strips any run of leading '+' or '-' from both values, then compares them ignoring case. For
   * example, "+-1555" and "1555" match, but "+1-555" and "1555" do not, because only leading signs
   * are removed. If either value is null or empty the method returns false without comparing.
   */
  public static boolean stripAndCompareSpecialPhoneCharacters(String strCompare1, String strCompare2){
	  String strCmpr1 = strCompare1;
	  String strCmpr2 = strCompare2;
	  
	  //If any of the string "strCompare1 / strCompare2" is empty or null then returning false
	  if(CommonUtils.areStringsNullOrEmpty(strCmpr1, strCmpr2)){
		  return false;
	  }
	  
	  // remove the first char if the number contains plus/minus at the beginning
	  String patternStr = "^[\\+\\-].*";
      Pattern pattern = Pattern.compile(patternStr,Pattern.CASE_INSENSITIVE);
      Matcher matcher1 = pattern.matcher(strCmpr1);
      Matcher matcher2 = pattern.matcher(strCmpr2);
      
	  while(matcher1.matches()){
		  //if strCompare1 contains "-" or "+" then removing
		  strCmpr1 = strCmpr1.substring(1, strCmpr1.length());
		  matcher1 = pattern.matcher(strCmpr1);
	  }
	  
	  while(matcher2.matches()){
		  //if strCompare2 contains "-" or "+" then removing
		  strCmpr2 = strCmpr2.substring(1, strCmpr2.length());
		  matcher2 = pattern.matcher(strCmpr2);
	  }
	  return CommonUtils.equalsIgnoreCaseOrBothNull(strCmpr1, strCmpr2);
  }
  
  /**
   * This method will add the PPM phone numbers to the Phone Number List
   * 
   * @param person
   * @param mergedContact
   * @param configParams
   * @throws CommonDataStoreException
   * @throws ParseException
   */
  private static void addPPMPhoneNumbersToPhoneNumberList(Person person, Contact mergedContact,
      List<ServerConfigParams> configParams) throws CommonDataStoreException, ParseException {
    // Fetching PhoneNumberList
    List<ContactPhoneData> phoneNumberList = mergedContact.getPhoneNumberList();
    // Creating PPM PhoneNumber List
    List<ContactPhoneData> ppmPhoneNumberList = new ArrayList<>();
    // Creating ppm provenance information
    Provenance provenance = generateProvenanceInformation(ContactSource.AURA.name(), person.isPrivate(), configParams);
    String homePhone = person.getHomePhone();
    String officePhone = person.getOfficePhone();
    String cellPhone = person.getCellPhone();
    String[] ppmPhones = { homePhone, officePhone, cellPhone };
    int phoneCount = 0;
    // Home, office and cell map to the types home, work and mobile by position. phoneCount is
    // incremented before the empty check, so a skipped home phone still leaves office as count 2
    // and type work.
    for (String ppmPhoneNumber : ppmPhones) {
      ppmPhoneNumber = PhoneNumberUtil.stripAvextIfExists(ppmPhoneNumber);
      boolean isNumberPresent = false;
      phoneCount++;
      if (CommonUtils.isStringNullOrEmpty(ppmPhoneNumber)
          || !ValidatorUtil.isValidPhoneNumberValue(ppmPhoneNumber)) {
        LOGGER.logBuilderFinest("Phone Number failed validation step, Invalid Number Ignored : ", ppmPhoneNumber);
        continue;
      }
      ContactPhoneData existingData = null;
      if (!CommonUtils.isCollectionNullOrEmpty(phoneNumberList)) {
        // There is no break, so when several entries match, the last one receives the extra
        // provenance.
        for (ContactPhoneData phoneData : phoneNumberList) {
          String phoneDataNumber = phoneData.getPhoneNumber();
          if ((!CommonUtils.isStringNullOrEmpty(phoneDataNumber))
        		  && stripAndCompareSpecialPhoneCharacters(phoneDataNumber, ppmPhoneNumber)
              ) {
            isNumberPresent = true;
            existingData = phoneData;
          }
        }
      }
      // If number is already present updating provenance information
      if (isNumberPresent) {
        // Appends the AURA provenance as it is, without the type and subtype check that
        // checkAndAddProvenanceInfo does.
        existingData.getProvenance().add(provenance);
      } else {
        // Creating PPM ContactPhoneData Object
        ContactPhoneData ppmData = new ContactPhoneData();
        List<Provenance> provenanceList = new ArrayList<>();
        provenanceList.add(provenance);
        ppmData.setPhoneNumber(ppmPhoneNumber);
        if (phoneCount == 1) {
          ppmData.setType("home");
        } else if (phoneCount == 2) {
          ppmData.setType("work");
        } else {
          ppmData.setType("mobile");
        }
        ppmData.setTimestamp(CommonUtils.getISO8601TimeFormat(person.getLastModifiedTime().getTime()));
        ppmData.setProvenance(provenanceList);
        ppmPhoneNumberList.add(ppmData);
      }

    }
    // Adding the PPM phone numbers to the mergedContact phone Number list
    if (!CommonUtils.isCollectionNullOrEmpty(ppmPhoneNumberList)) {
      // New PPM entries are collected separately and added after the loop. Each PPM phone is
      // therefore compared only with the numbers that were already present, so the same number
      // given as both home and office is added twice.
      phoneNumberList.addAll(ppmPhoneNumberList);
    }

  }

  /**
   * This method will return ContactPhoneData based upon person ContactPhoneData
   * 
   * @param person
   * @param provenance
   * @param personContPhoneData
   * @return contPhoneData generats object from person
   * @throws ParseException
   */
  private static ContactPhoneData getContactPhoneData(Person person, Provenance provenance,
      com.jaltatia.acs.domain.ContactPhoneData personContPhoneData) throws ParseException {
    ContactPhoneData contPhoneData = new ContactPhoneData();
    contPhoneData.setCategory(personContPhoneData.getCategory());
    contPhoneData.setLabel1(personContPhoneData.getLabel1());
    contPhoneData.setLabel2(personContPhoneData.getLabel2());
    contPhoneData.setPhoneNumber(PhoneNumberUtil.stripAvextIfExists(personContPhoneData.getPhoneNumber()));
    contPhoneData.setSpeedDialEnabled(personContPhoneData.getSpeedDialEnable());
    contPhoneData.setTimestamp(CommonUtils.getISO8601TimeFormat(person.getLastModifiedTime().getTime()));
    contPhoneData.setType(personContPhoneData.getType());
    contPhoneData.setSubType(personContPhoneData.getSubType());
    List<Provenance> provenanceList = new ArrayList<>();
    provenanceList.add(provenance);
    contPhoneData.setProvenance(provenanceList);
    contPhoneData.setIsPrimary(personContPhoneData.getIsPrimary());
    return contPhoneData;
  }

  /**
   * This function is used to generate single valued contact attributes for the
   * person value which doesnot holds multiple values like DisplayName, givename
   * and etc
   * 
   * @param personValue
   * @param contactValue
   * @param provenance
   * @param precedenceOrder
   * @return merged single valued contact attribute based on precedence order
   * @throws ParseException
   */
  public static ContactAttribute generateSingleValueContactAttribute(Object personValue, Object contactValue,
      Provenance provenance, List<String> precedenceOrder) throws ParseException {
    ContactAttribute attribute = null;
    // Determines if the call is a request invocation
    boolean isRequestInvocation = precedenceOrder.contains("REQUEST");
    // With no existing attribute the person value is taken as is. personValue must be non-null in
    // every branch because toString is called on it.
    if (null == contactValue) {
      // Creating new ContactAttribute Object with person value
      attribute = new ContactAttribute();
      attribute.setValue(personValue.toString());
      List<Provenance> provenanceList = new ArrayList<>();
      provenanceList.add(provenance);
      attribute.setProvenance(provenanceList);
    } else {
      // contactValue must be a ContactAttribute, otherwise this cast throws.
      attribute = (ContactAttribute) contactValue;
      List<Provenance> contactProvenanceList = attribute.getProvenance();
      boolean hasProvenance = containsProvenanceValue(provenance, contactProvenanceList);
      // The values match ignoring case, so the only possible change is the provenance. The value
      // is rewritten only to take the person's spelling when nothing existing outranks the person.
      // For example, with order [USER, AURA], an existing value abc from AURA and a person value
      // ABC from USER, nothing ranks below index 0, so the value becomes ABC.
      if (personValue.toString().equalsIgnoreCase(attribute.getValue())
          && !CommonUtils.isCollectionNullOrEmpty(contactProvenanceList)) {
        if (!hasProvenance) {
          // if only provenance data has changed then adding to the provenance
          // list.
          contactProvenanceList.add(provenance);
          // Updating the value if no existing provenance has higher precedence
                    if (isExistingContactProvenanceLower(contactProvenanceList, determineSource(provenance, isRequestInvocation),
                        precedenceOrder, isRequestInvocation)) {
                      // Setting the Contact Attribute value with the person value
                      LOGGER.logBuilderFine(" Updating the Contact Attribute value though value is same : existing contact Value:",
                          attribute.getValue(), " value in Person Object :", personValue.toString());
                      attribute.setValue(personValue.toString());
                    }
        }
      } else { // Checking if person provenance is high, if so replacing values
        // else nothing
        boolean isPersonProvenanceHigh = false;
        boolean isDirectoryContact = false;
        String personSource = determineSource(provenance, isRequestInvocation);
        if (!CommonUtils.isCollectionNullOrEmpty(contactProvenanceList)) {
          for (Provenance prov : contactProvenanceList) {
            String contactSource = determineSource(prov, isRequestInvocation);
            // if provanence doesn't have atleast one non user source, then we
            // will merge always
            if (!ContactSource.USER.name().equalsIgnoreCase(contactSource)) {
              isDirectoryContact = true;
            }
            // If a contact is having precedence order lower than person
            // requested contact, then mark the flag to set the contact
            // attribtute value from person
            LOGGER.logBuilderFinest("Comparing precedence order - Contact : ", contactSource, " and Person : ",
                personSource);
            // The person wins as soon as any existing source ranks lower than the person's source.
            // Because indexOf gives -1 for an unlisted source, a person source missing from the
            // order beats every listed contact source.
            if (precedenceOrder.indexOf(contactSource) > precedenceOrder.indexOf(personSource)) {
              isPersonProvenanceHigh = true;
              break;
            }
          }
          if (!isDirectoryContact) {
            isPersonProvenanceHigh = true;
          }
        } else {
          // Even provenance is not present it will enter into the else
          isPersonProvenanceHigh = true;
          // Creating the provenance list object to go further
          contactProvenanceList = new ArrayList<>();
        }
        // Replacing the value also reduces the provenance to the person's entry alone. The list
        // object is cleared in place, not replaced.
        if (isPersonProvenanceHigh) {
          attribute.setValue(personValue.toString());
          // Since provenance is only one with the person value, clearing the
          // contacts provenance and setting the person provenance as
          contactProvenanceList.clear();
          contactProvenanceList.add(provenance);
        } else if (hasProvenance) {
          List<Provenance> editList = new ArrayList<>();
          contactProvenanceList.forEach((Provenance prov) -> {
            String contactSource = determineSource(prov, isRequestInvocation);
            if (!personSource.equalsIgnoreCase(contactSource)) {
              // If provenance does not equal to the person source then adding
              // the provenance into list.
              editList.add(prov);
            }
          });
          // Clearing the current contact list and putting the updated list into
          // contactProvenanceList;
          if (!CommonUtils.isCollectionNullOrEmpty(editList)) {
            contactProvenanceList.clear();
            contactProvenanceList.addAll(editList);
          }
        }

      }
    }
    LOGGER.logBuilderFine("Merged single valued field for PersonValue : ", personValue.toString());
    return attribute;
  }
  
  /**
   * Maps a provenance to the key form used in precedenceOrder: AURA, USER, IVIEW, or
   * subType_info_domain for every other type. A null provenance gives "__". A null field inside a
   * directory provenance is concatenated as the text "null".
   */
  private static String determineSource(Provenance provenance, boolean isRequestInvocation) {
	String provenanceType = "";
	String provenanceSubType = "";
	String provenanceFqdn = "";
	String provenanceDomain = "";
	if (null != provenance) {
	    provenanceType = provenance.getType();
	    provenanceSubType = provenance.getSubType();
	    provenanceFqdn = provenance.getInfo();
	    provenanceDomain = provenance.getDomain();
	}
	String source = "";
	if ("Jaltatia".equalsIgnoreCase(provenanceType)) {
	    if ("Administered".equalsIgnoreCase(provenanceSubType)) {
	      source = "AURA";
	    } else if (isRequestInvocation) {
	      source = "USER";
	    }
	    else{
	    	source = "AURA";
	    }
	} else if ("USER".equalsIgnoreCase(provenanceType)) {
	    source = "USER";
	} else if ("iView".equalsIgnoreCase(provenanceType)) {
	    source = "iView".toUpperCase();
	} else {
	    // Directory source is built from server type, fqdn and domain
	    source = provenanceSubType + "_" + provenanceFqdn + "_" + provenanceDomain;
	}
	LOGGER.logBuilderFinest("Source of data to check provinance returned as  ", source);
	return source;
}

  /**
   * Compares type and subtype ignoring case. A Directory entry whose info and domain both differ
   * counts as a different provenance. Only the first entry with the same type and subtype is
   * examined.
   */
  private static boolean containsProvenanceValue(Provenance provenance, List<Provenance> provenanceList) {
	boolean hasProvenance = false;
	if (!CommonUtils.isCollectionNullOrEmpty(provenanceList)) {
	      for (Provenance prov : provenanceList) {
	        if (prov.getType() != null && prov.getType().equalsIgnoreCase(provenance.getType())
	            && prov.getSubType() != null && prov.getSubType().equalsIgnoreCase(provenance.getSubType())) {
	          hasProvenance = true;
	          // A directory provenance with different info and domain is treated as a different provenance
	          if ("Directory".equalsIgnoreCase(prov.getType()) && !CommonUtils.isStringNullOrEmpty(prov.getInfo())
	              && !prov.getInfo().equalsIgnoreCase(provenance.getInfo())
	              && !CommonUtils.isStringNullOrEmpty(prov.getDomain())
	              && !prov.getDomain().equalsIgnoreCase(provenance.getDomain())) {
	            hasProvenance = false;
	          }
	          break;
	        }
	      }
	    }
	return hasProvenance;
}

/**
   * This function will merge the person endpoint data list to contact merged
   * data
   * 
   * @param person
   * @param mergedContact
   * @param precedenceOrder
   * @return endpointDataList
   * @throws CommonDataStoreException
   * @throws ParseException
   */
  public static List<EndPointData> generateMergedEndPointDataList(Person person, Contact mergedContact,
      List<String> precedenceOrder, List<ServerConfigParams> configParams) throws CommonDataStoreException,
      ParseException {

    // Checking if merged Contact does not have any data in original list, so
    // building the list from the person endpoint data
    if (CommonUtils.isCollectionNullOrEmpty(mergedContact.getEndPointDataList())) {
      Provenance provenance = generateProvenanceInformation(person.getContactSrc(), person.isPrivate(), configParams);
      List<EndPointData> endPointDataList = new ArrayList<>();
      for (com.jaltatia.acs.domain.EndPointData endPointData : person.getEndPointDataList()) {
        EndPointData data = new EndPointData();
        data.setName(endPointData.getName());
        data.setValue(endPointData.getValue());
        List<Provenance> provenanceList = new ArrayList<>();
        provenanceList.add(provenance);
        data.setProvenance(provenanceList);
        endPointDataList.add(data);
      }
      return endPointDataList;
    }
    List<EndPointData> newEndPointValues = new ArrayList<>();
    for (com.jaltatia.acs.domain.EndPointData endPointData : person.getEndPointDataList()) {
      String name = endPointData.getName();
      String value = endPointData.getValue();
      // Generate provenance information from contactSrc
      Provenance provenanceInfo = generateProvenanceInformation(person.getContactSrc(), person.isPrivate(),
          configParams);
      boolean isFound = false;
      // Searching for an endpoint data which is same in the merged contact
      // object
      for (EndPointData data : mergedContact.getEndPointDataList()) {
        // Names are matched ignoring case. The person value overwrites the existing value without
        // any precedence check. Names must be non-null.
        if (name.equalsIgnoreCase(data.getName())) {
          data.setValue(value);
          data.getProvenance().add(provenanceInfo);
          isFound = true;
          // Breaking the loop because it found the endpoint data in the
          // mergedContact object
          break;
        }
      }
      // IF name is not found in the mergedcontact object then adding the new
      // EndPoint data to new list and merging to old list at the end
      if (!isFound) {
        EndPointData newData = new EndPointData();
        newData.setName(name);
        newData.setValue(value);
        List<Provenance> newProvList = new ArrayList<>();
        newProvList.add(provenanceInfo);
        newData.setProvenance(newProvList);
        newEndPointValues.add(newData);
      }
    }
    // Appending merged contact EndPoint Data to the list

    newEndPointValues.addAll(mergedContact.getEndPointDataList());
    // merged contact object will hold the new list values
    mergedContact.setEndPointDataList(newEndPointValues);
    return mergedContact.getEndPointDataList();

  }

  /**
   * Generates provenance information based on the contactSrc and isPrivate
   * variables
   * 
   * @param contactSrc
   * @param isPrivateContact
   * @Param serverConfigParams
   * @return provenance for the source
   * @throws CommonDataStoreException
   */
public static Provenance generateProvenanceInformation(String contactSrc, boolean isPrivateContact,
		List<ServerConfigParams> serverConfigParams) throws CommonDataStoreException {
	// Any non-empty configParams forces a Directory provenance taken from the first entry only,
	// whatever contactSrc was. The mapping ignores case. Any unknown source, including null or
	// empty, becomes User/User. An aura source becomes Jaltatia/User when private and
	// Jaltatia/Administered otherwise.
	String serverType = null;
	String fqdn = null;
	String baseCtxDN = null;
	// If there server params present, then this is request from directory
	// will overwrite the source which is being the server id.
	if (!CommonUtils.isCollectionNullOrEmpty(serverConfigParams)) {
		ServerConfigParams configParam = serverConfigParams.get(0);
		serverType = configParam.getServerType();
		fqdn = configParam.getFqdn();
		baseCtxDN = configParam.getBaseCtxDN();
		contactSrc = "directory";
	}
	Provenance provenance = new Provenance();
	String sourceSwitch = CommonUtils.isStringNullOrEmpty(contactSrc) ? "" : contactSrc.toLowerCase();
	switch (sourceSwitch) {
	case "directory":
		provenance.setType("Directory");
		// Server type, fqdn and domain stay null when contactSrc is "directory" but no config
		// params were given.
		provenance.setSubType(serverType);
		provenance.setInfo(fqdn);
		provenance.setDomain(baseCtxDN);
		break;
	case "aura":
		provenance.setType("Jaltatia");
		if (isPrivateContact) {
			provenance.setSubType("User");
		} else {
			provenance.setSubType("Administered");
		}
		break;
	case "iview":
		provenance.setType("iView");
		provenance.setSubType("");
		break;
	default:
		provenance.setType("User");
		provenance.setSubType("User");
	}
	return provenance;
}

/**
   * This function is to generate the list of IM handles by merging the person
   * value to the contact merge impleted object
   * 
   * @param person
   * @param mergedContact
   * @param precedenceOrder
   * @return merged imHandle list
   * @throws CommonDataStoreException
   * @throws ParseException
   */
  public static List<ContactPrimaryHandle> generateMergedContactPrimaryIMHandle(Person person, Contact mergedContact,
      List<String> precedenceOrder, List<ServerConfigParams> configParams) throws CommonDataStoreException,
      ParseException {
    // Generating provenance information from Person ContactSrc
    Provenance provenance = generateProvenanceInformation(person.getContactSrc(), person.isPrivate(), configParams);
    // Getting IMAddresses of Contact List
    List<ContactPrimaryHandle> imAddressList = mergedContact.getIMAddresses();
    LOGGER.logBuilderFinest("All Im addresses : ", imAddressList);
    LOGGER.logBuilderFinest("Person : ", person.getContactSrc(), "Person ImHandle : ", person.getImHandle(),
        " Person NetIds : ", person.getNetIDs());
    // Getting IM handle of Person
    String personImHandle = person.getImHandle();
    // This variable holds if personIMAddress is already present or not
    boolean isImSame = false;
    // Getting Contact ImAddresses and comparing every handle data
    if (!CommonUtils.isCollectionNullOrEmpty(imAddressList)) {
      for (ContactPrimaryHandle imHandle : imAddressList) {

        // There is no break, so every matching IM entry gets the provenance and a presence holder
        // update.
        if (!CommonUtils.isStringNullOrEmpty(personImHandle) && personImHandle.equalsIgnoreCase(imHandle.getValue())) {
          // Updating IMAddresses
          checkAndAddProvenanceInfo(provenance, imHandle.getProvenance());
          // This will set information to the presence holder object if it is
          // applicable
          setPresenceHolder(imHandle, mergedContact, "IMHandle");
          isImSame = true;
        }
      }
    } else {
      // IM addresses is empty then creating new list to add the imhandle
      // information
      imAddressList = new ArrayList<>();
    }
    if (!CommonUtils.isStringNullOrEmpty(personImHandle) && !isImSame) {
      ContactPrimaryHandle imHandle = new ContactPrimaryHandle();
      imHandle.setValue(personImHandle);
      imHandle.setTimestamp(CommonUtils.getISO8601TimeFormat(person.getLastModifiedTime().getTime()));
      List<Provenance> provenanceList = new ArrayList<>();
      provenanceList.add(provenance);
      imHandle.setProvenance(provenanceList);
      imHandle.setType("work");
      imAddressList.add(imHandle);
      setPresenceHolder(imHandle, mergedContact, "IMHandle");
    }
    // setting Im handles from NetId section of the person table based upon some
    // conditions
    imAddressList = setNetIdIMHandleValues(person, configParams, imAddressList, mergedContact);
    LOGGER.logBuilderFinest("Final IMhandles : ", imAddressList);
    return imAddressList;
  }

  /**
   * This function will set the presence holder object based on the currentData
   * 
   * @param imHandle
   * @param mergedContact
   * @param sourceField
   */
  private static void setPresenceHolder(ContactPrimaryHandle imHandle, Contact mergedContact, String sourceField) {
    // Handles with directory provenance rank as IMHandle and other IM handles as IMAddress.
    // Presence NetIDs rank as Presence. An existing holder is replaced only when the new type has
    // a strictly lower index in PRESENCE_PRECEDENCE_ORDER. The existing holder object is changed
    // in place.
    if (null != imHandle && !CommonUtils.isStringNullOrEmpty(imHandle.getValue())) {
      // Creating ContactPrimary Handle
      ContactPrimaryHandle presence = mergedContact.getPresenceHolder();
      List<Provenance> imHandleProvenance = imHandle.getProvenance();
      LOGGER.logBuilderFinest("Setting Presence Holder value from ", imHandle);
      if (null != presence && !CommonUtils.isStringNullOrEmpty(presence.getValue())) {
        String presenceType = presence.getType();
        String sourceFieldType = null;
        if (hasDirectoryProvenance(imHandleProvenance) && "IMHandle".equals(sourceField)) {
          sourceFieldType = "IMHandle";
        } else if ("IMHandle".equals(sourceField)) {
          sourceFieldType = "IMAddress";
        } else if ("Presence".equals(sourceField)) {
          sourceFieldType = "Presence";
        } else {
          LOGGER.logBuilderInfo("No Valid Source Field : ", sourceField);
        }
        if (DConst.PRESENCE_PRECEDENCE_ORDER.indexOf(sourceFieldType) < DConst.PRESENCE_PRECEDENCE_ORDER
            .indexOf(presenceType)) {
          presence.setValue(imHandle.getValue());
          presence.setProvenance(imHandle.getProvenance());
          presence.setType(sourceFieldType);
          mergedContact.setPresenceHolder(presence);
        }
      } else {
        // With no holder, or one with an empty value, the first qualifying handle takes the holder
        // whatever its rank.
        presence = new ContactPrimaryHandle();
        if (hasDirectoryProvenance(imHandleProvenance) && "IMHandle".equals(sourceField)) {
          presence.setValue(imHandle.getValue());
          presence.setType("IMHandle");
          presence.setProvenance(imHandle.getProvenance());
          mergedContact.setPresenceHolder(presence);
        } else if ("IMHandle".equals(sourceField)) {
          presence.setValue(imHandle.getValue());
          presence.setProvenance(imHandle.getProvenance());
          presence.setType("IMAddress");
          mergedContact.setPresenceHolder(presence);
        } else if ("Presence".equals(sourceField)) {
          presence.setValue(imHandle.getValue());
          presence.setProvenance(imHandle.getProvenance());
          presence.setType("Presence");
          mergedContact.setPresenceHolder(presence);
        }
      }
    }
  }

  /**
   * This function will set the values of the imAddress object which contains
   * the value of the netId from NetId section of person object
   * 
   * @param person
   * @param configParams
   * @param imAddressList
   * @param mergedContact
   * @return IMAddresslist
   * @throws CommonDataStoreException
   * @throws ParseException
   */
  private static List<ContactPrimaryHandle> setNetIdIMHandleValues(Person person,
      List<ServerConfigParams> configParams, List<ContactPrimaryHandle> imAddressList, Contact mergedContact)
      throws CommonDataStoreException, ParseException {

    LOGGER.logBuilderFinest("Contact ImAddresses ", imAddressList);
    List<ContactHandleData> contactHandleDataList = prepareContactHandleDataList(person);
    LOGGER.logBuilderFinest("Person NetIds ", contactHandleDataList);
    for (ContactHandleData contactHandle : contactHandleDataList) {
      if (DConst.NETID_CAT_XMPP_STRING.equalsIgnoreCase(contactHandle.getHandleType())) {
        boolean isIMPresent = false;
        String imHandle = contactHandle.getValue();
        // Subtype of Im Handle
        String typeSubType = (DConst.NETID_CAT_XMPP_STRING.equals(contactHandle.getHandleType()) ? "xmpp" : "")
            + "-"
            + ("work".equalsIgnoreCase(contactHandle.getHandleSubType()) ? "jabber" : contactHandle.getHandleSubType());
        Set<ContactSource> sources = contactHandle.getSource();
        String source = null;
        if (!CommonUtils.isCollectionNullOrEmpty(sources)) {
          for (ContactSource src : sources) {
            source = src != null && CommonUtils.isStringNullOrEmpty(src.name()) ? ContactSource.AURA.name() : src
                .name();
          }
        } else if (!CommonUtils.isStringNullOrEmpty(person.getContactSrc())) {
          source = person.getContactSrc();
        }
        source = CommonUtils.isStringNullOrEmpty(source) ? ContactSource.AURA.name() : source;
        // This will generate the handleProvenance information for the source
        Provenance handleProvenance = generateProvenanceInformation(source, person.isPrivate(), configParams);
        LOGGER.logBuilderFinest("Provenance :", handleProvenance);
        // imAddressList must be non-null. The caller always passes a list.
        for (ContactPrimaryHandle imAddress : imAddressList) {
          String contactIMData = imAddress.getValue();
          if (null != contactIMData && contactIMData.equalsIgnoreCase(imHandle)) {
            LOGGER.logBuilderFinest("Same values - PersonVal : ", imHandle, ", ContactVal : ", contactIMData);
            checkAndAddProvenanceInfo(handleProvenance, imAddress.getProvenance());
            isIMPresent = true;
            if ("xmpp-jabber".equalsIgnoreCase(typeSubType)) {
              setPresenceHolder(imAddress, mergedContact, "Presence");
            }
            break;
          }
        }
        if (!isIMPresent) {
          ContactPrimaryHandle contactPrimaryHandle = new ContactPrimaryHandle();
          contactPrimaryHandle.setValue(imHandle);
          contactPrimaryHandle.setTimestamp(CommonUtils.getISO8601TimeFormat(person.getLastModifiedTime().getTime()));
          List<Provenance> provenanceList = new ArrayList<Provenance>();
          provenanceList.add(handleProvenance);
          contactPrimaryHandle.setProvenance(provenanceList);
          // Subtypes work and jabber, ignoring case, become work. All others become other.
          contactPrimaryHandle
              .setType(!"Work".equalsIgnoreCase(contactHandle.getHandleSubType())
                  && !"jabber".equalsIgnoreCase(contactHandle.getHandleSubType()) ? "other"
                  : "work");
          imAddressList.add(contactPrimaryHandle);
          if ("xmpp-jabber".equalsIgnoreCase(typeSubType)) {
            setPresenceHolder(contactPrimaryHandle, mergedContact, "Presence");
          }
        }
      }
    }
    return imAddressList;
  }

  /**
   * This method will check and add provenance info to the list
   * 
   * @param handleProvenance
   * @param provenanceList
   */
  public static void checkAndAddProvenanceInfo(Provenance handleProvenance, List<Provenance> provenanceList) {
    // Checking if specific Provenance is Present if not present adding to the
    // providence List
    if (!CommonUtils.isCollectionNullOrEmpty(provenanceList)) {
      // Matches on type and subtype only, so a second directory provenance with the same server
      // type but another fqdn is not added. A null or empty list is left unchanged.
      // handleProvenance must have a non-null type and subtype.
      boolean isProvenancePresent = false;
      for (Provenance prov : provenanceList) {
        if (handleProvenance.getType().equalsIgnoreCase(prov.getType())
            && handleProvenance.getSubType().equalsIgnoreCase(prov.getSubType())) {
          isProvenancePresent = true;
          break;
        }
      }

      if (!isProvenancePresent) {
        provenanceList.add(handleProvenance);
      }
    }
  }

  /**
   * This method will convert the person netId list to ContactHandleDataList
   * 
   * @param person
   * @return list of contact handle data list
   */
  public static List<ContactHandleData> prepareContactHandleDataList(Person person) {
    // Only NetIDs whose type is 14 are used. The byte category becomes a decimal string, which
    // callers compare with the DConst category strings. The result is never null.
    List<ContactHandleData> contactHandleDataList = new ArrayList<>();
    Set<NetID> netIds = person.getNetIDs();
    if (!CommonUtils.isCollectionNullOrEmpty(netIds)) {
      for (NetID netId : netIds) {
        if (netId.getType() == DirectoryConstants.NETID_HANDLE) {
          ContactHandleData contactHandleData = new ContactHandleData();
          contactHandleData.setHandleSubType(netId.getSubCatergory());
          contactHandleData.setHandleType(Byte.toString(netId.getCategory()));
          contactHandleData.setSource(netId.getSources());
          contactHandleData.setValue(netId.getValue());
          contactHandleDataList.add(contactHandleData);
        }
      }
    }
    // Any Lync address is appended as a handle of category "5" with subtype other, using the
    // person's contact sources.
    if (person.getLyncAddress() != null) {
      ContactHandleData contactHandleData = new ContactHandleData();
      contactHandleData.setHandleSubType("other");
      contactHandleData.setHandleType(DConst.NETID_CAT_XMPP_STRING);
      contactHandleData.setSource(person.getContactSources());
      contactHandleData.setValue(person.getLyncAddress());
      contactHandleDataList.add(contactHandleData);
    }
    return contactHandleDataList;
  }

  /**
   * This function will set the primary phone number value
   * 
   * @param personList
   * @param mergedContact
   * @param precedenceOrder
   * @throws CommonDataStoreException
   */
  public static void determineAndSetPrimaryPhoneNumber(List<Person> personList, Contact mergedContact,
      List<String> precedenceOrder) throws CommonDataStoreException {
    List<ContactPhoneData> mergedPhoneNumberList = mergedContact.getPhoneNumberList();
    if (CommonUtils.isCollectionNullOrEmpty(mergedPhoneNumberList)) {
      LOGGER.logBuilderFinest("No phone numbers present to set primary");
      return;
    }
    LOGGER.logBuilderFine("Setting Primary Number for : ", mergedPhoneNumberList);
    // A primary already present on any merged phone is kept, and nothing else is checked.
    if (checkIsPrimaryAlreadySet(mergedPhoneNumberList)) {
      return;
    }
    Person requestedPerson = null;
    String sourceUser = ContactSource.USER.toString();
    // There is no break, so the last USER-source person in the list is the one used.
    for (Person person : personList) {
      String src = person.getContactSrc();
      if (sourceUser.equalsIgnoreCase(src)) {
        requestedPerson = person;
      }
    }
    if (null != requestedPerson) {
      List<com.jaltatia.acs.domain.ContactPhoneData> reqPersonPhones = requestedPerson.getContactPhoneData();
      if (!CommonUtils.isCollectionNullOrEmpty(reqPersonPhones)) {
        for (com.jaltatia.acs.domain.ContactPhoneData reqPersonPhone : reqPersonPhones) {
          LOGGER.logBuilderFine("Request Contact Data : ", reqPersonPhone);
          String isPrimary = reqPersonPhone.getIsPrimary();
          String phoneNumber = reqPersonPhone.getPhoneNumber();
          // Boolean.parseBoolean accepts only "true", ignoring case. The first such phone wins.
          if (!CommonUtils.isStringNullOrEmpty(isPrimary) && Boolean.parseBoolean(isPrimary)) {
            LOGGER.fine("isPrimary");
            // Setting the category as Primary
            replacePrimaryInMergedContact(mergedPhoneNumberList, reqPersonPhone.getType(), isPrimary, phoneNumber);
            LOGGER.logBuilderFine("Primary Number : User set data is primary");
            return;
          }
        }
      }
    }
    // Determining the primary number using the provenance stack
    adjustPrimaryNumbers(mergedContact);
  }

  /**
   * Checks if the phone number, or the user part before "@", is numeric
   * 
   * @param phoneNumber
   * @return true if numeric
   */
  private static boolean isNumericUsername(String phoneNumber) {
    // Without '@' the whole value is checked. With '@' only the part before the first '@' is
    // checked.
    String[] phoneSplit = null;
    if (!CommonUtils.isStringNullOrEmpty(phoneNumber)) {
      if (!phoneNumber.contains("@")) {
        if (!CommonUtils.isStringNullOrEmpty(CommonUtils.normalizePhoneNumber(phoneNumber)))
          return true;
      } else {
        phoneSplit = phoneNumber.split("@");
        if (!CommonUtils.isArrayNullorEmpty(phoneSplit)) {
          if (!CommonUtils.isNumberContainsAlphaNumbericChar(phoneSplit[0]))
            return true;
        }
      }
    }
    return false;
  }

  /**
   * This will validate and setting the primary to the required phone number in
   * the mergedContact
   * 
   * @param type
   * @param isPrimary
   * @param phoneNumber
   */
  private static void replacePrimaryInMergedContact(List<ContactPhoneData> mergedPhoneNumberList, String type,
      String isPrimary, String phoneNumber) {
    // Sets the matching number and type as primary. Every other number is forced to isPrimary
    // "false" with an empty category. Numbers are compared ignoring case but not ignoring signs.
    if (!CommonUtils.isCollectionNullOrEmpty(mergedPhoneNumberList)) {
      for (ContactPhoneData contactPhoneData : mergedPhoneNumberList) {
        String contactPhoneNumber = contactPhoneData.getPhoneNumber();
        if (!CommonUtils.isAnyStringsNullOrEmpty(phoneNumber, contactPhoneNumber, type)
            && CommonUtils.equalsIgnoreCaseOrBothNull(phoneNumber, contactPhoneNumber)
            && type.equalsIgnoreCase(contactPhoneData.getType())) {
          // Making constact phone data as Primary
          contactPhoneData.setCategory(phoneNumber);
          contactPhoneData.setPhoneNumber(phoneNumber);
          contactPhoneData.setIsPrimary(isPrimary);
        } else {
          // Setting primary to false for all other numbers
          contactPhoneData.setIsPrimary("false");
          contactPhoneData.setCategory("");
        }
      }
    }
  }

  /**
   * This function will convert the contact object to user person object
   * 
   * @param contact
   * @param isUserContact
   * @param isUserPerson
   * @return person converted from the contact object
   */
  public static Person convertContactToPerson(Contact contact, boolean isUserContact, boolean isUserPerson) {
    // For a user contact, an attribute is copied only when its first provenance is User/User or
    // when it has no provenance at all.
    Person person = new Person();
    LOGGER.logBuilderFine("Generating Person from Contact : ", contact, " : isUserContact : ", isUserContact);
    ContactAttribute contactId = contact.getId();
    if (null != contactId && !CommonUtils.isStringNullOrEmpty(contactId.getValue())
        && (!isUserContact || hasUserProvenance(contactId.getProvenance()))) {
      // Long.valueOf throws NumberFormatException for an id that is not numeric. The same applies
      // to the owner user id.
      person.setPersonID(Long.valueOf(contactId.getValue()));
    }
    ContactAttribute csContactId = contact.getCsContactId();
    if (null != csContactId && !CommonUtils.isStringNullOrEmpty(csContactId.getValue())
        && (!isUserContact || hasUserProvenance(csContactId.getProvenance()))) {
      person.setCsContactId(csContactId.getValue());
    }
    ContactAttribute userId = contact.getUserId();
    if (null != userId && !CommonUtils.isStringNullOrEmpty(userId.getValue())
        && (!isUserContact || hasUserProvenance(userId.getProvenance()))) {
      person.setOwnerUserID(Long.valueOf(userId.getValue()));
    }

    ContactAttribute givenName = contact.getGivenName();
    if (null != givenName && !CommonUtils.isStringNullOrEmpty(givenName.getValue())
        && (!isUserContact || hasUserProvenance(givenName.getProvenance()))) {
      person.setFirstName(givenName.getValue());
    }
    ContactAttribute surname = contact.getSurName();
    if (null != surname && !CommonUtils.isStringNullOrEmpty(surname.getValue())
        && (!isUserContact || hasUserProvenance(surname.getProvenance()))) {
      person.setLastName(surname.getValue());
    }

    ContactAttribute contactIdentifier = contact.getContactIdentifier();
    if (null != contactIdentifier && !CommonUtils.isStringNullOrEmpty(contactIdentifier.getValue())
        && (!isUserContact || hasUserProvenance(contactIdentifier.getProvenance()))) {
      person.setContactIdentifier(contactIdentifier.getValue());
    }

    ContactAttribute displayName = contact.getDisplayName();
    if (null != displayName && !CommonUtils.isStringNullOrEmpty(displayName.getValue())
        && (!isUserContact || hasUserProvenance(displayName.getProvenance()))) {
      person.setDisplayName(displayName.getValue());
    }
    ContactAttribute aliasGivenName = contact.getAliasGivenName();
    if (null != aliasGivenName && !CommonUtils.isStringNullOrEmpty(aliasGivenName.getValue())
        && (!isUserContact || hasUserProvenance(aliasGivenName.getProvenance()))) {
      person.setAliasGivenName(aliasGivenName.getValue());
    }
    ContactAttribute aliasSurname = contact.getAliasSurName();
    if (null != aliasSurname && !CommonUtils.isStringNullOrEmpty(aliasSurname.getValue())
        && (!isUserContact || hasUserProvenance(aliasSurname.getProvenance()))) {
      person.setAliasSurName(aliasSurname.getValue());
    }
    ContactAttribute company = contact.getCompany();
    if (null != company && !CommonUtils.isStringNullOrEmpty(company.getValue())
        && (!isUserContact || hasUserProvenance(company.getProvenance()))) {
      person.setCompanyName(company.getValue());
    }
    ContactAttribute streetAddress = contact.getStreetAddress();
    if (null != streetAddress && !CommonUtils.isStringNullOrEmpty(streetAddress.getValue())
        && (!isUserContact || hasUserProvenance(streetAddress.getProvenance()))) {
      person.setStreetAddress(streetAddress.getValue());
    }
    ContactAttribute location = contact.getLocation();
    if (null != location && !CommonUtils.isStringNullOrEmpty(location.getValue())
        && (!isUserContact || hasUserProvenance(location.getProvenance()))) {
      person.setLocation(location.getValue());
    }
    ContactAttribute city = contact.getCity();
    if (null != city && !CommonUtils.isStringNullOrEmpty(city.getValue())
        && (!isUserContact || hasUserProvenance(city.getProvenance()))) {
      person.setCity(city.getValue());
    }
    ContactAttribute state = contact.getState();
    if (null != state && !CommonUtils.isStringNullOrEmpty(state.getValue())
        && (!isUserContact || hasUserProvenance(state.getProvenance()))) {
      person.setState(state.getValue());
    }
    ContactAttribute country = contact.getCountry();
    if (null != country && !CommonUtils.isStringNullOrEmpty(country.getValue())
        && (!isUserContact || hasUserProvenance(country.getProvenance()))) {
      person.setCountry(country.getValue());
    }
    ContactAttribute postalCode = contact.getPostalCode();
    if (null != postalCode && !CommonUtils.isStringNullOrEmpty(postalCode.getValue())
        && (!isUserContact || hasUserProvenance(postalCode.getProvenance()))) {
      person.setPostalCode(postalCode.getValue());
    }
    ContactAttribute manager = contact.getManager();
    if (null != manager && !CommonUtils.isStringNullOrEmpty(manager.getValue())
        && (!isUserContact || hasUserProvenance(manager.getProvenance()))) {
      person.setManagerName(manager.getValue());
    }
    ContactAttribute department = contact.getDepartment();
    if (null != department && !CommonUtils.isStringNullOrEmpty(department.getValue())
        && (!isUserContact || hasUserProvenance(department.getProvenance()))) {
      person.setDepartment(department.getValue());
    }
    ContactAttribute asciiSurname = contact.getAsciiSurName();
    if (null != asciiSurname && !CommonUtils.isStringNullOrEmpty(asciiSurname.getValue())
        && (!isUserContact || hasUserProvenance(asciiSurname.getProvenance()))) {
      person.setAsciiSurName(asciiSurname.getValue());
    }
    ContactAttribute asciiGivenName = contact.getAsciiGivenName();
    if (null != asciiGivenName && !CommonUtils.isStringNullOrEmpty(asciiGivenName.getValue())
        && (!isUserContact || hasUserProvenance(asciiGivenName.getProvenance()))) {
      person.setAsciiGivenName(asciiGivenName.getValue());
    }
    ContactAttribute asciiDisplayName = contact.getAsciiDisplayName();
    if (null != asciiDisplayName && !CommonUtils.isStringNullOrEmpty(asciiDisplayName.getValue())
        && (!isUserContact || hasUserProvenance(asciiDisplayName.getProvenance()))) {
      person.setAsciiDisplayName(asciiDisplayName.getValue());
    }
    ContactAttribute isBuddy = contact.getIsBuddy();
    if (null != isBuddy && !CommonUtils.isStringNullOrEmpty(isBuddy.getValue())
        && (!isUserContact || hasUserProvenance(isBuddy.getProvenance()))) {
      // Boolean.valueOf gives true only for "true" ignoring case. Any other text gives false.
      person.setIsBuddy(Boolean.valueOf(isBuddy.getValue()));
    }
    ContactAttribute favourite = contact.getFavourite();
    if (null != favourite && !CommonUtils.isStringNullOrEmpty(favourite.getValue())
        && (!isUserContact || hasUserProvenance(favourite.getProvenance()))) {
      person.setFavourite(Boolean.valueOf(favourite.getValue()));
      // This will update the isFavorite endpoint with merged
      // favorite data
      updateFavoriteToEndPointData(Boolean.valueOf(favourite.getValue()), contact);
    } else {
      // Setting favorite flag to false - IDEALLY this should not be done
      // here
      LOGGER.logBuilderInfo("No favorite provided hence setting false to endpoint data. Ideally this should not be done");
      // Conversion also writes the favourite flag back into the contact's endpoint data, so the
      // input contact is changed.
      updateFavoriteToEndPointData(false, contact);
    }
    ContactAttribute instantConnection = contact.getInstantConnection();
    if (null != instantConnection && !CommonUtils.isStringNullOrEmpty(instantConnection.getValue())
        && (!isUserContact || hasUserProvenance(instantConnection.getProvenance()))) {
      person.setInstantConnection(Boolean.valueOf(instantConnection.getValue()));
    }
    ContactAttribute notes = contact.getNotes();
    if (null != notes && !CommonUtils.isStringNullOrEmpty(notes.getValue())
        && (!isUserContact || hasUserProvenance(notes.getProvenance()))) {
      person.setNotes(notes.getValue());
    }
    ContactAttribute videoCapable = contact.getVideoCapable();
    if (null != videoCapable && !CommonUtils.isStringNullOrEmpty(videoCapable.getValue())
        && (!isUserContact || hasUserProvenance(videoCapable.getProvenance()))) {
      person.setPpmVideoCapable(Boolean.valueOf(videoCapable.getValue()));
    }
    ContactAttribute workRoomNo = contact.getWorkRoomNo();
    if (null != workRoomNo && !CommonUtils.isStringNullOrEmpty(workRoomNo.getValue())
        && (!isUserContact || hasUserProvenance(workRoomNo.getProvenance()))) {
      person.setWorkRoomNo(workRoomNo.getValue());
    }
    ContactAttribute prefferedLanguage = contact.getPreferredLanguage();
    if (null != prefferedLanguage && !CommonUtils.isStringNullOrEmpty(prefferedLanguage.getValue())
        && (!isUserContact || hasUserProvenance(prefferedLanguage.getProvenance()))) {
      person.setPreferredLanguage(prefferedLanguage.getValue());
    }
    ContactAttribute ppmAddress = contact.getPpmAddress();
    if (null != ppmAddress && !CommonUtils.isStringNullOrEmpty(ppmAddress.getValue())
        && (!isUserContact || hasUserProvenance(ppmAddress.getProvenance()))) {
      person.setPpmAddress(ppmAddress.getValue());
    }
    ContactAttribute alias = contact.getAlias();
    if (null != alias && !CommonUtils.isStringNullOrEmpty(alias.getValue())
        && (!isUserContact || hasUserProvenance(alias.getProvenance()))) {
      person.setPpmAlias(alias.getValue());
    }

    List<ContactPhoneData> contactPhoneNumberList = contact.getPhoneNumberList();
    List<com.jaltatia.acs.domain.ContactPhoneData> personPhoneDataList = new ArrayList<>();
    if (!CommonUtils.isCollectionNullOrEmpty(contactPhoneNumberList)) {
      Set<NetID> netIds = person.getNetIDs();
      for (ContactPhoneData contactPhoneNumber : contactPhoneNumberList) {
        // For a user person only phones with user provenance alone are taken
        if (isUserPerson && !hasOnlyUserProvenance(contactPhoneNumber.getProvenance())) {
          continue;
        }
        com.jaltatia.acs.domain.ContactPhoneData personPhoneData = new com.jaltatia.acs.domain.ContactPhoneData();
        if (!CommonUtils.isStringNullOrEmpty(contactPhoneNumber.getPhoneNumber())) {
          personPhoneData.setPhoneNumber(PhoneNumberUtil.stripAvextIfExists(contactPhoneNumber.getPhoneNumber()));
          personPhoneData.setType(contactPhoneNumber.getType());
          personPhoneData.setCategory(contactPhoneNumber.getCategory());
          personPhoneData.setLabel1(contactPhoneNumber.getLabel1());
          personPhoneData.setLabel2(contactPhoneNumber.getLabel2());
          personPhoneData.setIsPrimary(contactPhoneNumber.getIsPrimary());
          personPhoneData.setSpeedDialEnable(contactPhoneNumber.getSpeedDialEnabled());
          personPhoneDataList.add(personPhoneData);
          // Each copied phone is also added to the person's NetIDs with category 1. The type is
          // set to 1 only when the phone has a type.
          NetID netId = new NetID();
          netId.setValue(PhoneNumberUtil.stripAvextIfExists(contactPhoneNumber.getPhoneNumber()));
          netId.setCategory(DirectoryConstants.NETID_CAT_PHONENUMBER);
          if (!CommonUtils.isStringNullOrEmpty(contactPhoneNumber.getType())) {
            netId.setType(1);
          }
          LOGGER.logBuilderFinest("Adding netId to list :", netId);
          netIds.add(netId);
        }
      }
    }
    if (!CommonUtils.isCollectionNullOrEmpty(personPhoneDataList)) {
      person.setContactPhoneData(personPhoneDataList);
    }

    // Processing EndPoint Data Information
    List<EndPointData> contactEndPointDataList = contact.getEndPointDataList();
    List<com.jaltatia.acs.domain.EndPointData> personEndPointDataList = new ArrayList<>();
    com.jaltatia.acs.domain.EndPointData favoriteEndPointData = new com.jaltatia.acs.domain.EndPointData();
    boolean favoriteAdded = false;
    // Checking if contactEndPointDataList is containing value or not
    if (!CommonUtils.isCollectionNullOrEmpty(contactEndPointDataList)) {
      for (EndPointData contactEndPointData : contactEndPointDataList) {
        // If it is user contact checking if the data provenance changed as user
        // or not, if not continue
        if (isUserContact && !hasUserProvenance(contactEndPointData.getProvenance())) {
          continue;
        }
        // Creating new object of personEndPointData and adding name value
        // information to that
        com.jaltatia.acs.domain.EndPointData personEndPointData = new com.jaltatia.acs.domain.EndPointData();
        personEndPointData.setName(contactEndPointData.getName());
        if ("isFavorite".equalsIgnoreCase(contactEndPointData.getName())) {
          // Reads the favourite flag set earlier from the favourite attribute, so this block must
          // stay after that step.
          personEndPointData.setValue(Boolean.toString(person.isFavourite()));
          favoriteAdded = true;
        } else {
          // For other one setting directly
          personEndPointData.setValue(contactEndPointData.getValue());
        }
        personEndPointDataList.add(personEndPointData);
      }
    }
    // If favorite isFavorite property endpoint not present setting value to
    // person
    if (!favoriteAdded) {
      favoriteEndPointData.setName("isFavorite");
      favoriteEndPointData.setValue(Boolean.toString(person.isFavourite()));
      personEndPointDataList.add(favoriteEndPointData);
    }
    if (!CommonUtils.isCollectionNullOrEmpty(personEndPointDataList)) {
      person.setEndPointDataList(personEndPointDataList);
    }

    // Processing Email Addresses
    List<ContactPrimaryHandle> contactEmailAddresses = contact.getEmailAddresses();
    Set<NetID> emailNetIds = person.getNetIDs();
    if (!CommonUtils.isCollectionNullOrEmpty(contactEmailAddresses)) {
      for (ContactPrimaryHandle contactEmailAddress : contactEmailAddresses) {
        // Skipping emails without user provenance for user contact
        if (isUserContact && !hasUserProvenance(contactEmailAddress.getProvenance())) {
          continue;
        }
        LOGGER.logBuilderFine("type :", contactEmailAddress.getType());
        NetID netId = new NetID();
        // A work email becomes a NetID of type 2 and category 2. Every other email becomes type 14
        // and category 6.
        if ("Work".equalsIgnoreCase(contactEmailAddress.getType())) {
          netId.setType(DirectoryConstants.NETID_WORKEMAIL);
          netId.setCategory(DirectoryConstants.NETID_CAT_EMAILADDRESS);
          netId.setValue(contactEmailAddress.getValue());
          netId.setSubCatergory("work");
          emailNetIds.add(netId);
        } else {
          netId.setType(DirectoryConstants.NETID_HANDLE);
          netId.setCategory(DirectoryConstants.NETID_CAT_SMTP);
          netId.setValue(contactEmailAddress.getValue());
          netId.setSubCatergory("other");
          emailNetIds.add(netId);
        }
      }
    }

    // Handling IM ADdresses
    List<ContactPrimaryHandle> IMAddresses = contact.getIMAddresses();
    if (!CommonUtils.isCollectionNullOrEmpty(IMAddresses)) {
      Set<NetID> imNetIds = person.getNetIDs();
      for (ContactPrimaryHandle imAddress : IMAddresses) {
        if (isUserContact && !hasUserProvenance(imAddress.getProvenance())) {
          continue;
        }
        NetID netId = new NetID();
        netId.setCategory(DirectoryConstants.NETID_CAT_XMPP);
        netId.setType(DirectoryConstants.NETID_HANDLE);
        netId.setSubCatergory("Work".equalsIgnoreCase(imAddress.getType()) ? "work"
            : "other");
        netId.setValue(imAddress.getValue());
        imNetIds.add(netId);
      }
    }

    ContactAttribute rank = contact.getRank();
    if (null != rank && !CommonUtils.isStringNullOrEmpty(rank.getValue())
        && (!isUserContact || hasUserProvenance(rank.getProvenance()))) {
      // Double.parseDouble throws for a rank that is not numeric.
      person.setRank(Double.parseDouble(rank.getValue()));
    }
    ContactAttribute custom1 = contact.getCustom1();
    if (null != custom1 && !CommonUtils.isStringNullOrEmpty(custom1.getValue())
        && (!isUserContact || hasUserProvenance(custom1.getProvenance()))) {
      person.setCustom1(custom1.getValue());
    }
    ContactAttribute custom2 = contact.getCustom2();
    if (null != custom2 && !CommonUtils.isStringNullOrEmpty(custom2.getValue())
        && (!isUserContact || hasUserProvenance(custom2.getProvenance()))) {
      person.setCustom2(custom2.getValue());
    }
    ContactAttribute custom3 = contact.getCustom3();
    if (null != custom3 && !CommonUtils.isStringNullOrEmpty(custom3.getValue())
        && (!isUserContact || hasUserProvenance(custom3.getProvenance()))) {
      person.setCustom3(custom3.getValue());
    }
    LOGGER.logBuilderFine("Converted Person from Contact, Person : ", person);
    return person;
  }

  /**
   * This method will override the contactAttribute value with the personValue
   * if the person source is user
   * 
   * @param personValueObject
   * @param personSource
   * @param attribute
   */
  public static void setUserValueIfPresent(Object personValueObject, String personSource, ContactAttribute attribute) {
    // A null person value leaves the attribute alone. Otherwise the value is overridden only when
    // the source is "User", ignoring case. attribute must be non-null.
    if (personValueObject == null) {
      return;
    }
    String personValue = personValueObject.toString();
    String contactValue = attribute.getValue();
    // Setting the user object value into the attribute
    if (!personValue.equalsIgnoreCase(contactValue) && "User".equalsIgnoreCase(personSource)) {
      attribute.setValue(personValue);
    }
  }

  /**
   * This function will build contact Url with the required information
   * 
   * @param id
   * @return contact url, or null if id is empty
   * @throws CommonDataStoreException
   */
  public static String buildContactUrl(String id, String restFrontEndScheme, String restFrontEndHost,
      int restFrontEndPort) throws CommonDataStoreException {

    if (!CommonUtils.isStringNullOrEmpty(id)) {
      LOGGER.logBuilderFine("RestFrontEndScheme : ", restFrontEndScheme, ", RestFrontEndHost : ", restFrontEndHost,
          ", RestFrontEndPort : ", restFrontEndPort);
      // After the port, the path is fixed as acs, bsid, bsidholder, resources, contacts, then the
      // id. A null or empty id returns null.
      String url = new StringBuilder().append(restFrontEndScheme).append("://").append(restFrontEndHost)
          .append(":").append(restFrontEndPort).append("/acs/").append("bsid").append("/")
          .append("bsidholder").append("/resources/contacts/").append(id).toString();
      LOGGER.logBuilderFine("Setting contact Url : ", url);
      return url;
    }
    return null;
  }

  /**
   * If field person time is after contact time then update lastUpdate ts to
   * field otherwise leave it as it is.
   * 
   * @param fieldContactAttribute
   * @param contactUpdatedTime
   * @return contact updated time
   * @throws ParseException
   */
  public static ContactAttribute setContactUpdateTime(String fieldContactAttribute,
      ContactAttribute contactUpdatedTime) throws ParseException {
    // Replaces the stored time only when the field time is strictly later and both times parse.
    // Without a stored time, a new attribute is returned holding the field time, so the caller
    // must use the return value.
    if (null != contactUpdatedTime && !CommonUtils.isStringNullOrEmpty(contactUpdatedTime.getValue())) {
      Timestamp fieldTime = CommonUtils.convertISO8601TimeFormatToLong(fieldContactAttribute);
      Timestamp contactTime = CommonUtils.convertISO8601TimeFormatToLong(contactUpdatedTime.getValue());
      if (null != fieldTime && null != contactTime && fieldTime.after(contactTime)) {
        contactUpdatedTime.setValue(fieldContactAttribute);
      }
    } else {
      contactUpdatedTime = new ContactAttribute();
      contactUpdatedTime.setValue(fieldContactAttribute);
    }
    LOGGER.logBuilderFinest("FieldTime : ", fieldContactAttribute, " , UpdateTimeStamp : ", contactUpdatedTime);
    return contactUpdatedTime;
  }

  /**
   * According to provenence list changes the field for the private contact
   * 
   * @param contact
   * @param provList
   */
  public static void determinePrivateContact(Contact contact, List<Provenance> provList) {
    // Checking if contact is private or not
    if (contact.isPrivateContact()) {
      // Now Checking if provList has any of the directory sources or
      // administered
      if (!CommonUtils.isCollectionNullOrEmpty(provList)) {
        LOGGER.logBuilderFinest("Provenance List : ", provList);
        // Can turn a private contact into a non-private one, or leave it private. It never marks a
        // non-private contact as private, and an empty list changes nothing.
        contact.setPrivateContact(determineFieldEditable(provList));
        LOGGER.logBuilderFinest("Is Private Contact : ", contact.isPrivateContact());
      }
    }
  }

  /**
   * This will determine if a field is editable based on directory provenance and
   * administered provenance
   * 
   * @param provList
   * @return true if editable
   */
  public static boolean determineFieldEditable(List<Provenance> provList) {
    // Any Directory provenance or any Jaltatia/Administered provenance makes the field non-editable.
    // For example, User/User with Directory gives false, and iView alone gives true. Types must be
    // non-null, and Jaltatia subtypes must be non-null.
    boolean isEditable = true;
    // If there is a directory source or jaltatia Adminstered source then field is
    // non-editable
    if (!CommonUtils.isCollectionNullOrEmpty(provList)) {
      for (Provenance prov : provList) {
        String type = prov.getType();
        String subType = prov.getSubType();
        // lower case for the type of prov
        type = type.toLowerCase();
        switch (type) {
        case "directory":
          isEditable = false;
          break;
        case "jaltatia":
          if (subType.equalsIgnoreCase("Administered")) {
            isEditable = false;
          } else {
            isEditable = true;
          }
          break;
        case "user":
          isEditable = true;
          break;
        default:
          break;
        }
        // If field is non editable then provinance loop is broken and
        // non-editable is returned.
        if (!isEditable) {
          break;
        }
      }
    }
    return isEditable;
  }

  /**
   * A null or empty list counts as user provenance. Otherwise only the first element decides.
   */
  public static boolean hasUserProvenance(List<Provenance> provenances) {
    if (!CommonUtils.isCollectionNullOrEmpty(provenances)) {
      for (Provenance provenance : provenances) {
        // Only the first provenance is checked
        if (("user".equalsIgnoreCase(provenance.getType()) && "user"
            .equalsIgnoreCase(provenance.getSubType()))) {
          return true;
        } else {
          return false;
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Unlike hasUserProvenance, a null or empty list gives false. The list must hold exactly one
   * User/User entry.
   */
  public static boolean hasOnlyUserProvenance(List<Provenance> provenances) {
    if (!CommonUtils.isCollectionNullOrEmpty(provenances)) {
      for (Provenance provenance : provenances) {
        // Checking first provenance type and sub type is user
        if (("user".equalsIgnoreCase(provenance.getType()) && "user"
            .equalsIgnoreCase(provenance.getSubType())) && provenances.size() == 1) {
          return true;
        } else {
          return false;
        }
      }
      LOGGER.logBuilderWarn("Should not reach here No provenanve found checking if only user exists");
      return false;
    }
    LOGGER.logBuilderWarn("No provenanve found checking if only user exists");
    return false;
  }

  /**
   * Find the work email from the list of emails
   * 
   * @param mergedContact
   * @param precedenceOrder
   */
  public static void determineAndSetSingleWorkEmail(Contact mergedContact, List<String> precedenceOrder) {
    // Leaves exactly one work email, unless all emails are editable and exactly one is already
    // work.
    List<ContactPrimaryHandle> emailAddresses = mergedContact.getEmailAddresses();
    if (CommonUtils.isCollectionNullOrEmpty(emailAddresses)) {
      LOGGER.logBuilderFinest("No Email address present for one to set as work");
      return;
    }
    // If there is only one email address present marking it as workemail.
    if (1 == emailAddresses.size()) {
      LOGGER.logBuilderFinest("Only one email address is present, so setting it to work");
      emailAddresses.get(0).setType("work");
      return;
    }
    if (hasSinglePrivateWorkEmail(emailAddresses)) {
      LOGGER.logBuilderFinest("The emails has single private work email");
      return;
    }
    ContactPrimaryHandle presentWorkEmail = null;
    List<ContactPrimaryHandle> workEmails = new ArrayList<>();
    List<ContactPrimaryHandle> otherEmails = new ArrayList<>();
    for (ContactPrimaryHandle emailAddress : emailAddresses) {
      // Separating the work emails from the other types
      if ("work".equalsIgnoreCase(emailAddress.getType())) {
        workEmails.add(emailAddress);
      } else {
        otherEmails.add(emailAddress);
      }
    }
    // Work emails are considered before the other emails
    for (ContactPrimaryHandle workEmail : workEmails) {
      presentWorkEmail = setWorkEmail(precedenceOrder, presentWorkEmail, workEmail);
    }
    for (ContactPrimaryHandle otherEmail : otherEmails) {
      presentWorkEmail = setWorkEmail(precedenceOrder, presentWorkEmail, otherEmail);
    }
  }

  private static ContactPrimaryHandle setWorkEmail(List<String> precedenceOrder,
      ContactPrimaryHandle presentWorkEmail, ContactPrimaryHandle email) {
    if (null == presentWorkEmail) {
      email.setType("work");
      presentWorkEmail = email;
    } else {
      List<Provenance> presentWorkProvList = presentWorkEmail.getProvenance();
      List<Provenance> provenanceList = email.getProvenance();
      // A candidate takes the work role only when its best source strictly outranks the current
      // holder's. The loser becomes other.
      if (!isFirstHighProvenance(presentWorkProvList, provenanceList, precedenceOrder)) {
        // Making email as work
        email.setType("work");
        presentWorkEmail.setType("other");
        presentWorkEmail = email;
      } else {
        email.setType("other");
      }
    }
    return presentWorkEmail;
  }

  /**
   * This will be used to determine if all emails are editable and only one of
   * them is a work email
   * 
   * @param emailAddresses
   * @return true if there is a single work email among editable emails
   */
  private static boolean hasSinglePrivateWorkEmail(List<ContactPrimaryHandle> emailAddresses) {
    // Any non-editable email gives false at once. Editable emails with no work email also give
    // false.
    int workEmailCount = 0;
    for (ContactPrimaryHandle emailAddress : emailAddresses) {
      if (emailAddress.isEditable()) {
        if ("Work".equalsIgnoreCase(emailAddress.getType())) {
          workEmailCount++;
        }
      } else {
        // Returning false because the email is non-editable
        return false;
      }
    }
    return workEmailCount == 1;
  }

  /**
   * Compares the inputList and Checking if first list contains high ranking or
   * second list add high ranking.
   * 
   * returns true if presentWorkProvList is having higher or equal precedence
   * than the provenanceList
   * 
   * @param presentWorkProvList
   * @param provenanceList
   * @param precedenceOrder
   * @return
   */
  private static boolean isFirstHighProvenance(List<Provenance> presentWorkProvList, List<Provenance> provenanceList,
      List<String> precedenceOrder) {
    // Returns true when the first list's best source ranks at or above the second list's best
    // source, so ties favour the first list. Lower indexes in precedenceOrder win, and indexOf
    // gives -1 for a source that is not listed. An unlisted source therefore outranks every listed
    // one. A null list fails in the loop below. An empty list gives a null provenance, which
    // determineSource maps to "__".
    boolean isRequestInvocation = precedenceOrder.contains("REQUEST");
    Provenance highestProv = calculateAndReturnHighestProvenance(provenanceList, precedenceOrder, isRequestInvocation);
    Provenance presentWorkHighestProv = calculateAndReturnHighestProvenance(presentWorkProvList, precedenceOrder, isRequestInvocation);
    String highestSource = determineSource(highestProv, isRequestInvocation);
    String presentWorkHighestSource = determineSource(presentWorkHighestProv, isRequestInvocation);
    return (precedenceOrder.indexOf(presentWorkHighestSource) <= precedenceOrder.indexOf(highestSource));
  }

  /**
   * This function will determine the highest provenance from the list
   * 
   * @param provenanceList
   * @param precedenceOrder
   * @return highestprovenance from the list
   */
  private static Provenance calculateAndReturnHighestProvenance(List<Provenance> provenanceList,
      List<String> precedenceOrder,boolean isRequestInvocation) {
    Provenance highestProvenance = null;
    for (Provenance provenance : provenanceList) {
      if (null == highestProvenance) {
        highestProvenance = provenance;
      } else {
		String highestSource = determineSource(highestProvenance, isRequestInvocation);
        String source = determineSource(provenance, isRequestInvocation);
        // Uses a strict comparison, so among sources of equal rank the first one in the list stays
        // the highest.
        if (precedenceOrder.indexOf(source) < precedenceOrder.indexOf(highestSource)) {
          highestProvenance = provenance;
        }
      }
    }
    LOGGER.logBuilderFinest("Provinance highest ", highestProvenance);
    return highestProvenance;
  }

  /**
   * Compares the existing contact provenances with the incoming person
   * provenance.
   * 
   * @param contactProvenanceList
   * @param currentPersonProvenance
   * @param precedenceOrder
   * @return FALSE, if there exist any higher precedence provenance for this
   *         contact than the person provenance, otherwise TRUE
   */
  private static boolean isExistingContactProvenanceLower(List<Provenance> contactProvenanceList,
      String currentPersonProvenance, List<String> precedenceOrder, boolean isRequestInvocation) {
	for (Provenance conactProv : contactProvenanceList) {
      String contactSource = determineSource(conactProv, isRequestInvocation);
      LOGGER.logBuilderFinest("Comparing precedence order - Contact : ", contactSource,
          " and Current PersonProvenance : ", currentPersonProvenance);
      // If found any higher precedence provenance for this contact
      if (precedenceOrder.indexOf(contactSource) < precedenceOrder.indexOf(currentPersonProvenance)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Function is used to check is user has directory provenance or not
   * 
   * @param provList
   * @return true if directory present else false
   */
  public static boolean hasDirectoryProvenance(List<Provenance> provList) {
    // Provenance types must be non-null because toLowerCase is called on them.
    if (CommonUtils.isCollectionNotNullOrEmpty(provList)) {
      for (Provenance prov : provList) {
        String type = prov.getType();
        type = type.toLowerCase();
        // Checking if the source contains the value directory or not
        if ("directory".equalsIgnoreCase(type)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * This function will be used to update favorite specific information into
   * the endpoint data
   * 
   * @param favourite
   * @param mergedContact
   */
  public static void updateFavoriteToEndPointData(boolean favourite, Contact mergedContact) {
    boolean isFavoriteAdded = false;
    // Checking if merged contact endpointList is present or not
    if (CommonUtils.isCollectionNotNullOrEmpty(mergedContact.getEndPointDataList())) {
      // Loop through to update the value
      for (EndPointData endpoint : mergedContact.getEndPointDataList()) {
        // Only the first isFavorite endpoint is updated. It is always marked editable.
        if ("isFavorite".equalsIgnoreCase(endpoint.getName())) {
          // Setting the favorite value to boolean merged value
          endpoint.setValue(Boolean.toString(favourite));
          // Setting as editable.
          endpoint.setEditable(true);
          isFavoriteAdded = true;
          break;
        }
      }
    }
    // If favorite endpoint is not present
    if (!isFavoriteAdded) {
      List<EndPointData> endpointDataList = mergedContact.getEndPointDataList();
      // A new list is created and attached when the contact had no endpoints.
      if (CommonUtils.isCollectionNullOrEmpty(endpointDataList)) {
        endpointDataList = new ArrayList<>();
      }
      EndPointData favoriteEndPointData = new EndPointData();
      // Setting as editable.
      favoriteEndPointData.setEditable(true);
      favoriteEndPointData.setName("isFavorite");
      // Setting the favorite value to boolean merged value
      favoriteEndPointData.setValue(Boolean.toString(favourite));
      endpointDataList.add(favoriteEndPointData);
      // Setting back the value to the endpoint list
      mergedContact.setEndPointDataList(endpointDataList);
    }
  }

  /**
   * This method is used to remove the invalid phone from list
   * 
   * @param phoneNumbersList
   */
  public static void removeInvalidPhoneNumber(List<ContactPhoneData> phoneNumbersList) {
    // Removes entries through the iterator, which avoids ConcurrentModificationException. The list
    // must be non-null and modifiable.
    for (Iterator<ContactPhoneData> itrt = phoneNumbersList.iterator(); itrt.hasNext();) {
      String phoneNo = itrt.next().getPhoneNumber();
      if (!ValidatorUtil.isValidPhoneNumberValue(phoneNo)) {
        itrt.remove();
      }
    }
  }

  /**
   * This function will set the presence as work IMHandle list if presence
   * handler value is not empty otherwise setting all as other.
   * 
   * @param mergedContact
   */
  public static void setPresenceAsWorkIMHandle(Contact mergedContact) {
    // Getting Presence place Holder Value
    ContactPrimaryHandle presenceHolder = mergedContact.getPresenceHolder();
    List<ContactPrimaryHandle> imAddresses = mergedContact.getIMAddresses();
    LOGGER.logBuilderFinest("Setting one work IMHandle using placeHolder: ", presenceHolder, " to the IMAddresses : ",
        imAddresses);
    if (CommonUtils.isCollectionNotNullOrEmpty(imAddresses)) {
      // If presenceHolder Value is empty all as other
      if (null != presenceHolder && !CommonUtils.isStringNullOrEmpty(presenceHolder.getValue())) {
        String holderVal = presenceHolder.getValue();
        for (ContactPrimaryHandle imAddress : imAddresses) {
          String imVal = imAddress.getValue();
          if (imVal.equalsIgnoreCase(holderVal)) {
            imAddress.setType("work");
          } else {
            imAddress.setType("other");
          }
        }
      } else {
        // Marking all addresses as other
        for (ContactPrimaryHandle imAddress : imAddresses) {
          imAddress.setType("other");
        }
      }
    }
  }

  /**
   * Picks the primary number from the provenance stack. Every phone must have a non-null isPrimary
   * string and every provenance a non-null subtype, because equalsIgnoreCase is called on them
   * directly. The order of the phone list decides which number reaches a stack key first.
   */
  private static void adjustPrimaryNumbers(Contact contact) {

    LOGGER.logBuilderFine("Started setting the primary numbers");
    List<ContactPhoneData> listOfPhoneNumbers = contact.getPhoneNumberList();
    Stack<String> provenanceStack = DirectoryInfraProvider.getInstance().getProvenanceStack();
    ContactPhoneData currentPrimaryContactPhoneData = null;

    for (ContactPhoneData contactPhoneData : listOfPhoneNumbers) {
      List<Provenance> proveNanaceFromNumberList = contactPhoneData.getProvenance();
      if (!CommonUtils.isCollectionNullOrEmpty(proveNanaceFromNumberList)) {
        for (Provenance provenanceFromPhone : proveNanaceFromNumberList) {

          // The key starts as the provenance subtype. For non-user provenance it gains
          // "_info_domain" when both are set, then "_" plus the phone subtype, or else the phone
          // type. For example, subtype S, info host, domain D and phone subtype e164 give
          // "S_host_D_e164". The key is only useful if it matches an entry in the provenance stack
          // exactly, ignoring case.
          String povenanceKey = provenanceFromPhone.getSubType();

          // If user has made value as primary, then that primary is kept
          if (povenanceKey.equalsIgnoreCase("User")
              && contactPhoneData.getIsPrimary().equalsIgnoreCase(BooleanUtils.toStringTrueFalse(true))) {
            // A phone that the user marked primary, with a "User" provenance subtype, ends the
            // whole method at once. Any primary chosen earlier in this loop is reset to false
            // first.
            if (currentPrimaryContactPhoneData != null) {
              currentPrimaryContactPhoneData.setIsPrimary(BooleanUtils.toStringTrueFalse(false));
            }
            contactPhoneData.setIsPrimary(BooleanUtils.toStringTrueFalse(true));
            // User provided primary has the first preference.
            return;
          } else {
            if (provenanceFromPhone.getDomain() != null && provenanceFromPhone.getInfo() != null) {
              povenanceKey = povenanceKey + "_" + provenanceFromPhone.getInfo() + "_" + provenanceFromPhone.getDomain();
            }
          }

          LOGGER.logBuilderFine("Phone number ", contactPhoneData.getPhoneNumber());
          LOGGER.logBuilderFine("Is Numeric  ", isNumericUsername(contactPhoneData.getPhoneNumber()),
              " povenanceKey ", povenanceKey);
          // provenanceKey_subtype or provenanceKey_type
          if (contactPhoneData.getSubType() != null) {
            povenanceKey = povenanceKey + "_" + contactPhoneData.getSubType();
          } else {
            if (contactPhoneData.getType() != null) {
              povenanceKey = povenanceKey + "_" + contactPhoneData.getType();
            }
          }

          // A key ending in "username" for a numeric number gets "_Numeric_" appended. For
          // example, subtype S, no info, phone subtype username and number 1234 give
          // "S_username_Numeric_". This keeps numeric and non-numeric usernames as separate stack
          // keys.
          if (povenanceKey.endsWith("username") && isNumericUsername(contactPhoneData.getPhoneNumber())) {
            povenanceKey = povenanceKey + "_Numeric_";
          }

          LOGGER.logBuilderFine("Provenance key : = ", povenanceKey);

          processStackOperations(povenanceKey, contactPhoneData, provenanceStack);

          // Keeps at most one primary. When a new primary turns up, the earlier one is cleared
          // unless it has the same number string.
          if (contactPhoneData.getIsPrimary().equalsIgnoreCase(BooleanUtils.toStringTrueFalse(true))) {
            // this will enforce only one number to be marked as primaray
            if (currentPrimaryContactPhoneData != null) {
              // not the same number, mark False
              if (!currentPrimaryContactPhoneData.getPhoneNumber().equals(contactPhoneData.getPhoneNumber())) {
                LOGGER.logBuilderFine("Marking primary to false");
                currentPrimaryContactPhoneData.setIsPrimary(BooleanUtils.toStringTrueFalse(false));
              }
            }
            currentPrimaryContactPhoneData = contactPhoneData;
          }
        }
      } else {
        LOGGER.logBuilderInfo("Provenance is null for ContactPhoneData :", contactPhoneData.toString());
      }
    }
  }

  private static void processStackOperations(String povenanceKey, ContactPhoneData contactPhoneData,
      Stack<String> stackForProcess) {

    // Searches the stack from the top for the key. On a match the popped entries, the match
    // included, are not pushed back, so the stack passed in loses them. For example, with a stack
    // of A, B, C from the top, key B pops A and B and leaves only C, so a later phone whose key is
    // A can no longer match. With no match, every popped entry is pushed back and the original
    // order is restored.
    Stack<String> tempStack = new Stack<String>();
    boolean matchFound = false;
    while (!stackForProcess.isEmpty()) {
      String keyFromStack = stackForProcess.pop();
      tempStack.push(keyFromStack);
      if (keyFromStack.equalsIgnoreCase(povenanceKey)) {
        LOGGER.logBuilderFine("Picking up from stack ", keyFromStack);
        LOGGER.logBuilderFine("comparision attribute ", povenanceKey);
        contactPhoneData.setIsPrimary("true");
        matchFound = true;
        // Only one number will and should be marked as primary.
        break;
      }
    }

    // Restoring the stack when no match was found
    while (!tempStack.isEmpty() && !matchFound) {
      stackForProcess.push(tempStack.pop());
    }

  }

  /**
   * This function will determine the config object for the contact source
   * 
   * @param contactSrc
   * @return server config params, or null if not available
   * @throws CommonDataStoreException
   */

  public static List<ServerConfigParams> determineServerConfigParams(String contactSrc) throws CommonDataStoreException {
    LOGGER.logBuilderFine("Determining Server Config Parameters for contact source : ", contactSrc);
    // Returns null when contactSrc is empty or has no server configuration. Otherwise it returns a
    // one-element list, which makes generateProvenanceInformation produce a Directory provenance.
    List<ServerConfigParams> serverConfigParams = null;
    // If contactSrc is not null, getting the original serverConfigParameters to merge the object depending upon that
    if (!CommonUtils.isStringNullOrEmpty(contactSrc)) {
      LOGGER.logBuilderFine("Getting server config parameters for serverId: ", contactSrc);
      ServerConfigParams configParams = DirectoryInfraProvider.getInstance().getServerConfigurationWithKey(contactSrc);
      if (null != configParams) {
        serverConfigParams = new ArrayList<>();
        serverConfigParams.add(configParams);
      } else {
        LOGGER.logBuilderFinest("No Server Configuration available for ServerId: ", contactSrc);
      }
    }
    LOGGER.logBuilderFine("Server Config Params : ", serverConfigParams);
    return serverConfigParams;
  }

  /**
   * This method will return true if primary is already set in original contact
   * 
   * @param mergedPhoneNumberList
   * @return true if a primary number is present
   */
  private static boolean checkIsPrimaryAlreadySet(List<ContactPhoneData> mergedPhoneNumberList) {
    if (!CommonUtils.isCollectionNullOrEmpty(mergedPhoneNumberList)) {
      for (ContactPhoneData contactPhoneData : mergedPhoneNumberList) {
        String isPrimary = contactPhoneData.getIsPrimary();
        String phoneNumber = contactPhoneData.getPhoneNumber();
        // Boolean.parseBoolean treats any text other than "true", ignoring case, as false.
        if (!CommonUtils.isStringNullOrEmpty(isPrimary) && Boolean.parseBoolean(isPrimary)) {
          // Processing to check primary number is already set
          LOGGER.logBuilderFinest("Primary already set for : ", phoneNumber);
          return true;
        }
      }
    }
    return false;
  }
}
