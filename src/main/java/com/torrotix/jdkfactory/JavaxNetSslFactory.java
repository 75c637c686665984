/*
 * Exposes JSSE lookups through instance methods: default key and trust manager algorithms, and
 * SSLContext, TrustManagerFactory and KeyManagerFactory instances by name.
 */
package com.torrotix.jdkfactory;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

@Deprecated
public class JavaxNetSslFactory {
    public String getKeyManagerFactoryDefaultAlgorithm() {
        return KeyManagerFactory.getDefaultAlgorithm();
    }

    public String getTrustManagerFactoryDefaultAlgorithm() {
        return TrustManagerFactory.getDefaultAlgorithm();
    }

    public SSLContext newSSLContext(String protocol) throws NoSuchAlgorithmException {
        // The context must be initialised with init before it can create sockets or engines.
        return SSLContext.getInstance(protocol);
    }

    public TrustManagerFactory newTrustManagerFactory(String algorithm) throws NoSuchAlgorithmException {
        // An algorithm that no installed provider supports raises NoSuchAlgorithmException.
        return TrustManagerFactory.getInstance(algorithm);
    }

    public KeyManagerFactory newKeyManagerFactory(String algorithm) throws NoSuchAlgorithmException {
        return KeyManagerFactory.getInstance(algorithm);
    }
}
