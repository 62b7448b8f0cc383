package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

@LocalizableResource.DefaultLocale("en")
public interface CertManagementMessages extends Messages {

    /**
     * Created once at interface initialisation and shared by every certificate page, because
     * interface fields are static and final.
     */
    public CertManagementMessages INSTANCE = GWT.create(CertManagementMessages.class);

    // ******************************************************************************
    // MENUS AND HEADERS
    // ******************************************************************************

    String certManagementMenu();

    /**
     * The menu and header getters take no arguments, so their texts are fixed per locale and
     * cannot carry a node or certificate name.
     */
    String requestCertsMenu();

    String keystoreMenu();

    String truststoreMenu();

    String requestCertsHeader();

    String keystoreHeader();

    String truststoreHeader();

    String truststoreListHeader();

    String csr();

    String keystore();

    String systemInterfaces();

    String truststoreSettings();

    // ******************************************************************************
    // STATUS AND FAILURE MESSAGES
    // ******************************************************************************

    String allCertConfigFailed();

    /**
     * Success and failure texts come in pairs: allCertConfig, spiritAgentConfig and
     * certManagementSave. Renaming one side leaves the other under its old key, so keep both names
     * in step.
     */
    String allCertConfigSuccess();

    String spiritAgentConfigFailed();

    String spiritAgentConfigSuccess();

    String certManagementRetrieveFailed();

    String certManagementSaveFailed();

    String certManagementSaveSuccess();

    /**
     * The three supported-format hints are separate keys, so each format line is translated on its
     * own rather than assembled from a shared list.
     */
    String supportedFormatsPEM();

    String supportedFormatsPKCS();

    String supportedFormatsKey();

    /**
     * These failure texts take no arguments, so they cannot name the certificate, CSR or node
     * involved. Any such detail has to be shown beside the message by the caller.
     */
    String deleteCertificateFailure();

    String deleteCSRFailure();

    String detailsCertificateFailure();

    String retrieveKeystoreCertificatesFailure();

    String retrieveTruststoreCertificatesFailure();

    String exportCertificateFailure();

    /**
     * Shown when an action needs a selection and none was made; noSelectedCSR is the CSR-table
     * counterpart.
     */
    String noSelectedCertificate();

    String noSelectedCSR();

    String assignCertificateFailure();

    String resyncTruststoreFailure();

    String resyncInterfaceCertificatesFailure();

    String resyncCSRFailure();

    String retrieveCSRsFailure();

    /**
     * Truststore settings have their own retrieve and save failure keys, separate from
     * certManagementRetrieveFailed and certManagementSaveFailed.
     */
    String truststoreSettingsRetrieveFailed();

    String truststoreSettingsSaveFailed();

    // ******************************************************************************
    // VALIDATION MESSAGES
    // ******************************************************************************


    /** 
     * Generic Validation error: Invalid port
     * 
     * @param aFieldLabel
     *          field caption
     * @return message string
     */
    String errInvalidPort(String aFieldLabel);

    /**
     *  Generic Validation error: Password field cannot be empty
     *  
     * @return message string
     */
    String errEmptyPassword();

    /**
     * Generic Validation error: Alias field cannot be empty
     * 
     * @return message string
     */
    String errEmptyAlias();

    /**
     * Generic Validation error: Common Name field cannot be empty
     * 
     * @return message String
     */
    String errEmptyCommonName();

    /**
     * Generic Validation error: Invalid country code
     * 
     * @return message String
     */
    String errInvalidCountry();

    /**
     * Generic Validation error: SAN already exists
     * 
     * @return message String
     */
    String errSANAlreadyExists();

    /**
     * An error message used to indicate that the user has attempted to enter
     * a IP or an FQDN, but we did not detect it as either case.
     * 
     * @return Error message
     */
    String errIncorrectFQDNIP();
    
    /**
     * This error message is used to indicate that an FQDN (as hostname only) is incorrect.
     * @return
     */
    String errIncorrectFQDN();

    // ******************************************************************************
    // DIALOGS && PROGRESS BOX MESSAGES
    // ******************************************************************************

    /**
     * Generic Configure Certificates Progress Dialog Header
     * 
     * @return message string
     */
    String configureCertificatesDlgHeader();

    /**
     * Generic Dialog Progress Label
     * 
     * @param aTime
     * @return message string
     */
    String progressLabel(String aTime, Long liTime);

    /**
     * Generic Progress Dialog Label
     * Use as a part of the progress label
     * 
     * @return message string
     */
    String procCertificatesConfiguration(String aExtra);

    /**
     * Generic Progress Dialog Label
     * Use as a part of the progress label
     * 
     * @return message string
     */
    String procServiceabilityAgentConfiguration(String aExtra);

    /**
     * Generic Progress Dialog Label
     * Use as a part of the progress label
     * 
     * @return message string
     */
    String procUpdateCertificateSettings();

    /** 
     * confirm certificate configuration dialog
     * 
     * @return message String
     */
    String confirmCertConfiguration();

    /** 
     * Press OK to restart the system confirmation message
     * 
     * @return message String
     */
    String pressOKToRestart();

    /** 
     * Press OK to restart the system confirmation message
     * 
     * @return message String
     */
    String pressOKToRestartNode(String aNodeAddr);

    /** 
     * certificate configuration completed successfully message
     * 
     * @return message String
     */
    String completeSuccessfullyRestartedNeeded();

    /** 
     * certificate configuration completed successfully message
     * 
     * @return message String
     */
    String completeNodeSuccessfullyRestartedNeeded(String aNodeAddr);

    /**
     * Import certificate progress dialog
     * 
     * @return message String
     */
    String importCompleted();

    /**
     * Import certificate completed, restart needed
     * 
     * @return message String
     */
    String importCompletedRestartedNeeded();

    /**
     * Import certificate failure dialog
     * 
     * @return message String
     */
    String importCompletedUnexpectedResponse(String aCertFile);

    /**
     * Import certificate failure dialog
     * 
     * @return message String
     */
    String importCompletedNoCerts();

    /** 
     * Import certificate dialog header
     * 
     * @return message String
     */
    String importCertificateDlgHeader();

    /**
     * Import certificate dialog: Text
     * 
     * @return message String
     */
    String importCertificateDlgText();

    /** 
     * Start message sent in import/export/..
     * 
     * @return message String
     */
    String uploadingStart();


    /**
     * Paired with uploadingStart above. Unlike the LdapMessages methods of the same names, these
     * resolve against this interface's own keys.
     */
    String uploadEnd();

    /**
     * Import certificate dialog: Multi File import
     * 
     * @return message String
     */
    String importMultipleImport(Integer liImported);

    /** 
     * Delete system certificate header
     * 
     * @return message String
     */
    String deleteConfirmation();

    /** 
     * Delete trusted certificate header
     * 
     * @return message String
     */
    String deleteTrustCertConfirmation();

    /** 
     * Delete CSR certificate header
     * 
     * @return message String
     */
    String deleteCSRConfirmation();

    /**
     * Certificate Details dialog header
     * 
     * @return message String
     */
    String certificateDetails();

    /**
     * Assign/Apply Certificate Dialog Header
     * 
     * @return message String
     */
    String assignCertificatesDlgHeader();

    /**
     * Apply Certificate Dialog Text
     * 
     * @return message String
     */
    String assignCertificatesDlgText();

    /**
     * Apply Certificate Dialog Text (with node address)
     * 
     * @return message String
     */
    String assignClusterCertificatesDlgText(String aNodeAddress);

    /**
     * Export Certificate Dialog Header
     * 
     * @return message String
     */
    String exportCertificateDlgHeader();

    /**
     * Export Certificate Dialog Text
     * 
     * @return message String
     */
    String exportCertificateDlgText();

    /**
     * Export Certificate Progress Text
     * 
     * @return message String
     */
    String exportProgress();

    /**
     * Resync TS confirmation
     * 
     * @return message String
     */
    String resyncTruststoreConfirmation(String hostname);

    /**
     * Resync Interface confirmation
     * 
     * @return message String
     */
    String resyncKeystoreConfirmation(String hostname);

    /**
     * Resync CSR confirmation
     * 
     * @return message String
     */
    String resyncCSRConfirmation(String hostname);

    /**
     * 
     * @return dialog header
     */
    String deleteCertificateDlgHeader();

    /**
     * 
     * @return dialog header
     */
    String deleteCSRDlgHeader();


    /**
     * 
     * @return dialog header
     */
    String recyncCertificatesDlgHeader();

    /**
     * 
     * @return dialog header
     */
    String recyncCSRDlgHeader();

    /**
     * 
     * @return message string
     */
    String assignProgress();

    /**
     * 
     * @return message string
     */
    String deleteProgress();

    /**
     * 
     * @return message string
     */
    String resyncProgress();

    /**
     * 
     * @return message string
     */
    String resyncCSRProgress();

    /**
     * 
     * @return message string
     */
    String assignCompleted();

    /**
     * 
     * @return message string
     */
    String deleteCompleted();

    /**
     * 
     * @return message string
     */
    String deleteCSRCompleted();

    /**
     * 
     * @return message string
     */
    String resyncCompleted();

    /**
     * 
     * @return message string
     */
    String resyncCSRCompleted();

    /**
     * 
     * @return message string
     */
    String createCSRDlgHeader();

    /**
     * 
     * @return message string
     */
    String createCSRDlgText();

    /**
     * 
     * @return message string
     */
    String createCSRProgress();

    /**
     * 
     * @return message string
     */
    String processCSRDlgHeader();

    /**
     * 
     * @return message string
     */
    String processCSRDlgText();

    /**
     * 
     * @return message string
     */
    String processCSRCompleted();

    /**
     * 
     * @return message string
     */
    String confirmationDlgHeader();

    /**
     * 
     * @return Alis already exists message
     */
    String duplicatedAlias(String altAliasRule, String regAliasRule);

    // ******************************************************************************
    // TRUSTED CERTS TABLE
    // ******************************************************************************

    /**
     * @return message String
     */
    String certificate();

    /**
     * @return message String
     */
    String serialNumber();

    /** 
     * @return message String
     */
    String issuer();

    /** 
     * @return message String
     */
    String issuerAltNames();

    /** 
     * @return message String
     */
    String subject();

    /** 
     * @return message String
     */
    String subjectAltNames();

    /** 
     * @return message String
     */
    String signAlgorithm();

    /** 
     * @return message String
     */
    String validity();

    /** 
     * @return message String
     */
    String notBefore();

    /** 
     * @return message String
     */
    String notAfter();

    /** 
     * @return message String
     */
    String isCA();

    /** 
     * @return message String
     */
    String fingerprint();

    /**
     * @return message String
     */
    String key();

    /**
     * @return message String
     */
    String keyAlgorithm();

    /**
     * @return message String
     */
    String keyFormat();

    // ******************************************************************************
    // CERTIFICATE MANAGEMENT PAGE CONTENT
    // ******************************************************************************


    /** 
     * @return SMGR address String
     */
    String smgrAddress();

    /**
     * @return SMGR server port String 
     */
    String smgrPort();

    /**
     * @return Keystore password String
     */
    String keystorePassword();

    /**
     * @return  Enrollment password String
     */
    String enrollmentPassword();

    /**
     * @return  Additional SANs String
     */
    String additionalSANs();

    /**
     * @return NEW SAN String
     */
    String newSAN();

    /**
     * @return NEW SAN List String
     */
    String newSANList();

    /**
     * @return Common Name String
     */
    String commonName();

    /**
     * @return Node Address String
     */
    String nodeAddress();

    /**
     * @return message String
     */
    String certificateType();

    /**
     * @return certificate file
     */
    String certificateFile();

    /**
     * @return message String
     */
    String keyFile();

    /**
     * @return Certificate Passphrase message String
     */
    String password();

    /**
     * @return alias message String
     */
    String alias();

    /**
     * @return No Change message String
     */
    String noChange();

    /**
     * @return Export Certificate: passwork
     */
    String exportPassword();

    /**
     * @return Include into certificate SAN list
     */
    String includeIntoSAN();

    /**
     * @return Key Length
     */
    String keyLength();

    /**
     * @return Oraganisation
     */
    String organization();

    /**
     * @return Organisation Unit
     */
    String orgUnit();

    /**
     * @return Country
     */
    String country();

    /**
     * @return State
     */
    String state();

    /**
     * @return Locality
     */
    String locality();

    /**
     * @return All nodes (string)
     */
    String allNodes();

    /** 
     * @return SHA-2 Algorithm SHA-256
     */
    String algSHA256();

    /** 
     * @return SHA-2 Algorithm SHA-384
     */
    String algSHA384();

    /** 
     * @return SHA-2 Algorithm SHA-512
     */
    String algSHA512();

    /**
     * Use Existing FQDNs
     */
    String useExistingFQDNs();

    /**
     * Label for manual SAN
     * @return
     */
    String manualSAN();

    /**
     * Add IP button text.
     * 
     * @return
     */
    String addIP();

    /**
     * Add FQDN button text.
     * 
     * @return
     */
    String addFQDN();

    /**
     * Text for Replace System Certificates with Generated on Create/Process.
     */
    String useSystemCertsLabel();

    /**
     * @return Alias column title
     */
    String aliasHdr();

    /**
     * @return Subject column title
     */
    String subjectHdr();

    /**
     * @return Issuer column title
     */
    String issuerHdr();

    /**
     * @return Valid to column title
     */
    String validToHdr();

    /**
     * @return Created on column title
     */
    String createdOnHdr();

    /**
     * @return Interface column title
     */
    String interfaceHdr();

    /**
     * @return Identity Certificate column title
     */
    String certificateHdr();


    // ******************************************************************************
    // System Interfaces
    // ******************************************************************************


    /**
     * @return SIP message string
     */
    String sipInterface();

    /**
     * @return MS Lync message string
     */
    String lyncInterface();

    /**
     * @return OAM & CLI message string
     */
    String oamInterface();

    /**
     * @return Intra-Cluster message string
     */
    String nodeInterface();

    /**
     * @return NBI message string
     */
    String restInterface();


    /**
     * @return SIP message string
     */
    String sipTooltip();

    /**
     * @return MS Lync message string
     */
    String lyncTooltip();

    /**
     * @return OAM & CLI message string
     */
    String oamTooltip();

    /**
     * @return Intra-Cluster message string
     */
    String nodeTooltip();

    /**
     * @return NBI message string
     */
    String restTooltip();



    /**
     * @return not available string
     */
    String notAvailable();

    // ******************************************************************************
    // MENU BUTTONS
    // ******************************************************************************

    /**
     * Configure button caption
     * 
     * @return message string
     */
    String configureButton();

    /**
     * Import button caption
     * 
     * @return message string
     */
    String importButton();

    /**
     * Details button caption
     * 
     * @return message string
     */
    String detailsButton();

    /**
     * Delete button caption
     * 
     * @return message string
     */
    String deleteButton();

    /**
     * Export button caption
     * 
     * @return message string
     */
    String exportButton();

    /**
     * Assign button caption
     * 
     * @return message string
     */
    String assignButton();

    /**
     * Resync button caption
     * 
     * @return message string
     */
    String resyncButton();

    /**
     * Resync button tool tip
     * 
     * @return message string
     */
    String resyncToolTip();

    /**
     * Resync CSR button tool tip
     * 
     * @return message string
     */
    String resyncCSRToolTip();




    /**
     * Create CSR button caption
     * 
     * @return message string
     */
    String newCSRButton();


    /**
     * Process CSR button caption
     * 
     * @return message string
     */
    String processCSRButton();


    /**
     * @return Show Advanced String
     */
    String showAdvanced();

    /**
     * @return Hide Advanced String
     */
    String hideAdvanced();


    /**
     * Add SAN entry (used in create CSR ui)
     * 
     * @return message string
     */
    String addEntryButton();

    /**
     * Delete SAN entry (used in create CSR ui)
     * 
     * @return message string
     */
    String deleteEntryButton();

}
