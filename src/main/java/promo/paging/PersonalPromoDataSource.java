/*
 * Supplies a user's personal promotions to the Paging library from a single request. loadInitial
 * fetches the whole list using the current auth token, calls updateState on every item, and passes
 * the list on at the requested start position. loadRange answers with an empty page without
 * touching the network. Initial progress and errors go to status, and a failed initial load leaves
 * a retry that repeats it.
 */
package promo.paging;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;
import androidx.paging.PositionalDataSource;

import app.client.android.features.common.paging.PagedDataSource;
import app.core.error.ErrorMessages;
import app.client.android.features.core.network.NetworkState;
import app.client.android.features.core.network.Requests;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.promo.network.PromoApi;
import com.mirotra.customer.core.promo.network.model.Promo;
import com.mirotra.customer.core.promo.network.response.PromoItemsResponse;

import java.util.ArrayList;
import java.util.List;

public class PersonalPromoDataSource extends PagedDataSource<Promo> {
    private final PromoApi promoApi;

    public PersonalPromoDataSource(PromoApi promoApi) {
        this.promoApi = promoApi;
    }

    // personal promos come in a single response, the paging arguments are not sent
    private void fetchPromos(int requestedStartPosition, int requestedLoadSize, boolean dry, Requests.SuccessCallback<PromoItemsResponse> successCallback, Requests.ErrorCallback errorCallback) {
        // The token is read on every fetch rather than stored, so a retry uses whatever token
        // AuthHelper holds at that moment.
        String token = AuthHelper.getAuthToken();
        Requests.enqueue(promoApi.getPersonalPromos(token), successCallback, errorCallback);
    }

    /**
     * Each promo is updated in place before the list receives it; an empty list makes this loop do
     * nothing.
     */
    private void invalidateItems(List<Promo> items) {
        for (Promo item : items) {
            item.updateState();
        }
    }

    @Override
    public void loadInitial(@NonNull PositionalDataSource.LoadInitialParams params, @NonNull PositionalDataSource.LoadInitialCallback<Promo> callback) {
        int requestedStartPosition = params.requestedStartPosition;
        int requestedLoadSize = params.requestedLoadSize;

        status.postValue(NetworkState.LOADING);

        fetchPromos(requestedStartPosition, requestedLoadSize, params.placeholdersEnabled,
            response -> {
                retry = null;
                List<Promo> results = response.data.results != null ? response.data.results : new ArrayList<>();
                invalidateItems(results);
                // No total count is passed, so only the received items are reported, starting from
                // requestedStartPosition.
                callback.onResult(results, requestedStartPosition);
                status.setValue(NetworkState.LOADING_DONE);
            },
            throwable -> {
                // The retry reuses the same params and callback; a success clears it again.
                retry = () -> loadInitial(params, callback);
                NetworkState networkState = NetworkState.error(ErrorMessages.fromThrowable(throwable, Application.getContext()).getMessage());
                status.setValue(networkState);
            }
        );
    }

    // everything arrives with the initial load
    @Override
    public void loadRange(@NonNull PositionalDataSource.LoadRangeParams params, @NonNull PositionalDataSource.LoadRangeCallback<Promo> callback) {
        // No request is made, and neither status nor rangeStatus changes.
        callback.onResult(new ArrayList<>());
    }

    public static class PersonalPromoDataSourceFactory extends PagedDataSource.Factory<PersonalPromoDataSource, Promo> {
        private final PromoApi promoApi;

        public PersonalPromoDataSourceFactory(PromoApi promoApi) {
            this.promoApi = promoApi;
        }

        @NonNull
        @Override
        public DataSource<Integer, Promo> create() {
            // Each create() builds a new source sharing the same PromoApi and posts it so
            // sourceLiveData observers see the latest one.
            PersonalPromoDataSource dataSource = new PersonalPromoDataSource(promoApi);
            sourceLiveData.postValue(dataSource);
            return dataSource;
        }
    }
}
