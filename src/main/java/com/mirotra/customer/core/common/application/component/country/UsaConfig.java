package com.mirotra.customer.core.common.application.component.country;

import com.mirotra.customer.core.common.misc.Country;

/**
 * Not final, so it can be extended. Tax and default distance values come from RussiaConfig.
 */
public class UsaConfig extends RussiaConfig {

    @Override
    public String getCountryCode() {
        return Country.USA.code;
    }

    @Override
    public String getLocaleCode() {
        return Country.USA.code;
    }
}
