/*
 * Supplies the shared save and collect logic for the login-form behaviors; populate and hasChanges
 * are no-ops here, for subclasses to override. Four constructor flags are fixed per instance. They
 * decide whether save writes the temporary account to the account store, whether collect stores
 * what it reads as the temporary account, which keep-login value that write passes, and whether
 * subclasses blank fields when populating.
 */
package com.galsario.remote.login;

import com.galsario.remote.AccountItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseFormBehavior implements FormBehavior {
    protected static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    protected boolean clearOnBind = false;

    // flags used to control whether to save into the account store
    protected boolean persistOnSave = false;
    protected boolean persistOnCollect = false;
    protected boolean keepLogin = false;

    public BaseFormBehavior(boolean persistOnSave,
                            boolean persistOnCollect,
                            boolean keepLogin,
                            boolean clearOnBind) {
        this.persistOnSave = persistOnSave;
        this.persistOnCollect = persistOnCollect;
        this.keepLogin = keepLogin;
        this.clearOnBind = clearOnBind;
    }

    @Override
    public void save(FormController controller) {
        if (controller == null)
            return;
        // This reads back the account that collect stored with saveTempAccount when
        // persistOnCollect is set, so save only sees fresh form values after collect has run.
        final AccountItem account = controller.accountStore.getTempAccount();
        if (persistOnSave) {
            controller.accountStore.saveAccount(account, controller.preferences.getStayLogin().booleanValue());
        }
    }

    @Override
    public AccountItem collect(FormController controller) {
        // User and domain are trimmed and lowercased, so "  Bob " becomes "bob", while the
        // password is kept exactly as typed.
        final String account = controller.userField.getText().toString().trim().toLowerCase();
        final String password = controller.passwordField.getText().toString();
        final String email = controller.domainField.getText().toString().trim().toLowerCase();
        // Remember is always set; auto-login is set only when the preferences report login mode 1.
        final AccountItem accountData = new AccountItem.Builder()
                .setAccount(account)
                .setPassword(password)
                .setEmail(email)
                .setRemember(true)
                .setAutoLogin(controller.preferences.getLoginMode() == 1)
                .build();
        if (persistOnCollect) {
            controller.accountStore.saveTempAccount(accountData, keepLogin);
        }
        return accountData;
    }

    @Override
    public void populate(FormController controller) {
    }

    @Override
    public boolean hasChanges(FormController controller) {
        return false;
    }
}
