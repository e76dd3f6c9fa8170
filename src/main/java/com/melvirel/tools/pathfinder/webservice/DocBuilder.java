package com.melvirel.tools.pathfinder.webservice;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class builds the DOM for the parser and encapsulates the logic to rebuild the DOM
 * when a new XML file arrives.
 *
 */
public class DocBuilder 
{
	/**
	 * Creating the watcher loads parser.properties and starts its own polling timer.
	 */
	FileWatcher FW=new FileWatcher();	
	DocumentBuilder builder=null;
	static Document doc = null;

	DocumentBuilderFactory domFactory = null;
	DocBuilder()
	{
		domFactory = DocumentBuilderFactory.newInstance();	
		domFactory.setNamespaceAware(true);
		try {
			// no DOCTYPE, so no external entities are resolved
			domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// a deferred DOM builds its nodes while it is read, so parse calls at the same time could not share it
			domFactory.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/*
	 * returns the dom for current xml loaded by fileWatcher
	 */

	public synchronized Document getDoc()
	{	
		// Parses only when the watcher reports a new file; otherwise it returns the last DOM. That
		// DOM is null until the first parse succeeds. doc is static, so every instance shares it.
		// A failed parse is printed and keeps the previous DOM.
		try {
			builder = domFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		Properties prop = new Properties();
		try {

			// The values are not used here, but a missing file skips the parse through the
			// IOException.
			prop.load(new FileInputStream("parser.properties"));	
			System.out.println("filestatus:"+FW.isnewFile());

			if(FW.isnewFile())
			{
				System.out.println("Getting new file");
				doc = builder.parse(FW.getFile());
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public static void main(String[] args) throws InterruptedException {
		DocBuilder DB=new DocBuilder();
		String version=DB.getDoc().getDocumentElement().getAttribute("Version");
		System.out.println("version="+version);
		Thread.sleep(20000);
		String version2=DB.getDoc().getDocumentElement().getAttribute("Version");
		System.out.println("version="+version2);
	}


}
