/*
 * Callbacks a store list host implements: reporting errors, showing and hiding loading, showing
 * stores, a store's details and a filter group, and exposing a GoogleMap and whether it is
 * visible.
 */
package app.store.filter;

import app.store.filter2.group.FilterGroup;

import com.google.android.gms.maps.GoogleMap;
import com.mirotra.customer.core.store.network.model.Store;

import java.util.List;

public interface StoreListCallback {
    void onError(Throwable throwable);
    void showLoading();
    void showStoreDetails(final Store store);
    void hideLoading();
    void showStores(List<Store> stores);
    void showFilter(FilterGroup filter);
    GoogleMap getMap();
    boolean isMapVisible();

}
