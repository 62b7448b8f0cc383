package com.jaltatia.acs.services.xml.bindings;

import com.radvision.icm.xmlapi.extensions.bindings.AttendeeType;
import com.radvision.icm.xmlapi.extensions.bindings.ProtocolType;
import com.radvision.icm.xmlapi.extensions.bindings.VideoProfileType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for attendeeType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="attendeeType">
 *   &lt;complexContent>
 *     &lt;extension base="scheduledTerminalType">
 *       &lt;sequence>
 *         &lt;element name="UserId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Email" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="FirstName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="LastName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Host" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="Organizer" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="Panelist" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attendeeType", propOrder = {
    "userId",
    "email",
    "firstName",
    "lastName",
    "host",
    "organizer",
    "panelist"
})
public class AttendeeXmlType extends ScheduledTerminalXmlType implements Serializable {

  private static final long serialVersionUID = 1L;

  // No-argument constructor used by JAXB when unmarshalling; every field starts null.
  public AttendeeXmlType() {
    super();
  }
  
  // Copies an AttendeeType field by field into the XML binding. A null attendee throws
  // NullPointerException on the first getter call.
  public AttendeeXmlType(AttendeeType attendee) {
    super();
    this.terminalId = attendee.getTerminalId();
    this.terminalName = attendee.getTerminalName();
    // Protocol is mapped by constant name. A null protocol is skipped so that name() is never
    // called on null, and the field stays null. ProtocolXmlType.valueOf throws
    // IllegalArgumentException if the source constant has no counterpart of the same name.
    if(attendee.getProtocol() != null) {
      this.protocol = ProtocolXmlType.valueOf(attendee.getProtocol().name());
    }
    this.terminalNumber = attendee.getTerminalNumber();
    this.maxBandwidth = attendee.getMaxBandwidth();
    this.maxISDNBandwidth = attendee.getMaxISDNBandwidth();
    this.areaCode = attendee.getAreaCode();
    this.countryCode = attendee.getCountryCode();
    this.telephoneNumber = attendee.getTelephoneNumber();
    this.threeG = attendee.isThreeG();
    this.restrictedMode = attendee.isRestrictedMode();
    this.voiceOnly = attendee.isVoiceOnly();
    this.userId = attendee.getUserId();
    this.email = attendee.getEmail();
    this.firstName = attendee.getFirstName();
    this.lastName = attendee.getLastName();
    this.host = attendee.isHost();
    this.organizer = attendee.isOrganizer();
    this.panelist = attendee.isPanelist();
    this.needOnMaster = attendee.isNeedOnMaster();
    this.dialIn = attendee.isDialIn();
    this.panelist = attendee.isPanelist();
  }
  
  // Builds a new AttendeeType from this binding, covering fields declared here and in both base
  // classes.
  public AttendeeType toAttendeeType() {
    AttendeeType t = new AttendeeType();
    t.setUserId(this.getUserId());
    t.setLastName(this.getLastName());
    t.setFirstName(this.getFirstName());
    t.setEmail(this.getEmail());
    t.setOrganizer(this.isOrganizer());
    t.setPanelist(this.isPanelist());
    t.setHost(this.isHost());
    // Null flags become false here because JAXB leaves these Booleans null when the element is
    // absent from the XML.
    t.setNeedOnMaster(this.needOnMaster != null ? this.needOnMaster : false);
    t.setDialIn(this.dialIn != null ? this.dialIn : false);
    t.setTerminalEmail(this.getTerminalEmail());
    t.setMemberId(this.getMemberId());
    t.setTerminalId(this.getTerminalId());
    // Both enums are mapped by constant name, so every constant must exist in the target enum or
    // valueOf throws IllegalArgumentException. Null values are skipped.
    if(getProtocol() != null)
      t.setProtocol(ProtocolType.valueOf(this.getProtocol().name()));
    if(getVideoProfile() != null)
      t.setVideoProfile(VideoProfileType.valueOf(this.getVideoProfile().name()));
    t.setTerminalName(this.getTerminalName());
    t.setTerminalEmailAddress(this.getTerminalEmailAddress());
    t.setDescription(this.getDescription());
    t.setTerminalNumber(this.getTerminalNumber());
    t.setMaxBandwidth(this.getMaxBandwidth());
    t.setMaxISDNBandwidth(this.getMaxISDNBandwidth());
    t.setAreaCode(this.getAreaCode());
    t.setCountryCode(this.getCountryCode());
    t.setTelephoneNumber(this.getTelephoneNumber());
    t.setRestrictedMode(this.isRestrictedMode());
    t.setThreeG(this.threeG != null ? this.threeG : false);
    t.setVoiceOnly(this.voiceOnly != null ? this.voiceOnly : false);
    t.setRegisterGKId(this.getRegisterGKId());
    t.setLocationId(this.getLocationId());
    t.setAddressBookEnabled(this.isAddressBookEnabled());
    // Telepresence is converted only when present; otherwise the target's telepresence is never
    // set.
    if(this.getTelepresence() != null)
			t.setTelepresence(TelepresenceXmlType.toTelepresenceType(this.getTelepresence()));
    return t; 
  }

  // With field access, JAXB binds these fields directly. They are written after the inherited
  // elements, in the order given by propOrder, whose entries must match these field names.
  @XmlElement(name = "UserId")
  protected String userId;
  @XmlElement(name = "Email")
  protected String email;
  @XmlElement(name = "FirstName")
  protected String firstName;
  @XmlElement(name = "LastName")
  protected String lastName;
  @XmlElement(name = "Host")
  protected Boolean host;
  @XmlElement(name = "Organizer")
  protected Boolean organizer;
  @XmlElement(name = "Panelist")
  protected Boolean panelist;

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
   * Gets the value of the email property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getEmail() {
    return email;
  }

  /**
   * Sets the value of the email property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setEmail(String value) {
    this.email = value;
  }

  /**
   * Gets the value of the firstName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getFirstName() {
    return firstName;
  }

  /**
   * Sets the value of the firstName property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setFirstName(String value) {
    this.firstName = value;
  }

  /**
   * Gets the value of the lastName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getLastName() {
    return lastName;
  }

  /**
   * Sets the value of the lastName property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setLastName(String value) {
    this.lastName = value;
  }

  /**
   * Gets the value of the host property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isHost() {
    // Returns the wrapper Boolean, which is null when Host was absent, so unboxing it directly
    // throws NullPointerException. The same holds for isOrganizer and isPanelist.
    return host;
  }

  /**
   * Sets the value of the host property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setHost(Boolean value) {
    this.host = value;
  }

  /**
   * Gets the value of the organizer property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isOrganizer() {
    return organizer;
  }

  /**
   * Sets the value of the organizer property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setOrganizer(Boolean value) {
    this.organizer = value;
  }

  /**
   * Gets the value of the panelist property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isPanelist() {
    return panelist;
  }

  /**
   * Sets the value of the panelist property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setPanelist(Boolean panelist) {
    this.panelist = panelist;
  }

}
