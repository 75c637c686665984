/*
 * Escapes one value for a CSV field: embedded double quotes are doubled, and the value is wrapped
 * in quotes when it held a quote, space, comma or line break.
 */
package com.torrotix.commons.util;

public class CSVUtil {
    public static String escapeValue(String value) {
        // Null and empty input both return this empty string unchanged.
        String escapedValue = "";
        
        if (value != null) {
            if (value.length() > 0) {
                escapedValue = value;
                boolean addQuotes = false;
            
                if (escapedValue.indexOf("\"") >= 0) {
                    addQuotes = true;
                    // For example a"b becomes a""b here, then "a""b" once wrapped below.
                    escapedValue = escapedValue.replaceAll("\"", "\"\"");
                }
            
                // Spaces, commas or line breaks force quoting even when there are no quotes.
                if (escapedValue.indexOf(" ") >= 0 || escapedValue.indexOf(",") >= 0
                        || escapedValue.indexOf("\n") >= 0 || escapedValue.indexOf("\r") >= 0) {
                    addQuotes = true;
                }
            
                if (addQuotes) {
                    escapedValue = "\"" + escapedValue + "\"";
                }                
            }
        }
        
        return escapedValue;
    }
}
