package com.melvirel.tools.pathfinder.Merge;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Hashmap 
{
	static HashMap<String, Set<String>> classmap = new HashMap<String, Set<String>>();
	public static void Createmap(String destpath,HashMap<String, Set<String>> testmap) throws IOException, ClassNotFoundException
	{
		// invert the test -> classes map into class -> tests
		Iterator iterator = testmap.entrySet().iterator();
		while (iterator.hasNext()) 
		{ 
			Set<String> classessr = new HashSet<String>();    
			Map.Entry mapEntry = (Map.Entry) iterator.next();     
			String key = (String) mapEntry.getKey();       
			classessr = (Set<String>) mapEntry.getValue();  
			Iterator iterator1 = classessr.iterator();
			while (iterator1.hasNext())
			{
				Set<String> classests = new HashSet<String>();            
				String tests=(String) iterator1.next(); 
				if(classmap.get(tests)==null)
				{
					classests.add(key);
					classmap.put(tests, classests);
				}
				else
				{
					classests=classmap.get(tests);
					classests.add(key);
					classmap.put(tests, classests);
				}

			}

		}
		Xmlgenerate.writexml(destpath,classmap);
	}
}
