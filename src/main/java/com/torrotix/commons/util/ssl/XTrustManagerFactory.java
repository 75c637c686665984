/*
 * Provider-side trust manager factory that hands all work to a PKIX factory built from the same
 * key store. engineInit(KeyStore) must run before engineGetTrustManagers, since the PKIX factory
 * is only created there.
 */
package com.torrotix.commons.util.ssl;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;

public class XTrustManagerFactory extends TrustManagerFactorySpi {

    private TrustManagerFactory pkixFactory;

    protected void engineInit(KeyStore keystore) throws KeyStoreException {
        // PKIX by name, not the default algorithm, which may be this factory itself
        try {
            pkixFactory = TrustManagerFactory.getInstance("PKIX");
        }
        catch (NoSuchAlgorithmException e) {
            throw new KeyStoreException(e);
        }
        pkixFactory.init(keystore);
    }

    protected void engineInit(ManagerFactoryParameters managerParams)
            throws InvalidAlgorithmParameterException {
        // Parameter-based setup is always refused, so only the key store path works.
        throw new InvalidAlgorithmParameterException
            ("XTrustManagerFactory cannot be initialized using ManagerFactoryParameters");
    }

    protected TrustManager[] engineGetTrustManagers() {
        // Returns the managers of the PKIX factory created in engineInit.
        return pkixFactory.getTrustManagers();
    }

}
