/*
 * Base for whiteboard tools. It holds color, stroke width and a dash flag, and turns them into
 * paint settings and a pen-style packet through colorFor and widthFor, which subclasses override
 * to map the stored values. Drawing, touch and clear default to doing nothing or returning null,
 * so a subclass overrides only what its tool needs.
 */
package com.galsario.remote.whiteboard.model;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.whiteboard.WBProtocol;

import java.io.Serializable;

public abstract class Shape implements Serializable {
	private static int defaultWidth = 1;
	protected int color = R.color.blue;
	protected int strokeWidth = defaultWidth;
	private float alpha = 1.0f;
	protected boolean dashed = false;

	public boolean isDashed() {
		return dashed;
	}

	public void setDashed(boolean dashed) {
		this.dashed = dashed;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int _color) {
		this.color = _color;
	}

	public void setStrokeWidth(int _width) {
		this.strokeWidth = _width;
	}

	public int getStrokeWidth() {
		return this.strokeWidth;
	}

	/**
	 * Grows the rect by half the margin on each side, clamps only left and top at zero, then
	 * truncates. For example (10.5,3,50,60) with margin 10 gives (5,0,55,65).
	 */
	public static Rect expandRect(RectF rect, float margin) {
		if (rect == null) return null;

		float l = rect.left - margin / 2f;
		float t = rect.top - margin / 2f;
		float r = rect.right + margin / 2f;
		float b = rect.bottom + margin / 2f;
		if (l < 0) l = 0;
		if (t < 0) t = 0;

		return new Rect((int)l, (int)t, (int)r, (int)b);
	}

	/**
	 * Modifies and returns p1 (maxPoint does the same), so callers pass a PointF they own.
	 */
	public static PointF minPoint(PointF p1, PointF p2) {
		p1.x = p1.x < p2.x ? p1.x : p2.x;
		p1.y = p1.y < p2.y ? p1.y : p2.y;
		return p1;
	}

	public static PointF maxPoint(PointF p1, PointF p2) {
		p1.x = p1.x > p2.x ? p1.x : p2.x;
		p1.y = p1.y > p2.y ? p1.y : p2.y;
		return p1;
	}

	public void applyStyle(Paint paint) {
		if (paint != null) {
			paint.setColor(colorFor(color));
			paint.setStrokeWidth(widthFor(strokeWidth));
			if (dashed) {
				paint.setPathEffect(new DashPathEffect(new float[]{2f, 4f}, 0));
			} else {
				// Cleared so a dash set for an earlier shape doesn't carry over on a reused paint.
				paint.setPathEffect(null);
			}
		}
	}

	public abstract void drawShape(Canvas canvas, Paint paint, int width, int height);

    public void drawCommitted(Canvas document) {
    }

    public void drawPreview(Canvas canvas, Paint paint) {
    }

    public WBProtocol.PenStyleCmd toPacket() {
        WBProtocol.PenStyleCmd style = new WBProtocol.PenStyleCmd();
        style.subType = 0;
        style.spacing = 0;
        // The mapped width is cast to short, and the four bytes from intToBytes are stored in
        // reverse order.
        style.size = (short)widthFor(getStrokeWidth());

        byte[] rgb = ByteUtils.intToBytes(colorFor(getColor()));
        style.color[0] = rgb[3];
        style.color[1] = rgb[2];
        style.color[2] = rgb[1];
        style.color[3] = rgb[0];

        return style;
    }

    public RectF handleTouch(Canvas document, Paint canvasPaint, MotionEvent event) {
		return null;
	}

	public void clear() {
	}

	public int widthFor(int w) {
		return w;
	}

	public int colorFor(int color) {
		return color;
	}
}
