package com.torrotix.commons.util.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;

/**
 * This hosts SSL configuration for use in clients and servers when no integrated solution exists.
 */
public class SslSupport
implements X509CertStore {
    
    private static final Logger log = Logger.getLogger(SslSupport.class);
    
    /**
     * The context doubles as the initialized flag: once it is non-null, every setter throws
     * IllegalStateException.
     */
    private SSLContext sslContext;
    private KeyStore keyStore;
    
    private boolean checkCertificates = true;
    private boolean storeUntrustedCertificates;
    private ClientAuthMode clientAuthMode;
    private String keyStorePassword;
    private String keyPassword;
    private File keyStoreFile;
    private Thread keyStoreCheckThread;
    /**
     * This is the file timestamp taken just before the last load. The monitor thread reloads only
     * when the file reports a newer one.
     */
    private long keyStoreLastModified;
    private int keyStoreCheckSeconds;
    
    // security info storage
    private final Set<StoredX509Cert> untrustedCertSet = new HashSet<StoredX509Cert>();

    public synchronized ClientAuthMode getClientAuthMode() {
        return clientAuthMode;
    }

    /**
     * Like every setter here, this must run before initialize. Configuration is frozen after the
     * first successful load.
     */
    public synchronized void setClientAuthMode(ClientAuthMode clientAuthMode) {
        assertNotInitialized();
        this.clientAuthMode = clientAuthMode;
    }

    public synchronized int getKeyStoreCheckSeconds() {
        return keyStoreCheckSeconds;
    }

    /**
     * This is the interval between timestamp checks of the key store file. Zero or less means no
     * monitor thread is started.
     */
    public synchronized void setKeyStoreCheckSeconds(int keyStoreCheckSeconds) {
        assertNotInitialized();
        this.keyStoreCheckSeconds = keyStoreCheckSeconds;
    }



    public synchronized boolean isCheckCertificates() {
        return checkCertificates;
    }

    /**
     * When false, a trust-all manager replaces the key store backed managers (see
     * newTrustManagers).
     */
    public synchronized void setCheckCertificates(boolean checkCertificates) {
        assertNotInitialized();
        this.checkCertificates = checkCertificates;
    }



    public synchronized boolean isStoreUntrustedCertificates() {
        return storeUntrustedCertificates;
    }

    /**
     * When true, the trust managers are wrapped so that client chains failing the check are
     * collected for getStoredUntrustedCerts.
     */
    public synchronized void setStoreUntrustedCertificates(boolean storeUntrustedCertificates) {
        assertNotInitialized();
        this.storeUntrustedCertificates = storeUntrustedCertificates;
    }

    /**
     * Gets the password for the underlying key store.
     * 
     * @return the password; null if it has not yet been set
     */
    public synchronized String getKeyStorePassword() {
        return keyStorePassword;
    }

    public synchronized void setKeyStorePassword(String password) {
        assertNotInitialized();
        this.keyStorePassword = password;
    }

    /**
     * Gets the password for the underlying entries protected by a key.
     * 
     * @return the password; null if it has not yet been set
     */
    public synchronized String getKeyPassword() {
        return keyPassword;
    }

    public synchronized void setKeyPassword(String password) {
        assertNotInitialized();
        this.keyPassword = password;
    }

    /**
     * Gets the currently configured keystore file.
     * 
     * @return the file; null if it has not yet been set
     */
    public synchronized File getKeyStoreFile() {
        return keyStoreFile;
    }

    /**
     * Sets the keystore file.
     * 
     * @param keyStoreFile the {@link File}
     */
    public synchronized void setKeyStoreFile(File keyStoreFile) {
        assertNotInitialized();
        this.keyStoreFile = keyStoreFile;
    }

    /**
     * Gets an object that can be used to create other SSL sockets.
     * 
     * @return the {@link SSLSocketFactory}
     * 
     * @throws GeneralSecurityException if there is a failure during the
     *         initialization process
     * @throws IOException if there is an I/O error during the initialization
     *         process
     */
    public synchronized SSLSocketFactory getSSLSocketFactory()
    throws GeneralSecurityException, IOException {
        // ensure we're initialized
        initialize();
        
        // done
        return getSSLContext().getSocketFactory();
    }

    /**
     * Gets an object that can be used to create other SSL server sockets.
     * 
     * @return the {@link SSLServerSocketFactory}
     * 
     * @throws GeneralSecurityException if there is a failure during the
     *         initialization process
     * @throws IOException if there is an I/O error during the initialization
     *         process
     */
    public synchronized SSLServerSocketFactory getSSLServerSocketFactory()
    throws GeneralSecurityException, IOException {
        // ensure we're initialized
        initialize();
        
        // done
        SSLServerSocketFactory factory = getSSLContext().getServerSocketFactory();
        // clientAuthMode is non-null here because initialize rejects a null mode before anything
        // is loaded.
        return new ClientAuthSSLServerSocketFactory(factory, clientAuthMode);
    }

    /**
     * Initializes this instance; does not need to be called directly.
     * 
     * @throws GeneralSecurityException if there is a failure initializing the
     *         socket factories
     * @throws IOException if there is a problem reading from the key store
     */
    public synchronized void initialize()
    throws GeneralSecurityException, IOException {
        // check if we're already initialized
        if (isInitialized()) {
            // Later calls return at once, so the key store is loaded and the monitor thread
            // started at most once per successful initialization.
            return;
        }
        
        // ensure required properties set
        validateAtInitialization();
        
        // load the keystore
        loadKeyStore();
        
        // create the keystore thread if we're checking for later changes
        if (keyStoreCheckSeconds > 0) {
            Runnable keyStoreCheckRunnable = new Runnable() {
                // The product is computed in int before widening to long, for example 30 seconds
                // gives 30000 ms. It is exact only up to 2147483 seconds.
                private long sleepMS = keyStoreCheckSeconds * 1000;
                
                @Override
                public void run() {
                    // This runs for the life of the process. Errors are logged and the next cycle
                    // tries again.
                    while (true) {
                        try {
                            Thread.sleep(sleepMS);
                            
                            // This locks the same monitor as the synchronized methods, so a reload
                            // never interleaves with initialize, the factory getters or trustCert.
                            synchronized (SslSupport.this) {
                                // File.lastModified returns 0 for a missing file, so deleting the
                                // file never triggers a reload. A replacement carrying an older
                                // timestamp is not picked up either.
                                if (keyStoreFile.lastModified() > keyStoreLastModified) {
                                    log.info("Detected a changed to the SSL keystore, reloading the keystore");
                                    loadKeyStore();
                                }
                            }
                        }
                        catch (InterruptedException e) {
                            // log and keep monitoring
                            log.warn("SslSupport Keystore Monitor Error: " + e.toString());
                        }
                        catch (GeneralSecurityException e) {
                            log.warn("SslSupport Keystore Monitor Error: " + e.toString());
                        }
                        catch (IOException e) {
                            log.warn("SslSupport Keystore Monitor Error: " + e.toString());
                        }
                    }
                }
            };
            keyStoreCheckThread = new Thread(null, keyStoreCheckRunnable, "SslSupport-KeyStoreMonitor");
            // As a daemon, the monitor does not keep the JVM from exiting.
            keyStoreCheckThread.setDaemon(true);
            keyStoreCheckThread.start();
        }
    }

    /**
     * Checks that a key alias is present in the key store.
     * 
     * @param alias the alias in question
     * @return true if the key alias is present; false if it is not
     * @throws GeneralSecurityException if there is a failure during the
     *         initialization process
     * @throws IOException if there is an I/O error during the initialization
     *         process
     */
    public synchronized boolean isKeyPresent(String alias) 
    throws GeneralSecurityException, IOException {
        // ensure we're initialized
        initialize();
        
        // done
        return keyStore.isKeyEntry(alias);
    }

    /**
     * Loads/reloads the keystore
     * @throws GeneralSecurityException
     * @throws IOException
     */
    private void loadKeyStore()
    throws GeneralSecurityException, IOException {
        // The timestamp is recorded before reading, even when the load then fails. A file that
        // fails to load is retried only after it changes again.
        keyStoreLastModified = keyStoreFile.lastModified();
        keyStore = newKeyStore();
        loadKeyStore(keyStore, keyStoreFile, keyStorePassword);
        KeyManager[] keyManagers = newKeyManagers(keyStore, keyPassword);
        TrustManager[] trustManagers = newTrustManagers(keyStore);
        SecureRandom random = newSecureRandom();
        // The first load creates the context. Later reloads re-init the same instance, so
        // isInitialized stays true.
        if (sslContext == null) {
            sslContext = newSSLContext(keyManagers, trustManagers, random);
        }
        else {
            sslContext.init(keyManagers, trustManagers, random);
        }
    }

    /**
     * Checks the configuration to ensure that the passwords and key store file
     * have been set so that we can load the key store.
     */
    private void validateAtInitialization() {
        // All four values are required. The check interval and both certificate flags keep their
        // defaults if unset.
        if (clientAuthMode == null) {
            throw new IllegalStateException("clientAuthMode not set");
        }
        if (keyStorePassword == null) {
            throw new IllegalStateException("keyStorePassword not set");
        }
        if (keyPassword == null) {
            throw new IllegalStateException("keyPassword not set");
        }
        if (keyStoreFile == null) {
            throw new IllegalStateException("keyStoreFile not set");
        }
    }

    /**
     * Gets the underlying SSL context, which provides a thread safe way for
     * clients and servers to consistently use the same properties.
     * 
     * @return the {@link SSLContext}; null if it hasn't been initialized
     */
    private SSLContext getSSLContext() {
        return sslContext;
    }

    /**
     * Checks whether underlying SSL support has been initialized.
     * 
     * @return true if it has been initialized; false if it has not
     */
    private boolean isInitialized() {
        // If loading throws during initialize, the context stays null. The instance remains
        // configurable and the next call retries the whole load.
        return getSSLContext() != null;
    }

    /**
     * Asserts that this instance is not yet initialized.
     */
    private void assertNotInitialized() {
        if (isInitialized()) {
            throw new IllegalStateException("already initialized");
        }
    }

    /**
     * Creates the underlying key managers.
     * 
     * @param keyStore the key store to be used to create the managers
     * @param password the password for the keys in the key store
     * 
     * @return the key managers
     * @throws GeneralSecurityException if there is a problem loading the key
     *         store
     */
    private KeyManager[] newKeyManagers(KeyStore keyStore, String password)
    throws GeneralSecurityException {
        KeyManagerFactory keyManagerFactory = newKeyManagerFactory(keyStore, password);
        return keyManagerFactory.getKeyManagers();
    }

    /**
     * Creates the underlying trust managers.
     * 
     * @param keyStore the key store to be used to create the managers; this is
     *        only used if certificates are checked
     * 
     * @return the trust managers
     */
    private TrustManager[] newTrustManagers(KeyStore keyStore)
    throws KeyStoreException {
        // create the manager
        TrustManager[] result = null;
        if (isCheckCertificates()) {
            TrustManagerFactory trustManagerFactory = newTrustManagerFactory();
            // The one key store supplies both the private keys and the trusted certificates.
            trustManagerFactory.init(keyStore);
            result = trustManagerFactory.getTrustManagers();
        }
        else {
            result = newOpenTrustManagers();
        }
        
        // wrap it within the request-storing impl if enabled
        if (isStoreUntrustedCertificates()) {
            // Only client checks are recorded by the wrapper, and it is applied after either trust
            // source is chosen.
            result = StoringX509TrustManager.wrap(result, this);
        }
        
        return result;
    }

    /**
     * Creates a new secure random number generator.
     * 
     * @return the {@link SecureRandom}
     */
    private SecureRandom newSecureRandom() {
        String algorithm = "SHA1PRNG";
        try {
            return SecureRandom.getInstance(algorithm);
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Secure random algorithm \"" + algorithm + "\" is not available", e);
        }
    }

    /**
     * Creates a new trust managers that trust all certificates.
     * 
     * @return an all-trusting implementation
     */
    private TrustManager[] newOpenTrustManagers() {
        return new TrustManager[] { new OpenX509TrustManager() };
    }

    /**
     * Creates a trust manager factory with the default algorithms.
     * 
     * @return the factory
     */
    private TrustManagerFactory newTrustManagerFactory() {
        String algorithm = TrustManagerFactory.getDefaultAlgorithm();
        try {
            return TrustManagerFactory.getInstance(algorithm);
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("The default trust manager algorithm is unavailable", e);
        }
    }

    /**
     * Creates a key manager factory with the default algorithm.
     * 
     * @param keyStore the key store to be used to create the factory
     * 
     * @return the factory
     * @throws GeneralSecurityException if there is a failure using the key
     *         store
     */
    private KeyManagerFactory newKeyManagerFactory(KeyStore keyStore, String password)
    throws GeneralSecurityException {
        String algorithm = KeyManagerFactory.getDefaultAlgorithm();
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(algorithm);
        // keyPassword unlocks the key entries, while keyStorePassword opens the store itself. Both
        // are non-null after validation.
        keyManagerFactory.init(keyStore, password.toCharArray());
        
        // done
        return keyManagerFactory;
    }

    /**
     * Creates the underlying SSL context.
     * 
     * @return the {@link SSLContext}
     */
    private SSLContext newSSLContext(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random) {
        String protocol = "SSL";
        try {
            SSLContext localSslContext = SSLContext.getInstance(protocol);
            localSslContext.init(keyManagers, trustManagers, random);
            
            return localSslContext;
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SSL protocol \"" + protocol + "\" is not available", e);
        }
        catch (KeyManagementException e) {
            throw new RuntimeException(e.toString(), e);
        }
    }

    /**
     * Loads the key store with the data provided in the key store file.
     * 
     * @param keystore the key store to load
     * @param file the file from which to read the key store file
     * @param password the password for the key store
     * 
     * @throws GeneralSecurityException if there is a failure creating or using
     *         the key store
     * @throws IOException if there is an I/O error reading from the key store
     */
    private void loadKeyStore(KeyStore keystore, File file, String password)
    throws GeneralSecurityException, IOException {
        InputStream in = new FileInputStream(file);
        try {
            keystore.load(in, password.toCharArray());
        }
        finally {
            // The stream is closed even when load throws, for example on a wrong password or a
            // corrupt file.
            in.close();
        }
    }

    /**
     * Creates a new (empty) JKS key store.
     * 
     * @return the key store
     */
    private KeyStore newKeyStore() {
        // The type is fixed, so a store file in any other format fails when it is loaded.
        String type = "JKS";
        try {
            return KeyStore.getInstance(type);
        }
        catch (KeyStoreException e) {
            throw new RuntimeException("Key store type \"" + type + "\" is not available", e);
        }
    }

    
    @Override
    public void store(StoredX509Cert cert, boolean trusted) {
        // Trusted chains are not kept. Equal untrusted chains collapse into one set entry
        // according to StoredX509Cert.equals.
        if (!trusted) {
            // This locks the set rather than this instance, because it is reached from handshake
            // threads through the trust manager. Recording therefore never waits on a reload
            // holding the instance monitor.
            synchronized (untrustedCertSet) {
                untrustedCertSet.add(cert);
            }
        }
    }

    @Override
    public StoredX509Cert[] getStoredTrustedCerts() {
        // TODO: implement
        return null;
    }

    @Override
    public StoredX509Cert[] getStoredUntrustedCerts() {
        StoredX509Cert[] certs = null;
        synchronized (untrustedCertSet) {
            // The result is a snapshot copy, never null, and unaffected by later additions or
            // removals.
            certs = untrustedCertSet.toArray(new StoredX509Cert[untrustedCertSet.size()]);
        }
        return certs;
    }

    @Override
    public void removeUntrustedCert(StoredX509Cert cert) {
        synchronized (untrustedCertSet) {
            untrustedCertSet.remove(cert);
        }
    }
    
    
    /**
     * The file is read fresh rather than reusing the in-memory store. The steps then run in order:
     * write the file, drop the untrusted entry, reload.
     */
    @Override
    public synchronized void trustCert(StoredX509Cert storedCert, String alias)
    throws Exception {
        log.info("Trusting cert " + storedCert + " as alias '" + alias + "'.");
        
        KeyStore keyStore = newKeyStore();
        loadKeyStore(keyStore, keyStoreFile, keyStorePassword);
        X509Certificate[] chain = storedCert.getChain();
        // The peer's own certificate takes the alias, the rest of its chain alias-1, alias-2...
        for (int i = 0; i < chain.length; i++) {
            // For example, alias "peer" with a three-certificate chain gives peer, peer-1 and
            // peer-2. Existing certificate entries under those aliases are replaced.
            keyStore.setCertificateEntry(i == 0 ? alias : alias + "-" + i, chain[i]);
        }
        
        FileOutputStream keyStoreOut = null;
        try {
            log.info("Updating keystore '" + keyStoreFile + "'...");

            keyStoreOut = new FileOutputStream(keyStoreFile);
            keyStore.store(keyStoreOut, keyStorePassword.toCharArray());

            // update the list of untrusted certs
            removeUntrustedCert(storedCert);
            
            // reload the keystore in situ
            log.info("Reloading keystore '" + keyStoreFile + "'...");
            // The reload reads the file just written and re-inits the shared context, so new
            // handshakes trust the added chain.
            loadKeyStore();
            log.info("Reloading keystore complete.");
        }
        catch (Exception e) {
            log.error("Error updating keystore with trusted certificate.", e);
            // Any failure, including one during reload, surfaces as a KeyStoreException wrapping
            // the cause. A failure after the write leaves the file updated.
            throw new KeyStoreException(e);
        }
        finally {
            if (keyStoreOut != null) {
                keyStoreOut.close();
            }
        }
    }

}
