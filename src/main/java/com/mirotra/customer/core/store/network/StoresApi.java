/*
 * Retrofit interface for the store HTTP endpoints. Each method maps to a path under Stores/ and
 * declares its query, body and header parameters. RetrofitStoreNetworkService gets these Calls
 * through ApiClient.getStoresApi and runs them. Methods with an Auth header parameter receive the
 * token from AuthHelper; the others send none.
 */
package com.mirotra.customer.core.store.network;

import app.customer.android.lib.base.network.BaseResponse;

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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface StoresApi {

    @POST("Stores/GetReviews")
    Call<ReviewsResponse> getReviews(@Query("storeId") String storeId, @Body ReviewsRequest request);

    @POST("Stores/GetFiltered")
    Call<StoresResponse> getFilteredStores(@Body FilteredStoresRequest request, @Header("Auth") String authToken);

    @GET("Stores/GetMenu2")
    Call<MenuResponse> getMenu2(@Query("storeId") String storeId, @Query("targetDateTime") String targetDateTime, @Header("Auth") String authToken);

    @POST("Stores/Vote")
    Call<VoteResponse> vote(@Query("storeId") String storeId, @Body VoteRequest request, @Header("Auth") String authToken);

    @GET("Stores/Get")
    Call<StoreResponse> getStore(@Query("storeId") String storeId, @Header("Auth") String authToken);

    @GET("Stores/GetMenuUpdated")
    Call<MenuUpdatedResponse> getMenuUpdated(@Query("storeId") String storeId);

    @POST("Stores/AddToFavorite")
    Call<StoresResponse> addToFavorite(@Body FavoriteRequest post, @Header("Auth") String authToken);

    @POST("Stores/RemoveFromFavorite")
    Call<StoresResponse> removeFromFavorite(@Body FavoriteRequest post, @Header("Auth") String authToken);

    @POST("Stores/GetTenantDeliveryZones")
    Call<BaseResponse<ResultWrapper<DeliveryZone>>> getTenantDeliveryZones(@Body DeliveryZonesRequest request);

    /**
     * Sends the ReservationsRequest as the body, plus the Auth header.
     */
    @POST("Stores/GetReservations")    Call<ReservationsResponse> getReservations(@Body ReservationsRequest request, @Header("Auth") String authToken);

    /**
     * Looks up a tenant by the alias query parameter, without Auth.
     */
    @GET("Stores/GetTenant") Call<TenantResponse> getTenant(@Query("alias") String alias);

    /**
     * startTime and closesAt are ISO strings, like targetDateTime of getMenu2.
     */
    @GET("Stores/GetGroupedItems")
    Call<GroupedItemsResponse> getGroupedItems(@Query("storeId") String storeId, @Query("orderType") String orderType, @Query("startTime") String startTime, @Query("closesAt") String closesAt, @Header("Auth") String authToken);
}
