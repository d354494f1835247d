/*
 * Wraps a Single factory in a retry policy. options builds the Options value. withRetry defers to
 * the factory so each attempt gets a fresh request. It asks Options whether the error's kind is
 * retried and checks that attempts remain. Only after that does it move delivery to the scheduler.
 */
package app.core.ui;

import java.io.IOException;

import app.core.util.AppLog;
import rx.Scheduler;
import rx.Single;
import rx.functions.Action1;
import rx.functions.Func0;

/**
 * Runs a request again when it fails, as far as its options allow, and delivers the result on the
 * given scheduler.
 */
public final class RetryHelper {

    public static final int DEFAULT_MAX_RETRIES = 3;

    private RetryHelper() {
    }

    /**
     * Which failures are retried: network failures (IOException) and/or all others, each request
     * at most maxRetries times more (DEFAULT_MAX_RETRIES when null). onRetry, when set, sees each
     * error that is retried.
     */
    public static Options options(Integer maxRetries, boolean retryServerErrors, boolean retryNetworkErrors,
                                  Action1<Throwable> onRetry) {
        // A null maxRetries means DEFAULT_MAX_RETRIES, which is 3.
        return new Options(maxRetries != null ? maxRetries : DEFAULT_MAX_RETRIES, retryServerErrors,
                retryNetworkErrors, onRetry);
    }

    /**
     * Calls the request factory for the first try and for every retry.
     */
    public static <T> Single<T> withRetry(Func0<Single<T>> request, Options options, String tag, Scheduler scheduler) {
        // defer calls the factory on every subscription and retry resubscribes, so a failed
        // request is rebuilt rather than replayed.
        return Single.defer(request::call)
                .retry((attempt, error) -> {
                    // RxJava passes 1 for the first failure. So maxRetries 3 lets failures 1 to 3
                    // retry and passes the fourth to the subscriber, for at most four calls. A
                    // value of 0 never retries.
                    boolean retry = attempt <= options.maxRetries && options.isRetried(error);
                    if (retry) {
                        AppLog.logWarning(tag, "retrying after " + error);
                        if (options.onRetry != null) {
                            options.onRetry.call(error);
                        }
                    }
                    return retry;
                })
                .observeOn(scheduler);
    }

    public static final class Options {
        final int maxRetries;
        final boolean retryServerErrors;
        final boolean retryNetworkErrors;
        final Action1<Throwable> onRetry;

        Options(int maxRetries, boolean retryServerErrors, boolean retryNetworkErrors, Action1<Throwable> onRetry) {
            this.maxRetries = maxRetries;
            this.retryServerErrors = retryServerErrors;
            this.retryNetworkErrors = retryNetworkErrors;
            this.onRetry = onRetry;
        }

        boolean isRetried(Throwable error) {
            // An IOException counts as a network error. Every other throwable falls under
            // retryServerErrors.
            return error instanceof IOException ? retryNetworkErrors : retryServerErrors;
        }
    }
}
