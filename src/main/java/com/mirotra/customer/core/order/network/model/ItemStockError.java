/*
 * Carries, as one ErrorInfo of a server error, the id of an order item and the quantity of it the
 * store still has.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.errors.ErrorInfo;

import java.math.BigDecimal;

/**
 * An item of the order that the store has not enough of.
 */
public class ItemStockError extends ErrorInfo {

    @SerializedName("itemId")
    public String itemId;

    @SerializedName("availableQuantity")
    public BigDecimal availableQuantity;
}
