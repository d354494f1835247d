/*
 * Reads and writes two values in the app's private SharedPreferences: the chosen store id as a
 * plain string, and the store filter as Gson JSON. Writes use apply(), which updates the in-memory
 * preferences at once and writes to disk in the background, so a read right after a write already
 * sees the new value.
 */
package app.customer.core.features.store.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.common.AppConstants;
import app.store.filter2.AbstractStoreFilter;
import app.store.filter2.StoreFilter;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;

import rx.Single;

/**
 * The store choices made on this device: the chosen store and the store filter, kept in the app's
 * preferences.
 */
public class StoreSettings {

    private static final String KEY_LOCAL_STORE_ID = "local_store_id";
    private static final String KEY_STORE_FILTER = "store_filter";

    private static SharedPreferences getPrefs() {
        return Application.getContext().getSharedPreferences(AppConstants.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Empty when no store has been chosen yet. The preference is read when the stream is
     * subscribed to.
     */
    public Single<String> getLocalStoreId() {
        return Single.fromCallable(() -> getPrefs().getString(KEY_LOCAL_STORE_ID, ""));
    }

    /**
     * Keeps the store the user picked; getLocalStoreId answers it from then on.
     */
    public void setLocalStoreId(String storeId) {
        getPrefs().edit().putString(KEY_LOCAL_STORE_ID, storeId).apply();
    }

    /**
     * The filter saved last, or a new default filter when none has been saved.
     */
    public AbstractStoreFilter getFilter() {
        // A missing entry, an empty entry, or JSON that Gson turns into null all fall back to a
        // fresh StoreFilter. JSON that Gson cannot parse is not caught here, so its exception
        // reaches the caller.
        String json = getPrefs().getString(KEY_STORE_FILTER, null);
        if (!TextUtils.isEmpty(json)) {
            StoreFilter filter = JsonUtils.getGson().fromJson(json, StoreFilter.class);
            if (filter != null) {
                return filter;
            }
        }
        return new StoreFilter();
    }

    public void saveFilter(AbstractStoreFilter filter) {
        // Gson writes the fields of the filter's runtime type, but getFilter always reads them
        // back as StoreFilter. Fields that only another subclass has are therefore not restored.
        getPrefs().edit().putString(KEY_STORE_FILTER, JsonUtils.getGson().toJson(filter)).apply();
    }
}
