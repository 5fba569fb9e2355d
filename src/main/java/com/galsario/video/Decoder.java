/*
 * Base for video decoders that pulls encoded data and format from a DecoderDataSource and pushes
 * formats and decoded buffers to a DecoderOutputListener. setMode opens the input on a mode
 * change, and close closes it, clears the cached format and returns the mode to UNDEFINED.
 * Subclasses read through getFormat and pollBuffer and report through notifyFormat and
 * notifyBuffer. inputLock guards the input, outputLock guards the listener and the cached format,
 * and the instance monitor guards mode and surface changes; listener callbacks run while
 * outputLock is held.
 */
package com.galsario.video;

import android.media.MediaCodec;
import android.view.Surface;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Video decoder base. <p/> use setInput() to assign Input, setOutput() to assign Output <p/>
 * use setSurface() to assign Surface
 */
public class Decoder {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    public static int FLAG_NONE             =                                               0;
    public static int FLAG_KEY_FRAME        =     MediaCodec.BUFFER_FLAG_KEY_FRAME;
    public static int FLAG_CODEC_CONFIG     =  MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
    public static int FLAG_END_OF_STREAM    = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
    /**
     * Not a MediaCodec flag; subclasses test this bit in VideoBufferInfo.flags to learn that the
     * stream format changed.
     */
    public static int FLAG_FORMAT_CHANGED   =                                                 8;

    public static enum Mode {
        UNDEFINED,
        BUFFER,
        SURFACE,
    }

    private DecoderDataSource input;
    private DecoderOutputListener output;

    /**
     * UNDEFINED means closed; setMode refuses it, and only close sets it back.
     */
    private Mode mode = Mode.UNDEFINED;
    private Surface surface;
    /**
     * Last valid format sent to the output, kept as a private copy so that later reports can be
     * compared against it and setOutput can replay it; null after close.
     */
    private VideoFormat format;

    public static class VideoFormat {
        public VideoFormat() {}

        public VideoFormat(int width, int height, int rotate) {
            this.width = width;
            this.height = height;
            this.rotate = rotate;
        }
        /**
         * -1 marks an unset dimension; isValid checks only width and height, so rotate may stay
         * -1.
         */
        public int width = -1;
        public int height = -1;
        public int rotate = -1;

        @Override
        public String toString() {
            final String sId = "<" + Integer.toHexString(hashCode());
            final String sWidth = " width:" + width;
            final String sHeight = " height:" + height;
            final String sRotate = " rotate:" + rotate;
            return sId + sWidth + sHeight + sRotate + ">";
        }

        /**
         * Overloads rather than overrides Object.equals; it compares all three fields and returns
         * false for null.
         */
        public boolean equals(VideoFormat other) {
            return (other != null) && other.width == width && other.height == height && other.rotate == rotate;
        }

        public boolean isValid() {
            return (width != -1) && (height != -1);
        }
    }

    protected Decoder() {}

    /**
     * Assign input data source
     */
    public final Decoder setInput(DecoderDataSource input) {
        synchronized (inputLock) {
            this.input = input;
        }
        return this;
    }

    /**
     * Assign output to handle format changed, and buffer ready
     */
    public final Decoder setOutput(DecoderOutputListener output) {
        synchronized (outputLock) {
            this.output = output;
            // A listener attached after a valid format was already reported receives that format
            // at once instead of waiting for the next change.
            if (format != null && format.isValid()) {
                if (this.output != null) {
                    this.output.onFormatChanged(this, format);
                }
            }
        }
        return this;
    }

    /**
     * Assign surface.
     */
    public synchronized Decoder setSurface(Surface surface) {
        logger.info("surface:{}", surface);
        this.surface = surface;
        return this;
    }

    /**
     * Proceed mode change, opening the input when the mode differs
     */
    public synchronized Decoder setMode(Mode mode) {
        logger.trace("mode:{}", mode);
        if (mode == null || Mode.UNDEFINED == mode) {
            throw new IllegalArgumentException("Illegal Mode");
        }
        // Only a change of mode opens the input, and repeating the current mode does nothing; the
        // input must be assigned first or IllegalStateException is thrown.
        if (this.mode != mode) {
            // open
            synchronized (inputLock){
                if (input == null) {
                    throw new IllegalStateException("Illegal DecoderInput");
                }
                input.onOpen(this);
            }
            // The mode changes only after onOpen returns, so an onOpen that throws leaves the
            // previous mode in place.
            updateMode(mode);
        } else {
            logger.trace("already opened");
        }
        return this;
    }

    /**
     * Close the decoder and its input
     *
     * After close, use setMode() to proceed further decoding.
     */
    public synchronized Decoder close() {
        logger.trace("");
        if (Mode.UNDEFINED == mode) {
            logger.trace("Already closed");
            return this;
        }

        synchronized (inputLock){
            if(input!=null) {
                input.onClose(this);
            }
        }
        synchronized (outputLock){
            // Clearing the cache makes the first format reported after reopening count as a
            // change.
            format = null;
        }

        updateMode(Mode.UNDEFINED);
        return this;
    }

    protected final Mode getMode() {
        return mode;
    }

    /**
     * Returns true only when the mode actually changed; both callers hold the instance monitor.
     */
    private final boolean updateMode(Mode newMode) {
        boolean bMode = false;
        if (mode != newMode) {
            mode = newMode;
            logger.trace("Decoder mode --> {}", newMode);
            bMode = true;
        }

        return bMode;
    }

    protected final synchronized Surface getSurface() {
        return surface;
    }

    /**
     * Returns null when no input is set, which the FFmpeg poll loop treats as a signal to exit.
     */
    protected final VideoFormat getFormat() {
        synchronized (inputLock) {
            return (input != null) ? input.getFormat(this) : null;
        }
    }

    /**
     * The input fills out and returns its metadata; null means there is no input or the input
     * returned none.
     */
    protected final VideoBufferInfo pollBuffer(ByteBuffer out) {
        synchronized (inputLock) {
            return (input != null) ? input.readBufferInfo(this, out) : null;
        }

    }

    /**
     * Zero-length arrays used only as monitor objects.
     */
    private byte[] inputLock = new byte[0];
    private byte[] outputLock = new byte[0];

    /**
     * Notify DecoderOutputListener a format changed event
     */
    protected final void notifyFormat(VideoFormat newFormat) {
        if (newFormat == null || !newFormat.isValid()) {
            return;
        }
        synchronized (outputLock) {
            boolean diff = false;
            if (format == null) {
                // A copy is stored so that the caller can reuse its object without altering the
                // cache.
                format = new VideoFormat(newFormat.width, newFormat.height, newFormat.rotate);
                diff = true;
            } else {
                // For example, a cached 1280x720 rotate 0 followed by 1280x720 rotate 90 differs,
                // so the fields are updated and the listener is notified; an identical report is
                // dropped.
                if (!format.equals(newFormat)) {
                    format.width = newFormat.width;
                    format.height = newFormat.height;
                    format.rotate = newFormat.rotate;
                    diff = true;
                }
            }
            if (diff) {
                if (output != null) {
                    // The listener receives the caller's object, not the cached copy.
                    output.onFormatChanged(this, newFormat);
                } else {
                    logger.warn("DecoderOutput not assigned");
                }
            }
        }
    }

    /**
     * Notify DecoderOutputListener a buffer ready event after decoding
     */
    protected final void notifyBuffer(VideoBufferInfo info, ByteBuffer out) {
        synchronized (outputLock) {
            // With no listener, the buffer is only logged and dropped.
            if (output != null) {
                output.onBuffer(this, info, out);
            } else {
                logger.warn("DecoderOutput not assigned");
            }
        }
    }

    /**
     * Define encoded buffer type
     */
    public static class VideoBufferInfo {
        public VideoBufferInfo() {}

        public VideoBufferInfo(int flags, int offset, int size, long pts) {
            this.flags = flags;
            this.offset = offset;
            this.size = size;
            this.pts = pts;
        }

        /**
         * flags holds FLAG_ bits tested with a bitwise AND; offset, size and pts come from the
         * constructor, while offsetX, offsetY, width and height are set separately through the
         * setters.
         */
        public int flags;
        public int offset;
        public int size;
        public long pts;

        public int offsetX;
        public int offsetY;

        public int width;
        public int height;

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height){
            this.height = height;
        }

        @Override
        public String toString() {
            final String sId = "<" + Integer.toHexString(hashCode());
            final String sFlags = " flags:" + flags;
            final String sOffset = " offset:" + offset;
            final String sSize = " size:" + size;
            final String sPTS = " pts:" + pts;
            final String sOffsetX = " offsetX:" + offsetX;
            final String sOffsetY = " offsetY:" + offsetY;
            final String sWidth = " width:" + width;
            final String sHeight = " height:" + height;
            return sId + sFlags + sOffset + sSize + sPTS + sOffsetX + sOffsetY + sWidth + sHeight + ">";
        }
    }
}
