/*
 * Read-only getters for one setup's package name, server base addresses and legal-document links;
 * it declares no setters or defaults.
 */
package com.mirotra.customer.core.common.application.component.urls;

/**
 * Server addresses and document links of one country setup. A link that a setup does not have is
 * null.
 */
public interface UrlConfig {
    String getPackageName();

    String getUserLicenseUrl();

    String getImageUrl();

    String getSoftwareLicenseUrl();

    String getPrivacyUrl();

    String getApiUrl();

    String getStoreUrl();

    String getGeneralTermsUrl();

    String getPurchaseTermsUrl();
}
