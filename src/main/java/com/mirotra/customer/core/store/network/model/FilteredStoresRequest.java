/*
 * Builds the JSON body for one page of filtered stores, splitting the filter's location into
 * separate latitude and longitude fields.
 */
package com.mirotra.customer.core.store.network.model;

import app.store.filter2.AbstractStoreFilter;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.misc.GeoLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the stores that meet a filter: its conditions and sortings, and, when the filter has
 * a location, that point with the distance in km around it (none when unlimited).
 */
public class FilteredStoresRequest {

    @SerializedName("conditions")
    public final List<StringFilter> conditions;

    @SerializedName("sortings")
    public final List<SortOrder> sortings;

    @SerializedName("latitude")
    public final Double latitude;

    @SerializedName("longitude")
    public final Double longitude;

    @SerializedName("distance")
    public final Integer distance;

    @SerializedName("offset")
    public final int offset;

    @SerializedName("limit")
    public final int limit;

    /**
     * filter must not be null, since its getters are called straight away.
     */
    public FilteredStoresRequest(AbstractStoreFilter filter, int offset, int limit) {
        GeoLocation location = filter.getLocation();
        this.conditions = filter.getConditions();
        // Sortings go into a new list owned by this request, which also means getSortings must not
        // return null; conditions keep the very list getConditions returned.
        this.sortings = new ArrayList<>(filter.getSortings());
        this.latitude = location != null ? location.latitude : null;
        this.longitude = location != null ? location.longitude : null;
        // Example: a location with unlimited distance sends coordinates and no distance, and no
        // location sends neither, whatever the distance setting.
        this.distance = location != null && !filter.isUnlimitedDistance() ? filter.getDistance() : null;
        // offset and limit are passed through unchanged, for example offset 40 with limit 20 for
        // the third page of twenty.
        this.offset = offset;
        this.limit = limit;
    }
}
