/*
 * Adapts a FulongTask to a single-callback request. execute starts the task with a progress
 * listener, and handleResponse waits for the done flag and turns the final progress code into an
 * ApiResult success or failure. A null callback is accepted and receives nothing, and cancel
 * forwards to the task.
 */
package com.galsario.remote;

import com.galsario.fulong.task.FulongTask;

public interface ApiRequest<T> {
    interface ApiCallback<T> {
        void onResult(ApiResult<T> result);
    }

    void execute(ApiCallback<T> callback);

    class ApiRequestImpl<T> implements ApiRequest<T> {
        private final FulongTask request;

        private ApiRequestImpl(FulongTask request) {
            this.request = request;
        }

        protected void deliverSuccess(FulongTask request, ApiCallback<T> callback) {
            if (callback != null) {
                // Unchecked cast of the last response data to T. A mismatched type fails only
                // where the callback's code uses the value as T.
                callback.onResult(ApiResult.success((T) request.getLastResponse().getData()));
            }
        }

        protected void deliverError(FulongTask task, ApiCallback<T> callback) {
            if (callback != null) {
                callback.onResult(ApiResult.failure(task.getTaskRecord(), task.getTaskResult(), task.getServerCertificates()));
            }
        }

        public void execute(final ApiCallback<T> callback) {
            request.start(((task, progress, done) -> handleResponse(callback, task, progress, done)));
        }

        private void handleResponse(ApiCallback<T> callback, final FulongTask task, final int progress, boolean doneHttpResponse) {
            // Calls made before the HTTP response is done carry no result and are dropped,
            // whatever their progress value.
            if (!doneHttpResponse) {
                return;
            }
            // 2 delivers the result, 1 is ignored, any other value is an error
            if (2 == progress) {
                deliverSuccess(task, callback);
            } else if (1 != progress) {
                deliverError(task, callback);
            }
        }


        public void cancel() {
            request.cancel();
        }

        /**
         * Returns a raw ApiRequestImpl. ApiRequestBuilder gives the same object with T bound.
         */
        public static ApiRequestImpl create(FulongTask task) {
            return new ApiRequestImpl(task);
        }

        public static class ApiRequestBuilder<T> {

            public ApiRequestBuilder() {
            }

            public ApiRequestImpl<T> build(FulongTask task) {
                return new ApiRequestImpl<T>(task);
            }
        }
    }

}
