package com.mirotra.customer.core.common.application.component.country;

import com.mirotra.customer.core.common.misc.Country;

/**
 * Both codes return the same value. Tax and default distance are inherited from RussiaConfig.
 */
public final class IrelandConfig extends RussiaConfig {

    @Override
    public String getCountryCode() {
        return Country.IRELAND.code;
    }

    @Override
    public String getLocaleCode() {
        return Country.IRELAND.code;
    }
}
