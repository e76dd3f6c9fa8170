/*
 * Inverts a test-to-classes map into a class-to-tests map and hands it to Xmlgenerate for writing.
 */
package com.melvirel.tools.pathfinder.Merge;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Hashmap 
{
	/**
	 * Static, so entries persist across Createmap calls in one JVM and later calls add to earlier
	 * results.
	 */
	static HashMap<String, Set<String>> classmap = new HashMap<String, Set<String>>();
	public static void Createmap(String destpath,HashMap<String, Set<String>> testmap) throws IOException, ClassNotFoundException
	{
		// invert the test -> classes map into class -> tests
		Iterator iterator = testmap.entrySet().iterator();
		while (iterator.hasNext()) 
		{ 
			Set<String> classes = new HashSet<String>();    
			Map.Entry mapEntry = (Map.Entry) iterator.next();     
			String key = (String) mapEntry.getKey();       
			classes = (Set<String>) mapEntry.getValue();  
			Iterator classiterator = classes.iterator();
			while (classiterator.hasNext())
			{
				Set<String> tests = new HashSet<String>();            
				String classname=(String) classiterator.next(); 
				// Example: {t1:[A,B], t2:[A]} gives A→{t1,t2} and B→{t1}; the first test seen for
				// a class creates its set, and later ones add to it.
				if(classmap.get(classname)==null)
				{
					tests.add(key);
					classmap.put(classname, tests);
				}
				else
				{
					tests=classmap.get(classname);
					tests.add(key);
					classmap.put(classname, tests);
				}

			}

		}
		Xmlgenerate.writexml(destpath,classmap);
	}
}
