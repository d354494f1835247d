/*
 * Maps a response whose BaseResponse data is a Page holding that page's orders under the orders
 * key.
 */
package com.mirotra.customer.core.order.network.response;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.model.Order2;

import app.customer.android.lib.base.network.BaseResponse;

import java.util.List;

/**
 * One page of the user's past orders, newest first.
 */
public class OrderHistoryResponse extends BaseResponse<OrderHistoryResponse.Page> {

    /**
     * If the JSON has no orders key, orders is null, not an empty list.
     */
    public static class Page {
        @SerializedName("orders")
        public List<Order2> orders;
    }
}
