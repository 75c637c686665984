package com.torrotix.commons.util;

import java.util.regex.Pattern;

/**
 * 
 * Utility for converting filename filter strings to regex patterns
 * file filter string rules
 * 
 *      *       matches zero or more characters, except '/' or '\'
 *      **      matches zero or more directories
 *      ?       matches one character
 */
public class FileFilterToRegex {
    
    public static Pattern convert(String fileFilter) {
        StringBuffer reg = new StringBuffer();
        
        if (fileFilter != null && fileFilter.trim().length() > 0) {
            if (fileFilter.indexOf("**/") == -1 && fileFilter.indexOf("**\\") == -1) {                      
                for (int i=0; i < fileFilter.length(); i++) {
                    reg.append(interpretCharacter(fileFilter.charAt(i)));
                }               
            } else {
                int location;
                while ((location = fileFilter.indexOf("**/")) != -1 || (location = fileFilter.indexOf("**\\")) != -1) {    
                    for (int i=0; i < location; i++ ) {
                        reg.append(interpretCharacter(fileFilter.charAt(i)));
                    }                   
                    reg.append("([^\\\\/]*[\\\\/])*");
                    
                    fileFilter = fileFilter.substring(location+3);                    
                }
                
                for (int i=0; i < fileFilter.length(); i++) {
                    reg.append(interpretCharacter(fileFilter.charAt(i)));         
                }                
            }               
        }
        
        return Pattern.compile(reg.toString());
    }
    
    private static String interpretCharacter(char letter) {
        String result = null;       
        
        if (letter == '*') {
            // Both separators are excluded so a single star never crosses into another directory.
            result = "[^\\\\/]*"; 
        } else if (letter == '?') {
            // Without DOTALL this dot matches any character except a line terminator, path
            // separators included.
            result = ".";            
        } else if (letter == '\\' || letter == '/') {
            result = "[\\\\/]";
        } else if (letter == '{' || letter == '}' || letter == '(' || letter == ')' || 
                   letter == '[' || letter == ']' || letter == '|' || letter == '+' || 
                   letter == '-' || letter == '^' || letter == '&' || letter == '.' || 
                   letter == '$') {
            result = "\\" + letter;            
        } else {
            result = "" + letter;
        }
               
        return result;
    }
}
