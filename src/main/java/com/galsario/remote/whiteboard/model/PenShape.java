/*
 * Freehand pen. handleTouch turns a down, move, up sequence into a Path of smoothed quadratic
 * segments. On up it stores that path with a copy of the paint as a committed stroke. The path
 * field holds the stroke in progress for drawPreview, while drawCommitted repaints the stored
 * strokes. lastX and lastY carry the last accepted point between calls.
 */
package com.galsario.remote.whiteboard.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class PenShape extends Shape {

    protected List<PathStroke> strokes = new ArrayList<PathStroke>();
    /**
     * Null until the first down; after an up it still points to the committed path until the next
     * down replaces it.
     */
    protected Path path;
    protected float lastX, lastY;

	public PenShape() {
	}

    private RectF updateBounds(PointF point) {
        PointF topLeft = new PointF(lastX, lastY);
        PointF rightBottom = new PointF(lastX, lastY);
        topLeft = minPoint(topLeft, point);
        rightBottom = maxPoint(rightBottom, point);
        return new RectF(topLeft.x, topLeft.y, rightBottom.x, rightBottom.y);
    }

    /**
     * Joins the up point with a straight line, which reaches the real end because move handling
     * stops each segment at a midpoint.
     */
    protected RectF addPoint(float x, float y) {
        if (null == path) {
            return null;
        }
        path.lineTo(x, y);
        updateBounds(new PointF(x, y));
        return null;
    }

    protected RectF continueStroke(MotionEvent event) {
        if (null == path) {
            return null;
        }
        // Samples within 4 pixels of the last accepted point on both axes are skipped, which drops
        // jitter.
        final float Threshold = 4;
        List<PointF> points = new ArrayList<PointF>();
        for (int i = 0; i < event.getHistorySize(); i++) {
            points.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
        }
        points.add(new PointF(event.getX(), event.getY()));

        PointF topLeft = new PointF(lastX, lastY);
        PointF rightBottom = new PointF(lastX, lastY);
        for (PointF p : points) {
            final float x = p.x;
            final float y = p.y;
            final float dx = Math.abs(x - lastX);
            final float dy = Math.abs(y - lastY);
            if (dx >= Threshold || dy >= Threshold) {

                // The last point is the control point and the midpoint is the end. From (10,10),
                // the sample (12,13) is skipped, while (20,10) adds quadTo(10,10,15,10) and moves
                // the last point to (20,10).
                PointF c = new PointF((lastX + x) / 2, (lastY + y) / 2);
                path.quadTo(lastX, lastY, c.x, c.y);

                lastX = x;
                lastY = y;
                topLeft = minPoint(topLeft, c);
                rightBottom = maxPoint(rightBottom, c);
            }
        }

        return new RectF(topLeft.x, topLeft.y, rightBottom.x, rightBottom.y);
    }

    protected RectF startStroke(float x, float y) {
        path = new Path();
        final float margin = 0.1f;
        path.reset();
        // Starting 0.1 pixel up and to the left gives the path a short segment, so a tap with no
        // move still has something to draw.
        path.moveTo(x - margin, y - margin);
        path.lineTo(x, y);

        lastX = x;
        lastY = y;

        return new RectF(x - margin, y - margin, x, y);
    }

    @Override
    public RectF handleTouch(Canvas document, Paint canvasPaint, MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        RectF dirty = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dirty = this.startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                dirty = this.continueStroke(event);
                break;
            case MotionEvent.ACTION_UP:
                dirty = this.addPoint(x, y);
                // An up without a down commits nothing. Copying the paint keeps later changes to
                // the shared paint from restyling this stroke.
                if (null != path) {
                    strokes.add(new PathStroke(path, new Paint(canvasPaint)));
                }
                break;
            default:
                break;
        }
        return dirty;
    }

    @Override
    public void drawShape(Canvas document, Paint canvasPaint, int iconSize, int padding) {
        // Width 4 gives 3*4+2=14, so the radius is 7 unless a centre coordinate is smaller.
        int backRadius = widthFor(this.strokeWidth);
        int rgb = colorFor(this.color);
        canvasPaint.setColor(rgb);
        int cx = iconSize / 2, cy = padding / 2;
        document.drawCircle(cx, cy, Math.min(Math.min(cx, cy), backRadius / 2f), canvasPaint);
    }

    @Override
    public void drawPreview(Canvas canvas, Paint canvasPaint) {
        if (null == canvas || null == canvasPaint) {
            return;
        }
        if (null != path) {
            canvas.drawPath(path, canvasPaint);
        }
    }

    @Override
    public void drawCommitted(Canvas document) {
        if (null == strokes) {
            return;
        }
        for (PathStroke stroke : strokes) {
            if (null != stroke.path && null != stroke.paint) {
                document.drawPath(stroke.path, stroke.paint);
            }
        }
    }

    @Override
    public void clear() {
        if (null != strokes) {
            strokes.clear();
        }
    }

    @Override
    public int widthFor(int w) {
        return (w * 3) + 2;
    }

    @Override
    public int colorFor(int color) {
        return color | 0xff000000;
    }

    public class PathStroke {
        public Path path;
        public Paint paint;

        public PathStroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }
}
