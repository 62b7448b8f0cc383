/*
 * Three getters that locate a row: its id, its table name and the name of its name column.
 */
package com.jaltatia.asm.datamgr.objectapi;

/**
 * An object stored as a row of a data manager table, found by its id or by the value of its name
 * field.
 */
public interface NameableDBObject
{
    Long getId();

    String getTableName();

    String getFieldName();
}
