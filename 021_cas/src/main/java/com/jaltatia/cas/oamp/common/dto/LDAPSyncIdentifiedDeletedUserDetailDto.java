/*
 * Serializable value holding one deleted directory user: the directory server id, e-mail, first
 * name and last name. All are set once by the four-argument constructor and only read afterwards.
 */
package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;

/**
 * A user of a directory that the last sync found deleted there (and warns about before deleting).
 */
public class LDAPSyncIdentifiedDeletedUserDetailDto implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * No field is checked for null or empty, so each getter returns exactly what was passed in.
     */
    private String ldapServerID;
    private String emailID;
    private String firstName;
    private String lastName;

    /**
     * For GWT-RPC serialization.
     */
    public LDAPSyncIdentifiedDeletedUserDetailDto() {
    }

    public LDAPSyncIdentifiedDeletedUserDetailDto(String ldapServerID, String emailID, String firstName,
            String lastName) {
        this.ldapServerID = ldapServerID;
        this.emailID = emailID;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getLdapServerID() {
        return ldapServerID;
    }

    public String getEmailID() {
        return emailID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
