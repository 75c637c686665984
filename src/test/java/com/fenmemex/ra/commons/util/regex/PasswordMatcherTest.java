package com.fenmemex.ra.commons.util.regex;

import java.util.Collections;

import org.testng.annotations.Factory;

/**
 * PasswordMatcher carries its own TestNG tests but has no no-argument constructor, so this factory
 * hands TestNG an instance to run them on.
 */
public class PasswordMatcherTest {
    @Factory
    public Object[] passwordMatcherTests() {
        // The matcher needs a list to be built; an empty one is enough to run its tests.
        return new Object[] { new PasswordMatcher(Collections.<String>emptyList()) };
    }
}
