/*
 * Returns the USA code for both the country and locale codes. The tax flag, distance 100 and
 * points flags come from RussiaConfig.
 */
package com.mirotra.customer.core.common.application.component.country;

import com.mirotra.customer.core.common.misc.Country;

public final class UsaDefaultConfig extends RussiaConfig {

    @Override
    public String getCountryCode() {
        return Country.USA.code;
    }

    @Override
    public String getLocaleCode() {
        return Country.USA.code;
    }
}
