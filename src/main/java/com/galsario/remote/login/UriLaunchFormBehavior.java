/*
 * Fills the login form from an app-link launch, merging the link's account, password and gateway
 * with the stored account, and locks the form when the link is not valid. populate sets the
 * editable flag that save and collect consult later, and FormController runs populate on attach.
 * When the form is not editable, save writes nothing and collect returns the form values without
 * touching the store.
 */
package com.galsario.remote.login;

import android.text.TextUtils;

import com.galsario.remote.AccountItem;
import com.galsario.remote.applink.AppLinkInfo;

/**
 * Implementation of the FormBehavior that determines how the form is populated,
 * values stored for the URI launch variant.
 */
public class UriLaunchFormBehavior extends BaseFormBehavior {
    /**
     * Stays true unless populate handles a scheme-targeted link. When false, the remember box is
     * disabled and both the save and the temp-account write in collect are skipped.
     */
    private boolean editable = true;
    private final AppLinkInfo launchInfo;

    public UriLaunchFormBehavior(AppLinkInfo launchInfo,
                                 boolean persistOnSave,
                                 boolean persistOnCollect,
                                 boolean keepLogin,
                                 boolean clearOnBind) {
        super(persistOnSave, persistOnCollect, keepLogin, clearOnBind);
        this.launchInfo = launchInfo;
    }

    @Override
    public void populate(FormController controller) {

        if (controller == null)
            return;

        // Without a scheme-targeted link the form is left untouched and the behavior stays
        // editable.
        if (this.launchInfo != null &&
                this.launchInfo.isSchemeTargeted()) {

            this.editable = this.launchInfo.isValid();
            Boolean loginMode = this.launchInfo.isAutoLogin();
            // A null auto-login value leaves the stay-login preference unchanged.
            if (loginMode != null) {
                controller.preferences.setStayLogin(loginMode);
            }

            // obtain account item
            AccountItem current = controller.accountStore.getAccount();
            // acquire account information from marked account
            String account = launchInfo.getAccount() != null ?
                    launchInfo.getAccount().toLowerCase() : null;
            // retrieve the password
            String password = launchInfo.getPassword();
            // retrieve the E-mail
            String email = launchInfo.getGateway();

            AccountItem accountItem = new AccountItem.Builder()
                    .setAccount(account)
                    .setPassword(password)
                    .setEmail(email).setRemember(true)
                    .build();

            // If the link names the stored account, a missing link password is taken from the
            // store. If the link names no account, the stored account is copied whole. Otherwise
            // the link values are used as given. For example, stored alice with a password plus a
            // link for Alice with no password gives alice with the stored password, provided
            // matchesAccount accepts the lowercased name.
            if (accountItem.matchesAccount(current)) {
                if (TextUtils.isEmpty(password)) {
                    accountItem.password = current.password;
                }
            } else if (TextUtils.isEmpty(accountItem.account)) {
                accountItem = AccountItem.toBuilder(current).build();
            }

            logger.trace("account:{}", accountItem);

            try {
                controller.userField.setText(TextUtils.isEmpty(accountItem.account) ? "" : accountItem.account);
                controller.passwordField.setText(TextUtils.isEmpty(accountItem.password) ? "" : accountItem.password);
                // Only the domain honors clearOnBind here; account and password are filled
                // whenever they are non-empty.
                controller.domainField.setText(clearOnBind ? "" : accountItem.email);
                controller.rememberBox.setChecked(controller.preferences.getStayLogin());
                controller.rememberBox.setEnabled(editable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void save(FormController controller) {
        if (editable) {
            super.save(controller);
        }
    }

    @Override
    public AccountItem collect(FormController controller) {
        if (editable) {
            return super.collect(controller);
        } else {
            // This reads the form the same way as the base collect, but auto-login is never set
            // and nothing is stored.
            final String account = controller.userField.getText().toString().trim().toLowerCase();
            final String password = controller.passwordField.getText().toString();
            final String email = controller.domainField.getText().toString().trim().toLowerCase();

            return new AccountItem.Builder()
                    .setAccount(account)
                    .setPassword(password)
                    .setEmail(email)
                    .setRemember(true)
                    .build();
        }
    }

    @Override
    public boolean hasChanges(FormController controller) {
        return true;
    }
}
