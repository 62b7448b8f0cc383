package com.jaltatia.acs.services.xml.bindings;

import com.radvision.icm.xmlapi.extensions.bindings.TelepresenceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for telepresenceType complex type.
 * <p/>
 * The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="telepresenceType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="TPId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="TemplateId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Triple" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="CrossVideo" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="Segment" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="Number" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "telepresenceType", propOrder = {
    "tpId",
    "templateId",
    "triple",
    "crossVideo",
    "segments"
})
public class TelepresenceXmlType implements Serializable {

  private static final long serialVersionUID = 1L;

  // required = true shapes the generated schema. JAXB does not reject a null value here unless
  // schema validation is enabled.
  @XmlElement(name = "TPId", required = true)
  protected String tpId;
  @XmlElement(name = "TemplateId", required = true)
  protected String templateId;
  @XmlElement(name = "Triple")
  protected Boolean triple;
  @XmlElement(name = "CrossVideo")
  protected Boolean crossVideo;
  @XmlElement(name = "Segment")
  protected List<TelepresenceXmlType.Segment> segments;

  // Builds a new TelepresenceType from the given binding. A null argument throws
  // NullPointerException.
  public static TelepresenceType toTelepresenceType(TelepresenceXmlType telepresence) {
		TelepresenceType telepresenceType = new TelepresenceType();
		Boolean crossVideo = telepresence.isCrossVideo();
		// CrossVideo is copied only when set, so a null leaves the target's own default in place.
		if (crossVideo !=null )
			telepresenceType.setCrossVideo(crossVideo);
		telepresenceType.setTemplateId(telepresence.getTemplateId());
		telepresenceType.setTPId(telepresence.getTPId());
		if (telepresence.isTriple() != null)
			telepresenceType.setTriple(telepresence.isTriple());
		// getSegments never returns null, so a source with no segments adds nothing. The call also
		// creates an empty list on the source. A null entry in the list throws
		// NullPointerException in toSegment.
		telepresenceType.getSegments().addAll(
				telepresence.getSegments().stream().map(Segment::toSegment).collect(Collectors.toList()));
		
		return telepresenceType;
  }


  
  /**
   * Gets the value of the tpId property.
   * 
   * @return possible object is {@link String }
   */
  public String getTPId() {
    return tpId;
  }

  /**
   * Sets the value of the tpId property.
   * 
   * @param value allowed object is {@link String }
   */
  public void setTPId(String value) {
    this.tpId = value;
  }

  /**
   * Gets the value of the templateId property.
   * 
   * @return possible object is {@link String }
   */
  public String getTemplateId() {
    return templateId;
  }

  /**
   * Sets the value of the templateId property.
   * 
   * @param value allowed object is {@link String }
   */
  public void setTemplateId(String value) {
    this.templateId = value;
  }

  /**
   * Gets the value of the triple property.
   */
  public Boolean isTriple() {
    return triple;
  }

  /**
   * Sets the value of the triple property.
   */
  public void setTriple(Boolean value) {
    this.triple = value;
  }

  /**
   * Always reports the triple property as set.
   */
  public Boolean isSetTriple() {
    return true;
  }

  /**
   * Gets the value of the crossVideo property.
   */
  public Boolean isCrossVideo() {
    return crossVideo;
  }

  /**
   * Sets the value of the crossVideo property.
   */
  public void setCrossVideo(Boolean value) {
    this.crossVideo = value;
  }

  /**
   * Always reports the crossVideo property as set.
   */
  public Boolean isSetCrossVideo() {
    return true;
  }

  /**
   * Gets the value of the segments property.
   * <p/>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the segments property.
   * <p/>
   * For example, to add a new item, do as follows:
   *
   * <pre>
   * getSegments().add(newItem);
   * </pre>
   * <p/>
   * Objects of the following type(s) are allowed in the list {@link TelepresenceXmlType.Segment }
   */
  public List<TelepresenceXmlType.Segment> getSegments() {
    // The list is created lazily so this getter never returns null. JAXB fills the list through
    // the field when unmarshalling.
    if (segments == null) {
      segments = new ArrayList<TelepresenceXmlType.Segment>();
    }
    return this.segments;
  }

  /**
   * <p/>
   * Java class for anonymous complex type.
   * <p/>
   * The following schema fragment specifies the expected content contained within this class.
   * <p/>
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="Number" type="{http://www.w3.org/2001/XMLSchema}string"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
      "number"
  })
  public static class Segment implements Serializable {

    // Segment has an anonymous XML type (empty name), so it is defined inline within
    // telepresenceType.
    private static final long serialVersionUID = 1L;
    @XmlElement(name = "Number", required = true)
    protected String number;

    /**
     * Gets the value of the number property.
     * 
     * @return possible object is {@link String }
     */
    public String getNumber() {
      return number;
    }

    /**
     * Sets the value of the number property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setNumber(String value) {
      this.number = value;
    }

		// Copies only the number into a new TelepresenceType.Segment. A null segment throws
		// NullPointerException.
		public static TelepresenceType.Segment toSegment(TelepresenceXmlType.Segment segment) {
			TelepresenceType.Segment seg = new TelepresenceType.Segment();
			seg.setNumber(segment.getNumber());
			return seg;
		}
  }

}
