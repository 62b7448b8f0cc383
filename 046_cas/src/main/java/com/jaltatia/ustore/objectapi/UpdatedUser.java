/*
 * Immutable result entry of the changed-list scan, pairing a user id with its list's change time.
 */
package com.jaltatia.ustore.objectapi;

/**
 * A user whose contact list changed in the user store, and when (ms since the epoch).
 */
public class UpdatedUser
{
    /**
     * Boxed, but getUsersWithUpdatedContacts always supplies both values from the row.
     */
    private final Long csUserId;
    private final Long updateTimeMillis;

    public UpdatedUser(Long csUserId, Long updateTimeMillis)
    {
        this.csUserId = csUserId;
        this.updateTimeMillis = updateTimeMillis;
    }

    public Long getCsUserId()
    {
        return csUserId;
    }

    public Long getUpdateTimeMillis()
    {
        return updateTimeMillis;
    }

    @Override
    public String toString()
    {
        return "UpdatedUser [csUserId=" + csUserId + ", updateTimeMillis=" + updateTimeMillis + "]";
    }
}
