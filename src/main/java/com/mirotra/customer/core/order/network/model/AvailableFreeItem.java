/*
 * Holds one offered gift as the server sends it, which FreeItemGroup.group sorts into groups.
 */
package com.mirotra.customer.core.order.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A gift the order qualifies for, offered within a group that caps how many may be chosen.
 */
public class AvailableFreeItem {

    @SerializedName("groupId")
    public String groupId;

    @SerializedName("groupName")
    public String groupName;

    /**
     * Repeated on every item of a group; grouping keeps the value from the group's first item.
     */
    @SerializedName("maxCount")
    public int maxCount;

    @SerializedName("menuItemId")
    public String menuItemId;

    @SerializedName("name")
    public String name;

    @SerializedName("imageUrl")
    public String imageUrl;
}
