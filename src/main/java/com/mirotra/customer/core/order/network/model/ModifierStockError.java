/*
 * Carries, as one ErrorInfo of a server error, the order item and modifier ids concerned and how
 * much of that modifier the store still has.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.errors.ErrorInfo;

import java.math.BigDecimal;

/**
 * A modifier of an order item that the store has not enough of.
 */
public class ModifierStockError extends ErrorInfo {

    @SerializedName("itemId")
    public String itemId;

    @SerializedName("modifierId")
    public String modifierId;

    @SerializedName("availableQuantity")
    public BigDecimal availableQuantity;
}
