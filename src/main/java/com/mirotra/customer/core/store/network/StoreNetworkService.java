package com.mirotra.customer.core.store.network;

import app.customer.android.lib.base.network.BaseResponse;
import app.store.filter2.AbstractStoreFilter;

import com.mirotra.customer.core.store.network.model.DeliveryZone;
import com.mirotra.customer.core.store.network.model.DeliveryZonesRequest;
import com.mirotra.customer.core.store.network.model.ResultWrapper;
import com.mirotra.customer.core.store.network.response.MenuResponse;
import com.mirotra.customer.core.store.network.response.MenuUpdatedResponse;
import com.mirotra.customer.core.store.network.response.ReservationsResponse;
import com.mirotra.customer.core.store.network.response.ReviewService;
import com.mirotra.customer.core.store.network.response.ReviewsResponse;
import com.mirotra.customer.core.store.network.response.StoreResponse;
import com.mirotra.customer.core.store.network.response.StoresResponse;
import com.mirotra.customer.core.store.network.response.TenantResponse;

import i.e_2;
import i.i_2;

import java.util.Date;

/**
 * Store network calls exposed as reactive streams; each returns one response or an error.
 */
public interface StoreNetworkService {

    i_2<StoreResponse> getStore2(String storeId);

    /**
     * offset and limit page the results: offset 20 with limit 10 skips 20 reviews and asks for at
     * most 10.
     */
    i_2<ReviewsResponse> getReviews2(String storeId, int offset, int limit);

    /**
     * Requests that share a requestTag replace each other: an earlier executed call under the same
     * tag is cancelled.
     */
    e_2<StoresResponse> getFilteredStoresReplacing(AbstractStoreFilter filter, int offset, int limit, String requestTag);

    e_2<StoresResponse> getFilteredStores2(AbstractStoreFilter filter, int offset, int limit);

    e_2<ReviewService> vote2(Float rating, String comment, String orderId, String storeId);

    i_2<MenuResponse> getMenu22(String storeId, Date targetDateTime);

    i_2<MenuUpdatedResponse> getMenuUpdated(String storeId);

    e_2<BaseResponse> addToFavorite2(String storeId);

    e_2<BaseResponse> removeFromFavorite2(String storeId);

    i_2<BaseResponse<ResultWrapper<DeliveryZone>>> getTenantDeliveryZones2(DeliveryZonesRequest request);

    i_2<ReservationsResponse> getReservations2(String storeId, String customerId, Date reservedTime, Date arrivalTime);

    i_2<TenantResponse> getTenant(String alias);
}
