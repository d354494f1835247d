/*
 * Gson coordinate pair that can be turned into a Maps LatLng.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class GeoPoint {

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;


    public LatLng toLatLng() {
        // Either coordinate may be missing from the JSON, and returning null here avoids unboxing
        // a null into the LatLng.
        if (latitude == null || longitude == null) {
            return null;
        }

        return new LatLng(latitude, longitude);
    }
}
