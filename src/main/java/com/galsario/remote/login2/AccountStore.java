/*
 * Declares storage for a main account and a separate temporary account, where the save methods
 * take a flag and removal targets a given account.
 */
package com.galsario.remote.login2;

import androidx.annotation.Nullable;

import com.galsario.remote.AccountItem;

public interface AccountStore {
    @Nullable
    AccountItem getAccount();

    void setAccount(AccountItem account);

    void saveAccount(AccountItem account, boolean isPremium);

    @Nullable
    AccountItem getTempAccount();

    void saveTempAccount(AccountItem account, boolean isPremium);

    void removeAccount(AccountItem account);
}
