/*
 * Implements PromoService by handing the personal-promos call to ApiCallback.observe.
 */
package com.mirotra.customer.core.promo.network;

import app.client.android.main.core.api.ApiProvider;
import app.customer.android.lib.core.callback.ApiCallback;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.promo.network.response.PromoItemsResponse;

import rx.Single;

/**
 * Asks PromoApi with the token of the moment the stream is subscribed to.
 */
public class PromoServiceImpl implements PromoService {

    @Override
    public Single<PromoItemsResponse> observeBonuses() {
        // A lambda is passed rather than a built Call, so the token lookup is part of the deferred
        // work and is not done when observeBonuses returns.
        return ApiCallback.observe(() -> ApiProvider.promoApi().getPersonalPromos(AuthHelper.getAuthToken()));
    }
}
