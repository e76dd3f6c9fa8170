package server;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/*
 * This class stores the Class names for the Server JVM.
 */
public class ClassSet {
    /**
     * Shared by the aspect, the notification thread and the shutdown hook. Iterating over it
     * requires a lock on this set.
     */
    static Set<String> classes = Collections.synchronizedSet(new HashSet<String>());

    public static Set<String> getcurrentclasses() {

        return classes;
    }

    public static void setcurrentclasses(String currentclass) {
        classes.add(currentclass);
    }

    public static void clearcurrentclasses() {
        classes.clear();
    }

}
