/*
 * A decoder reports output format changes and each decoded output buffer through these callbacks.
 */
package com.galsario.video;

import java.nio.ByteBuffer;

public interface DecoderOutputListener {
    void onFormatChanged(final Decoder decoder, final Decoder.VideoFormat format);
    void onBuffer(final Decoder decoder, final Decoder.VideoBufferInfo info, ByteBuffer buffer);
}
