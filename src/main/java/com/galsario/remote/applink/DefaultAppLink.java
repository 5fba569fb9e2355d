/*
 * Empty app link whose getters return missing values, for use where a link is required but none
 * was parsed. Both isValid and isSchemeTargeted return false.
 */
package com.galsario.remote.applink;

public class DefaultAppLink implements AppLinkInfo {
    @Override
    public String getUri() {
        return null;
    }

    @Override
    public Boolean isAutoLogin() {return true;}

    public String getScheme() {
        return null;
    }

    @Override
    public boolean isSchemeTargeted() {
        return false;
    }

    @Override
    public String getAccount() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public String getUuid() {
        return null;
    }

    @Override
    public byte[] getMac() {
        // Returns an empty array rather than null, unlike AppLinkUri, which returns null when the
        // mac parameter is missing.
        return new byte[0];
    }

    @Override
    public String getResolution() {
        return null;
    }

    @Override
    public String getSos() {
        return null;
    }

    @Override
    public Boolean isSosAdmin() {
        return null;
    }

    @Override
    public Integer getSosCategory() {
        return null;
    }

    @Override
    public Integer getInitRetry() {
        return null;
    }

    @Override
    public boolean hasSos() {
        return false;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getGateway() { return null; }

    @Override
    public boolean isIgnoreCert() { return false; }
}
