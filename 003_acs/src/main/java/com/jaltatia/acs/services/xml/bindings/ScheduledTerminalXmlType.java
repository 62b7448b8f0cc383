package com.jaltatia.acs.services.xml.bindings;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for scheduledTerminalType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="scheduledTerminalType">
 *   &lt;complexContent>
 *     &lt;extension base="baseTerminalType">
 *       &lt;sequence>
 *         &lt;element name="DialIn" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="NeedOnMaster" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="TerminalEmail" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "scheduledTerminalType", propOrder = {
    "dialIn",
    "needOnMaster",
    "terminalEmail"
})
@XmlSeeAlso({
    // Registers the subclass with JAXB so that a context built from this class can also bind
    // AttendeeXmlType.
    AttendeeXmlType.class
})
public class ScheduledTerminalXmlType extends TerminalXmlType implements Serializable {

  private static final long serialVersionUID = 1L;

  // defaultValue applies only when the element is present but empty. An absent element leaves the
  // field null, which is why AttendeeXmlType falls back to false.
  @XmlElement(name = "DialIn", defaultValue = "false")
  protected Boolean dialIn;
  @XmlElement(name = "NeedOnMaster", defaultValue = "false")
  protected Boolean needOnMaster;
  @XmlElement(name = "TerminalEmail")
  protected String terminalEmail;

  /**
   * Gets the value of the dialIn property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isDialIn() {
    // Returns null when DialIn was absent, so unboxing without a check throws
    // NullPointerException.
    return dialIn;
  }

  /**
   * Sets the value of the dialIn property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setDialIn(Boolean value) {
    this.dialIn = value;
  }

  /**
   * Gets the value of the needOnMaster property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isNeedOnMaster() {
    return needOnMaster;
  }

  /**
   * Sets the value of the needOnMaster property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setNeedOnMaster(Boolean value) {
    this.needOnMaster = value;
  }

  /**
   * Gets the value of the terminalEmail property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getTerminalEmail() {
    return terminalEmail;
  }

  /**
   * Sets the value of the terminalEmail property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setTerminalEmail(String value) {
    this.terminalEmail = value;
  }

}
