/*
 * Defines the catalogue of error constants, each pairing its constant name with a human-readable
 * message held in errorType. getErrorCode turns the name into a short code: when the name splits
 * on underscores into exactly three parts and the last part is an integer, that last part is the
 * code, otherwise the whole name is. WSException constructors read both getErrorCode and
 * getErrorType, so a constant's name decides the code that goes out and its string decides the
 * type text. Some messages start with an HTTP status and reason separated by colons, and the
 * 400000001-style messages start with their own code.
 */
package com.jaltatia.acs.enums;

/**
 * Enum for storing list of general errors
 */
public enum Error_CE {

	/* Unexpected Errors */
	ERROR_CE_0000000("Unexpected Error"), ERROR_CE_0000001("Security Error"), ERROR_CE_0000002("Authorization Failed"),

	/* Unexpected Exception during Data Mining (1000000-1000002) */
	ERROR_CE_1000000("Unexpected DataMining Error"), ERROR_CE_1000001("Bootstrap Error"), ERROR_CE_1000002(
			"Filter Error"),

	/* Unexpected WebService Errors (2000000-2000005) */
	ERROR_CE_2000000("Unexpected WS Error"), ERROR_CE_2000001("Invalid Input: The value should be greater than  0"), ERROR_CE_2000002("Invalid userEmailId"), ERROR_CE_2000004(
			"Invalid InContext View Type"), ERROR_CE_2000005("Invalid InContext Search Type"),

	/* Unexpected Errors (3000000 - 3000016) */
	ERROR_CE_3000000("Unexpected WS Error"), ERROR_CE_3000001("Invalid Input"), ERROR_CE_3000002(
			"Invalid userEmailId"), ERROR_CE_3000003("Invalid Input Details"), ERROR_CE_3000004(
			"Invalid InContext View Type"), ERROR_CE_3000005("Invalid InContext Search Type"), ERROR_CE_3000006(
			"No context Information provided"), ERROR_CE_3000007("Invalid Date Format"), ERROR_CE_3000008(
			"Invalid Date Input"), ERROR_CE_3000009("Internal Server Error"), ERROR_CE_3000010(
			"Timeout Out Of Range"), ERROR_CE_3000011("Invalid Timeout Header"), ERROR_CE_3000012(
			"License check failed"), ERROR_CE_3000013("Bulk Import is already in progress. Please wait while current Bulk Import process will be finished before starting a new one."), ERROR_CE_3000014(
			"Uploaded image size exceeds limit"), ERROR_CE_3000015(
			"Dynamic Settings upload is already in progress. Please wait till the current upload process finishes, before starting a new one."), ERROR_CE_3000016(
			"Limit reached on number of simultaneous manual user submissions. Please re-try after some time."),
	

	/* Batch Data Grabber Error (4001-4005) */
	ERROR_CE_4001("Subscribe-Unsubscribe Error in Batch Data Grabber"), ERROR_CE_4002(
			"Error during Historic Data Grabbing"), ERROR_CE_4003("Invalid timerType in Batch Data Grabber"), ERROR_CE_4004(
			"User Permission Check Failed"), ERROR_CE_4005("Invalid user"),

	/* Health Check (4006) */
	ERROR_CE_4006("HealthCheck failed"),

	/* Device data is not available */
	ERROR_CE_4408("Data obtained is either null or Empty"),

	/*  LDAP Errors : ERROR_CE_8000 - ERROR_CE_8999        */
	ERROR_CE_8001("Error from Directory Service"), ERROR_CE_8002("Error occurred during Merge execution process"),

	/**
	 * Codes come from the name alone, so ERROR_CE_8804 gives "8804" whatever block it sits in; any
	 * name of the form PREFIX_CE_digits yields its digits.
	 */
	ERROR_CE_8804("Invalid Rule"),

	ERROR_CE_8805("File Not Available"),

	/** Exception in DAO **/
	Error_CE_9001("Unexpected DAO Exception"), Error_CE_9002("JSON marshalling Exception"), Error_CE_9003(
			"Invalid input to DAO method"), Error_CE_9004("ContactGroup name already exist for user"), Error_CE_9005(
			"Group with specified group name does not exist for user"), Error_CE_9006(
			"XML marshalling/unmarshalling Exception"),

	/**
	 * Declared after the DAO constants, so in values(), ordinal() and compareTo order it follows
	 * Error_CE_9006 rather than ERROR_CE_4006; enum order comes from declaration, not from the
	 * number. Its code is "4007", and its message ends with a colon after the status prefix.
	 */
	ERROR_CE_4007("503:Service Unavailable (Retry later):"),

	/** Invalid user email address **/
	Error_CE_4008("User does not exist for given email address"),

	/** Error searching the contacts **/
	Error_CE_4009("Error searching the contacts "), ERROR_CE_4010("Invalid platform name"), 
	ERROR_CE_4011("Invalid value specified for one or more settings"), 
	/**
	 * ERROR_CE_4012 carries the same criteria list as ERROR_CE_400000012; they differ only in the
	 * latter's "400000012:" prefix and in their codes, "4012" and "400000012".
	 */
	ERROR_CE_4012("Invalid input criteria attribute. Input criteria can only be LastName,FirstName,PhoneNumber,IMHandle,EmailAddress,Displayname,Alias,City,Department,VideoCapable,Terminal,LoginID or ALL"), ERROR_CE_4013(
			"An unsupported setting was specified"), ERROR_CE_4014(
			"Both SMGR Login Name and Email Address are not found. Cannot identify SMGR user."), ERROR_CE_4015(
			"Error deleting not existed search id or for this search Id, search is already finished"), ERROR_CE_4016(
			"Invalid SMGR location name"),

	/** for group not found condition **/
	ERROR_CE_4017("Group not found"),

	/** for invalid phone number condition **/

	ERROR_CE_4018("Invalid phone number"),

	/** for resolve number to more than one name condition **/

	ERROR_CE_4019("No unique name result found for phone number result "),

	/** file does not exist condition **/

	ERROR_CE_4020("File does not exist"),

	/** No permission to read file condition **/

	ERROR_CE_4021("No permissions to read a file"),

	/** No permission to write file condition **/

	ERROR_CE_4022("No permissions to write a file"),

	/** Incorrect filename condition **/

	ERROR_CE_4023("Incorrect filename"),

	/** User not found for quick search */

	ERROR_CE_4024("User not found"), ERROR_CE_4027("User Creation Failed "), ERROR_CE_4025(
			"Quick search contains fields other than Phone Number, Handle, First Name, Last Name or Criteria value is empty"), ERROR_CE_4026(
			"Quick search can not contains more than one field"), ERROR_CE_4028("Quick Search can not contain empty string!"), ERROR_CE_4029(
			"iView update error"), ERROR_CE_4030("Synchronization with iView enabled, but not completed yet"), ERROR_CE_4031(
			"User registration failed"), ERROR_CE_4032("User is not registered, please do resource discovery"), ERROR_CE_4033(
			"API is disabled"),

	/**
	 * Same naming pattern, giving codes such as "4034". Adding an underscore inside the number
	 * part of any of these names would make the split yield more than three parts, and the code
	 * would fall back to the full name.
	 */
	ERROR_CE_4034("File with same name already exists"), ERROR_CE_4035(
			"The corresponding zip file has not been uploaded yet. Please upload it before saving."), ERROR_CE_4036(
			"An appcast item already exists with the same file name. Please check the zip file contents."), ERROR_CE_4037(
			"An appcast item already exists with the same file name."), ERROR_CE_4038(
			"A different appcast item already exists with the same file name."),

	ERROR_CE_4039("Invalid phone model"),

	/**
	 * File names such as 46xxSettings.txt inside a message are plain text and have no effect on
	 * the code, which is still "4043" from the name.
	 */
	ERROR_CE_4043("46xxSettings.txt file could not be generated since groupId mapping is not found. Please map groupId and re-publish settings"), ERROR_CE_4044(
			"46xxSettings.txt file could not be generated since valid groupId mapping is not found. Please map valid groupId and re-publish settings"), ERROR_CE_4045(
			"Invalid publishing request for phone model as corresponding groupid mapping does not exist"),

	ERROR_CE_4046("Invalid test config name provided. Please re-load the page to check if it still exists."), ERROR_CE_4047(
			"Invalid platform name provided. It cannot be null or empty."), ERROR_CE_4048(
			"Invalid platform name provided. Platform with this name (ignoring case) already exists."), ERROR_CE_4049(
			"Invalid platform name provided. Platform does not exist."), ERROR_CE_4050(
			"System defined platform cannot be deleted."), ERROR_CE_4051("Platforms list cannot be null or empty."), ERROR_CE_4052(
			"Unable to fetch the supported platforms."),

	/**
	 * This name splits into five parts, so getErrorCode finds no numeric code and returns the full
	 * name "ERROR_CE_INVALID_PUT_REQUEST"; its message uses the "status:reason:text" form with
	 * status 400.
	 */
	ERROR_CE_INVALID_PUT_REQUEST("400:Bad Request:Invalid update request"),

	/**
	 * ERROR_CE_5000002 has the same text as ERROR_CE_400000020 without the numeric prefix. Enum
	 * constants are distinct objects, so equal messages do not make them the same error, and their
	 * codes "5000002" and "400000020" differ.
	 */
	ERROR_CE_5000001("AADS is not associated to any SM"), ERROR_CE_5000002("More than 1000 results received"),

	/*
	 * Cluster errors
	 */
	ERROR_CE_5000003("Failed to retrieve cluster nodes from datastore"), ERROR_CE_5000004(
			"Cluster communication error"),

	/*
	 * LDAP and contact group member errors
	 */

	ERROR_CE_5000005("No LDAP configuration available"), ERROR_CE_5000006(
			"Group Member already exist into the Contact Group"), ERROR_CE_5000007(
			"Group Member doesn't exist into the Contact Group"),

	/*
	 * Spaces related errors
	 */
	ERROR_CE_6000001("Spaces connection failed"), ERROR_CE_6000002("Spaces sync users api invalid response"), ERROR_CE_6000003(
			"Spaces sync users transation id api invalid response"), ERROR_CE_6000004(
			"Internal Server Error received from Spaces"), ERROR_CE_6000005("Spaces get users api invalid response"), ERROR_CE_6000006(
			"Could not clone get users api response"), ERROR_CE_6000007(
			"Invalid response : No user information found in Spaces."), ERROR_CE_6000008(
			"No Spaces configuration found for company."), ERROR_CE_6000009(
			"Could not get the license information from Spaces"), ERROR_CE_6000010(
			"Could not get the company information from Spaces"), ERROR_CE_6000011(
			"The company domain may be missing"), ERROR_CE_6000012("Spaces Host unreachable"), ERROR_CE_6000013(
			"Space configuration error, Either certificate expired OR invalid API key and secret"), ERROR_CE_6000014(
			"Could not get the service type information"), ERROR_CE_6000015(
			"LDAP auto sync is in progress. Cannot update"), ERROR_CE_6000016(
			"Could not find auto assign page information for a given company ID"), ERROR_CE_6000017("The LDAP Group is already registered"),
	ERROR_CE_6000018("Spaces certificate is revoked or not valid"),
	/**
	 * Numbering jumps from 6000018 to 6000031; getErrorCode uses whatever digits the name holds,
	 * so gaps in the numbering do not affect it.
	 */
	ERROR_CE_6000031("Invalid source path parameter"), ERROR_CE_6000032("Invalid query parameter"), ERROR_CE_6000033(
			"Invalid maximum users per page property value"), ERROR_CE_6000034("Spaces is not configured"), ERROR_CE_6000035(
			"Spaces aura settings audit started and not yet complete"), ERROR_CE_6000036(
			"Spaces aura settings audit is in progress"), ERROR_CE_6000037("Spaces aura settings audit failed"), ERROR_CE_6000038(
			"Spaces configuration has been deleted"), ERROR_CE_6000039("Spaces configuration has been changed"), ERROR_CE_6000040(
			"Source not found"), ERROR_CE_6000041("Subsequent audit request came too late"),
	ERROR_CE_6000051("Spaces URI is mandatory"), ERROR_CE_6000052("Spaces API key is mandatory"), ERROR_CE_6000053(
			"Spaces API key secret is mandatory"), ERROR_CE_6000054("Spaces integration must be enabled"), ERROR_CE_6000055(
			"Failed to decrypt client secret"), ERROR_CE_6000056("Spaces company ID changed"), ERROR_CE_6000057(
			"Invalid Spaces configuration values"), ERROR_CE_6000058("Invalid LdapNumInSync value"), ERROR_CE_6000059(
			"Failed to execute force Spaces sync"), ERROR_CE_6000060("Force Spaces user synchronization failed"),
	ERROR_CE_6000063("Spaces sync date is mandatory"), ERROR_CE_6000064("Spaces sync interval is mandatory"), ERROR_CE_6000065(
			"Spaces sync unit is mandatory"), ERROR_CE_6000066("Invalid Spaces sync unit"), ERROR_CE_6000067(
			"Invalid Spaces sync interval"), ERROR_CE_6000068("Failed to save Spaces sync interval"), ERROR_CE_6000070(
			"Failed to delete Spaces configuration"),

	/*
	 * PPM errors
	 */

	PPM_DATABASE_ERROR("504:Gateway timedout:PPM cannot access the database for reading or writing. "), PPM_DUPLICATE_CONTACT(
			"409:Conflict:This contact already exists. "), PPM_NOT_IM_USER(
			"404:Not Found:Requesting user does not exist in the Enterprise database "), PPM_CONTACT_ADDRESS_NULL(
			"400:Bad Request:Address field is empty. This is the handle that is supposed to be generated by the phone if not provided by the user"), PPM_INVALID_CONTACT(
			"400:Bad Request:Data provided failed a validation step"), PPM_REQUIRED_DATA_MISSING(
			"400:Bad Request:Required fields are missing"), PPM_INVALID_VALUE(
			"400:Bad Request:Field provided is not ASCII"), PPM_DATABASE_NOT_ACCESSIBLE(
			"504:Gateway timedout:If there was a problem with the database"), PPM_INTERNAL_ERROR(
			"503:Service Unavailable (with retry later):Unexpected exception in PPM processing"), PPM_CONTACT_DOES_NOT_EXIST(
			"400:Bad Request:Contact dose not exist"), PPM_CONTACT_NO_PROFILE(
			"400:Bad Request:An internal contact does not have a communication profile"), PARTIAL_ERROR_CE_202(
			"Request is accepted and will be processed later."),

	/**
	 * Six underscore-separated parts, so the code is the whole name. The message starts with
	 * "500:" but, unlike the PPM constants above, has no reason phrase between status and text.
	 */
	UP_MULTIPLE_USER_WITH_SAME_EMAIL(
			"500:Multiple users with the same email found on iView. This is unsupported configuration"),

	/* For contact */
	ERROR_CE_400000001("400000001:Request should have mandatory surname data."), ERROR_CE_400000002(
			"400000002:Request should have valid mandatory data, either email address or phone number"), ERROR_CE_400000003(
			"400000003:Request should have only one work email."), ERROR_CE_400000004(
			"400000004:Request should have only one primary phone-number."), ERROR_CE_400000005(
			"400000005:Request should contain valid rank value and in valid range."), ERROR_CE_400000006(
			"400000006:Contact Already exists with one of the email address provided"), ERROR_CE_400000007(
			"400000007:Contact Already exists with one of the phone number  provided"), ERROR_CE_400000008(
			"400000008:User is not registered, please do resource discovery"), ERROR_CE_400000009(
			"400000009:Invalid search criteria"), ERROR_CE_400000010("400000010:Invalid Rank value"), ERROR_CE_400000011(
			"400000011:Invalid ContactId"), ERROR_CE_400000012(
			"400000012:Invalid input criteria attribute. Input criteria can only be LastName,FirstName,PhoneNumber,IMHandle,EmailAddress,Displayname,Alias,City,Department,VideoCapable,Terminal,LoginID or ALL"), ERROR_CE_400000013(
			"400000013:Invalid input criteria."), ERROR_CE_400000014(
			"400000014:Invalid contact input: Update contact supports only single contact to update."), ERROR_CE_400000015(
			"400000015:Invalid contact input: Contact list or User Email is Empty."), ERROR_CE_400000016(
			"400000016:Invalid contact input: Add contact supports only single contact to add."), ERROR_CE_400000017(
			"400000017:Timeout Out Of Range"), ERROR_CE_400000018("400000018:Invalid Timeout Header"),

	/**
	 * Each message in this block begins with the same digits getErrorCode returns. For example,
	 * ERROR_CE_400000021 gives code "400000021" and type "400000021:ContactGroup name already
	 * exist for user", so the code appears in both fields. All these numbers stay below
	 * Integer.MAX_VALUE (2147483647), which isIntValue requires.
	 */
	ERROR_CE_400000020("400000020:More than 1000 results received"), ERROR_CE_400000021(
			"400000021:ContactGroup name already exist for user"), ERROR_CE_400000022(
			"400000022:Group with specified group name does not exist for user"), ERROR_CE_400000023(
			"400000023:Email address not provided"), ERROR_CE_400000024(
			"400000024:Email address and User Preference not provided"), ERROR_CE_400000025(
			"400000025:Invalid request: Please ensure that correlationId is a unique non-empty value"), ERROR_CE_400000026(
			"400000026:Not allowed to delete/update uneditable number"), ERROR_CE_400000027(
			"400000027:Not allowed to delete/update uneditable email address"), ERROR_CE_400000028(
			"400000028:Not allowed to modify provenance of a email"), ERROR_CE_400000029(
			"400000029:Not allowed to delete/update uneditable IM address"), ERROR_CE_400000030(
			"400000030:Not allowed to modify provenance of a IM address"), ERROR_CE_400000031(
			"400000031:Not allowed to delete/update uneditable EndPointData"), ERROR_CE_400000032(
			"400000032:Not allowed to modify provenance of a EndPointData"), ERROR_CE_400000033(
			"400000033:Not allowed to update field incorrectly"), ERROR_CE_400000034(
			"400000034:Not allowed to modify the provenance of field incorrectly"),

	ERROR_CE_400000035("400000035:Invalid request json"), ERROR_CE_400000036(
			"400000036:Contact does not  exists with one of the contact id provided"),

	/* Contact Group */
	ERROR_CE_400000037("400000037:Invalid Request. New Group Name already Exits for the user "), ERROR_CE_400000038(
			"400000038:Invalid Request. Problem in creating the new contact group.Hence reverting to old group."), ERROR_CE_400000039(
			"400000039:Invalid Request. Invalid Contact Group Name."), ERROR_CE_400000040(
			"400000040:Invalid Request. Owner userId is missing."), ERROR_CE_400000041(
			"400000041:Invalid Request. Current group name should be provided."), ERROR_CE_400000042(
			"400000042:Invalid Request. New group name should be provided."),

	/**
	 * The semicolon after ERROR_CE_403000001 ends the constant list, so new constants must go
	 * before it. 409000001 and 403000001 still fit in an int, so their codes are their digits.
	 */
	ERROR_CE_400000046("400000046:Invalid Request. Cannot remove contact members from non existing contact group"), ERROR_CE_400000047(
			"400000047:Invalid Request. Cannot add and remove same contact members in same request"), ERROR_CE_409000001(
			"409000001:User contacts are yet to be retrieved. Please retry later"), ERROR_CE_403000001("403000001:CSRF validation failed");

	/**
	 * Holds the message passed to the constructor. Only the constructor assigns it, so each
	 * constant's message is fixed once the enum is initialised.
	 */
	private String errorType = null;

	/**
	 * Enum constructors are implicitly private; this runs once per constant during class
	 * initialisation, with that constant's string.
	 */
	Error_CE(String type) {
		this.errorType = type;
	}

	/**
	 * Derives the public code from the constant's name. ERROR_CE_4001 gives "4001", Error_CE_9001
	 * gives "9001", PPM_DATABASE_ERROR gives "PPM_DATABASE_ERROR", and PARTIAL_ERROR_CE_202, with
	 * four parts, gives "PARTIAL_ERROR_CE_202". The result is never null.
	 */
	public String getErrorCode() {
		// Error_CE does not override toString, so this is the constant's declared name, the same
		// as name().
		String errorCode = toString();
		// The underscore is a plain literal in the regex and letter case is not checked, so
		// "Error_CE_" and "ERROR_CE_" prefixes split alike.
		String[] errorCodeParts = errorCode.split("_");
		// Both tests must pass. PPM_DATABASE_ERROR has three parts but "ERROR" fails isIntValue.
		// ERROR_CE_INVALID_PUT_REQUEST fails the length test first, so isIntValue is never called
		// for it.
		if ((3 == errorCodeParts.length) && isIntValue(errorCodeParts[2])) {
			// Keeps the text part, not the parsed number, so leading zeros stay: ERROR_CE_0000001
			// gives "0000001", not "1".
			errorCode = errorCodeParts[2];
		}
		return errorCode;
	}
	
	/**
	 * Reports whether the string parses as a signed decimal int via Integer.valueOf. A digit
	 * string beyond the int range, such as "3000000000", fails, and getErrorCode would then fall
	 * back to the full name.
	 */
	private boolean isIntValue(String string) {
		try {
			Integer value = Integer.valueOf(string);
			if (!(value instanceof Integer))
				return false;
		} catch (NumberFormatException e) {
			// Integer.valueOf throws this for non-digit text and for values outside the int range.
			return false;
		} catch (NullPointerException e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the message given at declaration, which WSException copies into its own errorType.
	 */
	public String getErrorType() {
		return errorType;
	}

}
