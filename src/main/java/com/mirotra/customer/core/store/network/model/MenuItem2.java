/*
 * Gson model of a menu item with its modifier groups and a tree of related modifiers. The lookups
 * search the group options first and then the related modifiers depth-first, and getModifierName
 * tries them in that order. getAllRelatedModifiers flattens the tree with collectChildModifiers. A
 * second constructor rebuilds an item from a cart item.
 */
package com.mirotra.customer.core.store.network.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.core.units.MeasureUnit;
import app.store.cart.CartItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MenuItem2 {

    @SerializedName("menuItemId")
    public String menuItemId;

    @SerializedName("categoryId")
    public String categoryId;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("price")
    public BigDecimal price;

    @SerializedName("priceWithPromo")
    public BigDecimal priceWithPromo;

    @SerializedName("uom")
    public MeasureUnit uom;

    @SerializedName("weightable")
    public Boolean weightable;

    @SerializedName("pointsQuota")
    public BigDecimal pointsQuota;

    /**
     * Stays 1 when the JSON omits it, because Gson keeps field initializers when it uses the
     * no-arg constructor.
     */
    @SerializedName("quantity")
    public int quantity = 1;

    @SerializedName("image")
    public ImageInfo image;

    @SerializedName("images")
    public List<ImageInfo> images;

    @SerializedName("modifierGroups")
    public List<ModifierGroup> modifierGroups;

    @SerializedName("relatedModifiers")
    public List<Modifier> relatedModifiers;

    @SerializedName("menuBitSettings")
    public int menuBitSettings;


    /**
     * Builds a menu item from a cart item
     */
    public MenuItem2(CartItem oldCartItem) {
        // Fields are assigned by reference, so the image and the lists are shared with the cart
        // item. menuBitSettings is not copied and stays 0.
        this.menuItemId = oldCartItem.menuItemId;
        this.categoryId = oldCartItem.categoryId;

        this.price = oldCartItem.price;
        this.priceWithPromo = oldCartItem.priceWithPromo;

        this.image = oldCartItem.image;

        this.name = oldCartItem.name;
        this.weightable = oldCartItem.weightable;
        this.pointsQuota = oldCartItem.pointsQuota;
        this.uom = oldCartItem.uom;

        this.description = oldCartItem.description;
        this.images = oldCartItem.images;

        this.quantity = oldCartItem.quantity;
        this.relatedModifiers = oldCartItem.relatedModifiers;
        this.modifierGroups = oldCartItem.modifierGroups;
    }

    public MenuItem2(){}

    /**
     * Finds a modifier option by id across the modifier groups
     *
     * @return the modifier option or null if not found
     */
    public ModifierOption findModifierOption(String modifierId) {
        if (modifierGroups == null || modifierGroups.isEmpty() || TextUtils.isEmpty(modifierId)) {
            return null;
        }

        ModifierOption result;
        // Groups are searched in list order and the first match wins, so an id present in two
        // groups resolves to the earlier group.
        for (ModifierGroup group : modifierGroups) {
            result = group.findOption(modifierId);
            if (result != null) {
                return result;
            }
        }

        // returns null if not found
        return null;
    }

    public Modifier findRelatedModifier(String modifierId) {
        if (relatedModifiers == null || relatedModifiers.isEmpty() || TextUtils.isEmpty(modifierId)) {
            return null;
        }

        Modifier result;
        for (Modifier modifier : relatedModifiers) {
            // findModifier walks the whole subtree of each top-level modifier, so nested children
            // are found too.
            result = modifier.findModifier(modifierId);
            if (result != null) {
                return result;
            }
        }

        // no modifier with the desired id has been found
        return null;
    }

    /**
     * Gets all related modifiers together with their child modifiers recursively
     */
    public List<Modifier> getAllRelatedModifiers() {
        // Flattens the tree in pre-order: for A with children B (which has child C) and D, the
        // result is [A, B, C, D]. Needs relatedModifiers and every children list to be non-null.
        List<Modifier> res = new ArrayList<>();
        for (Modifier mod: relatedModifiers) {
            res.add(mod);

            if (!mod.children.isEmpty()) {
                res.addAll(collectChildModifiers(mod));
            }
        }
        return res;
    }

    /**
     * Returns only the descendants, never the modifier passed in, in the same pre-order as
     * getAllRelatedModifiers.
     */
    public List<Modifier> collectChildModifiers(Modifier modifier) {
        List<Modifier> result = new ArrayList<>();

        for (Modifier modifierEntity: modifier.children) {
            result.add(modifierEntity);
            if (!modifierEntity.children.isEmpty()) {
                result.addAll(collectChildModifiers(modifierEntity));
            }
        }
        return result;
    }
    /**
     * Finds the name of a modifier option or related modifier by id
     */
    public String getModifierName(String modifierId) {
        // Group options take precedence: if an option and a related modifier share an id, the
        // option's name is returned.
        ModifierOption option = findModifierOption(modifierId);
        if (option != null) {
            return option.name;
        }
        Modifier modifier = findRelatedModifier(modifierId);
        if (modifier != null) {
            return modifier.name;
        }

        return null;
    }

    /**
     * Check if menu item has no modifiers (neither directly related nor in groups)
     */
    public boolean hasNoModifiers() {
        // Needs relatedModifiers, modifierGroups and each group's options to be non-null. A group
        // whose options list is empty does not count as a modifier.
        if (!relatedModifiers.isEmpty()) {
            return false;
        }

        for (ModifierGroup g : modifierGroups) {
            if (!g.options.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * An item can be ordered when it has a price.
     */
    public boolean isAvailable() {
        // Only price is checked; priceWithPromo is not consulted.
        return price != null;
    }

    public boolean isMenuBit1Set(){
        // Bit tests on menuBitSettings: for 5 (binary 101) isMenuBit1Set is true and isMenuBit2Set
        // is false, and for 2 it is the reverse.
        return (menuBitSettings&1) == 1;
    }

    public boolean isMenuBit2Set(){
        return (menuBitSettings&2) != 0;
    }
}
