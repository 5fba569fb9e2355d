/*
 * Immutable choice of decoder type, decoder mode, render type and view type. There are three
 * presets for hardware decoding, FFmpeg with native rendering, and FFmpeg with canvas rendering.
 * equals and hashCode compare all four fields, which lets VideoEngine.updatePolicy detect a real
 * change.
 */
package com.galsario.remote.session.video;

import com.galsario.remote.utils.ObjectUtils;
import com.galsario.video.Decoder;

public class VideoPolicy {
    public final DecoderType decoderType;
    public final Decoder.Mode decoderMode;
    public final RenderType renderType;
    public final ViewType viewType;



    public enum DecoderType {
        UNKNOWN,
        FFMPEG,
        HW
    }

    public enum RenderType {
        UNKNOWN,
        CANVAS,
        SURFACE,
        NATIVE
    }

    public enum ViewType {
        UNKNOWN,
        TextureView,
        SurfaceView
    }

    /**
     * Hardware preset: a MediaCodec decoder in SURFACE mode, a surface binder renderer and a
     * TextureView.
     */
    public static VideoPolicy hardwarePolicy() {
        return new Builder()
                .setDecoderType(DecoderType.HW)
                .setDecoderMode(Decoder.Mode.SURFACE)
                .setRenderType(RenderType.SURFACE)
                .setViewType(ViewType.TextureView)
                .build();
    }

    /**
     * Same mode and view as the hardware preset, but FFmpeg decodes and the NATIVE render type
     * maps to the surface binder.
     */
    public static VideoPolicy ffmpegNativePolicy() {
        return new Builder()
                .setDecoderType(DecoderType.FFMPEG)
                .setDecoderMode(Decoder.Mode.SURFACE)
                .setRenderType(RenderType.NATIVE)
                .setViewType(ViewType.TextureView)
                .build();
    }

    /**
     * The only preset using BUFFER mode, paired with canvas drawing.
     */
    public static VideoPolicy ffmpegCanvasPolicy() {
        return new Builder()
                .setDecoderType(DecoderType.FFMPEG)
                .setDecoderMode(Decoder.Mode.BUFFER)
                .setRenderType(RenderType.CANVAS)
                .setViewType(ViewType.TextureView)
                .build();
    }

    /**
     * Copies the builder's fields; any field left unset stays null.
     */
    private VideoPolicy(Builder builder) {
        this.decoderType = builder.decoderType;
        this.decoderMode = builder.decoderMode;
        this.renderType = builder.renderType;
        this.viewType = builder.viewType;
    }

    /**
     * Matches only the same class with the same four enum values, compared by identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoPolicy policy = (VideoPolicy) o;
        return decoderType == policy.decoderType &&
                decoderMode == policy.decoderMode &&
                renderType == policy.renderType &&
                viewType == policy.viewType;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal policies hash alike.
        return ObjectUtils.deepHashCode(decoderType, decoderMode, renderType, viewType);
    }

    @Override
    public String toString() {
        return "VideoPolicy{" +
                "decoderType=" + decoderType +
                ", decoderMode=" + decoderMode +
                ", renderType=" + renderType +
                ", viewType=" + viewType +
                '}';
    }

    /**
     * Fields are public and have no defaults, so build accepts a partly set builder.
     */
    public static class Builder {
        public DecoderType decoderType;
        public Decoder.Mode decoderMode;
        public RenderType renderType;
        public ViewType viewType;

        public Builder setDecoderType(DecoderType decoderType) {
            this.decoderType = decoderType;
            return this;
        }

        public Builder setDecoderMode(Decoder.Mode decoderMode) {
            this.decoderMode = decoderMode;
            return this;
        }

        public Builder setRenderType(RenderType renderType) {
            this.renderType = renderType;
            return this;
        }

        public Builder setViewType(ViewType viewType) {
            this.viewType = viewType;
            return this;
        }

        public VideoPolicy build() {
            return new VideoPolicy(this);
        }
    }
}
