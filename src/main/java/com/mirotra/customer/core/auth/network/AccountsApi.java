/*
 * Declares the account endpoints as Retrofit calls, each answering with a BaseResponse wrapper.
 * The nested request classes are sent as JSON bodies under their annotated names. AuthServiceImpl
 * creates the implementation from the shared Retrofit instance and unwraps the responses.
 */
package com.mirotra.customer.core.auth.network;

import app.customer.android.lib.base.network.BaseResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.auth.network.model.LoyaltyBalance;

import java.util.Date;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for accounts. Registration and password reset answer with the new auth token
 * in data; the loyalty balance needs the user token.
 */
public interface AccountsApi {

    /**
     * A relative path, resolved against the base URL of the Retrofit instance that creates this
     * interface.
     */
    @POST("Accounts/Register")
    Call<BaseResponse<String>> register(@Body RegisterRequest request);

    @POST("Accounts/ResetPassword")
    Call<BaseResponse<String>> resetPassword(@Body ResetPasswordRequest request);

    /**
     * cardNumber goes in the query string and the token in the Auth header.
     */
    @GET("Accounts/GetLoyaltyBalance")
    Call<BaseResponse<LoyaltyBalance>> getLoyaltyBalance(@Query("cardNumber") String cardNumber, @Header("Auth") String authToken);

    /**
     * The immutable body of the register call, with each field sent under its annotated JSON name.
     */
    class RegisterRequest {
        @SerializedName("email")
        public final String email;

        @SerializedName("password")
        public final String password;

        /**
         * E.164, e.g. +447700900123.
         */
        @SerializedName("phone")
        public final String phone;

        @SerializedName("firstName")
        public final String firstName;

        @SerializedName("lastName")
        public final String lastName;

        @SerializedName("birthday")
        public final Date birthday;

        public RegisterRequest(String email, String password, String phone, String firstName, String lastName, Date birthday) {
            this.email = email;
            this.password = password;
            this.phone = phone;
            this.firstName = firstName;
            this.lastName = lastName;
            this.birthday = birthday;
        }
    }

    /**
     * The immutable body of the reset call: the phone, the confirmation code and the new password.
     */
    class ResetPasswordRequest {
        @SerializedName("phone")
        public final String phone;

        /**
         * The confirmation code the server sent to the phone.
         */
        @SerializedName("code")
        public final String code;

        @SerializedName("password")
        public final String password;

        public ResetPasswordRequest(String phone, String code, String password) {
            this.phone = phone;
            this.code = code;
            this.password = password;
        }
    }
}
