/*
 * Builds directory-walking Iterables over a starting directory. Each public factory checks its
 * directory and any Pattern arguments with Check.nonNull once, at the call. It then returns an
 * anonymous Iterable whose iterator() builds a new iterator object from the checked values, so
 * every loop over the result starts a fresh walk and no walk state is shared between loops. The
 * two shared Patterns are constants that callers can pass as filePattern or directoryPattern
 * arguments. The class holds no other state and cannot be instantiated.
 */
package com.torrotix.commons.util.iterator.files;

import com.torrotix.commons.util.Check;

import java.io.File;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Utility class for {@link File}s.
 */
public final class Files {
    /**
     * The negative lookahead rejects any name whose first character is a dot, and .* then takes
     * the rest; with Matcher.matches, ".git" fails and "src" matches.
     */
    private static final Pattern excludeDotFilesPattern =
        Pattern.compile("(?!\\.).*");

    /**
     * Matches every name that has no line terminator, since . stops at those without the DOTALL
     * flag; it gives the Pattern overloads an argument that accepts ordinary names.
     */
    private static final Pattern includeAllFilesPattern =
        Pattern.compile(".*");

    /**
     * Copying the checked argument into a final local lets the anonymous Iterable capture it, and
     * the check runs here, only once, rather than each time a loop asks for an iterator.
     */
    public static Iterable<File> eachDirectory(
            File directory) {
        final File d = Check.nonNull(directory, "directory");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachDirectoryIterator(d);
            }
        };
    }

    /**
     * The directory is checked before the pattern, the same order used in every overload below,
     * and the pattern reaches the iterator unchanged.
     */
    public static Iterable<File> eachDirectory(
            File directory, Pattern directoryPattern) {
        final File d = Check.nonNull(directory, "directory");
        final Pattern dp = Check.nonNull(directoryPattern, "directoryPattern");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachDirectoryPIterator(d, dp);
            }
        };
    }

    public static Iterable<File> eachDirectoryRecursive(
            File directory) {
        final File d = Check.nonNull(directory, "directory");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachDirectoryRecursiveIterator(d);
            }
        };
    }

    public static Iterable<File> eachDirectoryRecursive(
            File directory, Pattern directoryPattern) {
        final File d = Check.nonNull(directory, "directory");
        final Pattern dp = Check.nonNull(directoryPattern, "directoryPattern");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachDirectoryRecursivePIterator(d, dp);
            }
        };
    }

    public static Iterable<File> eachFile(File directory) {
        final File d = Check.nonNull(directory, "directory");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachFileIterator(d);
            }
        };
    }

    public static Iterable<File> eachFile(File directory, Pattern filePattern) {
        final File d = Check.nonNull(directory, "directory");
        final Pattern fp = Check.nonNull(filePattern, "filePattern");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachFilePIterator(d, fp);
            }
        };
    }

    public static Iterable<File> eachFileAndDirectory(
            File directory) {
        final File d = Check.nonNull(directory, "directory");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachFileAndDirectoryIterator(d);
            }
        };
    }

    public static Iterable<File> eachFileAndDirectory(
            File directory, Pattern filePattern) {
        final File d = Check.nonNull(
            directory, "directory");
        final Pattern fp = Check.nonNull(
            filePattern, "filePattern");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachFileAndDirectoryPIterator(d, fp);
            }
        };
    }

    /**
     * Separate patterns for files and directories are checked as filePattern then directoryPattern
     * and passed to the iterator in that order, so swapping them at a call site still compiles but
     * exchanges their roles.
     */
    public static Iterable<File> eachFileAndDirectory(
            File directory, Pattern filePattern, Pattern directoryPattern) {
        final File d = Check.nonNull(
            directory, "directory");
        final Pattern fp = Check.nonNull(
            filePattern, "filePattern");
        final Pattern dp = Check.nonNull(
            directoryPattern, "directoryPattern");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachFileAndDirectoryPPIterator(d, fp, dp);
            }
        };
    }

    public static Iterable<File> eachFileAndDirectoryRecursive(
            File directory) {
        final File d = Check.nonNull(directory, "directory");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachFileAndDirectoryRecursiveIterator(d);
            }
        };
    }

    public static Iterable<File> eachFileAndDirectoryRecursive(
            File directory, Pattern filePattern) {
        final File d = Check.nonNull(
            directory, "directory");
        final Pattern fp = Check.nonNull(
            filePattern, "filePattern");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachFileAndDirectoryRecursivePIterator(d, fp);
            }
        };
    }

    public static Iterable<File> eachFileAndDirectoryRecursive(
            File directory, Pattern filePattern, Pattern directoryPattern) {
        final File d = Check.nonNull(
            directory, "directory");
        final Pattern fp = Check.nonNull(
            filePattern, "filePattern");
        final Pattern dp = Check.nonNull(
            directoryPattern, "directoryPattern");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachFileAndDirectoryRecursivePPIterator(d, fp, dp);
            }
        };
    }

    public static Iterable<File> eachFileRecursive(
            File directory) {
        final File d = Check.nonNull(directory, "directory");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachFileRecursiveIterator(d);
            }
        };
    }

    public static Iterable<File> eachFileRecursive(
            File directory, Pattern filePattern) {
        final File d = Check.nonNull(
            directory, "directory");
        final Pattern fp = Check.nonNull(
            filePattern, "filePattern");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachFileRecursivePIterator(d, fp);
            }
        };
    }

    public static Iterable<File> eachFileRecursive(
            File directory, Pattern filePattern, Pattern directoryPattern) {
        final File d = Check.nonNull(
            directory, "directory");
        final Pattern fp = Check.nonNull(
            filePattern, "filePattern");
        final Pattern dp = Check.nonNull(
            directoryPattern, "directoryPattern");
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                return new EachFileRecursivePPIterator(d, fp, dp);
            }
        };
    }

    /**
     * Returns the same shared Pattern on every call; Pattern is immutable, so one instance can
     * serve many iterators and threads at once.
     */
    public static Pattern excludeDotFiles() {
        return excludeDotFilesPattern;
    }

    /**
     * Also returns a single shared instance rather than compiling a new Pattern per call.
     */
    public static Pattern includeAllFiles() {
        return includeAllFilesPattern;
    }

    /**
     * Throwing here means even a reflective call to the private constructor fails, so the class
     * can only be used through its static methods.
     */
    private Files() {
        throw new UnsupportedOperationException();
    }
}
