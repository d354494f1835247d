/*
 * Returns constant strings for the UrlConfig links. getUserLicenseUrl, getSoftwareLicenseUrl and
 * getPurchaseTermsUrl return null, so callers must treat those three links as absent.
 */
package com.mirotra.customer.core.common.application.component.config.urls;

import com.mirotra.customer.core.common.application.component.urls.UrlConfig;

public class PartnerUrls implements UrlConfig {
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
        // The privacy and general terms links differ only in their fragment after the hash.
        return "http://partner-two.example/#/privacy";
    }

    @Override
    public String getApiUrl() {
        // Identical across all UrlConfig classes shown; edit each one when the API base changes.
        return "https://customer-ten-api.vendor-uk.example/api";
    }

    @Override
    public String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=com.example.customer";
    }

    @Override
    public String getGeneralTermsUrl() {
        return "http://partner-two.example/#/terms";
    }

    @Override
    public String getPurchaseTermsUrl() {
        return null;
    }
}
