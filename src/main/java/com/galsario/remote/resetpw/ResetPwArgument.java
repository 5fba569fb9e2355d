/*
 * Bundles the account and the login option for one reset run. The Builder gathers both, and
 * build() hands itself to the private constructor. The constructor rejects a null builder, a null
 * account or an empty account name, and a null option. Equality and hashing use both fields.
 */
package com.galsario.remote.resetpw;

import android.text.TextUtils;

import com.galsario.remote.AccountItem;
import com.galsario.remote.utils.ObjectUtils;

public class ResetPwArgument {
    private final AccountItem account;
    private final LoginOption option;

    private ResetPwArgument(Builder br) {
        if (br == null) {
            throw new IllegalArgumentException("IllegalArgumentException, ResetPwArgument Builder should not be null");
        }
        this.account = br.account;
        this.option = br.option;

        // Because of this check, ResetTask can read account.account, for example to parse the
        // infrastructure generation, without testing it for null or empty.
        if (account == null || TextUtils.isEmpty(account.account)) {
            throw new IllegalArgumentException("IllegalArgumentException, ResetPwArgument user account should not be null");
        }

        if (option == null) {
            throw new IllegalArgumentException("IllegalArgumentException, ResetPwArgument option should not be null");
        }
    }

    public AccountItem getAccount() {
        return account;
    }

    public LoginOption getOption() {
        return option;
    }

    public static class Builder {
        private AccountItem account;
        private LoginOption option;

        public Builder setAccount(AccountItem account) {
            this.account = account;
            return this;
        }

        public Builder setOption(LoginOption option) {
            this.option = option;
            return this;
        }

        public ResetPwArgument build() {
            return new ResetPwArgument(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResetPwArgument that = (ResetPwArgument) o;

        // Account equality relies on AccountItem's own equals through ObjectUtils.equalsCompat,
        // and option equality compares all LoginOption fields.
        return ObjectUtils.equalsCompat(account, that.account) &&
                ObjectUtils.equalsCompat(option, that.option);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.deepHashCode(account, option);
    }
}
