/*
 * Filters log4j events before they reach the rolling file: an event is written only if its level
 * lies inside the optional bounds and, when printOnlyStackTraces is set, it carries throwable
 * information.
 */
package com.torrotix.commons.util.logging;

import org.apache.log4j.Level;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

public class LevelRangeRollingFileAppender extends RollingFileAppender {

    private Level levelMin = null;
    private Level levelMax = null;
    private boolean printOnlyStackTraces = false;

    public Level getLevelMin() {
        return levelMin;
    }

    public void setLevelMin(Level min) {
        levelMin = min;
    }

    public Level getLevelMax() {
        return levelMax;
    }

    public void setLevelMax(Level max) {
        levelMax = max;
    }

    public boolean getPrintOnlyStackTraces() {
        return printOnlyStackTraces;
    }

    public void setPrintOnlyStackTraces(boolean p) {
        printOnlyStackTraces = p;
    }

    /**
     * The bounds compare Level.toInt values inclusively; with levelMin INFO and levelMax WARN,
     * DEBUG and ERROR are dropped while INFO and WARN pass, and a null bound leaves that side
     * open.
     */
    @Override
    protected void subAppend(LoggingEvent event) {
        boolean allow = true;

        if (levelMin != null && event.getLevel().toInt() < levelMin.toInt()) {
            allow = false;
        }
        if (levelMax != null && event.getLevel().toInt() > levelMax.toInt()) {
            allow = false;
        }
        if (printOnlyStackTraces && event.getThrowableInformation() == null) {
            allow = false;
        }

        if (allow) {
            super.subAppend(event);
        }
    }
}
