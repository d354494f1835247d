package com.mirotra.customer.core.common.application.component.country;

import com.mirotra.customer.core.common.misc.Country;

/**
 * Base of every country config here. Its tax flag and distance apply wherever a subclass does not
 * override them.
 */
public class RussiaConfig implements CountryConfig {

    @Override
    public String getCountryCode() {
        return Country.RUSSIA.code;
    }
    @Override
    public String getLocaleCode() {
        return Country.RUSSIA.code;
    }

    @Override
    public boolean isInclusiveTax() {
        return false;
    }

    @Override
    public int getDefaultDistance() {
        return 100;
    }

    @Override
    public boolean isPointsDisabled() {
        return false;
    }

    @Override
    public boolean isPointsHidden() {
        return false;
    }
}
