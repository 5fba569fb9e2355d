/*
 * STAND-IN, not the product: the backend's websocket gateway (the address the policy names as
 * websocket.api_gateway), which cannot be reached from here and is not rebuilt. A plain WebSocket
 * server over TLS on a free loopback port (Netty; the key store of BackendStandIn), started with
 * the backend stand-in or on its own. It records each connection's handshake headers, answers the
 * client's pings with pongs (counting them), and sends a run's commands as the text frames the app
 * reads: {"messages":..,"commands":{"force_logoff"|"update_policy"|"upload_log":true|"ping_pong":n}}.
 * The app's websocket client takes the device's default trust (a real gateway has a public CA);
 * under Robolectric that store (Conscrypt's) is empty, so a run first calls trustOnDevice(), which
 * adds a provider whose TLS contexts, given no trust managers, trust the stand-in's certificate (as
 * a CA installed on the device would), and untrust() afterwards.
 */
package stubs.backend;

import com.google.gson.JsonObject;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class GatewayStandIn {
    private final KeyManagerFactory keys;
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final ChannelGroup clients = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private final List<Map<String, String>> handshakes = new ArrayList<>();
    private final AtomicInteger pings = new AtomicInteger();
    private Channel server;

    /** On its own: the key store of the settings stubs.backend.keystore / stubs.backend.storepass. */
    public GatewayStandIn() throws Exception {
        this(keys(System.getProperty("stubs.backend.keystore", "target/backend/backend.p12"),
                System.getProperty("stubs.backend.storepass", "changeit").toCharArray()));
    }

    /** keys: the key store's key managers (BackendStandIn passes its own). */
    public GatewayStandIn(KeyManagerFactory keys) {
        this.keys = keys;
    }

    /** TLS contexts made without trust managers (the device's default trust) trust the stand-in's certificate. */
    public static void trustOnDevice() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.backend.keystore", "target/backend/backend.p12"))) {
            ks.load(in, System.getProperty("stubs.backend.storepass", "changeit").toCharArray());
        }
        KeyStore anchors = KeyStore.getInstance("PKCS12");
        anchors.load(null, null);
        anchors.setCertificateEntry("gateway", ks.getCertificate(ks.aliases().nextElement()));
        DeviceTrust.anchors = anchors;
        untrust();
        Security.insertProviderAt(new DeviceTrust(), 1);
    }

    public static void untrust() {
        Security.removeProvider(DeviceTrust.NAME);
    }

    /**
     * The provider of trustOnDevice: TLS contexts of the next provider (Conscrypt under Robolectric)
     * whose default trust (no trust managers given, as the websocket client's) is the stand-in's
     * certificate; Conscrypt keeps its own default trust once made, so the context is stood in for.
     */
    public static final class DeviceTrust extends Provider {
        static final String NAME = "StubsDeviceTrust";
        static volatile KeyStore anchors;

        DeviceTrust() {
            super(NAME, "1.0", "stand-in: device trust including the gateway stand-in's certificate");
            put("SSLContext.TLS", Context.class.getName());
        }

        public static final class Context extends SSLContextSpi {
            private final SSLContext delegate;

            public Context() throws Exception {
                SSLContext next = null;
                for (Provider p : Security.getProviders("SSLContext.TLS")) {
                    if (next == null && !p.getName().equals(NAME)) {
                        next = SSLContext.getInstance("TLS", p);
                    }
                }
                delegate = next;
            }

            @Override
            protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
                if (tm == null) {
                    try {
                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        tmf.init(anchors);
                        tm = tmf.getTrustManagers();
                    } catch (Exception e) {
                        throw new KeyManagementException(e);
                    }
                }
                delegate.init(km, tm, sr);
            }

            @Override
            protected SSLSocketFactory engineGetSocketFactory() {
                return delegate.getSocketFactory();
            }

            @Override
            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                return delegate.getServerSocketFactory();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine() {
                return delegate.createSSLEngine();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                return delegate.createSSLEngine(host, port);
            }

            @Override
            protected SSLSessionContext engineGetServerSessionContext() {
                return delegate.getServerSessionContext();
            }

            @Override
            protected SSLSessionContext engineGetClientSessionContext() {
                return delegate.getClientSessionContext();
            }
        }
    }

    private static KeyManagerFactory keys(String keystore, char[] storepass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, storepass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storepass);
        return kmf;
    }

    public synchronized GatewayStandIn start() throws Exception {
        SslContext ssl = SslContextBuilder.forServer(keys).build();
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(ssl.newHandler(ch.alloc()), new HttpServerCodec(),
                                new HttpObjectAggregator(65536), new Handler());
                    }
                })
                .bind(new InetSocketAddress("127.0.0.1", 0)).sync().channel();
        return this;
    }

    /** Not under the lock: a handshake in flight takes it while the channels close. */
    public void stop() {
        clients.close().awaitUninterruptibly();
        if (server != null) {
            server.close().awaitUninterruptibly();
        }
        group.shutdownGracefully();
    }

    /** host:port, as the policy's websocket.api_gateway names it (the app adds wss://). */
    public String address() {
        return "127.0.0.1:" + ((InetSocketAddress) server.localAddress()).getPort();
    }

    /** Headers of every websocket handshake so far (names lower-case), oldest first. */
    public synchronized List<Map<String, String>> handshakes() {
        return new ArrayList<>(handshakes);
    }

    /** Clients connected now. */
    public int connections() {
        return clients.size();
    }

    /** Ping frames received (each answered with a pong). */
    public int pings() {
        return pings.get();
    }

    /**
     * Sends one command to every connected client: "force_logoff", "update_policy", "upload_log"
     * (true) or "ping_pong" (value: the new interval). messages is the frame's text (may be null).
     */
    public void send(String command, Object value, String messages) {
        JsonObject commands = new JsonObject();
        if (value instanceof Number) {
            commands.addProperty(command, (Number) value);
        } else {
            commands.addProperty(command, true);
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("messages", messages);
        frame.add("commands", commands);
        clients.writeAndFlush(new TextWebSocketFrame(frame.toString())).awaitUninterruptibly();
    }

    private final class Handler extends SimpleChannelInboundHandler<Object> {
        private WebSocketServerHandshaker handshaker;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
            if (msg instanceof FullHttpRequest) {
                FullHttpRequest req = (FullHttpRequest) msg;
                Map<String, String> headers = new HashMap<>();
                req.headers().forEach(h -> headers.put(h.getKey().toLowerCase(), h.getValue()));
                headers.put(":path", req.uri());
                synchronized (GatewayStandIn.this) {
                    handshakes.add(headers);
                }
                handshaker = new WebSocketServerHandshakerFactory("wss://" + req.headers().get("Host") + req.uri(),
                        null, true).newHandshaker(req);
                if (handshaker == null) {
                    WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
                } else {
                    handshaker.handshake(ctx.channel(), req).addListener(f -> clients.add(ctx.channel()));
                }
            } else if (msg instanceof PingWebSocketFrame) {
                pings.incrementAndGet();
                ctx.writeAndFlush(new PongWebSocketFrame(((WebSocketFrame) msg).content().retain()));
            } else if (msg instanceof CloseWebSocketFrame) {
                handshaker.close(ctx.channel(), ((CloseWebSocketFrame) msg).retain());
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
