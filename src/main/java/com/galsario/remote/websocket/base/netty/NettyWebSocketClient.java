/*
 * Netty-based WebSocket client that the control interface drives through open, connect,
 * setPingPong and disconnect. connect creates a fresh event loop group and a channel pipeline with
 * an optional HTTP proxy, TLS for wss, the HTTP codec, aggregation, the WebSocket handshake, the
 * connection handler, an idle timer and a ping sender. It then starts the TCP connect without
 * waiting for it. Results arrive later through a per-connection callback that moves the status,
 * forwards messages, and calls disconnect on errors. connect, disconnect and setPingPong are
 * synchronized on the client, and the group field is volatile so callbacks on Netty threads can
 * compare it with their own group.
 */
package com.galsario.remote.websocket.base.netty;

import android.text.TextUtils;

import com.galsario.remote.websocket.WebSocketContext;
import com.galsario.remote.websocket.base.BaseWebSocketClient;
import com.galsario.remote.websocket.netty.proxy.HttpProxyServer;
import com.galsario.remote.ws.client.WsClientListener;
import com.galsario.remote.ws.client.WsMessageListener;
import com.galsario.remote.ws.control.WsControl;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.proxy.ProxyHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.UnknownHostException;
import java.util.AbstractMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Status normally moves from UNINIT or DISCONNECTED to INIT (open), then CONNECTING (connect),
 * HANDSHAKING, and CONNECTED. disconnect moves it through DISCONNECTING to DISCONNECTED.
 */
public class NettyWebSocketClient extends BaseWebSocketClient implements WsControl {
    private static final Logger logger3 = LoggerFactory.getLogger("ST-WS-Netty");

    /**
     * Replaced on each connect and not cleared by disconnect; callbacks compare against it to tell
     * whether they belong to the current connection.
     */
    private volatile EventLoopGroup eventLoopGroup;
    /**
     * Set only by onConnected and cleared by disconnect, so it is null while the client is still
     * connecting or handshaking.
     */
    private volatile NettyConnection connection;
    /**
     * Writer-idle time in milliseconds for the idle timer. With 0, IdleStateHandler does not check
     * writer idleness, so no pings are sent.
     */
    private long pingInterval = 0;

    /**
     * One connection's events. They reach the client only while that connection's event loop group
     * is still the current one, so a closed connection's late error cannot end the next connection.
     */
    private class ConnectionCallback implements NettyErrors.ConnectionListener {
        private final EventLoopGroup group;

        ConnectionCallback(EventLoopGroup group) {
            this.group = group;
        }

        /**
         * Passed on through BaseWebSocketClient as the message listener's onOpen.
         */
        @Override
        public void onPing() {
            if (group == eventLoopGroup) {
                NettyWebSocketClient.this.onOpen();
            }
        }

        /**
         * Passed on through BaseWebSocketClient as the message listener's onClosed.
         */
        @Override
        public void onPong() {
            if (group == eventLoopGroup) {
                NettyWebSocketClient.this.onClosed();
            }
        }

        @Override
        public void onText(String value) {
            if (group == eventLoopGroup) {
                onMessage(value);
            }
        }

        /**
         * Moves the status to HANDSHAKING; CONNECTED follows only from onConnected.
         */
        @Override
        public void onOpened() {
            if (group == eventLoopGroup) {
                setStatus(WsClientListener.ConnectStatus.HANDSHAKING);
            }
        }

        @Override
        public void onConnected(NettyConnection conn) {
            // The connection is kept only from here on. Before this, disconnect has no
            // connection to close, and setPingPong only affects pipelines built later.
            if (group == eventLoopGroup) {
                connection = conn;
                setStatus(WsClientListener.ConnectStatus.CONNECTED);
            }
        }

        @Override
        public void onError(WsClientListener.ConnectError error) {
            // Checked under the client's lock, so connect cannot replace the group in between.
            synchronized (NettyWebSocketClient.this) {
                if (group != eventLoopGroup) {
                    return;
                }
                logger3.trace("WebSocketNetty error:{}", error);
                // setError keeps an earlier cancel in place. disconnect(false) then returns at
                // once if the client is already closed, for example after a cancel by the user.
                setError(error);
                disconnect(false);
            }
        }
    }

    @Override
    public void open(WsMessageListener listener, WsClientListener statusListener) {
        logger3.trace("");
        if (status != WsClientListener.ConnectStatus.UNINIT && status != WsClientListener.ConnectStatus.INIT && status != WsClientListener.ConnectStatus.DISCONNECTED) {
            throw new IllegalStateException("WebSocketNetty Can't init in such state");
        }
        setListener(listener);
        setStatusListener(statusListener);
        setStatus(WsClientListener.ConnectStatus.INIT);
    }

    @Override
    public synchronized void setPingPong(long pingMs) {
        logger3.trace("");
        if (this.pingInterval != pingMs) {
            this.pingInterval = pingMs;
            logger3.info("WebSocketNetty change ping interval to {}", pingMs);
            if (connection != null && connection.getChannel() != null) {
                connection.getChannel().pipeline().replace("IdleStateHandler", "IdleStateHandler", new IdleStateHandler(0L, pingInterval, 0, TimeUnit.MILLISECONDS));
            }
        }
    }

    @Override
    public synchronized boolean connect(WebSocketContext context) {
        logger3.trace("");
        if (status != WsClientListener.ConnectStatus.INIT && status != WsClientListener.ConnectStatus.DISCONNECTED) {
            logger3.error("WebSocketNetty Illegal status:{}", status);
            return false;
        }
        setContext(context);
        if (context == null) {
            logger3.error("WebSocketNetty Illegal argument:{}", context);
            return false;
        }
        clearError();
        setStatus(WsClientListener.ConnectStatus.CONNECTING);
        // Each connection gets its own event loop group, which disconnect shuts down.
        eventLoopGroup = new NioEventLoopGroup();
        SslContext sslCtx = null;
        // Only a wss scheme gets TLS; any other scheme, including ws, uses a plain socket.
        if ("wss".equalsIgnoreCase(context.getServerUri().getScheme())) {
            try {
                sslCtx = SslContextBuilder.forClient().build();
            } catch (SSLException e) {
                logger3.error("WebSocketNetty SSLException:\n", e);
                return false;
            }
        }
        final SslContext sslContext = sslCtx;

        final HttpHeaders httpHeaders = new DefaultHttpHeaders();
        // Copies the User-Agent, X-SP-DevUUID and Authorization headers into the handshake
        // request.
        for (AbstractMap.SimpleEntry<String, String> entry : context.getHeaders()) {
            httpHeaders.add(entry.getKey(), entry.getValue());
        }

        // Null when no usable system proxy is configured, in which case the pipeline connects
        // directly.
        final ProxyHandler proxyHandler = createProxyHandler();
        // The callback captures the group just created, so this connection's events count only
        // until a later connect replaces the group.
        final NettyConnection connectionHandler = new NettyWebSocketHandler(new ConnectionCallback(eventLoopGroup));
        Bootstrap clientBootstrap = new Bootstrap();
        clientBootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, context.getConnectTimeout())
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.SO_REUSEADDR, true)
        ;
        // Handler order matters. Netty's proxy handler must come first so the tunnel exists before
        // TLS starts, TLS must sit below HTTP, and the WebSocket protocol handler needs the codec
        // and the 8192-byte aggregator before it so it sees whole HTTP responses.
        clientBootstrap.handler(new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel ch) {
                initPipeline((SocketChannel) ch);
            }

            protected void initPipeline(SocketChannel ch) {
                ChannelPipeline pipeline = ch.pipeline();
                if (proxyHandler != null) {
                    pipeline.addLast("HttpProxyHandler", proxyHandler);
                }
                if (sslContext != null) {
                    pipeline.addLast("SslHandler", sslContext.newHandler(ch.alloc(), context.getServerUri().getHost(), context.getServerUri().getPort()));
                }
                pipeline.addLast("HttpClientCodecHandler", new HttpClientCodec());
                pipeline.addLast("HttpObjectAggregatorHandler", new HttpObjectAggregator(8192));
                // The handshake uses version 13 with no subprotocol, allows extensions and carries
                // the context headers. Close and pong frames are passed on to later handlers
                // instead of being handled or dropped here, and the handshake must finish within
                // the connect timeout.
                pipeline.addLast("WebSocketClientProtocolHandler", new WebSocketClientProtocolHandler(WebSocketClientHandshakerFactory.newHandshaker(context.getServerUri(), WebSocketVersion.V13, null, true, httpHeaders), false, false, context.getConnectTimeout()));
                pipeline.addLast("WebSocketConnectionHandler", (ChannelHandler) connectionHandler);
                // Reads pingInterval when the channel is initialised; later changes reach this
                // channel only through setPingPong.
                pipeline.addLast("IdleStateHandler", new IdleStateHandler(0L, pingInterval, 0, TimeUnit.MILLISECONDS));
                pipeline.addLast("HeartBeatHandler", new HeartBeatHandler());

            }
        });
        ((NettyConnection) connectionHandler).setConnectFuture(clientBootstrap.connect(context.getServerUri().getHost(), context.getServerUri().getPort()));
        return true;
    }

    @Override
    public synchronized void disconnect(boolean cancel) {
        logger3.trace("");
        if (isClosed()) {
            logger3.error("WebSocketNetty already closed, status:{}", status);
            return;
        }
        setStatus(WsClientListener.ConnectStatus.DISCONNECTING);
        if (cancel) {
            setError(WsClientListener.ConnectError.CONNECT_ERR_CANCEL);
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }

        try {
            eventLoopGroup.shutdownGracefully();
        } catch (Exception e) {
            logger3.error("WSClientImplNetty eventLoop shutdown exception:\n", e);
        }
        setStatus(WsClientListener.ConnectStatus.DISCONNECTED);
    }

    /**
     * Any other status, such as CONNECTING or CONNECTED, counts as open.
     */
    public boolean isClosed() {
        return WsClientListener.ConnectStatus.DISCONNECTED == status
                || WsClientListener.ConnectStatus.INIT == status
                || WsClientListener.ConnectStatus.UNINIT == status;
    }

    /**
     * Reads the JVM properties http.proxyHost and http.proxyPort. A proxy is used only when the
     * host is set and the port parses to a positive number, so port "8080" with a host gives a
     * handler, while port "0" or no port gives null. An unparseable port or an unresolvable host
     * is logged, and the client connects directly. connect calls this after setContext, so
     * getContext is non-null here.
     */
    private ProxyHandler createProxyHandler() {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPortStr = System.getProperty("http.proxyPort");

        int proxyPort = -1;
        if (!TextUtils.isEmpty(proxyPortStr)) {
            try {
                proxyPort = Integer.parseInt(proxyPortStr);
            } catch (NumberFormatException e) {
                logger3.error("WebSocketNetty Parser system http.proxyPort:\n", e);
                return null;
            }
        }

        if (proxyHost != null && proxyPort > 0) {
            try {
                return new HttpProxyServer(proxyHost, proxyPort, proxyPort, getContext().getRequestPath(), getContext().getRequestQuery()).createHandler();
            } catch (UnknownHostException e) {
                logger3.error("WebSocketNetty create HttpProxyServer:\n", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Sends a ping frame with a fixed four-byte payload each time the idle timer reports the
     * writer has been idle for the ping interval; reader-idle and all-idle events send nothing.
     * The event is passed on first, so later handlers still see it.
     */
    private static class HeartBeatHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            super.userEventTriggered(ctx, evt);
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
                if (event.state() != IdleState.READER_IDLE && event.state() == IdleState.WRITER_IDLE) {
                    ctx.writeAndFlush(new PingWebSocketFrame(Unpooled.wrappedBuffer(new byte[]{8, 1, 8, 1})));
                }
            }
        }
    }
}
