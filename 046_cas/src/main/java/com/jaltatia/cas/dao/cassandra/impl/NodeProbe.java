/*
 * Opens a JMX connection to a Cassandra node in the constructor, reads StorageService attributes
 * through it, and releases it in close. The connection is held for the life of the object, so
 * callers should use it in try-with-resources and call getLiveNodes only before close.
 */
package com.jaltatia.cas.dao.cassandra.impl;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * A JMX connection to a Cassandra node (as nodetool uses), for reading the node's state from its
 * StorageService MBean.
 */
public class NodeProbe implements Closeable
{
    private static final String STORAGE_SERVICE = "org.apache.cassandra.db:type=StorageService";

    private final JMXConnector connector;
    private final MBeanServerConnection connection;
    private final ObjectName storageService;

    /** Connects to service:jmx:rmi:///jndi/rmi://host:port/jmxrmi, with credentials if a user name is given. */
    public NodeProbe(String host, int port, String username, String password) throws MalformedObjectNameException, IOException
    {
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi");
        Map<String, Object> environment = new HashMap<>();
        // A null user name means no credentials are sent. A null password with a user name is
        // still passed inside the array.
        if (username != null)
        {
            environment.put(JMXConnector.CREDENTIALS, new String[] { username, password });
        }
        // The object name is built before connecting, so a malformed name fails before any
        // connection is opened.
        storageService = new ObjectName(STORAGE_SERVICE);
        connector = JMXConnectorFactory.connect(url, environment);
        connection = connector.getMBeanServerConnection();
    }

    /** The addresses of the nodes the probed node sees as up. */
    @SuppressWarnings("unchecked")
    public List<String> getLiveNodes() throws IOException
    {
        try
        {
            // The attribute is cast to a list of strings without a check; a different element type
            // fails only when the elements are read.
            return (List<String>) connection.getAttribute(storageService, "LiveNodes");
        }
        catch (JMException e)
        {
            // JMX errors, such as a missing MBean or attribute, become IOException, so callers
            // handle only one exception type.
            throw new IOException("Cannot read the live nodes: " + e.getMessage(), e);
        }
    }

    @Override
    public void close() throws IOException
    {
        connector.close();
    }
}
