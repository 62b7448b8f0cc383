package com.jaltatia.acs.services.xml.bindings;

import com.radvision.icm.xmlapi.extensions.bindings.MeetingMediaPropertyType;

import java.io.Serializable;

/**
 * Information about media of meeting/room
 * 
 */
public class MeetingMediaPropertyXmlType implements Serializable {
	/**
	 * Plain Serializable holder with no JAXB annotations. This serialVersionUID must stay fixed
	 * for already serialized instances to read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No-argument constructor; it leaves every flag null and bandwidth at 0.
	 */
	public MeetingMediaPropertyXmlType() {}

  /**
   * Copies the media flags from a MeetingMediaPropertyType. A null argument throws
   * NullPointerException.
   */
  public MeetingMediaPropertyXmlType(MeetingMediaPropertyType meetingMediaProperty) {
    this.active = meetingMediaProperty.isActive();
    this.audioOnly = meetingMediaProperty.isAudioOnly();
    this.p2P = meetingMediaProperty.isP2P();
    this.switching = meetingMediaProperty.isSwitching();
    this.multStreamSwitchVideo = meetingMediaProperty.isMultStreamSwitchVideo();
    this.sd = meetingMediaProperty.isSD();
    this.hd = meetingMediaProperty.isHD();
    this.fullHD = meetingMediaProperty.isFullHD();
    this.builtIn = meetingMediaProperty.isBuiltIn();
    this.bandwidth = meetingMediaProperty.getBandwidth();
  }

  /**
   * Is active
   */
  protected Boolean active;

  /**
   * Is audio-only
   */
  protected Boolean audioOnly;

  /**
   * Is p2p
   */
  protected Boolean p2P;

  /**
   * Is switching
   */
  protected Boolean switching;

  /**
   * Is multStreamSwitchVideo
   */
  protected Boolean multStreamSwitchVideo;

  /**
   * Is SD
   */
  protected Boolean sd;

  /**
   * Is HD
   */
  protected Boolean hd;

  /**
   * Is FullHD
   */
  protected Boolean fullHD;

  /**
   * Is BuiltIn
   */
  protected Boolean builtIn;

  /**
   * Bandwidth
   */
  protected int bandwidth;

  /**
   * Gets the value of the active property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isActive() {
    // All flag getters return the wrapper Boolean, so an unset flag is null rather than false.
    // Check for null before unboxing.
    return active;
  }

  /**
   * Sets the value of the active property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setActive(Boolean value) {
    this.active = value;
  }


  /**
   * Gets the value of the audioOnly property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isAudioOnly() {
    return audioOnly;
  }

  /**
   * Sets the value of the audioOnly property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setAudioOnly(Boolean value) {
    this.audioOnly = value;
  }

  /**
   * Gets the value of the p2P property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isP2P() {
    return p2P;
  }

  /**
   * Sets the value of the p2P property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setP2P(Boolean value) {
    this.p2P = value;
  }

  /**
   * Gets the value of the switching property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isSwitching() {
    return switching;
  }

  /**
   * Sets the value of the switching property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setSwitching(Boolean value) {
    this.switching = value;
  }

  /**
   * Gets the value of the multStreamSwitchVideo property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isMultStreamSwitchVideo() {
    return multStreamSwitchVideo;
  }

  /**
   * Sets the value of the multStreamSwitchVideo property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setMultStreamSwitchVideo(Boolean value) {
    this.multStreamSwitchVideo = value;
  }

  /**
   * Gets the value of the sd property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isSD() {
    return sd;
  }

  /**
   * Sets the value of the sd property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setSD(Boolean value) {
    this.sd = value;
  }

  /**
   * Gets the value of the hd property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isHD() {
    return hd;
  }

  /**
   * Sets the value of the hd property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setHD(Boolean value) {
    this.hd = value;
  }

  /**
   * Gets the value of the fullHD property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isFullHD() {
    return fullHD;
  }

  /**
   * Sets the value of the fullHD property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setFullHD(Boolean value) {
    this.fullHD = value;
  }

  /**
   * Gets the value of the builtIn property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isBuiltIn() {
    return builtIn;
  }

  /**
   * Sets the value of the builtIn property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setBuiltIn(Boolean value) {
    this.builtIn = value;
  }

  /**
   * Gets the value of the bandwidth property.
   * 
   */
  public int getBandwidth() {
    // Bandwidth is a primitive int, so it can never be null and reads 0 when never assigned,
    // unlike the Boolean flags.
    return bandwidth;
  }

  /**
   * Sets the value of the bandwidth property.
   * 
   */
  public void setBandwidth(int value) {
    this.bandwidth = value;
  }


  
}
