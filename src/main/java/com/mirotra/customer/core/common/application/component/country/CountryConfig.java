package com.mirotra.customer.core.common.application.component.country;

/**
 * Every implementation here extends RussiaConfig and inherits its tax and default distance.
 */
public interface CountryConfig {
    String getCountryCode();
    String getLocaleCode();
    boolean isInclusiveTax();
    /**
     * The distance a new store filter starts with; AbstractStoreFilter.MAX_DISTANCE means no limit.
     */
    int getDefaultDistance();
    boolean isPointsDisabled();
    boolean isPointsHidden();
}
