package com.jaltatia.acs.services.xml.bindings;

import com.radvision.icm.xmlapi.extensions.bindings.ReservedPortsType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Information about the number of different resource ports reserved for a meeting/room.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReservedPortsXmlType", propOrder = {
    "regular",
    "sd",
    "hd",
    "fullHD",
    "audioOnlyWC"
})
public class ReservedPortsXmlType implements Serializable {

    private static final long serialVersionUID = 1L;

    // Copies the port counts from a ReservedPortsType. A null argument throws
    // NullPointerException.
    public ReservedPortsXmlType(ReservedPortsType reservedPorts) {
        super();
        this.regular = reservedPorts.getRegular();
        this.sd = reservedPorts.getSD();
        this.hd = reservedPorts.getHD();
        this.fullHD = reservedPorts.getFullHD();
        this.audioOnlyWC = reservedPorts.getAudioOnlyWC();
    }

    // No-argument constructor required by JAXB for unmarshalling; all counts start null.
    public ReservedPortsXmlType() {
        super();
    }
    // Builds a new ReservedPortsType from the given binding, copying each count field by field. A
    // null argument throws NullPointerException.
    public static ReservedPortsType toReserverPortsType(ReservedPortsXmlType reservedPorts) {
        ReservedPortsType ports = new ReservedPortsType();
        ports.setRegular(reservedPorts.getRegular());
        ports.setSD(reservedPorts.getSD());
        ports.setHD(reservedPorts.getHD());
        ports.setFullHD(reservedPorts.getFullHD());
        ports.setAudioOnlyWC(reservedPorts.getAudioOnlyWC());
        return ports;
    }

    // With field access, JAXB binds these fields, not the getters. The propOrder entries must
    // match the field names, or JAXB rejects the class when the context is created.
    @XmlElement(name = "Regular")
    protected Integer regular;
    @XmlElement(name = "SD")
    protected Integer sd;
    @XmlElement(name = "HD")
    protected Integer hd;
    @XmlElement(name = "FullHD")
    protected Integer fullHD;
    // This element keeps its lower-case name on the wire, unlike the other counts, so renaming it
    // breaks existing XML.
    @XmlElement(name = "audioOnlyWC")
    private Integer audioOnlyWC;

    /**
     * Gets the value of the regular property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getRegular() {
        return regular;
    }

    /**
     * Sets the value of the regular property.
     * 
     * @param value
     *          allowed object is {@link Integer }
     * 
     */
    public void setRegular(Integer value) {
        this.regular = value;
    }

    /**
     * Gets the value of the sd property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getSD() {
        return sd;
    }

    /**
     * Sets the value of the sd property.
     * 
     * @param value
     *          allowed object is {@link Integer }
     * 
     */
    public void setSD(Integer value) {
        this.sd = value;
    }

    /**
     * Gets the value of the hd property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getHD() {
        return hd;
    }

    /**
     * Sets the value of the hd property.
     * 
     * @param value
     *          allowed object is {@link Integer }
     * 
     */
    public void setHD(Integer value) {
        this.hd = value;
    }

    /**
     * Gets the value of the fullHD property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getFullHD() {
        return fullHD;
    }

    /**
     * Sets the value of the fullHD property.
     * 
     * @param value
     *          allowed object is {@link Integer }
     * 
     */
    public void setFullHD(Integer value) {
        this.fullHD = value;
    }

    public Integer getAudioOnlyWC() {
        return audioOnlyWC;
    }

    public void setAudioOnlyWC(Integer audioOnlyWC) {
        this.audioOnlyWC = audioOnlyWC;
    }

}
