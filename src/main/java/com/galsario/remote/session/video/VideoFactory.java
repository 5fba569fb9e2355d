/*
 * Turns a VideoPolicy into concrete objects. createDecoder picks the decoder class from the
 * decoder type. createViews builds an Android view, wraps it in a holder and picks a renderer that
 * draws through that holder. The three are returned together so the engine can keep and wire them.
 */
package com.galsario.remote.session.video;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

import com.galsario.video.CanvasRenderer;
import com.galsario.video.Decoder;
import com.galsario.video.DecoderImplFFmpeg;
import com.galsario.video.DecoderRendererBase;
import com.galsario.video.MediaCodecDecoder;
import com.galsario.video.SurfaceDecoderBinder;
import com.galsario.video.SurfaceViewHolder;
import com.galsario.video.TextureViewHolder;
import com.galsario.video.ViewHolder;

public class VideoFactory {
    public static Decoder createDecoder(@NonNull VideoPolicy policy) {
        Decoder decoder = null;
        // Any type other than FFMPEG or HW, such as UNKNOWN, leaves the decoder null and null is
        // returned.
        switch (policy.decoderType) {
            case FFMPEG:
                decoder = new DecoderImplFFmpeg();
                break;
            case HW:
                decoder = new MediaCodecDecoder();
                break;
        }
        return decoder;
    }

    /**
     * Holds the view, its holder and its renderer. The holder receives the zoom controller, and
     * the renderer receives the decoder's output.
     */
    public static class ViewBundle {
        public final View view;
        public final ViewHolder surface;
        public final DecoderRendererBase renderer;

        private ViewBundle(View view, ViewHolder surface, DecoderRendererBase renderer) {
            this.view = view;
            this.surface = surface;
            this.renderer = renderer;
        }
    }

    public static ViewBundle createViews(Context context, @NonNull VideoPolicy policy) {
        SurfaceView surfaceView;
        TextureView textureView;
        View view;

        // Create ViewHolder based on ViewType
        ViewHolder holder;
        // The holder wraps the view just created. Any other view type, including UNKNOWN, throws.
        switch (policy.viewType) {
            case TextureView:
                textureView = new TextureView(context);
                holder = new TextureViewHolder(textureView);
                view = textureView;
                break;
            case SurfaceView:
                surfaceView = new SurfaceView(context);
                holder = new SurfaceViewHolder(surfaceView);
                view = surfaceView;
                break;
            default:
                throw new IllegalArgumentException("Unknown view type:" + policy.viewType);
        }

        // Create DecoderRendererBase base on RenderType
        DecoderRendererBase renderer;
        // NATIVE and SURFACE both get a SurfaceDecoderBinder, and CANVAS gets a CanvasRenderer.
        // Any other type throws.
        switch (policy.renderType) {
            case CANVAS:
                renderer = new CanvasRenderer(holder);
                break;
            case NATIVE:
            case SURFACE:
                renderer = new SurfaceDecoderBinder(holder);
                break;
            default:
                throw new IllegalArgumentException("Unknown render type:" + policy.renderType);
        }

        return new ViewBundle(view, holder, renderer);
    }
}
