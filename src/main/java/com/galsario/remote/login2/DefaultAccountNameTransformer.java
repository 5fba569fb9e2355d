/*
 * Turns an account name into its storage key by calling HashKeyUtils.buildHexKey with false, the
 * name and null.
 */
package com.galsario.remote.login2;

import com.galsario.remote.utils.HashKeyUtils;

public class DefaultAccountNameTransformer implements AccountNameTransformer {
    @Override
    public String transform(String account) {
        return HashKeyUtils.buildHexKey(false, account, null);
    }
}
