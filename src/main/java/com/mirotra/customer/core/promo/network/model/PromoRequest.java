/*
 * Builds the JSON body that PromoApi.getFilteredPromos posts, copying the paging values and the
 * store filter's fields into Gson-annotated fields.
 */
package com.mirotra.customer.core.promo.network.model;

import app.store.filter2.AbstractStoreFilter;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.misc.GeoLocation;
import com.mirotra.customer.core.store.network.model.SortOrder;
import com.mirotra.customer.core.store.network.model.StringFilter;

import java.util.List;

/**
 * One page of common promos, narrowed by the store filter's conditions, sortings, location and
 * distance as they are when the request is built.
 */
public class PromoRequest {

    @SerializedName("skip")
    public Integer skip;

    @SerializedName("take")
    public Integer take;

    /**
     * Primitive, so the value is always set, as false when no total is wanted.
     */
    @SerializedName("count")
    public boolean count;

    @SerializedName("filters")
    public List<StringFilter> filters;

    @SerializedName("sortFilters")
    public List<SortOrder> sortFilters;

    @SerializedName("location")
    public GeoLocation location;

    @SerializedName("distance")
    public Integer distance;

    /**
     * skip and take are the page's start position and size; getCount asks for the total too.
     */
    public PromoRequest(AbstractStoreFilter filter, int skip, int take, boolean getCount) {
        this.skip = skip;
        this.take = take;
        this.count = getCount;
        // A null filter gives a request with paging only: filters, sortings, location and distance
        // stay null. For example, skip 20 with take 10 asks for the third page of ten.
        if (filter != null) {
            this.filters = filter.getConditions();
            this.sortFilters = filter.getSortings();
            this.location = filter.getLocation();
            // No distance limit is sent without a location or for an unlimited distance.
            if (location != null && !filter.isUnlimitedDistance()) {
                this.distance = filter.getDistance();
            }
        }
    }
}
