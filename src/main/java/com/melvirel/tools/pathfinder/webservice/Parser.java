package com.melvirel.tools.pathfinder.webservice;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * This class is the parser service which defines the web methods
 *
 */
@WebService
public class Parser {
	/**
	 * Static and reloaded by every constructor; main reads the "web service" address from it.
	 */
	private static Properties prop;
	DocBuilder DB=null;

	public Parser()
	{
		prop = new Properties();
		try {
			prop.load(new FileInputStream("parser.properties"));
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		// Each Parser gets its own DocBuilder, and with it its own watcher timer.
		DB=new DocBuilder();
	}

	public static void main(String args[]) {
		Parser parser = new Parser();
		List<String> classlist= new ArrayList<String>();
		classlist.add("com.melvirel.cpc.notification.utils.OrganizationModelerUtil");
		classlist.add("com.melvirel.mdm.deployer.AbstractInstallationContent");
		// The result is unused. The call makes the first getDoc load and rename the XML before the
		// endpoint is published.
		parser.parse(classlist, "trunk");
		Endpoint.publish(prop.getProperty("web service"), parser);
		
	}

	/* defines a web method called parse which when called with a list of class names and 
	 * branch name returns a list of test cases corresponding to that classes if threre is a version match 
	 * else return message saying "Version-Mismatch"
	 */

	@WebMethod
	public List<String> parse(List<String> classes, String version){
		// Returns each test name once, in no set order, for all the given classes. A version other
		// than the root Version attribute gives the single entry "Version-Mismatch". A null DOM or
		// null version throws NullPointerException at the comparison.
		List<String> scannedTestcases= new LinkedList<String>();
		Set<String> uniquetestcases = new HashSet<String>();
		Document doc = DB.getDoc();//get the current dom from the Docbuilder
		if(version.equals(doc.getDocumentElement().getAttribute("Version"))){
		XPathFactory xpathfactory = XPathFactory.newInstance();
		XPath xpath = xpathfactory.newXPath();

		ListIterator<String> classiterator= classes.listIterator();
		while(classiterator.hasNext()){
			final String classname=classiterator.next();
			XPathExpression expr = null;
			// the class name is passed to the expression as an XPath variable
			xpath.setXPathVariableResolver(new XPathVariableResolver() {
				public Object resolveVariable(QName variableName) {
					return classname;
				}
			});
			try {
				// Example: a class element with testcase children t1 and t2 yields their name
				// attributes, t1 and t2.
				expr = xpath.compile("//class[@name=$classname]/testcase/@name");
			} catch (XPathExpressionException e1) {
				e1.printStackTrace();
			} catch(OutOfMemoryError e1){
				e1.printStackTrace();
				System.out.println("out of space while compiling xpath");
			}
			Object result = null; 
			try {
				result = expr.evaluate(doc, XPathConstants.NODESET);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			} catch(OutOfMemoryError e){
				System.out.println("out of mem2");
			} catch(NullPointerException e){
				System.out.println("null pinter");
			}
			// A failed compile or evaluate leaves result null. The loop then throws inside its own
			// catch, so that class adds nothing.
			NodeList nodes = (NodeList) result;
			try{
			for (int i = 0; i < nodes.getLength(); i++)
			{
				// For an attribute node the text content is its value.
				uniquetestcases.add(nodes.item(i).getTextContent()); //to remove the duplicate test cases
			}
			}catch(Exception e){
				System.out.println("null");
				e.printStackTrace();
			}

		}
		scannedTestcases.addAll(uniquetestcases);
		}
		else{
			scannedTestcases.add("Version-Mismatch");
		}
		return scannedTestcases;
	}
	/*
	 * Web method which returns the tobescanned branches of code listed in the 
	 * Properties file
	 */
	@WebMethod
	public List<String> branches(){
		// Names are split on commas without trimming. An unreadable file gives an empty list. A
		// missing "branches" key makes split throw NullPointerException, which is not caught here.
		Properties prop = new Properties();
		List<String> branches = new LinkedList<String>();

		try {
			prop.load(new FileInputStream("parser.properties"));
			String branch =prop.getProperty("branches");
			String[] branchnames = branch.split(",");
			for(int i=0;i<branchnames.length;i++){
				branches.add(i,branchnames[i]);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return branches;
	}

}
