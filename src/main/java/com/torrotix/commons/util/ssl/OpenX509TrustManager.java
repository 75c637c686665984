package com.torrotix.commons.util.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every certificate chain, for use where certificates are not checked.
 */
public class OpenX509TrustManager
implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // every chain is trusted
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        // every chain is trusted
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array rather than null; no issuer is named.
        return new X509Certificate[0];
    }
}
