/*
 * Each method wraps an OrdersApi call in ApiCallback.observe. Nothing is sent until subscription,
 * and AuthHelper's token is read at that moment rather than when the Single is created.
 */
package app.customer.core.features.order.basket;

import app.customer.android.lib.base.network.BaseResponse;
import app.customer.android.lib.core.api.ApiClient;
import app.customer.android.lib.core.callback.ApiCallback;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.order.network.model.OrderResponse;
import com.mirotra.customer.core.order.network.response.OrderHistoryResponse;

import rx.Single;

/**
 * Reads the order history through Retrofit with the current user's token.
 */
public class BasketSyncImpl implements BasketSync {

    @Override
    public Single<BaseResponse<OrderResponse>> getOrderDetails(String orderId) {
        // Because the response is a BaseResponse envelope, server errors in its body fail as a
        // PosErrorContainer instead of arriving as data.
        return ApiCallback.observe(() -> ApiClient.getService().getOrderDetails(orderId, AuthHelper.getAuthToken()));
    }

    @Override
    public Single<OrderHistoryResponse> getOrders(Integer pageNumber, Integer pageSize) {
        // The token is read per subscription, so a resubscribe after sign-in sends the new one.
        return ApiCallback.observe(() -> ApiClient.getService().getOrders(pageNumber, pageSize, AuthHelper.getAuthToken()));
    }
}
