/*
 * Reads the ids of the taken tables out of the BaseResponse payload.
 */
package com.mirotra.customer.core.store.network.response;

import app.customer.android.lib.base.network.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The tables that are taken in the asked time span.
 */
public class ReservationsResponse extends BaseResponse<ReservationsResponse.Reservations> {

    /**
     * Gson leaves reservedTableIds null when the key is missing, so callers check before they
     * iterate.
     */
    public static class Reservations {
        @SerializedName("reservedTableIds")
        public List<String> reservedTableIds;
    }
}
