/*
 * Store categories read from the numeric string codes "0" to "8". Each constant pairs a string
 * resource for its name with a drawable for its map marker, and all nine use the same ic_pin
 * marker.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.R;

public enum StoreType {
    /**
     * Gson maps each constant by its SerializedName string, so the codes define the wire format,
     * not the ordinals.
     */
    @SerializedName("0") RETAIL(R.string.store_type_retail, R.drawable.ic_pin),
    @SerializedName("1") RESTAURANT(R.string.store_type_restaurant, R.drawable.ic_pin),
    @SerializedName("2") COFFEE_SHOP(R.string.store_type_coffe_shop, R.drawable.ic_pin),
    @SerializedName("3") BAR(R.string.store_type_bar, R.drawable.ic_pin),
    @SerializedName("4") ICE_CREAM_PARLOR(R.string.store_type_ice_cream, R.drawable.ic_pin),
    @SerializedName("5") FAST_CASUAL(R.string.store_type_fast_casual, R.drawable.ic_pin),
    @SerializedName("6") BAKERY(R.string.store_type_bakery, R.drawable.ic_pin),
    @SerializedName("7") CONVENIENT_STORE(R.string.store_type_convenient_store, R.drawable.ic_pin),
    @SerializedName("8") CAFE(R.string.store_type_cafe, R.drawable.ic_pin);

    private int nameRes;
    private final int markerDrawableId;

    StoreType(int stringResId, int markerDrawableId) {
        this.nameRes = stringResId;
        this.markerDrawableId = markerDrawableId;
    }

    public int getMarkerResource() {
        return markerDrawableId;
    }

    public int getNameRes() {
        return nameRes;
    }
}
