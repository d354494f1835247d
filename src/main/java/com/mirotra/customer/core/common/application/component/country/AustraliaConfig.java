package com.mirotra.customer.core.common.application.component.country;

import com.mirotra.customer.core.common.misc.Country;

/**
 * Only the codes change. The tax flag false and default distance 100 come from RussiaConfig.
 */
public class AustraliaConfig extends RussiaConfig {

    @Override
    public String getCountryCode() {
        return Country.AUSTRALIA.code;
    }

    @Override
    public String getLocaleCode() {
        return Country.AUSTRALIA.code;
    }
}
