/*
 * Declares the localized text for the license-related screens as a GWT Messages interface whose
 * implementation is generated at compile time. All callers share the LICENSING instance. Each
 * method returns the current locale's text, with any arguments placed into its placeholders in
 * order.
 */
package com.jaltatia.cas.ac.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface LicenseMessages extends Messages {

	// singleton for accessing license messages
    public static final LicenseMessages LICENSING  = (LicenseMessages) GWT.create(LicenseMessages.class);    
	
	/**
	 * The number selects the locale's plural form and is also substituted into the text, so 1 user
	 * and 5 users can get different wording.
	 */
	String downgradeUsers(@PluralCount int number);
	String featureEntitlementsSaved();
	String triggerLicenseAuditSuccess();
	String triggerLicenseAuditFailure();
	String bulkLoadFromFile();
	String manageEntitlementAllocation();
	String manageFeatureEntitlement();
	String labelEntitlement();
	String labelChoosingApplyWill();
	String entitlementRichMedia();
	String entitlementStatus();
	String weblmUrl();
	String upgradeUsers(@PluralCount int number);
	String confirmFeatureApply();
	
	String savingWeblmUrlStatus();
	String uploadingFileStatus();
	String retrievingUsersFromFileStatus();
	String validatingFileStatus();

	String searchTypeLabel();

	String status();
	String overLicenseLimit(@PluralCount int number);

	String licenseErrorMode();
	String licenseRestrictedMode();
	String licenseInternalError();
	String licenseError();
	String licenseConnectionError();

	String searchPromptFirstLastName();
	String searchPromptUserId();
	String noSearchResults();

	String numSearchValueEntries();
	
	String bulkLoadFileButton();

	String searchDirectory();
	
	String wildCardMsg();
	String allWildCardErr();
	String  licenseNormalMode();

	String noExpiration();
	String  valid();
	String  expired();
	
	// PLM-only error codes
	String  noLicenseFound();
	String  invalid();
	String  noLicenseServer();
	String  connectionRefused();
	String  featureNotFound();
	String  incompatibleSwVersion();
	String  internalError();
	String  invalidFeatureCapacity();
	String  invalidUrl();
	String  invalidUrlProtocol();
	String  licenseExpired();
	String  noLicensesFound();
	String  serverConnectionProblem();

	
	//PLDS error codes
	String  noLicenseServerProvisioned();
	
	String statuslicenseErrorMode();
	
	String statuslicenceRestrictedMode();
	
	/**
	 * The date arrives already formatted as a String, so the message inserts it as-is and applies
	 * no locale date formatting of its own.
	 */
	String licenseGracePeriodExpiresFuture(String date);
	
	String licenseGracePeriodExpiredPast(String date);
	
	String statusLicenseModeUnknown();
	
	String unknownErrorCategory();
	
	String searchResultsAlreadyAdded();
	
	String statusLicenseModeUpdating();
	
	String noUserIdWildCardSearch();
	
	String entitlementtype();
	String validity();
	String expiry();
	String licensed();
	String available();
	String acquired();
	String validityUnknown();
	String bulkLoadInstructions();
	String ldapSearchInstructions();
	String productNotFound();
	String unknownHost();
	String multiSiteInvalid();
	String noData();
	String noRecovery();
	String noRouteToHost();
	String notALicenseServer();
	String serverRestarting();
	String connectionProblem();
	String timeout();
	String tryAgain();
	String authenticationFailed();
	String invalidFeatureValue();
	String invalidParameter();
	String sslConnectionProblem();
	String invalidRequestToServer();
	String invalidResponseFromServer();
	
	String uploadCSV();
	String processingBulkUpload();
	String noGracePeriodSet();
	String bulkNamesNotUnique();
	/**
	 * dNum picks the plural form, so one missing name and several missing names can be worded
	 * differently.
	 */
	String bulkNamesNotFound(@PluralCount int dNum);
	String invalidBulkFileType();    
	
	String searchNameToolTip();    
	
	String confirmLicenseSync();
	
	/**
	 * Both counts are plain ints that fill the first and second placeholders in that order, and
	 * neither selects a plural form.
	 */
	String confirmAssignEnhancedLicense(int usersToAdd, int maxLicensesAvailable);
	
	String noLicenseAvailableMsg();
	
	String unableToGetLicenseStatus();
	
	String unableToSaveEnhancedLicenseStatus();
	
	String noNewUsersAdded();
	
	
	String removeEntitlementErrorMsg();
    
}
