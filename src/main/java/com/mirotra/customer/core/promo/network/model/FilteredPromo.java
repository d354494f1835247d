/*
 * Gson model of one row of the filtered promo list; the nested PromoStore is also what Promo uses
 * for its store reference.
 */
package com.mirotra.customer.core.promo.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.ImageInfo;

import java.util.Date;

/**
 * A common promo found by the store filter, with the store that runs it.
 */
public class FilteredPromo {

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("image")
    public ImageInfo image;

    @SerializedName("validTo")
    public Date validTo;

    @SerializedName("store")
    public PromoStore store;

    /**
     * Store reference inside a promo; the JSON keys id and name map to storeId and storeName.
     */
    public static class PromoStore {
        @SerializedName("id")
        public String storeId;

        @SerializedName("name")
        public String storeName;
    }

    public String getId() {
        return id;
    }
}
