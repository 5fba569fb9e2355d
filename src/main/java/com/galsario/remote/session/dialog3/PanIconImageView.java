/*
 * A floating icon that turns touch gestures into panning on a ZoomController. A drag pans by the
 * finger's movement, and a fast release starts a decelerating fling of further pan steps. Holding
 * for one second without a large step switches to long-press mode, in which moves reposition the
 * icon inside the surface size given by setSurfaceSize. In that mode its position is also saved to
 * shared preferences as a ratio of that size. Every ACTION_UP resets the icon image, long-press
 * mode and focus. setZoomControl must run before panning starts, since the pan paths call it with
 * no null check.
 */
package com.galsario.remote.session.dialog3;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.galsario.remote.AppEnvironment;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.PrefsUtils;
import com.galsario.zoom.ZoomController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanIconImageView extends AppCompatImageView implements View.OnTouchListener {
	private final Logger logger = LoggerFactory.getLogger("ST-PanIconImageView");

	private ZoomController zoomControl;
	private Activity activity;
	/**
	 * Distance from the finger's raw position to the icon's margins at ACTION_DOWN, so a
	 * long-press drag moves the icon without jumping it under the finger.
	 */
	private int offsetX, offsetY;
	/**
	 * View-local coordinates of the previous event; pan deltas are measured against lastX and
	 * lastY.
	 */
	private float lastX = 0, lastY = 0, touchX = 0, touchY = 0;

	private Runnable longPressRunnable;
	private SharedPreferences prefs;
	private boolean shouldShow = false, longPressed = false;
	private float leftMarginToWidthRatio, topMarginToHeightRatio;

	private int cutOutHeight = 0;
	private boolean cutOutDevice = false;

	/**
	 * Animator value at the previous fling frame, used to turn the cumulative 0 to 100 value into
	 * per-frame increments.
	 */
	private float lastRandomValue = 0;

	private VelocityTracker velocityTracker;
	/**
	 * Fling thresholds in pixels per second, scaled for the display by ViewConfiguration.
	 */
	private int minFlingVelocity, maxFlingVelocity;
	private Context context;

	/**
	 * Bounds for a long-press drag; both the clamping and the stored ratios use them, so set them
	 * before the icon is moved.
	 */
	private int surfaceWidth = 0, surfaceHeight = 0;
	private ValueAnimator animator;

	public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
		this.surfaceWidth = surfaceWidth;
		this.surfaceHeight = surfaceHeight;
	}

	public int getSurfaceWidth() {
		return surfaceWidth;
	}

	public int getSurfaceHeight() {
		return surfaceHeight;
	}
	/**
	 * The context is cast to Activity and its application context to AppEnvironment, so both must
	 * have those types. The animator runs from 0 to 100 over 500 ms with deceleration, and fling
	 * maps its steps onto pan deltas.
	 */
	public PanIconImageView(Context context) {
		super(context);
		this.context = context;
		this.activity=(Activity)context;
		prefs = PrefsUtils.getSharedPreferences(
				this.context,
				((AppEnvironment) context.getApplicationContext()).getPreferenceScope());
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		animator = ValueAnimator.ofFloat(0, 100f).setDuration(500);
		animator.setInterpolator(new DecelerateInterpolator());
		initialize();
	}

	public void initialize() {
		setImageResource(R.drawable.screen_pan_release_icon);
		setOnTouchListener(this);
		setOnFocusChangeListener(focusListener);
		setFocusable(true);
		setFocusableInTouchMode(true);

		// Posted with a 1000 ms delay at ACTION_DOWN and removed on ACTION_UP or on a move step
		// above the pan threshold, so it fires only if no single step in that second exceeds 5 px.
		longPressRunnable = new Runnable() {
			@Override
			public void run() {
				setImageResource(R.drawable.screen_pan_drag_icon);
				setIsLongPress(true);
			}
		};

	}

	/**
	 * ACTION_DOWN requests focus and ACTION_UP clears it, so the focus icon shows only while a
	 * finger is down.
	 */
	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			setImageResource(hasFocus ? R.drawable.screen_pan_focus_icon: R.drawable.screen_pan_release_icon);
		}
	};

	private float getLastRandomValue() {
		return lastRandomValue;
	}

	private void setLastRandomValue(float lastRandomValue) {
		this.lastRandomValue = lastRandomValue;
	}

	public int getCutOutHeight() {
		return cutOutHeight;
	}

	public void setCutOutHeight(int cutOutHeight) {
		this.cutOutHeight = cutOutHeight;
	}
	public void setIsCutOutDevice(boolean cutOutDevice){
		this.cutOutDevice = cutOutDevice;
	}

	private boolean isLongPressed() {
		return longPressed;
	}

	private void setIsLongPress(boolean value) {
		longPressed = value;
	}

	public void setZoomControl(ZoomController zoom) {
		zoomControl = zoom;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Raw screen coordinates position the icon through its margins, while the view-local getX
		// and getY drive the pan deltas.
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The parent must lay the icon out with RelativeLayout params, as the cast
				// requires.
				final RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
				offsetX = rawX - lParams.leftMargin;
				offsetY = rawY - lParams.topMargin;
				postDelayed(longPressRunnable, 1000);
				requestFocus();
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				touchX = event.getX();
				touchY = event.getY();
				if (isLongPressed()) {
					final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
					final int width = getSurfaceWidth();
					final int height = getSurfaceHeight();
					//set min limit
					layoutParams.leftMargin = (rawX - offsetX >= 0 ? rawX - offsetX : 0);
					layoutParams.topMargin  = (rawY - offsetY >= 0 ? rawY - offsetY : 0);
					//set max limit
					if (layoutParams.leftMargin > width - v.getWidth())
						layoutParams.leftMargin = width - v.getWidth();
					if (layoutParams.topMargin  > height - v.getHeight())
						layoutParams.topMargin  = height - v.getHeight();

					//get AspectRatio
					setLeftMarginToWidthRatio((float) (layoutParams.leftMargin) / width);
					setTopMarginToHeightRatio((float) (layoutParams.topMargin) / height);
					v.setLayoutParams(layoutParams);
				} else {
					// We need a buffer in pixel to determine if moving the screen.
					// The lower value will cause the strolling motion being too sensitive.
					float panSensitivity = 5.0f;
					// The threshold applies to each step against the previous event, not to the
					// total since ACTION_DOWN, so a very slow drag made of small steps neither
					// pans nor cancels the long press.
					if (Math.abs(touchX - lastX) > panSensitivity || Math.abs(touchY - lastY) > panSensitivity) {
						removeCallbacks(longPressRunnable);
						zoomControl.pan(touchX - lastX, touchY - lastY);
					}
				}

				// Updated even when no pan happened, which is why small steps never add up to a
				// pan.
				lastX = touchX;
				lastY = touchY;
				break;
			case MotionEvent.ACTION_UP:
				if (!isLongPressed()) {
					final VelocityTracker velocityTracker = this.velocityTracker;
					final int pointerId = event.getPointerId(0);
					// Units of 1000 give pixels per second, capped at maxFlingVelocity.
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					final float velocityY = velocityTracker.getYVelocity(pointerId);
					final float velocityX = velocityTracker.getXVelocity(pointerId);
					if (Math.abs(velocityY) > minFlingVelocity
							|| Math.abs(velocityX) > minFlingVelocity) {
						fling(velocityX, velocityY);
					}
				}
				((ImageView) v).setImageResource(R.drawable.screen_pan_release_icon);
				removeCallbacks(longPressRunnable);
				setIsLongPress(false);
				clearFocus();
				// Focus goes back to the parent so the icon stops holding it after each gesture.
				if(getParent()!=null)
					((View) getParent()).requestFocus();
				break;
		}
		return true;
	}
	/**
	 * Each animator increment pans by velocity divided by 500, and the increments from 0 to 100
	 * add up to 100, so the total pan is a fifth of the velocity. For example, 2000 px/s on X pans
	 * 400 px, front-loaded by the decelerate interpolator.
	 */
	public boolean fling(float velocityX, float velocityY){
		// A running fling is cancelled and the stored value reset, so the next run measures its
		// first delta from 0.
		if (animator.isRunning()) {
			animator.cancel();
			setLastRandomValue(0);
		}
		final float xV = velocityX * 1.0f / 500 ;
		final float yV = velocityY * 1.0f / 500 ;
		// Removes the previous fling's listener so only one listener feeds pan steps.
		animator.removeAllUpdateListeners();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Float value = (Float) valueAnimator.getAnimatedValue();
				float deltaValue = value - getLastRandomValue();
				setLastRandomValue(value);
				float tx = xV * deltaValue;
				float ty = yV * deltaValue;
				zoomControl.pan(tx,ty);
				// At the final value 100 the stored value returns to 0, ready for the next fling.
				setLastRandomValue( getLastRandomValue() == 100 ? 0 : value.floatValue());
			}
		});
		animator.start();
		return true;
	}
	public void setShouldShow(boolean shouldShow) {
		this.shouldShow = shouldShow;
	}

	public boolean isShouldShow() {
		return shouldShow;
	}

	/**
	 * Writes synchronously with commit, once per move event during a long-press drag.
	 */
	public void setLeftMarginToWidthRatio(float leftMarginToWidthRatio) {
		this.leftMarginToWidthRatio = leftMarginToWidthRatio;
		prefs.edit().putFloat("LEFT_MARGIN_TO_WIDTH_RATIO", leftMarginToWidthRatio)
				.commit();

	}

	public float getLeftMarginToWidthRatio() {
		return leftMarginToWidthRatio;
	}

	public void setTopMarginToHeightRatio(float topMarginToHeightRatio) {
		this.topMarginToHeightRatio = topMarginToHeightRatio;
		prefs.edit().putFloat("TOP_MARGIN_TO_HEIGHT_RATIO", topMarginToHeightRatio)
				.commit();
	}

	public float getTopMarginToHeightRatio() {
		return topMarginToHeightRatio;
	}

}
