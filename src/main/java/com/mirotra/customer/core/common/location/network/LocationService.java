/*
 * Reverse-geocodes a latitude and longitude through the server's Places/ReverseGeocode endpoint
 * and returns the response as an Observable. The Retrofit proxy is created on first use and then
 * reused, and api() is synchronized so that concurrent first calls create only one.
 */
package com.mirotra.customer.core.common.location.network;

import app.customer.android.lib.core.api.ApiClient;
import app.customer.android.lib.core.callback.ApiCallback;

import com.mirotra.customer.core.common.location.network.response.BasePlacesResponse;

import rx.Observable;

/**
 * Turns coordinates into addresses through the server, for when the device geocoder finds none.
 */
public class LocationService {

    private PlacesApi placesApi;

    private synchronized PlacesApi api() {
        if (placesApi == null) {
            placesApi = ApiClient.getRetrofit().create(PlacesApi.class);
        }
        return placesApi;
    }

    public Observable<BasePlacesResponse> reverseGeocode(Double latitude, Double longitude) {
        return ApiCallback.observe(() -> api().reverseGeocode(latitude, longitude)).toObservable();
    }
}
