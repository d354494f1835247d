package com.mirotra.customer.core.common.application.component.country;

/**
 * Every implementation here extends RussiaConfig and inherits its tax and scale.
 */
public interface CountryConfig {
    String getCountryCode();
    String getLocaleCode();
    boolean isInclusiveTax();
    /**
     * The distance a new store filter starts with; AbstractStoreFilter.MAX_DISTANCE means no limit.
     */
    int getPriceScale();
    boolean isPointsDisabled();
    boolean isPointsHidden();
}
