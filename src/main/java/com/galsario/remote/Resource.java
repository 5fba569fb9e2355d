/*
 * Immutable carrier pairing a Status with optional data and message. The static factories fix
 * which of the three are set, e.g. init leaves both data and message null, and error carries both.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;

public class Resource<T> {

    public enum Status {
        INIT,
        SUCCESS,
        ERROR,
        CANCEL,
        LOADING
    }

    /**
     * Never null when built through the factories, which are the only way to create an instance.
     */
    public final Status status;
    public final T data;
    public final String message;

    private Resource(Status status, @Nullable T data, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", data=" + data +
                ", message='" + message + '\'' +
                '}';
    }

    public static <T> Resource<T> init() {
        return new Resource<>(Status.INIT, null, null);
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    /**
     * Note the argument order: message first, then data.
     */
    public static <T> Resource<T> successWithMessage(@Nullable String message, @Nullable T data) {
        return new Resource<>(Status.SUCCESS, data, message);
    }

    /**
     * LoginFragment shows the message when data is null, and otherwise routes on the data's kind.
     */
    public static <T> Resource<T> error(@Nullable String message, @Nullable T data) {
        return new Resource<>(Status.ERROR, data, message);
    }

    public static <T> Resource<T> cancel(@Nullable T data) {
        return new Resource<>(Status.CANCEL, data, null);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null);
    }
}
