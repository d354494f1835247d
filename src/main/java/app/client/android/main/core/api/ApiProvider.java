/*
 * Creates PromoApi lazily from the shared Retrofit instance; synchronization makes concurrent
 * first calls build only one instance, and every later call returns it.
 */
package app.client.android.main.core.api;

import app.customer.android.lib.core.api.ApiClient;

import com.mirotra.customer.core.promo.network.PromoApi;

/**
 * Retrofit interfaces built once on the shared client.
 */
public final class ApiProvider {

    private static PromoApi promoApi;

    private ApiProvider() {
    }

    public static synchronized PromoApi promoApi() {
        if (promoApi == null) {
            promoApi = ApiClient.getRetrofit().create(PromoApi.class);
        }
        return promoApi;
    }
}
