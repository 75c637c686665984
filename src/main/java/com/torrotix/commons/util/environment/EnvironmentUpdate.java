/*
 * Callback that edits a mutable copy of an Environment's variables.
 */
package com.torrotix.commons.util.environment;

import java.util.Map;

public interface EnvironmentUpdate {
    void update(final Map<String, String> map);
}
