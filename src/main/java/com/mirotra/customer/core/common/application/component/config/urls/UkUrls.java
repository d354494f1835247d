/*
 * Returns constant strings for the UrlConfig links. The user license, software license and
 * purchase terms getters return null, so only privacy and general terms give legal pages.
 */
package com.mirotra.customer.core.common.application.component.config.urls;

import com.mirotra.customer.core.common.application.component.urls.UrlConfig;

public class UkUrls implements UrlConfig {
    @Override
    public String getPackageName() {
        return "YOUR_APP_ID";
    }

    @Override
    public String getUserLicenseUrl() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return "https://img-api.vendor-uk.example";
    }

    @Override
    public String getSoftwareLicenseUrl() {
        return null;
    }

    @Override
    public String getPrivacyUrl() {
        return "https://www.vendor-uk.example/privacy-policy.html";
    }

    @Override
    public String getApiUrl() {
        // Every UrlConfig shown returns this same API base, so changing it here alone leaves the
        // other classes unchanged.
        return "https://customer-ten-api.vendor-uk.example/api";
    }

    @Override
    public String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=com.example.customer";
    }

    @Override
    public String getGeneralTermsUrl() {
        return "https://www.vendor-uk.example/terms-of-use-agreement.html";
    }

    @Override
    public String getPurchaseTermsUrl() {
        return null;
    }
}
