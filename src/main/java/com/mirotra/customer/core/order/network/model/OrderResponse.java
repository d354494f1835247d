/*
 * Extends the synced order fields with what only a placed order carries: its number, payment and
 * delivery state, pickup time, table, tip, store and creation time. Gson fills every field from
 * the key in its SerializedName.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A placed order as the server returns it.
 */
public class OrderResponse extends OrderDto {

    /**
     * Whether the order can be paid online through its store's processor.
     */
    public static class PaymentDetails {

        @SerializedName("enabled")
        public Boolean enabled;

        /**
         * A missing or null flag counts as false, so callers get a plain boolean and never unbox
         * null.
         */
        public boolean isEnabled() {
            return enabled != null && enabled;
        }
    }

    @SerializedName("paymentDetails")
    public PaymentDetails paymentDetails;

    /**
     * Boxed, so it is null when the server sends no number.
     */
    @SerializedName("number")
    public Long number;

    @SerializedName("paymentStatus")
    public Order2.PaymentStatus paymentStatus;

    @SerializedName("deliveryMode")
    public Order2.DeliveryMode deliveryMode;

    @SerializedName("pickupTime")
    public Date pickupTime;

    @SerializedName("tableId")
    public Integer tableId;

    @SerializedName("tipAmount")
    public BigDecimal tipAmount;

    @SerializedName("info")
    public String info;

    @SerializedName("store")
    public StoreDetails store;

    @SerializedName("storeName")
    public String storeName;

    @SerializedName("createdAt")
    public Date createdAt;
}
