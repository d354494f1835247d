/*
 * Turns the flat list of offered gifts into groups and tracks how many of each are chosen. group
 * builds one FreeItemGroup per group id with an ItemHolder per gift, ItemHolder.setCount and
 * setSelection change counts while keeping chosenCount, the group's running total, within
 * maxCount, and FreeItem.create reads the counts back through countOf.
 */
package com.mirotra.customer.core.order.network.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gifts of one group with the count chosen of each; at most maxCount in all.
 */
public class FreeItemGroup {

    public interface ItemAction {
        void call(FreeItemGroup group, ItemHolder holder);
    }

    public static class ItemHolder {
        public final AvailableFreeItem item;
        public int count;
        /**
         * Set only by the constructor; while it is null, setSelection does nothing and setCount
         * throws NullPointerException.
         */
        private transient FreeItemGroup group;

        ItemHolder(AvailableFreeItem item, FreeItemGroup group) {
            this.item = item;
            this.group = group;
        }

        /**
         * Restores a choice made earlier in this group; null clears it.
         */
        public void setSelection(String groupId, FreeItem selected) {
            if (group == null || !group.id.equals(groupId)) {
                return;
            }
            setCount(selected != null ? selected.quantity : 0);
        }

        /**
         * Sets how many of this gift are chosen, within what the group still allows.
         */
        public void setCount(int newCount) {
            // Example: maxCount 3, chosenCount 2 with 1 of them here, asking for 5: others is 1,
            // allowed is min(5, 3 - 1) = 2, so count becomes 2 and chosenCount 3. A negative
            // request gives 0.
            int others = group.chosenCount - count;
            int allowed = Math.max(0, Math.min(newCount, group.maxCount - others));
            group.chosenCount = others + allowed;
            count = allowed;
        }
    }

    public String id;
    public String name;
    public int maxCount;
    /**
     * Equals the sum of the holders' counts as long as counts change only through setCount.
     */
    public int chosenCount;
    public final List<ItemHolder> items = new ArrayList<>();

    /**
     * Groups the offered gifts by their group, keeping the server's order.
     */
    public static List<FreeItemGroup> group(List<AvailableFreeItem> available) {
        Map<String, FreeItemGroup> groups = new LinkedHashMap<>();
        if (available != null) {
            for (AvailableFreeItem item : available) {
                // Items without a group id share one group whose id is the empty string.
                String groupId = item.groupId != null ? item.groupId : "";
                FreeItemGroup group = groups.get(groupId);
                if (group == null) {
                    group = new FreeItemGroup();
                    group.id = groupId;
                    // Name and maxCount come from the first item seen in the group.
                    group.name = item.groupName;
                    group.maxCount = item.maxCount;
                    groups.put(groupId, group);
                }
                group.items.add(new ItemHolder(item, group));
            }
        }
        return new ArrayList<>(groups.values());
    }

    public static void forEachItem(List<FreeItemGroup> groups, ItemAction action) {
        if (groups == null) {
            return;
        }
        for (FreeItemGroup group : groups) {
            for (ItemHolder holder : group.items) {
                action.call(group, holder);
            }
        }
    }

    public int countOf(AvailableFreeItem item) {
        for (ItemHolder holder : items) {
            if (holder.item == item) {
                return holder.count;
            }
        }
        return 0;
    }
}
