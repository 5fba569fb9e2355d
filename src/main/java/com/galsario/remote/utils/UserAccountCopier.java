/*
 * Produces a new UserAccount with region, email, name and mode copied, and with the stored code
 * run through LegacyCrypto.tryDecrypt.
 */
package com.galsario.remote.utils;

import android.content.Context;

import com.galsario.remote.bean.UserAccount;
import com.galsario.remote.crypto.LegacyCrypto;

@Deprecated
public class UserAccountCopier {
    private final LegacyCrypto crypto;

    public UserAccountCopier(Context context) {
        // The crypto helper is fetched once per copier from the given context.
        this.crypto = LegacyCrypto.getInstance(context);
    }

    public UserAccount copyAccount(UserAccount origin) {
        return new UserAccount.UserAccountBuilder()
                .setRegion(origin.getRegion())
                .setEmail(origin.getEmail())
                .setName(origin.getName())
                .setCode(crypto.tryDecrypt(origin.getCode()))
                .setMode(origin.getMode())
                .build();
    }
}
