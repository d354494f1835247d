/*
 * Built on the device and sent as the body of a vote. Every field is final, so a constructor fills
 * a request once.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A customer's rating of a store, with an optional title, comment and the order it is about.
 */
public class VoteRequest {

    @SerializedName("vote")
    public final Float vote;

    @SerializedName("title")
    public final String title;

    @SerializedName("message")
    public final String message;

    @SerializedName("orderId")
    public final String orderId;

    /**
     * The short form leaves the title null; the vote, message and order id pass through unchanged.
     */
    public VoteRequest(Float vote, String message, String orderId) {
        this(vote, null, message, orderId);
    }

    public VoteRequest(Float vote, String title, String message, String orderId) {
        this.vote = vote;
        this.title = title;
        this.message = message;
        this.orderId = orderId;
    }
}
