/*
 * Sets table options with ALTER TABLE ... WITH during an upgrade. Before changing anything, it
 * records the current values of the options it can read back. rollback() replays those recorded
 * values as a second ALTER. Options it cannot read (anything besides default_time_to_live,
 * gc_grace_seconds and compaction) are changed but never restored.
 */
package com.jaltatia.cas.upgrade.step;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.datastax.driver.core.TableMetadata;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Sets table options (e.g. "default_time_to_live" to "86400", or "compaction" to a CQL map
 * literal). The values are CQL option values, written as given. A rollback restores the options
 * the table had before.
 */
public class AlterTablePropertiesStep extends UpgradeStep
{
    private final String keyspace;
    private final String table;
    private final Map<String, String> properties;
    /**
     * The WITH clause that restores the old values. It is null before upgrade(), after rollback(),
     * and when none of the options could be read.
     */
    private String previousOptions;

    public AlterTablePropertiesStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion, String keyspace, String table,
            Map<String, String> properties)
    {
        super(sessionFactory, startingVersion, resultingVersion);
        this.keyspace = keyspace;
        this.table = table;
        // The copy keeps the caller's order and shields this step from later changes to the
        // caller's map.
        this.properties = new LinkedHashMap<>(properties);
    }

    private String withClause(Map<String, String> options)
    {
        // For example, {default_time_to_live=86400, gc_grace_seconds=3600} gives
        // "default_time_to_live = 86400 AND gc_grace_seconds = 3600". Values are used verbatim as
        // CQL.
        return options.entrySet().stream().map(e -> e.getKey() + " = " + e.getValue()).collect(Collectors.joining(" AND "));
    }

    @Override
    public void upgrade() throws CommonDataStoreException
    {
        // The metadata must be read before the ALTER, so that the old values are captured.
        TableMetadata metadata = requireTable(keyspace, table);
        Map<String, String> previous = new LinkedHashMap<>();
        for (String option : properties.keySet())
        {
            String current = currentOption(metadata, option);
            if (current != null)
            {
                // Options currentOption cannot read get no entry, so rollback leaves them at the
                // new value.
                previous.put(option, current);
            }
        }
        execute("ALTER TABLE " + keyspace + "." + table + " WITH " + withClause(properties));
        // With nothing recorded, rollback() issues no statement.
        previousOptions = previous.isEmpty() ? null : withClause(previous);
    }

    /** The current value of the options this step knows how to read back, as CQL. */
    private static String currentOption(TableMetadata metadata, String option)
    {
        switch (option)
        {
        case "default_time_to_live":
            return String.valueOf(metadata.getOptions().getDefaultTimeToLive());
        case "gc_grace_seconds":
            return String.valueOf(metadata.getOptions().getGcGraceInSeconds());
        case "compaction":
            // Rebuilds a CQL map literal in which each key and value is quoted, for example {'k1':
            // 'v1', 'k2': 'v2'}.
            return metadata.getOptions().getCompaction().entrySet().stream()
                    .map(e -> "'" + e.getKey() + "': '" + e.getValue() + "'")
                    .collect(Collectors.joining(", ", "{", "}"));
        default:
            // A null result tells upgrade() that this option has no old value to restore.
            return null;
        }
    }

    @Override
    public void rollback() throws CommonDataStoreException
    {
        // Cleared after use, so a repeated rollback() does nothing.
        if (previousOptions != null)
        {
            execute("ALTER TABLE " + keyspace + "." + table + " WITH " + previousOptions);
            previousOptions = null;
        }
    }

    @Override
    public String getDescription()
    {
        return "alter table " + keyspace + "." + table + " " + properties;
    }
}
