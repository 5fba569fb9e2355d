/*
 * Draws the remote cursor as an ImageView inside the anchor view and places it by setting layout
 * margins from the screen coordinates passed to updatePosition. show and hide fade the image in
 * and out and release its bitmap through clearImage; show loads the built-in cursor drawable each
 * time. Cursor messages from the session arrive at cursorListener, which sets the pointer offsets,
 * decodes the image on the calling thread and posts the bitmap swap to the handler. The offsets
 * are shared between message handling and positioning.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.connect.SessionEvent;
import com.galsario.zoom.ZoomController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadCursor {

    private static final Logger log = LoggerFactory.getLogger("ST-Trackpad");

    private final Context context;
    private final View anchorView;
    private TrackpadManager owner;
    private ZoomController desktop;
    private int width;
    private int height;
    private ImageView cursorImage;

    private final Handler handler = new Handler();
    /**
     * Pixels subtracted from the left and top margins; show resets them to 1 and each cursor
     * message sets them from its width and height, converted from dp.
     */
    private int offsetX = 1;
    private int offsetY = 1;

    public TrackpadCursor(Context context, View anchorView, TrackpadManager owner) {
        this.context = context;
        this.anchorView = anchorView;
        this.owner = owner;
        this.desktop = owner.getDisplayMapper();
        this.width = this.anchorView.getWidth();
        this.height = this.anchorView.getHeight();
        this.cursorImage = (ImageView) anchorView.findViewById(R.id.trackpad_cursor_image);
    }


    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the anchor's size on every call, overwriting the values from setSize, and subtracts
     * the zoom controller's padding to get the usable area.
     */
    public void updatePosition(int x, int y) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.width = anchorView.getWidth();
        this.height = anchorView.getHeight();

        int w = this.width - desktop.getPaddingRight() - desktop.getPaddingLeft();
        int h = this.height - desktop.getPaddingBottom() - desktop.getPaddingTop();

        int imgWidth = cursorImage.getWidth();
        int imgHeight = cursorImage.getHeight();

        int rightMargin = 0;
        int bottomMargin = 0;

        // Near the right edge the right margin becomes negative by the overshoot, e.g. w 1000,
        // image 40, x 980 gives a right margin of -20; no edge adjustment is made when w is 0 or
        // less.
        if (w > 0 && x >= w - imgWidth) {
            rightMargin = (w - imgWidth) - x;
        }

        if (h > 0 && y >= h - imgHeight) {
            bottomMargin = (h - imgHeight) - y;
        }
        // The offset shifts the image up and left, e.g. an offset of 24 at x 300 gives a left
        // margin of 276.
        p.setMargins(x - offsetX, y - offsetY, rightMargin, bottomMargin);
        cursorImage.setLayoutParams(p);
    }

    public void release() {
    }

    /**
     * isShown is false while the view or any ancestor is hidden; if the cursor is already visible
     * the method returns at once, keeping its current image and offsets.
     */
    public void show() {
        if (!cursorImage.isShown()) {
            clearImage(cursorImage);
        } else {
            return;
        }
        offsetX = 1;
        offsetY = 1;

        // The previous bitmap was recycled by clearImage above, so a fresh one is decoded each
        // time.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.cursor);
        BitmapDrawable ddd = new BitmapDrawable(context.getResources(), bm);
        cursorImage.setImageDrawable(ddd);

        try {
            Animation inAnim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            inAnim.setInterpolator(context, android.R.anim.decelerate_interpolator);
            cursorImage.startAnimation(inAnim);
        } catch (Exception e) {
            log.error("startAnimation error: \n", e);
        }
        cursorImage.setVisibility(View.VISIBLE);
    }

    /**
     * The fade-out starts, then the view is hidden and its bitmap recycled immediately.
     */
    public void hide() {
        if (cursorImage.isShown()) {
            Animation outAnim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            cursorImage.startAnimation(outAnim);
            cursorImage.setVisibility(View.GONE);
            clearImage(cursorImage);
        }
    }

    /**
     * Recycles the current bitmap, so that bitmap must not be drawn anywhere else afterwards; any
     * exception, such as a drawable that is not a BitmapDrawable, is ignored, and the image is
     * cleared either way.
     */
    private static void clearImage(ImageView im) {
        if (im == null) {
            return;
        }
        try {
            BitmapDrawable oldDrawable = (BitmapDrawable) im.getDrawable();
            if (oldDrawable != null) {
                oldDrawable.setCallback(null);
                oldDrawable.getBitmap().recycle();
            }
        } catch (Exception e) {
        }
        im.setImageBitmap(null);
    }

    /**
     * Example: density 2.0 turns 12 dp into 24 px.
     */
    private float dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return dp * displayMetrics.density;
    }

    /**
     * Returns null for null data or a null context, and also for a negative offset, since neither
     * decode branch runs.
     */
    private Bitmap decodeCursor(Context context, byte[] data, int offset) {
        log.trace("");
        if (data == null) {
            return null;
        }

        if (context == null)
            return null;

        int dataLen = data.length;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled set, the image is treated as default density and scaled to the device's
        // dpi, e.g. twice its size on a 320 dpi screen.
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        options.inScaled = true;

        // A positive offset decodes only the bytes after it through a stream; 0 decodes the whole
        // array.
        if (offset > 0) {
            InputStream is = new ByteArrayInputStream(data, offset, dataLen - offset);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (offset == 0) {
            bitmap = BitmapFactory.decodeByteArray(data, offset, dataLen, options);
        }

        if (bitmap == null) {
            log.info("TrackpadCursor bad cursor image data");
        }

        return bitmap;
    }

    private void setCursorBitmap(ImageView imgView, Bitmap bitmap) {
        log.trace("");
        if (imgView != null && bitmap != null) {
            clearImage(imgView);
            imgView.setImageDrawable(new BitmapDrawable(imgView.getResources(), bitmap));
        }
    }

    /**
     * Runs on whatever thread delivers session events; decoding happens there, and only the
     * ImageView update is posted to the handler.
     */
    private SessionEvent cursorListener = new SessionEvent.CursorEvent() {
        @Override
        public void onCursor(final SessionMessage.CursorMessage msg) {
            log.trace("");
            if (msg == null) {
                return;
            }
            // Offsets are set even when the image then fails to decode, so the old image is drawn
            // with the new offsets.
            TrackpadCursor.this.offsetX = (int) dpToPx(msg.width);
            TrackpadCursor.this.offsetY = (int) dpToPx(msg.height);

            final Bitmap bitmap = decodeCursor(context, msg.imageData, 0);

            if (bitmap != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCursorBitmap(cursorImage, bitmap);
                    }
                });
            }
        }
    };

    public SessionEvent getCursorListener() {
        return this.cursorListener;
    }
}
