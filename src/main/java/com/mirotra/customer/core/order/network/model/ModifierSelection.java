/*
 * Holds one chosen modifier by id with its quantity, as sent with an order item.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A chosen modifier or option of an order item and how many of it.
 */
public class ModifierSelection {

    @SerializedName("id")
    public String id;

    @SerializedName("quantity")
    public int quantity;

    public ModifierSelection() {
    }

    public ModifierSelection(String id, int quantity) {
        this.id = id;
        this.quantity = quantity;
    }

    /**
     * A new object with the same values, so changes to the copy leave this one alone.
     */
    public ModifierSelection copy() {
        return new ModifierSelection(id, quantity);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ModifierSelection that = (ModifierSelection) o;
        // Both id and quantity count, so the same modifier with another quantity is not equal;
        // hashCode uses the same pair.
        return quantity == that.quantity && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, quantity);
    }
}
