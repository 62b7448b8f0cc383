/*
 * Holds one invitation language as a mutable pair of id and display name. It can be built empty
 * and filled by the setters, or set whole through the two-argument constructor. Being
 * Serializable, it can go through Java serialization, and serialVersionUID pins the stream version
 * so that stored copies stay readable.
 */
package com.jaltatia.acs.services.xml.bindings;

import java.io.Serializable;

/**
 * Plain Serializable holder with no JAXB annotations: one language an iView organization offers
 * (its iView id and display name).
 */
public class InvitationLanguageXmlType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String displayName;

    /**
     * Leaves id and displayName null until the setters run.
     */
    public InvitationLanguageXmlType() {
        super();
    }

    public InvitationLanguageXmlType(String id, String displayName) {
        super();
        this.id = id;
        this.displayName = displayName;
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
