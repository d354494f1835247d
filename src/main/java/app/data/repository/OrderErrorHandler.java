package app.data.repository;

import app.core.util.AppLog;
import com.mirotra.customer.core.order.network.model.Order2;
import rx.Single;
import rx.functions.Func1;

/**
 * Handles errors passed to this Func by logging them and returning [value] instead.
 */
public final class OrderErrorHandler implements Func1<Throwable, Single<Order2>> {
    public final Single<Order2> value;

    public OrderErrorHandler(Single<Order2> order) {
        value = order;
    }

    /**
     * Every throwable yields the same instance given at construction; the error itself is only
     * logged.
     */
    @Override
    public Single<Order2> call(Throwable throwable) {
        //log it and return predefined order
        AppLog.logException(throwable);
        return value;
    }
}
