/*
 * Starts a JMX endpoint for one shared JMX bean and runs a timeout check against it. The
 * constructor reads three keys from server.properties: the registry port ("RMI"), the bean's
 * ObjectName ("mbean") and the connector URL ("JMX"). It then creates the registry, registers the
 * bean and starts the connector, and main schedules TimeoutTimerTask.
 */
package com.melvirel.tools.pathfinder.JMXServer;

import java.io.FileInputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Collections;
import java.util.Properties;
import java.util.Timer;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

public class JMXServer 
{
	public JMXServer(JMX obj)
	{
		try
		{
			Properties prop=new Properties();		
			prop.load(new FileInputStream("server.properties"));
			// no authentication, so the registry and the connector listen on loopback only, and their stubs name it
			RMIServerSocketFactory loopback = port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
			System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostAddress());
			LocateRegistry.createRegistry(Integer.parseInt(prop.getProperty("RMI")), null, loopback);
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			ObjectName name= new ObjectName(prop.getProperty("mbean"));
			mbs.registerMBean(obj,name);
			JMXServiceURL url =  new JMXServiceURL(prop.getProperty("JMX"));
			JMXConnectorServer jmxServer = JMXConnectorServerFactory.newJMXConnectorServer(url, Collections.singletonMap(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback), mbs);
			jmxServer.start();
		}
		catch(Exception e)
		{
			// Any setup failure is only printed, so main still schedules the timer against a bean
			// that may be unreachable remotely.
			e.printStackTrace();
		}
	}

	public static void main(String[] args) 
	{
		JMX obj=new JMX();		
		new JMXServer(obj);
		// With a 30000 ms timeout, a 30000 ms period and a 5 s first delay, a stalled
		// acknowledgement is noticed between 30 and 60 seconds after it was recorded.
		Timer timer = new Timer();
		// scheduling the task at interval
		timer.scheduleAtFixedRate(new TimeoutTimerTask(obj,30000),5000,30000/*period in milliseconds between two runs*/);

	}
}
