package com.torrotix.commons.util.windows;

import java.util.List;

public class CmdUtil {
    private static final String WS = " \t";
    private static final String CMDWS = ";=,";
    private static final String SPECIAL = WS + CMDWS + "\"";
    private static final String CMDSPECIAL = "()%!^<>&|";

    /**
     * Builds a windows command string from the given user command line args.
     */
    public static String buildCommand(List<String> command) {
        return buildCommand(false, command);
    }
    
    /**
     * Builds a windows command string from the given user command line args.
     * @param quoteCmdChars If true, ^ quote special CMDSPECIAL characters.
     */
    public static String buildCommand(boolean quoteCmdChars, List<String> command) {
        return buildCommand(quoteCmdChars, command.toArray(new String[command.size()]));
    }
    
    /**
     * Builds a windows command string from the given user command line args.
     */
    public static String buildCommand(String... command) {
        return buildCommand(false, command);
    }
    
    /**
     * Builds a windows command string from the given user command line args.
     * @param quoteCmdChars If true, ^ quote special CMDSPECIAL characters.
     */
    public static String buildCommand(boolean quoteCmdChars, String... command) {
        String result = "";
        if (command.length == 0) {
            throw new IllegalArgumentException("command is empty");
        }
        // Copied so that the quoting below does not overwrite the caller's array.
        command = command.clone();
        for (int i = 0; i < command.length; i++) {
            // Carets are added before quoteArg. quoteArg does not treat '^' as special, so "a&b"
            // becomes a^&b without surrounding quotes.
            if (quoteCmdChars) {
                command[i] = quoteCmd(command[i]);
            }
            command[i] = quoteArg(command[i]);
        }
        result = join(command);
        // The outer pair of quotes is added only for more than one argument. Example: ["a b", "c"]
        // gives ""a b" c".
        if (command.length > 1) {
            result = '"' + result + '"';
        }
        return result;
    }
    
    private static String quoteArg(String arg) {
        String result;
        // An empty argument becomes "" so that it still counts as a separate argument.
        if (arg.length() == 0) {
            result = "\"\"";
        }
        else if (contains(arg, SPECIAL)) {
            StringBuilder sb = new StringBuilder();
            sb.append('"');
            char[] cs = arg.toCharArray();
            int i = 0;
            // Backslashes are doubled when they come before a '"' or the closing quote; a
            // backslash anywhere else stays single. Example: a\"b becomes "a\\\"b", and c d\
            // becomes "c d\\".
            while (true) {
                int nbs = 0;
                while (i < cs.length && cs[i] == '\\') {
                    ++i;
                    ++nbs;
                }
                // These backslashes are doubled because the closing quote is appended right after
                // them.
                if (i == cs.length) {
                    for (int j = 0; j < nbs; ++j) {
                        sb.append("\\\\");
                    }
                    break;
                }
                else if (cs[i] == '"') {
                    for (int j = 0; j < nbs; ++j) {
                        sb.append("\\\\");
                    }
                    sb.append('\\');
                    sb.append(cs[i]);
                }
                else {
                    for (int j = 0; j < nbs; ++j) {
                        sb.append('\\');
                    }
                    sb.append(cs[i]);
                }
                ++i;
            }
            sb.append('"');
            result = sb.toString();
        }
        else {
            // With no whitespace, separator or quote character present, the argument is used
            // unchanged, backslashes included.
            result = arg;
        }
        return result;
    }
    
    private static String quoteCmd(String arg) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arg.length(); ++i) {
            char c = arg.charAt(i);
            if (CMDSPECIAL.indexOf(c) < 0) {
                sb.append(c);
            }
            else {
                sb.append("^");
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    private static String join(String... xs) {
        StringBuilder sb = new StringBuilder();
        // xs[0] is always present because buildCommand rejects an empty command.
        sb.append(xs[0]);
        for (int i = 1; i < xs.length; ++i) {
            sb.append(' ').append(xs[i]);
        }
        return sb.toString();
    }
    
    /**
     * Determines if a string contains any of a set of characters.
     * @param s String to search.
     * @param chars String of characters.
     * @return If any characters in chars are found, result is true.
     */
    private static boolean contains(String s, String chars) {
        boolean result = false;
        char[] cs = chars.toCharArray();
        for (char c : cs) {
            if (s.indexOf(c) != -1) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    private CmdUtil() {
        throw new UnsupportedOperationException();
    }
}
