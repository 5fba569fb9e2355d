/*
 * Wraps one session under the session key, holding its id, category, interval and session limits.
 * The limits reuse FulongServiceTokenJson.SessionControl, so both replies share one shape for
 * warning and duration settings.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

public class FulongSessionNodeJson {

    public static class FulongSessionJson {

        private Long id;
        private Integer category;

        private Integer interval;
        @SerializedName("session_control")
        private FulongServiceTokenJson.SessionControl sessionControl;

        public Integer getCategory() {
            return category;
        }

        public Long getId() {
            return id;
        }

        public Integer getInterval() {
            return interval;
        }

        public FulongServiceTokenJson.SessionControl getSessionControl() {
            return sessionControl;
        }
    }

    private FulongSessionJson session;

    public FulongSessionJson getSession() {
        return session;
    }
}
