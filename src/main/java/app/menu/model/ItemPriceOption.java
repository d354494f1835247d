/*
 * Immutable result of a modifier selection: the order item as JSON, the extra amount as a
 * BigDecimal to add to the base price, and a note for display.
 */
package app.menu.model;

import java.math.BigDecimal;

/**
 * The modifiers chosen for an item: the order item they make up as JSON, what they add to the
 * item's price, and a one-line-per-choice note.
 */
public class ItemPriceOption {
    public final String json;
    public final BigDecimal extraPrice;
    public final String note;

    public ItemPriceOption(String json, BigDecimal extraPrice, String note) {
        this.json = json;
        this.extraPrice = extraPrice;
        this.note = note;
    }
}
