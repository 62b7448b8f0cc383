/*
 * Represents a virtual room as a JAXB-bound bean, adding room-level settings to the conference
 * fields inherited from AbstractConferenceXmlType. The converting constructor is the main way in.
 * It reads the room's settings from the extension binding VirtualRoomType, translates enums by
 * matching constant names and wraps nested objects in their XML counterparts. Everything else is
 * stored through the setters. The remaining members are plain accessors that keep whatever value
 * they are given.
 */
package com.jaltatia.acs.services.xml.bindings;

import com.radvision.icm.xmlapi.extensions.bindings.AttendeeType;
import com.radvision.icm.xmlapi.extensions.bindings.DialInNumberType;
import com.radvision.icm.xmlapi.extensions.bindings.VirtualRoomType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder names the child elements in writing order, from VirtualRoomId to InvitationLanguage.
 * JAXB binds the fields directly, so accessor names do not affect the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "virtualRoomType", propOrder = {
    "virtualRoomId",
    "name",
    "description",
    "publicValue",
    "defaultValue",
    "maxParticipants",
    "allowRecording",
    "allowKnocking",
    "allowInstantMeeting",
    "disabledDueToOwnerNoUCLicense",
    "disabledDueToSMInRestrictedMode",
    "protectMeeting",
    "voicePromptLanguage",
    "invitationLanguage"     
})
public class VirtualRoomXmlType extends AbstractConferenceXmlType implements Serializable {

	private static final long serialVersionUID = 1L;
	
    @XmlElement(name = "VirtualRoomId")
    protected String virtualRoomId;
    
    @XmlElement(name = "Name")
    protected String name;
    
    @XmlElement(name = "Description")
    protected String description;
    
    // The field cannot be called public, a Java keyword, so the element name restores Public, and
    // isPublic and setPublic keep that name outward. As with Default below, the false default
    // applies only when the element is present but empty.
    @XmlElement(name = "Public", defaultValue = "false")
    protected Boolean publicValue;
    
    @XmlElement(name = "Default", defaultValue = "false")
    protected Boolean defaultValue;
    
    @XmlElement(name = "MaxParticipants")
    protected Integer maxParticipants;
    
    // Kept apart from maxParticipants: the converting constructor fills each from its own source
    // getter, so the two can hold different numbers.
    protected Integer maxRoomParticipants;
    
    @XmlElement(name = "AllowRecording")
    protected RecordingStreamingPolicyXmlType allowRecording;
    
    @XmlElement(name = "AllowKnocking")
    protected Boolean allowKnocking;
    
    @XmlElement(name = "AllowInstantMeeting")
    protected Boolean allowInstantMeeting;
    
    @XmlElement(name = "DisabledDueToOwnerNoUCLicense")
    protected Boolean disabledDueToOwnerNoUCLicense;
    
    @XmlElement(name = "DisabledDueToSMInRestrictedMode")
    protected Boolean disabledDueToSMInRestrictedMode;
    
    @XmlElement(name = "ProtectMeeting")
    protected Boolean protectMeeting;
    
    @XmlElement(name = "VoicePromptLanguage")
    protected String voicePromptLanguage;
    
    @XmlElement(name = "InvitationLanguage")
    protected String invitationLanguage;
    
    // Holds only the location taken from the source's dial-in number info, not the whole info
    // object.
    protected String preferredDialInLocation;
	
	// Stays null after the no-argument constructor; the converting constructor always stores true
	// or false here.
	protected Boolean fixedMeetingType;
	
	protected Boolean protectMeetingWithParticipantId;
	
	protected Boolean moderatorPinUpdateRequired;
	
	// These four announcement settings are plain copies of the source values, with no default or
	// check.
	private Integer maxPlayToneNumber;
	private String entryAnnouncement;
	private Integer maxPlayNameNumber;
	private String exitAnnouncement;
	
	private AllowPresentPolicyXmlType allowPresentPolicy;
	
	// Starts at false, and the converting constructor overwrites it only with a non-null source
	// value, so it stays false unless a value is supplied.
	private Boolean terminateMeetingWhenModeratorLeft = false;
	
	public Boolean getTerminateMeetingWhenModeratorLeft() {
		return terminateMeetingWhenModeratorLeft;
	}

	public void setTerminateMeetingWhenModeratorLeft(
			Boolean terminateMeetingWhenModeratorLeft) {
		this.terminateMeetingWhenModeratorLeft = terminateMeetingWhenModeratorLeft;
	}

	public Boolean getProtectMeetingWithParticipantId() {
		return protectMeetingWithParticipantId;
	}

	public void setProtectMeetingWithParticipantId(
			Boolean protectMeetingWithParticipantId) {
		this.protectMeetingWithParticipantId = protectMeetingWithParticipantId;
	}

	public Boolean getModeratorPinUpdateRequired() {
		return moderatorPinUpdateRequired;
	}

	public void setModeratorPinUpdateRequired(Boolean moderatorPinUpdateRequired) {
		this.moderatorPinUpdateRequired = moderatorPinUpdateRequired;
	}

	// The no-argument constructor that JAXB uses when it creates instances during unmarshalling.
	// The fields declared here keep their initial values, which are null except for
	// terminateMeetingWhenModeratorLeft.
	public VirtualRoomXmlType(){
    }
    
    // Copies the source room field by field through the setters, including inherited ones. Each
    // enum is mapped with valueOf on the source constant's name and is guarded by a null check,
    // because name() on null would throw. A source constant whose name has no match in the target
    // enum makes valueOf throw IllegalArgumentException. Nested objects are wrapped only when
    // present. Example: a null source priority leaves priority unset, while a source constant
    // named X becomes PriorityXmlType.X.
    public VirtualRoomXmlType(VirtualRoomType resVirtualRoomType) {
		// Each source attendee is wrapped in a new AttendeeXmlType and appended, in the same
		// order, to the list returned by getAttendees.
		for (AttendeeType attendee : resVirtualRoomType.getAttendees()) {
			getAttendees().add(new AttendeeXmlType(attendee));
		}
		setModeratorPinUpdateRequired(resVirtualRoomType.isModeratorPinUpdateRequired());
		setAccessPIN(resVirtualRoomType.getAccessPIN());
		if (resVirtualRoomType.getAllowStreaming() != null)
			setAllowStreaming(RecordingStreamingPolicyXmlType.valueOf(resVirtualRoomType.getAllowStreaming().name()));
		setProtectMeetingWithParticipantId(resVirtualRoomType.isProtectMeetingWithParticipantId());
		setMemberId(resVirtualRoomType.getMemberId());
		setModeratorPIN(resVirtualRoomType.getModeratorPIN());
		setNumber(resVirtualRoomType.getNumber());
		if (resVirtualRoomType.getPriority() != null)
			setPriority(PriorityXmlType.valueOf(resVirtualRoomType.getPriority().name()));
		setServicePrefix(resVirtualRoomType.getServicePrefix());
		setServiceTemplateId(resVirtualRoomType.getServiceTemplateId());
		if (resVirtualRoomType.getStreamingStatus() != null)
			setStreamingStatus(StreamingStatusXmlType.valueOf(resVirtualRoomType.getStreamingStatus().name()));
		setUserId(resVirtualRoomType.getUserId());
		if (resVirtualRoomType.getAdvancedProperties() != null)
			setAdvancedProperties(new AdvancedPropertiesXmlType(resVirtualRoomType.getAdvancedProperties()));
		setAllowKnocking(resVirtualRoomType.isAllowKnocking());
		if (resVirtualRoomType.getAllowRecording() != null)
			setAllowRecording(RecordingStreamingPolicyXmlType.valueOf(resVirtualRoomType.getAllowRecording().name()));
		setAutoExtend(resVirtualRoomType.isAutoExtend());
		setBlockDialIn(resVirtualRoomType.isBlockDialIn());
		setDefault(resVirtualRoomType.isDefault());
		setDescription(resVirtualRoomType.getDescription());
		setMaxParticipants(resVirtualRoomType.getMaxParticipants());
		setName(resVirtualRoomType.getName());
		setOneTimePINRequired(resVirtualRoomType.isOneTimePINRequired());
		setPublic(resVirtualRoomType.isPublic());
		setAllowInstantMeeting(resVirtualRoomType.isAllowInstantMeeting());
		setUserFirstName(resVirtualRoomType.getUserFirstName());
		setUserLastName(resVirtualRoomType.getUserLastName());
		setDisabledDueToOwnerNoUCLicense(resVirtualRoomType.isDisabledDueToOwnerNoUCLicense());
		setDisabledDueToSMInRestrictedMode(resVirtualRoomType.isDisabledDueToSMInRestrictedMode());
		setProtectMeeting(resVirtualRoomType.isProtectMeeting());
		if (resVirtualRoomType.getReservedPorts() != null)
			setReservedPorts(new ReservedPortsXmlType(resVirtualRoomType.getReservedPorts()));
		setVirtualRoomId(resVirtualRoomType.getVirtualRoomId());
		setWaitingRoom(resVirtualRoomType.isWaitingRoom());
		setVoicePromptLanguage(resVirtualRoomType.getVoicePromptLanguage());
		setInvitationLanguage(resVirtualRoomType.getInvitationLanguage());
		
		// A source without dial-in number info leaves preferredDialInLocation null.
		DialInNumberType type = resVirtualRoomType.getDialInNumberInfo();
		if(type !=null){
			setPreferredDialInLocation(type.getDialInNumberLocation());			
		}
		// Yields true only when the source reports the value as both set and true. Because of the
		// short-circuit, an unset value gives false without calling isFixedMeetingType at all.
		// Example: set and true gives true, set and false gives false, unset gives false.
		setFixedMeetingType(resVirtualRoomType.isSetFixedMeetingType()
				&& resVirtualRoomType.isFixedMeetingType());
		setMaxPlayToneNumber(resVirtualRoomType.getMaxPlayToneNumber());
		setMaxPlayNameNumber(resVirtualRoomType.getMaxPlayNameNumber());
		setEntryAnnouncement(resVirtualRoomType.getEntryAnnouncement());
		setExitAnnouncement(resVirtualRoomType.getExitAnnouncement());
		setMaxRoomParticipants(resVirtualRoomType.getMaxRoomParticipants());
		// The presentation policy is converted by fromIviewType only when the source has one, so a
		// null source policy leaves this field null.
		if (resVirtualRoomType.getAllowPresentPolicy() != null) {
			setAllowPresentPolicy(AllowPresentPolicyXmlType.fromIviewType(resVirtualRoomType.getAllowPresentPolicy()));
		}
		
		// The null check keeps the initial false when the source has no value, instead of
		// replacing it with null. Example: a null source gives false, and a true source gives
		// true.
		if (resVirtualRoomType.isTerminateMeetingWhenModeratorLeft() != null) {
			setTerminateMeetingWhenModeratorLeft(resVirtualRoomType.isTerminateMeetingWhenModeratorLeft());
		}
    }
    
    
    public String getPreferredDialInLocation() {
		return preferredDialInLocation;
	}

	public void setPreferredDialInLocation(String preferredDialInLocation) {
		this.preferredDialInLocation = preferredDialInLocation;
	}

	public String getVirtualRoomId() {
        return virtualRoomId;
    }

    public void setVirtualRoomId(String value) {
        this.virtualRoomId = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    // Returns the boxed value, so null means the Public element was absent; unboxing null directly
    // would throw NullPointerException.
    public Boolean isPublic() {
        return publicValue;
    }

    public void setPublic(Boolean value) {
        this.publicValue = value;
    }

    public Boolean isDefault() {
        return defaultValue;
    }

    public void setDefault(Boolean value) {
        this.defaultValue = value;
    }

    public Integer getMaxParticipants() {
        return maxParticipants;
    }

    public void setMaxParticipants(Integer value) {
        this.maxParticipants = value;
    }

    public RecordingStreamingPolicyXmlType getAllowRecording() {
        return allowRecording;
    }

    public void setAllowRecording(RecordingStreamingPolicyXmlType value) {
        this.allowRecording = value;
    }

    public Boolean isAllowKnocking() {
        return allowKnocking;
    }

    public void setAllowKnocking(Boolean value) {
        this.allowKnocking = value;
    }

    public Boolean isAllowInstantMeeting() {
        return allowInstantMeeting;
    }

    public void setAllowInstantMeeting(Boolean value) {
        this.allowInstantMeeting = value;
    }

    // Only reports the flag copied from the source; nothing here acts on it.
    public Boolean isDisabledDueToOwnerNoUCLicense() {
        return disabledDueToOwnerNoUCLicense;
    }

    public void setDisabledDueToOwnerNoUCLicense(Boolean value) {
        this.disabledDueToOwnerNoUCLicense = value;
    }

    public Boolean isDisabledDueToSMInRestrictedMode() {
        return disabledDueToSMInRestrictedMode;
    }

    public void setDisabledDueToSMInRestrictedMode(Boolean value) {
        this.disabledDueToSMInRestrictedMode = value;
    }

    public Boolean isProtectMeeting() {
        return protectMeeting;
    }

    public void setProtectMeeting(Boolean value) {
        this.protectMeeting = value;
    }

    public String getVoicePromptLanguage() {
        return voicePromptLanguage;
    }

    public void setVoicePromptLanguage(String voicePromptLanguage) {
        this.voicePromptLanguage = voicePromptLanguage;
    }

    public String getInvitationLanguage() {
		return invitationLanguage;
	}

	public void setInvitationLanguage(String invitationLanguage) {
		this.invitationLanguage = invitationLanguage;
	}
	
	public Boolean getFixedMeetingType() {
		return fixedMeetingType;
	}

	public void setFixedMeetingType(Boolean fixedMeetingType) {
		this.fixedMeetingType = fixedMeetingType;
	}
	
	public void setMaxPlayToneNumber(Integer maxPlayToneNumber) {
        this.maxPlayToneNumber = maxPlayToneNumber;
    }

    public Integer getMaxPlayToneNumber() {
        return maxPlayToneNumber;
    }

	public void setEntryAnnouncement(String entryAnnouncement) {
        this.entryAnnouncement = entryAnnouncement;
    }

    public String getEntryAnnouncement() {
        return entryAnnouncement;
    }

	public void setMaxPlayNameNumber(Integer maxPlayNameNumber) {
        this.maxPlayNameNumber = maxPlayNameNumber;
    }

    public Integer getMaxPlayNameNumber() {
        return maxPlayNameNumber;
    }

	public void setExitAnnouncement(String exitAnnouncement) {
        this.exitAnnouncement = exitAnnouncement;
    }

    public String getExitAnnouncement() {
        return exitAnnouncement;
    }

	public Integer getMaxRoomParticipants() {
		return maxRoomParticipants;
	}

	public void setMaxRoomParticipants(Integer maxRoomParticipants) {
		this.maxRoomParticipants = maxRoomParticipants;
	}

	public AllowPresentPolicyXmlType getAllowPresentPolicy() {
		return allowPresentPolicy;
	}

	public void setAllowPresentPolicy(AllowPresentPolicyXmlType allowPresentPolicy) {
		this.allowPresentPolicy = allowPresentPolicy;
	}
}
