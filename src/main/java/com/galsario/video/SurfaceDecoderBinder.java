/*
 * Connects a decoder to the renderer's surface so the decoder renders straight onto it. The
 * surface is remembered across its lifecycle and handed to the decoder whenever the decoder is set
 * or the surface is created. When the surface is destroyed, the decoder is given null.
 */
package com.galsario.video;

import android.view.Surface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SurfaceDecoderBinder extends DecoderRendererBase {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    private Surface surface;
    private Decoder decoder;

    public SurfaceDecoderBinder(VideoRenderer r) {
        super(r);
        logger.trace("");
    }

    public SurfaceDecoderBinder setDecoder(final Decoder d) {
        decoder = d;
        // Either order works: a decoder set before the surface exists receives it later in
        // onSurfaceCreated.
        if (decoder != null && surface != null) {
            decoder.setSurface(surface);
        }

        return this;
    }

    @Override
    public void onSurfaceCreated(Surface surf) {
        super.onSurfaceCreated(surf);
        logger.trace("");
        surface = surf;
        if (decoder != null) {
            decoder.setSurface(surf);
        }
    }

    @Override
    public void onSurfaceDestroyed(Surface surf) {
        super.onSurfaceDestroyed(surf);
        logger.trace("");
        surface = null;
        if (decoder != null) {
            // The cast picks the Surface overload of setSurface for the null argument.
            decoder.setSurface((Surface) null);
        }
    }
}
