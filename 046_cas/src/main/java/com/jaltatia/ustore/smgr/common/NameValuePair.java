/*
 * Immutable name and value pair, used for a contact's endpoint data.
 */
package com.jaltatia.ustore.smgr.common;

/**
 * A name and its value (e.g. one endpoint data entry of a contact).
 */
public class NameValuePair
{
    private final String name;
    private final String value;

    public NameValuePair(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        // Prints "name=value"; a null part appears as the text "null".
        return name + "=" + value;
    }
}
