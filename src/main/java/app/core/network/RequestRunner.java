/*
 * A thin wrapper that hands a Retrofit call factory to ApiCallback.observe and returns its Single
 * unchanged.
 */
package app.core.network;

import app.customer.android.lib.core.callback.ApiCallback;

import retrofit2.Call;
import rx.Single;
import rx.functions.Func0;

/**
 * Runs a Retrofit call as a Single: the call is built on subscription, its body is the value and a
 * failed request or a server error is the error (see ApiCallback).
 */
public class RequestRunner {

    public static <T> Single<T> execute(Func0<Call<T>> callFactory) {
        return ApiCallback.observe(callFactory);
    }
}
