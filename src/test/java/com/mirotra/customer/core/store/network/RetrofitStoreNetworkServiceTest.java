package com.mirotra.customer.core.store.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.model.Currency2;
import app.store.filter2.FilterSelector;
import app.store.filter2.StoreFilter;

import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.misc.GeoLocation;
import com.mirotra.customer.core.common.network.errors.PosErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.store.network.model.DeliveryZone;
import com.mirotra.customer.core.store.network.model.DeliveryZonesRequest;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.model.SortOrder;
import com.mirotra.customer.core.store.network.model.Store;
import com.mirotra.customer.core.store.network.model.StringFilter;
import com.mirotra.customer.core.store.network.response.StoreResponse;
import com.mirotra.customer.core.store.network.response.StoresResponse;
import com.mirotra.customer.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Single;
import rx.observers.TestSubscriber;

/**
 * Each StoresApi family through the app's own service against the server stand-in, and the filter
 * rules the stores list rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitStoreNetworkServiceTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own service.
     */
    private final RetrofitStoreNetworkService service = new RetrofitStoreNetworkService();

    @Before
    public void startServer() {
        TestApp.startServer();
    }

    /** Waits for the answer, which Retrofit hands to the main looper. */
    private static <T> TestSubscriber<T> answer(Observable<T> call) {
        // The helper waits at most 250 rounds of 20 ms, about five seconds. It stops at the first
        // value or error and returns the subscriber even if neither came.
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        call.subscribe(subscriber);
        for (int i = 0; i < 250 && subscriber.getOnNextEvents().isEmpty() && subscriber.getOnErrorEvents().isEmpty(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each round runs what is posted to the main looper, where the answer is delivered;
            // without it the loop would always time out.
            ShadowLooper.idleMainLooper();
        }
        return subscriber;
    }

    /**
     * Returns only the first emitted value, after asserting that no error arrived. If nothing
     * arrived at all, get(0) throws instead.
     */
    public static <T> T value(Observable<T> call) {
        TestSubscriber<T> subscriber = answer(call);
        subscriber.assertNoErrors();
        return subscriber.getOnNextEvents().get(0);
    }

    /**
     * Turns a Single into an Observable so it goes through the same polling.
     */
    public static <T> T value(Single<T> call) {
        return value(call.toObservable());
    }

    /**
     * Requires exactly one error and returns it for type checks.
     */
    private static Throwable error(Observable<?> call) {
        TestSubscriber<?> subscriber = answer(call);
        assertEquals(1, subscriber.getOnErrorEvents().size());
        return subscriber.getOnErrorEvents().get(0);
    }

    private List<String> ids(StoreFilter filter, int offset, int limit) {
        List<String> ids = new ArrayList<>();
        for (Store store : value(service.getFilteredStores(filter, offset, limit)).data.results) {
            ids.add(store.storeId);
        }
        return ids;
    }

    /**
     * StringFilter takes the value first, then the selector's selectorValue, the operator and the
     * relation. The helper's own parameter order differs from that.
     */
    private static StringFilter condition(FilterSelector selector, FilterCondition.Operator method, FilterCondition.Relation relation, String value) {
        return new StringFilter(value, selector.selectorValue, method, relation);
    }

    @Test
    public void storeComesWithItsTenantAndTheMeanOfItsVotes() {
        StoreResponse response = value(service.getStore("store-olive"));

        assertEquals("Olive Tree Bistro", response.data.name);
        assertEquals("harbour", response.data.tenant.alias);
        // The other vote test shows how this mean moves: three earlier votes averaging 0.8 plus a
        // new 0.2 give (2.4 + 0.2) / 4 = 0.65.
        assertEquals(0.8f, response.data.rating, 0.001f);
        assertEquals(2, response.data.deliveryZones.size());

        // An unknown store id fails through the error channel as a PosErrorContainer, not as an
        // empty value.
        Throwable unknown = error(service.getStore("store-none").toObservable());
        assertTrue(unknown instanceof PosErrorContainer);
    }

    @Test
    public void filterKeepsStoresMeetingEveryAndConditionAndOneOrCondition() {
        StoreFilter filter = new StoreFilter();
        // Both conditions are AND, so a store must be in the city and offer service type "3"; only
        // store-bean meets both.
        filter.addCondition(condition(FilterSelector.CITY, FilterCondition.Operator.EQUALS, FilterCondition.Relation.AND, "dublin"));
        filter.addCondition(condition(FilterSelector.SERVICE_TYPES, FilterCondition.Operator.EQUALS, FilterCondition.Relation.AND, "3"));
        assertEquals(List.of("store-bean"), ids(filter, 0, 10));

        filter = new StoreFilter();
        // addConditions groups the two OR conditions under the name selector. A store passes if
        // its name contains "bar" or starts with "forno", which leaves the Anchor and Forno.
        filter.addConditions(FilterSelector.NAME.selectorValue, List.of(
                condition(FilterSelector.NAME, FilterCondition.Operator.CONTAINS, FilterCondition.Relation.OR, "bar"),
                condition(FilterSelector.NAME, FilterCondition.Operator.STARTS_WITH, FilterCondition.Relation.OR, "forno")));
        assertEquals(List.of("store-anchor", "store-forno"), ids(filter, 0, 10));

        // Opening time: the Anchor opens at 17:00 on Tuesday, its hours written in UTC.
        filter = new StoreFilter();
        // The date is 17:00 UTC plus 3,600,000 ms, so 18:00 UTC, one hour after the Anchor opens.
        // Combined with the London condition, it yields only the two London stores that are open
        // then.
        filter.addCondition(new StringFilter(new Date(1766509200000L /* Tue 2025-12-23 17:00 UTC */ + 3600000L),
                FilterSelector.OPENING_TIME.selectorValue, FilterCondition.Operator.EQUALS, FilterCondition.Relation.AND));
        filter.addCondition(condition(FilterSelector.CITY, FilterCondition.Operator.EQUALS, FilterCondition.Relation.AND, "London"));
        assertEquals(List.of("store-olive", "store-anchor"), ids(filter, 0, 10));
    }

    @Test
    public void storesAreSortedThenPagedWithTheCountOfAll() {
        StoreFilter filter = new StoreFilter();
        filter.setSort(new SortOrder(FilterSelector.RATING.selectorValue, true));
        // Equal ratings keep the data's order; a store without a rating comes last.
        assertEquals(List.of("store-bean", "store-olive", "store-forno", "store-crumb", "store-anchor"), ids(filter, 0, 10));

        // Offset 1 with limit 2 takes the second and third stores of the sorted order, olive and
        // forno. The count still reports all five matches, not the page size.
        StoresResponse page = value(service.getFilteredStores(filter, 1, 2));
        assertEquals(2, page.data.results.size());
        assertEquals("store-olive", page.data.results.get(0).storeId);
        assertEquals(Integer.valueOf(5), page.data.count);
        // Offset 4 with limit 2 runs past the end, so only the fifth store comes back.
        assertEquals(List.of("store-anchor"), ids(filter, 4, 2));
    }

    @Test
    public void distanceLimitsStoresAroundTheFilterLocationUnlessUnlimited() {
        StoreFilter filter = new StoreFilter();
        filter.setLocation(new GeoLocation(53.3498, -6.2603)); // Dublin
        // Only two stores lie within 5 of the Dublin point, and the distance sort puts store-bean
        // before store-crumb.
        filter.setDistance(5);
        filter.setSort(new SortOrder(FilterSelector.DISTANCE.selectorValue, false));
        assertEquals(List.of("store-bean", "store-crumb"), ids(filter, 0, 10));

        // With 300, all five stores come back, and store-bean stays first under the distance sort.
        filter.setDistance(300);
        assertEquals(5, ids(filter, 0, 10).size());
        assertEquals("store-bean", ids(filter, 0, 10).get(0));
    }

    @Test
    public void favouritesAreKeptPerCustomerAndNeedALogin() {
        // Without a login, the call fails with a PosErrorContainer that carries
        // USER_NOT_LOGGED_IN.
        Throwable anonymous = error(service.addToFavorite("store-forno"));
        assertTrue(((PosErrorContainer) anonymous).hasError(PosErrorCode.USER_NOT_LOGGED_IN));

        TestApp.login();
        value(service.addToFavorite("store-forno"));
        value(service.addToFavorite("store-crumb"));
        // Adding and then removing store-crumb leaves store-forno as the only favourite, which the
        // FAVORITE = "1" filter confirms.
        value(service.removeFromFavorite("store-crumb"));

        StoreFilter favourites = new StoreFilter();
        favourites.addCondition(condition(FilterSelector.FAVORITE, FilterCondition.Operator.EQUALS, FilterCondition.Relation.AND, "1"));
        assertEquals(List.of("store-forno"), ids(favourites, 0, 10));
        // For the logged-in customer, the single-store call also reports the favourite flag.
        assertTrue(value(service.getStore("store-forno")).data.isFavorite);
    }

    @Test
    public void voteIsKeptAsTheNewestReviewAndMovesTheRating() {
        TestApp.login();
        value(service.vote(0.2f, "Slow service", null, "store-olive"));

        // A page of size 1 from offset 0 holds the new vote's message, so reviews come newest
        // first. The count of 4 covers every review of the store.
        assertEquals("Slow service", value(service.getReviews("store-olive", 0, 1)).data.results.get(0).message);
        assertEquals(Integer.valueOf(4), value(service.getReviews("store-olive", 0, 1)).data.count);
        // (3 × 0.8 + 0.2) / 4 = 0.65: the stored rating is the mean of all votes, including the
        // new one.
        assertEquals(0.65f, value(service.getStore("store-olive")).data.rating, 0.001f);
    }

    @Test
    public void menuItsUpdateTimeAndItsItemsForAnOrderTypeTheStoreServes() {
        assertEquals("Beer", value(service.getMenu("store-anchor", null)).data.menuCategories.get(0).name);
        assertEquals(1795190400000L, value(service.getMenuUpdated("store-anchor")).data.getTime()); // 2026-11-20 16:00 UTC
        // For order type "3" the items come grouped, starting with the Beer group. Order type "2"
        // gives an empty list.
        assertEquals("Beer", value(service.getGroupedItems("store-anchor", "3", null, null)).data.items.get(0).groupName);
        assertTrue(value(service.getGroupedItems("store-anchor", "2", null, null)).data.items.isEmpty());
    }

    @Test
    public void tenantItsDeliveryZonesAndReservedTables() {
        // The tenant is looked up here by its alias, while its delivery zones are looked up by id.
        assertEquals(Currency2.EUR, value(service.getTenant("greenleaf")).data.currency);

        List<DeliveryZone> zones = value(service.getTenantDeliveryZones(new DeliveryZonesRequest("tenant-harbour"))).data.results;
        List<String> names = new ArrayList<>();
        zones.forEach(zone -> names.add(zone.name));
        // The zones come back in the data's order.
        assertEquals(List.of("Bankside", "South Bank and City", "Manchester city centre"), names);

        // Olive's tables are held for two hours: olive-t2 from 19:00, olive-t5 from 20:30.
        Date nine = new Date(1797714000000L); // 2026-12-19 21:00 UTC
        // At 21:00, olive-t2's hold from 19:00 has just ended, so it is free; olive-t5's hold runs
        // to 22:30. A hold therefore no longer counts at its end time.
        assertEquals(List.of("olive-t5"), value(service.getReservations("tenant-harbour", "store-olive", nine, null)).data.reservedTableIds);
    }

    @Test
    public void aNewListRequestCancelsTheOneUnderWayWithTheSameTag() {
        TestSubscriber<StoresResponse> first = new TestSubscriber<>();
        // The first request is subscribed but not awaited, so it is still under way when the
        // second starts with the same tag.
        service.getFilteredStoresReplacing(new StoreFilter(), 0, 10, "list").subscribe(first);

        StoresResponse second = value(service.getFilteredStoresReplacing(new StoreFilter(), 0, 10, "list"));
        // Lets the first request's failure reach the main looper before the checks.
        TestApp.waitForScreen();

        assertEquals(5, second.data.results.size());
        assertTrue(first.getOnNextEvents().isEmpty());
        // The cancelled request ends with an IOException and never emits a value.
        assertTrue(first.getOnErrorEvents().get(0) instanceof IOException);
    }

    @Test
    public void theCancelledRequestsFailureLeavesTheNewOneCancellable() {
        TestSubscriber<StoresResponse> first = new TestSubscriber<>();
        TestSubscriber<StoresResponse> second = new TestSubscriber<>();
        synchronized (StubServer.get().getData()) { // the server answers once the block ends
            service.getFilteredStoresReplacing(new StoreFilter(), 0, 10, "list").subscribe(first);
            service.getFilteredStoresReplacing(new StoreFilter(), 0, 10, "list").subscribe(second);
            TestApp.waitForScreen();
            // The first request's failure has already been delivered at this point, before the
            // third call.
            assertEquals(1, first.getOnErrorEvents().size());
            // This third call is never subscribed, yet it cancels the second request. Calling the
            // method is therefore enough to cancel the request under way with that tag. The first
            // request's failure must not have cleared the tag's entry that now points at the
            // second.
            service.getFilteredStoresReplacing(new StoreFilter(), 0, 10, "list");
        }
        TestApp.waitForScreen();

        assertTrue(second.getOnNextEvents().isEmpty());
        assertTrue(second.getOnErrorEvents().get(0) instanceof IOException);
    }
}
