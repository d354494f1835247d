/*
 * Gathers the inputs the drawer needs into two Singles: getCustomerObservable reads the sign-in
 * state, the maps key from the app's manifest meta-data and the city held by the shared store
 * filter, and getStoreObservable loads the details of the store chosen on this device.
 */
package com.mirotra.customer.core.main.repositories;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.store.filter2.FilterSelector;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.home.FilterNavigator;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.model.Region;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import rx.Single;

/**
 * What the drawer shows depends on: the customer (signed in or not, the region chosen) and the
 * store chosen on this device.
 */
public class Repositories {

    private static final String MAPS_KEY = "com.google.android.geo.API_KEY";

    public Single<Customer> getCustomerObservable() {
        // fromCallable defers all three reads to subscription, so each subscriber gets the values
        // current at that moment.
        return Single.fromCallable(() -> new Customer(AuthHelper.isLoggedIn(), readMapsKey(), readRegion()));
    }

    /**
     * The region chosen on the Regions screen: the city that the shared store filter keeps, or null.
     */
    private static Region readRegion() {
        FilterCondition city = FilterNavigator.getStoreFilter().findConditionBySelector(FilterSelector.CITY);
        if (city == null) {
            return null;
        }
        Region region = new Region();
        // The region carries only the city filter's value, as a string used for both its id and
        // its name; no other region data is looked up.
        region.regionId = String.valueOf(city.value);
        region.name = region.regionId;
        return region;
    }

    /**
     * The chosen store, or null while none has been chosen.
     */
    public Single<StoreDetails> getStoreObservable() {
        return Application.getComponent().getStoreSettings().getLocalStoreId()
                .flatMap(storeId -> TextUtils.isEmpty(storeId)
                        ? Single.<StoreDetails>just(null)
                        : Application.getComponent().getStoreRepository().getStore(storeId));
    }

    /**
     * The maps key the app is set up with in its manifest, or null.
     */
    private static String readMapsKey() {
        try {
            ApplicationInfo info = Application.getContext().getPackageManager()
                    .getApplicationInfo(Application.getContext().getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without any meta-data, or without this entry, gives null, and so does a
            // failed package lookup below.
            return info.metaData != null ? info.metaData.getString(MAPS_KEY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static class Customer {
        private final boolean authenticated;
        private final String googleMapsId;
        private final Region region;

        public Customer(boolean authenticated, String googleMapsId, Region region) {
            this.authenticated = authenticated;
            this.googleMapsId = googleMapsId;
            this.region = region;
        }

        public boolean isAuthenticated() {
            return authenticated;
        }

        /**
         * False for both a null and an empty key.
         */
        public boolean hasGoogleMapsId() {
            return !TextUtils.isEmpty(googleMapsId);
        }

        public Region getRegion() {
            return region;
        }
    }
}
