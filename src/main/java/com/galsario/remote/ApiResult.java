/*
 * Carries the outcome handed to ApiRequest callbacks. The private constructor means only success
 * and failure can build it, and callers check status before reading the matching fields.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;

import java.security.cert.X509Certificate;

/**
 * SUCCESS carries data; ERROR carries the task record, code and the server's certificate chain.
 */
public class ApiResult<T> {
    public enum ResultStatus {
        SUCCESS,
        ERROR
    }

    public final ResultStatus status;
    public final T data;
    public final com.galsario.fulong.task.ApiResult error;
    /**
     * Boxed so that success can leave it null. failure autoboxes its int argument.
     */
    public final Integer errorCode;
    public final X509Certificate[] certificates;

    private ApiResult(ResultStatus status, T data, com.galsario.fulong.task.ApiResult error, Integer errorCode, X509Certificate[] certificates) {
        this.status = status;
        this.data = data;
        this.error = error;
        this.errorCode = errorCode;
        this.certificates = certificates;
    }

    public static <T> ApiResult<T> success(@NonNull T data) {
        return new ApiResult<T>(ResultStatus.SUCCESS, data, null, null, null);
    }

    /**
     * Returns a raw ApiResult, so it assigns to any ApiResult<T> through an unchecked conversion.
     * The certificate array is stored as passed, not copied.
     */
    public static ApiResult failure(com.galsario.fulong.task.ApiResult error, int errorCode, X509Certificate[] certificates) {
        return new ApiResult(ResultStatus.ERROR, null, error, errorCode, certificates);
    }
}
