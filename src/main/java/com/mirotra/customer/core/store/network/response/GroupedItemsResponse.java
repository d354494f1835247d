/*
 * Wraps the item list in the common BaseResponse envelope, so that Gson reads it from the items
 * key of the payload.
 */
package com.mirotra.customer.core.store.network.response;

import app.customer.android.lib.base.network.BaseResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.model.GroupedItem;

import java.util.List;

/**
 * The menu items a store offers for an order type in a time span, each with its group's name.
 */
public class GroupedItemsResponse extends BaseResponse<GroupedItemsResponse.Items> {

    /**
     * The payload object; Gson leaves items null when the key is missing.
     */
    public static class Items {
        @SerializedName("items")
        public List<GroupedItem> items;
    }
}
