/*
 * Gson model of one modifier group, with a lookup of its options by id.
 */
package com.mirotra.customer.core.store.network.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a group of common modifier options of a menu item.
 */
public class ModifierGroup {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("options")
    public List<ModifierOption> options = new ArrayList<>();

    /**
     * Finds an option of this group by id, or null.
     */
    public ModifierOption findOption(String optionId) {
        // A null list, which Gson sets for an explicit JSON null, or a null or empty id gives null
        // without a scan; otherwise the first option with a matching id is returned.
        if (options == null || TextUtils.isEmpty(optionId)) {
            return null;
        }
        for (ModifierOption option : options) {
            if (optionId.equals(option.id)) {
                return option;
            }
        }
        return null;
    }
}
