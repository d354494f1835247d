/*
 * Holds one option of a modifier group as Gson reads it, and turns the customer's chosen count
 * into the ModifierSelection an order item carries. The field initializers act as defaults when a
 * key is absent, so a missing price means free and a missing maxQuantity means one.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.model.ModifierSelection;

import java.math.BigDecimal;

/**
 * Gson model of one option of a modifier group. quantity is how many the customer has chosen.
 */
public class ModifierOption {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("price")
    public BigDecimal price = BigDecimal.ZERO;

    @SerializedName("maxQuantity")
    public int maxQuantity = 1;

    @SerializedName("image")
    public ImageInfo image;

    @SerializedName("quantity")
    public int quantity;

    /**
     * The chosen quantity of this option as sent with an order item.
     */
    public ModifierSelection toSelection() {
        return new ModifierSelection(id, quantity);
    }
}
