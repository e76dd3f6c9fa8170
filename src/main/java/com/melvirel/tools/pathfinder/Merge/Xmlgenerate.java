/*
 * Writes a class-to-tests map as XML with JDOM. The repository root carries a Version attribute
 * read from the "Version name" key of Merge.properties. It holds one class element per map key,
 * each with one testcase child per test. Newline text nodes are inserted between elements to give
 * line breaks without a pretty-printing format.
 */
package com.melvirel.tools.pathfinder.Merge;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class Xmlgenerate 
{
	/*
	 * 
	 * Creates and writes structure of xml file 
	 * 
	 */
	public static void writexml(String xmlloc,HashMap<String, Set<String>> classmap) throws FileNotFoundException, IOException
	{
		Properties prop = new Properties(); 
		prop.load(new FileInputStream("Merge.properties"));
		String release = prop.getProperty("Version name");

		// create the root element. 
		Element repository = new Element("repository");
		Document document = new Document(repository);
		repository.setAttribute("Version",release);
		repository.addContent("\n");

		Set entries = classmap.entrySet();
		Set testcases;
		// 	create a class element with its testcase elements for each entry.
		Iterator it = entries.iterator();
		while(it.hasNext())
		{
			Element clazz = new Element("class");
			Map.Entry mp = (Map.Entry) it.next();
			// Null class keys are skipped entirely and null test names are skipped within a class;
			// map iteration order decides element order.
			if(mp.getKey()!=null)
			{
				String classname=(String) mp.getKey();
				clazz.setAttribute("name", classname);
				clazz.addContent("\n");	
				testcases=(Set<String>) mp.getValue();
				Iterator ir = testcases.iterator();
				while(ir.hasNext())
				{
					Element test = new Element("testcase");
					String testcase =(String) ir.next();
					if(testcase!=null)
					{
						test.setAttribute("name",testcase);
						clazz.addContent(test);
						clazz.addContent("\n");
					}
				}
				repository.addContent("\n");
				repository.addContent(clazz);
				repository.addContent("\n");
			}
		}
		repository.addContent("\n");

		// An existing file at xmlloc is overwritten.
		FileOutputStream fos = new FileOutputStream(xmlloc);
		XMLOutputter xmlOutput = new XMLOutputter();
		xmlOutput.output(document,fos);
		System.out.println("Generated XML at "+xmlloc);

	}
}
