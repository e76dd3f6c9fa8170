/*
 * Periodically resends the test name when acknowledgements stall, treating one JVM as lost after
 * two resends.
 */
package com.melvirel.tools.pathfinder.JMXServer;

import java.util.TimerTask;

public class TimeoutTimerTask  extends TimerTask
{
	private long timeout=0;
	private JMX bean;
	public static int occurences=0;
	public TimeoutTimerTask(JMX bean,long timeout)
	{
		this.bean=bean;
		this.timeout=timeout;
	}
	public void run ()
	{
		// Fires only while an acknowledgement is outstanding (timestamp not -1) and older than the
		// timeout.
		if((System.currentTimeMillis()-bean.timestamp)>timeout&&bean.timestamp!=-1)
		{
			if(occurences<2)
			{
			System.out.println("[TimeoutTimerTask : ] Resend Acknowledgement + "+(occurences++));  
			bean.setTestCaseName("same");
			}
			else
			{
				// On the third stall, one JVM is deregistered and its acknowledgement counted.
				occurences=0;
				System.out.println("[TimeoutTimerTask : ] Some JVM Crash Might have occured in between notifications");
				bean.deregisterJVM();
				bean.notifArrived();
			}
		}
		else
			System.out.println("[TimeoutTimerTask : ] Timer was here " );
	}

}
