/*
 * Declares storage for each directory's attribute mappings and for the mappings screen's selected
 * directory type. Lookups accept either a directory id or a directory type name, since a type's
 * template mappings are stored under the type name.
 */
package com.jaltatia.cas.attribute.mapping;

import java.util.List;
import java.util.Set;

import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * The attribute mappings (application field to LDAP attribute) of each configured directory,
 * and the directory type selected for the mappings screen.
 */
public interface LdapAttributeMappingsDataStore {

    /** The mappings of a directory (a server id, or a directory type as template). */
    List<LdapAttribute> getAttributeMappingsForDirectory(String directoryId) throws CommonDataStoreException;

    /** The mapping of one application field, or null. */
    LdapAttribute getAttribute(String directoryId, String attrLabel) throws CommonDataStoreException;

    /** Replaces the mappings of a directory. */
    void setAttributeMappings(List<LdapAttribute> attributes, String directoryId) throws CommonDataStoreException;

    /**
     * Removes every mapping of the directory; the Cassandra implementation does nothing for a null
     * id.
     */
    void deleteAllAttributes(String directoryId) throws CommonDataStoreException;

    /** When the mappings of a directory were last set; null when it has none. */
    Long getAttributeMappingsModifiedTimestamp(String directoryId) throws CommonDataStoreException;

    /** The LDAP attributes the template of a directory type maps. */
    Set<String> getDefaultAttrsSet(String directoryType) throws CommonDataStoreException;

    /** The selected directory type, "" when none is. */
    String getSelectedDirectory() throws CommonDataStoreException;

    /**
     * Stores the value that getSelectedDirectory later returns, replacing the previous selection.
     */
    void setSelectedDirectory(String directoryType) throws CommonDataStoreException;
}
