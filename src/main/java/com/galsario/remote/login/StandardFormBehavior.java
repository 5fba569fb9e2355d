/*
 * Fills the login form from the account store's saved account and reports a change when the typed
 * user name no longer matches it. Save and collect use the base class logic unchanged.
 */
package com.galsario.remote.login;

import android.text.TextUtils;

import com.galsario.remote.AccountItem;

public class StandardFormBehavior extends BaseFormBehavior {

    public StandardFormBehavior(boolean persistOnSave,
                                boolean persistOnCollect,
                                boolean keepLogin,
                                boolean clearOnBind) {
        super(persistOnSave, persistOnCollect, keepLogin, clearOnBind);
    }

    @Override
    public void populate(FormController controller) {
        if (controller == null)
            return;
        AccountItem account = controller.accountStore.getAccount();
        String strAccount = account.account;
        String strPassword = account.password;
        String strEmail = account.email;
        try {
            // With clearOnBind the user and domain fields start blank, but the stored password is
            // still filled in.
            controller.userField.setText(clearOnBind ? "" : strAccount);
            controller.domainField.setText(clearOnBind ? "" : strEmail);
            controller.passwordField.setText(TextUtils.isEmpty(strPassword) ? "" : strPassword);
            controller.rememberBox.setChecked(controller.preferences.getStayLogin());
            controller.rememberBox.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save(FormController controller) {
        super.save(controller);
    }

    @Override
    public AccountItem collect(FormController controller) {
        return super.collect(controller);
    }

    @Override
    public boolean hasChanges(FormController controller) {
        final String account = controller.userField.getText().toString().trim().toLowerCase();
        // The candidate carries only the trimmed, lowercased user name and the remember flag; the
        // result is the negation of the stored account's matchesAccount check against it.
        final AccountItem currentAccount = new AccountItem.Builder()
                .setRemember(true)
                .setAccount(account)
                .build();

        final AccountItem storedAccount = controller.accountStore.getAccount();
        return !storedAccount.matchesAccount(currentAccount);
    }
}
