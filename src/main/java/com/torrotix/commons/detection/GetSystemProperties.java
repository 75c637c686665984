/*
 * Prints every JVM system property as one name=value line, with each value escaped and any failure
 * printed as a stack trace.
 */
package com.torrotix.commons.detection;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.lang.StringEscapeUtils;

/*
 * Reports back all System Properties
 */
public final class GetSystemProperties {
    public static void main(String[] args) {
        try {
            Properties props = System.getProperties ();
            
            for (Enumeration<?> i = props.propertyNames (); i.hasMoreElements ();) {
                String name  = (String) i.nextElement ();
                String value = props.getProperty (name);
                
                value = StringEscapeUtils.escapeJava(value);
        
                System.out.println(name + "=" + value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private GetSystemProperties() {}
}
