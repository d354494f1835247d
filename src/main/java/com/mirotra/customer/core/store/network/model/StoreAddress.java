/*
 * Reads a store's street, city, postal code and position, and turns the position into a map LatLng
 * only when the position counts as set.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a store's address with its coordinates.
 */
public class StoreAddress {

    @SerializedName("street")
    public String street;

    @SerializedName("city")
    public String city;

    @SerializedName("postalCode")
    public String postalCode;

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    /**
     * Like Region.toLocation, a missing coordinate or (0,0) counts as unset.
     */
    public boolean hasCoordinates() {
        // A null on either side, or both at zero, gives false, so (0, 12.5) still counts as set.
        return latitude != null && longitude != null && !(latitude == 0 && longitude == 0);
    }

    public LatLng getLatLng() {
        // Callers get null instead of a LatLng at (0,0) and must check for it.
        return hasCoordinates() ? new LatLng(latitude, longitude) : null;
    }
}
