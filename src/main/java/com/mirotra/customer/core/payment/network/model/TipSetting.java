/*
 * Maps a store's list of TipAmount choices together with the percent to preselect.
 */
package com.mirotra.customer.core.payment.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.model.TipAmount;

import java.util.List;

/**
 * The tip choices a store offers.
 */
public class TipSetting {

    @SerializedName("tips")
    public List<TipAmount> tips;

    /**
     * Boxed, so it is null when the store sets no default.
     */
    @SerializedName("defaultPercent")
    public Integer defaultPercent;
}
