/*
 * Holds one account's login data and builds it through the nested Builder; the Builder and the
 * email setter lowercase account and email as they are stored. toBuilder and Builder(AccountItem)
 * copy every field from an existing item, so changing a final field means building a new item.
 * equals and hashCode use all seven fields. matchesAccount is a looser check that looks only at
 * remember, account and, for remembered items, email.
 */
package com.galsario.remote;

import com.galsario.remote.utils.ObjectUtils;

public final class AccountItem implements Cloneable {

    public final String account;
    public String password;
    public String email;
    public final String token;
    public String name;

    public boolean autoLogin;
    public final boolean remember;

    /**
     * Fields are copied exactly as held by the builder, with no lowercasing here, so account is
     * lowercase only if it went through setAccount or was copied from an item built that way.
     */
    private AccountItem(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgumentException, AccountItem Builder should not be null");
        }
        this.account = builder.account;
        this.password = builder.password;
        this.email = builder.email;
        this.token = builder.token;
        this.name = builder.name;
        this.autoLogin = builder.autoLogin;
        this.remember = builder.remember;
    }

    public void setEmail(String email) {
        this.email = email != null ? email.toLowerCase() : email;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        if (!(obj instanceof AccountItem)) return false;

        AccountItem o = (AccountItem) obj;
        // Any differing field makes the ternary return false; it returns true only when all seven
        // pairs compare equal.
        return !ObjectUtils.equalsCompat(account, o.account) ||
               !ObjectUtils.equalsCompat(password, o.password) ||
               !ObjectUtils.equalsCompat(email, o.email) ||
               !ObjectUtils.equalsCompat(token, o.token) ||
               !ObjectUtils.equalsCompat(name, o.name) ||
               !ObjectUtils.equalsCompat(autoLogin, o.autoLogin) ||
               !ObjectUtils.equalsCompat(remember, o.remember) ? false : true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal items hash alike; password, email, name and
        // autoLogin can change after construction, so change them only on items not held in a
        // hash-based collection.
        return ObjectUtils.deepHashCode(account, password, email, token, name, autoLogin, remember);
    }

    // Same account; remembered items must also have the same email.
    public boolean matchesAccount(Object obj) {
        if (!(obj instanceof AccountItem)) {
            return false;
        }

        AccountItem o = (AccountItem) obj;
        // Items with different remember flags never match, whatever their accounts.
        if (!ObjectUtils.equalsCompat(remember, o.remember)) {
            return false;
        }

        // With both remember true, the same account but different emails gives false; with both
        // false, the emails are ignored and the same account gives true.
        return remember ? ObjectUtils.equalsCompat(account, o.account) &&
                          ObjectUtils.equalsCompat(email, o.email)
                        : ObjectUtils.equalsCompat(account, o.account);
    }

    public static class Builder {
        private String account;
        private String password;
        private String email;
        private String token;
        private String name;

        private boolean autoLogin;
        private boolean remember;

        public Builder() {}
        public Builder(AccountItem item) {
            if (item == null) {
               // A null item leaves a blank builder: null strings and both flags false.
               return;
            }
            // Values are copied directly, bypassing the lowercasing setters.
            account = item.account;
            password = item.password;
            email = item.email;
            token = item.token;
            name = item.name;
            autoLogin = item.autoLogin;
            remember = item.remember;
        }

        public Builder setAccount(String account) {
            // toLowerCase() without arguments uses the default locale.
            this.account = account != null ? account.toLowerCase() : account;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email != null ? email.toLowerCase() : email;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAutoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
            return this;
        }

        public Builder setRemember(boolean remember) {
            this.remember = remember;
            return this;
        }

        public AccountItem build() {
            return new AccountItem(this);
        }
    }


    /**
     * Same as new Builder(item); a null item gives a blank builder.
     */
    public static Builder toBuilder(AccountItem item) {
        return new Builder(item);
    }
}
