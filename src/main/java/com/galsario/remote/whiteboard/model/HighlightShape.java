/*
 * Pen that keeps PenShape's drawing and width but makes its color translucent.
 */
package com.galsario.remote.whiteboard.model;

import android.graphics.Paint;

public class HighlightShape extends PenShape {

	public HighlightShape() {
		super();
	}
	
	@Override
	public void applyStyle(Paint paint) {
		super.applyStyle(paint);
	}
	
	@Override
	public int widthFor(int w) {
		return super.widthFor(w);
	}
	
	@Override
	public int colorFor(int mColor) {
		// RGB is kept and alpha set to 0x60, so 0xff3366cc becomes 0x603366cc.
		return (mColor & 0xffffff) | 0x60000000;
	}
}
