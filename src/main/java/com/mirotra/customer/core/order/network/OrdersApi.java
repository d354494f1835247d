/*
 * Declares the order endpoints for Retrofit: paths are relative to the client's base URL, order
 * ids and paging go in query parameters, and calls with a payload send it as the request body.
 * syncOrder and getSyncResponse both answer with an OrderDto, while the read and payment calls
 * answer with an OrderResponse; getAvailableFreeItems and getOrders return their own response
 * types without the BaseResponse wrapper.
 */
package com.mirotra.customer.core.order.network;

import app.customer.android.lib.base.network.BaseResponse;
import app.table.response.TableAssignResponse;

import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderDto;
import com.mirotra.customer.core.order.network.model.OrderResponse;
import com.mirotra.customer.core.order.network.model.PaymentPropertiesRequest;
import com.mirotra.customer.core.order.network.model.ReviewQuestion;
import com.mirotra.customer.core.order.network.model.ReviewRequest;
import com.mirotra.customer.core.order.network.response.AvailableFreeItemsResponse;
import com.mirotra.customer.core.order.network.response.OrderHistoryResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Tag;

/**
 * Retrofit endpoints for orders. Every call sends the user token in the Auth header; the calls with
 * a requestTag attach the order id to the request so that it can be told apart in the client.
 */
public interface OrdersApi {

    /**
     * Sends the whole local order; the server answers with the order as it stored it.
     */
    @POST("Orders/Sync")
    Call<BaseResponse<OrderDto>> syncOrder(@Body Order2 order, @Header("Auth") String authToken);

    @GET("Orders/GetSync")
    Call<BaseResponse<OrderDto>> getSyncResponse(@Query("orderId") String orderId, @Header("Auth") String authToken, @Tag String requestTag);

    @GET("Orders/Get")
    Call<BaseResponse<OrderResponse>> getOrderById(@Query("orderId") String orderId, @Header("Auth") String authToken, @Tag String requestTag);

    @POST("Orders/UpdatePaymentProperties")
    Call<BaseResponse<OrderResponse>> updatePaymentProperties(@Body PaymentPropertiesRequest request, @Header("Auth") String authToken, @Tag String requestTag);

    /**
     * A POST whose only input, the order id, travels in the query string rather than in a body.
     */
    @POST("Orders/Checkout")
    Call<BaseResponse<OrderResponse>> checkout(@Query("orderId") String orderId, @Header("Auth") String authToken);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null tableId sends no
     * tableId at all.
     */
    @POST("Orders/AssignTable")
    Call<BaseResponse<TableAssignResponse>> assignTable(@Query("orderId") String orderId, @Query("tableId") Integer tableId, @Header("Auth") String authToken);

    @POST("Orders/Delete")
    Call<BaseResponse> deleteOrder(@Query("orderId") String orderId, @Header("Auth") String authToken);

    /**
     * Answers with AvailableFreeItemsResponse directly, not inside BaseResponse.
     */
    @GET("Orders/GetAvailableFreeItems")
    Call<AvailableFreeItemsResponse> getAvailableFreeItems(@Query("orderId") String orderId, @Query("storeId") String storeId, @Header("Auth") String authToken);

    @GET("Orders/GetReviewQuestions")
    Call<BaseResponse<List<ReviewQuestion>>> getReviewQuestions(@Query("orderId") String orderId, @Header("Auth") String authToken);

    @POST("Orders/SendReview")
    Call<BaseResponse> sendReview(@Body ReviewRequest request, @Header("Auth") String authToken);

    /**
     * Same query and header as getOrderById, but with no request tag.
     */
    @GET("Orders/GetDetails")
    Call<BaseResponse<OrderResponse>> getOrderDetails(@Query("orderId") String orderId, @Header("Auth") String authToken);

    /**
     * pageNumber counts from 1.
     */
    @GET("Orders/GetHistory")
    Call<OrderHistoryResponse> getOrders(@Query("pageNumber") Integer pageNumber, @Query("pageSize") Integer pageSize, @Header("Auth") String authToken);
}
