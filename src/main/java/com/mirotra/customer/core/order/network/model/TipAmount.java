/*
 * Maps a tip choice holding a whole percent. The field is an int, so a missing value reads as 0.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A tip choice, in percent of the order total.
 */
public class TipAmount {

    @SerializedName("percent")
    public int percent;

    public TipAmount() {
    }

    public TipAmount(int percent) {
        this.percent = percent;
    }
}
