package com.mirotra.customer.core.store.repositories;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotra.customer.core.common.application.Application;

import rx.Single;

/**
 * The id of the store the user picked, kept on the device; empty until a store is picked.
 */
public class LocalStoreProvider {

    private static final String PREFS_NAME = "local_store";
    private static final String KEY_STORE_ID = "store_id";

    public Single<String> getLocalStoreId() {
        return Single.fromCallable(() -> getPreferences().getString(KEY_STORE_ID, null));
    }

    public void setLocalStoreId(String storeId) {
        getPreferences().edit().putString(KEY_STORE_ID, storeId).apply();
    }

    private SharedPreferences getPreferences() {
        return Application.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
