/*
 * Gson model of a review with its message, title, customer profile, vote and creation date.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import com.mirotra.customer.core.profile.network.model.ContactProfileResponse;

import app.core.util.AppLog;

import java.util.Date;

public class Review {

    @SerializedName("message")
    public String message;

    @SerializedName("title")
    public String title;

    @SerializedName("customer")
    public ContactProfileResponse customer;

    @SerializedName("vote")
    public Float vote;

    @SerializedName("created")
    public Date created;

    public Date getCreatedDate() {
        // When created is missing, the null is logged as an exception and the current time is
        // returned, so callers always get a non-null Date.
        if (created != null) {
            return created;
        } else {
            AppLog.logException(new NullPointerException("Review created date is null"));
            return new Date();
        }
    }
}
