/*
 * Gson request body for one page of messages: skip and take select the page, count asks for a
 * total, and a single sort order goes in sortFilters.
 */
package com.mirotra.customer.core.messages.network.dto;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.model.SortOrder;

import java.util.ArrayList;
import java.util.List;

public class MessagesRequest {

    @SerializedName("skip")
    public Integer skip;

    @SerializedName("take")
    public Integer take;

    @SerializedName("count")
    public boolean count;

    @SerializedName("sortFilters")
    public List<SortOrder> sortFilters;

    /**
     * The constructor never sets filters, so it stays null, and Gson leaves null fields out by
     * default.
     */
    @SerializedName("filters")
    List<? extends FilterCondition> filters;

    /**
     * offset is sent unchanged as skip, and pageSize as take.
     */
    public MessagesRequest(int offset, int pageSize, boolean getCount, SortOrder sortOrder) {
        skip = offset;
        take = pageSize;

        count = getCount;

        sortFilters = new ArrayList<>();
        sortFilters.add(sortOrder);
    }
}
