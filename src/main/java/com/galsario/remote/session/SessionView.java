/*
 * Defines the view that renders a remote session. It is an Observer and takes display, touch,
 * cursor, trackpad and key settings. It reports connection changes through StateCallback, passes
 * login and cancel taps through ViewListener, and saves and restores its state in a Bundle.
 */
package com.galsario.remote.session;

import android.os.Bundle;
import android.view.View;

import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.session.cursor.CursorController;
import com.galsario.remote.session.trackpad.TrackpadManager;

import java.util.Observer;

public interface SessionView extends Observer {

	interface StateCallback {

		void onStateChanged(SessionView sender, boolean connected);
	}

	interface ViewListener {

		void onLoginClick(View v);

		void onCancelClick(View v);
	}

	void setDisplayMode(int displayMode);

	void setTouchMode(SessionEventHandler.TouchMode mode);

	void setViewSize(int width, int height);

	void setStateCallback(StateCallback callback);

	void setCursorController(CursorController controller);

	void setSessionEventListener(TrackpadManager manager);

	/**
	 * Unlike the other setters, this returns a listener, and the implementation chooses which one.
	 */
	View.OnKeyListener setKeyListener(View.OnKeyListener listener);

	void restoreState(Bundle in);

	void setInteractive(boolean interactive);

	void saveState(Bundle outState);

	void onConnected();

	void setMouseEnabled(boolean mouseEnabled);

	boolean isConnected();

	int getState();

	void onPause();

	void onResume();

	void dismissDialogs();
}
