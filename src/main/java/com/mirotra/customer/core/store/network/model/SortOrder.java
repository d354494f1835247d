/*
 * Gson model of one sort key: the selector to sort by and whether the order is descending.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

public class SortOrder {

    @SerializedName("desc")
    public boolean desc;

    @SerializedName("selector")
    public String selector;

    public SortOrder(String selector, boolean desc) {
        this.selector = selector;
        this.desc = desc;
    }
}
