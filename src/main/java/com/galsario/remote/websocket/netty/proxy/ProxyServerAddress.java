/*
 * Base for proxy endpoints. It resolves the hostname once when constructed and keeps both the
 * resolved address and a socket address for the base port. A failed lookup throws
 * UnknownHostException out of the subclass constructor.
 */
package com.galsario.remote.websocket.netty.proxy;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public abstract class ProxyServerAddress {
    protected final String host;        // host name or IP literal
    /**
     * Package-private, so subclasses in this package can build further socket addresses from it.
     */
    final       InetAddress address;
    protected final int port;

    protected final InetSocketAddress socketAddress;

    protected ProxyServerAddress(String hostname, int port) throws UnknownHostException {
        this.host = hostname;
        // An IP literal is parsed without a lookup; a hostname triggers a blocking DNS resolution
        // here.
        this.address = InetAddress.getByName(hostname);
        this.port = port;

        this.socketAddress = new InetSocketAddress(address,port);
    }

}
