/*
 * Gives callers one place to search, read and change iView users, terminals and virtual rooms. It
 * combines live calls through an iView XML proxy with a locally synced Lucene index and a history
 * datastore. User searches go to the local index and run only after a sync timestamp is found for
 * the member; terminal searches and the get, modify and reset calls go to the proxy;
 * searchUserWithVR reads the history datastore. Updates read the iView object, merge request
 * values onto it, send the whole object back and compare the return value with OK. Proxy, store
 * and directory exceptions are wrapped into CEException with a code chosen per operation.
 */
package com.jaltatia.acs.ivew.service;

import com.jaltatia.acs.domain.ContactPhoneData;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.ivew.service.sync.IViewHistoryDatastore;
import com.jaltatia.acs.ivew.service.sync.IViewLuceneDao;
import com.jaltatia.acs.services.xml.bindings.AdvancedPropertiesXmlType;
import com.jaltatia.acs.services.xml.bindings.AttendeeXmlType;
import com.jaltatia.acs.services.xml.bindings.VirtualRoomXmlType;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.directory.utils.DirectoryConstants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.DirectoryException;
import com.jaltatia.cas.usersync.SearchCriteria;
import com.jaltatia.cas.usersync.TopLevelCriteria;
import com.jaltatia.iview.service.IViewXMLProxyAPI;
import com.jaltatia.iview.service.IViewXMLProxyAPIImpl;
import com.radvision.icm.xmlapi.extensions.bindings.AdvancedPropertiesType;
import com.radvision.icm.xmlapi.extensions.bindings.DelegatedUserType;
import com.radvision.icm.xmlapi.extensions.bindings.DialInNumberType;
import com.radvision.icm.xmlapi.extensions.bindings.GetTerminalRequestElement;
import com.radvision.icm.xmlapi.extensions.bindings.GetTerminalResponseElement;
import com.radvision.icm.xmlapi.extensions.bindings.GetUserRequestElement;
import com.radvision.icm.xmlapi.extensions.bindings.GetUserResponseElement;
import com.radvision.icm.xmlapi.extensions.bindings.GetVirtualRoomRequestElement;
import com.radvision.icm.xmlapi.extensions.bindings.GetVirtualRoomResponseElement;
import com.radvision.icm.xmlapi.extensions.bindings.ModifyUserRequestElement;
import com.radvision.icm.xmlapi.extensions.bindings.ModifyUserResponseElement;
import com.radvision.icm.xmlapi.extensions.bindings.ModifyVirtualRoomRequestElement;
import com.radvision.icm.xmlapi.extensions.bindings.ModifyVirtualRoomResponseElement;
import com.radvision.icm.xmlapi.extensions.bindings.PriorityType;
import com.radvision.icm.xmlapi.extensions.bindings.ProtocolType;
import com.radvision.icm.xmlapi.extensions.bindings.ResetUserParticipantIdRequestElement;
import com.radvision.icm.xmlapi.extensions.bindings.ResetUserParticipantIdResponseElement;
import com.radvision.icm.xmlapi.extensions.bindings.ReturnValueType;
import com.radvision.icm.xmlapi.extensions.bindings.TerminalType;
import com.radvision.icm.xmlapi.extensions.bindings.TerminationConditionType;
import com.radvision.icm.xmlapi.extensions.bindings.UserType;
import com.radvision.icm.xmlapi.extensions.bindings.VirtualRoomType;
import com.radvision.iview.xmlservice.client.exception.IViewException;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps no mutable state of its own; its methods share only the three collaborators fixed at
 * construction.
 */
public class IViewSearchService {

    /**
     * Live connection to iView, used by every get, modify and reset call, by the terminal search,
     * and by isServiceEnabled for its connection state.
     */
    private final IViewXMLProxyAPI iViewXMLProxyAPI;
    /**
     * Local index of synced iView users, used for user searches, delegate name lookups and the
     * sync timestamp check.
     */
    private final IViewLuceneDao iViewDao;
    /**
     * Store of synced users with their virtual rooms. searchUserWithVR reads it, and its cache
     * entry for a user is invalidated after a successful user update.
     */
    private final IViewHistoryDatastore historyDatastore;

    private static final Logger LOGGER = LoggerManager.getLogger(IViewSearchService.class.getName());


    /**
     * Uses the shared proxy instance from IViewXMLProxyAPIImpl. If obtaining it throws
     * IViewException, construction fails with a CEException carrying that cause, so no instance
     * exists without a proxy.
     */
    public IViewSearchService(IViewLuceneDao iViewDao, IViewHistoryDatastore historyDatastore) throws CEException {
        this.iViewDao = iViewDao;
        this.historyDatastore = historyDatastore;

        try {
            this.iViewXMLProxyAPI = IViewXMLProxyAPIImpl.getInstance();
        } catch (IViewException e) {
            throw new CEException("Unable to get iView Proxy", e);
        }
    }

    /**
     * Takes the proxy from the caller instead of the shared instance, so a different proxy
     * implementation can be supplied; nothing here checks it for null.
     */
    public IViewSearchService(IViewLuceneDao iViewDao, IViewXMLProxyAPI iViewXMLProxyAPI, IViewHistoryDatastore historyDatastore) {
        this.iViewDao = iViewDao;
        this.iViewXMLProxyAPI = iViewXMLProxyAPI;
        this.historyDatastore = historyDatastore;
    }


    /**
     * Reports only whether the proxy is connected; it does not look at the local index or at
     * whether a sync has finished.
     */
    public boolean isServiceEnabled(){
        return iViewXMLProxyAPI.isConnected();
    }

    /**
     * Chooses how the dialable number is read from the terminal's protocol. H.323 and SIP
     * terminals carry it directly, while ISDN, H.320 and mobile terminals have it built from
     * telephone, area and country codes. A null protocol gives null, and any other protocol also
     * gives null and is logged at fine level.
     */
    public static String getTerminalNumber(TerminalType terminal) {
        String ret = null;
        ProtocolType protocol = terminal.getProtocol();
        if(protocol != null) {
            switch(protocol) {
                case H_323:
                case SIP:
                    ret = terminal.getTerminalNumber();
                    break;
                case ISDN:
                case H_320:
                case MOBILE:
                    ret = getTerminalNumberValue(terminal);
                    break;
                default:
                    LOGGER.logBuilderFine("Unsupported terminal protocol ", protocol, " for terminal with id ", terminal.getTerminalId());
            }

        }

        return ret;
    }

    /**
     * Builds a number only when a telephone number is present, prefixing the area code and then
     * the country code, each followed by a space when non-empty. For example, telephone 5551234,
     * area 212 and country 1 give "1 212 5551234", and with no area code the result is "1
     * 5551234". An empty telephone number gives null whatever the codes hold.
     */
    private static String getTerminalNumberValue(TerminalType terminal) {
        String ret = null;
        if(!CommonUtils.isStringNullOrEmpty(terminal.getTelephoneNumber())) {
            ret = terminal.getTelephoneNumber();
            if(!CommonUtils.isStringNullOrEmpty(terminal.getAreaCode())) {
                ret = terminal.getAreaCode() + " " + ret;
            }

            if(!CommonUtils.isStringNullOrEmpty(terminal.getCountryCode())) {
                ret = terminal.getCountryCode() + " " + ret;
            }
        }

        return ret;
    }
    
    /**
     * Carries the participant id iView reports after a reset; resetParticipantId returns null
     * instead of an instance when the user cannot be read back.
     */
    public static class ResetParticipantIdResponse {
    	private String newParticipantId;

		public ResetParticipantIdResponse(String newParticipantId) {
			this.newParticipantId = newParticipantId;
		}

		public String getNewParticipantId() {
			return newParticipantId;
		}

		@Override
		public String toString() {
			return "ResetParticipantIdResponse{" +
					"newParticipantId='" + newParticipantId + '\'' +
					'}';
		}
    }

    /**
     * Sends the reset request and logs its return value without checking it, then fetches the user
     * again, because the new participant id is read from that fetch rather than from the reset
     * response. The first user in the answer supplies the id, and an empty answer yields null. An
     * IViewException from either call becomes a CEException with ERROR_CE_3000009.
     */
    public ResetParticipantIdResponse resetParticipantId(String memberId, String userId) throws CEException {
		ResetUserParticipantIdRequestElement resetRequest = new ResetUserParticipantIdRequestElement();
		resetRequest.setMemberId(memberId);
		resetRequest.setUserId(userId);
		try {
			ResetUserParticipantIdResponseElement resp = (ResetUserParticipantIdResponseElement) iViewXMLProxyAPI.sendRequest(resetRequest);

			LOGGER.logBuilderFine("Trying to reset id for user ", userId, " return value:", resp.getReturnValue());


			// get the user again to read its participantId
			final GetUserRequestElement request = new GetUserRequestElement();

			request.setMemberId(memberId);
			request.getUserIds().add(userId);

			final GetUserResponseElement user = iViewXMLProxyAPI.getUser(request);

			if(user.getUsers().isEmpty()){
				return null;
			}
			
			return new ResetParticipantIdResponse(user.getUsers().iterator().next().getParticipantId());

		} catch (IViewException e) {
			throw new CEException(Error_CE.ERROR_CE_3000009, e);
		}
	}

    /**
     * Requests the detailed form of one user by member id and user id. No match throws
     * ERROR_CE_3000009, and several matches are logged as a warning with the first one used, so
     * callers get exactly one user or an exception.
     */
    public UserType getUser(String memberId, String userId) throws CEException {
        try {
            final GetUserRequestElement get = new GetUserRequestElement();

            get.setMemberId(memberId);
            get.getUserIds().add(userId);
            get.setDetailed(true);

            final GetUserResponseElement user = iViewXMLProxyAPI.getUser(get);
            List<UserType> users = user.getUsers();

            if(users.isEmpty()){
                LOGGER.logBuilderError("Unable to find user on iView, user id:", userId);
                throw new CEException(Error_CE.ERROR_CE_3000009, "Unable to find user");
            }

            if(users.size() > 1){
                LOGGER.logBuilderWarn("Found more than one user for userId:", userId,
                        ", memberId:", memberId, " using first user");
            }

            return users.get(0);
        } catch (IViewException e) {
            throw new CEException(Error_CE.ERROR_CE_3000009, e);
        }
    }

	/**
	 * Overwrites fields of a user already read from iView and sends the whole object back.
	 * Location and default virtual room are always set, even to null, while the time zone is kept
	 * when null and the voice prompt language when empty. A return value other than OK raises
	 * ERROR_CE_4029 with that value, and proxy failures raise ERROR_CE_3000009.
	 */
	public void updateUser(UserType userToUpdate, String memberId, String location, String timeZone, String defaultVirtualRoom, String voicePromptLanguage, List<UpsUserType.DelegatedUser> delegatedUsers) throws CEException {
		try {
			userToUpdate.setMemberId(memberId);
			userToUpdate.setLocationId(location);
			if (timeZone != null) {
				userToUpdate.setTimeZoneId(timeZone);
			}
			userToUpdate.setDefaultVirtualRoomId(defaultVirtualRoom);

			if (StringUtils.isNotEmpty(voicePromptLanguage)) {
				userToUpdate.setVoicePromptLanguage(voicePromptLanguage);
			}

			// Clearing first makes the given list replace the stored delegates rather than add to
			// them, so a null or empty list removes every delegate. Only the user id is copied
			// into each DelegatedUserType.
			userToUpdate.getDelegatedUsers().clear();

			if(delegatedUsers != null) {
				for (UpsUserType.DelegatedUser delegatedUser : delegatedUsers) {
					final DelegatedUserType delegatedUserType = new DelegatedUserType();
					delegatedUserType.setUserId(delegatedUser.getUserId());
					userToUpdate.getDelegatedUsers().add(delegatedUserType);
				}
			}

			ModifyUserRequestElement modifyUserRequestElement = new ModifyUserRequestElement();
			modifyUserRequestElement.setUser(userToUpdate);
			ModifyUserResponseElement responseElement = iViewXMLProxyAPI.modifyUser(modifyUserRequestElement);
			if (!ReturnValueType.OK.value().equals(responseElement.getReturnValue())) {
				throw new CEException(Error_CE.ERROR_CE_4029, responseElement.getReturnValue());
			}
			// Reached only after the OK check, so a rejected or failed update leaves the history
			// datastore's cache untouched.
			historyDatastore.invalidateCache(memberId, userToUpdate.getUserId());
		}
		catch (IViewException e) {
			throw new CEException(Error_CE.ERROR_CE_3000009, e);
		}
	}

    /**
     * Looks the room up by the dialable number in the request and updates the first room returned;
     * virtualRoomId is used only in the not-found message. Request values are merged onto that
     * room in three ways. Some are copied as they stand (PINs, description, attendees,
     * announcements, play counts), some only when non-null or non-empty, and protectMeeting is
     * derived. A non-OK return value or any proxy failure becomes ERROR_CE_4029.
     */
    public void updateVirtualRoom(String memberId, String virtualRoomId, boolean isDefault, VirtualRoomXmlType vrFromRequest) throws CEException {
        try {
            GetVirtualRoomRequestElement req = new GetVirtualRoomRequestElement();

            req.setMemberId(memberId);
            req.setDialableNumber(vrFromRequest.getNumber());

            GetVirtualRoomResponseElement virtualRoom = iViewXMLProxyAPI.getVirtualRoom(req);

            if (virtualRoom.getVirtualRooms().isEmpty()){
                throw new CEException(Error_CE.ERROR_CE_4029, "Unable to find virtual room with provided id:" + virtualRoomId);
            }
            VirtualRoomType vrToUpdate = virtualRoom.getVirtualRooms().get(0);

            if (StringUtils.isNotEmpty(vrFromRequest.getName())) {
                vrToUpdate.setName(vrFromRequest.getName());
            }

            vrToUpdate.setModeratorPIN(vrFromRequest.getModeratorPIN());

            vrToUpdate.setAccessPIN(vrFromRequest.getAccessPIN());

            if (vrFromRequest.getAllowRecording() != null) {
                vrToUpdate.setAllowRecording(vrFromRequest.getAllowRecording().toIViewType());
            }
            if (vrFromRequest.isWaitingRoom() != null) {
                vrToUpdate.setWaitingRoom(vrFromRequest.isWaitingRoom());
            }
            // isDefault comes from the caller rather than the request body and is always applied.
            vrToUpdate.setDefault(isDefault);

            if (vrFromRequest.getPriority() != null) {
                // Priority, and termination condition below, are converted by enum constant name.
                // Each request constant therefore needs a constant of the same name in the iView
                // enum, or valueOf throws IllegalArgumentException.
                vrToUpdate.setPriority(PriorityType.valueOf(vrFromRequest.getPriority().name()));
            }
            vrToUpdate.setDescription(vrFromRequest.getDescription());

            if (vrFromRequest.isOneTimePINRequired() != null) {
                vrToUpdate.setOneTimePINRequired(vrFromRequest.isOneTimePINRequired());
            }
            if (StringUtils.isNotEmpty(vrFromRequest.getServiceTemplateId())) {
                vrToUpdate.setServiceTemplateId(vrFromRequest.getServiceTemplateId());
            }

            if (vrFromRequest.isAllowKnocking() != null) {
                vrToUpdate.setAllowKnocking(vrFromRequest.isAllowKnocking());
            }
            if (vrFromRequest.isAllowInstantMeeting() != null) {
                vrToUpdate.setAllowInstantMeeting(vrFromRequest.isAllowInstantMeeting());
            }
            // A new DialInNumberType carrying only the location replaces whatever dial-in info the
            // room had.
            if (vrFromRequest.getPreferredDialInLocation() != null) {

                DialInNumberType dialInType = new DialInNumberType();
                dialInType.setDialInNumberLocation(vrFromRequest.getPreferredDialInLocation());
                vrToUpdate.setDialInNumberInfo(dialInType);
            }
            if (vrFromRequest.getProtectMeetingWithParticipantId() != null) {
                vrToUpdate.setProtectMeetingWithParticipantId(vrFromRequest.getProtectMeetingWithParticipantId());
            }
            if (vrFromRequest.getAllowPresentPolicy() != null) {
                vrToUpdate.setAllowPresentPolicy(vrFromRequest.getAllowPresentPolicy().toIviewType());
            }

            // Advanced properties are merged in two steps, and only when the request carries them.
            AdvancedPropertiesXmlType advancedProperties = vrFromRequest.getAdvancedProperties();
            if (advancedProperties != null) {
                // A duration-after-left value creates the stored properties object if it is
                // missing, sets the duration, and also sets the termination condition when one is
                // given.
                if (advancedProperties.getDurationAfterLeft() != null) {
                    if (vrToUpdate.getAdvancedProperties() == null) {
                        vrToUpdate.setAdvancedProperties(new AdvancedPropertiesType());
                    }
                    vrToUpdate.getAdvancedProperties().setDurationAfterLeft(advancedProperties.getDurationAfterLeft());
                    if (advancedProperties.getTerminationCondition() != null) {
                        vrToUpdate.getAdvancedProperties().setTerminationCondition(TerminationConditionType.valueOf(advancedProperties.getTerminationCondition().name()));
                    }
                }

                // If the room still has no properties object, the whole request object is
                // converted and used. Otherwise only the request's non-null values are copied
                // over. For example, a stored maxParticipants of 10 with a request that sets only
                // allowDynamicGrow keeps 10 and changes only the grow flag.
                AdvancedPropertiesType mergedProperties = vrToUpdate.getAdvancedProperties();
                if (mergedProperties == null) {
                    vrToUpdate.setAdvancedProperties(AdvancedPropertiesXmlType.toAdvancedPropertiesType(vrFromRequest.getAdvancedProperties()));
                } else {
                    // Only the properties the request carries replace the stored ones.
                    if (advancedProperties.isEnableMCUCascading() != null) {
                        mergedProperties.setEnableMCUCascading(advancedProperties.isEnableMCUCascading());
                    }
                    if (advancedProperties.isAllowDynamicGrow() != null) {
                        mergedProperties.setAllowDynamicGrow(advancedProperties.isAllowDynamicGrow());
                    }
                    if (advancedProperties.getAlertDurationBeforeTermination() != null) {
                        mergedProperties.setAlertDurationBeforeTermination(advancedProperties.getAlertDurationBeforeTermination());
                    }
                    if (advancedProperties.getTerminationCondition() != null) {
                        mergedProperties.setTerminationCondition(TerminationConditionType.valueOf(advancedProperties.getTerminationCondition().name()));
                    }
                    if (advancedProperties.getMaxParticipants() != null) {
                        mergedProperties.setMaxParticipants(advancedProperties.getMaxParticipants());
                    }
                }
            }

            // Attendees are replaced outright, so an empty request list leaves the room with none.
            vrToUpdate.getAttendees().clear();
            for(AttendeeXmlType attendee : vrFromRequest.getAttendees()){
                vrToUpdate.getAttendees().add(attendee.toAttendeeType());
            }

            // Protection is on when the access PIN has at least one element or a one-time PIN is
            // required. For example, an empty access PIN with oneTimePINRequired true gives true,
            // while a null PIN with a null flag gives false.
            vrToUpdate.setProtectMeeting((vrFromRequest.getAccessPIN() != null && vrFromRequest.getAccessPIN().length > 0) || (vrFromRequest.isOneTimePINRequired() != null && vrFromRequest.isOneTimePINRequired()));

            if (StringUtils.isNotEmpty(vrFromRequest.getVoicePromptLanguage())) {
                vrToUpdate.setVoicePromptLanguage(vrFromRequest.getVoicePromptLanguage());
            }

            if (StringUtils.isNotEmpty(vrFromRequest.getInvitationLanguage())) {
                vrToUpdate.setInvitationLanguage(vrFromRequest.getInvitationLanguage());
            }

            if (vrFromRequest.getTerminateMeetingWhenModeratorLeft() != null) {
                vrToUpdate.setTerminateMeetingWhenModeratorLeft(vrFromRequest.getTerminateMeetingWhenModeratorLeft());
            }

            // These four values are copied with no null or emptiness check, unlike most fields
            // above.
            vrToUpdate.setMaxPlayToneNumber(vrFromRequest.getMaxPlayToneNumber());
            vrToUpdate.setMaxPlayNameNumber(vrFromRequest.getMaxPlayNameNumber());
            vrToUpdate.setEntryAnnouncement(vrFromRequest.getEntryAnnouncement());
            vrToUpdate.setExitAnnouncement(vrFromRequest.getExitAnnouncement());

            ModifyVirtualRoomRequestElement modifyVirtualRoomRequestElement = new ModifyVirtualRoomRequestElement();
            modifyVirtualRoomRequestElement.setVirtualRoom(vrToUpdate);
            ModifyVirtualRoomResponseElement responseElement = iViewXMLProxyAPI.modifyVirtualRoom(modifyVirtualRoomRequestElement);
            if (!ReturnValueType.OK.value().equals(responseElement.getReturnValue())) {
                throw new CEException(Error_CE.ERROR_CE_4029, responseElement.getReturnValue());
            }
        } catch (IViewException e) {
            throw new CEException(Error_CE.ERROR_CE_4029, e);
        }
    }

    /**
     * Requires a sync timestamp for the member first, so an unsynced member fails with
     * ERROR_CE_4030 even when maxResults is zero or less. After that check, a non-positive limit
     * returns an empty list without querying the index. Index results are mapped to Person
     * objects, and store failures become Error_CE_4009.
     */
    public List<Person> searchUser(TopLevelCriteria topLevelCriteria, String memberId, int maxResults) throws CEException {
        checkIsSyncCompleted(memberId);

        if (maxResults <= 0) {
            return new ArrayList<>();
        }

        try {
            IViewLuceneDao.IViewSearchResponse response =  iViewDao.searchUsers(memberId, maxResults, topLevelCriteria);
            return response.getResults().stream().map(this::convertUserTypeToPerson).collect(Collectors.toList());
        } catch (CommonDataStoreException e) {
            throw new CEException(Error_CE.Error_CE_4009, e);
        }
    }

    /**
     * Runs the same sync check and index query as searchUser but returns the index response
     * unchanged. Nothing here rejects a non-positive maxResults; it is passed straight to the
     * index.
     */
    public IViewLuceneDao.IViewSearchResponse searchUpsUser(TopLevelCriteria topLevelCriteria, String memberId, int maxResults) throws CEException {
        checkIsSyncCompleted(memberId);

        try {
            return iViewDao.searchUsers(memberId, maxResults, topLevelCriteria);
        } catch (CommonDataStoreException e) {
            throw new CEException(Error_CE.Error_CE_4009, e);
        }
    }

    /**
     * Maps an index result to a Person marked as coming from IVIEW, with the login id as employee
     * id, the e-mail as work e-mail and the iView user id in a custom attribute. The office and
     * mobile phones are added in that order, as work and mobile entries, whatever their values.
     */
    private Person convertUserTypeToPerson(IViewLuceneDao.IViewSearchResult userType) {
        Person person  = new Person();
        person.setContactSrc(ContactSource.IVIEW.name());
        person.setFirstName(userType.getFirstName());
        person.setLastName(userType.getLastName());
        person.setEmployeeId(userType.getLoginID());

        //contacts
        person.addNetID(DirectoryConstants.NETID_CAT_EMAILADDRESS, DirectoryConstants.NETID_WORKEMAIL, userType.getEmail(), true);

        //phones
        setContactPhoneData(person, userType.getTelephoneOffice(), "work");
        setContactPhoneData(person, userType.getTelephoneMobile(), "mobile");

        //custom attribute
        person.setScopiaUserId(userType.getUserId());

        return person;
    }

    /**
     * Searches terminals live through the proxy, not the local index, and without a sync check.
     * Each terminal becomes a Person, and a DirectoryException from the helper becomes
     * Error_CE_4009.
     */
    public List<Person> searchTerminal(TopLevelCriteria topLevelCriteria, String memberId, int maxResults) throws CEException  {
        try {
            return searchTerminalInIView(topLevelCriteria, memberId, maxResults).getTerminals().stream().map(this::convertTerminalToPerson).collect(Collectors.toList());
        } catch (DirectoryException e) {
            throw new CEException(Error_CE.Error_CE_4009, e);
        }
    }

    /**
     * Runs the same live terminal search, but maps each terminal to the index's result type and
     * keeps the count iView reports alongside the list.
     */
    public IViewLuceneDao.IViewSearchResponse searchTerminalIViewOnly(TopLevelCriteria topLevelCriteria, String memberId, int maxResults) throws CEException  {
        try {
            GetTerminalResponseElement response = searchTerminalInIView(topLevelCriteria, memberId, maxResults);
            return new IViewLuceneDao.IViewSearchResponse(response.getTerminals().stream().map(this::convertTerminalToIViewSearchResult).collect(Collectors.toList()), response.getCount());
        } catch (DirectoryException e) {
            throw new CEException(Error_CE.Error_CE_4009, e);
        }
    }

    /**
     * The terminal id becomes the contact identifier and the terminal name the first name. A
     * single phone entry holds the description as label, the protocol value as type (empty when
     * the protocol is null) and the number from getTerminalNumber, which may be null.
     */
    private Person convertTerminalToPerson(TerminalType terminalType) {
        Person person  = new Person();
        person.setContactSrc(ContactSource.IVIEW.name());
        person.setContactIdentifier(terminalType.getTerminalId());
        person.setIViewTerminal(true);

        person.setFirstName(terminalType.getTerminalName());

        //phones
        ContactPhoneData cpd = new ContactPhoneData();
        cpd.setLabel1(terminalType.getDescription());
        String phoneNumber = getTerminalNumber(terminalType);
        cpd.setType(terminalType.getProtocol() != null ? terminalType.getProtocol().value() : "");
        cpd.setPhoneNumber(phoneNumber);
        person.setContactPhoneData(Collections.singletonList(cpd));
        return person;
    }

    /**
     * Holds the same data as convertTerminalToPerson in the index's result type, tagged TERMINAL,
     * so terminal results fit the same response type as user results.
     */
    private IViewLuceneDao.IViewSearchResult convertTerminalToIViewSearchResult(TerminalType terminalType) {
        IViewLuceneDao.IViewSearchResult terminal  = new IViewLuceneDao.IViewSearchResult();
        terminal.setType(IViewLuceneDao.IViewSearchResult.IViewSearchResultType.TERMINAL);

        terminal.setTerminalId(terminalType.getTerminalId());

        terminal.setName(terminalType.getTerminalName());
        terminal.setDescription(terminalType.getDescription());
        terminal.setNumber(getTerminalNumber(terminalType));
        terminal.setProtocol(terminalType.getProtocol() != null ? terminalType.getProtocol().value() : "");
        return terminal;
    }

    /**
     * Reads the user with its rooms from the history datastore, then fills in delegate names from
     * the local index. A store failure in either step is logged and wrapped in CEException.
     */
    public UpsUserType searchUserWithVR(String memberId, String iViewUserId) throws CEException {
        try {
            UpsUserType upsUserType = historyDatastore.searchUserById(memberId, iViewUserId);
            initDelegatedUserNames(upsUserType);
            return upsUserType;
        } catch (CommonDataStoreException e) {
            LOGGER.error("Search iView user error", e);
            throw new CEException("Search iView user error", e);
        }
    }

	/**
	 * Queries the index for each delegate by member id and user id. A found user supplies first
	 * name, last name and a display name joined with a space, so X and Y give "X Y". A delegate
	 * not found keeps the values it already had.
	 */
	private void initDelegatedUserNames(UpsUserType upsUserType) throws CommonDataStoreException {
        for (UpsUserType.DelegatedUser delegatedUser : upsUserType.getDelegatedUsers()) {
            IViewLuceneDao.IViewSearchResult iViewSearchResult = iViewDao.searchUserByMemberIdAndUserId(upsUserType.getMemberId(), delegatedUser.getUserId());
            if(iViewSearchResult != null) {
                delegatedUser.setDisplayName(iViewSearchResult.getFirstName() + " " + iViewSearchResult.getLastName());
                delegatedUser.setFirstName(iViewSearchResult.getFirstName());
                delegatedUser.setLastName(iViewSearchResult.getLastName());
            }
        }
	}

	/**
	 * Fetches terminals for one id straight from the proxy and returns iView's list, which may be
	 * empty. Proxy errors are wrapped with their own message rather than an error code.
	 */
	public List<TerminalType> searchTerminalById(String memberId, String id) throws CEException {
        GetTerminalRequestElement requestElement = new GetTerminalRequestElement();
        requestElement.setMemberId(memberId);
        requestElement.getTerminalIds().add(id);
        try {
            return iViewXMLProxyAPI.getTerminal(requestElement).getTerminals();
        } catch (IViewException e) {
            throw new CEException(e.getMessage(), e);
        }
    }

    /**
     * Only the first OR criterion named TerminalId with a non-empty value shapes the request,
     * supplying both the name-or-number filter and the result limit. With no such criterion, or
     * null criteria, a request carrying only the member id is sent, so maxResults is not applied.
     * IViewException is logged and rethrown as DirectoryException.
     */
    private GetTerminalResponseElement searchTerminalInIView(TopLevelCriteria topLevelCriteria, String memberId, int maxResults) throws DirectoryException {
        GetTerminalRequestElement requestElement = null;
        if(topLevelCriteria != null && !CommonUtils.isCollectionNullOrEmpty(topLevelCriteria.getOrCriteriaList())) {
            for (SearchCriteria searchCriteria : topLevelCriteria.getOrCriteriaList()) {
                if("TerminalId".equals(searchCriteria.getAttributeName())
                        && !CommonUtils.isStringNullOrEmpty(searchCriteria.getAttributeValue())) {

                    requestElement = buildTerminalRequest(searchCriteria.getAttributeValue(), memberId, maxResults);

                    break;
                }
            }
        }

        if(requestElement  == null) {
            requestElement = new GetTerminalRequestElement();
            requestElement.setMemberId(memberId);
        }

        try {
            return iViewXMLProxyAPI.getTerminal(requestElement);
        } catch (IViewException e) {
            LOGGER.logException(e, "Unable to perform terminal search request on iView", e.getMessage());
            throw new DirectoryException(e.getMessage(), e);
        }
    }


    /**
     * An attribute value of "*" sets no name-or-number filter, and a limit is set only for a
     * positive maxResults. For example, "*" with 20 asks for at most 20 of the member's terminals,
     * while "abc" with 0 filters on "abc" with no limit.
     */
    private GetTerminalRequestElement buildTerminalRequest(String attributeValue, String memberId, int maxResults) {

        GetTerminalRequestElement requestElement = new GetTerminalRequestElement();
        requestElement.setMemberId(memberId);

        if (!"*".equals(attributeValue)) {
            requestElement.setNameOrNumber(attributeValue);
        }

        if (maxResults > 0) {
            requestElement.setLength(BigInteger.valueOf(maxResults));
        }

        return requestElement;
    }

    /**
     * A last timestamp of -1 for the member is taken as no finished sync and raises ERROR_CE_4030,
     * as does a store failure while reading it; any other value lets the search continue.
     */
    private void checkIsSyncCompleted(String memberId) throws CEException {
        try {
            if(iViewDao.getLastTimestamp(memberId) == -1){
                throw new CEException(Error_CE.ERROR_CE_4030, "No timestamp in DB for " + memberId);
            }
        } catch (CommonDataStoreException e) {
            throw new CEException(Error_CE.ERROR_CE_4030, e);
        }
    }

    /**
     * Appends one entry, so successive calls add phones in call order rather than replacing
     * earlier ones.
     */
    private void setContactPhoneData(Person person, String phoneNumber, String type) {
        getContactPhoneDataList(person).add(new ContactPhoneData(phoneNumber, type));
    }

    /**
     * Returns the list from getContactPhoneData, first setting a new ArrayList on the person when
     * that list is null or empty, so setContactPhoneData always has a list to append to.
     */
    private List<ContactPhoneData> getContactPhoneDataList(Person person) {
        List<ContactPhoneData> contactPhoneDataList = person.getContactPhoneData();
        if (CommonUtils.isCollectionNullOrEmpty(contactPhoneDataList)) {
            contactPhoneDataList = new ArrayList<ContactPhoneData>();
            person.setContactPhoneData(contactPhoneDataList);
        }
        return contactPhoneDataList;
    }
}
