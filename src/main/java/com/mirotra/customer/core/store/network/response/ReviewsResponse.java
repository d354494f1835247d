/*
 * Reads one page of reviews, together with the total, out of the BaseResponse payload.
 */
package com.mirotra.customer.core.store.network.response;

import app.customer.android.lib.base.network.BaseResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.Review;

import java.util.List;

/**
 * One page of a store's reviews, with the number of all its reviews.
 */
public class ReviewsResponse extends BaseResponse<ReviewsResponse.Page> {

    public static class Page {
        @SerializedName("results")
        public List<Review> results;

        /**
         * count is the total, not the size of the page: with count 45, offset 40 and limit 10, the
         * page holds the last 5 and no later page exists.
         */
        @SerializedName("count")
        public Integer count;
    }
}
