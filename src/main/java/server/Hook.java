/*
 * Runs at JVM shutdown to record which classes each test used in this server process and write
 * that record to disk. It first deregisters this JVM with the remote MBean. It then files the
 * classes gathered since the last test change under the test name the remote reports now, and
 * writes the whole test-to-classes map twice: once as a Java object stream under classlog and once
 * as plain text under textfiles. It reads and clears the same shared ClassSet that JMXClient's
 * notification handler uses, so both lock that set while moving its contents.
 */
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class Hook extends Thread {
    static HashMap<String, Set<String>> classmap = new HashMap<String, Set<String>>();

    /**
     * Moves the classes collected for the test still in progress into the map; tmp is a fresh
     * copy, so clearing the shared set afterwards leaves the stored entry intact.
     */
    public void initial() {
        Set<String> tmp = new HashSet<String>();

        // currenttest returns an empty string when the remote call throws, and that empty string
        // is then used as the key as is.
        String testname = JMXClient.currenttest();// synchronous call to
                                                  // remote agent

        if (testname == null) {
            testname = "<Before first Test>";
        }
        System.out.println("!!!Hook running");
        System.out.println("!!!Test name changed.....Old test name : "
                + testname);

        // The synchronized-set wrapper locks on itself, so holding its monitor makes copy and
        // clear one step and a class added by the aspect in between is not lost.
        synchronized (ClassSet.getcurrentclasses()) {
        tmp.addAll(ClassSet.getcurrentclasses());
        System.out.println("!!!Current classes : " + tmp);
        MapList.getmap().put(testname, tmp);
        ClassSet.clearcurrentclasses();
        }
        System.out.println("!!!cleared " + ClassSet.getcurrentclasses());

    }

    /**
     * Order matters: deregister, flush the pending classes into the map, then write it out; both
     * files share one timestamp and carry the runtime name, typically pid@host, so files from
     * several JVMs do not collide.
     */
    public void run() {
        try {
            JMXClient.exitJVM();
            System.out.println("!!!JVM Count decremented");
            initial();
            classmap = MapList.getmap();

            Properties properties = new Properties();
            properties.load(new FileInputStream(
                    System.getenv("PATHFINDER_HOME") + "/aspect.properties"));
            Date date = new Date();
            long timestamp = date.getTime();
            String fname1 = System.getenv("PATHFINDER_HOME")
                    + "/classlog/"
                    + timestamp
                    + "##"
                    + ManagementFactory.getRuntimeMXBean().getName()
                    + ".dat";

            File theFile1 = new File(fname1);
            FileOutputStream outStream1 = new FileOutputStream(theFile1);
            ObjectOutputStream objStream = new ObjectOutputStream(outStream1);

            // Binary form for reading back with ObjectInputStream; the map and its HashSet values
            // are serializable, so it is written as is.
            objStream.writeObject(classmap);

            outStream1.flush();
            objStream.flush();
            outStream1.close();
            objStream.close();

            String fname = System.getenv("PATHFINDER_HOME") + "/textfiles/" + timestamp + "##"
                    + ManagementFactory.getRuntimeMXBean().getName() + ".txt";

            File theFile = new File(fname);
            FileOutputStream outStream = new FileOutputStream(theFile);

            // The same map as text via HashMap.toString, e.g. {TestA=[x.Foo, x.Bar]}, encoded with
            // the platform default charset.
            outStream.write(classmap.toString().getBytes());
            outStream.flush();
            outStream.close();

        } catch (IOException e) {
            System.out.println("Hook returns an Exception");
            e.printStackTrace();
        }
    }
}
