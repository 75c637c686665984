package com.torrotix.commons.util;

import java.util.Comparator;
import java.util.Locale;

/**
 * Defines the case sensitivity options.
 */
public enum Case {
    
    
    /**
     * Indicates that the items are sensitive to case.
     */
    SENSITIVE {
        @Override
        public Comparator<String> comparator() {
            return new NaturalComparator<String>();
        }
    },
    
    
    /**
     * Indicates that the items are not sensitive to case.
     */
    INSENSITIVE {
        @Override
        public Comparator<String> comparator() {
            return String.CASE_INSENSITIVE_ORDER;
        }
    };
    
    /**
     * Returns a comparator that works with the case sensitivity setting.
     * 
     * @return a comparator for this case setting. 
     */
    public abstract Comparator<String> comparator();
    
    /**
     * Gets the system default for case in identifiers.
     * 
     * @return the defaults for the system's file name sensitivity.
     */
    public static Case getSystemCaseSensitivity() {
        // Lower-cases with Locale.US so the match does not depend on the default locale's case
        // rules.
        final String name = System.getProperty("os.name").toLowerCase(Locale.US);
        // Any os.name containing windows or vms counts as a case-insensitive file system.
        // Everything else is case-sensitive.
        return (name.indexOf("windows") == -1 && name.indexOf("vms") == -1) ? SENSITIVE : INSENSITIVE;
    }
}
