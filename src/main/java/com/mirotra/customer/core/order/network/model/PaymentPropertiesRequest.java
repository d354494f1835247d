/*
 * Builds an immutable request body naming an order, the channel it is paid through, its total and
 * the amount paid. Gson writes the final fields under their SerializedName keys.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class PaymentPropertiesRequest {

    @SerializedName("orderId")
    public final String orderId;

    @SerializedName("channel")
    public final Order2.OrderChannel channel;

    @SerializedName("totalAmount")
    public final BigDecimal totalAmount;

    @SerializedName("paidAmount")
    public final BigDecimal paidAmount;

    /**
     * Each argument is stored exactly as given, with no checks, and nulls are kept.
     */
    public PaymentPropertiesRequest(String orderId, Order2.OrderChannel channel, BigDecimal totalAmount, BigDecimal paidAmount) {
        this.orderId = orderId;
        this.channel = channel;
        this.totalAmount = totalAmount;
        this.paidAmount = paidAmount;
    }
}
