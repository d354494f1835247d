/*
 * Maps a response whose BaseResponse data is an Items object, which holds the list under the items
 * key.
 */
package com.mirotra.customer.core.order.network.response;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.model.AvailableFreeItem;

import app.customer.android.lib.base.network.BaseResponse;

import java.util.List;

/**
 * The free items an order may still add.
 */
public class AvailableFreeItemsResponse extends BaseResponse<AvailableFreeItemsResponse.Items> {

    /**
     * The list is nested in an object, so the JSON data field is an object rather than a bare
     * array.
     */
    public static class Items {
        @SerializedName("items")
        public List<AvailableFreeItem> items;
    }
}
