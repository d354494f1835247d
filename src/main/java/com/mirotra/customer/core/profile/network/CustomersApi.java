/*
 * Declares the customer endpoints as a Retrofit interface, which Retrofit turns into an
 * implementation. ProfileApiImpl creates it from ApiClient's Retrofit instance and wraps each Call
 * in an rx Single. Paths are relative to that instance's base URL, and bodies are written by its
 * converter. Every response comes in a BaseResponse wrapper except the settings call.
 */
package com.mirotra.customer.core.profile.network;

import app.customer.android.lib.base.network.BaseResponse;
import app.customer.core.features.store.settings.CustomerSettingsResponse;

import com.mirotra.customer.core.profile.network.model.ContactProfileResponse;
import com.mirotra.customer.core.profile.network.model.ProfileContact;
import com.mirotra.customer.core.profile.network.model.ProfileAddress;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for the signed-in customer: profile, contacts, addresses and per-store
 * settings. Every call sends the user token in the Auth header.
 */
public interface CustomersApi {

    /**
     * A GET that sends only the token, with the profile arriving as the response's data.
     */
    @GET("Customers/GetProfile")
    Call<BaseResponse<ContactProfileResponse>> getProfile(@Header("Auth") String authToken);

    /**
     * Saves the name and birthday of the profile sent.
     */
    @POST("Customers/UpdateProfile")
    Call<BaseResponse> updateProfile(@Body ContactProfileResponse profile, @Header("Auth") String authToken);

    /**
     * The contact to remove is sent in the request body.
     */
    @POST("Customers/RemoveContact")
    Call<BaseResponse> removeContact(@Body ProfileContact contact, @Header("Auth") String authToken);

    /**
     * Makes the contact the one used as the login.
     */
    @POST("Customers/SetDefaultContact")
    Call<BaseResponse> setDefaultContact(@Body ProfileContact contact, @Header("Auth") String authToken);

    /**
     * The server gives the new address its own id.
     */
    @POST("Customers/AddAddress")
    Call<BaseResponse<ProfileAddress>> addAddress(@Body ProfileAddress address, @Header("Auth") String authToken);

    @POST("Customers/EditAddress")
    Call<BaseResponse> editAddress(@Body ProfileAddress address, @Header("Auth") String authToken);

    /**
     * Unlike the other address calls, only the id is sent, as the addressId query parameter.
     */
    @POST("Customers/RemoveAddress")
    Call<BaseResponse> removeAddress(@Query("addressId") String addressId, @Header("Auth") String authToken);

    /**
     * The server sends a code to the contact.
     */
    @POST("Customers/RequestVerificationCode")
    Call<BaseResponse> requestVerificationCode(@Body ProfileContact contact, @Header("Auth") String authToken);

    /**
     * The contact goes in the body and the received code goes in the code query parameter.
     */
    @POST("Customers/VerifyContact")
    Call<BaseResponse> verifyContact(@Body ProfileContact contact, @Query("code") String code, @Header("Auth") String authToken);

    /**
     * Returns its own response type instead of a BaseResponse. storeId selects the store whose
     * settings are read.
     */
    @GET("Customers/GetSettings")
    Call<CustomerSettingsResponse> getCustomerSettings(@Query("storeId") String storeId, @Header("Auth") String authToken);
}
