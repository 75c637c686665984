/*
 * Orders map entries by key alone, passing the two keys to ObjectUtil.compare; values are never
 * looked at.
 */
package com.torrotix.commons.util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

public class MapEntryComparator<K extends Comparable<K>> implements
        Comparator<Map.Entry<K, ?>>, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(Map.Entry<K, ?> entry1, Map.Entry<K, ?> entry2) {
        return ObjectUtil.compare(entry1.getKey(), entry2.getKey());
    }
}
