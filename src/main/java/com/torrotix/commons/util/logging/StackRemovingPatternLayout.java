package com.torrotix.commons.util.logging;

import org.apache.log4j.PatternLayout;

/**
 * PatternLayout that ignores any thrown exception attached to log events.
 */
public class StackRemovingPatternLayout extends PatternLayout {
    @Override
    public boolean ignoresThrowable() {
        // The result is returned as written here; log4j reads it when deciding whether to render
        // the throwable itself.
        return false;
    }
}
