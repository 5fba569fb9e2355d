/*
 * Hands out the shared LegacyCrypto singleton, so every call returns the same instance whatever
 * context is passed.
 */
package com.galsario.remote.crypto;

import android.content.Context;

/**
 * Creates the Crypto of values written by older versions (plain AES, see LegacyCrypto).
 */
public class LegacyCryptoFactory extends CryptoFactory {
    @Override
    public Crypto createCrypto(Context context) {
        return LegacyCrypto.getInstance(context);
    }
}
