/*
 * Gson model of a menu category tree, with static helpers that work on lists of categories.
 * prepare is meant to run on the top-level list from the server, because parentName is set nowhere
 * else. It fills in parent links down the tree and then flattens it. findById and findByName scan
 * only the list they are given, so they reach nested categories only when handed the flat list.
 * searchItems flattens the tree on its own, and findMenuItemById searches downward from one
 * category.
 */
package com.mirotra.customer.core.store.network.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Gson model of a menu category: its items, its promo items and its subcategories, which form a
 * tree. parentId is the id of the category that holds it, null at the top.
 */
public class MenuCategory {

    @SerializedName("id")
    public String id;

    @SerializedName("parentId")
    public String parentId;

    @SerializedName("name")
    public String name;

    /**
     * Name of the category that holds this one, set by prepare; null at the top.
     */
    public transient String parentName;

    @SerializedName("image")
    public ImageInfo image;

    /**
     * The lists start empty, but Gson sets a field to null when the JSON holds an explicit null,
     * so the helpers still check for null.
     */
    @SerializedName("items")
    public List<MenuItem2> items = new ArrayList<>();

    @SerializedName("promoItems")
    public List<MenuItem2> promoItems = new ArrayList<>();

    @SerializedName("subcategories")
    public List<MenuCategory> subcategories = new ArrayList<>();

    /**
     * Sets the parent name of every subcategory, and its parent id where it has none, then returns
     * all categories of the tree, each followed by its subcategories.
     */
    public static List<MenuCategory> prepare(List<MenuCategory> categories) {
        if (categories != null) {
            for (MenuCategory category : categories) {
                // Only the subtrees are linked; top-level categories keep their own parentId and a
                // null parentName.
                category.linkSubcategories();
            }
        }
        return flatten(categories);
    }

    private void linkSubcategories() {
        if (subcategories == null) {
            return;
        }
        for (MenuCategory sub : subcategories) {
            // An id the server already sent is kept; only a missing one is taken from the holding
            // category.
            if (sub.parentId == null) {
                sub.parentId = id;
            }
            // parentName, unlike parentId, is always overwritten with the holder's name.
            sub.parentName = name;
            sub.linkSubcategories();
        }
    }

    /**
     * All categories of the tree, depth first: each category is followed by its subcategories.
     * A null list gives an empty one.
     */
    public static List<MenuCategory> flatten(List<MenuCategory> categories) {
        List<MenuCategory> result = new ArrayList<>();
        if (categories != null) {
            for (MenuCategory category : categories) {
                result.add(category);
                // Example: A holding B, which holds C, followed by a sibling D, gives the list A,
                // B, C, D.
                result.addAll(flatten(category.subcategories));
            }
        }
        return result;
    }

    /**
     * The first category with the given id, or null for a null id or no match.
     */
    public static MenuCategory findById(List<MenuCategory> categories, String id) {
        if (categories == null || id == null) {
            return null;
        }
        for (MenuCategory category : categories) {
            // Calling equals on the argument means a category with a null id simply does not
            // match.
            if (id.equals(category.id)) {
                return category;
            }
        }
        return null;
    }

    /**
     * The first category with the given name, or null for a null name or no match.
     */
    public static MenuCategory findByName(List<MenuCategory> categories, String name) {
        if (categories == null || name == null) {
            return null;
        }
        for (MenuCategory category : categories) {
            if (name.equals(category.name)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Items of the whole tree whose name or description holds the query, ignoring case. An item
     * listed in several categories is returned once. An empty query finds nothing.
     */
    public static List<MenuItem2> searchItems(List<MenuCategory> categories, String query) {
        List<MenuItem2> result = new ArrayList<>();
        if (TextUtils.isEmpty(query)) {
            return result;
        }
        // Both the query and the item text are lowered with the same default locale, so the
        // contains check ignores case.
        String needle = query.trim().toLowerCase(Locale.getDefault());
        Set<String> seen = new HashSet<>();
        for (MenuCategory category : flatten(categories)) {
            if (category.items == null) {
                continue;
            }
            for (MenuItem2 item : category.items) {
                boolean matches = (item.name != null && item.name.toLowerCase(Locale.getDefault()).contains(needle))
                        || (item.description != null && item.description.toLowerCase(Locale.getDefault()).contains(needle));
                // seen.add returns false for an id already taken, so the first category in
                // flattened order keeps the item; items that all have a null id also count as one.
                if (matches && seen.add(item.menuItemId)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Finds an item by id in this category and its subcategories, or null.
     */
    public MenuItem2 findMenuItemById(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return null;
        }
        // The category's own items are checked before any subcategory, and subcategories are
        // searched in list order, each fully before the next.
        if (items != null) {
            for (MenuItem2 item : items) {
                if (itemId.equals(item.menuItemId)) {
                    return item;
                }
            }
        }
        if (subcategories != null) {
            for (MenuCategory sub : subcategories) {
                MenuItem2 item = sub.findMenuItemById(itemId);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }
}
