/*
 * Implements StoreNetworkService by calling the Retrofit StoresApi from ApiClient and wrapping
 * each call in RxJava. Most methods return a Single through ApiCallback.observe. The
 * filtered-store, vote and favorite methods build an Observable that enqueues the call, then emits
 * one response and completes or forwards the error. Where an endpoint takes the Auth header, the
 * token comes from AuthHelper inside the lambda that builds the call. getFilteredStoresReplacing
 * also keeps its in-flight call per request tag, so a newer request with the same tag cancels the
 * older one.
 */
package com.mirotra.customer.core.store.network;

import app.customer.android.lib.base.network.BaseResponse;
import app.customer.android.lib.core.callback.ApiCallback;
import app.customer.android.lib.core.api.ApiClient;
import app.core.util.AppLog;
import app.core.util.StoreFormatter;
import app.store.filter2.AbstractStoreFilter;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.order.network.model.ReservationsRequest;
import com.mirotra.customer.core.store.network.model.DeliveryZone;
import com.mirotra.customer.core.store.network.model.DeliveryZonesRequest;
import com.mirotra.customer.core.store.network.model.FavoriteRequest;
import com.mirotra.customer.core.store.network.model.FilteredStoresRequest;
import com.mirotra.customer.core.store.network.model.ResultWrapper;
import com.mirotra.customer.core.store.network.model.ReviewsRequest;
import com.mirotra.customer.core.store.network.model.VoteRequest;
import com.mirotra.customer.core.store.network.response.GroupedItemsResponse;
import com.mirotra.customer.core.store.network.response.MenuResponse;
import com.mirotra.customer.core.store.network.response.MenuUpdatedResponse;
import com.mirotra.customer.core.store.network.response.ReservationsResponse;
import com.mirotra.customer.core.store.network.response.VoteResponse;
import com.mirotra.customer.core.store.network.response.ReviewsResponse;
import com.mirotra.customer.core.store.network.response.StoreResponse;
import com.mirotra.customer.core.store.network.response.StoresResponse;
import com.mirotra.customer.core.store.network.response.TenantResponse;

import rx.Observable;
import rx.Single;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class RetrofitStoreNetworkService implements StoreNetworkService {

    public static final String SERVICE_NAME = "RetrofitStoreNetworkService";

    /**
     * Holds in-flight filtered-store calls by request tag, for getFilteredStoresReplacing only; an
     * entry is removed when its call succeeds or fails, unless a newer call has taken the tag.
     */
    private Map<String, retrofit2.Call> pendingCalls = new HashMap<>();

    @Override
    public Single<StoreResponse> getStore(String storeId) {
        // The call is built inside the lambda given to ApiCallback.observe, so the token is read
        // when that lambda runs, not when getStore is called.
        return ApiCallback.observe(() -> ApiClient.getStoresApi().getStore(storeId, AuthHelper.getAuthToken()));
    }

    @Override
    public Single<ReviewsResponse> getReviews(String storeId, int offset, int limit) {
        // No auth token is sent. storeId goes in the query, while offset and limit go in the
        // ReviewsRequest body.
        return ApiCallback.observe(() -> ApiClient.getStoresApi().getReviews(storeId, new ReviewsRequest(offset, limit)));
    }

    @Override
    public Observable<StoresResponse> getFilteredStoresReplacing(AbstractStoreFilter filter, int offset, int limit, String requestTag) {
        // This lookup runs when the method is called, not on subscribe, so the earlier call is
        // canceled even if the returned Observable is never subscribed.
        Call pendingCall = pendingCalls.get(requestTag);
        // Only a call that has been enqueued and is not already canceled gets canceled. If no call
        // is stored under the tag, nothing happens.
        if (pendingCall != null && !pendingCall.isCanceled() && pendingCall.isExecuted()) {
            pendingCall.cancel();
        }

        // Each subscription builds and enqueues a fresh call and stores it under the tag,
        // replacing any earlier entry.
        return Observable.create(subscriber -> {
            Call<StoresResponse> call = ApiClient.getStoresApi().getFilteredStores(new FilteredStoresRequest(filter, offset, limit), AuthHelper.getAuthToken());
            pendingCalls.put(requestTag, call);

            call.enqueue(new ApiCallback<>(response -> {
                // The entry is dropped before emitting, so the map no longer points at a finished
                // call; a newer call stored under the tag stays.
                if (pendingCalls.get(requestTag) == call) {
                    pendingCalls.remove(requestTag);
                }

                subscriber.onNext(response);
                subscriber.onCompleted();
            }, throwable -> {
                // This is the same identity check as on success. For example, if call A under tag
                // "list" is canceled and fails after call B has taken "list", A's failure leaves
                // B's entry in place.
                if (pendingCalls.get(requestTag) == call) {
                    pendingCalls.remove(requestTag);
                }

                // Only this method logs errors before passing them on; the other Observable
                // methods forward errors without logging.
                AppLog.logException(throwable);

                subscriber.onError(throwable);
            }));
        });
    }

    @Override
    public Observable<StoresResponse> getFilteredStores(AbstractStoreFilter filter, int offset, int limit) {
        // No call is remembered here, so requests are never canceled by later ones, and each
        // subscription sends its own request.
        return Observable.create(subscriber ->
                ApiClient.getStoresApi()
                        .getFilteredStores(new FilteredStoresRequest(filter, offset, limit), AuthHelper.getAuthToken())
                        .enqueue(new ApiCallback<>(response -> {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        }, subscriber::onError)));
    }

    @Override
    public Observable<VoteResponse> vote(Float mark, String text, String orderId, String storeId) {
        // storeId goes in the query; mark, text and orderId go in the VoteRequest body.
        return Observable.create(subscriber ->
                ApiClient.getStoresApi()
                        .vote(storeId, new VoteRequest(mark, text, orderId), AuthHelper.getAuthToken())
                        .enqueue(new ApiCallback<>(response -> {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        }, subscriber::onError)));
    }

    @Override
    public Single<VoteResponse> addReview(Float rating, String title, String text, String storeId) {
        // Uses the same Vote endpoint as vote, but through VoteRequest's four-argument constructor
        // with null as the last argument.
        return ApiCallback.observe(() -> ApiClient.getStoresApi().vote(storeId, new VoteRequest(rating, title, text, null), AuthHelper.getAuthToken()));
    }

    @Override
    public Single<MenuResponse> getMenu(String storeId, Date targetDateTime) {
        // The date is turned into a string by StoreFormatter.formatIsoDate before it goes into the
        // GetMenu2 query.
        return ApiCallback.observe(() -> ApiClient.getStoresApi().getMenu2(storeId, StoreFormatter.formatIsoDate(targetDateTime), AuthHelper.getAuthToken()));
    }

    @Override
    public Single<MenuUpdatedResponse> getMenuUpdated(String storeId) {
        // Sent without an auth token.
        return ApiCallback.observe(() -> ApiClient.getStoresApi().getMenuUpdated(storeId));
    }

    @Override
    public Observable<BaseResponse> addToFavorite(String storeId) {
        // The API declares StoresResponse, and it is emitted here typed as the raw BaseResponse.
        return Observable.create(subscriber ->
                ApiClient.getStoresApi()
                .addToFavorite(new FavoriteRequest(storeId), AuthHelper.getAuthToken())
                .enqueue(new ApiCallback<>(response -> {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }, subscriber::onError)));
    }

    @Override
    public Observable<BaseResponse> removeFromFavorite(String storeId) {
        // Same shape as addToFavorite, but it posts the FavoriteRequest to RemoveFromFavorite.
        return Observable.create(subscriber ->
                ApiClient.getStoresApi()
                        .removeFromFavorite(new FavoriteRequest(storeId), AuthHelper.getAuthToken())
                        .enqueue(new ApiCallback<>(response -> {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        }, subscriber::onError)));
    }

    @Override
    public Single<BaseResponse<ResultWrapper<DeliveryZone>>> getTenantDeliveryZones(DeliveryZonesRequest request) {
        // The request is sent as given, without an auth token.
        return ApiCallback.observe(() -> ApiClient.getStoresApi().getTenantDeliveryZones(request));
    }

    @Override
    public Single<ReservationsResponse> getReservations(String tenantId, String branchId, Date reservedTime, Date arrivalTime) {
        // Tenant, branch and both Date values go into a ReservationsRequest body unformatted,
        // unlike the ISO strings used for menus.
        return ApiCallback.observe(() -> ApiClient.getStoresApi().getReservations(new ReservationsRequest(tenantId, branchId, reservedTime, arrivalTime), AuthHelper.getAuthToken()));
    }

    @Override public Single<TenantResponse> getTenant(String alias) {
        // Looks up a tenant by alias, without an auth token.
        return ApiCallback.observe(() -> ApiClient.getStoresApi().getTenant(alias));
    }

    @Override
    public Single<GroupedItemsResponse> getGroupedItems(String storeId, String orderType, Date startTime, Date closesAt) {
        // Both times go through formatIsoDate, in the same way that getMenu formats its date.
        return ApiCallback.observe(() -> ApiClient.getStoresApi().getGroupedItems(storeId, orderType, StoreFormatter.formatIsoDate(startTime), StoreFormatter.formatIsoDate(closesAt), AuthHelper.getAuthToken()));
    }
}
