/*
 * Maps a payment offer holding a hash and a channel, both under their SerializedName keys.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * What a store's payment processor offers for an order: the channel it is paid through.
 */
public class ServiceInfo {

    @SerializedName("hash")
    public String hash;

    @SerializedName("channel")
    public Order2.OrderChannel channel;

    /**
     * Gson uses the no-arg constructor when reading JSON, and the other constructor fills both
     * fields in code.
     */
    public ServiceInfo() {
    }

    public ServiceInfo(String hash, Order2.OrderChannel channel) {
        this.hash = hash;
        this.channel = channel;
    }
}
