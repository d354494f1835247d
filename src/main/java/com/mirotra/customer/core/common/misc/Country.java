/*
 * Lists the supported countries, each with its two-letter region code in the public code field.
 */
package com.mirotra.customer.core.common.misc;

/**
 * The countries the app is configured for, with their ISO 3166 region codes.
 */
public enum Country {
    AUSTRALIA("AU"),
    GREAT_BRITAIN("GB"),
    INDIA("IN"),
    IRELAND("IE"),
    RUSSIA("RU"),
    USA("US"),
    UZBEKISTAN("UZ");

    public final String code;

    Country(String code) {
        this.code = code;
    }
}
