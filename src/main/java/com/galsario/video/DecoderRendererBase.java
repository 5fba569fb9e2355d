/*
 * Base for objects that consume decoder output and a VideoRenderer's surface events. It registers
 * itself as a surface listener on construction and forwards each format's size and rotation to the
 * renderer. Its buffer and surface callbacks do nothing, and subclasses call super before adding
 * their own handling.
 */
package com.galsario.video;

import android.view.Surface;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecoderRendererBase implements DecoderOutputListener, VideoRenderer.SurfaceListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    private final VideoRenderer renderer;

    protected DecoderRendererBase(VideoRenderer r) {
        logger.trace("");
        renderer = r;
        renderer.addSurfaceListener(this);
    }

    @Override
    public void onFormatChanged(Decoder decoder, Decoder.VideoFormat format) {
        renderer.setVideoSize(format.width, format.height);
        renderer.setRotation(format.rotate);
    }

    @Override
    public void onBuffer(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer) {
    }

    @Override
    public void onSurfaceCreated(Surface surf) {
        logger.trace("");
    }

    @Override
    public void onSurfaceDestroyed(Surface surf) {
        logger.trace("");
    }
}
