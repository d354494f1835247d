/*
 * Maps one order line as exchanged with the server, and adds helpers to find a chosen modifier,
 * price the line and describe it for analytics. Equality ignores the line id, the quantity and
 * every price. Two lines that pick the same menu item with the same modifiers, options, weight and
 * note are therefore equal, even when they were created separately with different random ids.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.ImageInfo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * One line of an order: a menu item with its chosen modifiers and options.
 */
public class OrderItem {

    /**
     * Each new line gets its own id.
     */
    @SerializedName("id")
    public String id = UUID.randomUUID().toString();

    @SerializedName("menuItemId")
    public String menuItemId;

    @SerializedName("itemCode")
    public String itemCode;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("note")
    public String note;

    @SerializedName("image")
    public ImageInfo image;

    /**
     * Boxed, so the server can send null. getLinePrice counts a null quantity as 0, while
     * toAnalyticsItem prints it as the text null.
     */
    @SerializedName("quantity")
    public Integer quantity = 1;

    @SerializedName("weight")
    public BigDecimal weight;

    @SerializedName("amount")
    public BigDecimal amount;

    @SerializedName("basePrice")
    public BigDecimal basePrice;

    @SerializedName("price")
    public BigDecimal price;

    @SerializedName("finalPrice")
    public BigDecimal finalPrice;

    @SerializedName("totalPrice")
    public BigDecimal totalPrice;

    @SerializedName("hasModifiers")
    public boolean hasModifiers;

    @SerializedName("unavailable")
    public boolean unavailable;

    @SerializedName("modifiers")
    public List<ModifierSelection> modifiers;

    @SerializedName("options")
    public List<ModifierSelection> options;

    /**
     * Searches modifiers first and then options, and returns the first selection whose id matches.
     * A null id or no match gives null, and an id found in both lists resolves to the entry in
     * modifiers.
     */
    public ModifierSelection findModifier(String modifierId) {
        if (modifierId == null) {
            return null;
        }
        if (modifiers != null) {
            for (ModifierSelection selection : modifiers) {
                if (modifierId.equals(selection.id)) return selection;
            }
        }
        if (options != null) {
            for (ModifierSelection selection : options) {
                if (modifierId.equals(selection.id)) return selection;
            }
        }
        return null;
    }

    /**
     * Unit price times quantity; zero without a price.
     */
    public BigDecimal getLinePrice() {
        // Example: a price of 2.50 and a quantity of 3 give 7.50. The result's scale comes from
        // BigDecimal.multiply, so the two decimals of 2.50 are kept.
        return price == null ? BigDecimal.ZERO : price.multiply(BigDecimal.valueOf(quantity == null ? 0 : quantity));
    }

    public String toAnalyticsItem() {
        // Example: name Latte, quantity 2 and menuItemId m1 give "Latte x2 (m1)". A null part
        // prints as the text null.
        return name + " x" + quantity + " (" + menuItemId + ")";
    }

    /**
     * Lines are the same when they order the same menu item with the same choices, weight and
     * note; the quantity does not count.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderItem that = (OrderItem) o;
        // Weight is compared with compareTo, so 1.0 and 1.00 match, whereas BigDecimal.equals
        // would reject them because their scales differ.
        return Objects.equals(menuItemId, that.menuItemId)
                && Objects.equals(modifiers, that.modifiers)
                && Objects.equals(options, that.options)
                && (weight == null ? that.weight == null : that.weight != null && weight.compareTo(that.weight) == 0)
                && Objects.equals(note, that.note);
    }

    @Override
    public int hashCode() {
        // Weight is left out because equal weights can differ in scale and would hash differently.
        // Equal lines still share a hash, since every hashed field is also compared by equals.
        return Objects.hash(menuItemId, modifiers, options, note);
    }
}
