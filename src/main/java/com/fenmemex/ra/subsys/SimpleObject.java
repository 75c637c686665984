package com.fenmemex.ra.subsys;

/**
 *
 * object that has both an id and a name
 */
public interface SimpleObject<T> extends IdentifiableObject<T>, NameableObject {
}
