/*
 * Reaches store details through the StoreRepository that the application component provides, using
 * the network test's value helper to wait on each Rx result. The first getStore(id) fetches from
 * the server, and later calls return that same object even after the server's data has changed.
 * getStore(id, true) fetches again, and its copy replaces the kept one.
 */
package com.mirotra.customer.core.store.repositories;

import static com.mirotra.customer.core.store.network.RetrofitStoreNetworkServiceTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Store details as the screens reach them: fetched once and then kept, unless a fresh copy is
 * forced.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreRepositoryTest {

    @Before
    public void startServer() {
        TestApp.startServer();
    }

    @Test
    public void storeIsFetchedOnceUnlessForced() {
        StoreRepository repository = Application.getComponent().getStoreRepository();
        StoreDetails first = value(repository.getStore("store-olive"));

        // Voting needs a login.
        TestApp.login();
        // The vote moves the server's rating for store-olive from 0.8 to 0.65, so a kept copy can
        // be told apart from a fresh one.
        value(Application.getComponent().getStoreApi().vote(0.2f, null, null, "store-olive"));

        // assertSame checks identity: the repository returns the object it kept rather than
        // fetching again.
        assertSame(first, value(repository.getStore("store-olive")));
        StoreDetails fresh = value(repository.getStore("store-olive", true));
        assertEquals(0.65f, fresh.rating, 0.001f);
        // After the forced fetch, plain calls return the fresh copy, so it replaced the kept one.
        assertSame(fresh, value(repository.getStore("store-olive")));
    }
}
