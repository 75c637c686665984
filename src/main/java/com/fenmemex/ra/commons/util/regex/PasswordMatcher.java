/*
 * Redacts secret strings in text, but only where a hit stands as a whole word, meaning the
 * characters just before and after it are not matched by \w. The constructor copies the secrets
 * and sorts them longest first. replaceAll then scans the text once per secret, checks each hit's
 * boundaries and hands accepted hits to a Tokenizer, which may rewrite the StringBuilder and
 * decides whether that secret's scan continues. contains and the one-argument replaceAll differ
 * only in the tokenizer they pass, and the class also carries TestNG data providers and tests of
 * this behaviour.
 */
package com.fenmemex.ra.commons.util.regex;

import com.torrotix.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class PasswordMatcher {
    /**
     * Java's default \w matches only ASCII letters, digits and underscore, so neighbours such as
     * 'ц', '€', quotes or spaces all count as boundaries.
     */
    private static final Pattern wPattern = Pattern.compile("\\w");
    public static final String REPLACEMENT = "****";
    private List<String> sortedSecurePasswords;

    /**
     * Shared by every instance: it overwrites the matched span with the replacement and always
     * keeps searching.
     */
    private static Tokenizer replacer = new Tokenizer() {
        @Override
        public boolean token(StringBuilder text, int startPos, int endPos, String securedValue, String replacement) {
            text.replace(startPos, endPos, replacement);
            return true;
        }
    };

    public interface Tokenizer {
        /**
         * Replace secure value with replacement if needed
         * @param text to replace
         * @param startPos start of the data that should be redacted
         * @param endPos end of the data that should be redacted
         * @param securedValue the secure value that was found
         * @param replacement suggested replacement
         * @return true if search for the current secure value should continue, false to stop it.
         */
        boolean token(StringBuilder text, int startPos, int endPos, String securedValue, String replacement);
    }

    public PasswordMatcher(Collection<String> secureValues) {
        sortedSecurePasswords = new ArrayList<>(secureValues);
        // Longest first, so a secret that contains another is redacted whole before the shorter
        // one is searched; with "ab" and "ab cd" on "ab cd", going shortest first would yield
        // "**** cd" instead of "****".
        Collections.sort(sortedSecurePasswords, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.length() - o1.length();
            }
        });
    }

    public boolean contains(String src) {
        // A list acts as a settable flag, since the anonymous tokenizer can only capture
        // effectively final locals.
        final List<Integer> res = new ArrayList<>();
        replaceAll(src, REPLACEMENT, new Tokenizer() {
            @Override
            public boolean token(StringBuilder text, int startPos, int endPos, String securedValue, String replacement) {
                res.add(1);
                // Returning false only ends the scan for the current secret; the remaining secrets
                // are still scanned but nothing is replaced. Embedded hits are ignored, so
                // "asdfBCDfasdf" gives false and "asdf BCD fasdf" gives true.
                return false;
            }
        });
        return !res.isEmpty();
    }

    public String replaceAll(String src) {
        return replaceAll(src, REPLACEMENT, replacer);
    }

    public String replaceAll(String src, String replacement, Tokenizer tokenizer) {
        StringBuilder redacted = new StringBuilder(src);
        // Empty text or no secrets returns an unchanged copy.
        if (!StringUtil.isEmpty(src) && sortedSecurePasswords.size() > 0) {
            for (String secure : sortedSecurePasswords) {
                // Skipped, since an empty secret would be found at every position.
                if (secure == null || secure.length() <= 0) {
                    continue;
                }

                int index = redacted.indexOf(secure);
                while (index >= 0) {
                    boolean isStartOfTheWord = index == 0 || !wPattern.matcher(redacted.substring(index - 1, index)).matches();
                    int endPos = index + secure.length();
                    boolean isEndOfTheWord = endPos == redacted.length() || !wPattern.matcher(redacted.substring(endPos, endPos+1)).matches();

                    if (isEndOfTheWord && isStartOfTheWord) {
                        // With secrets "!#" and "123" on "hello !#123 !# asd 123 12345", "123"
                        // goes first: its hits after '#' and in " 123 " are replaced, and "12345"
                        // fails the end check; "!#" before "****" then passes because '*' is no
                        // word character, giving "hello ******** **** asd **** 12345".
                        if (tokenizer.token(redacted, index, endPos, secure, replacement)) {
                            // Resumes after the inserted text so the replacement is never
                            // rescanned; the skip uses the replacement's length, which lines up
                            // only if the tokenizer wrote exactly that replacement.
                            index = redacted.indexOf(secure, index+replacement.length());
                        } else {
                            break;
                        }
                    } else {
                        // A hit inside a word is passed over by the secret's full length, so an
                        // occurrence overlapping it is not tried.
                        index = redacted.indexOf(secure, index+secure.length());
                    }
                }
            }
        }

        return redacted.toString();
    }

    /**
     * Counts null and empty entries too, though replaceAll ignores them.
     */
    public boolean hasValues() {
        return sortedSecurePasswords.size() > 0;
    }

    @DataProvider
    public static Object[][] replacerSimpleCases() {
        return new Object[][]{
                {"qwerty"},
                {"Hi!"},
                {"Welcome12!"},
                {"infa_rep_dev_80"},
                {"Domain_dvsdap80"},
                {"infa_intg_srvc_80"},
                {"jsampleuser"},
                {"APP_PQRS_AIA"},
                {"wf_extract_aia_pymt_adj_data"},
                {"Rose()Water"},
                {"$ ^ *' ( ) { }"},
                {"qw12&"},
                {"12*qw*12"},
                {"qw!12!qw!12"},
                {"q&werty"},
                {"qwert*y"},
                {"qw@erty"},
                {"qwerty^"},
                {"$qwerty"},
                {"qwert!y"},
                {"q#werty"},
                {"qwe~rty"},
                {"qwe%rty"},
                {"qwer`ty"},
                {"\"&<>^|\""},
                {"!\"#$'()*+,-./:;=?@[\\]_`{}~"},
                {"%"},
                {"€£Ä"},
                {"цスt"}
        };
    }

    /**
     * Alone, each secret must become REPLACEMENT; glued to letters, digits or underscore it must
     * stay unchanged, while =, quotes and spaces around it count as boundaries.
     */
    @Test(dataProvider = "replacerSimpleCases")
    public static void testReplacerSimple(String passw) {
        HashSet<String> secValues = new HashSet<String>();
        secValues.add(passw);
        Assert.assertEquals(new PasswordMatcher(secValues).replaceAll(passw), PasswordMatcher.REPLACEMENT);

        StringBuilder test2 = new StringBuilder();
        test2.append("Test")
                .append(passw).append(" ")
                .append(passw).append("Test ")
                .append(" Test").append(passw).append("Test");
        Assert.assertEquals(new PasswordMatcher(secValues).replaceAll(test2.toString()), test2.toString());

        StringBuilder test3 = new StringBuilder();
        test3.append("1")
                .append(passw).append(" ")
                .append(passw).append("1 ")
                .append(" 1").append(passw).append("1");
        Assert.assertEquals(new PasswordMatcher(secValues).replaceAll(test3.toString()), test3.toString());

        StringBuilder test4 = new StringBuilder();
        test4.append("_")
                .append(passw).append(" ")
                .append(passw).append("_ ")
                .append(" _").append(passw).append("_");
        Assert.assertEquals(new PasswordMatcher(secValues).replaceAll(test4.toString()), test4.toString());

        StringBuilder test5 = new StringBuilder();
        test5.append("=").append(passw).append("\"").append(passw).append("\"").append("'").append(passw).append("'");
        StringBuilder res5 = new StringBuilder();
        res5.append("=").append(PasswordMatcher.REPLACEMENT).append("\"").append(PasswordMatcher.REPLACEMENT).append("\"").append("'").append(PasswordMatcher.REPLACEMENT).append("'");
        Assert.assertEquals(new PasswordMatcher(secValues).replaceAll(test5.toString()), res5.toString());

        StringBuilder test6 = new StringBuilder();
        test6.append(passw).append(" ").append(passw).append(" ").append(passw).append("\"").append(passw).append("'").append(passw).append("'");
        StringBuilder res6 = new StringBuilder();
        res6.append(PasswordMatcher.REPLACEMENT).append(" ").append(PasswordMatcher.REPLACEMENT).append(" ").append(PasswordMatcher.REPLACEMENT).append("\"").append(PasswordMatcher.REPLACEMENT).append("'").append(PasswordMatcher.REPLACEMENT).append("'");
        Assert.assertEquals(new PasswordMatcher(secValues).replaceAll(test6.toString()), res6.toString());
    }

    /**
     * The last case's secret contains spaces and '€' and is matched as one unit.
     */
    @DataProvider
    public static Object[][] replacerComplexCases() {
        return new Object[][]{
                {Arrays.asList("BCD", "ABCD"), " ABCD", " ****"},
                {Arrays.asList("!#", "123"), "hello !#123 !# asd 123 12345","hello ******** **** asd **** 12345"},
                {Arrays.asList("€1Test33 1Test33€1Test33 1Test33€ €"), "€1Test33 1Test33€1Test33 1Test33€ €","****"},
        };
    }

    @Test(dataProvider = "replacerComplexCases")
    public static void testReplacerComplex(List<String> securedValues, String text, String expectedResult) {
        Assert.assertEquals(new PasswordMatcher(securedValues).replaceAll(text), expectedResult);
    }

    @DataProvider
    public static Object[][] containsData() {
        return new Object[][]{
                {Arrays.asList("BCD", "ABCD"), " ABCD", true},
                {Arrays.asList("BCD"), "asdfasdfasdf", false},
                {Arrays.asList("BCD"), "asdfBCDfasdf", false},
                {Arrays.asList("BCD"), "asdf BCD fasdf", true},
        };
    }

    @Test(dataProvider = "containsData")
    public static void testContains(List<String> securedValues, String text, boolean expectedResult) {
        Assert.assertEquals(new PasswordMatcher(securedValues).contains(text), expectedResult);
    }
}
