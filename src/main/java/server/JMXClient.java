/*
 * Connects the server JVM to a remote MBean over JMX, reads its current test name, and listens for
 * its test-name change notifications. On each real change it moves the classes collected so far in
 * ClassSet into the MapList map under the old test name, then calls notifArrived on the remote to
 * acknowledge; a notification whose new value is stop-all ends the JVM. connect must run before
 * exitJVM or currenttest, since those static methods use the connection and object name that
 * connect stores in static fields.
 */
package server;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.management.AttributeChangeNotification;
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
    /**
     * Static so the shutdown Hook can reach the connection without an instance; if connect fails
     * they stay null, and exitJVM and currenttest then only print a message because their catch
     * takes any Exception.
     */
    static MBeanServerConnection mbsc = null;
    static ObjectName mbeanName = null;
    JMXMBean mbeanProxy;
    /**
     * Name of the test now running, as last received in a notification.
     */
    static String curtestname;

    /**
     * Reads the service URL from the JMX property and the MBean name from the mbean property of
     * aspect.properties in the directory named by PATHFINDER_HOME.
     */
    public void connect() {
        try {
            // create a JMX Service URL
            Properties properties = new Properties();

            // Pick the properties file during runtime
            properties.load(new FileInputStream(System
                    .getenv("PATHFINDER_HOME") + "/aspect.properties"));

            url = new JMXServiceURL(properties.getProperty("JMX"));
            System.out.println(properties.getProperty("JMX"));
            // A null environment map means default connection settings.
            jmxc = JMXConnectorFactory.connect(url, null);

            // Get an MBeanServerConnection on the remote VM.
            mbsc = jmxc.getMBeanServerConnection();
            mbeanName = new ObjectName(properties.getProperty("mbean"));
            // In case we want to use proxy
            mbeanProxy = JMX
                    .newMBeanProxy(mbsc, mbeanName, JMXMBean.class, true);
            // With no filter and no handback, every notification from that MBean reaches
            // handleNotification.
            mbsc.addNotificationListener(mbeanName, this, null, null);

            try {
                // Tells the remote MBean that one more JVM is attached; Hook undoes this with
                // deregisterJVM at shutdown.
                mbsc.invoke(mbeanName, "registerJVM", null, null);
            } catch (Exception e) {
                System.out
                        .println("[JMX Client Server Side]register Invocation Problem");
            }

        }

        catch (MalformedURLException e) {
            // Each failure is only printed; fields after the failing step keep their previous
            // values.
            System.out.println("MalformedURLException");
        } catch (IOException e) {
            System.out.println("Initial classes loaded");
        } catch (MalformedObjectNameException e) {
            System.out.println("MalformedObjectNameException");
        } catch (InstanceNotFoundException e) {
            System.out.println("InstanceNotFoundException");
        }
    }

    public static void exitJVM() {
        try {
            mbsc.invoke(mbeanName, "deregisterJVM", null, null);
        } catch (Exception e) {
            System.out.println("register Invocation Problem");
        }
    }

    /**
     * Returns the remote TestCaseName attribute, or the empty string if the call throws.
     */
    public static String currenttest() {

        String temp = "";

        try {
            temp = (String) mbsc.getAttribute(mbeanName, "TestCaseName");
        } catch (Exception e) {
            System.out.println("register Invocation Problem");
            e.printStackTrace();
        }

        return temp;

    }

    /**
     * Casts every notification to AttributeChangeNotification, so any other kind throws here.
     */
    public void handleNotification(Notification notif, Object handback) {

        Set<String> tmp = new HashSet<String>();

        AttributeChangeNotification notification = (AttributeChangeNotification) notif;
        // A new value of exactly "same" (four characters starting with same) marks a resend: no
        // classes are moved, but it is still acknowledged below.
        if (notification.getMessage().equals("testNameChange")) {
            if (notification.getNewValue().toString().length() == 4
                    && notification.getNewValue().toString()
                            .startsWith("same")) {
                System.out.println("[JMX Client Server Side]Calling same");
                System.out
                        .println("[JMX Client Server Side]Resend the same Notification");
            } else {
                // Classes gathered so far belong to the old test; e.g. old TestA, new TestB and
                // set {x.Foo} give the map entry TestA={x.Foo} and leave the set empty for TestB.
                String testname = notification.getOldValue().toString();
                curtestname = notification.getNewValue().toString();
                System.out
                        .println("[JMX Client Server Side]Test name changed.....Old test name : "
                                + testname);
                System.out.println("[JMX Client Server Side]New test name :  "
                        + curtestname);

                // Same lock as in Hook.initial, so the copy and the clear are not interleaved with
                // adds from the aspect.
                synchronized (ClassSet.getcurrentclasses()) {
                tmp.addAll(ClassSet.getcurrentclasses());
                System.out.println("[JMX Client Server Side]Current classes : "
                        + tmp);
                MapList.getmap().put(testname, tmp);
                ClassSet.clearcurrentclasses();
                }
                System.out.println("[JMX Client Server Side]cleared "
                        + ClassSet.getcurrentclasses());

            }
            // Acknowledges every testNameChange, including the resend case, through the proxy.
            mbeanProxy.notifArrived();

        }
        // Checked for any notification message, not only testNameChange; System.exit runs the
        // shutdown Hook, which writes the log files.
        if (notification.getNewValue().toString().compareTo("stop-all") == 0)
            System.exit(0);

    }
}
