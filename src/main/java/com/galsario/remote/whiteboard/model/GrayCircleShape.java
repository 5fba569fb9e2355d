/*
 * Draws a filled, opaque circle icon sized from the stroke width and capped by the centre
 * coordinates; it is light gray unless setColor changes it.
 */
package com.galsario.remote.whiteboard.model;

import android.graphics.Canvas;
import android.graphics.Paint;

public class GrayCircleShape extends Shape {

	public GrayCircleShape() {
		this.color = 0xffcccccc;	//light gray
	}

	@Override
	public void drawShape(Canvas document, Paint canvasPaint, int iconSize, int padding) {
		int backRadius = widthFor(this.strokeWidth) / 2;
		int rgb = colorFor(this.color);
		canvasPaint.setColor(rgb);
		
		// draw circle
		canvasPaint.setStyle(Paint.Style.FILL);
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
