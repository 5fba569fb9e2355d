/*
 * Draws grid lines across its bounds in one colour: vertical lines every cellWidth pixels from the
 * left edge, and horizontal lines every cellHeight pixels from the top.
 */
package com.galsario.remote.xpad.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class GridDrawable extends Drawable {
    private final Paint paint = new Paint();
    private final int cellWidth;
    private final int cellHeight;

    public GridDrawable(int color, int cellWidth, int cellHeight) {
        paint.setColor(color);
        paint.setAntiAlias(true);
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int x, y;

        // Lines start at the left and top edges and stop before the right and bottom ones. Bounds
        // 100 px wide with cellWidth 25 get lines at offsets 0, 25, 50 and 75 only.
        for (x = bounds.left; x < bounds.right; x += cellWidth) {
            canvas.drawLine(x, bounds.top, x, bounds.bottom, paint);
        }

        for (y = bounds.top; y < bounds.bottom; y += cellHeight) {
            canvas.drawLine(bounds.left, y, bounds.right, y, paint);
        }
    }

    /**
     * Alpha and colour filters are not applied; the lines always use the colour passed to the
     * constructor.
     */
    @Override
    public void setAlpha(int alpha) {
        // no-op
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // no-op
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only thin lines are painted and the rest of the bounds
        // stays uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
