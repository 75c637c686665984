/*
 * Exposes KeyStore and SecureRandom lookups through instance methods; each call returns what the
 * matching JDK static method returns.
 */
package com.torrotix.jdkfactory;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

@Deprecated
public class JavaSecurityFactory {
    public String getKeyStoreDefaultType() {
        return KeyStore.getDefaultType();
    }

    public KeyStore newKeyStore(String type) throws KeyStoreException {
        // Returns an unloaded key store; load must be called before use.
        return KeyStore.getInstance(type);
    }

    public SecureRandom newSecureRandom(String algorithm) throws NoSuchAlgorithmException {
        return SecureRandom.getInstance(algorithm);
    }
}
