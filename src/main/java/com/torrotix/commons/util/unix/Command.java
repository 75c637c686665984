/*
 * Runs an external program and turns its output into a result of type T. A subclass appends the
 * program and its arguments in buildCommand; execute starts the process with the configured
 * environment and LC_ALL forced to C, then hands standard output to the processOutput overload
 * chosen by the output mode. After that callback returns, execute waits for the exit code and
 * turns a nonzero code into a ProcessException carrying the trimmed error output. Each
 * processOutput overload throws UnsupportedOperationException unless overridden, so a subclass
 * must override the one that matches its mode. A process that has not exited by the time execute
 * leaves is destroyed.
 */
package com.torrotix.commons.util.unix;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.environment.Environment;
import com.torrotix.commons.util.processes.ProcessException;
import com.torrotix.commons.util.processes.Processes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

abstract class Command<T> {
    private static final Logger log = Logger.getLogger(Command.class);

    public static enum OutputMode {
        /**
         * Returns output as InputStream to {@link #processOutput(InputStream)}.
         */
        STREAM,

        /**
         * Returns output as String to {@link #processOutput(String)}.
         */
        STRING,

        /**
         * Does not call a process output callback.
         */
        DISCARD;
    }

    /**
     * Fixed at construction; decides which processOutput overload execute calls, if any.
     */
    private final OutputMode outputMode;
    private final Processes processes;
    private final Environment environment;

    /**
     * Uses a new Processes and the global Environment.
     */
    protected Command(OutputMode outputMode) {
        this(outputMode, new Processes(), Environment.getGlobalInstance());
    }

    @Deprecated
    protected Command(OutputMode outputMode, Processes processes) {
        this(outputMode, processes, Environment.getGlobalInstance());
    }

    /**
     * Each argument goes through Check.nonNull before being stored.
     */
    protected Command(OutputMode outputMode, Processes processes, Environment environment) {
        this.outputMode = Check.nonNull(outputMode, "outputMode");
        this.processes = Check.nonNull(processes, "processes");
        this.environment = Check.nonNull(environment, "environment");
    }

    /**
     * Receives an empty list; the first element appended is passed to ProcessBuilder as the
     * program and the rest as its arguments, in order.
     */
    protected abstract void buildCommand(List<String> command) throws IOException;

    /**
     * Called only in STRING mode, with the output obtained through Processes.getOutputString.
     */
    protected T processOutput(String output) throws IOException, InterruptedException {
        throw new UnsupportedOperationException();
    }

    /**
     * Called only in STREAM mode with the process's own stdout, before execute waits for the exit
     * code.
     */
    protected T processOutput(InputStream output) throws IOException, InterruptedException {
        throw new UnsupportedOperationException();
    }

    /**
     * Executes the command built by {@link #buildCommand(List)} and passes its output
     * to the callback selected by the output mode.
     *
     * @throws IOException if the command fails
     */
    final T execute() throws IOException {
        T result = null;

        List<String> command = new ArrayList<String>();
        buildCommand(command);

        ProcessBuilder builder = new ProcessBuilder(command);
        // The environment is copied first, so the LC_ALL entry below overrides any copied value.
        environment.copyTo(builder.environment());
        // run in the C locale so cmd output isn't localized and can be parsed right
        builder.environment().put("LC_ALL", "C");
        if (log.isDebugEnabled()) {
            log.debug("Executing " + command);
        }
        Process process = builder.start();
        boolean terminatedNormally = false;
        try {
            // The error-output future is obtained before stdout is handled, so it exists when a
            // nonzero exit needs the message.
            Future<String> errorFuture = processes.getErrorStringFuture(process);
            try {
                switch (outputMode) {
                case STREAM:
                    result = processOutput(process.getInputStream());
                    break;
                case STRING:
                    result = processOutput(processes.getOutputString(process));
                    break;
                // Stdout is never read, and the result stays null.
                case DISCARD:
                    break;
                default:
                    throw new AssertionError();
                }
                // Waiting happens only after the callback has returned, so in STREAM mode the
                // callback's reading comes before the wait.
                int exitCode = process.waitFor();
                // Set only once waitFor returns, so a process that has exited is not destroyed,
                // even if its exit code is nonzero.
                terminatedNormally = true;
                if (exitCode != 0) {
                    try {
                        // Exit code 1 with error output "no such file\n" throws
                        // ProcessException(1, "no such file").
                        String error = errorFuture.get().trim();
                        throw new ProcessException(exitCode, error);
                    }
                    catch (ExecutionException e) {
                        // If collecting the error output failed, the exception carries the exit
                        // code and that failure instead of a message.
                        throw new ProcessException(exitCode, e);
                    }
                }
            }
            catch (InterruptedException e) {
                // The interruption is rethrown as an InterruptedIOException with the original as
                // its cause, so execute declares only IOException.
                throw (InterruptedIOException)
                        new InterruptedIOException(e.getMessage()).initCause(e);
            }
        }
        finally {
            // Reached on any exception or interruption before waitFor returned; anything destroy
            // throws is swallowed so the original exception propagates.
            if (!terminatedNormally) {
                try {
                    process.destroy();
                }
                catch (Throwable e) {
                    // swallow
                }
            }
        }
        // Null in DISCARD mode, otherwise whatever the callback returned.
        return result;
    }
}
