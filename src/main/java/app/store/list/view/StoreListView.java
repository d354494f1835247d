/*
 * Operations a store list screen offers: showing filters, stores, store details, errors, messages,
 * loading, refreshing and an empty state. It also adds and removes single store locations, reports
 * whether a filter is active and the current offset, and takes a retry count.
 */
package app.store.list.view;

import app.store.filter2.AbstractStoreFilter;
import app.store.filter2.group.FilterGroup;

import com.mirotra.customer.core.common.misc.GeoLocation;
import com.mirotra.customer.core.store.network.model.Store;

import java.util.List;

public interface StoreListView {

    void showFilters(AbstractStoreFilter filters);

    boolean isFilterActive();

    void setRetryCount(int retryCount);

    void showStore(GeoLocation geoLocation);

    void showError(Throwable e);

    void addStore(GeoLocation geoLocation);

    void onError(Throwable throwable);

    void showLoading();

    int getOffset();

    void showStoreDetails(Store store);

    void hideLoading();

    void showStores(List<Store> stores);

    void setRefreshing(boolean refreshing);

    void showFilter(FilterGroup filter);

    void removeStore(GeoLocation storeGeoLocation);

    void setEmptyState(boolean emptyStateVisible);

    void showMessage(String message);

}
