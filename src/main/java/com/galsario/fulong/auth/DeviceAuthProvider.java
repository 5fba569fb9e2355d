/*
 * Produces a header of the form "method:index value", where method and index come from the
 * CipherConfig. The value is base64("user:password") encrypted by AesEncryptor with the config's
 * key and 256. Both the base64 text and the encrypted text are computed on the first getHeader
 * call and cached for the provider's life. AuthManager builds a new provider whenever the
 * credentials or the config change.
 */
package com.galsario.fulong.auth;

import com.google.common.io.BaseEncoding;
import com.galsario.fulong.crypto.AesEncryptor;
import com.galsario.fulong.crypto.CipherConfig;
import com.galsario.fulong.util.UrlUtils;

public class DeviceAuthProvider extends AuthProvider {
    private CipherConfig credentials;
    private String encryptedPassword;
    private String hash;

    public DeviceAuthProvider(String user, String password, CipherConfig credentials) {
        this.credentials = credentials;
        this.user = user;
        this.password = password;
        encryptedPassword = null;
        hash = null;
    }

    @Override
    public String getHeader() {
        if (credentials == null || UrlUtils.isEmpty(user) || UrlUtils.isEmpty(password))
            return null;
        String key = formatCredentials(credentials);
        String value = getEncryptedPassword(credentials);
        return key + " " + value;
    }

    private String formatCredentials(CipherConfig config) {
        return (config == null || !config.isValid()) ? null : config.getMethod() + ":" + config.getIndex();
    }

    private String getEncryptedPassword(CipherConfig config) {
        // The encryption is tried again on a later call while the cached result is empty.
        if (UrlUtils.isEmpty(encryptedPassword) && config != null && config.isValid()) {
            encryptedPassword = new AesEncryptor(config.getKey(), 256).encrypt(getHash());
        }
        return encryptedPassword;
    }

    private String getHash() {
        if (UrlUtils.isEmpty(hash))
            hash = BaseEncoding.base64().encode((user + ":" + password).getBytes());
        return hash;
    }
}
