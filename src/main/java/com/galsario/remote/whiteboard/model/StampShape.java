/*
 * Stamp tool that hands drawing to its ShapeType and picks its width and color mapping by type.
 */
package com.galsario.remote.whiteboard.model;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.galsario.remote.whiteboard.menu.ShapeType;

public class StampShape extends Shape {
	private ShapeType type;

	public StampShape(ShapeType type) {
		super();
		this.type = type;
	}

	public ShapeType getStampType() {
		return type;
	}

	@Override
	public void drawShape(Canvas document, Paint canvasPaint, int iconSize, int padding) {
		this.type.draw(document, canvasPaint, this, iconSize, padding);
	}

	@Override
	public int widthFor(int w) {
		// ICON maps width 3 to 26 and any color to one fixed opaque value. Other types use w+1 and
		// force full opacity. A null type makes both switches throw.
		switch (this.type) {
			case ICON:
				return (int)((w * 2f) + 20f);
			default:
				return w + 1;
		}
	}

	@Override
	public int colorFor(int color) {
		switch (this.type) {
			case ICON:
				return 0xFF010101;
			default:
				return color | 0xff000000;
		}
	}
}
