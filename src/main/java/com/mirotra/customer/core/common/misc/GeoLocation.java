/*
 * Stores a latitude, a longitude and an optional address, which Gson serializes under those names.
 * It can be built from raw values or from an Android Location, and in both cases the address stays
 * null.
 */
package com.mirotra.customer.core.common.misc;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

/**
 * A point with an optional human-readable address. Equality looks at the coordinates only.
 */
public class GeoLocation {

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("address")
    public String address;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GeoLocation(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GeoLocation)) {
            return false;
        }
        GeoLocation that = (GeoLocation) o;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0. This
        // matches doubleToLongBits in hashCode, so equal objects get equal hashes.
        return Double.compare(that.latitude, latitude) == 0 && Double.compare(that.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        // Folds the 64-bit mix into an int by XOR-ing its high and low halves. Overflow in the
        // multiply simply wraps.
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "GeoLocation {" + latitude + ", " + longitude + ", \"" + address + "\"}";
    }
}
