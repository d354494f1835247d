/*
 * Implements NotificationService by calling MessagesApi through ApiCallback and unwrapping the
 * list of results. The Retrofit proxy is created on first use and shared through a synchronized
 * accessor.
 */
package com.mirotra.customer.core.common.services;

import app.customer.android.lib.core.api.ApiClient;
import app.customer.android.lib.core.callback.ApiCallback;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.messages.network.dto.Message;
import com.mirotra.customer.core.messages.network.dto.MessagesRequest;

import rx.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the messages through Retrofit with the current user's token.
 */
public class NotificationServiceImpl implements NotificationService {

    private MessagesApi messagesApi;

    private synchronized MessagesApi api() {
        if (messagesApi == null) {
            messagesApi = ApiClient.getRetrofit().create(MessagesApi.class);
        }
        return messagesApi;
    }

    @Override
    public Single<List<Message>> getMessages(MessagesRequest request) {
        // The token is read inside the supplier, so it is current whenever ApiCallback invokes it.
        // A missing data object or a missing results list maps to an empty list.
        return ApiCallback.observe(() -> api().getMessages(request, AuthHelper.getAuthToken()))
                .map(response -> response.data != null && response.data.results != null
                        ? response.data.results
                        : new ArrayList<Message>());
    }
}
