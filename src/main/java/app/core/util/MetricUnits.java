/*
 * Converts meters for display and picks miles or kilometers by the default locale's country.
 */
package app.core.util;

import java.util.Locale;

import app.common.AppConstants;

/**
 * Distances in meters shown in the unit of the user's country.
 */
public final class MetricUnits {

    private MetricUnits() {
    }

    /**
     * True where road distances are given in miles.
     */
    public static boolean isImperial() {
        // Only the default locale's country counts. A US locale gives true wherever the device is,
        // and a locale without a country gives false.
        String country = Locale.getDefault().getCountry();
        return "US".equals(country) || "GB".equals(country) || "LR".equals(country) || "MM".equals(country);
    }

    public static float toMiles(float meters) {
        return meters / AppConstants.METERS_PER_MILE;
    }

    public static float toKilometers(float meters) {
        return meters / 1000f;
    }
}
