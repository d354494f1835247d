/*
 * Maps an order as the server stores it, with Gson filling each field from the JSON key in its
 * SerializedName. Renaming a Java field leaves the JSON unchanged, while changing a key stops it
 * matching the server's field.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * The server's copy of a synced order.
 */
public class OrderDto {

    @SerializedName("id")
    public String id;

    @SerializedName("storeId")
    public String storeId;

    @SerializedName("status")
    public Order2.OrderStatus status;

    @SerializedName("items")
    public List<OrderItem> items;

    @SerializedName("extras")
    public List<OrderExtra> extras;

    @SerializedName("promoCodes")
    public List<String> promoCodes;

    /**
     * Money uses BigDecimal, so amounts keep exact decimals instead of binary floating-point
     * values.
     */
    @SerializedName("discountAmount")
    public BigDecimal discountAmount;

    @SerializedName("totalAmount")
    public BigDecimal totalAmount;

    @SerializedName("updatedAt")
    public Date updatedAt;
}
