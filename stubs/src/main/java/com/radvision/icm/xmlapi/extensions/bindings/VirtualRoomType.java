/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView XML view types).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class VirtualRoomType {

    protected List<AttendeeType> attendees;
    protected Boolean moderatorPinUpdateRequired;
    protected byte[] accessPIN;
    protected RecordingStreamingPolicyType allowStreaming;
    protected Boolean protectMeetingWithParticipantId;
    protected String memberId;
    protected byte[] moderatorPIN;
    protected String number;
    protected PriorityType priority;
    protected String servicePrefix;
    protected String serviceTemplateId;
    protected StreamingStatusType streamingStatus;
    protected String userId;
    protected AdvancedPropertiesType advancedProperties;
    protected Boolean allowKnocking;
    protected RecordingStreamingPolicyType allowRecording;
    protected Boolean autoExtend;
    protected Boolean blockDialIn;
    @javax.xml.bind.annotation.XmlElement(name = "default")
    protected Boolean _default;
    protected String description;
    protected Integer maxParticipants;
    protected String name;
    protected Boolean oneTimePINRequired;
    @javax.xml.bind.annotation.XmlElement(name = "public")
    protected Boolean _public;
    protected Boolean allowInstantMeeting;
    protected String userFirstName;
    protected String userLastName;
    protected Boolean disabledDueToOwnerNoUCLicense;
    protected Boolean disabledDueToSMInRestrictedMode;
    protected Boolean protectMeeting;
    protected ReservedPortsType reservedPorts;
    protected String virtualRoomId;
    protected Boolean waitingRoom;
    protected String voicePromptLanguage;
    protected String invitationLanguage;
    protected DialInNumberType dialInNumberInfo;
    protected Boolean fixedMeetingType;
    protected Integer maxPlayToneNumber;
    protected Integer maxPlayNameNumber;
    protected String entryAnnouncement;
    protected String exitAnnouncement;
    protected Integer maxRoomParticipants;
    protected AllowPresentPolicyType allowPresentPolicy;
    protected Boolean terminateMeetingWhenModeratorLeft;

    /** The live list of attendees (never null). */
    public List<AttendeeType> getAttendees() {
        if (attendees == null) {
            attendees = new ArrayList<AttendeeType>();
        }
        return attendees;
    }

    public Boolean isModeratorPinUpdateRequired() {
        return moderatorPinUpdateRequired;
    }

    public byte[] getAccessPIN() {
        return accessPIN;
    }

    public RecordingStreamingPolicyType getAllowStreaming() {
        return allowStreaming;
    }

    public Boolean isProtectMeetingWithParticipantId() {
        return protectMeetingWithParticipantId;
    }

    public String getMemberId() {
        return memberId;
    }

    public byte[] getModeratorPIN() {
        return moderatorPIN;
    }

    public String getNumber() {
        return number;
    }

    public PriorityType getPriority() {
        return priority;
    }

    public String getServicePrefix() {
        return servicePrefix;
    }

    public String getServiceTemplateId() {
        return serviceTemplateId;
    }

    public StreamingStatusType getStreamingStatus() {
        return streamingStatus;
    }

    public String getUserId() {
        return userId;
    }

    public AdvancedPropertiesType getAdvancedProperties() {
        return advancedProperties;
    }

    public Boolean isAllowKnocking() {
        return allowKnocking;
    }

    public RecordingStreamingPolicyType getAllowRecording() {
        return allowRecording;
    }

    public Boolean isAutoExtend() {
        return autoExtend;
    }

    public Boolean isBlockDialIn() {
        return blockDialIn;
    }

    public Boolean isDefault() {
        return _default;
    }

    public String getDescription() {
        return description;
    }

    public Integer getMaxParticipants() {
        return maxParticipants;
    }

    public String getName() {
        return name;
    }

    public Boolean isOneTimePINRequired() {
        return oneTimePINRequired;
    }

    public Boolean isPublic() {
        return _public;
    }

    public Boolean isAllowInstantMeeting() {
        return allowInstantMeeting;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public Boolean isDisabledDueToOwnerNoUCLicense() {
        return disabledDueToOwnerNoUCLicense;
    }

    public Boolean isDisabledDueToSMInRestrictedMode() {
        return disabledDueToSMInRestrictedMode;
    }

    public Boolean isProtectMeeting() {
        return protectMeeting;
    }

    public ReservedPortsType getReservedPorts() {
        return reservedPorts;
    }

    public String getVirtualRoomId() {
        return virtualRoomId;
    }

    public Boolean isWaitingRoom() {
        return waitingRoom;
    }

    public String getVoicePromptLanguage() {
        return voicePromptLanguage;
    }

    public String getInvitationLanguage() {
        return invitationLanguage;
    }

    public DialInNumberType getDialInNumberInfo() {
        return dialInNumberInfo;
    }

    public Boolean isFixedMeetingType() {
        return fixedMeetingType;
    }

    public boolean isSetFixedMeetingType() {
        return fixedMeetingType != null;
    }

    public Integer getMaxPlayToneNumber() {
        return maxPlayToneNumber;
    }

    public Integer getMaxPlayNameNumber() {
        return maxPlayNameNumber;
    }

    public String getEntryAnnouncement() {
        return entryAnnouncement;
    }

    public String getExitAnnouncement() {
        return exitAnnouncement;
    }

    public Integer getMaxRoomParticipants() {
        return maxRoomParticipants;
    }

    public AllowPresentPolicyType getAllowPresentPolicy() {
        return allowPresentPolicy;
    }

    public Boolean isTerminateMeetingWhenModeratorLeft() {
        return terminateMeetingWhenModeratorLeft;
    }


    public void setAccessPIN(byte[] value) {
        this.accessPIN = value;
    }

    public void setAdvancedProperties(AdvancedPropertiesType value) {
        this.advancedProperties = value;
    }

    public void setAllowInstantMeeting(Boolean value) {
        this.allowInstantMeeting = value;
    }

    public void setAllowKnocking(Boolean value) {
        this.allowKnocking = value;
    }

    public void setAllowPresentPolicy(AllowPresentPolicyType value) {
        this.allowPresentPolicy = value;
    }

    public void setAllowRecording(RecordingStreamingPolicyType value) {
        this.allowRecording = value;
    }

    public void setDefault(Boolean value) {
        this._default = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setDialInNumberInfo(DialInNumberType value) {
        this.dialInNumberInfo = value;
    }

    public void setEntryAnnouncement(String value) {
        this.entryAnnouncement = value;
    }

    public void setExitAnnouncement(String value) {
        this.exitAnnouncement = value;
    }

    public void setInvitationLanguage(String value) {
        this.invitationLanguage = value;
    }

    public void setMaxPlayNameNumber(Integer value) {
        this.maxPlayNameNumber = value;
    }

    public void setMaxPlayToneNumber(Integer value) {
        this.maxPlayToneNumber = value;
    }

    public void setModeratorPIN(byte[] value) {
        this.moderatorPIN = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setOneTimePINRequired(Boolean value) {
        this.oneTimePINRequired = value;
    }

    public void setPriority(PriorityType value) {
        this.priority = value;
    }

    public void setProtectMeeting(Boolean value) {
        this.protectMeeting = value;
    }

    public void setProtectMeetingWithParticipantId(Boolean value) {
        this.protectMeetingWithParticipantId = value;
    }

    public void setServiceTemplateId(String value) {
        this.serviceTemplateId = value;
    }

    public void setTerminateMeetingWhenModeratorLeft(Boolean value) {
        this.terminateMeetingWhenModeratorLeft = value;
    }

    public void setVoicePromptLanguage(String value) {
        this.voicePromptLanguage = value;
    }

    public void setWaitingRoom(Boolean value) {
        this.waitingRoom = value;
    }
}
