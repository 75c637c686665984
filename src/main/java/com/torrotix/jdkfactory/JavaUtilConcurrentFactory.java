/*
 * Creates empty CopyOnWriteArrayList instances and retypes them as List.
 */
package com.torrotix.jdkfactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Deprecated
public class JavaUtilConcurrentFactory {
    public <T> CopyOnWriteArrayList<T> newCopyOnWriteArrayList() {
        return new CopyOnWriteArrayList<T>();
    }

    public <T> List<T> widen(CopyOnWriteArrayList<T> list) {
        // Same object, no copy; only the static type changes.
        return list;
    }
}
