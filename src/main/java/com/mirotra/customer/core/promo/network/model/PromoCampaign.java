/*
 * Gson model of a store's promo campaign with the id, owning store id, title and image a listing
 * shows; PromoClickListener.onPromoClicked hands it back on a tap.
 */
package com.mirotra.customer.core.promo.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.ImageInfo;

/**
 * A promotional campaign of a store, as listed with the store's details.
 */
public class PromoCampaign {

    @SerializedName("id")
    public String id;

    @SerializedName("storeId")
    public String storeId;

    @SerializedName("title")
    public String title;

    @SerializedName("image")
    public ImageInfo image;
}
