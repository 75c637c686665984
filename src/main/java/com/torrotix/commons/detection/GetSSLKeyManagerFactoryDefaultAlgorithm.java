/*
 * Prints the JVM's default key manager algorithm, which KeyManagerFactory takes from the
 * ssl.KeyManagerFactory.algorithm security property, or a stack trace if that lookup throws.
 */
package com.torrotix.commons.detection;

import javax.net.ssl.KeyManagerFactory;

/*
 * Reports back the value of KeyManagerFactory.getDefaultAlgorithm()
 */
public final class GetSSLKeyManagerFactoryDefaultAlgorithm {
    public static void main(String[] args) {
        try {
            System.out.println(KeyManagerFactory.getDefaultAlgorithm());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private GetSSLKeyManagerFactoryDefaultAlgorithm() {}
}
