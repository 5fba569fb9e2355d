/*
 * Decodes video in native code on a worker thread, built on the Decoder base. The constructor
 * creates a native handle, and setMode opens the input and starts one worker running pollTask.
 * That task reads the format and buffers from the input, passes each buffer to nativeProcess and
 * reports the resulting formats and frames to the output. close closes the input, waits for the
 * worker to finish and releases the handle; the next setMode creates a new handle and reattaches
 * the stored surface. Surface changes reach the native side whenever a handle exists.
 */
package com.galsario.video;

import android.view.Surface;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecoderImplFFmpeg extends Decoder {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    static {
        System.loadLibrary("avutil");
        System.loadLibrary("avcodec");
        System.loadLibrary("swscale");
        System.loadLibrary("video");
    }

    private Thread workerThread;
    private long nativeHandle;
    private int openFlags = 0;
    /**
     * Kept so that a surface can be reattached with the same type after the handle is recreated.
     */
    private int attachedSurfaceType = 0;

    /**
     * Each outer pass is one native open/close session for one format. The inner loop ends on a
     * null buffer, end of stream or a format change, and a format change reopens with the new
     * format. The thread exits after a null buffer or end of stream, or when getFormat returns
     * null.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            logger.info("+ start polling raw data for FFmpeg");
            boolean ended = false;
            do {
                final VideoFormat newFormat = getFormat();
                if (newFormat == null) {
                    logger.warn("exit for format invalid");
                    break;
                }

                logger.debug("width:{} height:{} rotate:{}", newFormat.width, newFormat.height, newFormat.rotate);
                // nativeOpen returns the byte size for the raw buffer, which is allocated direct
                // so native code can reach its memory; the mode is passed as its ordinal, e.g. 1
                // for BUFFER.
                ByteBuffer rawBuffer = ByteBuffer.allocateDirect(nativeOpen(nativeHandle, newFormat.width, newFormat.height,
                        getMode().ordinal(), openFlags));

                do {
                    final VideoBufferInfo info = pollBuffer(rawBuffer);
                    if (info == null || (info.flags & FLAG_END_OF_STREAM) > 0) {
                        logger.warn("exit for buffer invalid");
                        ended = true;
                        break;
                    }

                    if ((info.flags & FLAG_FORMAT_CHANGED) > 0) {
                        logger.warn("video format changed");
                        break;
                    }

                    // A fresh format is made for each buffer and stays invalid unless
                    // nativeProcess fills in width and height; notifyFormat drops repeats.
                    final VideoFormat format = new VideoFormat();
                    final ByteBuffer frame = nativeProcess(nativeHandle, info, format, rawBuffer);

                    if (format.isValid()) {
                        notifyFormat(format);
                    }

                    // A null frame is skipped without notifying the output.
                    if (frame != null) {
                        notifyBuffer(info, frame);
                    }
                } while (true);

                // Closed before the outer loop repeats, so each reopen starts a new native
                // session.
                nativeClose(nativeHandle);

            } while (!ended);
            logger.info("-");
        }
    };

    public DecoderImplFFmpeg() {
        logger.trace("");
        nativeHandle = nativeCreate();
    }

    /**
     * Not an override of the base's private updateMode; super.setMode opens the input before any
     * thread is started.
     */
    public synchronized DecoderImplFFmpeg updateMode(Mode mode) {
        super.setMode(mode);

        logger.trace("mode:{}", mode);

        // Set only while still 0, so once a BUFFER start sets it, the value carries into later
        // sessions.
        if (openFlags == 0) {
            if (Mode.BUFFER == mode) {
                // native open flag used in buffer mode
                openFlags = 4;
            }
        }

        // At most one worker runs at a time; after stop the handle is 0, so a new one is created
        // and any stored surface is reattached.
        if(workerThread == null) {
            if (nativeHandle == 0) {
                nativeHandle = nativeCreate();
                if (getSurface() != null) {
                    nativeAttachSurface(nativeHandle, getSurface(), attachedSurfaceType);
                }
            }
            workerThread = new Thread(pollTask);
            workerThread.setName("Codec");
            workerThread.start();
        }
        return this;
    }

    public synchronized DecoderImplFFmpeg stop() {
        super.close();
        logger.trace("");

        try {
            if (workerThread != null) {
                // This blocks until the poll loop exits, which happens when the input ends the
                // stream or getFormat returns null after the input is closed.
                workerThread.join();
                // Cleared so that the next setMode creates a fresh handle and thread.
                workerThread = null;
                nativeRelease(nativeHandle);
                nativeHandle = 0;
            }
        } catch (InterruptedException e) {
            logger.warn("Failed to join worker", e);
        }

        return this;
    }

    public synchronized Decoder attachSurface(Surface surface, int surfaceType) {
        logger.trace("surface:{} format:{}", surface, surfaceType);
        attachedSurfaceType = surfaceType;

        if (nativeHandle != 0) {
            if (surface != null) {
                nativeAttachSurface(nativeHandle, surface, surfaceType);
            } else {
                // The detach uses the surface still stored in the base, which is replaced only by
                // the super.setSurface call below.
                nativeDetachSurface(nativeHandle, getSurface());
            }
        }

        return super.setSurface(surface);
    }

    @Override
    public Decoder setMode(Mode mode) {
        return updateMode(mode);
    }

    @Override
    public Decoder close() {
        return stop();
    }

    @Override
    public Decoder setSurface(Surface surface) {
        // Plain setSurface uses surface type 0.
        return attachSurface(surface, 0);
    }

    private native long nativeCreate();

    private native void nativeAttachSurface(long handle, Surface surface, int surfaceType);

    private native void nativeDetachSurface(long handle, Surface surface);

    private native int nativeOpen(long handle, int width, int height, int mode, int openFlags);

    private native ByteBuffer nativeProcess(long handle, VideoBufferInfo info, VideoFormat format, ByteBuffer rawBuffer);

    private native void nativeClose(long handle);

    private native void nativeRelease(long handle);
}
