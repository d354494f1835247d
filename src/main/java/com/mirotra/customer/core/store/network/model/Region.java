/*
 * Gson model of a region with a name, coordinates and a main store id, convertible to an Android
 * Location.
 */
package com.mirotra.customer.core.store.network.model;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

public class Region {

    @SerializedName("regionId")
    public String regionId;

    @SerializedName("name")
    public String name;

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    @SerializedName("mainStoreId")
    public String mainStoreId;


    public Location toLocation() {
        // A missing coordinate, or the exact pair (0, 0), yields null, so (0, 0) is treated as
        // having no location.
        if (latitude == null || longitude == null || (latitude == 0 && longitude == 0)) {
            return null;
        }

        Location res = new Location("");
        res.setLatitude(latitude);
        res.setLongitude(longitude);
        return res;
    }
}
