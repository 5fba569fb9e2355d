/*
 * Mutable holder for a server's host, port and certificate chain, plus a kind fixed at
 * construction. Until they are set, host and certificates are null and port is 0. The certificate
 * array is kept as passed, not copied.
 */
package com.galsario.remote;

import java.security.cert.X509Certificate;

public class ServerInfo {
    private String host;
    private int port;
    public final int kind;
    private X509Certificate[] certificates;

    public ServerInfo(int kind) {
        this.kind = kind;
    }


    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public X509Certificate[] getCertificates() {
        return certificates;
    }

    public void setCertificates(X509Certificate[] certificates) {
        this.certificates = certificates;
    }
}
