package com.melvirel.tools.pathfinder.JMXServer;

import java.io.FileInputStream;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.util.Properties;
import java.util.Timer;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class JMXServer 
{
	public JMXServer(JMX obj)
	{
		try
		{
			Properties prop=new Properties();		
			prop.load(new FileInputStream("server.properties"));
			LocateRegistry.createRegistry(Integer.parseInt(prop.getProperty("RMI")));
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			ObjectName name= new ObjectName(prop.getProperty("mbean"));
			mbs.registerMBean(obj,name);
			JMXServiceURL url =  new JMXServiceURL(prop.getProperty("JMX"));
			JMXConnectorServer jmxServer = JMXConnectorServerFactory.newJMXConnectorServer(url, null, mbs);
			jmxServer.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void main(String[] args) 
	{
		JMX obj=new JMX();		
		JMXServer server=new JMXServer(obj);
		Timer timer = new Timer();
		// scheduling the task at interval
		timer.scheduleAtFixedRate(new TimeoutTimerTask(obj,30000),5000,30000/*period in milliseconds between two runs*/);

	}
}
