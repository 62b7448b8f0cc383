/*
 * Holds a keyspace's name, replication strategy class and single replication factor, built from
 * the driver's keyspace metadata. Instances compare and hash by name alone, so a set of them keeps
 * one entry per keyspace.
 */
package com.jaltatia.cas.stores.cassandra;

import java.util.Map;

import com.datastax.driver.core.KeyspaceMetadata;

/**
 * Name and replication settings of one keyspace of the cluster.
 */
public class KeyspaceInfo
{
    private final String name;
    private final String replicationClass;
    private final int replicationFactor;

    public KeyspaceInfo(String name, String replicationClass, int replicationFactor)
    {
        this.name = name;
        this.replicationClass = replicationClass;
        this.replicationFactor = replicationFactor;
    }

    /** Builds the info from the driver's metadata; a strategy without a single factor gives 0. */
    static KeyspaceInfo fromMetadata(KeyspaceMetadata metadata)
    {
        Map<String, String> replication = metadata.getReplication();
        int factor = 0;
        // Only a strategy with one cluster-wide factor carries this option; a per-data-centre
        // setting has none, so the factor stays 0.
        String value = replication.get("replication_factor");
        if (value != null)
        {
            try
            {
                // The value is trimmed first, so " 3 " gives 3; text that is not a number, such as
                // "two", falls back to 0 below.
                factor = Integer.parseInt(value.trim());
            }
            catch (NumberFormatException e)
            {
                factor = 0;
            }
        }
        return new KeyspaceInfo(metadata.getName(), replication.get("class"), factor);
    }

    public String getName()
    {
        return name;
    }

    public String getReplicationClass()
    {
        return replicationClass;
    }

    public int getReplicationFactor()
    {
        return replicationFactor;
    }

    @Override
    public boolean equals(Object o)
    {
        // Replication settings are ignored here: two infos with the same name but different
        // factors are equal.
        return o instanceof KeyspaceInfo && name.equals(((KeyspaceInfo) o).name);
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public String toString()
    {
        return name + "{" + replicationClass + ", " + replicationFactor + "}";
    }
}
