package com.torrotix.commons.util.ssl;

/**
 * How a server socket asks its clients for a certificate.
 */
public enum ClientAuthMode {
    /**
     * No client certificate is asked for.
     */
    NONE,

    /**
     * A client certificate is asked for; a client without one is still accepted.
     */
    WANT,

    /**
     * A client certificate is required; a client without a trusted one is refused.
     */
    NEED;
}
