/*
 * Read by Gson as one entry of a store's payment settings.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import com.mirotra.customer.core.order.network.model.Order2;

/**
 * Pairs one payment channel with its enabled flag for a store.
 */
public class SupportedPaymentType {

    @SerializedName("channel")
    public Order2.OrderChannel channel;

    /**
     * A primitive, so an entry without the flag reads as disabled.
     */
    @SerializedName("isEnabled")
    public boolean isEnabled;
}
