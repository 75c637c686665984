package com.torrotix.commons.util.ssl;

import com.torrotix.commons.util.Check;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Server socket factory whose every server socket asks for client certificates as its
 * {@link ClientAuthMode} says.
 */
public class ClientAuthSSLServerSocketFactory
extends SSLServerSocketFactory {

    private final SSLServerSocketFactory delegate;
    private final ClientAuthMode clientAuthMode;

    public ClientAuthSSLServerSocketFactory(SSLServerSocketFactory delegate, ClientAuthMode clientAuthMode) {
        this.delegate = Check.nonNull(delegate, "delegate");
        this.clientAuthMode = Check.nonNull(clientAuthMode, "clientAuthMode");
    }

    @Override
    public ServerSocket createServerSocket() throws IOException {
        // Every creation form is configured the same way, including the unbound socket from the
        // no-argument form.
        return configure(delegate.createServerSocket());
    }

    @Override
    public ServerSocket createServerSocket(int port) throws IOException {
        return configure(delegate.createServerSocket(port));
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
        return configure(delegate.createServerSocket(port, backlog));
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
        return configure(delegate.createServerSocket(port, backlog, address));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // This factory leaves cipher suites alone, so they come straight from the delegate.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Setting want or need clears the other, so NONE clears both.
     */
    private ServerSocket configure(ServerSocket socket) {
        // Throws ClassCastException if the delegate returns a server socket that is not an
        // SSLServerSocket.
        final SSLServerSocket sslSocket = (SSLServerSocket) socket;
        if (clientAuthMode == ClientAuthMode.NEED) {
            sslSocket.setNeedClientAuth(true);
        }
        else {
            // For NONE, setting want to false also clears need, so any client-auth setting the
            // delegate made is cleared.
            sslSocket.setWantClientAuth(clientAuthMode == ClientAuthMode.WANT);
        }
        return sslSocket;
    }
}
