/*
 * Gson model pairing a polygon id with its list of GeoPoint coordinates.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Polygon {

    @SerializedName("polygonId")
    public String polygonId;

    @SerializedName("coordinates")
    public List<GeoPoint> coordinates;
}
