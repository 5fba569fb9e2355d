/*
 * Tracks each axis of a touch drag between move events: its direction, its speed in pixels per
 * second and the change in that speed. A down event resets this state. applyAcceleration later
 * uses it to scale a movement distance. onTouch always returns false, so touches still reach the
 * view's other handlers.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TouchMotionDetector implements View.OnTouchListener {

	private static enum MoveDirection {
		FORWARD, BACKWARD, NOTMOVE
	}

	private static final Logger logger = LoggerFactory.getLogger("ST-View");

	private PointF lastPoint = new PointF();
	private long lastEventTime = 0;

	private float accelerationX = 0;
	private float accelerationY = 0;
	private float speedX = 0;
	private float speedY = 0;
	private MoveDirection directionX = MoveDirection.NOTMOVE;
	private MoveDirection directionY = MoveDirection.NOTMOVE;
	private boolean changedX = false;
	private boolean changedY = false;

	public TouchMotionDetector(Context context) {
		// The context argument is unused. The threshold of 0.1 px is the smallest signed move on
		// an axis that counts as FORWARD or BACKWARD.
		this.threshold = 0.1f;
	}

	private float threshold;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastPoint.set(event.getX(), event.getY());
				lastEventTime = event.getEventTime();
				speedX = speedY = accelerationX = accelerationY = 0;
				directionY = directionX = MoveDirection.NOTMOVE;
				break;

			case MotionEvent.ACTION_MOVE:
				onMove(event.getEventTime(), event.getX(), event.getY());
				break;
		}
		return false;
	}

	private float getAccelerationX() {
		return (accelerationX > 0) ? accelerationX : 0;
	}

	private float getAccelerationY() {
		return (accelerationY > 0) ? accelerationY : 0;
	}

	/**
	 * If the axis changed direction on the last move and |dx| is above 0.01, the result is exactly
	 * 1 or -1. Otherwise it is original_distance * (k * acc + 1) * dx. Acceleration is clamped at
	 * 0, so slowing down never shrinks the distance. For example, distance 2, k 0.5, acceleration
	 * 4 and dx 1 give 2 * 3 * 1 = 6.
	 */
	public float applyAcceleration(float original_distance, float k, float dx, boolean x) {
		// right after a direction change, move by a single unit
		if (x ? (changedX && (dx > 0.01 || dx < -0.01)) : (changedY && (dx > 0.01 || dx < -0.01)))
			return (dx > 0) ? 1 : -1;
		return original_distance * (k * (x ? getAccelerationX() : getAccelerationY()) + 1) * dx;
	}

	private void onMove(final long time, final float x, final float y) {
		float dx = x - lastPoint.x, dy;
		MoveDirection d;

		if (dx > threshold)
			d = MoveDirection.FORWARD;
		else if (dx < -threshold)
			d = MoveDirection.BACKWARD;
		else
			d = MoveDirection.NOTMOVE;
		// The flag is set on any change of direction, including a start from or a stop to NOTMOVE.
		changedX = d == directionX ? false : true;
		directionX = d;
		dx = Math.abs(dx);

		dy = y - lastPoint.y;
		if (dy > threshold)
			d = MoveDirection.FORWARD;
		else if (dy < -threshold)
			d = MoveDirection.BACKWARD;
		else
			d = MoveDirection.NOTMOVE;
		changedY = d == directionY ? false : true;
		directionY = d;
		dy = Math.abs(dy);

		long dt = time - lastEventTime;
		// Event times are in milliseconds. A zero gap is treated as 1 ms to avoid dividing by
		// zero. Example: moving 5 px in 10 ms gives t = 0.01 s and a speed of 500 px/s. If the
		// previous speed was 300, acceleration becomes (500 - 300) / 1000 = 0.2.
		float t = (dt == 0 ? 1 : dt) / 1000.0f, vx, vy;
		vx = dx / t;
		vy = dy / t;
		accelerationX = (vx - speedX) / 1000;
		accelerationY = (vy - speedY) / 1000;

		speedX = vx;
		speedY = vy;
		lastEventTime = time;
		lastPoint.set(x, y);
	}
}
