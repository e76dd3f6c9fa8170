/*
 * Checks that the JMX recorder files each loaded class under the test case that was running when
 * it loaded, and writes the result to a log when the program shuts down. The first test connects a
 * server client and a test client, then switches test cases while another thread adds 20000 class
 * names. It checks that every name reaches MapList, then runs the shutdown Hook and reads back the
 * single new classlog file. The second test drives TimeoutTimerTask with a stale timestamp through
 * two resends and then the crash case.
 */
package com.melvirel.tools.pathfinder.JMXServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import javax.management.AttributeChangeNotification;
import javax.management.Notification;
import javax.management.NotificationListener;

import org.junit.Test;

import server.ClassSet;
import server.Hook;
import server.MapList;

public class RecordingTest
{
	/**
	 * Polls every 50 ms up to 100 times, about 5 seconds, for the client's acknowledgement. It
	 * then clears the flag so the next call waits for a fresh acknowledgement rather than passing
	 * on an old one.
	 */
	static void await(test.JMXClient client) throws InterruptedException
	{
		for(int i=0;i<100&&!client.hasacknowledged;i++)
			Thread.sleep(50);
		assertTrue("test change acknowledged",client.hasacknowledged);
		client.hasacknowledged=false;
	}

	@Test
	public void recordsEachTestsClassesAndWritesThemAtShutdown() throws Exception
	{
		JMX bean=new JMX();
		new JMXServer(bean);
		Properties prop=new Properties();
		prop.load(new FileInputStream("server.properties"));
		// the JMX server answers on this machine's loopback only
		for(NetworkInterface card:Collections.list(NetworkInterface.getNetworkInterfaces()))
			for(InetAddress address:Collections.list(card.getInetAddresses()))
				if(!address.isLoopbackAddress()&&address instanceof Inet4Address)
					try
					{
						// A refused connection throws ConnectException, which is the expected
						// outcome; any other IOException escapes and fails the test.
						new Socket(address,Integer.parseInt(prop.getProperty("RMI"))).close();
						fail("JMX server reachable at "+address);
					}
					catch(ConnectException e)
					{
					}
		// Connecting the server-side client registers one JVM with the bean, so the count goes
		// from 0 to 1.
		new server.JMXClient().connect();
		assertEquals(1,bean.getjvmcount());
		test.JMXClient tests=new test.JMXClient();
		tests.connect();

		// the application records classes while test changes are handled: none is lost
		Thread app=new Thread()
		{
			public void run()
			{
				for(int i=0;i<20000;i++)
				{
					ClassSet.getcurrentclasses().add("app.C"+i);
					// Pausing 1 ms every 100 adds, 200 pauses in all, stretches the loop over many
					// test changes.
					if(i%100==0)
						LockSupport.parkNanos(1000000);
				}
			}
		};
		app.start();
		// Each round uses a new name, C0, C1 and so on, and waits for its acknowledgement before
		// the next switch.
		for(int k=0;app.isAlive();k++)
		{
			tests.settestcase("C"+k);
			await(tests);
		}
		// Switching once more files the classes added during the last C test.
		tests.settestcase("A");
		await(tests);
		Set<String> recorded=new HashSet<String>();
		for(Set<String> classes:MapList.getmap().values())
			recorded.addAll(classes);
		// The names are spread over many keys, so the check takes their union and needs all 20000
		// distinct names.
		assertEquals(20000,recorded.size());
		ClassSet.getcurrentclasses().addAll(Arrays.asList("app.One","app.Two"));
		tests.settestcase("B");
		await(tests);
		// Classes added while A runs are filed under A when the next test, B, starts.
		assertEquals(new HashSet<String>(Arrays.asList("app.One","app.Two")),MapList.getmap().get("A"));

		ClassSet.getcurrentclasses().add("app.Three");
		// The files already in classlog are kept so that the new log can be found by difference.
		File[] before=new File("classlog").listFiles();
		// The hook unregisters the JVM and writes the map, including app.Three, which was added
		// while B was current.
		new Hook().run();
		assertEquals(0,bean.getjvmcount());
		List<File> written=new ArrayList<File>(Arrays.asList(new File("classlog").listFiles()));
		written.removeAll(Arrays.asList(before));
		assertEquals(1,written.size());
		File log=written.get(0);
		try
		{
			ObjectInputStream in=new ObjectInputStream(new FileInputStream(log));
			Map<?,?> map=(HashMap<?,?>)in.readObject();
			in.close();
			assertEquals(new HashSet<String>(Arrays.asList("app.One","app.Two")),map.get("A"));
			assertEquals(new HashSet<String>(Arrays.asList("app.Three")),map.get("B"));
		}
		finally
		{
			log.delete();
			// Each log has a text copy of the same base name, so x.dat pairs with textfiles/x.txt.
			new File("textfiles",log.getName().replace(".dat",".txt")).delete();
		}
	}

	@Test
	public void timeoutResendsTwiceThenCountsTheJVMAsCrashed()
	{
		JMX bean=new JMX();
		// One JVM is registered, so the crash case below takes the count back to 0.
		bean.registerJVM();
		final List<String> sent=new ArrayList<String>();
		bean.addNotificationListener(new NotificationListener()
		{
			public void handleNotification(Notification n,Object handback)
			{
				sent.add(n.getMessage()+":"+((AttributeChangeNotification)n).getNewValue());
			}
		},null,null);
		TimeoutTimerTask task=new TimeoutTimerTask(bean,30000);
		// The timestamp is set 60 s in the past, twice the 30 s timeout, so every run sees a
		// timeout.
		JMX.timestamp=System.currentTimeMillis()-60000;

		// The first two timeouts each resend a testNameChange notification whose new value is
		// "same".
		task.run();
		task.run();
		assertEquals(Arrays.asList("testNameChange:same","testNameChange:same"),sent);
		// The third timeout counts the JVM as crashed. It sends testNameChangeReceived with an
		// empty value and resets the timestamp to -1.
		task.run();
		assertEquals(0,bean.getjvmcount());
		assertEquals("testNameChangeReceived:",sent.get(2));
		assertEquals(-1,JMX.timestamp);
	}
}
