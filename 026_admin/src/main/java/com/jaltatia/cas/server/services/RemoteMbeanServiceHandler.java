/*
 * Invokes a no-argument operation on a named bean in a remote MBean server and returns the raw
 * result. Each call opens and closes its own connector, so no connection is kept between calls and
 * nothing needs to reconnect after the remote JVM restarts. Connection, lookup and invocation
 * failures all surface as OperationException, whose message names the operation, the bean and the
 * service URL.
 */
package com.jaltatia.cas.server.services;

import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Invokes the application's management beans in another JVM through a JMX connector.
 */
public class RemoteMbeanServiceHandler {

    private final String serviceUrl;
    private final String login;
    private final String password;

    /**
     * @param serviceUrl JMX service URL, e.g. service:jmx:rmi:///jndi/rmi://127.0.0.1:9997/jmxrmi
     * @param login JMX user, or null for none
     * @param password JMX password
     */
    public RemoteMbeanServiceHandler(String serviceUrl, String login, String password) {
        this.serviceUrl = serviceUrl;
        this.login = login;
        this.password = password;
    }

    /**
     * Has the file transfer controller push the keytab file to every other node.
     *
     * @return result code by node address (0 for success); null if the transfer failed as a whole
     */
    @SuppressWarnings("unchecked")
    public Map<String, Integer> pushKeytabFile() throws OperationException {
        // A result that is not a Map fails here with ClassCastException; a Map whose keys or
        // values have other types fails only when its entries are used.
        return (Map<String, Integer>) invoke(MBeanServiceHandler.FILE_TRANSFER_CONTROLLER, "pushKeytabFile");
    }

    private Object invoke(String beanName, String operation) throws OperationException {
        Map<String, Object> environment = new HashMap<>();
        // With no login the environment stays empty and the connector opens without credentials;
        // otherwise the login and password go in the standard JMX credentials array.
        if (login != null) {
            environment.put(JMXConnector.CREDENTIALS, new String[] { login, password });
        }
        // try-with-resources closes the connector even when invoke throws, so a failed call leaves
        // no connection open.
        try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(serviceUrl), environment)) {
            MBeanServerConnection connection = connector.getMBeanServerConnection();
            // Empty parameter and signature arrays match only an operation that takes no
            // arguments.
            return connection.invoke(new ObjectName(beanName), operation, new Object[0], new String[0]);
        } catch (IOException | JMException | SecurityException e) {
            throw new OperationException("Unable to invoke " + operation + " on " + beanName + " at " + serviceUrl, e);
        }
    }
}
