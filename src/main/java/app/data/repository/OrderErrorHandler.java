package app.data.repository;

import app.core.util.AppLog;
import com.mirotra.customer.core.order.network.model.Order2;
import i.i_2;
import i.n.f_2;

/**
 * Handles errors passed to this Func by logging them and returning [value] instead.
 */
public final class OrderErrorHandler implements f_2<Throwable, i_2<Order2>> {
    public final i_2<Order2> value;

    public OrderErrorHandler(i_2<Order2> order) {
        value = order;
    }

    /**
     * Every throwable yields the same instance given at construction; the error itself is only
     * logged.
     */
    @Override
    public i_2<Order2> b(Throwable throwable) {
        //log it and return predefined order
        AppLog.exception(throwable);
        return value;
    }
}
