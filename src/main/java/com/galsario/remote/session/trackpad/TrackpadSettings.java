/*
 * Reads and writes trackpad settings as integer levels, one for each Setting value.
 */
package com.galsario.remote.session.trackpad;

public interface TrackpadSettings {

	public enum Setting {
		SENSITIVITY, ACCELERATION, TRANSPARENCY, TYPE_COUNT
	}

	public void setValue(Setting type, int value);

	public int getValue(Setting type);
}
