/*
 * Reduces the os.name system property to a short operating-system name through ordered,
 * case-insensitive substring tests, and prints it when run directly; the first matching branch
 * wins, and anything unmatched becomes "unknown".
 */
package com.torrotix.commons.detection;

import java.util.Locale;

public final class GetOs {
    public static void main(final String[] args) {
        System.out.println(getOs());
    }

    public static String getOs() {
        String result;
        // Locale.US keeps lowercasing independent of the default locale.
        final String name = System.getProperty("os.name").toLowerCase(Locale.US);
        if (name.indexOf("windows") > -1) {
            result = "windows";
        } else if (name.indexOf("os/2") > -1) {
            result = "os2";
        } else if (name.indexOf("netware") > -1) {
            result = "netware";
        } else if ((name.indexOf("mac") > -1) &&
                (name.endsWith("x"))) { // osx
            result = "macosx";
        } else if (name.indexOf("mac") > -1) { // mac 9
            result = "mac";
        } else if ((name.indexOf("sunos") > -1) ||
                (name.indexOf("solaris") > -1)) {
            result = "solaris";
        } else if (name.indexOf("aix") > -1) {
            result = "aix";
        } else if (name.indexOf("hp-ux") > -1) {
            result = "hpux";
        } else if (name.indexOf("qnx") > -1) {
            result = "qnx";
        } else if (name.indexOf("linux") > -1) {
            result = "linux";
        } else if ((name.indexOf("z/os") > -1) ||
                (name.indexOf("os/390") > -1)) {
            result = "zos";
        } else if (name.indexOf("os/400") > -1) {
            result = "os400";
        } else if (name.indexOf("vms") > -1) {
            result = "vms";
        } else if (name.indexOf("freebsd") > -1) {
            result = "freebsd";
        } else if (name.indexOf("irix") > -1) {
            result = "irix";
        } else if ((name.indexOf("osf1") > -1) ||
                ((name.indexOf("digital") > -1) &&
                        (name.indexOf("unix") > -1))) {
            result = "osf1";
        } else {
            result = "unknown";
        }

        return result;
    }

    private GetOs() {
    }
}
