/*
 * Read-only view of an app link's parameters, such as the account, sign-in flag, device
 * identifiers, support-session settings and gateway. It also has checks on whether the link is
 * usable and whether it targets this app.
 */
package com.galsario.remote.applink;

public interface AppLinkInfo {
    /**
     * Get App Link URI
     */
    String getUri();

    /**
     * Check whether application could deal with this scheme
     */
    boolean isSchemeTargeted();

    String getAccount();

    String getPassword();

    Boolean isAutoLogin();

    String getUuid();

    byte[] getMac();

    String getResolution();

    String getSos();

    Boolean isSosAdmin();

    Integer getSosCategory();

    Integer getInitRetry();

    boolean hasSos();

    boolean isValid();

    String getGateway();

    boolean isIgnoreCert();

    /**
     * Whether a forced sign-out of this link's account removes the stored account: a link that
     * signs in by itself keeps it.
     */
    default boolean shouldClear() {
        // A null or false isAutoLogin gives true; only Boolean.TRUE gives false.
        return !Boolean.TRUE.equals(isAutoLogin());
    }
}
