/*
 * Draws decoded video frames onto a Surface through a Canvas on a thread of its own. Each decoder
 * buffer arriving in onBuffer is copied into an RGB_565 Bitmap, sized from the last reported
 * format, and the draw task is marked dirty. The draw thread waits on this renderer's monitor,
 * then clears the surface to black and draws the bitmap scaled and offset by the last transform.
 * Surface creation starts that thread, and surface destruction interrupts it and joins it. The
 * bitmap, the transform and the dirty flag are read and written only while holding this instance's
 * lock, which is also the wait and notify object.
 */
package com.galsario.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.Surface;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for transforms on the VideoRenderer, so a pan or zoom triggers a redraw even when no new
 * frame arrives.
 */
public class CanvasRenderer extends DecoderRendererBase implements VideoRenderer.TransformListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    /**
     * Fixed at construction. When true, the draw loop locks a hardware-accelerated canvas instead
     * of a software one.
     */
    private final boolean useHardwareCanvas;

    private Surface surface;
    /**
     * Set from the last format change and used both to size the bitmap and to build the
     * destination rectangle. Both are zero until the first format arrives, and at zero
     * allocateBitmap returns null.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Reused across frames while its size matches, and replaced only after the size changes.
     */
    private Bitmap bitmap;
    /**
     * Non-null from surface creation until surface destruction joins it. A second create while it
     * is running starts nothing new.
     */
    private Thread renderThread;

    /**
     * One instance is shared by the thread, by onBuffer and by setTransform; the last two cast it
     * back to DrawTask to reach markDirty and setTransform.
     */
    private Runnable drawTask = new DrawTask();

    public CanvasRenderer(VideoRenderer r) {
        super(r);
        logger.trace("");
        // Registered before any surface exists, so a transform can arrive early; it is only stored
        // until the first draw.
        r.addTransformListener(this);
        useHardwareCanvas = HardwareCanvasSupport.supportsHardwareCanvas();
    }

    /**
     * Returns the cached bitmap when its size matches. Otherwise it recycles the old one and
     * creates a new one, or returns null when either side is not positive. Example: with 1280 x
     * 720 cached, a 1920 x 1080 request recycles it and creates a new bitmap, while a 0 x 0
     * request recycles it and returns null.
     */
    private synchronized Bitmap allocateBitmap(int width, int height) {
        if (bitmap != null && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            logger.info("Buffer not large enough for Bitmap pixels, need reallocate Bitmap");
            bitmap.recycle();
            bitmap = null;
        }
        if (bitmap == null) {
            if (width > 0 & height > 0) {
                // RGB_565 stores two bytes per pixel, so a 1280 x 720 frame takes 1,843,200 bytes.
                // The decoder buffer is copied in that layout with no conversion.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                logger.info("allocate Bitmap size:{} x {}, video size:{} x {}", width, height, videoWidth, videoHeight);
            } else {
                logger.warn("allocate Bitmap size:{} x {}, width and height must be > 0", width, height);
            }
        }
        return bitmap;
    }

    @Override
    public void onFormatChanged(Decoder decoder, Decoder.VideoFormat format) {
        // The base class pushes size and rotation to the VideoRenderer; here only the width and
        // height are kept.
        super.onFormatChanged(decoder, format);

        if (videoWidth != format.width ||
                videoHeight != format.height) {
            logger.info("Video size changed, from {} x {} to {} x {}, rotate:{}", videoWidth, videoHeight, format.width, format.height, format.rotate);
            videoWidth = format.width;
            videoHeight = format.height;
        }
    }

    @Override
    public void onBuffer(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer) {
        super.onBuffer(decoder, info, buffer);

        // Shares the lock with the draw thread, so a bitmap is never drawn while it is being
        // replaced or filled.
        synchronized (this) {
            try {
                // Reallocation happens on the first frame after a size change, not in
                // onFormatChanged.
                bitmap = allocateBitmap(videoWidth, videoHeight);
                if (bitmap != null) {
                    // Fills the bitmap from the buffer as it stands; the offset and size in info
                    // are not applied.
                    bitmap.copyPixelsFromBuffer(buffer);
                } else {
                    logger.warn("CanvasRender allocateBitmap failed, video size:{}x{}",
                            videoWidth,
                            videoHeight);
                }
            } catch (IllegalArgumentException e) {
                logger.info("video size:{}x{}",
                        videoWidth,
                        videoHeight);
                logger.error("CanvasRender allocateBitmap IllegalArgumentException:\n", e);
            } catch (IllegalStateException e) {
                logger.info("video size:{}x{}, bitmap:{}x{}",
                        videoWidth,
                        videoHeight,
                        bitmap == null ? null : bitmap.getWidth(),
                        bitmap == null ? null : bitmap.getHeight()
                );
                logger.error("CanvasRender copyPixelsFromBuffer IllegalStateException:\n", e);
            } catch (Exception e) {
                // Any other failure is logged and swallowed. The task is still marked dirty
                // afterwards, so if a bitmap exists the draw thread redraws whatever it holds.
                logger.error("CanvasRender onBuffer Exception:\n", e);
            }

            ((DrawTask) drawTask).markDirty();
        }
    }

    @Override
    public void onSurfaceCreated(Surface surf) {
        super.onSurfaceCreated(surf);
        logger.trace("");
        // Stored before the thread starts, so the first draw has a target.
        surface = surf;

        if (renderThread == null) {
            renderThread = new Thread(drawTask);
            renderThread.setName("CanvasRender");
            renderThread.start();
        }
    }

    @Override
    public void onSurfaceDestroyed(Surface surf) {
        super.onSurfaceDestroyed(surf);
        logger.trace("");
        try {
            if (renderThread != null) {
                // The interrupt wakes the draw thread out of wait(), and join returns only once it
                // has ended. The Surface is therefore no longer drawn on after this callback
                // returns.
                renderThread.interrupt();
                renderThread.join();
                renderThread = null;
            }
        } catch (InterruptedException e) {
            logger.warn("Failed to join worker", e);
        }
        // Cleared only after the join, so the draw thread never sees it go null while it is
        // running.
        surface = null;
    }

    /**
     * Only the scale and offsets are used; the draw size comes from the last format. Always
     * returns true.
     */
    @Override
    public boolean setTransform(int viewWidth, int viewHeight, int videoWidth, int videoHeight, int rotation, float scale, float offsetX, float offsetY) {
        ((DrawTask) drawTask).setTransform(scale, offsetX, offsetY);
        return true;
    }

    // Hardware canvas from Marshmallow on, except on Android 10
    private static class HardwareCanvasSupport {
        /**
         * True on API 23 or later except on API 29, false otherwise.
         */
        public static boolean supportsHardwareCanvas() {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                return false;
            }
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }
    }

    /**
     * Holds the draw loop's state. Its fields are guarded by the CanvasRenderer monitor, which it
     * also uses for wait and notifyAll.
     */
    private class DrawTask implements Runnable {
        private final Paint paint;
        private final Rect destRect;
        private float offsetX;
        private float offsetY;
        private float scale;
        /**
         * Set by a new frame or by a transform change and cleared after each draw, so an unchanged
         * frame is not drawn twice.
         */
        private boolean dirty;

        public DrawTask() {
            // Bitmap filtering smooths the image when it is scaled into destRect.
            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // Reused for every draw, so no rectangle is allocated per frame.
            destRect = new android.graphics.Rect();
            offsetX = 0;
            offsetY = 0;
            scale = 1f;
            dirty = false;
        }

        void setTransform(float newScale, float newX, float newY) {
            synchronized (CanvasRenderer.this) {
                // Identical values do nothing, so repeating the same transform causes no redraw.
                if (scale != newScale || newX != offsetX || newY != offsetY) {
                    scale = newScale;
                    offsetX = newX;
                    offsetY = newY;
                    markDirty();
                }
            }
        }

        void markDirty() {
            synchronized (CanvasRenderer.this) {
                dirty = true;
                // Wakes the draw thread if it is blocked in wait(); notifyAll needs the monitor
                // held, hence the synchronized block.
                CanvasRenderer.this.notifyAll();
            }
        }

        public void run() {
            try {
                // Thread.interrupted clears the flag. An interrupt that arrives during wait()
                // throws instead and ends the loop through the catch below.
                while (!Thread.interrupted()) {
                    synchronized (CanvasRenderer.this) {
                        // Draws only when a bitmap exists and something has changed; otherwise it
                        // waits, which releases the monitor so onBuffer and setTransform can
                        // proceed.
                        if (bitmap != null && dirty) {
                            Canvas canvas;
                            try {
                                if (useHardwareCanvas) {
                                    // The whole draw holds the monitor, so onBuffer blocks until
                                    // this frame has been posted.
                                    canvas = surface.lockHardwareCanvas();
                                } else {
                                    canvas = surface.lockCanvas(null);
                                }
                            } catch (IllegalStateException | IllegalArgumentException | Surface.OutOfResourcesException e) {
                                logger.error("lockCanvas exception:\n", e);
                                canvas = null;
                            } catch (Exception e) {
                                logger.error("lockCanvas exception:\n", e);
                                canvas = null;
                            }
                            if (canvas != null) {
                                // Black fills whatever part of the surface the scaled bitmap does
                                // not cover.
                                canvas.drawColor(Color.BLACK);
                                // Scales the video size and shifts it by the offsets; the int
                                // casts truncate toward zero. Example: 1280 x 720 at scale 1.5
                                // with offset (10, -20) gives the rectangle (10, -20, 1930, 1060).
                                destRect.set((int) offsetX, (int) offsetY,
                                        (int) (videoWidth * scale + offsetX),
                                        (int) (videoHeight * scale + offsetY));
                                try {
                                    canvas.drawBitmap(bitmap, null, destRect, paint);
                                } catch (Exception e) {
                                    logger.error("drawBitmap exception:\n", e);
                                }
                                // Cleared even when drawBitmap failed, so a failed frame waits for
                                // the next change.
                                dirty = false;
                                try {
                                    surface.unlockCanvasAndPost(canvas);
                                } catch (Exception e) {
                                    logger.error("unlockCanvasAndPost exception:\n", e);
                                }
                            } else {
                                // Dirty stays true here, so the loop tries to lock again at once
                                // instead of waiting.
                                logger.error("Failed to lock canvas");
                            }
                        } else {
                            // Releases the monitor until markDirty calls notifyAll or the thread
                            // is interrupted.
                            CanvasRenderer.this.wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt from onSurfaceDestroyed is the normal way this loop ends.
                logger.warn("DrawTask exception:\n", e);

            }
        }
    }
}
