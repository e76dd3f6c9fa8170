/*
 * Ant task that merges serialized test-to-classes maps from every file in a folder into one map.
 * It passes the result to Hashmap, which writes the class-to-tests XML, and the folder and output
 * path come from setsrc and setDes.
 */
package com.melvirel.tools.pathfinder.Merge;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class Merge extends Task 
{
	public String folder;
	public String xmlloc;
	Vector<FileSet> filesets = new Vector<FileSet>();

	public void execute() 
	{
		try
		{
			@SuppressWarnings("unchecked")		
			HashMap <String, Set<String>>testmap = new HashMap <String, Set<String>>();
			@SuppressWarnings("unchecked")
			HashMap <String, Set<String>>tmpmap = new HashMap <String, Set<String>>();
			File dir = new File(folder);
			// Every file must deserialize as a HashMap of String to Set; if folder is not a
			// directory, listFiles returns null and the NullPointerException is rethrown as a
			// BuildException.
			File[] files = dir.listFiles();
			FileInputStream fileIn = new FileInputStream(files[0]);
			ObjectInputStream objectInput = new ObjectInputStream(fileIn);
			testmap = (HashMap<String, Set<String>>) objectInput.readObject();
			for(int i=1;i<files.length;i++)
			{
				fileIn = new FileInputStream(files[i]);
				objectInput = new ObjectInputStream(fileIn);
				tmpmap = (HashMap<String, Set<String>>) objectInput.readObject();
				Set entrySet = tmpmap.entrySet();
				Iterator it = entrySet.iterator();	
				while(it.hasNext())
				{
					Map.Entry mapEntry = (Map.Entry) it.next();     
					String key = (String) mapEntry.getKey();
					// For shared keys the earlier classes are added into the new file's set before
					// putAll replaces the entry, so the result is the union; e.g. {t1:[A]} then
					// {t1:[B]} gives t1:[A,B].
					if(testmap.containsKey(key))
					{
						Set<String> s1 = (Set<String>) mapEntry.getValue();
						s1.addAll(testmap.get(key));
					}
				}
				testmap.putAll(tmpmap);
			}
			
			Hashmap.Createmap(xmlloc,testmap);
		}
		catch(IOException e)
		{
			throw new BuildException("IO exception", e);
		}
		catch(NullPointerException en)
		{
			throw new BuildException("Nullpointer exception", en);
		}
		catch(ClassNotFoundException ex)
		{
			throw new BuildException("class not found exception", ex);
		}
	}
	public void setDes(String destpath) 
	{
		this.xmlloc = destpath;
	}
		public void setsrc(String srcpath) 
	{
		this.folder = srcpath;
	}
}
