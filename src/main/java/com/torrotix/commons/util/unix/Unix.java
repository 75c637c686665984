package com.torrotix.commons.util.unix;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.StringUtil;
import com.torrotix.commons.util.environment.Environment;
import com.torrotix.commons.util.lazy.LazyFinalReference;
import com.torrotix.commons.util.lazy.SafeLazyFinalReference;
import com.torrotix.commons.util.processes.Processes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Runs common Unix commands as child processes and locates each command binary on first use. Each
 * command path can be overridden by a system property; otherwise a default absolute path is tried,
 * then each PATH entry.
 */
public class Unix {
    private static final Logger log = Logger.getLogger(Unix.class);

    private static final Collection<String> specialChars;
    static {
        // LinkedHashSet drops duplicate characters and keeps insertion order, so the containment
        // scan in requiresDisplayQuotes checks characters in a fixed order.
        final Set<String> chars = new LinkedHashSet<String>();

        // Matches the IFS (i.e. can be used to delimit words).
        Collections.addAll(chars, "|&;()<> \t\n".split(""));

        // Match {} in brace expansion.
        Collections.addAll(chars, "{}".split(""));

        // Match special characters: ' " \
        Collections.addAll(chars, "'\"\\".split(""));

        // Match various special meanings.
        Collections.addAll(chars, "$[]*!".split(""));

        // Command substitution.
        Collections.addAll(chars, "`".split(""));

        // We won't need to match the empty string.
        chars.remove("");

        // Read-only so that no caller can widen or narrow the set of characters that trigger
        // quoting.
        specialChars = Collections.unmodifiableCollection(chars);
    }

    /**
     * The *_KEY constants name system properties that override the default command locations. A
     * property value is still passed through locateCommand, so an invalid path falls back to a
     * PATH search for the same file name.
     */
    static final String LS_KEY = "com.torrotix.process.unix.ls";
    static final String ECHO_KEY = "com.torrotix.process.unix.echo";
    static final String UNAME_KEY = "com.torrotix.process.unix.uname";
    static final String LN_KEY = "com.torrotix.process.unix.ln";
    static final String ENV_KEY = "com.torrotix.process.unix.env";
    static final String RM_KEY = "com.torrotix.process.unix.rm";
    static final String TEST_KEY = "com.torrotix.process.unix.test";
    static final String SU_KEY = "com.torrotix.process.unix.su";
    static final String SUDO_KEY = "com.torrotix.process.unix.sudo";
    static final String SH_KEY = "com.torrotix.process.unix.sh";
    static final String CHOWN_KEY = "com.torrotix.process.unix.chown";
    static final String CHMOD_KEY = "com.torrotix.process.unix.chmod";
    static final String CHGRP_KEY = "com.torrotix.process.unix.chgrp";
    static final String SYSTEM_TEMP_KEY =
            "com.torrotix.process.unix.systemTemp";

    /**
     * Parses one line of "ls -l -d" output, for example "drwxr-xr-x 2 root wheel 4096 Jan 1 12:00
     * /tmp". Groups are 1=mode, 2=owner, 3=group, 4=name. The date is taken as exactly three
     * whitespace-separated tokens, so an ls output with a different date layout fails to match.
     */
    private static final Pattern LS_LINE_PATTERN;
    static {
        final String WS = "\\s+";
        final String MODE = "^(\\S+)";
        final String LINKS = "\\d+";
        final String OWNER = "(\\S+)";
        final String GROUP = "(\\S+)";
        final String SIZE = "\\d+";
        final String DATE = "\\S+" + WS + "\\S+" + WS + "\\S+";
        // DOTALL lets the name group absorb a trailing newline, and names that themselves contain
        // newlines, so matches() can still cover the entire output.
        final String PATH = "(.+)";
        LS_LINE_PATTERN = Pattern.compile(
                MODE + WS + LINKS + WS + OWNER + WS + GROUP + WS + SIZE +
                        WS + DATE + WS + PATH,
                Pattern.DOTALL);
    }

    /**
     * These indices must stay in step with the capturing groups in LS_LINE_PATTERN. MODE, OWNER,
     * GROUP and PATH are the only parenthesised parts there.
     */
    private static final int MODE = 1;
    private static final int OWNER = 2;
    private static final int GROUP = 3;
    private static final int NAME = 4;
    /**
     * Checked against groupCount() when a line is parsed. Adding a capturing group to the pattern
     * without updating this makes every ls parse throw.
     */
    private static final int LS_GROUP_COUNT = 4;

    /**
     * Null needs no quotes, and addDisplayQuotes then returns null. The empty string does need
     * quotes, because unquoted it would vanish as a shell word.
     */
    private static boolean requiresDisplayQuotes(String value) {
        if (value == null) {
            return false;
        }

        if ("".equals(value)) {
            return true;
        }

        for (String special : specialChars) {
            if (value.contains(special)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For display only; a string without special characters is returned unchanged.
     */
    public static String addDisplayQuotes(String string) {
        return requiresDisplayQuotes(string) ? escapeSh(string) : string;
    }

    /**
     * Wraps the value in single quotes. Each embedded quote becomes '\'' (close, escaped quote,
     * reopen), so don't -> 'don'\''t'. Null yields null.
     */
    public static String escapeSh(String string) {
        String result = null;

        if (string != null) {
            result = string.replace("'", "'\\''");
            result = "'" + result + "'";
        }

        return result;
    }

    /**
     * Chooses whether ln is given "-s".
     */
    public enum LinkType {
        SYMBOLIC,

        HARD,
        ;
    }

    /**
     * Each constant maps to a single uname flag; passing null to uname() runs it with no flag.
     */
    public enum UnameOption {
        ALL {
            @Override
            String option() {
                return "-a";
            }
        },

        MACHINE {
            @Override
            String option() {
                return "-m";
            }
        },

        NODE {
            @Override
            String option() {
                return "-n";
            }
        },

        RELEASE {
            @Override
            String option() {
                return "-r";
            }
        },

        SYSTEM {
            @Override
            String option() {
                return "-s";
            }
        },

        VERSION {
            @Override
            String option() {
                return "-v";
            }
        },
        ;

        abstract String option();
    }

    /** Whether we believe we're running on a Unix platform. */
    private final boolean isUnix = Boolean.valueOf(System.getProperty(
            "com.torrotix.process.unix.isUnix",
            Boolean.toString(
                    (File.pathSeparatorChar == ':') &&
                    (File.separatorChar == '/'))));

    /** For running Unix commands. */
    private final Processes processes;

    /** For reading environment variables. */
    private final Environment environment;

    /** System temporary location. */
    private final LazyFinalReference<String> systemTempPath =
            new SafeLazyFinalReference<String>() {
                // Resolved once on first get(). The result is null when the directory is absent,
                // and null is then cached.
                @Override
                protected String initialValue() {
                    return locateDirectory(System.getProperty(
                            SYSTEM_TEMP_KEY, "/tmp"));
                }
            };

    /** Path of the "chmod" command. */
    private final LazyFinalReference<String> chmodPath =
            new SafeLazyFinalReference<String>() {
                // Each lazy path below is resolved once on first use and then cached, including a
                // null result. A command that is installed later is therefore not found without a
                // new instance.
                @Override
                protected String initialValue() {
                    if (log.isDebugEnabled()) {
                        log.debug("chmodPath is undefined; setting value");
                    }

                    return locateCommand(System.getProperty(
                            CHMOD_KEY, "/bin/chmod"));
                }
            };

    /** Path of the "chown" command. */
    private final LazyFinalReference<String> chownPath =
            new SafeLazyFinalReference<String>() {
                @Override
                protected String initialValue() {
                    if (log.isDebugEnabled()) {
                        log.debug("chownPath is undefined; setting value");
                    }

                    return locateCommand(System.getProperty(
                            CHOWN_KEY, "/bin/chown"));
                }
            };

    /** Path of the "chgrp" command. */
    private final LazyFinalReference<String> chgrpPath =
            new SafeLazyFinalReference<String>() {
                @Override
                protected String initialValue() {
                    if (log.isDebugEnabled()) {
                        log.debug("chgrpPath is undefined; setting value");
                    }

                    return locateCommand(System.getProperty(
                            CHGRP_KEY, "/bin/chgrp"));
                }
            };

    /** Path of the "sh" command. */
    private final LazyFinalReference<String> shPath =
            new SafeLazyFinalReference<String>() {
                @Override
                protected String initialValue() {
                    if (log.isDebugEnabled()) {
                        log.debug("shPath is undefined; setting value");
                    }

                    return locateCommand(System.getProperty(
                            SH_KEY, "/bin/sh"));
                }
            };

    /** Path of the "su" command. */
    private final LazyFinalReference<String> suPath =
            new SafeLazyFinalReference<String>() {
                @Override
                protected String initialValue() {
                    if (log.isDebugEnabled()) {
                        log.debug("suPath is undefined; setting value");
                    }

                    return locateCommand(System.getProperty(
                            SU_KEY, "/bin/su"));
                }
            };

    /** Path of the "sudo" command. */
    private final LazyFinalReference<String> sudoPath =
            new SafeLazyFinalReference<String>() {
                @Override
                protected String initialValue() {
                    if (log.isDebugEnabled()) {
                        log.debug("sudoPath is undefined; setting value");
                    }

                    return locateCommand(System.getProperty(
                            SUDO_KEY, "/bin/sudo"));
                }
            };

    /** Path of the "test" command. */
    private final LazyFinalReference<String> testPath =
            new SafeLazyFinalReference<String>() {
                @Override
                protected String initialValue() {
                    if (log.isDebugEnabled()) {
                        log.debug("testPath is undefined; setting value");
                    }

                    return locateCommand(System.getProperty(
                            TEST_KEY, "/usr/bin/test"));
                }
            };

    /** Path of the "rm" command. */
    private final LazyFinalReference<String> rmPath =
            new SafeLazyFinalReference<String>() {
                @Override
                protected String initialValue() {
                    if (log.isDebugEnabled()) {
                        log.debug("rmPath is undefined; setting value");
                    }

                    return locateCommand(System.getProperty(
                            RM_KEY, "/bin/rm"));
                }
            };

    /** Path of the "env" command. */
    private final LazyFinalReference<String> envPath =
            new SafeLazyFinalReference<String>() {
                @Override
                protected String initialValue() {
                    if (log.isDebugEnabled()) {
                        log.debug("envPath is undefined; setting value");
                    }

                    return locateCommand(System.getProperty(
                            ENV_KEY, "/usr/bin/env"));
                }
            };

    /** Path of the "ln" command. */
    private final LazyFinalReference<String> lnPath =
            new SafeLazyFinalReference<String>() {
                @Override
                protected String initialValue() {
                    if (log.isDebugEnabled()) {
                        log.debug("lnPath is undefined; setting value");
                    }

                    return locateCommand(System.getProperty(
                            LN_KEY, "/bin/ln"));
                }
            };

    /** Path of the "ls" command. */
    private final LazyFinalReference<String> lsPath =
            new SafeLazyFinalReference<String>() {
                @Override
                protected String initialValue() {
                    if (log.isDebugEnabled()) {
                        log.debug("lsPath is undefined; setting value");
                    }

                    return locateCommand(System.getProperty(
                            LS_KEY, "/bin/ls"));
                }
            };

    /** Path of the "echo" command. */
    private final LazyFinalReference<String> echoPath =
            new SafeLazyFinalReference<String>() {
                @Override
                protected String initialValue() {
                    if (log.isDebugEnabled()) {
                        log.debug("echoPath is undefined; setting value");
                    }

                    return locateCommand(System.getProperty(
                            ECHO_KEY, "/bin/echo"));
                }
            };

    /** Path of the "uname" command. */
    private final LazyFinalReference<String> unamePath =
            new SafeLazyFinalReference<String>() {
                @Override
                protected String initialValue() {
                    if (log.isDebugEnabled()) {
                        log.debug("unamePath is undefined; setting value");
                    }

                    return locateCommand(System.getProperty(
                            UNAME_KEY, "/bin/uname"));
                }
            };

    public Unix() {
        // Uses the global Environment, so PATH lookups see that shared instance.
        this(new Processes(), Environment.getGlobalInstance());
    }

    /**
     * Constructs a new Unix.
     *
     * @param processes
     * @deprecated Use {@link #Unix(Processes, Environment)} instead.
     */
    @Deprecated
    public Unix(Processes processes) {
        this(processes, Environment.getGlobalInstance());
    }

    /**
     * Constructs a new Unix.
     *
     * @param processes
     * @param environment
     */
    public Unix(Processes processes, Environment environment) {
        // Both collaborators are required: every command runs through processes, and PATH is read
        // from environment.
        this.processes = Check.nonNull(processes, "processes");
        this.environment = Check.nonNull(environment, "environment");
    }

    /**
     * Fixed at construction. The property "com.torrotix.process.unix.isUnix" overrides detection;
     * otherwise it is true only when the path separator is ':' and the file separator is '/'.
     */
    public boolean isUnix() {
        return isUnix;
    }

    /**
     * Gets the system temporary path.
     *
     * @return
     */
    public String systemTempPath() {
        // May return null when the directory doesn't exist; unlike the command getters, no
        // exception is thrown.
        return systemTempPath.get();
    }

    /**
     * Gets the path of the "chmod" shell command.
     *
     * @throws UnixCommandUnavailableException If the command is not available,
     * for example, on non-Unix platforms.
     * @return
     */
    public String chmodPath() throws UnixCommandUnavailableException {
        // A null from the lazy reference means locateCommand found no file either at the
        // configured path or on PATH.
        final String result = chmodPath.get();
        if (result == null) {
            throw new UnixCommandUnavailableException("'chmod' is unavailable");
        }

        return result;
    }

    /**
     * Gets the path of the "chown" shell command.
     *
     * @throws UnixCommandUnavailableException If the command is not available,
     * for example, on non-Unix platforms.
     * @return
     */
    public String chownPath() throws UnixCommandUnavailableException {
        final String result = chownPath.get();
        if (result == null) {
            throw new UnixCommandUnavailableException("'chown' is unavailable");
        }

        return result;
    }

    /**
     * Gets the path of the "chgrp" shell command.
     *
     * @throws UnixCommandUnavailableException If the command is not available,
     * for example, on non-Unix platforms.
     * @return
     */
    public String chgrpPath() throws UnixCommandUnavailableException {
        final String result = chgrpPath.get();
        if (result == null) {
            throw new UnixCommandUnavailableException("'chgrp' is unavailable");
        }

        return result;
    }

    /**
     * Gets the path of the "sh" shell command.
     *
     * @throws UnixCommandUnavailableException If the command is not available,
     * for example, on non-Unix platforms.
     * @return
     */
    public String shPath() throws UnixCommandUnavailableException {
        final String result = shPath.get();
        if (result == null) {
            throw new UnixCommandUnavailableException("'sh' is unavailable");
        }

        return result;
    }

    /**
     * Gets the path of the "su" shell command.
     *
     * @throws UnixCommandUnavailableException If the command is not available,
     * for example, on non-Unix platforms.
     * @return
     */
    public String suPath() throws UnixCommandUnavailableException {
        final String result = suPath.get();
        if (result == null) {
            throw new UnixCommandUnavailableException("'su' is unavailable");
        }

        return result;
    }

    /**
     * Gets the path of the "sudo" shell command.
     *
     * @throws UnixCommandUnavailableException If the command is not available,
     * for example, on non-Unix platforms.
     * @return
     */
    public String sudoPath() throws UnixCommandUnavailableException {
        final String result = sudoPath.get();
        if (result == null) {
            throw new UnixCommandUnavailableException("'sudo' is unavailable");
        }

        return result;
    }

    /**
     * Gets the path of the "test" shell command.
     *
     * @throws UnixCommandUnavailableException If the command is not available,
     * for example, on non-Unix platforms.
     * @return
     */
    public String testPath() throws UnixCommandUnavailableException {
        final String result = testPath.get();
        if (result == null) {
            throw new UnixCommandUnavailableException("'test' is unavailable");
        }

        return result;
    }

    /**
     * Gets the path of the "rm" shell command.
     *
     * @throws UnixCommandUnavailableException If the command is not available,
     * for example, on non-Unix platforms.
     * @return
     */
    public String rmPath() throws UnixCommandUnavailableException {
        final String result = rmPath.get();
        if (result == null) {
            throw new UnixCommandUnavailableException("'rm' is unavailable");
        }

        return result;
    }

    /**
     * Gets the path of the "env" shell command.
     *
     * @throws UnixCommandUnavailableException If the command is not available,
     * for example, on non-Unix platforms.
     * @return
     */
    public String envPath() throws UnixCommandUnavailableException {
        final String result = envPath.get();
        if (result == null) {
            throw new UnixCommandUnavailableException("'env' is unavailable");
        }

        return result;
    }

    /**
     * Gets the path of the "ln" shell command.
     *
     * @throws UnixCommandUnavailableException If the command is not available,
     * for example, on non-Unix platforms.
     * @return
     */
    public String lnPath() throws UnixCommandUnavailableException {
        final String result = lnPath.get();
        if (result == null) {
            throw new UnixCommandUnavailableException("'ln' is unavailable");
        }

        return result;
    }

    /**
     * Gets the path of the "ls" shell command.
     *
     * @throws UnixCommandUnavailableException If the command is not available,
     * for example, on non-Unix platforms.
     * @return
     */
    public String lsPath() throws UnixCommandUnavailableException {
        final String result = lsPath.get();
        if (result == null) {
            throw new UnixCommandUnavailableException("'ls' is unavailable");
        }

        return result;
    }

    /**
     * Gets the path of the "echo" shell command.
     *
     * @throws UnixCommandUnavailableException If the command is not available,
     * for example, on non-Unix platforms.
     * @return
     */
    public String echoPath() throws UnixCommandUnavailableException {
        final String result = echoPath.get();
        if (result == null) {
            throw new UnixCommandUnavailableException("'echo' is unavailable");
        }

        return result;
    }

    /**
     * Gets the path of the "uname" shell command.
     *
     * @throws UnixCommandUnavailableException If the command is not available,
     * for example, on non-Unix platforms.
     * @return
     */
    public String unamePath() throws UnixCommandUnavailableException {
        final String result = unamePath.get();
        if (result == null) {
            throw new UnixCommandUnavailableException("'uname' is unavailable");
        }

        return result;
    }

    /**
     * Gets the permissions of a given path.
     *
     * @param path
     * @throws IOException
     * @return
     */
    public UnixPermissions getPermissions(File path) throws IOException {
        // Permissions come from parsing "ls -l -d" text, not from a file system API.
        return ls(path, new LsLineHandler<UnixPermissions>() {
            @Override
            public UnixPermissions handle(Matcher matcher) throws IOException {
                String mode = matcher.group(MODE);
                String owner = matcher.group(OWNER);
                String group = matcher.group(GROUP);
                return UnixPermissions.createFromText(mode, owner, group);
            }
        });
    }

    /**
     * If the given path is a symbolic link, gets the link target.
     *
     * @param path
     * @throws IOException
     * @return
     */
    public String readlink(File path) throws IOException {
        // Returns null when the entry is not a symbolic link.
        return ls(path, new LsLineHandler<String>() {
            @Override
            public String handle(Matcher matcher) {
                String result = null;
                String mode = matcher.group(MODE);
                String name = matcher.group(NAME);

                // For a link, ls prints "name -> target". The text after the first " -> " is taken
                // as the target, so a link name that itself contains " -> " yields the wrong part.
                if (mode.charAt(0) == 'l') {
                    result = name.split(
                            Pattern.quote(" -> "))[1].trim();
                }

                return result;
            }
        });
    }

    /**
     * Creates a symlink or hard link.
     *
     * @param type
     * @param target
     * @param linkName
     * @throws IOException
     */
    public void ln(final LinkType type,
            final String target,
            final String linkName)
            throws IOException {
        // No existence check on target, since a symbolic link may point to a path that doesn't
        // exist yet.
        Check.nonNull(type, "type");

        Check.nonNull(target, "target");

        Check.nonNull(linkName, "linkName");

        final Command<Void> command =
                new Command<Void>(Command.OutputMode.DISCARD,
                        processes,
                        environment) {
                    @Override
                    protected void buildCommand(List<String> command)
                            throws IOException {
                        // Arguments are passed as separate list elements, so no shell quoting is
                        // applied to them.
                        command.add(lnPath());

                        if (type == LinkType.SYMBOLIC) {
                            command.add("-s");
                        }

                        command.add(target);
                        command.add(linkName);
                    }
                };
        command.execute();
    }

    /**
     * Equivalent to calling:
     *
     * <p><code>chown(file, <var>user</var>, <var>group</var>,
     * false)</code>.
     *
     * @param file
     * @param user
     * @param group
     * @throws IOException
     */
    public void chown(File file, String user, String group)
            throws IOException {
        chown(file, user, group, false);
    }

    /**
     * Equivalent to calling:
     *
     * <p><code>chown(file, <var>user</var>, null, false)</code>.
     *
     * @param file
     * @param user
     * @throws IOException
     */
    public void chown(File file, String user) throws IOException {
        chown(file, user, null, false);
    }

    /**
     * Changes the owner and/or group of a file and optionally recursively
     * updates subdirectories if the file is a directory.
     *
     * @param file
     * @param user
     * @param group
     * @param recursive
     * @throws FileNotFoundException If the target file does not exist.
     * @throws IOException
     */
    public void chown(File file,
            final String user,
            final String group,
            final boolean recursive)
            throws IOException {
        Check.nonNull(file, "file");

        Check.nonNull(user, "user");

        // The absolute path is computed before the command is built so that the child process
        // doesn't depend on its own working directory.
        final String path = file.getAbsolutePath();
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }

        final Command<Void> command =
                new Command<Void>(Command.OutputMode.DISCARD,
                        processes,
                        environment) {
                    @Override
                    protected void buildCommand(List<String> command)
                            throws IOException {
                        command.add(chownPath());

                        if (recursive) {
                            command.add("-R");
                        }

                        // The result is "user" or "user:group", for example "app:staff"; a null
                        // group leaves the group unchanged.
                        command.add(user + ((group == null) ?
                                "" : ":" + group));

                        command.add(path);
                    }
                };
        command.execute();
    }

    /**
     * Equivalent to calling:
     *
     * <p><code>chmod(file, <var>mode</var>, false)</code>.
     *
     * @param file
     * @param mode
     * @throws IOException
     */
    public void chmod(File file, int mode) throws IOException {
        chmod(file, mode, false);
    }

    /**
     * Equivalent to calling:
     *
     * <p><code>chmod(file, <var>symbolicMode</var>, false)</code>.
     *
     * @param file
     * @param symbolicMode
     * @throws IOException
     */
    public void chmod(File file, String symbolicMode) throws IOException {
        chmod(file, symbolicMode, false);
    }

    /**
     * Changes the permissions of a file as specified and optionally
     * recursively updates subdirectories if the file is a directory.
     *
     * @param file
     * @param mode
     * @param recursive
     * @throws FileNotFoundException If the target file does not exist.
     * @throws IOException
     */
    public void chmod(File file, final int mode, final boolean recursive)
            throws IOException {
        Check.nonNull(file, "file");

        // Only range-checked: 0 to 07777, the same bits UnixPermissions accepts; the value is
        // handed to UnixPermissions.toOctal.
        if ((mode < 0) || (mode > 07777)) {
            throw new IllegalArgumentException("invalid mode");
        }

        final String path = file.getAbsolutePath();
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }

        final Command<Void> command =
                new Command<Void>(Command.OutputMode.DISCARD,
                        processes,
                        environment) {
                    @Override
                    protected void buildCommand(List<String> command)
                            throws IOException {
                        command.add(chmodPath());

                        if (recursive) {
                            command.add("-R");
                        }

                        command.add(UnixPermissions.toOctal(mode));
                        command.add(path);
                    }
                };
        command.execute();
    }

    /**
     * Changes the permissions of a file as specified and optionally
     * recursively updates subdirectories if the file is a directory.
     *
     * @param file
     * @param symbolicMode See "man chmod" for the format.
     * @param recursive
     * @throws FileNotFoundException If the target file does not exist.
     * @throws IOException
     */
    public void chmod(File file,
            final String symbolicMode,
            final boolean recursive)
            throws IOException {
        Check.nonNull(file, "file");

        final String path = file.getAbsolutePath();
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }

        final Command<Void> command =
                new Command<Void>(Command.OutputMode.DISCARD,
                        processes,
                        environment) {
                    @Override
                    protected void buildCommand(List<String> command)
                            throws IOException {
                        command.add(chmodPath());

                        if (recursive) {
                            command.add("-R");
                        }

                        // Passed to chmod unvalidated; a null symbolicMode is not rejected here.
                        command.add(symbolicMode);
                        command.add(path);
                    }
                };
        command.execute();
    }

    /**
     * Equivalent to calling:
     *
     * <p><code>chgrp(file, <var>group</var>, false)</code>.
     *
     * @param file
     * @param group
     * @throws IOException
     */
    public void chgrp(File file, String group) throws IOException {
        chgrp(file, group, false);
    }

    /**
     * Changes the group of a file and optionally recursively updates
     * subdirectories if the file is a directory.
     *
     * @param file
     * @param group
     * @param recursive
     * @throws FileNotFoundException If the target file does not exist.
     * @throws IOException
     */
    public void chgrp(File file, final String group, final boolean recursive)
            throws IOException {
        Check.nonNull(file, "file");

        Check.nonNull(group, "group");

        final String path = file.getAbsolutePath();
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }

        final Command<Void> command =
                new Command<Void>(Command.OutputMode.DISCARD,
                        processes,
                        environment) {
                    @Override
                    protected void buildCommand(List<String> command)
                            throws IOException {
                        command.add(chgrpPath());

                        if (recursive) {
                            command.add("-R");
                        }

                        command.add(group);
                        command.add(path);
                    }
                };
        command.execute();
    }

    /**
     * Views system information.
     *
     * @param option
     * @throws IOException
     * @return
     */
    public String uname(final UnameOption option) throws IOException {
        final Command<String> command =
                new Command<String>(Command.OutputMode.STRING,
                        processes,
                        environment) {
                    @Override
                    protected void buildCommand(List<String> command)
                            throws IOException {
                        command.add(unamePath());

                        if (option != null) {
                            command.add(option.option());
                        }
                    }

                    @Override
                    protected String processOutput(String output) {
                        return output;
                    }
                };
        // Trimmed to drop the trailing newline from uname's output.
        return command.execute().trim();
    }

    /**
     * Handle a line from the output of "ls".
     */
    interface LsLineHandler<T> {
        T handle(Matcher matcher) throws IOException;
    }

    /**
     * Runs ls on a single path. "-d" lists a directory itself rather than its contents, so the
     * output is expected to be exactly one line for the pattern.
     */
    private <T> T ls(final File path, final LsLineHandler<T> handler)
            throws IOException {
        Check.nonNull(path, "path");

        Check.nonNull(handler, "handler");

        final String absolutePath = path.getAbsolutePath();

        final Command<T> command =
                new Command<T>(Command.OutputMode.STRING,
                        processes,
                        environment) {
                    @Override
                    protected void buildCommand(List<String> command)
                            throws IOException {
                        command.add(lsPath());
                        command.add("-l");
                        command.add("-d");
                        command.add(absolutePath);
                    }

                    @Override
                    protected T processOutput(String output)
                            throws IOException {
                        T result = null;
                        final Matcher matcher =
                                LS_LINE_PATTERN.matcher(output);

                        // The whole output must match the pattern; anything else, including error
                        // text or multiple lines that break the layout, raises IOException with
                        // the output escaped for the message.
                        if (matcher.matches() &&
                                (matcher.groupCount() == LS_GROUP_COUNT)) {
                            result = handler.handle(matcher);
                        } else {
                            throw new IOException("Unable to parse ls " +
                                    "output for " + absolutePath + ": " +
                                    StringUtil.escapeJava(output));
                        }

                        return result;
                    }
                };
        return command.execute();
    }

    /**
     * Returns the configured path if it names an existing regular file. Otherwise it returns the
     * first PATH entry that contains a file with the same base name, or null if none does. Only
     * the name is reused from the configured path, so "/opt/x/ls" searches PATH for "ls".
     */
    private String locateCommand(String command) {
        Check.nonNull(command, "command");

        String result = null;
        final File commandFile = new File(command);
        final String commandName = commandFile.getName();

        if (commandFile.isFile()) {
            // The default path is set and valid; use it.
            if (log.isDebugEnabled()) {
                log.debug("Command '" + commandName + "' located " +
                        "at default path " + commandFile);
            }
            result = command;
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Scanning PATH for '" + commandName + "'");
            }

            final String pathValue = environment.get("PATH");
            if (pathValue != null) {
                for (String element : pathValue.split(
                        Pattern.quote(File.pathSeparator))) {
                    // Empty PATH elements, such as those produced by "::", are skipped rather than
                    // treated as the current directory.
                    if ((element != null) && (element.length() > 0)) {
                        final String path =
                                element + File.separator + commandName;

                        if (new File(path).isFile()) {
                            if (log.isDebugEnabled()) {
                                log.debug("Command '" + commandName +
                                        "' located at path " + path);
                            }
                            result = path;
                            break;
                        }
                    }
                }
            }
        }

        if (log.isDebugEnabled() && (result == null)) {
            log.debug("Command '" + commandName + "' not found");
        }

        return result;
    }

    /**
     * Returns the argument unchanged if it is an existing directory, otherwise null; no PATH-style
     * fallback.
     */
    private String locateDirectory(String directory) {
        Check.nonNull(directory, "directory");

        String result = null;
        final File directoryFile = new File(directory);

        if (directoryFile.isDirectory()) {
            result = directory;
        }

        if (log.isDebugEnabled()) {
            if (result != null) {
                log.debug("Directory '" + directory + "' found");
            } else {
                log.debug("Directory '" + directory + "' not found");
            }
        }

        return result;
    }
}
