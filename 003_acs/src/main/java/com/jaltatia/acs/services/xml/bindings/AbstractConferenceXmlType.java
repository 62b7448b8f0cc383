package com.jaltatia.acs.services.xml.bindings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for abstractConferenceType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "abstractConferenceType", propOrder = { "memberId", "userId", "userFirstName", "userLastName", "number", "accessPIN",
    "moderatorPIN", "serviceTemplateId", "servicePrefix", "priority", "allowStreaming", "streamingStatus", "attendees",
    "reservedPorts", "blockDialIn", "autoExtend", "waitingRoom", "advancedProperties", "oneTimePINRequired", "recordingStatus" })
public class AbstractConferenceXmlType implements Serializable {

  // Serialized instances stay readable only while this value is unchanged.
  private static final long serialVersionUID = 1L;

  // With FIELD access, JAXB binds these fields directly rather than the accessors. Every bound
  // field must also appear in the class propOrder, or JAXB rejects the class when the context is
  // built.
  @XmlElement(name = "MemberId")
  protected String memberId;

  // required only affects the generated schema. Unmarshalling does not enforce it by default, so
  // this field can still be null.
  @XmlElement(name = "UserId", required = true)
  protected String userId;

  @XmlElement(name = "UserFirstName")
  protected String userFirstName;

  @XmlElement(name = "UserLastName")
  protected String userLastName;

  @XmlElement(name = "Number")
  protected String number;

  // JAXB maps byte[] to xs:base64Binary, so the PIN travels base64-encoded in the XML.
  @XmlElement(name = "AccessPIN")
  protected byte[] accessPIN;

  @XmlElement(name = "ModeratorPIN")
  protected byte[] moderatorPIN;

  @XmlElement(name = "ServiceTemplateId")
  protected String serviceTemplateId;

  @XmlElement(name = "ServicePrefix")
  protected String servicePrefix;

  @XmlElement(name = "Priority")
  protected PriorityXmlType priority;

  @XmlElement(name = "AllowStreaming")
  protected RecordingStreamingPolicyXmlType allowStreaming;

  @XmlElement(name = "StreamingStatus")
  protected StreamingStatusXmlType streamingStatus;

  // Each attendee is a repeated <Attendee> element with no wrapper element. The plural field name
  // is the one listed in propOrder.
  @XmlElement(name = "Attendee")
  protected List<AttendeeXmlType> attendees;

  @XmlElement(name = "ReservedPorts")
  protected ReservedPortsXmlType reservedPorts;

  @XmlElement(name = "BlockDialIn")
  protected Boolean blockDialIn;

  @XmlElement(name = "AutoExtend")
  protected Boolean autoExtend;

  @XmlElement(name = "WaitingRoom")
  protected Boolean waitingRoom;

  // As with UserId, a missing element leaves this null after unmarshalling.
  @XmlElement(name = "AdvancedProperties", required = true)
  protected AdvancedPropertiesXmlType advancedProperties;

  @XmlElement(name = "OneTimePINRequired")
  protected Boolean oneTimePINRequired;

  @XmlElement(name = "RecordingStatus", required = true)
  protected RecordingStatusXmlType recordingStatus;

  /**
   * Gets the value of the memberId property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getMemberId() {
    return memberId;
  }

  /**
   * Sets the value of the memberId property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setMemberId(String value) {
    this.memberId = value;
  }

  /**
   * Gets the value of the userId property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getUserId() {
    return userId;
  }

  /**
   * Sets the value of the userId property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setUserId(String value) {
    this.userId = value;
  }

  /**
   * Gets the value of the userFirstName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getUserFirstName() {
    return userFirstName;
  }

  /**
   * Sets the value of the userFirstName property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setUserFirstName(String value) {
    this.userFirstName = value;
  }

  /**
   * Gets the value of the userLastName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getUserLastName() {
    return userLastName;
  }

  /**
   * Sets the value of the userLastName property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setUserLastName(String value) {
    this.userLastName = value;
  }

  /**
   * Gets the value of the number property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getNumber() {
    return number;
  }

  /**
   * Sets the value of the number property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setNumber(String value) {
    this.number = value;
  }

  /**
   * Gets the value of the accessPIN property.
   * 
   * @return possible object is byte[]
   */
  public byte[] getAccessPIN() {
    // Returns the stored array itself. Changes made by the caller show up in this object.
    return accessPIN;
  }

  /**
   * Sets the value of the accessPIN property.
   * 
   * @param value
   *          allowed object is byte[]
   */
  public void setAccessPIN(byte[] value) {
    // Stores the caller's array without copying it.
    this.accessPIN = value;
  }

  /**
   * Gets the value of the moderatorPIN property.
   * 
   * @return possible object is byte[]
   */
  public byte[] getModeratorPIN() {
    return moderatorPIN;
  }

  /**
   * Sets the value of the moderatorPIN property.
   * 
   * @param value
   *          allowed object is byte[]
   */
  public void setModeratorPIN(byte[] value) {
    this.moderatorPIN = value;
  }

  /**
   * Gets the value of the serviceTemplateId property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getServiceTemplateId() {
    return serviceTemplateId;
  }

  /**
   * Sets the value of the serviceTemplateId property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setServiceTemplateId(String value) {
    this.serviceTemplateId = value;
  }

  /**
   * Gets the value of the servicePrefix property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getServicePrefix() {
    return servicePrefix;
  }

  /**
   * Sets the value of the servicePrefix property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setServicePrefix(String value) {
    this.servicePrefix = value;
  }

  /**
   * Gets the value of the priority property.
   * 
   * @return possible object is {@link PriorityXmlType }
   * 
   */
  public PriorityXmlType getPriority() {
    return priority;
  }

  /**
   * Sets the value of the priority property.
   * 
   * @param value
   *          allowed object is {@link PriorityXmlType }
   * 
   */
  public void setPriority(PriorityXmlType value) {
    this.priority = value;
  }

  /**
   * Gets the value of the allowStreaming property.
   * 
   * @return possible object is {@link RecordingStreamingPolicyXmlType }
   * 
   */
  public RecordingStreamingPolicyXmlType getAllowStreaming() {
    return allowStreaming;
  }

  /**
   * Sets the value of the allowStreaming property.
   * 
   * @param value
   *          allowed object is {@link RecordingStreamingPolicyXmlType }
   * 
   */
  public void setAllowStreaming(RecordingStreamingPolicyXmlType value) {
    this.allowStreaming = value;
  }

  /**
   * Gets the value of the streamingStatus property.
   * 
   * @return possible object is {@link StreamingStatusXmlType }
   * 
   */
  public StreamingStatusXmlType getStreamingStatus() {
    return streamingStatus;
  }

  /**
   * Sets the value of the streamingStatus property.
   * 
   * @param value
   *          allowed object is {@link StreamingStatusXmlType }
   * 
   */
  public void setStreamingStatus(StreamingStatusXmlType value) {
    this.streamingStatus = value;
  }

  /**
   * Gets the value of the attendees property.
   * 
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list
   * will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the attendees property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getAttendees().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link AttendeeXmlType }
   * 
   * 
   */
  public List<AttendeeXmlType> getAttendees() {
    // Created lazily so callers never get null. After the first call, marshalling writes an empty
    // list rather than omitting the field.
    if (attendees == null) {
      attendees = new ArrayList<AttendeeXmlType>();
    }
    return this.attendees;
  }

  /**
   * Gets the value of the reservedPorts property.
   * 
   * @return possible object is {@link ReservedPortsXmlType }
   * 
   */
  public ReservedPortsXmlType getReservedPorts() {
    return reservedPorts;
  }

  /**
   * Sets the value of the reservedPorts property.
   * 
   * @param value
   *          allowed object is {@link ReservedPortsXmlType }
   * 
   */
  public void setReservedPorts(ReservedPortsXmlType value) {
    this.reservedPorts = value;
  }

  /**
   * Gets the value of the blockDialIn property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isBlockDialIn() {
    // JAXB names Boolean getters is...; they return null when the element was absent.
    return blockDialIn;
  }

  /**
   * Sets the value of the blockDialIn property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setBlockDialIn(Boolean value) {
    this.blockDialIn = value;
  }

  /**
   * Gets the value of the autoExtend property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isAutoExtend() {
    return autoExtend;
  }

  /**
   * Sets the value of the autoExtend property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setAutoExtend(Boolean value) {
    this.autoExtend = value;
  }

  /**
   * Gets the value of the waitingRoom property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isWaitingRoom() {
    return waitingRoom;
  }

  /**
   * Sets the value of the waitingRoom property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setWaitingRoom(Boolean value) {
    this.waitingRoom = value;
  }

  /**
   * Gets the value of the advancedProperties property.
   * 
   * @return possible object is {@link AdvancedPropertiesXmlType }
   * 
   */
  public AdvancedPropertiesXmlType getAdvancedProperties() {
    return advancedProperties;
  }

  /**
   * Sets the value of the advancedProperties property.
   * 
   * @param value
   *          allowed object is {@link AdvancedPropertiesXmlType }
   * 
   */
  public void setAdvancedProperties(AdvancedPropertiesXmlType value) {
    this.advancedProperties = value;
  }

  /**
   * Gets the value of the oneTimePINRequired property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isOneTimePINRequired() {
    return oneTimePINRequired;
  }

  /**
   * Sets the value of the oneTimePINRequired property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setOneTimePINRequired(Boolean value) {
    this.oneTimePINRequired = value;
  }

  /**
   * Gets the value of the recordingStatus property.
   * 
   * @return possible object is {@link RecordingStatusXmlType }
   * 
   */
  public RecordingStatusXmlType getRecordingStatus() {
    return recordingStatus;
  }

  /**
   * Sets the value of the recordingStatus property.
   * 
   * @param value
   *          allowed object is {@link RecordingStatusXmlType }
   * 
   */
  public void setRecordingStatus(RecordingStatusXmlType value) {
    this.recordingStatus = value;
  }

  @Override
  public String toString() {
    // Both PIN fields are left out of this string.
    return "AbstractConferenceXmlType [memberId=" + memberId + ", userId=" + userId + ", userFirstName=" + userFirstName + ", userLastName=" + userLastName + ", number=" + number + ", serviceTemplateId=" + serviceTemplateId
        + ", servicePrefix=" + servicePrefix + ", priority=" + priority + ", allowStreaming=" + allowStreaming + ", streamingStatus=" + streamingStatus + ", attendees=" + attendees
        + ", reservedPorts=" + reservedPorts + ", blockDialIn=" + blockDialIn + ", autoExtend=" + autoExtend + ", waitingRoom=" + waitingRoom + ", advancedProperties=" + advancedProperties
        + ", oneTimePINRequired=" + oneTimePINRequired + ", recordingStatus=" + recordingStatus + "]";
  }
  
}
