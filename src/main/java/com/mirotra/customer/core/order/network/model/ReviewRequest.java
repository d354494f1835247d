/*
 * Maps a review of an order: an overall rating and comment, plus a list of ReviewAnswer entries
 * that rate single questions.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReviewRequest {

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("comment")
    public String comment;

    @SerializedName("rating")
    public Integer rating;

    @SerializedName("answers")
    public List<ReviewAnswer> answers;
}
