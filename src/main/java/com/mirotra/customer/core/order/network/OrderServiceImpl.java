/*
 * Implements each order call by handing ApiCallback.observe a lambda that builds the Retrofit call
 * on ApiClient.getService() with the auth token. Most calls pass the resulting Single through
 * unchanged; assignTable unwraps the data, deleteOrder turns it into an Observable, and syncOrder
 * rewrites server error messages before rethrowing them.
 */
package com.mirotra.customer.core.order.network;

import app.customer.android.lib.base.network.BaseResponse;
import app.customer.android.lib.core.api.ApiClient;
import app.customer.android.lib.core.callback.ApiCallback;
import app.table.response.TableAssignResponse;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.common.network.errors.PosError;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderDto;
import com.mirotra.customer.core.order.network.model.OrderResponse;
import com.mirotra.customer.core.order.network.model.ReviewQuestion;
import com.mirotra.customer.core.order.network.model.ReviewRequest;
import com.mirotra.customer.core.order.network.response.AvailableFreeItemsResponse;

import rx.Observable;
import rx.Single;

import java.util.List;

/**
 * Sends the order calls through Retrofit. The auth token is read when a call is built.
 */
public class OrderServiceImpl implements OrderService {

    @Override
    public Single<TableAssignResponse> assignTable(String orderId, Integer tableId) {
        return ApiCallback.observe(() -> ApiClient.getService().assignTable(orderId, tableId, AuthHelper.getAuthToken()))
                .map(response -> response.data);
    }

    @Override
    public Single<BaseResponse<OrderResponse>> checkout(String orderId) {
        return ApiCallback.observe(() -> ApiClient.getService().checkout(orderId, AuthHelper.getAuthToken()));
    }

    @Override
    public Single<BaseResponse<OrderDto>> syncOrder(Order2 order, ErrorMessageBuilder messageBuilder) {
        return ApiCallback.observe(() -> ApiClient.getService().syncOrder(order, AuthHelper.getAuthToken()))
                .onErrorResumeNext(throwable -> {
                    // The container keeps its codes, so callers can still ask it for one.
                    if (throwable instanceof PosErrorContainer && messageBuilder != null) {
                        // Each error's message is replaced in place with the builder's text, built
                        // from that error's own code, server message and infos.
                        for (PosError error : ((PosErrorContainer) throwable).getErrors()) {
                            error.message = messageBuilder.build(error.code, error.message, error.infos);
                        }
                    }
                    // The same throwable is rethrown, so subscribers see the container with its
                    // rewritten messages.
                    return Single.error(throwable);
                });
    }

    @Override
    public Observable<BaseResponse> deleteOrder(String orderId) {
        // toObservable adapts the Single to the Observable the interface declares for this call.
        return ApiCallback.observe(() -> ApiClient.getService().deleteOrder(orderId, AuthHelper.getAuthToken())).toObservable();
    }

    @Override
    public Single<AvailableFreeItemsResponse> getAvailableFreeItems(String orderId, String storeId) {
        // Returns the body as is, with no BaseResponse unwrapping.
        return ApiCallback.observe(() -> ApiClient.getService().getAvailableFreeItems(orderId, storeId, AuthHelper.getAuthToken()));
    }

    @Override
    public Single<BaseResponse<List<ReviewQuestion>>> getReviewQuestions(String orderId) {
        return ApiCallback.observe(() -> ApiClient.getService().getReviewQuestions(orderId, AuthHelper.getAuthToken()));
    }

    @Override
    public Single<BaseResponse> sendReview(ReviewRequest request) {
        return ApiCallback.observe(() -> ApiClient.getService().sendReview(request, AuthHelper.getAuthToken()));
    }
}
