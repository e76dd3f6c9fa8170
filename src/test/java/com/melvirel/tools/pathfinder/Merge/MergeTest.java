/*
 * Runs the Merge Ant task through a build file written on the fly and checks what it writes.
 * Serialized class logs, each a map from a test name to the set of classes it loaded, are merged
 * into a repository XML that lists the tests for each class. Failures must surface as a
 * BuildException with a fixed message and leave no XML behind.
 */
package com.melvirel.tools.pathfinder.Merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MergeTest
{
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	/**
	 * Writes build.xml into the temporary folder, with a taskdef for Merge and a default target
	 * that passes src and des as attributes. It then runs that target, so any BuildException from
	 * the task reaches the caller.
	 */
	void runAnt(File src,File des) throws Exception
	{
		File buildfile=new File(tmp.getRoot(),"build.xml");
		Files.write(buildfile.toPath(),("<project default=\"merge\">"
				+"<taskdef name=\"merge\" classname=\"com.melvirel.tools.pathfinder.Merge.Merge\"/>"
				+"<target name=\"merge\"><merge src=\""+src+"\" des=\""+des+"\"/></target>"
				+"</project>").getBytes());
		Project project=new Project();
		project.init();
		ProjectHelper.configureProject(project,buildfile);
		project.executeTarget(project.getDefaultTarget());
	}

	/**
	 * Writes the same serialized HashMap shape that RecordingTest reads back from a real class
	 * log, holding one test as its only key.
	 */
	static void classlog(File file,String test,String... classes) throws Exception
	{
		HashMap<String,Set<String>> map=new HashMap<String,Set<String>>();
		map.put(test,new HashSet<String>(Arrays.asList(classes)));
		ObjectOutputStream out=new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(map);
		out.close();
	}

	@Test
	public void mergesClassLogsIntoClassToTestsRepository() throws Exception
	{
		// app.Shared appears in both logs, so its class element must list T1 and T2; app.Own
		// appears only under T1.
		File logs=tmp.newFolder("classlog");
		classlog(new File(logs,"1.dat"),"T1","app.Shared","app.Own");
		classlog(new File(logs,"2.dat"),"T2","app.Shared");
		File xml=new File(tmp.getRoot(),"repository.xml");
		runAnt(logs,xml);

		Element repository=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
		assertEquals("trunk",repository.getAttribute("Version"));
		Set<String> tests=new HashSet<String>();
		NodeList classes=repository.getElementsByTagName("class");
		for(int i=0;i<classes.getLength();i++)
		{
			Element clazz=(Element)classes.item(i);
			if(clazz.getAttribute("name").equals("app.Shared"))
			{
				NodeList testcases=clazz.getElementsByTagName("testcase");
				for(int j=0;j<testcases.getLength();j++)
					tests.add(((Element)testcases.item(j)).getAttribute("name"));
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("T1","T2")),tests);
	}

	@Test
	public void missingSourceFolderOrUnreadableLogFailsTheBuildAndWritesNoXml() throws Exception
	{
		File xml=new File(tmp.getRoot(),"repository.xml");
		File logs=tmp.newFolder("classlog");
		Files.write(new File(logs,"1.dat").toPath(),"not a class log".getBytes());
		// The messages are paired by index with the sources: a missing folder gives the
		// null-pointer message, and a file that is not a serialized object gives the IO message.
		String[] messages={"Nullpointer exception","IO exception"};
		File[] sources={new File(tmp.getRoot(),"missing"),logs};
		for(int i=0;i<sources.length;i++)
		{
			try
			{
				runAnt(sources[i],xml);
				fail("build succeeded on "+sources[i]);
			}
			catch(BuildException e)
			{
				assertEquals(messages[i],e.getMessage());
			}
			// The file is checked after each case, so neither failure may leave a partial
			// repository.
			assertFalse(xml.exists());
		}
	}
}
