/*
 * Declares the dialog and toast operations a session screen asks for. DialogPresenter implements
 * them by showing each dialog as a fragment under a fixed tag, and dismissDialog and
 * restoreDialogListeners find dialogs by those tags.
 */
package com.galsario.remote.session.dialog3;

import android.os.Bundle;

public interface DialogController {

    void showInputPasswordDialog(Bundle passwordDiagArgs);

    void showToast(String message, int resId);

    void showInvalidSessionCodeDialog(String diagTitle, String diagMsg, long builderId);

    void showProxyAuthorizationDialog(long builderId);

    void dismissProgressDialog();

    void restoreDialogListeners(Bundle savedInstanceState);

    void showFailedDialog(String diagTitle, String diagMsg, long builderId);

    void showProgressDialog(String title, String message, String negativeText, long builderId);

    void showErrorDialog(String message);

    void dismissDialog(String tag);

    void showInputPscDialog(Bundle oscDiagArgs);

    /**
     * Only the proxy authorization dialog reports through this listener, and it takes the listener
     * when it is created, so set it before showProxyAuthorizationDialog.
     */
    void setResultListener(DialogPresenter.OnDialogResultListener listenerC);

    void showInputOscDialog(Bundle oscDiagArgs);
}
