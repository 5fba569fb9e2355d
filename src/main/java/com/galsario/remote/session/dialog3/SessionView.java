/*
 * Declares what a session screen offers its controller: the session menu, loading, error and
 * disconnect dialogs, help dialogs, floating overlay views, and screen and panel sizes. Click
 * handling comes from outside, through the listener setters or through the SessionViewCallbacks
 * given to setCallbacks.
 */
package com.galsario.remote.session.dialog3;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerExtra;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.command.CommandTypes;
import com.galsario.remote.xpad.dialog.BasicsHelpFragment;
import com.galsario.remote.xpad.dialog.HelpCallback;

public interface SessionView {

    void showSessionMenu();

    void setScreenSize(int width, int height);

    void setMenuItemState(int itemId, boolean show, int textId);

    /**
     * Overload that also attaches a click listener to the item; the three-argument form takes no
     * listener.
     */
    void setMenuItemState(int itemId, boolean show, int textId, View.OnClickListener listener);

    void showSessionError(long sessionId);

    void showSessionErrorMessage(long sessionId, String msg);

    /**
     * Takes the disconnect reason along with the message and the session id.
     */
    void showDisconnectDialog(final long sessionId, final String msg, final Session.DisconnectReason reason);

    void setConfirmListener(DialogInterface.OnClickListener listener);

    /**
     * Receives the saved state Bundle of a recreated screen.
     */
    void restoreState(Bundle savedInstanceState);

    void setToggleListener(View.OnClickListener listener, CommandTypes.SessionFeatureToggle xpadToggleAll);

    void setOverlayView(View view);

    void setServer(ServerBean mServer);

    void setServerExtra(ServerExtra serverExtra);

    void setCallbacks(SessionViewCallbacks callbacks);

    void setHelpItemListener(BasicsHelpFragment.OnHelpItemListener helpListener);

    void showHelpDialog(HelpCallback callback, Bundle args);

    void setErrorCode(Integer errorCode);

    void setTitle(String msg);

    void setLoading(boolean val);

    void hideSessionMenu();

    void setPanelSize(int widthPixels, int heightPixels);

    void setCancelListener(DialogInterface.OnClickListener listener);

    void removeOverlay(final View icon);

    void restoreHelpDialog(HelpCallback callback, Bundle args);

    void setMessage(String s);

    void dismissLoading();

    void setFocusView(View icon);

    void showHelpDialogAndFinish(HelpCallback callback, Bundle args);

    void showKeyboard();

    void addFloatingView(View icon);

    void dismissAll();

    /**
     * Groups the listener getters handed over at once through setCallbacks. The confirm and retry
     * getters return View listeners, the cancel getters return DialogInterface listeners, and
     * getXpadListener returns a help item listener.
     */
    interface SessionViewCallbacks {
        View.OnClickListener getConfirmClickListener();

        DialogInterface.OnClickListener getCancelClickListener();

        BasicsHelpFragment.OnHelpItemListener getXpadListener();

        View.OnClickListener getRetryClickListener();

        DialogInterface.OnClickListener getRetryCancelClickListener();
    }
}
