/*
 * AspectJ aspect woven into the test JVM that announces each new test class to the remote MBean
 * before its code runs. Its three advices fire before setUp, before public methods whose names
 * start with test, and before public suite methods. Each one compares the declaring class with the
 * last announced one; when they differ, it sets that class as the remote test case name and waits
 * until JMXClient reports the acknowledgement. The static fields oldtestname and hassetup carry
 * state between advice calls, so a setUp followed by its test method announces the class once.
 */
package test;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class Testaspect {

    public static Testaspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("test_Testaspect",
                    ajc$initFailureCause);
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

    /**
     * Last announced class name; its initial value just has to differ from the first real class
     * name so that class gets announced.
     */
    static String oldtestname = "temp";

    /**
     * True between a setUp and the next test method, so that test method skips its own check
     * because setUp already handled its class.
     */
    static boolean hassetup = false;

    Testaspect() {

        // Connects once when the single instance is built, then clears the acknowledgement flag
        // before any announcement.
        jmxClient.connect();
        jmxClient.hasacknowledged = false;

    }

    @Pointcut("(execution(public * test*(..)) && (!execution(public void main(java.lang.String[])) && (!within(test.JMXMBean) && !within(test.JMXClient))))")
    void chkmethod() {
    };

    @Pointcut("execution(* setUp(..))")
    void chksetupmethod() {
    };

    @Pointcut("execution(public * suite(..))")
    void chksoapmethod() {

    };

    @Before("chkmethod()")
    public void beforeChkmethod(
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        synchronized (this) {

            System.out
                    .println("[Test Aspect (inside test method): ]Test case.........................."
                            + thisJoinPointStaticPart.getSignature()
                                    .getDeclaringTypeName());

            // Example: setUp in FooTest announces FooTest and sets hassetup, so the following
            // testX skips this block and clears the flag; a test method with no setUp before it
            // compares and announces its class itself.
            if (!hassetup) {
                String currentTest = thisJoinPointStaticPart.getSignature()
                        .getDeclaringTypeName();
                if (!oldtestname.equals(currentTest)) {
                    oldtestname = currentTest;
                    jmxClient.settestcase(currentTest);
                    // Spins until handleNotification sets the flag on the JMX thread; the advice
                    // lock is held meanwhile, so other advised calls on this aspect wait too.
                    while (!jmxClient.hasacknowledged) {
                    }
                    // Reset so that the next announcement waits for its own acknowledgement.
                    jmxClient.hasacknowledged = false;
                }
            }
            hassetup = false;
        }
    }

    @Before("chksetupmethod()")
    public void beforeChksetupmethod(
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        synchronized (this) {

            System.out
                    .println("[Test Aspect (inside setup method): ]Test case.........................."
                            + thisJoinPointStaticPart.getSignature()
                                    .getDeclaringTypeName());

            // Set before the comparison, so it applies even when the class was already announced.
            hassetup = true;
            String currentTest = thisJoinPointStaticPart.getSignature()
                    .getDeclaringTypeName();
            if (!oldtestname.equals(currentTest)) {
                oldtestname = currentTest;
                jmxClient.settestcase(currentTest);
                while (!jmxClient.hasacknowledged) {
                }
                jmxClient.hasacknowledged = false;
            }
        }

    }

    @Before("chksoapmethod()")
    public void beforeChksoapmethod(
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        synchronized (this) {

            System.out.println("Executing soap test..........");

            // Same announcement for a suite method, keyed by the class that declares it; hassetup
            // is left unchanged.
            String currentTest = thisJoinPointStaticPart.getSignature()
                    .getDeclaringTypeName();

            if (!oldtestname.equals(currentTest)) {
                oldtestname = currentTest;
                jmxClient.settestcase(currentTest);
                while (!jmxClient.hasacknowledged) {
                }
                jmxClient.hasacknowledged = false;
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

    public static Testaspect ajc$perSingletonInstance;

    private static void ajc$postClinit() {
        Testaspect instance = new Testaspect();
        ajc$perSingletonInstance = instance;
    }
}
