/*
 * Contract for moving one preference entry between stores, with optional decryption.
 */
package com.galsario.remote.preference;

import com.galsario.remote.crypto.Crypto;

public interface PreferenceMigrator {
    boolean migrateKey(String srcKey, String targetKey);
    boolean migrateKey(String srcKey, String targetKey, Crypto crypto);
}
