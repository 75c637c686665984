package com.torrotix.commons.util;

import java.io.File;

/**
 * Utility for getting the full path to an executable such as "java" or "javac".
 * 
 */
public class JdkUtil {

    private static JdkUtil jdkUtil = null;

    /**
     * @return the single instance of this class allocated.
     */
    public static JdkUtil getInstance() {
        if (jdkUtil == null) {
            jdkUtil = new JdkUtil();
        }

        return jdkUtil;
    }
    
    private String javaHome;

    /**
     * Constructor for this class. Uses the "java.home" system property for the
     * home location of the JRE.
     */
    private JdkUtil() {
        javaHome = System.getProperty("java.home");
    }
    
    /**
     * Changes the lookup base for every later caller of the shared instance.
     */
    public void setJavaHome(String javaHome) {
        this.javaHome = javaHome;
    }

    /**
     * Attempt to find the executable within the
     * $JAVA_HOME/../bin/ dir. If it is not found, then use the $JAVA_HOME/bin
     * dir (the jre dir).
     * @param command the name of the command without the extension. So, "java"
     * for example.
     * @return the full path to the named java executable.
     */
    public String getJdkExecutable(String command) {
        // When java.home points at a JDK's jre directory, "/../bin" reaches the JDK's own bin,
        // where tools such as javac live.
        File exec = findInDir(javaHome + "/../bin", command);

        if (exec != null) {
            return exec.getAbsolutePath();
        }

        return getJreExecutable(command);
    }

    /**
     * @param command the name of the command without the extension. So, "java"
     * for example.
     * @return the full path to the jre executable.
     *
     */
    public String getJreExecutable(String command) {
        File exec = findInDir(javaHome + "/bin", command);

        if (exec != null) {
            return exec.getAbsolutePath();
        }

        // If neither directory holds the command, the bare name (with ".exe" on Windows) is
        // returned, which works only if the command can be found by name when run.
        return addExtension(command);
    }

    /**
     * Attempts to locate a file in a directory.
     * 
     * @param dirName The name of the directory to search.
     * @param commandName The name of the file.
     * @return The file or {@code null} if the file doesn't exist.
     */
    private static File findInDir(String dirName, String commandName) {
        File dir = new File(dirName);
        File exec = null;

        // Returns null when either the directory or the file in it is missing.
        if (dir.exists()) {
            exec = new File(dir, addExtension(commandName));

            if (!exec.exists()) {
                exec = null;
            }
        }

        return exec;
    }

    /**
     * Appends the ".exe" extension if needed.
     * 
     * @param command a command name without an extension. So, for example,
     * "java".
     * @return the command name with an appropriate extension. So, for example,
     * "java" or "java.exe", depending on the OS.
     */
    private static String addExtension(String command) {
        // Windows is detected by "windows" appearing anywhere in os.name, ignoring case.
        return command
                + (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ".exe"
                        : "");
    }
}
