package com.jaltatia.cas.notification.longpoll;

import javax.ws.rs.core.EntityTag;

/**
 * Entity tag built from an entity identifier and a version string. This entity is immutable.
 * 
 */
public class NotifiableEntityTag extends EntityTag {

    /**
     * Creates the tag by concatenating the identifier and the version string.
     * 
     * @param entityIdentifier A string that is a short identifier of the entity
     * @param versionString The version of the entity
     */
    public NotifiableEntityTag(String entityIdentifier, String versionString) {
        super(createETagString(entityIdentifier, versionString));
    }

    private static String createETagString(String entityIdentifier, String versionString) {
        // The two strings are joined with no separator. Identifier "ab" with version "c" and
        // identifier "a" with version "bc" both give the tag "abc".
        StringBuilder builder = new StringBuilder(entityIdentifier).append(versionString);
        return builder.toString();
    }
}
