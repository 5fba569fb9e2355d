/*
 * Draws an opaque circle icon in the shape's color, using whatever style the passed paint already
 * holds.
 */
package com.galsario.remote.whiteboard.model;

import android.graphics.Canvas;
import android.graphics.Paint;

public class FilledCircleShape extends Shape {
	@Override
	public void drawShape(Canvas document, Paint canvasPaint, int iconSize, int padding) {
		// Width 5 maps to 40, radius 20; iconSize 60 and padding 50 put the centre at (30,25), so
		// the radius is min(25,20)=20.
		int backRadius = widthFor(this.strokeWidth) / 2;
		int rgb = colorFor(this.color);
		canvasPaint.setColor(rgb);
		int cx = iconSize / 2, cy = padding / 2;
		document.drawCircle(cx, cy, Math.min((float) Math.min(cx, cy), (float) backRadius), canvasPaint);
	}

	@Override
	public int widthFor(int w) {
		return (w * 2) + 30;
	}

	@Override
	public int colorFor(int color) {
		return color | 0xff000000;
	}
}
