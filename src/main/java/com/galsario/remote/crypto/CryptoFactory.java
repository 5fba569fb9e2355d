/*
 * Abstract source of the Crypto for stored secrets, built from an Android context.
 */
package com.galsario.remote.crypto;

import android.content.Context;

/**
 * Creates the Crypto used for stored secrets.
 */
public abstract class CryptoFactory {
    public abstract Crypto createCrypto(Context context);
}
