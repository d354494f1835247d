package com.mirotra.customer.core.common.application.component.country;

import com.mirotra.customer.core.common.misc.Country;

/**
 * The locale code reuses the country code. Tax false and default distance 100 are inherited.
 */
public final class UzbekistanConfig extends RussiaConfig {

    @Override
    public String getCountryCode() {
        return Country.UZBEKISTAN.code;
    }

    @Override
    public String getLocaleCode() {
        return Country.UZBEKISTAN.code;
    }
}
