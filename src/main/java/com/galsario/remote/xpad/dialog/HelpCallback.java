/*
 * Lets help dialogs report a chosen item, or a cancel, to their host.
 */
package com.galsario.remote.xpad.dialog;

public interface HelpCallback {
	public void onItemChosen(int id, int screenOrdinal);
	public void onDismissed();
}
