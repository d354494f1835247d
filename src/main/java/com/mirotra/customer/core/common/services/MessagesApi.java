/*
 * Declares the Retrofit call that posts a MessagesRequest body to Messages/Get, with the user's
 * token in the Auth header. The reply is a BaseResponse wrapping a ResultWrapper of Message.
 */
package com.mirotra.customer.core.common.services;

import app.customer.android.lib.base.network.BaseResponse;

import com.mirotra.customer.core.messages.network.dto.Message;
import com.mirotra.customer.core.messages.network.dto.MessagesRequest;
import com.mirotra.customer.core.store.network.model.ResultWrapper;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit endpoint of the messages sent to the signed-in customer.
 */
public interface MessagesApi {

    @POST("Messages/Get")
    Call<BaseResponse<ResultWrapper<Message>>> getMessages(@Body MessagesRequest request, @Header("Auth") String authToken);
}
