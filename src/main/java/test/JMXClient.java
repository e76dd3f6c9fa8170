/*
 * Test-side JMX client that connects to the same remote MBean as the server side, sets its test
 * case name through a proxy, and learns of the remote's acknowledgement from a notification.
 * settestcase sends the name, and handleNotification, running on the JMX notification thread, sets
 * hasacknowledged when a testNameChangeReceived message arrives. Testaspect polls and resets that
 * flag, and connect must succeed before settestcase because it stores the proxy.
 */
package test;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Properties;

import javax.management.InstanceNotFoundException;
import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JMXClient implements NotificationListener {
    JMXServiceURL url;
    JMXConnector jmxc;
    static MBeanServerConnection mbsc;
    ObjectName mbeanName;

    // set from the notification thread, polled by the aspect
    public volatile boolean hasacknowledged = false;

    /**
     * Static, so it holds the proxy of whichever instance connected last.
     */
    static JMXMBean mbeanProxy;

    /**
     * Reads the JMX and mbean properties from aspect.properties under PATHFINDER_HOME, then
     * subscribes to all of the MBean's notifications; failures are only printed.
     */
    public void connect() {
        try {
            // create a JMX Service URL
            Properties properties = new Properties();
            properties.load(new FileInputStream(System
                    .getenv("PATHFINDER_HOME") + "/aspect.properties"));

            url = new JMXServiceURL(properties.getProperty("JMX"));
            System.out.println("[JMXClient Test Side] "
                    + properties.getProperty("JMX"));

            jmxc = JMXConnectorFactory.connect(url, null);

            // Get an MBeanServerConnection on the remote VM.
            mbsc = jmxc.getMBeanServerConnection();
            mbeanName = new ObjectName(properties.getProperty("mbean"));
            // In case we want to use proxy
            mbeanProxy = JMX
                    .newMBeanProxy(mbsc, mbeanName, JMXMBean.class, true);
            mbsc.addNotificationListener(mbeanName, this, null, null);
            System.out.println("[JMXClient Test Side] Connection established");

        } catch (MalformedURLException e) {
            System.out.println("MalformedURLException");
        } catch (IOException e) {
            System.out.println("IOException");
        } catch (MalformedObjectNameException e) {
            System.out.println("MalformedObjectNameException");
        } catch (InstanceNotFoundException e) {
            System.out.println("InstanceNotFoundException");
        }
    }

    /**
     * Sets the remote attribute through the proxy; the remote's acknowledgement comes back
     * separately as a notification.
     */
    public void settestcase(String s) {

        mbeanProxy.setTestCaseName(s);
        System.out.println("[JMXClient Test Side] Test Case Name Changed to "
                + s);

    }

    public void handleNotification(Notification notif, Object handback) {

        // Any other message is ignored.
        if (notif.getMessage().equals("testNameChangeReceived")) {
            System.out
                    .println("[JMXClient Test Side] testNameChangeReceived at test aspect");
            // Volatile so the aspect thread polling the flag sees this write.
            hasacknowledged = true;
        }

    }
}
