/*
 * Supplies a fixed set of UrlConfig links as constant strings: legal pages, image host, API base
 * and store page. Only getSoftwareLicenseUrl returns null here.
 */
package com.mirotra.customer.core.common.application.component.config.urls;

import com.mirotra.customer.core.common.application.component.urls.UrlConfig;

public class AustraliaUrls implements UrlConfig {
    @Override
    public String getPackageName() {
        return "YOUR_APP_ID";
    }

    @Override
    public String getUserLicenseUrl() {
        return "https://www.partner-au.example/content/user-licence-agreement";
    }

    @Override
    public String getImageUrl() {
        return "https://img-api.vendor-uk.example";
    }

    @Override
    public String getSoftwareLicenseUrl() {
        // Callers that open this link need a null check, since no page is given.
        return null;
    }

    @Override
    public String getPrivacyUrl() {
        return "https://www.partner-au.example/content/privacy-and-security";
    }

    @Override
    public String getApiUrl() {
        // The API base, image host, package name and store link are identical in every UrlConfig
        // shown, so changing one means editing each class.
        return "https://customer-ten-api.vendor-uk.example/api";
    }

    @Override
    public String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=com.example.customer";
    }

    @Override
    public String getGeneralTermsUrl() {
        return "https://www.partner-au.example/content/general-terms";
    }

    @Override
    public String getPurchaseTermsUrl() {
        return "https://www.partner-au.example/content/purchase-payment-delivery-terms";
    }
}
