package com.jaltatia.cas.common;

import java.util.List;
import java.util.Map;

/**
 * Generic interface to represent data in the directory. As of now only contact
 * data is represented using this interface. These can if needed be extended to
 * include other types of data in the future.
 * 
 */
public interface DirectoryDataObject {

    /**
     * Get all directory attributes as a map.
     * 
     * @return directory attributes. Never null.
     */
    Map<String, List<String>> getAttributes();

    /**
     * Set an attribute.
     * 
     * @param anAttribute
     *            the name of the attribute, e.g. "uid"
     * @param values
     *            the new values
     */
    void setAttribute(String anAttribute, List<String> values);

    /**
     * Get an attribute.
     * 
     * @param anAttribute
     *            the name of the attribute, e.g. "uid"
     * @return the value of the attribute, either null if unset or a list with
     *         at least one value.
     */
    List<String> getAttribute(String anAttribute);

    /**
     * Get the DN for this record.
     * 
     * @return the DN. May be null if there is no intuitive identifier (such as
     *         when data is retrieved from multiple sources).
     */
    String getDn();
}
