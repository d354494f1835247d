/*
 * Maps one extra charge line, with its name, quantity and unit price.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * A charge of an order besides its items, such as delivery.
 */
public class OrderExtra {

    @SerializedName("name")
    public String name;

    /**
     * Defaults to 1, and that value is kept when the JSON has no quantity, because Gson builds the
     * object through the implicit no-arg constructor that runs this initializer.
     */
    @SerializedName("quantity")
    public int quantity = 1;

    @SerializedName("price")
    public BigDecimal price;
}
