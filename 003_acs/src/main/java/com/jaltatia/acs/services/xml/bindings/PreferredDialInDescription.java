/*
 * Copies the id and display name of a DialInNumberLocationType into a Serializable holder, so the
 * location can be kept or passed on without the source type. The no-argument constructor and the
 * setters allow the same pair to be filled field by field instead.
 */
package com.jaltatia.acs.services.xml.bindings;

import com.radvision.icm.xmlapi.extensions.bindings.DialInNumberLocationType;

import java.io.Serializable;

/**
 * Plain Serializable holder with no JAXB annotations: one dial-in location an iView organization
 * offers (its iView id and display name).
 */
public class PreferredDialInDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String displayName;

    public PreferredDialInDescription() {
        super();
    }

    /**
     * A null source leaves both fields null.
     */
    public PreferredDialInDescription(DialInNumberLocationType location) {
        super();
        if (location != null) {
            // Takes the two strings at construction time only, so later changes made on the
            // location object do not show in this description.
            this.id = location.getID();
            this.displayName = location.getDisplayName();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
