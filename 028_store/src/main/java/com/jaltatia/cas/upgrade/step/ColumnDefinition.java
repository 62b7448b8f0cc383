/*
 * Holds a column's name and driver DataType, and renders them as the CQL fragment that
 * table-creation and column steps put into their statements.
 */
package com.jaltatia.cas.upgrade.step;

import com.datastax.driver.core.DataType;

/**
 * Name and CQL type of a table column; a column given without a type is text.
 */
public class ColumnDefinition
{
    private final String name;
    private final DataType type;

    public ColumnDefinition(String name)
    {
        // The one-argument form always gives DataType.text().
        this(name, DataType.text());
    }

    public ColumnDefinition(String name, DataType type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public DataType getType()
    {
        return type;
    }

    /** The column as written in CREATE TABLE or ALTER TABLE ADD, e.g. "serverID text". */
    public String toCql()
    {
        // The CQL text comes from the driver's DataType.toString(). For example,
        // ColumnDefinition("serverID") gives "serverID text".
        return name + " " + type.toString();
    }

    @Override
    public String toString()
    {
        return toCql();
    }
}
