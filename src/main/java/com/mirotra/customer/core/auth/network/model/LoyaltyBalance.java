/*
 * Gson fills points from the response; it stays null when the server leaves the field out.
 */
package com.mirotra.customer.core.auth.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Points balance of a loyalty card.
 */
public class LoyaltyBalance {

    @SerializedName("points")
    public Integer points;
}
