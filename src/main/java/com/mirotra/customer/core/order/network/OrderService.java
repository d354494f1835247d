/*
 * Declares the order calls the app makes, each returned as an Rx stream that emits the server's
 * answer or fails; OrderServiceImpl builds them on the Retrofit endpoints of OrdersApi. syncOrder
 * alone takes an ErrorMessageBuilder, through which the caller words the server's errors.
 */
package com.mirotra.customer.core.order.network;

import app.customer.android.lib.base.network.BaseResponse;
import app.table.response.TableAssignResponse;

import com.mirotra.customer.core.common.network.errors.ErrorInfo;
import com.mirotra.customer.core.common.network.errors.PosErrorCode;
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
 * Order calls to the server, each giving one response or an error.
 */
public interface OrderService {

    /**
     * Writes the user-facing text of one server error from its code, its message and its details.
     */
    interface ErrorMessageBuilder {
        String build(PosErrorCode code, String message, List<ErrorInfo> errorInfos);
    }

    /**
     * Emits the table response itself, not the BaseResponse around it.
     */
    Single<TableAssignResponse> assignTable(String orderId, Integer tableId);

    Single<BaseResponse<OrderResponse>> checkout(String orderId);

    /**
     * Server errors fail the stream with their messages rewritten by messageBuilder.
     */
    Single<BaseResponse<OrderDto>> syncOrder(Order2 order, ErrorMessageBuilder messageBuilder);

    /**
     * Unlike the other calls it is an Observable, which emits the single response and completes.
     */
    Observable<BaseResponse> deleteOrder(String orderId);

    /**
     * The response type is not wrapped in BaseResponse, matching the endpoint's own answer.
     */
    Single<AvailableFreeItemsResponse> getAvailableFreeItems(String orderId, String storeId);

    /**
     * The questions the store asks about an order, with the answers already given.
     */
    Single<BaseResponse<List<ReviewQuestion>>> getReviewQuestions(String orderId);

    Single<BaseResponse> sendReview(ReviewRequest request);
}
