/*
 * Carries fixed options for an SOS-style connection, built only through SosConnectOptionBuilder.
 * The builder collects values with defaults of enabled true and admin false. build hands the
 * builder to the private constructor, which copies every field and then rejects an empty code with
 * IllegalArgumentException. category and retry may stay null.
 */
package com.galsario.remote.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class SosConnectOption implements Serializable {

    public final String code;
    public final boolean admin;
    public final Integer category;
    public final Integer retry;
    public final boolean enabled;

    private SosConnectOption(SosConnectOptionBuilder builder) {
        this.code = builder.code;
        this.admin = builder.admin;
        this.category = builder.category;
        this.retry = builder.retry;
        this.enabled = builder.enabled;
        // The check runs after the copy, so a null or "" code makes build() throw instead of
        // returning an option.
        if (TextUtils.isEmpty(this.code)) {
            throw new IllegalArgumentException("SOS code should not be empty");
        }
    }

    /**
     * The constructor rejects empty codes, so this is true for any option made through the
     * builder.
     */
    public boolean hasCode() {
        return !TextUtils.isEmpty(code);
    }


    @Override
    public String toString() {
        // enabled is not included in this text.
        return "SosConnectOption{" +
                "code='" + code + '\'' +
                ", admin=" + admin +
                ", category=" + category +
                ", retry=" + retry +
                '}';
    }

    public static class SosConnectOptionBuilder {
        private String code;
        private boolean admin;
        private Integer category;
        private Integer retry;
        /**
         * An option is enabled unless setEnabled(false) is called.
         */
        private boolean enabled = true;

        public SosConnectOptionBuilder setCode(String code) {
            this.code = code;
            return this;
        }

        public SosConnectOptionBuilder setAdmin(Boolean admin) {
            // A null Boolean is read as false, so admin never needs unboxing from null.
            this.admin = admin != null ? admin : false;
            return this;
        }

        public SosConnectOptionBuilder setCategory(Integer category) {
            this.category = category;
            return this;
        }

        public SosConnectOptionBuilder setRetry(Integer retry) {
            this.retry = retry;
            return this;
        }

        public SosConnectOptionBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Throws IllegalArgumentException when no non-empty code was set.
         */
        public SosConnectOption build() {
            return new SosConnectOption(this);
        }
    }
}
