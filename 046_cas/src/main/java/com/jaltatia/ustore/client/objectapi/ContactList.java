/*
 * Pairs one user's contacts with the time the list last changed, as built by
 * getAllContactsWithAsmInstances.
 */
package com.jaltatia.ustore.client.objectapi;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of one user and when (ms since the epoch) the list was last changed; the time is
 * null when the store holds none.
 */
public class ContactList
{
    /**
     * Final and filled through its getter, so it is never null and starts empty.
     */
    private final List<ContactData> contactList = new ArrayList<>();
    /**
     * A boxed Long, so null can mean "no stored time", distinct from 0, the epoch itself.
     */
    private Long lastTimeContactListUpdated;

    public List<ContactData> getContactList()
    {
        return contactList;
    }

    public Long getLastTimeContactListUpdated()
    {
        return lastTimeContactListUpdated;
    }

    public void setLastTimeContactListUpdated(Long lastTimeContactListUpdated)
    {
        this.lastTimeContactListUpdated = lastTimeContactListUpdated;
    }

    @Override
    public String toString()
    {
        return "ContactList [lastTimeContactListUpdated=" + lastTimeContactListUpdated + ", contactList=" + contactList + "]";
    }
}
