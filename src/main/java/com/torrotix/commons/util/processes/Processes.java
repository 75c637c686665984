package com.torrotix.commons.util.processes;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.IO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Reads the output of child processes as text in the platform's charset.
 */
public class Processes {

    /**
     * Reads the child's standard output to its end.
     */
    public String getOutputString(Process process) throws IOException {
        return readString(Check.nonNull(process, "process").getInputStream());
    }

    /**
     * Reads the child's error output to its end on a daemon thread of its own, so that the child
     * never blocks on a full error pipe while its standard output is read.
     *
     * @return the whole error text, or the failure to read it
     */
    public Future<String> getErrorStringFuture(Process process) {
        // The stream is taken on the caller's thread; only the reading runs on the new thread.
        final InputStream error = Check.nonNull(process, "process").getErrorStream();
        final FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws IOException {
                return readString(error);
            }
        });
        final Thread reader = new Thread(task, "Processes-stderr");
        // A daemon thread does not keep the JVM alive if the child never closes its error output.
        reader.setDaemon(true);
        reader.start();
        // A failure to read comes back from get() wrapped in an ExecutionException.
        return task;
    }

    private static String readString(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IO.copy(in, out);
        }
        finally {
            // Closed even when the copy fails.
            in.close();
        }
        // ByteArrayOutputStream.toString() decodes with the platform's default charset.
        return out.toString();
    }
}
