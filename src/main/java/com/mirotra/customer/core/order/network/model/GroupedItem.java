/*
 * Holds one menu item as the server sends it, with the name of the group it is listed under and
 * its price as a BigDecimal.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * A menu item offered in a named group, such as the items of a time slot.
 */
public class GroupedItem {

    @SerializedName("groupName")
    public String groupName;

    @SerializedName("menuItemId")
    public String menuItemId;

    @SerializedName("name")
    public String name;

    @SerializedName("price")
    public BigDecimal price;
}
