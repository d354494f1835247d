/*
 * Loads filtered promotions page by page for the Paging library. Each load builds a PromoRequest
 * from the stored filter settings plus a start position and size, enqueues the PromoApi call, and
 * hands the results to the paging callback. Initial and range loads report progress on separate
 * LiveData, status and rangeStatus. On failure each stores a retry lambda that reruns the same
 * load. The nested factory builds a fresh source on every create() call and posts it to
 * sourceLiveData.
 */
package promo.paging;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;
import androidx.paging.PositionalDataSource;

import app.client.android.features.common.paging.PagedDataSource;
import app.core.error.ErrorMessages;
import app.client.android.features.core.network.NetworkState;
import app.client.android.features.core.network.Requests;
import app.store.filter2.AbstractStoreFilter;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.promo.network.PromoApi;
import com.mirotra.customer.core.promo.network.model.FilteredPromo;
import com.mirotra.customer.core.promo.network.model.PromoRequest;
import com.mirotra.customer.core.promo.network.response.PromoPageResponse;

import java.util.ArrayList;
import java.util.List;

public class FilteredPromoDataSource extends PagedDataSource<FilteredPromo> {
    private final PromoApi promoApi;
    private final AbstractStoreFilter settings;

    public FilteredPromoDataSource(PromoApi promoApi, AbstractStoreFilter settings) {
        this.promoApi = promoApi;
        this.settings = settings;
    }

    /**
     * Every request reuses the settings object given to the constructor; only the position, size
     * and dry flag vary between calls.
     */
    private void fetchPromos(int requestedStartPosition, int requestedLoadSize, boolean dry, Requests.SuccessCallback<PromoPageResponse> successCallback, Requests.ErrorCallback errorCallback) {
        PromoRequest request = new PromoRequest(settings, requestedStartPosition, requestedLoadSize, dry);
        Requests.enqueue(promoApi.getFilteredPromos(request), successCallback, errorCallback);
    }

    @Override
    public void loadInitial(@NonNull PositionalDataSource.LoadInitialParams params, @NonNull PositionalDataSource.LoadInitialCallback<FilteredPromo> callback) {
        int requestedStartPosition = params.requestedStartPosition;
        int requestedLoadSize = params.requestedLoadSize;

        // postValue may be called from any thread, whereas the callbacks below use setValue, which
        // LiveData allows only on the main thread.
        status.postValue(NetworkState.LOADING);

        fetchPromos(requestedStartPosition, requestedLoadSize, params.placeholdersEnabled,
            response -> {
                retry = null;
                // A missing results list becomes an empty one, so onResult still runs and the load
                // completes instead of staying in LOADING.
                List<FilteredPromo> results = response.data.results != null ? response.data.results : new ArrayList<>();
                // With a count, the three-argument onResult also passes the total size; for
                // example, count 120 from position 0 sizes the list for 120 items. Without a
                // count, only the received items are reported.
                if (response.data.count == null) {
                    callback.onResult(results, requestedStartPosition);
                } else {
                    callback.onResult(results, requestedStartPosition, response.data.count);
                }
                status.setValue(NetworkState.LOADING_DONE);
            },
            throwable -> {
                // The retry captures the original params and callback, so invoking it repeats the
                // identical request.
                retry = () -> loadInitial(params, callback);
                NetworkState networkState = NetworkState.error(ErrorMessages.fromThrowable(throwable, Application.getContext()).getMessage());
                status.setValue(networkState);
            }
        );
    }

    @Override
    public void loadRange(@NonNull PositionalDataSource.LoadRangeParams params, @NonNull PositionalDataSource.LoadRangeCallback<FilteredPromo> callback) {
        int startPosition = params.startPosition;
        int loadSize = params.loadSize;

        rangeStatus.postValue(NetworkState.LOADING);

        // Range loads always send false as the dry flag, whatever placeholdersEnabled was for the
        // initial load.
        fetchPromos(startPosition, loadSize, false,
            response -> {
                // retry is shared with loadInitial, so a successful range load also clears a
                // pending initial retry.
                retry = null;

                List<FilteredPromo> results = response.data.results != null ? response.data.results : new ArrayList<>();
                callback.onResult(results);
                rangeStatus.setValue(NetworkState.LOADING_DONE);
            },
            throwable -> {
                retry = () -> loadRange(params, callback);
                NetworkState networkState = NetworkState.error(ErrorMessages.fromThrowable(throwable, Application.getContext()).getMessage());
                rangeStatus.setValue(networkState);
            }
        );
    }

    public static class FilteredPromoDataSourceFactory extends PagedDataSource.Factory<FilteredPromoDataSource, FilteredPromo> {
        private final PromoApi promoApi;
        private final AbstractStoreFilter settings;

        public FilteredPromoDataSourceFactory(PromoApi promoApi, AbstractStoreFilter settings) {
            this.promoApi = promoApi;
            this.settings = settings;
        }

        @NonNull
        @Override
        public DataSource<Integer, FilteredPromo> create() {
            FilteredPromoDataSource dataSource = new FilteredPromoDataSource(promoApi, settings);
            // Posting each new source keeps sourceLiveData pointing at the most recently created
            // one.
            sourceLiveData.postValue(dataSource);
            return dataSource;
        }
    }
}
