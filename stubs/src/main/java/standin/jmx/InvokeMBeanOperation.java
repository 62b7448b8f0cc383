/*
 * STAND-IN for the appliance's way of reaching a running program's management beans from its
 * command line tool (clitool.sh), which is not in the repository. It attaches to the JVM of the
 * given process id (JDK Attach API), starts that JVM's local management agent and invokes one
 * operation without arguments on one bean, printing the result:
 *   java standin.jmx.InvokeMBeanOperation <pid> <object name> <operation>
 * Exit 0 when the operation returns true (or nothing), 1 when it returns false, 2 on an error.
 */
package standin.jmx;

import com.sun.tools.attach.VirtualMachine;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public final class InvokeMBeanOperation {

    private InvokeMBeanOperation() {
    }

    public static void main(String[] args) {
        if (args.length != 3) {
            System.err.println("usage: InvokeMBeanOperation <pid> <object name> <operation>");
            System.exit(2);
        }
        try {
            VirtualMachine vm = VirtualMachine.attach(args[0]);
            String address;
            try {
                address = vm.startLocalManagementAgent();
            } finally {
                vm.detach();
            }
            try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(address))) {
                MBeanServerConnection server = connector.getMBeanServerConnection();
                Object result = server.invoke(new ObjectName(args[1]), args[2], new Object[0], new String[0]);
                System.out.println(args[1] + " " + args[2] + " of process " + args[0] + ": " + result);
                System.exit(Boolean.FALSE.equals(result) ? 1 : 0);
            }
        } catch (Exception e) {
            System.err.println(args[1] + " " + args[2] + " of process " + args[0] + " failed: " + e);
            System.exit(2);
        }
    }
}
