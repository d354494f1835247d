/*
 * Tests that FilteredPromoDataSource pages promos from the promo API into a PagedList, against the
 * server that TestApp starts before each test. Each test builds its list with load, waits for the
 * pages to land, then checks the list's size and contents.
 */
package promo.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.paging.PagedList;

import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.promo.network.model.FilteredPromo;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.model.StringFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.client.android.main.core.api.ApiProvider;
import app.store.filter2.StoreFilter;

@RunWith(RobolectricTestRunner.class)
public class FilteredPromoDataSourceTest {

    @Before
    public void startServer() {
        // Runs before every test, so every test's loads reach a started server.
        TestApp.startServer();
    }

    private static PagedList<FilteredPromo> load(StoreFilter filter, int pageSize, boolean placeholders) {
        // Page size, initial load hint and prefetch distance all take one value. Results are
        // fetched on the IO executor and handed to the list on the main-thread executor.
        PagedList<FilteredPromo> list = new PagedList.Builder<>(new FilteredPromoDataSource(ApiProvider.promoApi(), filter),
                new PagedList.Config.Builder().setPageSize(pageSize).setInitialLoadSizeHint(pageSize).setPrefetchDistance(pageSize).setEnablePlaceholders(placeholders).build())
                .setNotifyExecutor(ArchTaskExecutor.getMainThreadExecutor())
                .setFetchExecutor(ArchTaskExecutor.getIOThreadExecutor())
                .build();
        // The list is returned only after this wait, so the assertions see the pages loaded by
        // then rather than an empty list.
        TestApp.waitForScreen();
        return list;
    }

    /**
     * With placeholders the count is asked for: the list is as long as the server's count, the
     * pages not loaded yet are placeholders, and loading the last one fills them.
     */
    @Test
    public void countedListHoldsEveryPromoOfTheFilteredStores() {
        // the first load is two pages
        PagedList<FilteredPromo> list = load(new StoreFilter(), 1, true);
        // With placeholders on, size counts positions not yet loaded, so 4 is the server's total
        // for an empty filter.
        assertEquals(4, list.size());
        assertNotNull(list.get(1));
        // Position 1 lies inside the first load, while 3 lies past it and reads as a null
        // placeholder.
        assertNull(list.get(3));
        // This asks for the page holding position 3. The wait lets that page arrive before its id
        // is read.
        list.loadAround(3);
        TestApp.waitForScreen();
        assertEquals("promo-crumb-morning", list.get(3).id);
    }

    /** Without placeholders no count is asked for, and the list ends with the short page. */
    @Test
    public void filterConditionsNarrowTheStoresWhosePromosShow() {
        StoreFilter filter = new StoreFilter();
        filter.addCondition(new StringFilter("London", "City", FilterCondition.Operator.EQUALS, FilterCondition.Relation.AND));
        // With placeholders off, size counts only loaded items. Page size 10 returns fewer, so
        // that short first page ends the list.
        PagedList<FilteredPromo> list = load(filter, 10, false);
        assertEquals(2, list.size());
        assertEquals("Olive Tree Bistro", list.get(0).store.storeName);
        assertEquals("Olive Tree Bistro", list.get(1).store.storeName);
    }
}
