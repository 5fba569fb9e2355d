/*
 * Moves single string entries from one SharedPreferences file to another, decrypting them with a
 * Crypto on the way when one is given; AppPreferences uses it to empty its plain file into the
 * encrypted store.
 */
package com.galsario.remote.preference;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galsario.remote.crypto.Crypto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LegacyPreferenceMigrator implements PreferenceMigrator {
    final private Logger logger = LoggerFactory.getLogger("ST-Preference");

    private final SharedPreferences sourcePrefs;
    private final SharedPreferences targetPrefs;

    public LegacyPreferenceMigrator(SharedPreferences sourcePrefs,
                                    SharedPreferences targetPrefs) {
        this.sourcePrefs = sourcePrefs;
        this.targetPrefs = targetPrefs;
    }

    @Override
    public boolean migrateKey(String srcKey, String targetKey) {
        // A null crypto copies the value unchanged.
        return migrateKey(srcKey, targetKey, null);
    }

    @Override
    public boolean migrateKey(String srcKey, String targetKey, Crypto crypto) {
        boolean migrated = false;

        // Returns true whenever the source had the key, because the source entry is removed in
        // every such case, even when nothing was written.
        if (sourcePrefs.contains(srcKey)) {
            String valueOrg = sourcePrefs.getString(srcKey, null);

            // Decrypted if Crypto is given
            String value = null;
            // Empty values skip decryption; a decryption failure leaves value null, so nothing is
            // written, yet the source entry is still removed below.
            if (crypto != null && !TextUtils.isEmpty(valueOrg)) {
                try {
                    value = crypto.decrypt(valueOrg);
                } catch (Exception e) {
                    logger.error("migrate legacy Prefs String Exception: \n", e);
                }
            } else {
                value = valueOrg;
            }
            if (!TextUtils.isEmpty(value)) {
                try {
                    targetPrefs.edit().putString(targetKey, value).apply();
                } catch (Exception e) {
                    logger.error("new preferences exception:\n", e);
                }
            }
            sourcePrefs.edit().remove(srcKey).apply();
            migrated = true;
        }
        return migrated;
    }
}
