/*
 * Keeps the parent's country and locale codes, tax flag and points flags, and raises only the
 * default store distance from 100 to 250.
 */
package com.mirotra.customer.core.common.application.component.country;

import com.mirotra.customer.core.common.misc.Country;

public class RussiaLargeConfig extends RussiaConfig {

    @Override
    public String getCountryCode() {
        return Country.RUSSIA.code;
    }
    @Override
    public String getLocaleCode() {
        return Country.RUSSIA.code;
    }


    @Override
    public int getDefaultDistance() {
        return 250;
    }
}
