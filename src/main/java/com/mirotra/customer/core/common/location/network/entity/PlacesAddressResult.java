/*
 * Holds one reverse-geocoding result as Gson reads it from the server's JSON, and derives readable
 * address parts from it. Each part accessor finds the first address component tagged with a given
 * type and returns its long name. latLng builds a map position from the nested geometry. Every
 * lookup returns null instead of throwing when the data is missing.
 */
package com.mirotra.customer.core.common.location.network.entity;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One reverse-geocoding result: the formatted address, its typed components and its position.
 */
public class PlacesAddressResult {

    @SerializedName("formatted_address")
    public String fullAddress;

    @SerializedName("address_components")
    public List<AddressComponent> addressComponents;

    @SerializedName("geometry")
    public Geometry geometry;

    public static class AddressComponent {
        @SerializedName("long_name")
        public String longName;

        @SerializedName("short_name")
        public String shortName;

        @SerializedName("types")
        public List<String> types;
    }

    public static class Geometry {
        @SerializedName("location")
        public Position location;
    }

    public static class Position {
        @SerializedName("lat")
        public Double lat;

        @SerializedName("lng")
        public Double lng;
    }

    /**
     * The long name of the first component carrying the type, or null.
     */
    private String component(String type) {
        // A response with no components gives null for every address part instead of failing.
        if (addressComponents == null) {
            return null;
        }
        for (AddressComponent component : addressComponents) {
            // Components with no types list are skipped. The first match in list order wins, so a
            // later component of the same type is never returned.
            if (component.types != null && component.types.contains(type)) {
                return component.longName;
            }
        }
        return null;
    }

    public String countryName() {
        return component("country");
    }

    public String adminArea() {
        return component("administrative_area_level_1");
    }

    public String city() {
        // When the result has no locality, the city falls back to the second-level administrative
        // area, so a rural point still gets a city name.
        String locality = component("locality");
        return locality != null ? locality : component("administrative_area_level_2");
    }

    public String postalCode() {
        return component("postal_code");
    }

    public String street() {
        return component("route");
    }

    public String houseNumber() {
        return component("street_number");
    }

    /**
     * Null when the result has no position.
     */
    public LatLng latLng() {
        if (geometry == null || geometry.location == null || geometry.location.lat == null || geometry.location.lng == null) {
            return null;
        }
        return new LatLng(geometry.location.lat, geometry.location.lng);
    }
}
