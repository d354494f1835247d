/*
 * Maps a review question with its id, text and rating. A ReviewAnswer's questionId refers to this
 * id.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;

public class ReviewQuestion {

    @SerializedName("id")
    public String id;

    @SerializedName("text")
    public String text;

    @SerializedName("rating")
    public Integer rating;
}
