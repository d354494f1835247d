/*
 * Read-only access to placed orders as rx Singles: one order's details in the server's envelope,
 * and a page of the history.
 */
package app.customer.core.features.order.basket;

import app.customer.android.lib.base.network.BaseResponse;

import com.mirotra.customer.core.order.network.model.OrderResponse;
import com.mirotra.customer.core.order.network.response.OrderHistoryResponse;

import rx.Single;

/**
 * The user's placed orders as the server keeps them: the history pages and one order's details.
 */
public interface BasketSync {

    Single<BaseResponse<OrderResponse>> getOrderDetails(String orderId);

    Single<OrderHistoryResponse> getOrders(Integer pageNumber, Integer pageSize);
}
