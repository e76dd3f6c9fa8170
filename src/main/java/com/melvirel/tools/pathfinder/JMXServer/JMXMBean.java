/*
 * Management interface through which remote JVMs and the timeout task drive the test-name
 * coordination bean.
 */
package com.melvirel.tools.pathfinder.JMXServer;

public interface JMXMBean 
{
	public void setTestCaseName(String TestCaseName);
	public String getTestCaseName() ;
	public void printName();
	public void registerJVM();
	public void deregisterJVM();
	public void notifArrived();
	public int getjvmcount();
}
