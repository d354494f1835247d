/*
 * observe turns a Retrofit Call into a cold rx Single. The call factory runs once per
 * subscription, and unsubscribing cancels the call. The Callback then routes Retrofit's onResponse
 * and onFailure to the subscriber's onSuccess or onError, and network failures reach onError
 * unchanged.
 */
package app.customer.android.lib.core.callback;

import app.customer.android.lib.base.network.BaseResponse;

import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.network.misc.JsonUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import rx.Single;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.subscriptions.Subscriptions;

/**
 * Turns a Retrofit answer into one of two outcomes: the body, or an error. A body whose envelope
 * carries server errors, and an error status whose body does, fail with a PosErrorContainer; any
 * other error status fails with an HttpException.
 */
public class ApiCallback<T> implements Callback<T> {

    private final Action1<T> onSuccess;
    private final Action1<Throwable> onError;

    public ApiCallback(Action1<T> onSuccess, Action1<Throwable> onError) {
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    /**
     * A Single that builds the call when subscribed to, and cancels it when unsubscribed.
     */
    public static <T> Single<T> observe(Func0<Call<T>> callFactory) {
        return Single.create(subscriber -> {
            // A new Call is made for each subscriber, because a Retrofit Call can be enqueued only
            // once; resubscribing or retrying re-issues the request.
            Call<T> call = callFactory.call();
            // Registered before enqueue, so an unsubscribe right after subscription still cancels
            // the request.
            subscriber.add(Subscriptions.create(call::cancel));
            call.enqueue(new ApiCallback<>(subscriber::onSuccess, subscriber::onError));
        });
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {
            onError.call(toError(response));
            return;
        }
        T body = response.body();
        // A successful status without a body fails with an HttpException that carries that
        // response, so subscribers never receive a null body.
        if (body == null) {
            onError.call(new HttpException(response));
        } else if (body instanceof BaseResponse && ((BaseResponse) body).hasErrors()) {
            onError.call(new PosErrorContainer(((BaseResponse) body).errors));
        } else {
            onSuccess.call(body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError.call(t);
    }

    private static Throwable toError(Response<?> response) {
        if (response.errorBody() != null) {
            try {
                // string() consumes the error body once. A body that is not JSON, or JSON without
                // errors, falls through to HttpException.
                BaseResponse envelope = JsonUtils.getGson().fromJson(response.errorBody().string(), BaseResponse.class);
                if (envelope != null && envelope.hasErrors()) {
                    return new PosErrorContainer(envelope.errors);
                }
            } catch (IOException | RuntimeException e) {
                // not an envelope: the status stands
            }
        }
        return new HttpException(response);
    }
}
