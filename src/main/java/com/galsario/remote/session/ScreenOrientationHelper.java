/*
 * Pins an activity to the orientation the screen currently has and releases it again.
 * lockCurrentOrientation combines the configuration's portrait or landscape value with the display
 * rotation to pick the normal or reversed variant. unlockOrientation hands orientation back to the
 * system with UNSPECIFIED.
 */
package com.galsario.remote.session;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenOrientationHelper {

	private final static Logger logger = LoggerFactory.getLogger("ST-View");

	private final Activity activity;

	private final int portraitOrientation;
	private final int landscapeOrientation;
	private final int reversePortraitOrientation;
	private final int reverseLandscapeOrientation;

	public ScreenOrientationHelper(Activity activity) {
		portraitOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		landscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		// On SDK level 8 or lower the reverse fields hold the plain constants, so locking there
		// never picks a reversed orientation.
		reversePortraitOrientation = (Build.VERSION.SDK_INT > 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		reverseLandscapeOrientation = (Build.VERSION.SDK_INT > 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.activity = activity;
	}

	public void lockCurrentOrientation() {
		int requestedOrientation;
		int orientation = activity.getResources().getConfiguration().orientation;
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			// In portrait, rotation 90 or 180 locks reverse portrait, and rotation 0 or 270 locks
			// normal portrait.
			requestedOrientation = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) ? reversePortraitOrientation : portraitOrientation;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			// In landscape, rotation 0 or 90 counts as normal landscape, and 180 or 270 as
			// reversed.
			requestedOrientation = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) ? landscapeOrientation : reverseLandscapeOrientation;
			break;
		default:
			// Any other configuration value falls back to sensor landscape, which still lets the
			// sensor choose between the two landscape sides.
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			break;
		}

		activity.setRequestedOrientation(requestedOrientation);
	}

	public void unlockOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
