package com.torrotix.commons.util.ssl;

/**
 * store X509 certificates.
 */
public interface X509CertStore {
    
    /**
     * Store the certificate.
     */
    public void store(StoredX509Cert cert, boolean trusted);
    
    
    public StoredX509Cert[] getStoredTrustedCerts();
    
    /**
     * These are chains recorded as untrusted, the candidates for trustCert.
     */
    public StoredX509Cert[] getStoredUntrustedCerts();
    
    /**
     * SslSupport.trustCert calls this once the key store file has been written.
     */
    public void removeUntrustedCert(StoredX509Cert cert);
    
    
    /**
     * Updates the key store to trust the passed certificate.
     * 
     * @param cert certificate to trust
     * @param alias alias to associate with this certificate in the TrustStore.
     * @throws Exception if we were unable to trust the cert.
     */
    public void trustCert(StoredX509Cert cert, String alias) 
            throws Exception;
}
