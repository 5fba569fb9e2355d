/*
 * Holds the parsed body of a verify response: a user record with token fields and aliases, a list
 * of notifications, backend info and an auth-type and session pair. Gson fills the fields by
 * reflection, so snake_case field names must match the JSON keys exactly, while camelCase fields
 * rely on SerializedName. Only backendInfo has a setter; every other value is read-only after
 * parsing.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FulongVerifyJson {

    private FulongUserJson user;
    private List<FulongNotificationJson> notifications;
    /**
     * The JSON key is backend_info, so this annotation maps it onto the camelCase field; renaming
     * the field is harmless, but changing the annotation value breaks the mapping.
     */
    @SerializedName("backend_info")
    private FulongBackendInfoJson backendInfo;
    private FulongXauthJson xauth;

    public FulongUserJson getUser() {
        return user;
    }

    public FulongBackendInfoJson getBackendInfo() {
        return backendInfo;
    }

    public void setBackendInfo(FulongBackendInfoJson backendInfo) {
        this.backendInfo = backendInfo;
    }

    public List<FulongNotificationJson> getNotifications() {
        return notifications;
    }

    public FulongXauthJson getXauth() {
        return xauth;
    }

    public class FulongUserJson {
        private Boolean activated;
        private String auth_token;
        /**
         * Nested object carrying access and refresh tokens with their TTLs, separate from the
         * plain string in auth_token.
         */
        private AuthToken auth_tokens;
        private String created_at;
        private String name;
        private String sos_alias;
        private String sta_alias;
        private String stb_alias;

        public String getName() {
            return name;
        }

        public String getStaAlias() {
            return sta_alias;
        }

        public String getStbAlias() {
            return stb_alias;
        }

        public String getSosAlias() {
            return sos_alias;
        }

        public String getAuthToken() {
            return auth_token;
        }

        public AuthToken getJWTTokens() {
            return auth_tokens;
        }

        public Boolean isActivated() {
            return activated;
        }

        public String getCreatedAt() {
            return created_at;
        }
    }

    public static class AuthToken {
        private String access_token;
        /**
         * Primitive long, so a missing TTL reads as 0 rather than null.
         */
        private long access_token_ttl;
        private String refresh_token;
        private long refresh_token_ttl;

        public String getAccessToken() {
            return access_token;
        }

        public long getAccessTokenTTL() {
            return access_token_ttl;
        }

        public String getRefreshToken() {
            return refresh_token;
        }

        public long getRefreshTokenTTL() {
            return refresh_token_ttl;
        }
    }

    public class FulongXauthJson {
        private String auth_type;
        private String auth_session;

        public String getAuthType() {
            return auth_type;
        }

        public String getAuthSession() {
            return auth_session;
        }
    }
}
