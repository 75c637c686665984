package com.torrotix.commons.util.ssl;

import com.torrotix.commons.util.Check;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * X.509 trust manager that delegates trust decisions to another manager and
 * records the client certificates it checks in a certificate store.
 */
public class StoringX509TrustManager
implements X509TrustManager {
    
    private static final Logger log = Logger.getLogger(StoringX509TrustManager.class);
    
    private final X509TrustManager delegate;
    private final X509CertStore certStore;
    
    
    /**
     * Replaces X509TrustManager instances in the passed array with this "storing"
     * version.
     * 
     * @param managers original array
     * @return modified array
     */
    public static TrustManager[] wrap(TrustManager[] managers, X509CertStore certStore) {
        log.error("Wrapping trust managers with storing impl...");
        if (managers != null) {
            for (int i = 0; i < managers.length; i++) {
                TrustManager manager = managers[i];
                if (manager instanceof X509TrustManager) {
                    // The caller's array is modified in place and also returned. Non-X509 managers
                    // and null entries stay as they are, and a null array returns null.
                    managers[i] = new StoringX509TrustManager((X509TrustManager) manager, certStore);
                }
            }
            
        }
        return managers;
    }
    
    
    /**
     * Creates a storing trust manager around the given delegate.
     */
    public StoringX509TrustManager(X509TrustManager delegate, X509CertStore certStore) {
        // The delegate is required. The store is not checked, so a null store fails only at the
        // first client check.
        this.delegate = Check.nonNull(delegate, "delegate");
        this.certStore = certStore;
    }

    
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
    throws CertificateException {
        // This is built before delegating, so the same value is recorded whichever way the check
        // goes.
        StoredX509Cert storedCert = new StoredX509Cert(chain, authType);
        try {
            delegate.checkClientTrusted(chain, authType);
            
            // store the trusted cert
            certStore.store(storedCert, true);
        }
        catch (CertificateException e) {
            // store the untrusted cert, then re-throw
            try {
                // A storing failure must not mask the rejection. It is logged and the original
                // CertificateException is rethrown, so the handshake still fails.
                certStore.store(storedCert, false);
            }
            catch (Exception storeException) {
                log.warn("Error storing client certificate that is not trusted.", storeException);
            }
            
            throw e;
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
    throws CertificateException {
        // Server chains are passed through without being recorded.
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
