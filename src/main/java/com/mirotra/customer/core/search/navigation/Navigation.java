/*
 * Holds the Navigator contract that host activities implement; the private constructor keeps
 * Navigation itself from being created.
 */
package com.mirotra.customer.core.search.navigation;

import app.store.filter2.AbstractStoreFilter;

import com.mirotra.customer.core.common.network.errors.PosErrorContainer;

/**
 * Where the screens of the main activity lead to.
 */
public final class Navigation {

    private Navigation() {
    }

    /**
     * The host activity of the search screen and the stores list.
     */
    public interface Navigator {

        /**
         * orderNumber is boxed, so callers may pass null.
         */
        void openOrder(String orderId, String storeId, Long orderNumber);

        void restartWithError(PosErrorContainer errorContainer);

        void navigateBack();

        /**
         * Leaves the search screen and hands the searched filter to the screen below it.
         */
        void returnSearchResult(AbstractStoreFilter filter);
    }
}
