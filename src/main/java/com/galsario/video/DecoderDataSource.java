package com.galsario.video;

import java.nio.ByteBuffer;

/**
 * Feeds a decoder its stream: a format for each codec session, then buffers read into the
 * ByteBuffer passed in.
 */
public interface DecoderDataSource {
    void onOpen(final Decoder decoder);
    void onClose(final Decoder decoder);
    Decoder.VideoFormat getFormat(final Decoder decoder);

    // @return null or the end-of-stream flag stops decoding,
    // the format-changed flag restarts the decoder
    Decoder.VideoBufferInfo readBufferInfo(final Decoder decoder, ByteBuffer buffer);
}
