/*
 * Declares the Retrofit calls for promos. The personal list and the single promo send the user
 * token in the Auth header, and the filtered page posts a PromoRequest as the JSON body. Each
 * method returns a Call that does nothing until it is executed or enqueued; PromoServiceImpl wraps
 * getPersonalPromos into a stream.
 */
package com.mirotra.customer.core.promo.network;

import com.mirotra.customer.core.promo.network.model.PromoRequest;
import com.mirotra.customer.core.promo.network.response.PromoItemsResponse;
import com.mirotra.customer.core.promo.network.response.PromoPageResponse;
import com.mirotra.customer.core.promo.network.response.PromoSingleResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for promos. Personal promos need the user token; the filtered list is public.
 */
public interface PromoApi {

    /**
     * The whole list in one response, with no paging.
     */
    @GET("Promo/GetPersonal")
    Call<PromoItemsResponse> getPersonalPromos(@Header("Auth") String authToken);

    /**
     * PromoRequest is serialized as the JSON body; its skip and take pick the page and its count
     * flag asks for the total.
     */
    @POST("Promo/GetFiltered")
    Call<PromoPageResponse> getFilteredPromos(@Body PromoRequest request);

    /**
     * One promo; a personal one carries the progress of the customer the token names.
     */
    @GET("Promo/Get")
    Call<PromoSingleResponse> getPromo(@Query("promoId") String promoId, @Header("Auth") String authToken);
}
