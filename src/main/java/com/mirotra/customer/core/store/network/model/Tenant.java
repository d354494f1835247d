/*
 * Reads the business behind a store, including its currency and an enabled flag that defaults to
 * on.
 */
package com.mirotra.customer.core.store.network.model;

import app.core.model.Currency2;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the business a store belongs to; its currency prices the store's menu.
 */
public class Tenant {

    @SerializedName("id")
    public String id;

    @SerializedName("alias")
    public String alias;

    @SerializedName("name")
    public String name;

    @SerializedName("currency")
    public Currency2 currency;

    /**
     * Boxed so that a missing flag stays null and can be told apart from an explicit false.
     */
    @SerializedName("isEnabled")
    public Boolean enabled;

    /**
     * A tenant without the flag counts as enabled.
     */
    public boolean isEnabled() {
        return enabled == null || enabled;
    }
}
