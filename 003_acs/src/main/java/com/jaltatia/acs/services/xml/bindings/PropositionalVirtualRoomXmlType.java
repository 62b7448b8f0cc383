/*
 * Holds a set of virtual room settings as a Serializable bean, filled either through setters or by
 * copying from a PropositionalVirtualRoomType. The copying constructor takes over six values:
 * number, meeting ID prefix, minimum meeting ID length, default duration, dial mode and
 * termination. It leaves terminationTime and showEndTimeReplaceDuration null, so callers must set
 * those two through their setters. The dial mode and termination fields keep the library's own
 * enum types instead of mapping them to local ones.
 */
package com.jaltatia.acs.services.xml.bindings;

import com.radvision.icm.xmlapi.extensions.bindings.DefaultDialModeType;
import com.radvision.icm.xmlapi.extensions.bindings.PropositionalVirtualRoomType;
import com.radvision.icm.xmlapi.extensions.bindings.TerminationType;

import java.io.Serializable;

public class PropositionalVirtualRoomXmlType implements Serializable {

    private static final long serialVersionUID = 1L;

    public PropositionalVirtualRoomXmlType() {
        super();
    }

    public PropositionalVirtualRoomXmlType(PropositionalVirtualRoomType propositionalVirtualRoom) {
        super();
        // Skipping the copy on a null source avoids a NullPointerException and leaves the same
        // default state as the no-argument constructor.
        if (propositionalVirtualRoom != null) {
            this.number = propositionalVirtualRoom.getNumber();
            this.virtualMeetingIDPrefix = propositionalVirtualRoom.getVirtualMeetingIDPrefix();
            this.minimumMeetingIDLength = propositionalVirtualRoom.getMinimumMeetingIDLength();
            this.defaultDuration = propositionalVirtualRoom.getDefaultDuration();
            // Both enum values are stored as the library objects themselves, with no conversion to
            // a local enum.
            this.defaultDialMode = propositionalVirtualRoom.getDefaultDialMode();
            this.termination = propositionalVirtualRoom.getTermination();
        }
    }

    /**
     * The copying constructor never fills this, so it stays null until setTerminationTime is
     * called.
     */
    private Integer terminationTime;
    /**
     * The Boolean wrapper lets a caller tell a value that was never set (null) from an explicit
     * false.
     */
    private Boolean showEndTimeReplaceDuration;

    public Integer getTerminationTime() {
        return terminationTime;
    }

    public void setTerminationTime(Integer terminationTime) {
        this.terminationTime = terminationTime;
    }

    public Boolean getShowEndTimeReplaceDuration() {
        return showEndTimeReplaceDuration;
    }

    public void setShowEndTimeReplaceDuration(Boolean showEndTimeReplaceDuration) {
        this.showEndTimeReplaceDuration = showEndTimeReplaceDuration;
    }

    /**
     * Number
     */
    protected String number;

    /**
     * VirtualMeetingIDPrefix
     */
    protected String virtualMeetingIDPrefix;

    /**
     * MinimumMeetingIDLength
     */
    protected int minimumMeetingIDLength;

    /**
     * Default duration
     */
    protected int defaultDuration;

    /**
     * Default dial mode
     */
    protected DefaultDialModeType defaultDialMode;

    /**
     * Termination
     */
    protected TerminationType termination;

    /**
     * Returns 0, not null, when no source or setter supplied a value, because the field is a
     * primitive int.
     */
    public int getDefaultDuration() {
        return defaultDuration;
    }

    public void setDefaultDuration(int defaultDuration) {
        this.defaultDuration = defaultDuration;
    }

    public DefaultDialModeType getDefaultDialMode() {
        return defaultDialMode;
    }

    public void setDefaultDialMode(DefaultDialModeType defaultDialMode) {
        this.defaultDialMode = defaultDialMode;
    }

    /**
     * Returns null when the object was built without a source and setTermination was never called.
     */
    public TerminationType getTermination() {
        return termination;
    }

    public void setTermination(TerminationType termination) {
        this.termination = termination;
    }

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
     * Gets the value of the virtualMeetingIDPrefix property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVirtualMeetingIDPrefix() {
        return virtualMeetingIDPrefix;
    }

    /**
     * Sets the value of the virtualMeetingIDPrefix property.
     * 
     * @param value
     *          allowed object is {@link String }
     * 
     */
    public void setVirtualMeetingIDPrefix(String value) {
        this.virtualMeetingIDPrefix = value;
    }

    /**
     * Gets the value of the minimumMeetingIDLength property.
     * 
     */
    public int getMinimumMeetingIDLength() {
        // Like defaultDuration, this reads 0 when nothing has set the value.
        return minimumMeetingIDLength;
    }

    /**
     * Sets the value of the minimumMeetingIDLength property.
     * 
     */
    public void setMinimumMeetingIDLength(int value) {
        // Any int is accepted, including zero or negative values; nothing here checks it against
        // the prefix or the number.
        this.minimumMeetingIDLength = value;
    }

}
