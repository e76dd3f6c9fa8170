package server;

import java.util.HashMap;
import java.util.Set;

/*
 * This class stores the map required for generating log files.
 */
public class MapList {
    /**
     * Maps each test name to the classes run under it. This is a plain HashMap, written by the
     * notification thread and the shutdown hook.
     */
    static HashMap<String, Set<String>> classmap = new HashMap<String, Set<String>>();

    public static HashMap<String, Set<String>> getmap() {

        return classmap;
    }

    public static void setmap(HashMap<String, Set<String>> temp) {
        classmap = temp;
    }
}
