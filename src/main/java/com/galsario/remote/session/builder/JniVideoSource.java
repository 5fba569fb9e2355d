/*
 * Feeds a decoder from one native session's video stream by passing each format and buffer request
 * to the native client with the fixed session id. Open and close need no work here.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.JNILib2;
import com.galsario.video.Decoder;
import com.galsario.video.DecoderDataSource;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JniVideoSource implements DecoderDataSource {
    private final Logger LOG = LoggerFactory.getLogger("ST-Video");

    private final long sessionId;
    private final JNILib2 jniClient;

    public JniVideoSource(long sessionId, JNILib2 jniClient) {
        this.sessionId = sessionId;
        this.jniClient = jniClient;
    }

    @Override
    public Decoder.VideoFormat getFormat(Decoder decoder) {
        LOG.trace("+");

        JNILib2.VideoFormat jniFormat = new JNILib2.VideoFormat();
        Decoder.VideoFormat format;
        // A failed native read yields a null format. The third format argument is always 0.
        if (jniClient.readVideoFormat(sessionId, jniFormat)) {
            format = new Decoder.VideoFormat(jniFormat.width, jniFormat.height, 0);
        } else {
            format = null;
        }
        LOG.trace("-, videoFormat:{}", format);
        return format;
    }

    @Override
    public Decoder.VideoBufferInfo readBufferInfo(Decoder decoder, ByteBuffer buffer) {
        JNILib2.VideoBufferInfo jniInfo = new JNILib2.VideoBufferInfo();
        // The native call's return value is ignored. The decoder info is built from whatever
        // flags, offset, size and pts the native call left in jniInfo.
        jniClient.readVideoBuffer(sessionId, buffer, jniInfo);
        return new Decoder.VideoBufferInfo(jniInfo.flags, jniInfo.offset, jniInfo.size, jniInfo.pts);
    }

    @Override
    public void onOpen(Decoder decoder) {
    }

    @Override
    public void onClose(Decoder decoder) {
    }
}
