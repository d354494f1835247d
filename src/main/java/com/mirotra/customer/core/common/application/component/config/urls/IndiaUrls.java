/*
 * Returns constant strings for every UrlConfig link. Every getter here returns a non-null string,
 * unlike the other UrlConfig classes, which leave at least the software license link null.
 */
package com.mirotra.customer.core.common.application.component.config.urls;

import com.mirotra.customer.core.common.application.component.urls.UrlConfig;

public class IndiaUrls implements UrlConfig {
    @Override
    public String getPackageName() {
        return "YOUR_APP_ID";
    }

    @Override
    public String getUserLicenseUrl() {
        return "http://www.shop.example/terms-of-use-agreement.html";
    }

    @Override
    public String getImageUrl() {
        return "https://img-api.vendor-uk.example";
    }

    @Override
    public String getSoftwareLicenseUrl() {
        return "https://www.vendor-in.example/software-license-agreement.html";
    }

    @Override
    public String getPrivacyUrl() {
        return "https://vendor-in.example/privacy.html";
    }

    @Override
    public String getApiUrl() {
        // Shared with every other UrlConfig shown, as are the image host, package name and store
        // link; keep them in step when changing one.
        return "https://customer-ten-api.vendor-uk.example/api";
    }

    @Override
    public String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=com.example.customer";
    }

    @Override
    public String getGeneralTermsUrl() {
        return "https://www.vendor-in.example/general-terms.html";
    }

    @Override
    public String getPurchaseTermsUrl() {
        return "https://www.vendor-in.example/terms-of-services-and-payments.html";
    }
}
