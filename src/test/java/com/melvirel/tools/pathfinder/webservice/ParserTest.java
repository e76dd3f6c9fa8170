/*
 * Publishes Parser as a SOAP endpoint at the address configured in parser.properties and sends it
 * raw SOAP requests over HTTP. Before each test a repository.xml with Version "trunk" is written
 * and FileWatcher.newfile is raised so that the parser reloads it. The tests cover parse,
 * including concurrent calls and a branch mismatch, branches, and DocBuilder's rule of reloading
 * only when flagged.
 */
package com.melvirel.tools.pathfinder.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

public class ParserTest
{
	static Endpoint endpoint;
	static String address;

	@BeforeClass
	public static void publish() throws Exception
	{
		Properties prop=new Properties();
		prop.load(new FileInputStream("parser.properties"));
		address=prop.getProperty("web service");
		endpoint=Endpoint.publish(address,new Parser());
	}

	@AfterClass
	public static void stop()
	{
		endpoint.stop();
		new File("repository.xml").delete();
		new File("repository.xml.current").delete();
	}

	/**
	 * app.One maps to T1 and T2, and app.Two maps to T2 and T3, so T2 is shared between them.
	 */
	static void repository(String version) throws Exception
	{
		Files.write(new File("repository.xml").toPath(),("<repository Version=\""+version+"\">"
				+"<class name=\"app.One\"><testcase name=\"T1\"/><testcase name=\"T2\"/></class>"
				+"<class name=\"app.Two\"><testcase name=\"T2\"/><testcase name=\"T3\"/></class>"
				+"</repository>").getBytes());
	}

	@Before
	public void newRepository() throws Exception
	{
		repository("trunk");
		FileWatcher.newfile=true;
	}

	/**
	 * Wraps the parameters in a SOAP 1.1 envelope under an operation element in the service
	 * namespace, posts it as UTF-8 and collects the text of each return element in order. It
	 * returns an empty list when the answer has none.
	 */
	static List<String> call(String operation,String parameters) throws Exception
	{
		HttpURLConnection http=(HttpURLConnection)new URL(address).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type","text/xml; charset=utf-8");
		OutputStream out=http.getOutputStream();
		out.write(("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+"<p:"+operation+" xmlns:p=\"http://webservice.pathfinder.tools.melvirel.com/\">"+parameters+"</p:"+operation+">"
				+"</S:Body></S:Envelope>").getBytes("UTF-8"));
		out.close();
		String answer=new String(http.getInputStream().readAllBytes(),"UTF-8");
		List<String> returned=new ArrayList<String>();
		Matcher m=Pattern.compile("<return>(.*?)</return>").matcher(answer);
		while(m.find())
			returned.add(m.group(1));
		return returned;
	}

	@Test
	public void parseGivesEachTestOfTheClassesOnce() throws Exception
	{
		// Repeated arg0 elements send a list of classes. The union of T1, T2 and T2, T3 must hold
		// T2 only once, and it is sorted because the order is not fixed.
		List<String> tests=call("parse","<arg0>app.One</arg0><arg0>app.Two</arg0><arg1>trunk</arg1>");
		Collections.sort(tests);
		assertEquals(Arrays.asList("T1","T2","T3"),tests);
	}

	@Test
	public void parseCallsAtTheSameTimeEachGetTheirOwnClassesTests() throws Exception
	{
		// The threads record failures and exceptions here instead of asserting, since an assertion
		// thrown in another thread would not fail the test. The list is checked once both threads
		// have been joined.
		final List<String> wrong=Collections.synchronizedList(new ArrayList<String>());
		// The expected tests for each class are written in the sorted List.toString form, for
		// example "[T1, T2]".
		final String[][] asked={{"app.One","[T1, T2]"},{"app.Two","[T2, T3]"}};
		Thread[] clients=new Thread[asked.length];
		for(int c=0;c<clients.length;c++)
		{
			final String[] ask=asked[c];
			clients[c]=new Thread()
			{
				public void run()
				{
					for(int i=0;i<100;i++)
					{
						try
						{
							List<String> tests=call("parse","<arg0>"+ask[0]+"</arg0><arg1>trunk</arg1>");
							Collections.sort(tests);
							if(!tests.toString().equals(ask[1]))
								wrong.add(ask[0]+" "+tests);
						}
						catch(Exception e)
						{
							wrong.add(ask[0]+" "+e);
						}
					}
				}
			};
			clients[c].start();
		}
		for(Thread client:clients)
			client.join();
		assertEquals(Collections.emptyList(),wrong);
	}

	@Test
	public void parseOfAnotherBranchIsAVersionMismatch() throws Exception
	{
		// The repository says trunk, so asking for release returns the single value
		// Version-Mismatch in place of tests.
		assertEquals(Arrays.asList("Version-Mismatch"),call("parse","<arg0>app.One</arg0><arg1>release</arg1>"));
	}

	@Test
	public void branchesGivesTheConfiguredList() throws Exception
	{
		assertEquals(Arrays.asList("trunk","release"),call("branches",""));
	}

	@Test
	public void docBuilderTakesUpANewRepositoryOnceFlagged() throws Exception
	{
		DocBuilder builder=new DocBuilder();
		Document current=builder.getDoc();
		// The file is replaced without raising the flag. assertSame then only holds if the first
		// getDoc cleared the flag that @Before raised.
		repository("next");
		assertSame(current,builder.getDoc());
		FileWatcher.newfile=true;
		assertEquals("next",builder.getDoc().getDocumentElement().getAttribute("Version"));
	}
}
