/*
 * Holds a chosen gift as it goes into an order's selectedFreeItems: create turns a holder count
 * from FreeItemGroup into one, and findSelected looks up an earlier choice to restore.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A gift chosen for an order.
 */
public class FreeItem {

    @SerializedName("groupId")
    public String groupId;

    @SerializedName("menuItemId")
    public String menuItemId;

    @SerializedName("name")
    public String name;

    @SerializedName("quantity")
    public int quantity;

    /**
     * The choice of the item in the group, or null when none of it is chosen.
     */
    public static FreeItem create(AvailableFreeItem item, FreeItemGroup group) {
        // countOf matches the item by identity, so item must be the same instance the group holds;
        // e.g. a count of 2 gives quantity 2, and 0 gives null.
        int count = group.countOf(item);
        if (count <= 0) {
            return null;
        }
        FreeItem freeItem = new FreeItem();
        freeItem.groupId = group.id;
        freeItem.menuItemId = item.menuItemId;
        freeItem.name = item.name;
        freeItem.quantity = count;
        return freeItem;
    }

    public static FreeItem findSelected(List<FreeItem> selected, AvailableFreeItem item, String groupId) {
        if (selected == null || item == null) {
            return null;
        }
        for (FreeItem freeItem : selected) {
            if (freeItem.menuItemId != null && freeItem.menuItemId.equals(item.menuItemId)
                    && (groupId == null ? freeItem.groupId == null : groupId.equals(freeItem.groupId))) {
                return freeItem;
            }
        }
        return null;
    }
}
