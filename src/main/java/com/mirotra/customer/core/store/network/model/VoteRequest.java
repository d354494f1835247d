package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A customer's rating of a store, with an optional comment and the order it is about.
 */
public class VoteRequest {

    @SerializedName("vote")
    public final Float vote;

    @SerializedName("message")
    public final String message;

    @SerializedName("orderId")
    public final String orderId;

    public VoteRequest(Float vote, String message, String orderId) {
        this.vote = vote;
        this.message = message;
        this.orderId = orderId;
    }
}
