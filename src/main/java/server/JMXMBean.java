/*
 * Remote MBean's interface, used to build the JMX proxy that forwards calls over the connection.
 */
package server;

public interface JMXMBean {

    public String getTestCaseName();

    public int getjvmcount();

    public void setTestCaseName(String newName);

    public void printName();

    public void registerJVM();

    public void notifArrived();

    public void deregisterJVM();

}
