/*
 * Adapts the two single-method interfaces into an ApiCallback and enqueues the call, returning at
 * once; as with any Retrofit call, one already executed or enqueued cannot be enqueued again.
 */
package app.client.android.features.core.network;

import app.customer.android.lib.core.callback.ApiCallback;

import retrofit2.Call;

/**
 * Enqueues a Retrofit call with plain callbacks; errors are sorted as ApiCallback does.
 */
public class Requests {

    public interface SuccessCallback<T> {
        void onSuccess(T response);
    }

    public interface ErrorCallback {
        void onError(Throwable throwable);
    }

    public static <T> void enqueue(Call<T> call, SuccessCallback<T> successCallback, ErrorCallback errorCallback) {
        call.enqueue(new ApiCallback<>(successCallback::onSuccess, errorCallback::onError));
    }
}
