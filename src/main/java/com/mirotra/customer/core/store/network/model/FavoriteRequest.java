/*
 * Wraps one store id as the single-field JSON body of a favourite request.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

public class FavoriteRequest {

    @SerializedName("storeId")
    public final String storeId;

    public FavoriteRequest(String storeId) {
        this.storeId = storeId;
    }
}
