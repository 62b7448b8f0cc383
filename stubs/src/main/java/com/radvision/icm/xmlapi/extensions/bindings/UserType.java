/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView user views and search).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import java.util.ArrayList;
import java.util.List;

/**
 * Field-access JAXB bean for one iView user: identity, contact details, defaults, permission flags
 * and policies, plus lists of rooms, meeting services, groups and delegates; primitive flags read
 * false until set, other fields null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class UserType {
    protected String memberId;
    protected String userId;
    protected String firstName;
    protected String lastName;
    protected String loginID;
    protected byte[] password;
    protected String participantId;
    protected String telephoneOffice;
    protected String telephoneMobile;
    protected String eMail;
    protected String timeZoneId;
    protected String defaultTerminalId;
    protected String locationId;
    protected String defaultMeetingTypeId;
    protected String defaultVirtualRoomId;
    protected Integer maxBandwidth;
    protected String recordingProfileId;
    protected boolean viewAllMeetingsByUserPortal;
    protected String userProfileId;
    protected boolean schedulable;
    protected boolean reservable;
    protected RecordingStreamingPolicyType allowStreaming;
    protected RecordingStreamingPolicyType allowRecording;
    protected PropositionalVirtualRoomType proposition;
    protected boolean allowModerateWithoutPin;
    protected boolean namedUser;
    protected boolean allowUseOthersVirtualroom;
    protected boolean localUser;
    protected boolean canScheduleEventConference;
    protected String voicePromptLanguage;
    /**
     * Boxed, unlike the other flags, so null means never set; a caller that unboxes the
     * is-getter's null result gets a NullPointerException.
     */
    protected Boolean allowRandomMeetingID;
    protected Boolean allowOutlookPlugin;
    protected List<VirtualRoomType> virtualRooms;
    protected List<MeetingServiceType> meetingServices;
    protected List<UserGroupType> userGroups;
    protected List<DelegatedUserType> delegatedUsers;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String value) {
        this.memberId = value;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String value) {
        this.userId = value;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String value) {
        this.lastName = value;
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String value) {
        this.loginID = value;
    }

    /**
     * The getter hands back the stored array itself, so a caller that changes its bytes changes
     * this user's password.
     */
    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] value) {
        this.password = value;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String value) {
        this.participantId = value;
    }

    public String getTelephoneOffice() {
        return telephoneOffice;
    }

    public void setTelephoneOffice(String value) {
        this.telephoneOffice = value;
    }

    public String getTelephoneMobile() {
        return telephoneMobile;
    }

    public void setTelephoneMobile(String value) {
        this.telephoneMobile = value;
    }

    public String getEMail() {
        return eMail;
    }

    public void setEMail(String value) {
        this.eMail = value;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String value) {
        this.timeZoneId = value;
    }

    public String getDefaultTerminalId() {
        return defaultTerminalId;
    }

    public void setDefaultTerminalId(String value) {
        this.defaultTerminalId = value;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String value) {
        this.locationId = value;
    }

    public String getDefaultMeetingTypeId() {
        return defaultMeetingTypeId;
    }

    public void setDefaultMeetingTypeId(String value) {
        this.defaultMeetingTypeId = value;
    }

    public String getDefaultVirtualRoomId() {
        return defaultVirtualRoomId;
    }

    public void setDefaultVirtualRoomId(String value) {
        this.defaultVirtualRoomId = value;
    }

    public Integer getMaxBandwidth() {
        return maxBandwidth;
    }

    public void setMaxBandwidth(Integer value) {
        this.maxBandwidth = value;
    }

    public String getRecordingProfileId() {
        return recordingProfileId;
    }

    public void setRecordingProfileId(String value) {
        this.recordingProfileId = value;
    }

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

    public RecordingStreamingPolicyType getAllowStreaming() {
        return allowStreaming;
    }

    public void setAllowStreaming(RecordingStreamingPolicyType value) {
        this.allowStreaming = value;
    }

    public RecordingStreamingPolicyType getAllowRecording() {
        return allowRecording;
    }

    public void setAllowRecording(RecordingStreamingPolicyType value) {
        this.allowRecording = value;
    }

    public PropositionalVirtualRoomType getProposition() {
        return proposition;
    }

    public void setProposition(PropositionalVirtualRoomType value) {
        this.proposition = value;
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

    public boolean isCanScheduleEventConference() {
        return canScheduleEventConference;
    }

    public void setCanScheduleEventConference(boolean value) {
        this.canScheduleEventConference = value;
    }

    public String getVoicePromptLanguage() {
        return voicePromptLanguage;
    }

    public void setVoicePromptLanguage(String value) {
        this.voicePromptLanguage = value;
    }

    public Boolean isAllowRandomMeetingID() {
        return allowRandomMeetingID;
    }

    public void setAllowRandomMeetingID(Boolean value) {
        this.allowRandomMeetingID = value;
    }

    public Boolean isAllowOutlookPlugin() {
        return allowOutlookPlugin;
    }

    public void setAllowOutlookPlugin(Boolean value) {
        this.allowOutlookPlugin = value;
    }

    /** The live list (as JAXB bindings give it). */
    public List<VirtualRoomType> getVirtualRooms() {
        // A fresh bean holds no list until the first call, which creates an empty one; every later
        // call returns that same list, so additions through it persist.
        if (virtualRooms == null) {
            virtualRooms = new ArrayList<>();
        }
        return virtualRooms;
    }

    /** The live list (as JAXB bindings give it). */
    public List<MeetingServiceType> getMeetingServices() {
        if (meetingServices == null) {
            meetingServices = new ArrayList<>();
        }
        return meetingServices;
    }

    /** The live list (as JAXB bindings give it). */
    public List<UserGroupType> getUserGroups() {
        if (userGroups == null) {
            userGroups = new ArrayList<>();
        }
        return userGroups;
    }

    /** The live list (as JAXB bindings give it). */
    public List<DelegatedUserType> getDelegatedUsers() {
        if (delegatedUsers == null) {
            delegatedUsers = new ArrayList<>();
        }
        return delegatedUsers;
    }
}
