package com.jaltatia.acs.services.drs.core.impl;

import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.datalayer.helper.PersonCorrelator;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.domain.SipUserDetails;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.domain.UserAuraProfile;
import com.jaltatia.acs.domain.UserContact;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.SMContactData;
import com.jaltatia.acs.ppm.client.PPMWsClient;
import com.jaltatia.acs.ppm.constants.PPMConstants;
import com.jaltatia.acs.ppm.utils.PPMResponse;
import com.jaltatia.acs.ppm.utils.PPMUtils;
import com.jaltatia.acs.services.drs.core.PPMService;
import com.jaltatia.acs.services.drs.core.exceptions.PPMServiceException;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.usersync.UserSyncDataObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

/**
 * PPM service implementation that queries the user's Session Manager over PPM.
 * 
 */
public class PPMNonCoresidentServiceImpl implements PPMService {

    private static final Logger LOGGER = LoggerManager
        .getLogger(PPMNonCoresidentServiceImpl.class.getName());

    private final PersonCorrelator personCorrelator;
    private final UserDAO userDAO;
    private static final String POST = "POST";
    /**
     * Any value other than 200 marks a response as failed. This one is used for SM communication
     * errors.
     */
    private static final int SERVER_ERROR_START = 400;

    /**
     * "PRIMARY" "SECONDARY" SM Address Types
     */
    private enum SM_ADDRESS_TYPE {
        /**
         * The declared order matches the order of attempts: PRIMARY first, then SECONDARY.
         */
        PRIMARY, SECONDARY
    }

    /**
     * Constructs a new PPMNonCoresidentServiceImpl instance
     * 
     * @param userDAO
     * @param personCorrelator
     */
    public PPMNonCoresidentServiceImpl(UserDAO userDAO, PersonCorrelator personCorrelator) {
        this.personCorrelator = personCorrelator;
        this.userDAO = userDAO;
    }

    /**
     * This method will be used to get the contacts for each of the user in the
     * list provided
     * 
     * @param userIdList will contain list of users for whom the PPM contacts
     * needs to be fetched
     * @return A Map containing the mapping of userID and the corresponding
     * contacts represented by UserContact object
     * @throws PPMServiceException if there is any error in getting the PPM
     * Contacts
     */
    @Override
    public Map<Long, UserContact> getPPMContacts(List<Long> userIdList)
        throws PPMServiceException {
        Map<Long, UserContact> userPPMContactsMap = new HashMap<>();

        // This is null when the user read failed, and the check below returns an empty map in that
        // case.
        Map<String, Long> userMap = getPPMIdUserEmailMap(userIdList);
        if (CommonUtils.isMapNullOrEmpty(userMap)) {
            return userPPMContactsMap;
        }
        // Get the modified list of users
        Map<Long, SipUserDetails> modifiedUserIdAndSipHandleMap =
            getModifiedUserIdSipHandleMap(userMap);

        try {
            // An IOException from reading the template aborts the whole batch. Per-user failures
            // only drop that user.
            Map<Long, PPMResponse> userPPMResponseMap =
                getUserPPMContacts(modifiedUserIdAndSipHandleMap);

            if (!CommonUtils.isMapNullOrEmpty(userPPMResponseMap)) {
                for (Map.Entry<Long, PPMResponse> entry : userPPMResponseMap
                    .entrySet()) {
                    // A user whose response cannot be converted is left out of the map, and the
                    // other users are unaffected.
                    convertAndAddContacts(entry, userPPMContactsMap);
                    LOGGER.logBuilderFine(
                        "PPMNonCoresidentServiceImpl : Intermediate userPPMContactsMap : ",
                        userPPMContactsMap);
                }
            }
        }
        catch (IOException e) {
            LOGGER.error(e);
            // I/O and unchecked errors both reach the caller as PPMServiceException, with the
            // cause kept.
            throw new PPMServiceException(e.getMessage(), e);
        }
        catch (RuntimeException re) {
            LOGGER.error(re);
            throw new PPMServiceException(re.getMessage(), re);
        }

        LOGGER.logBuilderFine(
            "PPMNonCoresidentServiceImpl exit from getPPMContacts: userPPMContactsMap : ",
            userPPMContactsMap);
        return userPPMContactsMap;
    }

    /**
     * This method will be used to get the contacts statistics for a user
     * 
     * @param csUserId corresponds to unique UserID for the User
     * @return an empty SMContactData instance
     * @throws PPMServiceException if there is any error in getting the
     * statistics
     */
    @Override
    public SMContactData getPPMContactsStatistics(long csUserId)
        throws PPMServiceException {
        // This always returns a new empty instance without contacting any SM.
        return new SMContactData();
    }

    /**
     * Returns a map of user email address to user ID for the given users.
     * 
     * @param userIdList the user IDs to look up
     * @return the email to user ID map, or null if the users could not be read
     */
    private Map<String, Long> getPPMIdUserEmailMap(List<Long> userIdList) {
        Collection<User> userList = null;
        try {
            userList = userDAO.get(userIdList);
        }
        catch (CEException e) {
            LOGGER.error("Error getting users details : ", e);
            return null;
        }

        // The map is keyed by email, so users without an email are dropped. If two users share an
        // email, the one read later wins.
        Map<String, Long> userEmailIdMap = new HashMap<>();
        if (!CommonUtils.isCollectionNullOrEmpty(userList)) {
            for (User u : userList) {
                if (u.getEmail() != null) {
                    userEmailIdMap.put(u.getEmail(), u.getUserID());
                }
            }
        }
        LOGGER.logBuilderFine("getPPMIdUserEmailMap Exit : ", userEmailIdMap);
        return userEmailIdMap;
    }

    /**
     * Looks up the SIP handle and password of each user in SMGR.
     * 
     * @param userEmailIdMap map of user email address to user ID
     * @return map of user ID to SIP details, or null if no SMGR data was found
     */
    private Map<Long, SipUserDetails> getModifiedUserIdSipHandleMap(
        Map<String, Long> userEmailIdMap) {

        LOGGER.logBuilderFine("In getModifiedUseIdSipHandleMap  : ", userEmailIdMap);
        Set<String> emailSet = userEmailIdMap.keySet();
        List<String> emailList = new ArrayList<>(emailSet);

        LOGGER.logBuilderFine("EmailList  is: ", emailList);
        Map<String, UserSyncDataObject> userSyncObjectMap =
            personCorrelator.getUserFromSMGR(emailList);
        LOGGER.logBuilderFine("userSyncObjectMap is: ", userSyncObjectMap);

        // A null or empty SMGR result makes the whole batch return null rather than an empty map.
        if (userSyncObjectMap == null || userSyncObjectMap.isEmpty()) {
            LOGGER.warn("Modified userSyncObjectMap is Null. "
                + "No data SMGR login names are found modified. Skipping Sync");
            LOGGER.warn("Could not find SMGR data for users: Returning PPM DRS Sync");
            return null;
        }

        LOGGER.logBuilderFine("modified userSyncObjectMap is: ", userSyncObjectMap);

        Map<Long, SipUserDetails> userIdSiphandlePassMap = new HashMap<>();
        for (Map.Entry<String, Long> entry : userEmailIdMap.entrySet()) {
            // User details from the modified list.
            String userEmail = entry.getKey();
            Long userID = entry.getValue();
            // Now get userSyncDataObject for the userEmail.
            UserSyncDataObject userSyncDataObject = userSyncObjectMap.get(userEmail);
            if (userSyncDataObject == null) {
                LOGGER.logBuilderWarn("User with Email: ", userEmail,
                    " doesn't have an SMGR record. Skipping PPM Sync for the User.");
                continue;
            }

            // SMGR attributes are lists, and only the first handle and the first password are
            // used.
            List<String> handles = userSyncDataObject
                .getAttribute("sip-username-address");
            List<String> passwds = userSyncDataObject
                .getAttribute("sip-username-password");

            // A user is skipped unless both a handle and a password are present.
            if (CommonUtils.isCollectionNullOrEmpty(handles)
                || CommonUtils.isCollectionNullOrEmpty(passwds)) {
                LOGGER.logBuilderWarn("User with Email: ", userEmail,
                    " doesn't have an sip-username and sip-password values. Skipping PPM "
                        + "Sync for the User.");
                continue;
            }
            SipUserDetails sipDetails = new SipUserDetails(
                userEmail,
                handles.get(0),
                passwds.get(0));

            userIdSiphandlePassMap.put(userID, sipDetails);
        }

        return userIdSiphandlePassMap;

    }

    /**
     * 
     * @param userIdSiphandlePassMap contains Users for whom the PPM will be queried
     * @return a Map of userId and the corresponding PPM response returned from
     * the Session Manager, or null if the request template could not be read.
     * @throws IOException if in case of problem reading the PPM request file
     */
    public Map<Long, PPMResponse> getUserPPMContacts(
        Map<Long, SipUserDetails> userIdSiphandlePassMap) throws IOException {
        // The template is read once per call and reused for every user.
        String requestBody = readFileInputStream("ppm_getContacts.xml");
        LOGGER.logBuilderFine("Request xml from file  ", requestBody);
            // This stays null when the template is missing and becomes an empty map when there are
            // no users. getPPMContacts treats both the same.
            Map<Long, PPMResponse> userPPMResponseMap = null;
        if (requestBody != null) {
            userPPMResponseMap = new HashMap<>();
            // The SMGR lookup returns null when it finds no users, so null must be accepted here.
            if (userIdSiphandlePassMap != null && !userIdSiphandlePassMap.isEmpty()) {
            for (Map.Entry<Long, SipUserDetails> entry : userIdSiphandlePassMap.entrySet()) {
                String handle = entry.getValue().getSipUserName();
                String sipPassword = entry.getValue().getSipPassword();

                if (CommonUtils.isStringNullOrEmpty(handle)) {
                    LOGGER.logBuilderError("Invalid handle info for ", entry.getKey());
                    continue;
                }

                String sipHandle = StringUtils.substringBefore(handle.trim(), "@");
                // Each user gets a fresh copy of the template with every "@SIP_HANDLE@" replaced,
                // so requestBody stays unchanged for the next user.
                String tempRequestBody = requestBody.replaceAll("@SIP_HANDLE@", sipHandle);
                LOGGER.logBuilderFine("SIP HANDLE: ", sipHandle);
                LOGGER.logBuilderFine("Request xml: ", tempRequestBody);
                PPMResponse response =
                    getPpmResponse(tempRequestBody, sipHandle, sipPassword,
                        entry.getKey());

                // Only a 200 response is kept. Users whose primary and secondary SM both failed
                // are left out of the result.
                if ((response != null)
                    && (response.getStatus() == Response.Status.OK.getStatusCode())) {
                    userPPMResponseMap.put(entry.getKey(), response);
                } else {
                    LOGGER.error("PPMResponse is null or !200OK for  "
                        + sipHandle + ". Skip and continue sync");
                }
            }
            }
        }
        return userPPMResponseMap;
    }

    /**
     * Sends the PPM request to the user's primary SM and falls back to the
     * secondary SM if that fails.
     * 
     * @param requestEntity
     * @param sipHandle
     * @param sipPassword
     * @param userId
     * @return the PPM response, or null if the user or its profile is missing
     */
    protected PPMResponse getPpmResponse(String requestEntity, String sipHandle,
        String sipPassword, long userId) {
        User user = null;
        try {
            user = userDAO.get(userId);
        }
        catch (CEException e1) {
            LOGGER.logException(e1, "Exception getting user  ", e1);
            return null;
        }
        
        if(user == null)
        {
            LOGGER.logBuilderError("User Object is null for ID. PPM contact sync returns for userid ", userId);
            return null;
        }
        
        LOGGER.logBuilderFine("emails : ", user.getEmail());

        Map<String, UserAuraProfile> userAuraProfileMap;
        try {
            userAuraProfileMap =
                userDAO.getUserAuraProfileByEmailAddress(Collections.singletonList(user.getEmail()));
        }
        catch (CEException e) {
            LOGGER.logException(e, "Exception getting user profile ", e);
            return null;
        }
        LOGGER.logBuilderFine("userAuraProfileMap : ", userAuraProfileMap);
        LOGGER.logBuilderFine("user.getEmail() : ", user.getEmail());
        // Profiles are keyed by email, so this lookup needs the same email string that was passed
        // in.
        UserAuraProfile userAuraProfile = userAuraProfileMap.get(user.getEmail());
        if (userAuraProfile == null) {
            LOGGER.logBuilderError("UserProfile  is null for user ."
                + " PPM contact sync could not proceed  for userid ", userId);
            return null;
        }

        // Try the primary SM address first and then the secondary.
        PPMResponse ppmResponse = processSM(
            SM_ADDRESS_TYPE.PRIMARY,
            userAuraProfile,
            requestEntity,
            sipHandle,
            sipPassword,
            userId);

        // If Primary failed, try secondary.
        if ((ppmResponse == null) || (ppmResponse.getStatus() != Response.Status.OK.getStatusCode())) {
            LOGGER.logBuilderWarn("ppmResponse  failed for Primary SM. for user profile ",
                userAuraProfile, "Trying secondary SM.. ");
            // The secondary SM is tried when the primary address is missing, the primary call
            // fails, or it returns any status other than 200. Its result is returned as is, and
            // the caller checks it again.
            ppmResponse = processSM(
                SM_ADDRESS_TYPE.SECONDARY,
                userAuraProfile,
                requestEntity,
                sipHandle,
                sipPassword,
                userId);
        }

        return ppmResponse;
    }

    /**
     * Sends the PPM request to the SM address of the given type.
     * 
     * @param smType
     * @param userAuraProfile
     * @param requestEntity
     * @param sipHandle
     * @param sipPassword
     * @param userId
     * @return the PPM response, or null if the SM address is missing
     */
    private PPMResponse processSM(SM_ADDRESS_TYPE smType, UserAuraProfile userAuraProfile,
        String requestEntity, String sipHandle, String sipPassword, long userId) {
        // The password is masked in the log and never printed.
        LOGGER.logBuilderInfo("processSM  SM_ADDRESS_TYPE", smType, "UserAuraProfile ",
            userAuraProfile, "requestEntity ", requestEntity,
            "sipHandle ", sipHandle, "sipPassword ", "****",
            "userId ", userId);

        // Get SM Address based on the type of SM
        String smAddress = null;
        // PRIMARY and SECONDARY are the only values, so exactly one address getter runs.
        if (smType == SM_ADDRESS_TYPE.PRIMARY) {
            smAddress = userAuraProfile.getPrimarySmAddress();
        }
        else if (smType == SM_ADDRESS_TYPE.SECONDARY) {
            smAddress = userAuraProfile.getSecondarySmAddress();
        }
        LOGGER.logBuilderInfo("smAddress ", smAddress);
        if (CommonUtils.isStringNullOrEmpty(smAddress)) {
            LOGGER.logBuilderError("SM Address for user is  null or empty : ", sipHandle, userId);
            return null;
        }

        // The SM is always contacted on port 443.
        PPMWsClient client =
            new PPMWsClient(smAddress, PPMConstants.PPM_PORT_INT,
                POST, requestEntity, sipHandle, sipPassword);

        try {
            return client.execute();
        }
        catch (ServerCommunicationException e) {
            // Only a ServerCommunicationException becomes a response here, with status 400 and no
            // document. It is returned instead of null so the caller still sees a non-200 failure,
            // tries the secondary SM, and later drops the user.
            return new PPMResponse(SERVER_ERROR_START, null,
                "SMCertificateInvalid");
        }
    }

    /**
     * Reads the specified classpath resource as a stream and returns a string.
     * 
     * @param fileName the file name
     * @return the file content, or null if the resource is not found
     * @throws IOException if an I/O error occurs
     */
    public String readFileInputStream(String fileName) throws IOException {
        InputStream stream = null;
        String streamString = null;
        try {
            // This returns null when the resource is not on the classpath. The null then becomes
            // the null template that getUserPPMContacts checks for.
            stream =
                PPMNonCoresidentServiceImpl.class.getClassLoader().getResourceAsStream(
                    fileName);
            streamString = getStringFromInputStream(stream);
        }
        catch (Exception e) {
            LOGGER.logException(e, fileName, e);
            // This rethrow compiles under the IOException clause because the try body can only
            // throw IOException.
            throw e;
        }
        finally {
            CommonUtils.closeSafely(stream);
        }
        return streamString;
    }

    /**
     * @param inputStream
     *            inputStream containing text information.
     * 
     * @return inputStream converted to String, with line breaks removed, or
     *         null if the stream is null.
     * 
     * @throws IOException
     *             any exception reading from the stream.
     */
    public String getStringFromInputStream(InputStream inputStream)
            throws IOException {
        if (inputStream == null) {
            return null;
        }

        BufferedReader bufferReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            bufferReader =
                new BufferedReader(new InputStreamReader(inputStream,
                    Charset.forName("UTF-8")));

            String line;
            while ((line = bufferReader.readLine()) != null) {
                // readLine drops line terminators and lines are joined with no separator, so
                // "<a>\n<b>" becomes "<a><b>". Text that spans lines in the template is run
                // together.
                stringBuilder.append(line);
            }
        }
        catch (IOException e) {
            LOGGER.logException(e, "Problem reading ", e);
            throw e;
        }
        finally {
            // Closing the reader also closes the wrapped stream, and readFileInputStream then
            // closes that stream again.
            CommonUtils.closeSafely(bufferReader);
        }
        return stringBuilder.toString();
    }

    /**
     * Converts the PPM response of one user to contacts and adds them to the map.
     * 
     * @param entry
     * @param userPPMContactsMap
     * @return the given userPPMContactsMap
     */
    private Map<Long, UserContact> convertAndAddContacts(
        Map.Entry<Long, PPMResponse> entry,
        Map<Long, UserContact> userPPMContactsMap) {

        if ((entry.getKey() != null) && (entry.getValue() != null)) {
            List<Person> contacts = null;
            try {
                contacts =
                    PPMUtils.getPPMContacts(entry.getValue().getPpmResponseDoc(),
                        entry.getKey());
            }
            catch (CEException ceEx) {
                // The parse error is swallowed, so contacts stays null and the user is not added.
                LOGGER.error("Error in  convertAndAddContacts: ", ceEx);
            }
            LOGGER.logBuilderFine("List of Persons found is : ", contacts);
            if (contacts != null) {
                // There is one entry per user, and keys are unique because they come from the
                // response map.
                userPPMContactsMap.put(entry.getKey(), new UserContact(0L, contacts));

            }
            else {
                LOGGER.logBuilderWarn("Server error . User will be retried for contacts " + entry.getKey());
            }
        }
        return userPPMContactsMap;
    }

    /**
     * Splits a value of the form handle:password into its parts.
     * 
     * @param value
     * @return the parts, or null if the value is null or has no colon
     */
    private String[] splitSipHandlePassword(String value)
    {
        // split drops trailing empty parts, so "a:b" gives two parts, "a:b:c" gives three, and
        // "a:" gives only "a".
        return ((value != null) && (value.contains(":"))) ? value.split(":")
            : null;
    }
}
