/*
 * Describes an HTTP proxy given a host, a plain port and a secured port. The host is resolved once
 * in the superclass constructor. createHandler builds a Netty HttpProxyHandler aimed at the
 * secured port, adding credentials only when both are present.
 */
package com.galsario.remote.websocket.netty.proxy;

import io.netty.handler.codec.http.EmptyHttpHeaders;
import io.netty.handler.proxy.HttpProxyHandler;
import io.netty.handler.proxy.ProxyHandler;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class HttpProxyServer extends ProxyServerAddress {
    private final int securedPort;
    private final String proxyUser;
    private final String proxyPassword;

    private final InetSocketAddress securedAddress;

    public HttpProxyServer(String hostname,
                           int port,
                           int securedPort,
                           String user,
                           String pwd) throws UnknownHostException {

        super(hostname, port);

        this.securedPort = securedPort;
        this.proxyUser = user;
        this.proxyPassword = pwd;

        // Reuses the address resolved by ProxyServerAddress, so there is no second lookup, and
        // pairs it with securedPort rather than the base port.
        securedAddress = new InetSocketAddress(this.address, this.securedPort);

    }

    public ProxyHandler createHandler() {

        // Both credentials must be non-null; if only one is given, the handler is unauthenticated.
        // The final true tells Netty to leave default ports out of the CONNECT Host header.
        if(null != proxyUser && null != proxyPassword) {
            return new HttpProxyHandler(securedAddress, proxyUser, proxyPassword, EmptyHttpHeaders.INSTANCE, true);
        } else {
            return new HttpProxyHandler(securedAddress);
        }
    }

    @Override
    public String toString() {
        return "HttpProxyServer{" +
                "proxyUser='" + proxyUser + '\'' +
                ", proxyPwd='" + proxyPassword + '\'' +
                ", securedPort=" + securedPort +
                ", securedAddress=" + securedAddress +
                '}';
    }
}
