/*
 * Maps a rating given to one review question, linked by questionId to a ReviewQuestion's id.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;

public class ReviewAnswer {

    @SerializedName("questionId")
    public String questionId;

    @SerializedName("rating")
    public Integer rating;
}
