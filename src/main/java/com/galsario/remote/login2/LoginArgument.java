/*
 * Carries one login request: the account and login option, which must both be present, plus
 * optional source and extra text and a lookup result attached after creation. Instances come only
 * from the nested Builder, whose build() runs the constructor checks. setFqdnBean is the one
 * mutator, and its value takes part in equality.
 */
package com.galsario.remote.login2;

import android.text.TextUtils;

import com.galsario.remote.AccountItem;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.utils.ObjectUtils;

public class LoginArgument {
    private final AccountItem account;
    private final LoginOption option;
    private FqdnBean fqdnBean;
    private String source;

    private String extra;

    /**
     * Throws IllegalArgumentException for a null builder, a null account, an account whose account
     * string is empty, or a null option. Callers can therefore use getAccount() and getOption()
     * without null checks.
     */
    private LoginArgument(Builder builder) {
        if(builder == null){
            throw new IllegalArgumentException("IllegalArgumentException, LoginArgument Builder should not be null");
        }
        this.account = builder.account;
        this.option = builder.option;
        this.source = builder.source;
        this.extra = builder.extra;

        if (this.account == null || TextUtils.isEmpty(account.account)) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginArgument user account should not be null");
        }

        if(this.option == null){
            throw new IllegalArgumentException("IllegalArgumentException, LoginArgument option should not be null");
        }
    }

    public AccountItem getAccount() {
        return account;
    }

    public LoginOption getOption() {
        return option;
    }

    public String getSource() {
        return source;
    }

    public String getExtra() {
        return extra;
    }

    public void setFqdnBean(FqdnBean fqdnBean) {
        this.fqdnBean = fqdnBean;
    }

    /**
     * Equality and hashCode cover account, option and fqdnBean only. Source and extra are ignored,
     * so two arguments that differ only there compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoginArgument that = (LoginArgument) o;

        if (!ObjectUtils.equalsCompat(account, that.account)) return false;
        if (!ObjectUtils.equalsCompat(option, that.option)) return false;
        return ObjectUtils.equalsCompat(fqdnBean, that.fqdnBean);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.deepHashCode(account, option, fqdnBean);
    }

    public static class Builder {
        AccountItem account;
        private LoginOption option;
        private String source;

        private String extra;

        public Builder setAccount(AccountItem account) {
            this.account = account;
            return this;
        }

        public Builder setOption(LoginOption option) {
            this.option = option;
            return this;
        }

        public LoginArgument build() {
            return new LoginArgument(this);
        }
    }
}
