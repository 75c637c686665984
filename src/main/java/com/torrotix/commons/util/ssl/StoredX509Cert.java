/*
 * Wraps a peer's certificate chain with the authentication type it was checked under, so it can be
 * held in a set of pending certificates and listed by subject name. equals compares only hashCode
 * values, which is how a HashSet of these drops repeats.
 */
package com.torrotix.commons.util.ssl;

import java.io.Serializable;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a stored X509 certificate.
 */
public class StoredX509Cert implements Serializable {
    private static final long serialVersionUID = 1L;

    private final X509Certificate[] chain;
    private final String authType;
    
    
    /**
     * Creates a stored certificate from a chain and its authentication type.
     */
    public StoredX509Cert(X509Certificate[] chain, String authType) {
        this.chain = chain;
        this.authType = authType;
    }
    
    
    public X509Certificate[] getChain() {
        return chain;
    }


    public String getAuthType() {
        return authType;
    }
    
    
    /**
     * @return a list of names corresponding to the certificates in this chain.
     */
    public List<String> extractNames() {
        List<String> result = new ArrayList<String>();
        for (X509Certificate cert : chain) {
            // A null slot gives "null" and a certificate without a subject name gives "<unknown>",
            // keeping one entry per chain element.
            String certName = "null";
            
            if (cert != null) {
                String subjectDnName = "<unknown>";
                Principal subjectDN = cert.getSubjectDN();
                if (subjectDN != null) {
                    String name = subjectDN.getName();
                    if (name != null) {
                        subjectDnName = name;
                    }
                }
                certName = subjectDnName;
            }
            
            result.add(certName);
        }
        return result;
    }
    
    
    @Override
    public int hashCode() {
        // Sums the certificate hashes, so order does not count: chains [A, B] and [B, A] with one
        // authType get equal values. Needs a non-null authType and no null certificates.
        int hashCode = 0;
        for (X509Certificate certInChain : getChain()) {
            hashCode += certInChain.hashCode();
        }
        hashCode += 3 * authType.hashCode();
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof StoredX509Cert) {
            StoredX509Cert cert = (StoredX509Cert) obj;
            // Two objects are equal whenever their sums match, even if their chains differ.
            isEqual = hashCode() == cert.hashCode();
        }
        
        return isEqual;
    }
}
