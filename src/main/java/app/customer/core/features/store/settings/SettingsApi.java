/*
 * Fetches the per-store settings through a Retrofit CustomersApi that is built on first use and
 * then reused, passing the auth token held by AuthHelper and wrapping the call as an Rx
 * Observable. Connectivity is checked separately through the system ConnectivityManager.
 */
package app.customer.core.features.store.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.customer.android.lib.core.api.ApiClient;
import app.customer.android.lib.core.callback.ApiCallback;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.profile.network.CustomersApi;

import rx.Observable;

/**
 * Reads the signed-in customer's settings at a store from the server, and tells whether the device
 * can reach it at all.
 */
public class SettingsApi {

    private CustomersApi customersApi;

    /**
     * Synchronized so that two threads asking at once build only one Retrofit service; every later
     * call returns that same instance.
     */
    private synchronized CustomersApi api() {
        if (customersApi == null) {
            customersApi = ApiClient.getRetrofit().create(CustomersApi.class);
        }
        return customersApi;
    }

    public Observable<CustomerSettingsResponse> getCustomerSettings(String storeId) {
        // The auth token is read inside the supplier, when ApiCallback calls it, not when this
        // method is called.
        return ApiCallback.observe(() -> api().getCustomerSettings(storeId, AuthHelper.getAuthToken())).toObservable();
    }

    /**
     * True when the device has no connected network.
     */
    public boolean isOffline() {
        ConnectivityManager manager = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline, and so does a
        // network that exists but is not connected.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network == null || !network.isConnected();
    }
}
