/*
 * Routes thread sleep, process exit, runtime lookup and creation of an InterruptedException with a
 * cause through instance methods.
 */
package com.torrotix.jdkfactory;

@Deprecated
public class JavaLangFactory {
    public void threadSleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    public void systemExit(int status) {
        System.exit(status);
    }

    public Runtime getRuntime() {
        return Runtime.getRuntime();
    }

    public InterruptedException newInterruptedException(Throwable cause) {
        // InterruptedException has no constructor taking a cause, so the cause is set afterwards.
        InterruptedException result = new InterruptedException();
        result.initCause(cause);
        return result;
    }
}
