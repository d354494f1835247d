/*
 * Returns constant strings for every UrlConfig link. The user license, privacy, general and
 * purchase terms pages share one host, and only the software license link is null.
 */
package com.mirotra.customer.core.common.application.component.config.urls;

import com.mirotra.customer.core.common.application.component.urls.UrlConfig;

public class GlobalUrls implements UrlConfig {
    @Override
    public String getPackageName() {
        return "YOUR_APP_ID";
    }

    @Override
    public String getUserLicenseUrl() {
        return "https://www.shop.example/terms-of-use-agreement.html";
    }

    @Override
    public String getImageUrl() {
        return "https://img-api.vendor-uk.example";
    }

    @Override
    public String getSoftwareLicenseUrl() {
        // A null here means no software license page; any code that opens it must check for null.
        return null;
    }

    @Override
    public String getPrivacyUrl() {
        return "https://www.vendor.example/restaurant-pos/privacy/";
    }

    @Override
    public String getApiUrl() {
        // This value matches every other UrlConfig shown, so an API base change must be repeated
        // in each class.
        return "https://customer-ten-api.vendor-uk.example/api";
    }

    @Override
    public String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=com.example.customer";
    }

    @Override
    public String getGeneralTermsUrl() {
        return "https://www.vendor.example/restaurant-pos/terms-2/";
    }

    @Override
    public String getPurchaseTermsUrl() {
        return "https://www.vendor.example/restaurant-pos/purchase-payment-delivery-terms/";
    }
}
