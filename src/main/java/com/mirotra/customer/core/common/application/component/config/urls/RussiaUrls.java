/*
 * Returns constant strings for the UrlConfig links. The software license, general terms and
 * purchase terms getters return null, leaving the user license and privacy pages as the only legal
 * links.
 */
package com.mirotra.customer.core.common.application.component.config.urls;

import com.mirotra.customer.core.common.application.component.urls.UrlConfig;

public class RussiaUrls implements UrlConfig {
    @Override
    public String getPackageName() {
        return "YOUR_APP_ID";
    }

    @Override
    public String getUserLicenseUrl() {
        return "http://shop-ru.example/terms-of-use-agreement.html";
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
        return "http://shop-ru.example/privacy.html";
    }

    @Override
    public String getApiUrl() {
        // Identical across all UrlConfig classes shown, as are the image host, package name and
        // store link; a change must be made in each class.
        return "https://customer-ten-api.vendor-uk.example/api";
    }

    @Override
    public String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=com.example.customer";
    }

    @Override
    public String getGeneralTermsUrl() {
        return null;
    }

    @Override
    public String getPurchaseTermsUrl() {
        return null;
    }
}
