/*
 * Names the five shape kinds and draws a small sample of each, centred on a canvas of the given
 * width and height. Each constant's draw delegates to one private helper. Every helper first calls
 * applyPaint to copy the StampShape's colour, stroke width and dash flag onto the paint, then
 * scales its figure to the canvas. Each constant also carries a drawable and a size that any
 * caller can set, and these are shared by everything that uses that constant.
 */
package com.galsario.remote.whiteboard.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galsario.remote.whiteboard.model.StampShape;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ShapeType {
    OVAL {
        @Override
        public void draw(Canvas canvas, Paint paint, StampShape shape, int width, int height) {
            super.drawOval(canvas, paint, shape, width, height);
        }
    }, RECT {
        @Override
        public void draw(Canvas canvas, Paint paint, StampShape shape, int width, int height) {
            super.drawRect(canvas, paint, shape, width, height);
        }
    }, LINE {
        @Override
        public void draw(Canvas canvas, Paint paint, StampShape shape, int width, int height) {
            super.drawLine(canvas, paint, shape, width, height);
        }
    }, ARROW {
        @Override
        public void draw(Canvas canvas, Paint paint, StampShape shape, int width, int height) {
            super.drawArrow(canvas, paint, shape, width, height);
        }
    }, ICON {
        @Override
        public void draw(Canvas canvas, Paint paint, StampShape shape, int width, int height) {
            super.drawIcon(canvas, paint, shape, width, height);
        }
    };

    private static final Logger LOGGER = LoggerFactory.getLogger("ST-WB");
    /**
     * Dashes of 5 on and 5 off, starting one unit into the pattern, applied only when the shape is
     * dashed.
     */
    private static final PathEffect DASH_EFFECT = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);

    private Drawable drawable;
    private int size;

    public abstract void draw(Canvas canvas, Paint paint, StampShape stampShape, int width, int height);

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    private void drawOval(Canvas canvas, Paint paint, StampShape shape, int width, int height) {
        applyPaint(paint, shape);

        // Integer division keeps the circle inside the smaller side: for example, 300 by 150 gives
        // radius 50 centred at (150, 75).
        int radius = Math.min(width / 3, height / 3);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(width / 2, height / 2, radius, paint);
    }

    private void drawRect(Canvas canvas, Paint paint, StampShape shape, int width, int height) {
        applyPaint(paint, shape);

        // Uses the middle half of each side: for example, 200 by 100 gives the rectangle from (50,
        // 25) to (150, 75), drawn as an outline because applyPaint sets STROKE.
        float left = width * .25f;
        float right = width * .75f;
        float top = height * .25f;
        float bottom = height * .75f;
        canvas.drawRect(left, top, right, bottom, paint);
    }

    private void drawLine(Canvas canvas, Paint paint, StampShape shape, int width, int height) {
        applyPaint(paint, shape);

        // A diagonal from upper right to lower left, with the same endpoints as the arrow shaft.
        float startX = width * .75f;
        float startY = height * .25f;
        float stopX = width * .25f;
        float stopY = height * .75f;
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    private void drawArrow(Canvas canvas, Paint paint, StampShape shape, int width, int height) {
        applyPaint(paint, shape);

        float startX = width * .75f;
        float startY = height * .25f;
        float stopX = width * .25f;
        float stopY = height * .75f;
        canvas.drawLine(startX, startY, stopX, stopY, paint);

        // d is about 0.354, so with a stroke width of 10 the head offsets h and v are 20 times
        // 0.354, about 7.1, and they grow with the stroke.
        float d = (float) (Math.sqrt(2) * .25);
        float h = (paint.getStrokeWidth() + 10) * d;
        float v = (paint.getStrokeWidth() + 10) * d;

        // filled arrow head at the upper-right end of the line
        paint.setStrokeWidth(1);
        // The stroke width is read for h and v before it is set to 1, and the dash effect is
        // cleared so the head fills solid. These changes stay on the paint afterwards, which is
        // why every helper starts with applyPaint.
        Path path = new Path();
        float top = startY - v;
        path.moveTo(startX - h - 1, 2 + top);
        float right = startX + h;
        path.lineTo(18 * d + right, top - d * 27);
        path.lineTo(right + 1, startY + v);
        path.close();

        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    private void drawIcon(Canvas canvas, Paint paint, StampShape shape, int width, int height) {
        applyPaint(paint, shape);

        // The cast throws ClassCastException for a drawable that is not a BitmapDrawable. A null
        // drawable draws nothing, although the paint has already been set.
        BitmapDrawable drawable = (BitmapDrawable) shape.getStampType().getDrawable();
        if (drawable == null) {
            return;
        }

        Bitmap bitmap = drawable.getBitmap();
        // The bitmap is scaled to a square whose side is the stroke width, which must truncate to
        // at least 1 because createScaledBitmap rejects zero sizes. For example, a width of 40 on
        // a 200 by 100 canvas draws at (80, 30).
        int w = (int) paint.getStrokeWidth();
        int h = (int) paint.getStrokeWidth();
        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
        canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) * .5f, (height - bitmap.getHeight()) * .5f, paint);
    }

    private void applyPaint(Paint paint, StampShape shape) {
        paint.setStyle(Paint.Style.STROKE);
        // Colour and width both pass through the shape's colorFor and widthFor before they reach
        // the paint.
        paint.setColor(shape.colorFor(shape.getColor()));
        paint.setStrokeWidth(shape.widthFor(shape.getStrokeWidth()));
        if (shape.isDashed()) {
            paint.setPathEffect(DASH_EFFECT);
        } else {
            paint.setPathEffect(null);
        }
    }
}
