package com.mirotra.customer.core.promo.network;

import com.mirotra.customer.core.promo.network.response.PromoItemsResponse;

import rx.Single;

/**
 * Promo calls to the server as reactive streams.
 */
public interface PromoService {

    /**
     * The signed-in user's personal promos (bonuses).
     */
    Single<PromoItemsResponse> observeBonuses();
}
