/*
 * Coordinates test-name changes across registered JVMs as an MBean. setTestCaseName broadcasts a
 * change and arms a countdown equal to the registered JVM count. Each notifArrived call counts one
 * acknowledgement down, and the last one triggers a testNameChangeReceived notification.
 * TestCaseName and timestamp are static, which lets TimeoutTimerTask read the timestamp to detect
 * JVMs that stopped acknowledging.
 */
package com.melvirel.tools.pathfinder.JMXServer;

import java.util.concurrent.atomic.AtomicInteger;

import javax.management.AttributeChangeNotification;
import javax.management.NotificationBroadcasterSupport;

public class JMX extends NotificationBroadcasterSupport implements JMXMBean
{
	public static String TestCaseName="Before first test";
	private int jvmcount=0;
	/**
	 * Pending acknowledgements for the current test name; it is reset to jvmcount on each name
	 * change and after the final acknowledgement.
	 */
	private static AtomicInteger currentTestJVMCount=new AtomicInteger(0);
	private long testCount=0;
	private String  oldTestValue="";
	private String  newTestValue="";
	/**
	 * Time of the latest non-final acknowledgement, or -1 while no acknowledgement is outstanding.
	 */
	public static long timestamp=-1;
	private void reset()
	{
		currentTestJVMCount.set(jvmcount);
	}
	public synchronized void notifArrived()
	{
		System.out.println("testNameChangeReceived "+currentTestJVMCount);
		String l_testValue=TestCaseName;
		String old="";
		String type=String.class.getName();
		String msg="";
		// Example with three JVMs: setTestCaseName sets the count to 3, the first two calls
		// decrement it to 2 and 1, and the third sees 1, re-arms the count at 3 and broadcasts.
		if((currentTestJVMCount.get())==1)
		{
			reset();
			sendNotification(new AttributeChangeNotification(this, 
					0,
					System.currentTimeMillis(),
					"testNameChangeReceived",  
					msg, 
					type,
					l_testValue, 
					old)); 
			System.out.println("testNameChangeReceived currentTestJVMCount loop");
			System.out.println("Timestamp Invalid");
			timestamp=-1;
		}
		else
		{
			timestamp=System.currentTimeMillis();
			System.out.println("Decrementing "+	currentTestJVMCount.decrementAndGet());
		}
	}

	public String getTestCaseName() 
	{
		return TestCaseName;
	}

	public void printName()
	{
		System.out.println("TestCaseName is :"+TestCaseName);
	}

	public void setTestCaseName(String newTestValue) 
	{
		oldTestValue=TestCaseName;
		this.newTestValue=newTestValue;
		// True only for the exact string "same", which resends the current name without changing
		// it or clearing the timeout retry counter.
		if(this.newTestValue.length()==4&&  this.newTestValue.startsWith("same"))
		{
			System.out.println("Calling same");
		}
		else
		{
			System.out.println("setting value");
			TestCaseName=newTestValue;
			TimeoutTimerTask.occurences=0;
		}
		
		String type=String.class.getName();
		String msg="";
		 reset();
		
		System.out.println("testNameChange : "+newTestValue);
		sendNotification(new AttributeChangeNotification(this, 
				0,
				System.currentTimeMillis(),
				"testNameChange",  
				msg, 
				type,
				oldTestValue, 
				this.newTestValue)); 
		
	}
	public int getjvmcount()
	{
		return jvmcount;
	}
	public void registerJVM()
	{
		synchronized(this)
		{
		jvmcount=jvmcount+1;
		System.out.println("[JMXServer]JVMCount : increased :"+jvmcount );
		}
	}

	public void deregisterJVM()
	{
		synchronized(this)
		{
		jvmcount=jvmcount-1;
		System.out.println("[JMXServer]JVMCount : decreased :"+jvmcount );
		}
	}


}
