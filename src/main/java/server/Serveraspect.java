/*
 * AspectJ aspect woven into the server JVM that records the declaring class of every public method
 * executed, except main and anything within JMXClient, JMXMBean, ClassSet, Hook and MapList.
 * Building its single instance registers the Hook for shutdown and connects the JMXClient. From
 * then on each recorded class name goes into the shared ClassSet, which JMXClient and Hook drain
 * per test.
 */
package server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class Serveraspect {

    /**
     * Returns the instance made in the static initializer, or throws with the initializer's
     * failure as the cause when there is none.
     */
    public static Serveraspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                    "server_Serveraspect", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        } else {
            return false;
        }
    }

    JMXClient jmxClient = new JMXClient();

    Serveraspect() {
        try {
            Hook hook = new Hook();
            // Registered before connect, so the class log is still written at exit even if
            // connecting fails; any exception here is swallowed so the aspect is still created.
            Runtime.getRuntime().addShutdownHook(hook);
            jmxClient.connect();

        }

        catch (Exception e) {
        }
    }

    @Pointcut("(execution(public * *(..)) && (!execution(public void main(..)) && (!within(server.JMXClient) && (!within(server.JMXMBean) && (!within(server.ClassSet) && (!within(server.Hook) && !within(server.MapList)))))))")
    void chkmethod() {
    };

    @Before("chkmethod()")
    public void beforeChkmethod(
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        // The set ignores duplicate names, so two calls into x.Foo leave x.Foo in it once; a
        // failure here is dropped so the advised method still runs.
        synchronized (this) {

            try {

                String classname = thisJoinPointStaticPart.getSignature()
                        .getDeclaringTypeName();
                ClassSet.getcurrentclasses().add(classname);
            } catch (Exception e) {
            }
        }
    }

    // ajc$initFailureCause store the throwable corresponding to the failure if
    // the static initializer
    // for this aspect failed. hasAspect will return false and aspectOf() will
    // throw a NoAspectBoundException with the
    // failure as the cause.
    private static Throwable ajc$initFailureCause;

    static {
        try {
            // initializer
            ajc$postClinit();
        } catch (Throwable t) {
            ajc$initFailureCause = t;
        }
    }

    public static Serveraspect ajc$perSingletonInstance;

    private static void ajc$postClinit() {
        Serveraspect instance = new Serveraspect();
        ajc$perSingletonInstance = instance;
    }
}
