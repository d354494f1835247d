/*
 * Sent as the body that asks for one page of reviews; both values are fixed when the request is
 * built.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * One page of a store's reviews: skip offset reviews, return at most limit.
 */
public class ReviewsRequest {

    @SerializedName("offset")
    public final int offset;

    @SerializedName("limit")
    public final int limit;

    /**
     * Offset 20 with limit 10 asks for reviews 21 to 30, and the next page starts at offset 30.
     */
    public ReviewsRequest(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }
}
