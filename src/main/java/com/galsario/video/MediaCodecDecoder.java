/*
 * Decodes an H.264 stream with Android MediaCodec using an input thread and an output thread. The
 * input thread, started by updateMode, loops per format. It asks the Decoder base for a format,
 * builds and configures a codec (swapping a listed hardware decoder for the software one), starts
 * an output thread, then feeds buffers from pollBuffer until the stream ends or changes format. It
 * then joins the output thread, stops and releases the codec, and goes round again. The output
 * thread hands decoded buffers to notifyBuffer and reports crop sizes through notifyFormat. Setup
 * and output failures set fellBack and notify the fallback listener.
 */
package com.galsario.video;

import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Range;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaCodecDecoder extends Decoder {
    private final Logger logger4 = LoggerFactory.getLogger("ST-Video");

    /**
     * Created and released only on the input thread. The output thread uses the same instance, so
     * it must be joined before release.
     */
    private MediaCodec codec;
    /**
     * First choice for every new codec. A name in the blacklist is swapped for one made by
     * googleFactory afterwards.
     */
    private CodecFactory codecFactory = avcFactory;
    /**
     * Read right after start. The output thread reports this format's crop size and compares it
     * with each new output format.
     */
    private MediaFormat outputFormat;
    private Thread inputThread;
    private Thread outputThread;
    private MessageListener fallbackListener;
    /**
     * Stop flag for the output loop. closeOutput sets it and it is cleared before each new output
     * thread; the loop checks it before every dequeue.
     */
    private boolean outputEos;
    /**
     * Once this is set, the input thread ends after tearing down the codec instead of building
     * another one. Nothing shown resets it.
     */
    private boolean fellBack = false;

    /**
     * Lets the input loop build a codec without knowing how it is chosen.
     */
    public interface CodecFactory {
        MediaCodec create() throws IOException;
    }

    /**
     * Takes the platform's default decoder for the video/avc MIME type.
     */
    public static CodecFactory avcFactory = new CodecFactory() {
        @Override
        public MediaCodec create() throws IOException {
            return MediaCodec.createDecoderByType("video/avc");
        }
    };

    /**
     * Asks for a decoder by its exact component name; used when the default one is blacklisted.
     */
    public static CodecFactory googleFactory = new CodecFactory() {
        @Override
        public MediaCodec create() throws IOException {
            return MediaCodec.createByCodecName("OMX.google.h264.decoder");
        }
    };

    public MediaCodecDecoder() {
        logger4.trace("");
    }

    /**
     * Gets onMessage(null) on every fallback and may be left unset.
     */
    public void setFallbackListener(MessageListener l) {
        fallbackListener = l;
    }

    /**
     * Delegates, so the mode change also starts the input loop when it can.
     */
    @Override
    public Decoder setMode(Mode newMode) {
        return updateMode(newMode);
    }

    /**
     * Records the mode, then starts the input thread once. In SURFACE mode with no surface it
     * returns early, and setSurface calls this again when a surface arrives. Calls while the
     * thread is running only update the mode.
     */
    public synchronized MediaCodecDecoder updateMode(Mode newMode) {
        super.setMode(newMode);
        logger4.info("DecoderImplMediaCodec open+, mode:{}", newMode);
        // SURFACE mode needs the surface before setup, because codec.configure reads getSurface.
        if (Mode.SURFACE.equals(newMode)) {
            if (getSurface() == null) {
                logger4.warn("DecoderImplMediaCodec open-, No surface");
                return this;
            }
        }

        // The field stays set until close2 joins it. If the loop ends by itself, a new one starts
        // only after close2 has cleared the field.
        if (inputThread == null) {
            inputThread = new Thread(inputLoop);
            inputThread.setName("CodecInput");
            inputThread.start();
        }
        logger4.info("DecoderImplMediaCodec open-");
        return this;
    }

    @Override
    public Decoder close() {
        return close2();
    }

    /**
     * Blocks until the input loop exits, which happens when the input ends the stream, getFormat
     * returns null or codec setup fails. super.close() runs before the join. An interrupt is
     * logged and the join retried, so this never returns with the input thread alive.
     */
    public synchronized MediaCodecDecoder close2() {
        super.close();
        logger4.info("DecoderImplMediaCodec close+");
        boolean joinSuccess = false;
        while (!joinSuccess) {
            try {
                if (inputThread != null) {
                    inputThread.join();
                    inputThread = null;
                }
                joinSuccess = true;
            } catch (InterruptedException e) {
                logger4.warn("Failed to join input thread\n", e);
            }
        }
        logger4.info("DecoderImplMediaCodec close-");
        return this;
    }

    @Override
    public synchronized Decoder setSurface(final Surface newSurface) {
        // The same surface, including null twice, returns without touching the base or restarting
        // anything.
        if (getSurface() == newSurface) {
            return this;
        }
        super.setSurface(newSurface);

        // A new non-null surface with a chosen mode runs updateMode, which starts the input loop
        // if it is not running. A codec that is already running keeps its configured surface until
        // the next format round.
        if (newSurface != null && Mode.UNDEFINED != getMode()) {
            updateMode(getMode());
        }
        return this;
    }

    /**
     * Sets the stop flag and waits for the output thread to end. On interrupt it interrupts that
     * thread and joins again, so it returns only after the thread has finished. The reference is
     * not cleared, so a later call joins a finished thread and returns at once.
     */
    private void closeOutput() {
        logger4.info("closeOutput+");
        outputEos = true;

        boolean joinSuccess = false;
        while (!joinSuccess) {
            try {
                if (outputThread != null) {
                    outputThread.join();
                }
                joinSuccess = true;
            } catch (InterruptedException e) {
                logger4.warn("closeOutput Failed to join output thread\n", e);
                outputThread.interrupt();
            }
        }

        logger4.info("closeOutput-");
    }

    /**
     * Runs on the CodecInput thread. Each pass of the outer loop covers one format, from codec
     * creation to release.
     */
    private final Runnable inputLoop = new Runnable() {
        @Override
        public void run() {
            logger4.info("CodecInput+ start polling raw data for MediaCodec");
            VideoFormat newFormat;
            // Set when the source returns null or end of stream, so the outer loop stops instead
            // of asking for another format.
            boolean ended = false;

            while (true) {
                // Get video format, null means stop
                newFormat = getFormat();
                if (newFormat == null) {
                    logger4.warn("CodecInput exit for read format failed");
                    break;
                }

                logger4.debug("width:{} height:{} rotate:{}", newFormat.width, newFormat.height, newFormat.rotate);

                try {
                    // Stored in the field, where the output thread reads it.
                    codec = codecFactory.create();
                    // getName needs API 18, so below that the blacklist check is skipped.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        logger4.trace("MediaCodec name:{}", codec.getName());
                        // listed hardware decoders are replaced by the software decoder
                        String codecName = codec.getName();
                        // Matching ignores case, and an empty name never matches.
                        if (CodecBlacklist.isBlacklisted(codecName)) {
                            logger4.info("MediaCodec fallback HW decoder({}) ==> ({})", codecName, "OMX.google.h264.decoder");
                            // The first instance is released before the replacement is created, so
                            // both are not held at once.
                            codec.release();
                            codec = googleFactory.create();
                        }
                    }
                } catch (IOException | IllegalArgumentException | NullPointerException e) {
                    // Creation failed, so there is nothing to stop; the loop reports the fallback
                    // and exits.
                    logger4.error("CodecInput Failed to create codec\n", e);
                    fallbackToFfmpeg(e.toString());
                    break;
                } catch (Exception e) {
                    logger4.error("CodecInput Failed to create codec, unknown exception:\n", e);
                    fallbackToFfmpeg(e.toString());
                    break;
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    try {
                        logger4.debug("Choose codec:{}", codec.getName());
                    } catch (Exception e) {
                        logger4.error("MediaCodec getname error\n", e);
                    }
                }

                // The capability queries need API 21. The block only logs, and any Throwable is
                // caught, so it never stops decoding.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        MediaCodecInfo codecInfo = codec.getCodecInfo();
                        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
                        MediaCodecInfo.VideoCapabilities v_caps = capabilities.getVideoCapabilities();
                        final MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;

                        // Takes the widest supported width, then the tallest height supported at
                        // that width.
                        int maxWidth = v_caps.getSupportedWidths().getUpper();
                        int maxHeight = v_caps.getSupportedHeightsFor(maxWidth).getUpper();
                        logger4.debug("Codec capabilities 720P@{} 1080P@{} 4K@{} MAX {}x{}@{}",
                                v_caps.getSupportedFrameRatesFor(1280, 720).getUpper().intValue(),
                                v_caps.getSupportedFrameRatesFor(1920, 1080).getUpper().intValue(),
                                v_caps.getSupportedFrameRatesFor(3840, 2160).getUpper().intValue(),
                                maxWidth, maxHeight,
                                v_caps.getSupportedFrameRatesFor(maxWidth, maxHeight).getUpper().intValue()
                        );
                        Range<Integer> fps_range = v_caps.getSupportedFrameRates();

                        StringBuilder sb = new StringBuilder();
                        sb.append(" name=<").append(codecInfo.getName()).append(">");
                        sb.append(" width=<").append(v_caps.getSupportedWidths()).append(">");
                        sb.append(" heights=<").append(v_caps.getSupportedHeights()).append(">");
                        sb.append(" frameRates=<[").append(fps_range.getLower()).append(", ").append(fps_range.getUpper()).append(">");
                        sb.append(" alignment=<").append(v_caps.getWidthAlignment()).append("x").append(v_caps.getHeightAlignment()).append(">");
                        sb.append(" bitrate=<").append(v_caps.getBitrateRange()).append(">");
                        if (profileLevels != null && profileLevels.length != 0) {
                            int highlight = 0;
                            sb.append(" profileLevels=<");
                            for (MediaCodecInfo.CodecProfileLevel pl : profileLevels) {
                                sb.append("[")
                                        .append("profile=").append(pl.profile)
                                        .append(" ")
                                        .append("level=").append(pl.level)
                                        .append("] ");
                                if (pl.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline) {
                                    highlight = Math.max(highlight, pl.level);
                                }
                            }
                            sb.append(">");
                        }
                        logger4.debug("Codec info {}", sb);
                    } catch (Throwable t) {
                        logger4.warn("Failed to get codec capability\n", t);
                    }
                }

                // Built from the source's format, not from the codec's limits.
                MediaFormat conf = MediaFormat.createVideoFormat("video/avc", newFormat.width, newFormat.height);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    // Available from API 19. It makes a decoder that renders to a surface output
                    // black frames when stopped, clearing the last shown image.
                    conf.setInteger(MediaFormat.KEY_PUSH_BLANK_BUFFERS_ON_STOP, 1);
                }
                logger4.debug("Configure format:{}", conf);

                try {
                    // With a surface, frames are rendered to it; with a null surface, the codec
                    // returns frames in ByteBuffers.
                    codec.configure(conf, getSurface(), null, 0);
                    codec.start();
                    // Captured before the output thread starts, which reads it on a format change.
                    outputFormat = codec.getOutputFormat();
                } catch (Exception e) {
                    logger4.warn("CodecInput Failed to configure and start the codec\n", e);
                    fallbackToFfmpeg(e.toString());
                    break;
                }

                // Joins any output thread from the previous round before a new one is started, so
                // two threads never dequeue from codecs at once.
                closeOutput();

                // Cleared after the join; set, it would make the new thread exit at once.
                outputEos = false;
                outputThread = new Thread(outputLoop);
                outputThread.setName("CodecOutput");
                outputThread.start();

                try {
                    // Only the first six buffers of each round are traced.
                    long count = 0;
                    do {
                        // Waits up to one second for a free input buffer, so the loop below can
                        // notice an output thread that has ended and stopped freeing buffers.
                        int index = codec.dequeueInputBuffer(1000000);
                        if (index >= 0) {
                            ByteBuffer buffer;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                buffer = codec.getInputBuffer(index);
                            } else {
                                buffer = codec.getInputBuffers()[index];
                            }

                            // Per the data source contract, null or end of stream ends decoding,
                            // and a format-changed flag restarts with a new format.
                            VideoBufferInfo inputBufferInfo = pollBuffer(buffer);
                            if (++count <= 6 && inputBufferInfo != null) {
                                logger4.trace("0x{} count:{} index:{} flags:{} offset:{} size:{} pts:{} uptime:{}",
                                        Integer.toHexString(codec.hashCode()),
                                        count, index,
                                        inputBufferInfo.flags,
                                        inputBufferInfo.offset,
                                        inputBufferInfo.size,
                                        inputBufferInfo.pts,
                                        SystemClock.uptimeMillis() * 1000
                                );
                            }

                            // Flags are bitmasks, and a positive AND means the bit is set.
                            // Example: flags with only FLAG_CODEC_CONFIG pass both checks and are
                            // queued with BUFFER_FLAG_CODEC_CONFIG. Flags with FLAG_FORMAT_CHANGED
                            // fall through to the end-of-stream queue below, with ended left
                            // false.
                            if (inputBufferInfo != null && (inputBufferInfo.flags & Decoder.FLAG_END_OF_STREAM) <= 0) {
                                if ((inputBufferInfo.flags & FLAG_FORMAT_CHANGED) <= 0) {
                                    int config = (inputBufferInfo.flags & Decoder.FLAG_CODEC_CONFIG) > 0 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0;
                                    codec.queueInputBuffer(index,
                                            inputBufferInfo.offset, inputBufferInfo.size, 0, config
                                    );
                                    // In a do-while, continue jumps to the condition, so an output
                                    // thread that has died also stops the feeding.
                                    continue;
                                }
                                logger4.info("CodecInput video stream format changed");
                            } else {
                                logger4.info("CodecInput Buffer empty and quit");
                                ended = true;
                            }

                            // End of stream and a format change both send an empty end-of-stream
                            // buffer. The output thread drains the remaining frames and exits when
                            // it sees that flag.
                            codec.queueInputBuffer(
                                    index,
                                    0,
                                    0,
                                    0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM
                            );
                            logger4.info("CodecInput Quit from input loop");
                            break;
                        }
                        // no input buffer is available, keep looping while the output is drained
                    } while (outputThread.isAlive());

                    // The output thread is joined before stop and release so it never calls into a
                    // released codec. Unless the decoder fell back or the input ended, the outer
                    // loop then asks for the next format.
                    closeOutput();
                    // Reached after the output thread has ended.
                    codec.stop();
                    codec.release();
                    codec = null;
                    if (fellBack || ended) break;
                } catch (Exception e) {
                    // After a failure the output thread is joined first. A failing stop is only
                    // logged so that release still runs.
                    logger4.warn("CodecInput Failed to handle input\n", e);
                    closeOutput();
                    if (codec != null) {
                        try {
                            codec.stop();
                        } catch (Exception stopError) {
                            logger4.warn("CodecInput Failed to stop the codec\n", stopError);
                        }
                        codec.release();
                        codec = null;
                    }
                    // Without a fallback, the outer loop asks for another format and builds a
                    // fresh codec.
                    if (fellBack) break;
                }
            }
            logger4.info("CodecInput-");
        }
    };

    /**
     * Names of decoders replaced by the software decoder.
     */
    private static class CodecBlacklist {
        private static final String[] blacklist = {
                "ARC.h264.decode"
        };

        static boolean isBlacklisted(final String codecName) {
            if (!TextUtils.isEmpty(codecName)) {
                for (String s : blacklist) {
                    if (s.equalsIgnoreCase(codecName)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Runs on the CodecOutput thread for one codec. It ends on the end-of-stream flag, on
     * outputEos, on an unexpected index or on an exception.
     */
    private final Runnable outputLoop = new Runnable() {
        @Override
        public void run() {
            logger4.info("CodecOutput+");
            try {
                long count = 0;
                MediaCodec.BufferInfo bufInfo = new MediaCodec.BufferInfo();
                while (!outputEos) {
                    // Waits up to one second, so outputEos is checked at least about once a second
                    // while the codec is idle.
                    int index = codec.dequeueOutputBuffer(bufInfo, 1000000);
                    if (index >= 0) {
                        if (++count <= 6) {
                            logger4.trace("0x{} count:{} index:{} flags:{} offset:{} size:{} pts:{} uptime:{}",
                                    Integer.toHexString(codec.hashCode()),
                                    count,
                                    index,
                                    bufInfo.flags,
                                    bufInfo.offset,
                                    bufInfo.size,
                                    bufInfo.presentationTimeUs,
                                    SystemClock.uptimeMillis() * 1000);
                        }
                        if ((bufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                            logger4.info("CodecOutput EOS received, exit output loop");
                            // The end-of-stream buffer is given back without rendering.
                            codec.releaseOutputBuffer(index, false);
                            break;
                        }

                        ByteBuffer outBuf;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            outBuf = codec.getOutputBuffer(index);
                        } else {
                            outBuf = codec.getOutputBuffers()[index];
                        }

                        VideoBufferInfo bufferInfo = new VideoBufferInfo(bufInfo.flags, bufInfo.offset, bufInfo.size, bufInfo.presentationTimeUs);
                        // Called before releaseOutputBuffer, while the buffer's contents are still
                        // valid, so a listener must copy what it needs during the call.
                        notifyBuffer(bufferInfo, outBuf);

                        // With render set to true, a codec configured with a surface draws this
                        // buffer to it.
                        codec.releaseOutputBuffer(index, true);
                    } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // Buffers are fetched per index, either directly or through a fresh
                        // getOutputBuffers call, so there is nothing to refresh here.
                        logger4.trace("INFO_OUTPUT_BUFFERS_CHANGED");
                    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        try {
                            // The reported size comes from the format read at start, not the new
                            // one. A mismatch is only logged with its ratios: an input of 1920 x
                            // 1080 against an output of 1280 x 720 gives wRatio 1.5 and hRatio
                            // 1.5.
                            Point input_size = computeCropSize(outputFormat);

                            logger4.trace("INFO_OUTPUT_FORMAT_CHANGED, input fmt:{}, crop size:{}", outputFormat, input_size);

                            MediaFormat cur_fmt = codec.getOutputFormat();
                            Point output_size = computeCropSize(cur_fmt);
                            logger4.trace("INFO_OUTPUT_FORMAT_CHANGED, output fmt:{}, crop size:{}", cur_fmt, output_size);
                            if (!output_size.equals(input_size)) {
                                float wRatio = (float) input_size.x / output_size.x;
                                float hRatio = (float) input_size.y / output_size.y;
                                logger4.warn("INFO_OUTPUT_FORMAT_CHANGED, input size:{}, output size:{}, wRatio:{}, hRatio:{}", input_size, output_size, wRatio, hRatio);
                            }
                            // Rotation is passed as -1 with the cropped size.
                            notifyFormat(new VideoFormat(input_size.x, input_size.y, -1));
                        } catch (IllegalStateException e) {
                            logger4.warn("CodecOutput Failed to get output format\n", e);
                        }
                    } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // ignore, poll again
                    } else {
                        // Any other negative code ends the loop without a fallback.
                        logger4.error("CodecOutput Unexpected index:" + index);
                        break;
                    }
                }
            } catch (IllegalStateException | IllegalArgumentException e) {
                logger4.warn("CodecOutput runnable Failed to handle output, exception:\n", e);
                // An interrupted thread, as after closeOutput's interrupt, does not trigger a
                // fallback.
                if (!outputThread.isInterrupted()) {
                    fallbackToFfmpeg(e.toString());
                }
            } catch (Exception e) {
                // Other exceptions end the thread without a fallback.
                logger4.error("CodecOutput runnable Failed to handle output, Unexpected exception:\n", e);
            }
            logger4.info("CodecOutput-");
        }
    };

    /**
     * Called from the input thread for setup failures and from the output thread for codec errors.
     */
    private void fallbackToFfmpeg(String reason) {
        logger4.warn("MediaCodec try to fallback to FFmpeg due to exception:{}", reason);
        fellBack = true;
        if (null != fallbackListener) {
            fallbackListener.onMessage(null);
        }
    }

    /**
     * Crop edges are inclusive, hence the +1: crop-left 0 and crop-right 1919 give a width of
     * 1920. Without both crop keys for an axis, the plain width or height is used. A null format
     * gives null.
     */
    private static Point computeCropSize(MediaFormat format) {
        if (null == format) return null;
        int format_width = format.getInteger(MediaFormat.KEY_WIDTH);
        int format_height = format.getInteger(MediaFormat.KEY_HEIGHT);

        int crop_width = (format.containsKey(MediaFormat.KEY_CROP_LEFT) && format.containsKey(MediaFormat.KEY_CROP_RIGHT)) ?
                format.getInteger(MediaFormat.KEY_CROP_RIGHT) + 1 - format.getInteger(MediaFormat.KEY_CROP_LEFT) :
                format_width;

        int crop_height = (format.containsKey(MediaFormat.KEY_CROP_TOP) && format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) ?
                format.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1 - format.getInteger(MediaFormat.KEY_CROP_TOP) :
                format_height;

        return new Point(crop_width, crop_height);
    }
}
