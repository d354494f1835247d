/*
 * Contract for the store backend calls. One-shot requests return an RxJava Single, while
 * filtered-store, vote and favorite requests return an Observable. RetrofitStoreNetworkService
 * implements it on top of StoresApi.
 */
package com.mirotra.customer.core.store.network;

import app.customer.android.lib.base.network.BaseResponse;
import app.store.filter2.AbstractStoreFilter;

import com.mirotra.customer.core.store.network.model.DeliveryZone;
import com.mirotra.customer.core.store.network.model.DeliveryZonesRequest;
import com.mirotra.customer.core.store.network.model.ResultWrapper;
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

public interface StoreNetworkService {

    Single<StoreResponse> getStore(String storeId);

    Single<ReviewsResponse> getReviews(String storeId, int offset, int limit);

    /**
     * Unlike getFilteredStores, a call whose tag matches a request that is still running cancels
     * that earlier request. Requests with different tags don't affect each other.
     */
    Observable<StoresResponse> getFilteredStoresReplacing(AbstractStoreFilter filter, int offset, int limit, String requestTag);

    /**
     * Each subscription sends its own request, and nothing is canceled.
     */
    Observable<StoresResponse> getFilteredStores(AbstractStoreFilter filter, int offset, int limit);

    /**
     * Shares the Vote endpoint with addReview; this form carries an order id.
     */
    Observable<VoteResponse> vote(Float rating, String comment, String orderId, String storeId);

    /**
     * A store review from the review form: its rating, title and text.
     */
    Single<VoteResponse> addReview(Float rating, String title, String text, String storeId);

    /**
     * The implementation sends targetDateTime as an ISO string made by
     * StoreFormatter.formatIsoDate.
     */
    Single<MenuResponse> getMenu(String storeId, Date targetDateTime);

    Single<MenuUpdatedResponse> getMenuUpdated(String storeId);

    /**
     * The result is typed as the raw BaseResponse, even though the endpoint declares
     * StoresResponse.
     */
    Observable<BaseResponse> addToFavorite(String storeId);

    Observable<BaseResponse> removeFromFavorite(String storeId);

    /**
     * The payload is a ResultWrapper of DeliveryZone inside a BaseResponse.
     */
    Single<BaseResponse<ResultWrapper<DeliveryZone>>> getTenantDeliveryZones(DeliveryZonesRequest request);

    Single<ReservationsResponse> getReservations(String tenantId, String branchId, Date reservedTime, Date arrivalTime);

    Single<TenantResponse> getTenant(String alias);

    /**
     * The implementation formats startTime and closesAt as ISO strings before sending them.
     */
    Single<GroupedItemsResponse> getGroupedItems(String storeId, String orderType, Date startTime, Date closesAt);
}
