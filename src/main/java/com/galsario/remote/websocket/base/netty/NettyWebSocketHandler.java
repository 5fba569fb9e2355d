/*
 * Turns one WebSocket channel's events into ConnectionListener callbacks and exposes that channel
 * as a NettyConnection. The connect future handed to setConnectFuture reports whether the socket
 * opened or failed. A handshake-complete user event stores the channel and reports onConnected.
 * Inbound frames are routed to text, pong or ping callbacks, or to a close. Exceptions and error
 * events are mapped through NettyErrors.mapException. The listener and channel fields are plain
 * shared state, written from the event loop and by setListener without synchronization.
 */
package com.galsario.remote.websocket.base.netty;

import com.galsario.remote.websocket.base.netty.NettyErrors.ConnectionListener;
import com.galsario.remote.ws.client.WsClientListener;
import com.galsario.remote.ws.client.WsClientListener.ConnectError;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.ssl.SslCloseCompletionEvent;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.nio.channels.ClosedChannelException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marked sharable, yet it keeps a single channel field, so if it is used in several pipelines, the
 * last handshake to complete decides which channel close() and getChannel() act on.
 */
@ChannelHandler.Sharable
public class NettyWebSocketHandler
        extends SimpleChannelInboundHandler
        implements NettyConnection {
    private static final Logger log = LoggerFactory.getLogger("ST-WS-Netty");


    /**
     * May be null; every callback checks it first, so events arriving with no listener are
     * dropped.
     */
    private ConnectionListener listener;
    /**
     * Set only when a handshake completes. Until then getChannel() returns null and close() does
     * nothing.
     */
    private Channel channel;

    public NettyWebSocketHandler(ConnectionListener listener) {
        this.setListener(listener);
    }

    /**
     * Reports a lost connection to the listener as closed by peer.
     */
    private final ChannelFutureListener connectionLostListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture f) {
            handleConnectionLost(f);
        }

        public void handleConnectionLost(ChannelFuture f) {
            log.warn("WebSocketNetty connection lost {}",channel.remoteAddress());
            if (null != listener) {
                listener.onError(WsClientListener.ConnectError.CONNECT_ERR_CLOSED_BY_PEER);
            }
        }
    };

    private final GenericFutureListener<? extends Future<? super Void>> writeErrorListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture f) {
            handleWriteError(f);
        }

        public void handleWriteError(ChannelFuture f) {
            // Acts only on a future that finished with a failure carrying a cause; success and
            // cancellation are ignored.
            if (!f.isDone()
                    || f.isSuccess()
                    || f.isCancelled()
                    || null == f.cause()) {
                return;
            }

            Throwable t = f.cause();
            log.trace("WebSocketNetty write error:\n", t);

            if (null != listener) {
                listener.onError(NettyErrors.mapException(t));
            }
        }
    };

    /**
     * Attached by setConnectFuture. A successful connect means only that the TCP socket is up, so
     * it reports onOpened; onConnected waits for the handshake event in userEventTriggered.
     */
    private final GenericFutureListener<? extends Future<? super Void>> connectListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture f) {
            handleConnect(f);
        }

        public void handleConnect(ChannelFuture f) {
            final Channel channel = f.channel();
            if (f.isDone()) {
                if (f.isSuccess()) {
                    log.trace("WebSocketNetty client socket connected {} - {}",channel.localAddress(),channel.remoteAddress());
                    // isSuccess() == true means Socket Connected
                    if(null != listener) {
                        listener.onOpened();
                    }
                } else if (f.isCancelled()) {
                    log.info("WebSocketNetty connecting cancel");
                    if(null != listener) {
                        listener.onError(ConnectError.CONNECT_ERR_CANCEL);
                    }
                } else if(null != f.cause()) {
                    Throwable t = f.cause();
                    log.warn("WebSocketNetty connecting throwable error:{}", t.toString());
                    if(null != listener) {
                        ConnectError error = NettyErrors.mapException(t);
                        listener.onError(error);
                    }
                } else {
                    // Done without success, cancellation or cause: this is only logged and the
                    // listener is not told.
                    log.info("WebSocketNetty connecting unknown result");
                }
            }
        }
    };


    /**
     * The cast assumes only WebSocket frames reach this handler. Any other message throws
     * ClassCastException, which Netty routes to exceptionCaught and which then maps to
     * CONNECT_ERR_UNKNOWN.
     */
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
        handleFrame(ctx, (WebSocketFrame) msg);
    }

    protected void handleFrame(ChannelHandlerContext ctx, WebSocketFrame frame) {
        final Channel channel = ctx.channel();
        // Binary and continuation frames match no branch and are ignored.
        if (frame instanceof TextWebSocketFrame) {
            TextWebSocketFrame textWebSocketFrame = (TextWebSocketFrame) frame;
            if (null != listener) {
                listener.onText(textWebSocketFrame.text());
            }
        } else if (frame instanceof PongWebSocketFrame) {

            if (null != listener) {
                listener.onPong();
            }

        } else if (frame instanceof PingWebSocketFrame) {
            // received ping frame
            log.warn("WebSocketNetty Client received ping");
            // retain() is needed because SimpleChannelInboundHandler releases the ping frame after
            // channelRead0 returns, while the pong reuses the same content buffer for the
            // asynchronous write.
            channel.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));

            if (null != listener) {
                listener.onPing();
            }
        } else if (frame instanceof CloseWebSocketFrame) {
            log.info("WebSocketNetty Client received closing");
            if (null != listener) {
                // Notifies the listener before closing, so it learns of the close from the peer
                // before any close-triggered events.
                listener.onError(ConnectError.CONNECT_ERR_CLOSED_BY_PEER);
            }
            channel.close();
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Passes the event on to later handlers before handling it here.
        super.userEventTriggered(ctx, evt);

        // The server-side HandshakeComplete event is treated the same as the client
        // HANDSHAKE_COMPLETE state: the channel is stored and onConnected is sent.
        if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
            WebSocketServerProtocolHandler.HandshakeComplete handshakeComplete =
                    (WebSocketServerProtocolHandler.HandshakeComplete) evt;
            channel = ctx.channel();

            if (null != channel) {
                log.info("WebSocketNetty client connection {} - {} subprotocol {}",
                        channel.localAddress(),
                        channel.remoteAddress(),
                        handshakeComplete.selectedSubprotocol());

                if (null != listener) {
                    listener.onConnected(this);
                }
            }

        } else if (evt instanceof WebSocketClientProtocolHandler.ClientHandshakeStateEvent) {
            WebSocketClientProtocolHandler.ClientHandshakeStateEvent handshakeEvent =
                    (WebSocketClientProtocolHandler.ClientHandshakeStateEvent) evt;


            // Any state without a case here falls through with no action.
            switch (handshakeEvent) {
                case HANDSHAKE_COMPLETE:
                    channel = ctx.channel();

                    if (null != channel) {
                        log.info("WebSocketNetty client connection {} - {}", ctx.channel().localAddress(), ctx.channel().remoteAddress());

                        if (null != listener) {
                            listener.onConnected(this);
                        }
                    }

                    break;
                case HANDSHAKE_ISSUED:
                    log.trace("WebSocketNetty waiting server response opening handshake request");
                    break;
                case HANDSHAKE_TIMEOUT:
                    if (null != listener) {
                        listener.onError(ConnectError.CONNECT_ERR_TIMEOUT);
                    }

                    break;
            }
        } else if (evt instanceof SslCloseCompletionEvent) {
            // A successful SSL close has a null cause, which mapException turns into
            // CONNECT_ERR_UNKNOWN, so even a clean close is reported as an error.
            if (null != listener) {
                listener.onError(NettyErrors.mapException(((SslCloseCompletionEvent) evt).cause()));
            }
        } else if (evt instanceof ClosedChannelException) {
            if (null != listener) {
                // ClosedChannelException is an IOException but not a SocketException, so it maps
                // to CONNECT_ERR_UNKNOWN.
                listener.onError(NettyErrors.mapException((ClosedChannelException) evt));
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {

        log.error("WebSocketNetty exceptionCaught:{}\n", cause.toString());
        if (null != listener) {
            listener.onError(NettyErrors.mapException(cause));
        }
    }


    @Override
    public void close() {
        log.trace("");
        // Before a handshake completes no channel is stored, so this does nothing even if a socket
        // is open.
        if (null != channel) {
            try {
                // Waits at most 3 s for the close: the caller may hold the client's lock that the
                // event loop needs to report the close, so an unbounded wait could deadlock. An
                // interruption is logged and not rethrown.
                channel.close().await(3000);
            } catch (InterruptedException e) {
                log.error("WebSocketNetty close exception:\n", e);
            }
        }
    }

    /**
     * Can be replaced at any time, or set to null to stop callbacks; the field is not volatile.
     */
    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public Channel getChannel() {
        return this.channel;
    }


    @Override
    public void setConnectFuture(ChannelFuture f) {
        if(null != f) {
            // add connect listener
            f.addListener(connectListener);
        }
    }
}
