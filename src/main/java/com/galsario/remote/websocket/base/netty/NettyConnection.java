/*
 * Handle for one Netty WebSocket connection: its channel, its connect future, and a way to close
 * it.
 */
package com.galsario.remote.websocket.base.netty;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

public interface NettyConnection {
    void close();

    void setConnectFuture(ChannelFuture future);

    Channel getChannel();
}
