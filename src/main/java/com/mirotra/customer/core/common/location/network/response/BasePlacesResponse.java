/*
 * Maps the server's reverse-geocoding JSON to a status and a list of results. Gson reads the
 * status string into the Status constant of the same name, and a string not listed there reads as
 * null.
 */
package com.mirotra.customer.core.common.location.network.response;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.location.network.entity.PlacesAddressResult;

import java.util.List;

/**
 * Reverse-geocoding answer: a status and the results, best match first.
 */
public class BasePlacesResponse {

    public enum Status {
        OK,
        ZERO_RESULTS,
        OVER_QUERY_LIMIT,
        REQUEST_DENIED,
        INVALID_REQUEST,
        UNKNOWN_ERROR
    }

    @SerializedName("status")
    public Status status;

    @SerializedName("results")
    public List<PlacesAddressResult> results;
}
