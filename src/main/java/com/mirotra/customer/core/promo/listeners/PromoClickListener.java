/*
 * Both callbacks are empty defaults, so an implementer with only one kind of screen needs to write
 * just one method.
 */
package com.mirotra.customer.core.promo.listeners;

import com.mirotra.customer.core.promo.network.model.PromoCampaign;

/**
 * Receives promo taps. Promo lists report the tapped row by adapter position, store screens
 * report the promo itself; a listener overrides the ones its screens send.
 */
public interface PromoClickListener {

    /**
     * position may be RecyclerView.NO_POSITION (-1) when the row was detached.
     */
    default void onPromoClick(int position) {
    }

    /**
     * The tapped promo arrives as the object itself, so no position lookup is needed.
     */
    default void onPromoClicked(PromoCampaign promo) {
    }
}
