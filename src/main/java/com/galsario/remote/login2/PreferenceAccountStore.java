/*
 * Keeps a main account and a temporary account in SharedPreferences, each through its own
 * PreferenceAccountPrefs with a separate key set but the same two preference stores. The account
 * name and password go to the encrypted preferences and the email to the default ones, so each
 * record is split across both. setAccount writes both records at once and keeps the password only
 * in the temporary one. saveAccount and saveTempAccount drop the password when their flag is
 * false.
 */
package com.galsario.remote.login2;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galsario.remote.AccountItem;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceAccountStore implements AccountStore {

    private final static Logger logger = LoggerFactory.getLogger("ST-Main");

    private final RecordPersister accountPrefs;
    private final RecordPersister tempAccountPrefs;

    public PreferenceAccountStore(AppPreferences preferences) {
        // The main and temporary prefs differ only in their three key names; both take their
        // secure and plain preferences from the same AppPreferences calls.
        accountPrefs = new PreferenceAccountPrefs.PreferenceAccountPrefsBuilder()
                .setAddressKey("SP_KEY_CLOUD_ADDRESS")
                .setUsernameKey("SP_KEY_CLOUD_EMAIL")
                .setPasswordKey("SP_KEY_CLOUD_PWD_ENHANCED")
                .setEncryptedPrefs(preferences.getSecurePrefs().getPreferences())
                .setDefaultPrefs(preferences.getPrefs())
                .build();
        tempAccountPrefs = new PreferenceAccountPrefs.PreferenceAccountPrefsBuilder()
                .setAddressKey("SP_KEY_CLOUD_TEMP_ADDRESS")
                .setUsernameKey("SP_KEY_CLOUD_TEMP_EMAIL")
                .setPasswordKey("SP_KEY_CLOUD_TEMP_PWD")
                .setEncryptedPrefs(preferences.getSecurePrefs().getPreferences())
                .setDefaultPrefs(preferences.getPrefs())
                .build();
    }

    @Override
    public @Nullable AccountItem getAccount() {
        // check ignores its argument and always builds a new item, so this returns an item even
        // when nothing was saved, with account, password and email read back as null.
        return accountPrefs.check(null);
    }

    /**
     * Save Account information
     *
     * @param accountItem {@link AccountItem}
     */
    @Override
    public void setAccount(AccountItem accountItem) {
        logger.trace("");
        // The main record loses its password and token, while the temporary record below keeps the
        // full item. save writes only account, password and email, so the token is stored in
        // neither record.
        AccountItem strippedItem = AccountItem.toBuilder(accountItem)
                .setPassword(null)
                .setToken(null)
                .build();
        accountPrefs.save(strippedItem);
        tempAccountPrefs.save(accountItem);
    }

    @Override
    public @Nullable AccountItem getTempAccount() {
        return tempAccountPrefs.check(null);
    }

    @Override
    public void saveTempAccount(AccountItem accountItem, boolean isPreferRemember) {
        // With the flag false, the temporary record keeps the name and email, but its password is
        // written as null.
        if (isPreferRemember) {
            tempAccountPrefs.save(accountItem);
        } else {
            accountItem = AccountItem.toBuilder(accountItem)
                    .setPassword(null)
                    .build();
            tempAccountPrefs.save(accountItem);
        }
    }

    @Override
    public synchronized void saveAccount(AccountItem accountItem, boolean isRemember) {
        // Applies the same rule as saveTempAccount to the main record. The method is synchronized
        // with removeAccount, so a save cannot interleave with its compare-and-clear.
        if (isRemember) {
            accountPrefs.save(accountItem);
        } else {
            accountPrefs.save(AccountItem.toBuilder(accountItem)
                    .setPassword(null)
                    .build());
        }
    }

    /**
     * Clears the stored account when it is the given one.
     */
    @Override
    public synchronized void removeAccount(AccountItem accountItem) {
        AccountItem stored = getAccount();
        // Compares only the account names; a null argument or a different name leaves storage
        // untouched.
        if (accountItem != null && stored != null && TextUtils.equals(stored.account, accountItem.account)) {
            // Saving an empty item overwrites all three keys with its values. If those values are
            // null, putString removes the keys.
            accountPrefs.save(new AccountItem.Builder().build());
        }
    }

    public static class PreferenceAccountPrefs implements RecordPersister {
        private final String addressKey;
        private final String usernameKey;
        private final String passwordKey;
        private final SharedPreferences encryptedPrefs;
        private final SharedPreferences defaultPrefs;

        private PreferenceAccountPrefs(PreferenceAccountPrefsBuilder builder) {
            addressKey = builder.addressKey;
            usernameKey = builder.usernameKey;
            passwordKey = builder.passwordKey;
            encryptedPrefs = builder.encryptedPrefs;
            defaultPrefs = builder.defaultPrefs;

            // Validation runs after copying, so a missing key or preference store fails
            // construction with IllegalArgumentException instead of failing later in save or
            // check.
            if (TextUtils.isEmpty(addressKey)) {
                throw new IllegalArgumentException("key for address should not be empty");
            }
            if (TextUtils.isEmpty(usernameKey)) {
                throw new IllegalArgumentException("key for username should not be empty");
            }
            if (TextUtils.isEmpty(passwordKey)) {
                throw new IllegalArgumentException("key for password should not be empty");
            }
            if (encryptedPrefs == null) {
                throw new IllegalArgumentException("enc shared preferences should not be null");
            }
            if (defaultPrefs == null) {
                throw new IllegalArgumentException("default shared preferences should not be null");
            }
        }

        @Override
        public void save(AccountItem item) {
            // A null item writes nothing, unlike an empty item, which overwrites the keys.
            if (item == null) {
                return;
            }
            // This uses two editors and two apply calls. Each apply updates memory at once and
            // writes to disk in the background, but the encrypted and default writes do not happen
            // as one atomic step.
            encryptedPrefs
                    .edit()
                    .putString(usernameKey, item.account)
                    .putString(passwordKey, item.password)
                    .apply();
            defaultPrefs
                    .edit()
                    .putString(addressKey, item.email)
                    .apply();
        }

        @Override
        public AccountItem check(AccountItem item) {
            // Missing keys read as null, and remember is always set to true regardless of what was
            // saved.
            final String account = encryptedPrefs.getString(usernameKey, null);
            final String password = encryptedPrefs.getString(passwordKey, null);
            final String email = defaultPrefs.getString(addressKey, null);

            return new AccountItem.Builder()
                    .setAccount(account)
                    .setPassword(password)
                    .setEmail(email)
                    .setRemember(true)
                    .build();
        }

        /**
         * This builder is private to PreferenceAccountPrefs but still usable from
         * PreferenceAccountStore, because nested classes share access within the top-level class.
         * Its setters can be called in any order because the constructor validates the result.
         */
        private static class PreferenceAccountPrefsBuilder {
            private String usernameKey;
            private String passwordKey;
            private String addressKey;
            private SharedPreferences encryptedPrefs;
            private SharedPreferences defaultPrefs;

            public PreferenceAccountPrefsBuilder setUsernameKey(String usernameKey) {
                this.usernameKey = usernameKey;
                return this;
            }

            public PreferenceAccountPrefsBuilder setPasswordKey(String passwordKey) {
                this.passwordKey = passwordKey;
                return this;
            }

            public PreferenceAccountPrefsBuilder setAddressKey(String addressKey) {
                this.addressKey = addressKey;
                return this;
            }

            public PreferenceAccountPrefsBuilder setEncryptedPrefs(SharedPreferences encryptedPrefs) {
                this.encryptedPrefs = encryptedPrefs;
                return this;
            }

            public PreferenceAccountPrefsBuilder setDefaultPrefs(SharedPreferences defaultPrefs) {
                this.defaultPrefs = defaultPrefs;
                return this;
            }

            public PreferenceAccountPrefs build() {
                return new PreferenceAccountPrefs(this);
            }
        }
    }
}
