package com.mirotra.customer.core.common.location.network;

import com.mirotra.customer.core.common.location.network.response.BasePlacesResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit endpoint of the server's places lookup.
 */
public interface PlacesApi {

    /**
     * The addresses known at the given point, nearest first.
     */
    @GET("Places/ReverseGeocode")
    Call<BasePlacesResponse> reverseGeocode(@Query("lat") Double latitude, @Query("lng") Double longitude);
}
