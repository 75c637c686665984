/*
 * Checks SslSupport end to end over loopback sockets, along with its trust managers and
 * stored-certificate records. Before the class runs, keytool builds two JKS stores in a temporary
 * directory, "server" and "client", each holding only its own EC key pair under that alias.
 * exchange opens a server socket from one SslSupport, serves a single request on another thread
 * and connects using a second SslSupport. refused expects that exchange to fail with an
 * IOException. Stores are removed after the class even when tests fail.
 */
package com.torrotix.commons.tests.ssl;

import com.torrotix.commons.util.JdkUtil;
import com.torrotix.commons.util.ssl.ClientAuthMode;
import com.torrotix.commons.util.ssl.SslSupport;
import com.torrotix.commons.util.ssl.StoredX509Cert;
import com.torrotix.commons.util.ssl.StoringX509TrustManager;
import com.torrotix.commons.util.ssl.XTrustManagerFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class SslSupportTest {
    /**
     * One password serves as both the store and key password for both stores and for every
     * SslSupport built here.
     */
    static final String PW = "secret";
    File dir, serverStore, clientStore;

    @BeforeClass
    public void makeStores() throws Exception {
        dir = Files.createTempDirectory("ssltest").toFile();
        serverStore = keyStore("server");
        clientStore = keyStore("client");
    }

    /**
     * alwaysRun lets cleanup happen even after failures. keytool.log lives in dir, so it is
     * deleted along with the stores.
     */
    @AfterClass(alwaysRun = true)
    public void removeStores() {
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
    }

    /** Same subject for both, so the client offers its key to a server that trusts only its own. */
    private File keyStore(String alias) throws Exception {
        File file = new File(dir, alias + ".jks");
        // keytool comes from the running JDK. A two-day EC key is enough for these tests, and the
        // tool's output goes to a log file instead of the test output.
        Process p = new ProcessBuilder(JdkUtil.getInstance().getJdkExecutable("keytool"), "-genkeypair",
                "-alias", alias, "-keyalg", "EC", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "JKS", "-keystore", file.getPath(), "-storepass", PW, "-keypass", PW)
                .redirectErrorStream(true).redirectOutput(new File(dir, "keytool.log")).start();
        // Waits at most a minute and requires exit code 0, so setup fails at once if a store was
        // not made.
        Assert.assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        Assert.assertEquals(p.exitValue(), 0);
        return file;
    }

    /** A null check keeps the default. */
    static SslSupport ssl(File store, ClientAuthMode mode, Boolean check) {
        // The store file, both passwords and the client-auth mode are exactly the settings
        // initialize requires, as initializeRefusesMissingSetting shows.
        SslSupport ssl = new SslSupport();
        ssl.setKeyStoreFile(store);
        ssl.setKeyStorePassword(PW);
        ssl.setKeyPassword(PW);
        ssl.setClientAuthMode(mode);
        if (check != null) {
            ssl.setCheckCertificates(check);
        }
        return ssl;
    }

    /** The client sends "ping", the server answers with what it read plus "/pong". */
    private static String exchange(SslSupport server, SslSupport client) throws Exception {
        // Port 0 lets the system choose a free port, which is read back with getLocalPort. A
        // backlog of 1 suffices for the single connection.
        final ServerSocket ss = server.getSSLServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            // The accept and read timeouts keep a failed handshake from hanging the test.
            ss.setSoTimeout(5000);
            FutureTask<Void> serve = new FutureTask<Void>(new Callable<Void>() {
                public Void call() throws IOException {
                    Socket s = ss.accept();
                    try {
                        s.setSoTimeout(5000);
                        new DataOutputStream(s.getOutputStream())
                                .writeUTF(new DataInputStream(s.getInputStream()).readUTF() + "/pong");
                    }
                    finally {
                        s.close();
                    }
                    return null;
                }
            });
            new Thread(serve).start();
            Socket s = client.getSSLSocketFactory().createSocket("127.0.0.1", ss.getLocalPort());
            String reply;
            try {
                s.setSoTimeout(5000);
                new DataOutputStream(s.getOutputStream()).writeUTF("ping");
                reply = new DataInputStream(s.getInputStream()).readUTF();
            }
            finally {
                s.close();
            }
            // Waits a bounded time for the server side. A failure there comes back wrapped in an
            // ExecutionException.
            serve.get(5, TimeUnit.SECONDS);
            return reply;
        }
        finally {
            // Closing the listening socket in finally frees the port even after a failed exchange.
            ss.close();
        }
    }

    static X509Certificate cert(File store, String alias) throws Exception {
        // Loads a certificate by alias from a JKS store, using the shared password.
        return (X509Certificate) load(store).getCertificate(alias);
    }

    static KeyStore load(File store) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        FileInputStream in = new FileInputStream(store);
        try {
            ks.load(in, PW.toCharArray());
        }
        finally {
            in.close();
        }
        return ks;
    }

    private static void refused(SslSupport server, SslSupport client) throws Exception {
        try {
            exchange(server, client);
            // Reached only if the exchange succeeded, which these callers treat as a failure.
            Assert.fail("handshake passed");
        }
        catch (IOException expected) {
        }
    }

    @Test(timeOut = 20000)
    public void exchangesBytesAndTrustsAnyServerWhenNotChecking() throws Exception {
        // The client does not check certificates, so it accepts a server whose certificate is
        // missing from its own store.
        Assert.assertEquals(exchange(ssl(serverStore, ClientAuthMode.NONE, true),
                ssl(clientStore, ClientAuthMode.NONE, false)), "ping/pong");
    }

    @Test(timeOut = 20000)
    public void refusesUnknownServerWhenCheckingAsByDefault() throws Exception {
        // With checking on, whether set explicitly or left at the default (null), the client's
        // store lacks the server's certificate, and the handshake fails.
        refused(ssl(serverStore, ClientAuthMode.NONE, true), ssl(clientStore, ClientAuthMode.NONE, true));
        refused(ssl(serverStore, ClientAuthMode.NONE, true), ssl(clientStore, ClientAuthMode.NONE, null));
    }

    @DataProvider
    public Object[][] missing() {
        return new Object[][] { { "clientAuthMode" }, { "keyStorePassword" }, { "keyPassword" }, { "keyStoreFile" } };
    }

    @Test(dataProvider = "missing")
    public void initializeRefusesMissingSetting(String name) throws Exception {
        SslSupport ssl = ssl(serverStore, ClientAuthMode.NONE, true);
        // Clears exactly one required setting. initialize must then fail with the message "<name>
        // not set".
        if (name.equals("clientAuthMode")) {
            ssl.setClientAuthMode(null);
        }
        else if (name.equals("keyStorePassword")) {
            ssl.setKeyStorePassword(null);
        }
        else if (name.equals("keyPassword")) {
            ssl.setKeyPassword(null);
        }
        else {
            ssl.setKeyStoreFile(null);
        }
        try {
            ssl.initialize();
            Assert.fail();
        }
        catch (IllegalStateException e) {
            Assert.assertEquals(e.getMessage(), name + " not set");
        }
    }

    @Test
    public void isKeyPresentAndSettingsFixedOnceInitialized() throws Exception {
        SslSupport ssl = ssl(serverStore, ClientAuthMode.NONE, true);
        // The server store holds a key under "server" but none under "client".
        Assert.assertTrue(ssl.isKeyPresent("server"));
        Assert.assertFalse(ssl.isKeyPresent("client"));
        try {
            // Once isKeyPresent has run, settings are fixed, and a setter throws
            // IllegalStateException.
            ssl.setKeyPassword("other");
            Assert.fail();
        }
        catch (IllegalStateException expected) {
        }
    }

    @DataProvider
    public Object[][] modes() {
        // NONE asks for no client certificate, WANT only requests one and NEED demands one. Both
        // the unbound and the bound socket must carry the setting.
        return new Object[][] { { ClientAuthMode.NONE, false, false }, { ClientAuthMode.WANT, true, false },
                { ClientAuthMode.NEED, false, true } };
    }

    @Test(dataProvider = "modes")
    public void serverSocketsAskForClientCertificateAsModeSays(ClientAuthMode mode, boolean want, boolean need)
    throws Exception {
        SSLServerSocketFactory factory = ssl(serverStore, mode, true).getSSLServerSocketFactory();
        SSLServerSocket[] sockets = { (SSLServerSocket) factory.createServerSocket(),
                (SSLServerSocket) factory.createServerSocket(0, 1, InetAddress.getByName("127.0.0.1")) };
        for (SSLServerSocket socket : sockets) {
            Assert.assertEquals(socket.getWantClientAuth(), want);
            Assert.assertEquals(socket.getNeedClientAuth(), need);
            socket.close();
        }
    }

    @Test(timeOut = 20000)
    public void storesUntrustedClientAndAcceptsItOnceTrusted() throws Exception {
        File store = new File(dir, "trusting.jks");
        // Works on a copy because trustCert writes into the store file, and serverStore is shared
        // with other tests.
        Files.copy(serverStore.toPath(), store.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SslSupport server = ssl(store, ClientAuthMode.NEED, true);
        server.setStoreUntrustedCertificates(true);
        SslSupport client = ssl(clientStore, ClientAuthMode.NONE, false);
        // With NEED and storing enabled, the unknown client is refused and its chain is recorded.
        refused(server, client);
        StoredX509Cert[] untrusted = server.getStoredUntrustedCerts();
        Assert.assertEquals(untrusted.length, 1);
        X509Certificate clientCert = cert(clientStore, "client");
        Assert.assertEquals(untrusted[0].getChain(), new X509Certificate[] { clientCert });
        // A newly built record with an equal chain and auth type removes the stored one, so
        // removal goes by equality.
        server.removeUntrustedCert(new StoredX509Cert(untrusted[0].getChain(), untrusted[0].getAuthType()));
        Assert.assertEquals(server.getStoredUntrustedCerts().length, 0);
        // Two more refusals of the same client still leave only one stored entry.
        refused(server, client);
        refused(server, client);
        untrusted = server.getStoredUntrustedCerts();
        Assert.assertEquals(untrusted.length, 1);
        // trustCert writes the certificate into the store file under the given alias and drops it
        // from the untrusted list. The next exchange then succeeds.
        server.trustCert(untrusted[0], "friend");
        Assert.assertEquals(server.getStoredUntrustedCerts().length, 0);
        Assert.assertEquals(load(store).getCertificate("friend"), clientCert);
        Assert.assertEquals(exchange(server, client), "ping/pong");
        // For a two-certificate chain, the first certificate is the one stored under the alias.
        server.trustCert(new StoredX509Cert(new X509Certificate[] { clientCert, cert(store, "server") }, "EC"), "pair");
        Assert.assertEquals(load(store).getCertificate("pair"), clientCert);
    }

    @Test
    public void storingTrustManagerWrapsX509ManagersAndStoresRefusedClients() throws Exception {
        TrustManagerFactory pkix = TrustManagerFactory.getInstance("PKIX");
        pkix.init(load(clientStore));
        TrustManager other = new TrustManager() {
        };
        TrustManager[] managers = { pkix.getTrustManagers()[0], other };
        SslSupport store = new SslSupport();
        // wrap replaces the X509 managers in place within the given array and returns that same
        // array. Other managers are kept as they are, and a null array gives null.
        Assert.assertSame(StoringX509TrustManager.wrap(managers, store), managers);
        Assert.assertTrue(managers[0] instanceof StoringX509TrustManager);
        Assert.assertSame(managers[1], other);
        Assert.assertNull(StoringX509TrustManager.wrap(null, store));
        X509TrustManager storing = (X509TrustManager) managers[0];
        // The PKIX manager was built from the client store, so the client's own certificate passes
        // and nothing is stored.
        X509Certificate[] trusted = { cert(clientStore, "client") };
        storing.checkClientTrusted(trusted, "EC");
        Assert.assertEquals(store.getStoredUntrustedCerts().length, 0);
        X509Certificate[] unknown = { cert(serverStore, "server") };
        try {
            storing.checkClientTrusted(unknown, "EC");
            Assert.fail();
        }
        catch (CertificateException expected) {
        }
        // A refused chain throws, and it is stored together with its auth type.
        Assert.assertEquals(store.getStoredUntrustedCerts(), new StoredX509Cert[] { new StoredX509Cert(unknown, "EC") });
    }

    @Test
    public void xTrustManagerFactoryChecksAgainstTheKeyStore() throws Exception {
        // Registers XTrustManagerFactory under the name "X" in an anonymous provider so that the
        // standard getInstance lookup can create it.
        Provider provider = new Provider("XTest", 1.0, "test") {
            {
                put("TrustManagerFactory.X", XTrustManagerFactory.class.getName());
            }
        };
        TrustManagerFactory factory = TrustManagerFactory.getInstance("X", provider);
        // Initialized from the server store, it trusts the server's certificate and refuses the
        // client's.
        factory.init(load(serverStore));
        TrustManager[] managers = factory.getTrustManagers();
        Assert.assertEquals(managers.length, 1);
        X509TrustManager checking = (X509TrustManager) managers[0];
        checking.checkServerTrusted(new X509Certificate[] { cert(serverStore, "server") }, "EC");
        try {
            checking.checkClientTrusted(new X509Certificate[] { cert(clientStore, "client") }, "EC");
            Assert.fail();
        }
        catch (CertificateException expected) {
        }
        try {
            // Parameters of an unknown kind are refused with InvalidAlgorithmParameterException.
            factory.init(new ManagerFactoryParameters() {
            });
            Assert.fail();
        }
        catch (InvalidAlgorithmParameterException expected) {
        }
    }

    @Test
    public void storedCertNamesAndEquality() throws Exception {
        X509Certificate server = cert(serverStore, "server");
        X509Certificate client = cert(clientStore, "client");
        // extractNames gives each certificate's subject name, with "null" for a null slot.
        Assert.assertEquals(new StoredX509Cert(new X509Certificate[] { server, null }, "EC").extractNames(),
                Arrays.asList("CN=localhost", "null"));
        StoredX509Cert stored = new StoredX509Cert(new X509Certificate[] { server }, "EC");
        // Equality compares both the chain and the auth type, and a string is never equal.
        Assert.assertEquals(stored, new StoredX509Cert(new X509Certificate[] { server }, "EC"));
        Assert.assertNotEquals(stored, new StoredX509Cert(new X509Certificate[] { client }, "EC"));
        Assert.assertNotEquals(stored, new StoredX509Cert(new X509Certificate[] { server }, "RSA"));
        Assert.assertNotEquals(stored, "CN=localhost");
    }
}
