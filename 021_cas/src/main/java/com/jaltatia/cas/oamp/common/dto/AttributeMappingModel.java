/*
 * Serializable bean pairing a directory name with two lists: default directory field names and
 * LdapAttributeMapping entries. It holds no logic of its own.
 */
package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttributeMappingModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * defaultDirectoryFields starts as an empty list, but attributeMappings stays null until its
     * setter runs, so code iterating it must check for null first.
     */
    private List<String> defaultDirectoryFields = new ArrayList<String>();
    private List<LdapAttributeMapping> attributeMappings;
    private String directoryName = "";

    /**
     * @return the directoryName
     */
    public String getDirectoryName() {
        return directoryName;
    }

    /**
     * @param directoryName the directoryName to set
     */
    public void setDirectoryName(final String directoryName) {
        this.directoryName = directoryName;
    }

    /**
     * @return the defaultDirectoryFields
     */
    public List<String> getDefaultDirectoryFields() {
        return defaultDirectoryFields;
    }

    /**
     * @param defaultDirectoryFields the defaultDirectoryFields to set
     */
    public void setDefaultDirectoryFields(final List<String> defaultDirectoryFields) {
        // Stores the caller's list reference itself, so later changes to that list show through
        // the getter. Passing null replaces the initial empty list.
        this.defaultDirectoryFields = defaultDirectoryFields;
    }

    /**
     * @return the attributeMappings
     */
    public List<LdapAttributeMapping> getAttributeMappings() {
        return attributeMappings;
    }

    /**
     * @param attributeMappings the attributeMappings to set
     */
    public void setAttributeMappings(final List<LdapAttributeMapping> attributeMappings) {
        this.attributeMappings = attributeMappings;
    }
}
