package com.mirotra.customer.core.common.application.component.country;

import com.mirotra.customer.core.common.misc.Country;

/**
 * The locale code reuses the country code. Tax false and default distance 100 are inherited.
 */
public final class UkConfig extends RussiaConfig {

    @Override
    public String getCountryCode() {
        return Country.GREAT_BRITAIN.code;
    }

    @Override
    public String getLocaleCode() {
        return Country.GREAT_BRITAIN.code;
    }
}
