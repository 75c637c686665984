package com.torrotix.commons.tests.text;

import static org.testng.Assert.*;

import com.torrotix.commons.util.CSVUtil;
import com.torrotix.commons.util.Case;
import com.torrotix.commons.util.FileFilterToRegex;
import com.torrotix.commons.util.JavascriptUtil;
import java.util.Comparator;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class TextFormatsTest {

    @DataProvider
    public Object[][] csv() {
        return new Object[][] { { "a\"b", "\"a\"\"b\"" }, { "a b", "\"a b\"" }, { "a,b", "\"a,b\"" },
                { "a\nb", "\"a\nb\"" }, { "\"x y\"", "\"\"\"x y\"\"\"" }, { "abc", "abc" }, { "", "" }, { null, "" } };
    }

    @Test(dataProvider = "csv")
    public void csvEscapeValue(String in, String out) {
        assertEquals(CSVUtil.escapeValue(in), out);
    }

    @Test
    public void caseComparators() {
        Comparator<String> s = Case.SENSITIVE.comparator();
        Comparator<String> i = Case.INSENSITIVE.comparator();
        assertTrue(s.compare("abc", "ABC") > 0);
        assertEquals(i.compare("abc", "ABC"), 0);
        assertTrue(s.compare("a", "B") > 0);
        assertTrue(i.compare("a", "B") < 0);
        assertEquals(s.compare("x", "x"), 0);
    }

    @DataProvider
    public Object[][] osNames() {
        return new Object[][] { { "Windows 10", Case.INSENSITIVE }, { "OpenVMS", Case.INSENSITIVE },
                { "Linux", Case.SENSITIVE }, { "Mac OS X", Case.SENSITIVE } };
    }

    @Test(dataProvider = "osNames")
    public void systemCaseSensitivityFromOsName(String os, Case expected) {
        String old = System.getProperty("os.name");
        try {
            System.setProperty("os.name", os);
            assertEquals(Case.getSystemCaseSensitivity(), expected);
        } finally {
            System.setProperty("os.name", old);
        }
    }

    @DataProvider
    public Object[][] filters() {
        return new Object[][] {
                { "*.txt", "a.txt", true }, { "*.txt", ".txt", true }, { "*.txt", "dir/a.txt", false },
                { "*.txt", "a_txt", false }, { "**/*.java", "a/b/C.java", true },
                { "**/*.java", "C.java", true }, { "**/*.java", "a\\b\\C.java", true },
                { "**/*.java", "a/b/C.jav", false }, { "src\\**\\*.java", "src/x/y/A.java", true },
                { "src/**/*.java", "lib/x/A.java", false }, { "a**/b**/c", "a/x/b/y/z/c", true },
                { "a**/b**/c", "a/x/c", false }, { "?.txt", "a.txt", true }, { "?.txt", "ab.txt", false },
                { "a/b", "a\\b", true }, { "a\\b", "a/b", true }, { "a**b", "a/b", false },
                { "x{1}(2)[3]|+-^&.$", "x{1}(2)[3]|+-^&.$", true }, { "a.b", "axb", false },
                { "a+", "aa", false }, { "", "", true }, { "", "a", false }, { null, "", true } };
    }

    @Test(dataProvider = "filters")
    public void fileFilterToRegex(String filter, String path, boolean matches) {
        assertEquals(FileFilterToRegex.convert(filter).matcher(path).matches(), matches);
    }

    @DataProvider
    public Object[][] js() {
        return new Object[][] { { "it's \"x\"", "it\\'s \\\"x\\\"" },
                { "\b\f\n\r\t\u000b\\", "\\b\\f\\n\\r\\t\\v\\\\" }, { "a\0b", "a\\0b" },
                { " ~", " ~" }, { "\u001f\u007f", "\\u001F\\u007F" }, { "\u00e9\u20ac", "\\u00E9\\u20AC" },
                { "", "" } };
    }

    @Test(dataProvider = "js")
    public void escapeJs(String in, String out) {
        assertEquals(JavascriptUtil.escapeJs(in), out);
    }

    @Test(expectedExceptions = IllegalArgumentException.class)
    public void escapeJsRefusesNull() {
        JavascriptUtil.escapeJs(null);
    }
}
