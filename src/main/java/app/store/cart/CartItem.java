/*
 * The constructor copies a MenuItem2 field by field, putting defaults in place of nulls: price
 * becomes zero, the promo price falls back to the price, weightable to false and the three lists
 * to empty ones. getBasePrice and getBasePriceWithPromo rely on those defaults, adding to each
 * price the single cheapest priced option found among related modifiers and all modifier groups.
 */
package app.store.cart;

import android.content.Context;

import app.core.units.MeasureUnit;

import com.mirotra.customer.R;
import com.mirotra.customer.core.store.network.model.ImageInfo;
import com.mirotra.customer.core.store.network.model.MenuItem2;
import com.mirotra.customer.core.store.network.model.Modifier;
import com.mirotra.customer.core.store.network.model.ModifierGroup;
import com.mirotra.customer.core.store.network.model.ModifierOption;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A menu item on its way to the cart: the menu item's data plus what the customer chose for it,
 * the measured amount of an item sold by weight, a note and an item code. Built from a menu item;
 * new MenuItem2(cartItem) turns it back.
 */
public class CartItem {
    public String menuItemId;
    public String categoryId;
    public String name;
    public String description;
    public BigDecimal price;
    public BigDecimal priceWithPromo;
    public BigDecimal pointsQuota;
    public Boolean weightable;
    public MeasureUnit uom;
    public ImageInfo image;
    public List<ImageInfo> images;
    public List<Modifier> relatedModifiers;
    public List<ModifierGroup> modifierGroups;
    public int quantity;
    /**
     * amount, note and itemCode are not set by the constructor and stay null until the caller
     * fills them.
     */
    public BigDecimal amount;
    public String note;
    public String itemCode;

    public CartItem(MenuItem2 menuItem) {
        this.menuItemId = menuItem.menuItemId;
        this.categoryId = menuItem.categoryId;
        this.name = menuItem.name;
        this.description = menuItem.description;
        // A zero default keeps getBasePrice from calling add on null.
        this.price = menuItem.price != null ? menuItem.price : BigDecimal.ZERO;
        // Without a promo price the item costs its list price.
        this.priceWithPromo = menuItem.priceWithPromo != null ? menuItem.priceWithPromo : this.price;
        this.pointsQuota = menuItem.pointsQuota;
        this.weightable = menuItem.weightable != null ? menuItem.weightable : Boolean.FALSE;
        this.uom = menuItem.uom;
        this.image = menuItem.image;
        // Non-null lists are taken as they are, not copied, so changes show in both objects.
        this.images = menuItem.images != null ? menuItem.images : new ArrayList<>();
        this.relatedModifiers = menuItem.relatedModifiers != null ? menuItem.relatedModifiers : new ArrayList<>();
        this.modifierGroups = menuItem.modifierGroups != null ? menuItem.modifierGroups : new ArrayList<>();
        this.quantity = menuItem.quantity;
    }

    /**
     * The name, with the unit for an item sold by weight, e.g. "Cheese (per kg)".
     */
    public String getDisplayName(Context context) {
        // weightable is a Boolean, so it is null-checked before unboxing.
        if (weightable != null && weightable && uom != null) {
            // The string resource gets the name and the unit's abbreviation as its two arguments.
            return context.getString(R.string.menu_item_weight_label, name, context.getString(uom.abbreviationRes));
        }
        return name;
    }

    /**
     * True when the item has no related modifiers and no group holds an option.
     */
    public boolean hasNoModifiers() {
        // Any related modifier counts, even one without a price.
        if (relatedModifiers != null && !relatedModifiers.isEmpty()) {
            return false;
        }
        if (modifierGroups != null) {
            for (ModifierGroup group : modifierGroups) {
                // A group with null or empty options does not count as a modifier.
                if (group.options != null && !group.options.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The lowest price the item can be had for: the list price plus its cheapest modifier.
     */
    public BigDecimal getBasePrice() {
        // E.g. price 5.00 with modifiers at 1.50 and 0.75 gives 5.75; with no priced modifier it
        // is 5.00.
        return price.add(getCheapestModifierPrice());
    }

    /**
     * The lowest promo price the item can be had for: the promo price plus its cheapest modifier.
     */
    public BigDecimal getBasePriceWithPromo() {
        return priceWithPromo.add(getCheapestModifierPrice());
    }

    private BigDecimal getCheapestModifierPrice() {
        BigDecimal cheapest = null;
        if (relatedModifiers != null) {
            for (Modifier modifier : relatedModifiers) {
                // compareTo orders by value, so 0.5 and 0.50 tie and the first one met is kept;
                // unpriced modifiers are skipped.
                if (modifier.price != null && (cheapest == null || modifier.price.compareTo(cheapest) < 0)) {
                    cheapest = modifier.price;
                }
            }
        }
        if (modifierGroups != null) {
            for (ModifierGroup group : modifierGroups) {
                if (group.options == null) {
                    continue;
                }
                for (ModifierOption option : group.options) {
                    if (option.price != null && (cheapest == null || option.price.compareTo(cheapest) < 0)) {
                        cheapest = option.price;
                    }
                }
            }
        }
        // Zero when no modifier or option has a price.
        return cheapest != null ? cheapest : BigDecimal.ZERO;
    }
}
