/*
 * Holds one user's account details, conference permissions and defaults as a serializable object.
 * It is built either empty, through the no-argument constructor and setters, or copied from a
 * UserType by the converting constructor. That constructor copies plain fields directly and maps
 * the two recording and streaming policies across enum types by constant name. It also wraps each
 * virtual room, meeting service, user group and the proposition in the matching Xml type.
 * Language, SIP, portal and dial-in settings are not read from UserType, so callers fill them in
 * with setters afterwards.
 */
package com.jaltatia.acs.ivew.service;

import com.jaltatia.acs.services.xml.bindings.InvitationLanguageXmlType;
import com.jaltatia.acs.services.xml.bindings.MeetingServiceXmlType;
import com.jaltatia.acs.services.xml.bindings.PreferredDialInDescription;
import com.jaltatia.acs.services.xml.bindings.PropositionalVirtualRoomXmlType;
import com.jaltatia.acs.services.xml.bindings.RecordingStreamingPolicyXmlType;
import com.jaltatia.acs.services.xml.bindings.UserGroupXmlType;
import com.jaltatia.acs.services.xml.bindings.VirtualRoomXmlType;
import com.jaltatia.acs.services.xml.bindings.VoicePromptLanguageXmlType;
import com.radvision.icm.xmlapi.extensions.bindings.DelegatedUserType;
import com.radvision.icm.xmlapi.extensions.bindings.MeetingServiceType;
import com.radvision.icm.xmlapi.extensions.bindings.RecordingStreamingPolicyType;
import com.radvision.icm.xmlapi.extensions.bindings.UserGroupType;
import com.radvision.icm.xmlapi.extensions.bindings.UserType;
import com.radvision.icm.xmlapi.extensions.bindings.VirtualRoomType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Because the class is Serializable, writing an instance out needs every non-null field value,
 * including list elements and the nested Xml wrappers, to be serializable as well.
 */
public class UpsUserType implements Serializable {

    /**
     * Fixed at 1, so streams written by an earlier build of this class still load. Changing it
     * makes those stored instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * After the converting constructor this is never null, because a null source value is replaced
     * by the literal "999". The no-argument constructor leaves it null.
     */
    protected String memberId;
    protected String userId;
    protected String firstName;
    protected String lastName;
    protected String loginID;
    /**
     * Kept as the same array reference that was passed in or read from the source. Writes through
     * the getter's result or the caller's array therefore change this object too.
     */
    protected byte[] password;
    protected String telephoneOffice;
    protected String telephoneMobile;
    protected String eMail;
    protected String timeZoneId;
    protected String defaultTerminalId;
    protected String locationId;
    protected String defaultMeetingTypeId;
    protected String defaultVirtualRoomId;
    /**
     * Boxed so that null can mean "not set"; isSetMaxBandwidth relies on that.
     */
    protected Integer maxBandwidth;
    protected String recordingProfileId;
    protected boolean viewAllMeetingsByUserPortal;
    protected String userProfileId;
    protected boolean schedulable;
    protected boolean reservable;
    /**
     * Stays null when the source UserType has no streaming policy, because the constructor only
     * converts non-null values.
     */
    protected RecordingStreamingPolicyXmlType allowStreaming;
    protected RecordingStreamingPolicyXmlType allowRecording;
    /**
     * Has no initializer, unlike meetingServices and userGroups. It is null after the no-argument
     * constructor until getVirtualRooms or setVirtualRooms runs.
     */
    protected List<VirtualRoomXmlType> virtualRooms;
    protected PropositionalVirtualRoomXmlType proposition;
    /**
     * Created eagerly and has no setter. Callers change it by mutating the list that
     * getMeetingServices returns.
     */
    protected List<MeetingServiceXmlType> meetingServices = new ArrayList<MeetingServiceXmlType>();
    protected List<UserGroupXmlType> userGroups = new ArrayList<UserGroupXmlType>();
    protected boolean allowModerateWithoutPin;
    protected boolean namedUser;
    protected boolean allowUseOthersVirtualroom;
    protected boolean localUser;
    private boolean canScheduleEventConference;
    private String voicePromptLanguage;
    /**
     * This field and the fields down to availableDialInLocations, except allowRandomMeetingID, are
     * never touched by the UserType constructor. After conversion they stay null until their
     * setters are called.
     */
    private String defaultVoicePromptLanguage;
    private List<VoicePromptLanguageXmlType> availableVoicePromptLanguages;
    private String conferenceFactoryURI;
    private String defaultSIPDomain;
    private String conferencePortalURI;
    private String defaultInvitationLanguage;
    private List<InvitationLanguageXmlType> availableInvitationLanguages;
    /**
     * Boxed, so it is null after the no-argument constructor, and a caller that unboxes it to
     * boolean then gets a NullPointerException.
     */
    private Boolean allowRandomMeetingID;
    private List<PreferredDialInDescription> availableDialInLocations;

    private Boolean canReserveMeetingsFromOutlookPlugin;
    private String participantId;
    /**
     * Starts as an empty list. It is only replaced through setDelegatedUsers, which stores a copy,
     * so outside code never holds this exact list.
     */
    private List<DelegatedUser> delegatedUsers = new ArrayList<DelegatedUser>();

    /**
     * Minimal description of a delegated user. The converting constructor fills only userId;
     * displayName, firstName and lastName stay null unless set later.
     */
    public static class DelegatedUser implements Serializable {

        private String userId;
        private String displayName;
        private String firstName;
        private String lastName;

        public DelegatedUser() {
        }

        public DelegatedUser(String userId, String displayName) {
            this.userId = userId;
            this.displayName = displayName;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }
    }


    /**
     * Requires a non-null userType. Its getVirtualRooms, getMeetingServices, getUserGroups and
     * getDelegatedUsers results are iterated directly, so each must be non-null for construction
     * to finish.
     */
    public UpsUserType(UserType userType) {
        // Substitutes "999" for a missing member id, so isSetMemberId is true for every converted
        // object.
        this.memberId = userType.getMemberId() != null ? userType.getMemberId() : "999";
        this.userId = userType.getUserId();
        this.firstName = userType.getFirstName();
        this.lastName = userType.getLastName();
        this.loginID = userType.getLoginID();
        this.password = userType.getPassword();
        this.participantId =userType.getParticipantId();
        this.telephoneOffice = userType.getTelephoneOffice();
        this.telephoneMobile = userType.getTelephoneMobile();
        this.eMail = userType.getEMail();
        this.timeZoneId = userType.getTimeZoneId();
        this.defaultTerminalId = userType.getDefaultTerminalId();
        this.locationId = userType.getLocationId();
        this.defaultMeetingTypeId = userType.getDefaultMeetingTypeId();
        this.defaultVirtualRoomId = userType.getDefaultVirtualRoomId();
        this.maxBandwidth = userType.getMaxBandwidth();
        this.recordingProfileId = userType.getRecordingProfileId();
        this.viewAllMeetingsByUserPortal = userType.isViewAllMeetingsByUserPortal();
        this.userProfileId = userType.getUserProfileId();
        this.schedulable = userType.isSchedulable();
        this.reservable = userType.isReservable();

        // The two policy enums are separate types. Conversion looks up the Xml constant with the
        // same name, and Enum.valueOf throws IllegalArgumentException if the Xml type lacks a
        // constant of that name.
        RecordingStreamingPolicyType allowStreaming = userType.getAllowStreaming();
        if (allowStreaming != null) {
            this.allowStreaming = RecordingStreamingPolicyXmlType.valueOf(allowStreaming.name());
        }
        RecordingStreamingPolicyType allowRecording = userType.getAllowRecording();
        if (allowRecording != null) {
            this.allowRecording = RecordingStreamingPolicyXmlType.valueOf(allowRecording.name());
        }
        // A fresh list is created even when the source has no rooms. An empty source yields an
        // empty, non-null list, and isSetVirtualRooms reports false for it.
        this.virtualRooms = new ArrayList<VirtualRoomXmlType>();
        for (VirtualRoomType virtualRoomType : userType.getVirtualRooms()) {
            this.virtualRooms.add(new VirtualRoomXmlType(virtualRoomType));
        }

        // The wrapper is created without a null check. A converted object's proposition is
        // therefore never null, and isSetProposition reports true whatever the source held.
        this.proposition = new PropositionalVirtualRoomXmlType(userType.getProposition());
        // Appends to the lists created at field declaration. Constructing from a UserType with two
        // meeting services gives a list of exactly two wrappers.
        for (MeetingServiceType meetingServiceType : userType.getMeetingServices()) {
            meetingServices.add(new MeetingServiceXmlType(meetingServiceType));
        }
        for (UserGroupType userGroupType : userType.getUserGroups()) {
            userGroups.add(new UserGroupXmlType(userGroupType));
        }
        this.allowModerateWithoutPin = userType.isAllowModerateWithoutPin();
        this.namedUser = userType.isNamedUser();
        this.allowUseOthersVirtualroom = userType.isAllowUseOthersVirtualroom();
        this.localUser = userType.isLocalUser();
        // canScheduleEventConference and the fields that follow are private, unlike the protected
        // fields above, so subclasses reach them only through the accessors.
        this.canScheduleEventConference = userType.isCanScheduleEventConference();
        this.voicePromptLanguage = userType.getVoicePromptLanguage();
        this.allowRandomMeetingID = userType.isAllowRandomMeetingID();
        // The source flag is named isAllowOutlookPlugin but lands in
        // canReserveMeetingsFromOutlookPlugin.
        this.canReserveMeetingsFromOutlookPlugin = userType.isAllowOutlookPlugin();
        // Only the user id is carried over; the display name is passed as null and the first and
        // last names are left unset.
        for(DelegatedUserType delegatedUser : userType.getDelegatedUsers()) {
            this.delegatedUsers.add(new DelegatedUser(delegatedUser.getUserId(), null));
        }
    }

    /**
     * Leaves every reference field null except meetingServices, userGroups and delegatedUsers,
     * which start empty, and every boolean false. memberId is not defaulted here.
     */
    public UpsUserType() { }

    /**
     * Returns a new list each call. Removing an entry from it leaves this object's list unchanged,
     * but the DelegatedUser elements are shared, so editing one changes the stored entry.
     */
    public List<DelegatedUser> getDelegatedUsers() {
        return new ArrayList<DelegatedUser>(delegatedUsers);
    }

    /**
     * Copies the given list, so later changes to the caller's list do not affect this object. A
     * null argument throws NullPointerException from the ArrayList copy constructor.
     */
    public void setDelegatedUsers(List<DelegatedUser> delegatedUsers) {
        this.delegatedUsers = new ArrayList<DelegatedUser>(delegatedUsers);
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    /**
     * May return null when the value was never set, because the field is a boxed Boolean.
     */
    public Boolean getCanReserveMeetingsFromOutlookPlugin() {
        return canReserveMeetingsFromOutlookPlugin;
    }

    public void setCanReserveMeetingsFromOutlookPlugin(Boolean canReserveMeetingsFromOutlookPlugin) {
        this.canReserveMeetingsFromOutlookPlugin = canReserveMeetingsFromOutlookPlugin;
    }

    public Boolean getAllowRandomMeetingID() {
        return allowRandomMeetingID;
    }

    public void setAllowRandomMeetingID(Boolean allowRandomMeetingID) {
        this.allowRandomMeetingID = allowRandomMeetingID;
    }

    public String getVoicePromptLanguage() {
        return voicePromptLanguage;
    }

    public void setVoicePromptLanguage(String voicePromptLanguage) {
        this.voicePromptLanguage = voicePromptLanguage;
    }
    public String getMemberId() {
        return memberId;
    }
    public void setMemberId(String value) {
        this.memberId = value;
    }
    /**
     * The isSet methods test only for null. An empty string still counts as set.
     */
    public boolean isSetMemberId() {
        return (this.memberId!= null);
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String value) {
        this.userId = value;
    }
    public boolean isSetUserId() {
        return (this.userId!= null);
    }
    public String getFirstName() {
        return firstName;
    }
    public void setFirstName(String value) {
        this.firstName = value;
    }
    public boolean isSetFirstName() {
        return (this.firstName!= null);
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String value) {
        this.lastName = value;
    }

    public boolean isSetLastName() {
        return (this.lastName!= null);
    }
    public String getLoginID() {
        return loginID;
    }
    public void setLoginID(String value) {
        this.loginID = value;
    }
    public boolean isSetLoginID() {
        return (this.loginID!= null);
    }
    /**
     * Returns the stored array itself rather than a copy.
     */
    public byte[] getPassword() {
        return password;
    }
    public void setPassword(byte[] value) {
        this.password = value;
    }
    public boolean isSetPassword() {
        return (this.password != null);
    }
   public String getTelephoneOffice() {
        return telephoneOffice;
    }
    public void setTelephoneOffice(String value) {
        this.telephoneOffice = value;
    }
    public boolean isSetTelephoneOffice() {
        return (this.telephoneOffice!= null);
    }
    public String getTelephoneMobile() {
        return telephoneMobile;
    }
    public void setTelephoneMobile(String value) {
        this.telephoneMobile = value;
    }
    public boolean isSetTelephoneMobile() {
        return (this.telephoneMobile!= null);
    }
    public String getEMail() {
        return eMail;
    }
    public void setEMail(String value) {
        this.eMail = value;
    }
    public boolean isSetEMail() {
        return (this.eMail!= null);
    }
    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String value) {
        this.timeZoneId = value;
    }

    public boolean isSetTimeZoneId() {
        return (this.timeZoneId!= null);
    }

    public String getDefaultTerminalId() {
        return defaultTerminalId;
    }

    public void setDefaultTerminalId(String value) {
        this.defaultTerminalId = value;
    }

    public boolean isSetDefaultTerminalId() {
        return (this.defaultTerminalId!= null);
    }

    public String getLocationId() {
        return locationId;
    }
    public void setLocationId(String value) {
        this.locationId = value;
    }
    public boolean isSetLocationId() {
        return (this.locationId!= null);
    }

    public String getDefaultMeetingTypeId() {
        return defaultMeetingTypeId;
    }

    public void setDefaultMeetingTypeId(String value) {
        this.defaultMeetingTypeId = value;
    }

    public boolean isSetDefaultMeetingTypeId() {
        return (this.defaultMeetingTypeId!= null);
    }

    public String getDefaultVirtualRoomId() {
        return defaultVirtualRoomId;
    }
    public void setDefaultVirtualRoomId(String value) {
       this.defaultVirtualRoomId = value;
     }
    public boolean isSetDefaultVirtualRoomId() {
        return (this.defaultVirtualRoomId!= null);
    }

    public Integer getMaxBandwidth() {
        return maxBandwidth;
    }

    public void setMaxBandwidth(Integer value) {
        this.maxBandwidth = value;
    }

    public boolean isSetMaxBandwidth() {
        return (this.maxBandwidth != null);
    }

    public String getRecordingProfileId() {
        return recordingProfileId;
    }

    public void setRecordingProfileId(String value) {
        this.recordingProfileId = value;
    }

    public boolean isSetRecordingProfileId() {
        return (this.recordingProfileId!= null);
    }

    /**
     * Primitive flags have no isSet method. false is returned both when the flag was explicitly
     * cleared and when it was never assigned.
     */
    public boolean isViewAllMeetingsByUserPortal() {
        return viewAllMeetingsByUserPortal;
    }

    public void setViewAllMeetingsByUserPortal(boolean value) {
        this.viewAllMeetingsByUserPortal = value;
    }

    public String getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(String value) {
        this.userProfileId = value;
    }

    public boolean isSetUserProfileId() {
        return (this.userProfileId!= null);
    }

    public boolean isSchedulable() {
        return schedulable;
    }

    public void setSchedulable(boolean value) {
        this.schedulable = value;
    }

    public boolean isReservable() {
        return reservable;
    }

    public void setReservable(boolean value) {
        this.reservable = value;
    }

    public RecordingStreamingPolicyXmlType getAllowStreaming() {
        return allowStreaming;
    }

    public void setAllowStreaming(RecordingStreamingPolicyXmlType value) {
        this.allowStreaming = value;
    }

    public boolean isSetAllowStreaming() {
        return (this.allowStreaming != null);
    }

    public RecordingStreamingPolicyXmlType getAllowRecording() {
        return allowRecording;
    }

    public void setAllowRecording(RecordingStreamingPolicyXmlType value) {
        this.allowRecording = value;
    }

    public boolean isSetAllowRecording() {
        return (this.allowRecording != null);
    }

    /**
     * Lazily installs an empty list after the no-argument constructor or unsetVirtualRooms.
     * Returns the live list, so adding to the result changes this object; unlike
     * getDelegatedUsers, no copy is made.
     */
    public List<VirtualRoomXmlType> getVirtualRooms() {
        if (virtualRooms == null) {
            virtualRooms = new ArrayList<VirtualRoomXmlType>();
        }
        return this.virtualRooms;
    }
    /**
     * Stores the caller's list reference without copying. Passing null has the same effect as
     * unsetVirtualRooms.
     */
    public void setVirtualRooms(List<VirtualRoomXmlType> virtualRooms) {
        this.virtualRooms = virtualRooms;
     }

    /**
     * Both null and empty count as unset. A list holding one room gives true; an empty list gives
     * false.
     */
    public boolean isSetVirtualRooms() {
        return ((this.virtualRooms != null)&&(!this.virtualRooms.isEmpty()));
    }

    /**
     * After this, the next getVirtualRooms call creates a new empty list, so isSetVirtualRooms
     * stays false until an element is added.
     */
    public void unsetVirtualRooms() {
        this.virtualRooms = null;
    }

    public PropositionalVirtualRoomXmlType getProposition() {
        return proposition;
    }

    public void setProposition(PropositionalVirtualRoomXmlType value) {
        this.proposition = value;
    }

    public boolean isSetProposition() {
        return (this.proposition!= null);
    }

    /**
     * There is no setter, so this live list is the only way to add or remove services. After
     * unsetMeetingServices the next call recreates an empty list.
     */
    public List<MeetingServiceXmlType> getMeetingServices() {
        if (meetingServices == null) {
            meetingServices = new ArrayList<MeetingServiceXmlType>();
        }
        return this.meetingServices;
    }

    public boolean isSetMeetingServices() {
        return ((this.meetingServices != null)&&(!this.meetingServices.isEmpty()));
    }

    /**
     * Clearing to null and re-reading gives an empty list, not the previous contents.
     */
    public void unsetMeetingServices() {
        this.meetingServices = null;
    }

    /**
     * Live list, as with getMeetingServices. Changes made through the result are stored directly
     * and there is no setter.
     */
    public List<UserGroupXmlType> getUserGroups() {
        if (userGroups == null) {
            userGroups = new ArrayList<UserGroupXmlType>();
        }
        return this.userGroups;
    }

    public boolean isSetUserGroups() {
        return ((this.userGroups != null)&&(!this.userGroups.isEmpty()));
    }

    public void unsetUserGroups() {
        this.userGroups = null;
    }

    public boolean isAllowModerateWithoutPin() {
        return allowModerateWithoutPin;
    }

    public void setAllowModerateWithoutPin(boolean value) {
        this.allowModerateWithoutPin = value;
    }

    public boolean isNamedUser() {
        return namedUser;
    }

    public void setNamedUser(boolean value) {
        this.namedUser = value;
    }

    public boolean isAllowUseOthersVirtualroom() {
        return allowUseOthersVirtualroom;
    }

    public void setAllowUseOthersVirtualroom(boolean value) {
        this.allowUseOthersVirtualroom = value;
    }

    public boolean isLocalUser() {
          return localUser;
    }

    public void setLocalUser(boolean value) {
       this.localUser = value;
    }

    /**
     * Uses the get prefix rather than is, unlike the other primitive boolean accessors.
     */
    public boolean getCanScheduleEventConference() {
        return canScheduleEventConference;
    }

    public void setCanScheduleEventConference(boolean canScheduleEventConference) {
        this.canScheduleEventConference = canScheduleEventConference;
    }

    /**
     * Unlike the list getters above, this does no lazy creation. It returns null until a list is
     * set, and a converted object never has one set.
     */
    public List<VoicePromptLanguageXmlType> getAvailableVoicePromptLanguages() {
        return availableVoicePromptLanguages;
    }

    public void setAvailableVoicePromptLanguages(
            List<VoicePromptLanguageXmlType> availableVoicePromptLanguages) {
        // Stores the reference as given, so later changes to the caller's list show through this
        // object.
        this.availableVoicePromptLanguages = availableVoicePromptLanguages;
    }

    public String getConferenceFactoryURI() {
        return conferenceFactoryURI;
    }

    public void setConferenceFactoryURI(String conferenceFactoryURI) {
        this.conferenceFactoryURI = conferenceFactoryURI;
    }

    public String getDefaultSIPDomain() {
        return defaultSIPDomain;
    }

    public void setDefaultSIPDomain(String defaultSIPDomain) {
        this.defaultSIPDomain = defaultSIPDomain;
    }

    public String getConferencePortalURI() {
        return conferencePortalURI;
    }

    public void setConferencePortalURI(String conferencePortalURI) {
        this.conferencePortalURI = conferencePortalURI;
    }
    public String getDefaultVoicePromptLanguage() {
        return defaultVoicePromptLanguage;
    }
    public void setDefaultVoicePromptLanguage(String defaultVoicePromptLanguage) {
        this.defaultVoicePromptLanguage = defaultVoicePromptLanguage;
    }
    public String getDefaultInvitationLanguage() {
        return defaultInvitationLanguage;
    }
    public void setDefaultInvitationLanguage(String defaultInvitationLanguage) {
        this.defaultInvitationLanguage = defaultInvitationLanguage;
    }
    /**
     * May return null, because the converting constructor does not fill this list.
     */
    public List<InvitationLanguageXmlType> getAvailableInvitationLanguages() {
        return availableInvitationLanguages;
    }
    public void setAvailableInvitationLanguages(List<InvitationLanguageXmlType> availableInvitationLanguages) {
        this.availableInvitationLanguages = availableInvitationLanguages;
    }

    /**
     * Leaves out password, participantId, allowRandomMeetingID,
     * canReserveMeetingsFromOutlookPlugin, delegatedUsers and availableDialInLocations. Null
     * fields print as the text null, inside quotes for string fields.
     */
    @Override
    public String toString() {
        return "UpsUserType{"
                + "memberId='" + memberId + '\''
               + ", userId='" + userId + '\''
               + ", firstName='" + firstName + '\''
               + ", lastName='" + lastName + '\''
               + ", loginID='" + loginID + '\''
               + ", telephoneOffice='" + telephoneOffice + '\''
               + ", telephoneMobile='" + telephoneMobile + '\''
               + ", eMail='" + eMail + '\''
               + ", timeZoneId='" + timeZoneId + '\''
               + ", defaultTerminalId='" + defaultTerminalId + '\''
               + ", locationId='" + locationId + '\''
               + ", defaultMeetingTypeId='" + defaultMeetingTypeId + '\''
               + ", defaultVirtualRoomId='" + defaultVirtualRoomId + '\''
               + ", maxBandwidth=" + maxBandwidth
               + ", recordingProfileId='" + recordingProfileId + '\''
               + ", viewAllMeetingsByUserPortal=" + viewAllMeetingsByUserPortal
               + ", userProfileId='" + userProfileId + '\''
               + ", schedulable=" + schedulable
               + ", reservable=" + reservable
               + ", allowStreaming=" + allowStreaming
               + ", allowRecording=" + allowRecording
               + ", virtualRooms=" + virtualRooms
               + ", proposition=" + proposition
               + ", meetingServices=" + meetingServices
               + ", userGroups=" + userGroups
               + ", allowModerateWithoutPin=" + allowModerateWithoutPin
               + ", namedUser=" + namedUser
               + ", allowUseOthersVirtualroom=" + allowUseOthersVirtualroom
               + ", localUser=" + localUser
               + ", canScheduleEventConference=" + canScheduleEventConference
               + ", voicePromptLanguage='" + voicePromptLanguage + '\''
               + ", defaultVoicePromptLanguage='" + defaultVoicePromptLanguage + '\''
               + ", availableVoicePromptLanguages=" + availableVoicePromptLanguages
               + ", conferenceFactoryURI='" + conferenceFactoryURI + '\''
               + ", defaultSIPDomain='" + defaultSIPDomain + '\''
               + ", conferencePortalURI='" + conferencePortalURI + '\''
               + ", defaultInvitationLanguage='" + defaultInvitationLanguage + '\''
               + ", availableInvitationLanguages=" + availableInvitationLanguages
               + '}';
    }

    /**
     * Stores the caller's list reference without copying. The value is not included in toString.
     */
    public void setAvailableDialInLocations(List<PreferredDialInDescription> availableDialInLocations) {
        this.availableDialInLocations = availableDialInLocations;
    }

    /**
     * Returns null unless the setter has been called, since neither constructor fills this list.
     */
    public List<PreferredDialInDescription> getAvailableDialInLocations() {
        return this.availableDialInLocations;
    }
}
