/*
 * Implements the handler against an MBeanServer, which is the platform server by default or one
 * passed in. Registering replaces any bean already held under the same name, and wraps the bean in
 * a StandardMBean when it has a matching management interface. The query and invoke methods never
 * throw: JMX failures are logged and reported as false or null, so callers can't tell a failing
 * bean from a negative answer. decodeToken lies outside the interface, so callers need this class
 * to reach it.
 */
package com.jaltatia.cas.server.services;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import java.lang.management.ManagementFactory;

/**
 * Management beans of the application in the platform MBean server of the JVM that runs the
 * servlet container.
 */
public class TomcatMBeanServiceHandler implements MBeanServiceHandler {

    private static final Logger LOGGER = LoggerManager.getLogger(TomcatMBeanServiceHandler.class.getName());

    private final MBeanServer server;

    public TomcatMBeanServiceHandler() {
        this(ManagementFactory.getPlatformMBeanServer());
    }

    /**
     * Accepting a server lets callers use an MBeanServer other than the platform one.
     */
    public TomcatMBeanServiceHandler(MBeanServer server) {
        this.server = server;
    }

    @Override
    public void registerApplicationController(Object applicationController) {
        register(applicationController, APPLICATION_CONTROLLER);
    }

    @Override
    public void registerFileTransferController(Object fileTransferController) {
        register(fileTransferController, FILE_TRANSFER_CONTROLLER);
    }

    private void register(Object bean, String name) {
        try {
            ObjectName objectName = new ObjectName(name);
            // Unregistering first makes a second registration under the same name replace the
            // earlier bean instead of failing with InstanceAlreadyExistsException.
            if (server.isRegistered(objectName)) {
                server.unregisterMBean(objectName);
            }
            server.registerMBean(asStandardMBean(bean), objectName);
            LOGGER.logBuilderInfo("Registered management bean ", name);
        } catch (JMException e) {
            LOGGER.logException(e, "Unable to register management bean ", name);
        }
    }

    /**
     * The bean's management interface is the one named after its class plus "MBean", which may
     * stand in another package than the class (plain registration requires the same package).
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object asStandardMBean(Object bean) throws JMException {
        // Only interfaces declared directly on the bean's own class are searched. Example: a class
        // Foo that declares a FooMBean interface is wrapped, while one that declares only Runnable
        // is registered as it is.
        for (Class<?> type : bean.getClass().getInterfaces()) {
            if (type.getSimpleName().equals(bean.getClass().getSimpleName() + "MBean")) {
                // The raw cast satisfies StandardMBean's generic constructor, whose interface type
                // can't be expressed through a Class<?>.
                return new StandardMBean(bean, (Class) type);
            }
        }
        return bean;
    }

    @Override
    public boolean isApplicationControllerRegistered() {
        return isRegistered(APPLICATION_CONTROLLER);
    }

    private boolean isRegistered(String name) {
        try {
            return server.isRegistered(new ObjectName(name));
        } catch (JMException e) {
            return false;
        }
    }

    @Override
    public boolean isApplicationInterfaceActive() {
        if (!isApplicationControllerRegistered()) {
            return true;
        }
        try {
            // The attribute name follows JMX getter naming, so the bean's interface must expose
            // isApplicationInterfaceActive or getApplicationInterfaceActive; a null or non-Boolean
            // value counts as inactive.
            return Boolean.TRUE.equals(server.getAttribute(new ObjectName(APPLICATION_CONTROLLER), "ApplicationInterfaceActive"));
        } catch (JMException e) {
            LOGGER.logException(e, "Unable to read the application interface state");
            // A failed read reports inactive, whereas having no controller at all reports active.
            return false;
        }
    }

    @Override
    public boolean startApplicationInterface() {
        return invokeController("startApplicationInterface");
    }

    @Override
    public boolean stopApplicationInterface() {
        return invokeController("stopApplicationInterface");
    }

    private boolean invokeController(String operation) {
        try {
            Object result = server.invoke(new ObjectName(APPLICATION_CONTROLLER), operation, new Object[0], new String[0]);
            // Only a Boolean TRUE result counts as success; an operation returning void yields
            // null and therefore reports false.
            return Boolean.TRUE.equals(result);
        } catch (JMException e) {
            LOGGER.logException(e, "Unable to invoke ", operation, " on the application controller");
            return false;
        }
    }

    /**
     * Decodes an authentication token through the token manager bean.
     *
     * @return the id of the user the token was issued to, or null when the token cannot be
     *         decoded or no token manager is registered
     */
    public Object decodeToken(String token) {
        // Checked first so that a missing token manager returns null quietly instead of logging an
        // exception on every call.
        if (!isRegistered(TOKEN_MANAGER)) {
            return null;
        }
        try {
            // The signature names String as the parameter type, so the server selects
            // decodeToken(String); a null token is passed on as a null argument.
            return server.invoke(new ObjectName(TOKEN_MANAGER), "decodeToken", new Object[] { token },
                    new String[] { String.class.getName() });
        } catch (JMException e) {
            LOGGER.logException(e, "Unable to decode token");
            return null;
        }
    }
}
