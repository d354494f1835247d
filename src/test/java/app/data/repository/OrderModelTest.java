/*
 * Drives OrderModel through the life of a draft: storing and merging drafts per store, dropping
 * stale ones, saving against stock, assigning a table, checking out and evicting. Each test starts
 * with a server started and a login done through TestApp, and with every cached order cleared.
 * Orders are built with the draft and line helpers. await turns the model's Singles into plain
 * values so that results can be asserted in sequence.
 */
package app.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.menu.api.MenuApi;

import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.network.model.ModifierSelection;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import rx.Single;

/**
 * The draft rules the cart and checkout rest on, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderModelTest {

    private OrderModel orders;

    @Before
    public void setUp() {
        TestApp.startServer();
        TestApp.login();
        orders = Application.getComponent().getOrderModel();
        // Cleared so that no test sees drafts left by another.
        orders.clearAll();
    }

    static Order2 draft(String storeId, OrderItem... items) {
        Order2 order = new Order2();
        order.storeId = storeId;
        order.deliveryMode = Order2.DeliveryMode.TAKE_OUT;
        order.items = new ArrayList<>();
        Collections.addAll(order.items, items);
        return order;
    }

    static OrderItem line(String menuItemId, String name, int quantity, ModifierSelection option) {
        OrderItem item = new OrderItem();
        item.menuItemId = menuItemId;
        item.name = name;
        item.quantity = quantity;
        item.price = BigDecimal.ONE;
        // Every line costs 1. An option goes into a mutable list, and a line without one has null
        // options.
        item.options = option != null ? new ArrayList<>(Collections.singletonList(option)) : null;
        return item;
    }

    /** Tomorrow at the hour, UTC: the stores' wall clock in the data. */
    static Date tomorrowAt(int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Runs the request, letting the main looper deliver its answer; the value or the error. */
    static Object await(Single<?> single) {
        Object[] result = new Object[1];
        // A null value looks the same as no answer yet; after ten rounds without an answer the
        // method returns null.
        single.subscribe(value -> result[0] = value, error -> result[0] = error);
        for (int i = 0; i < 10 && result[0] == null; i++) {
            TestApp.waitForScreen();
        }
        return result[0];
    }

    @Test
    public void aNewDraftOfTheStoreMergesIntoItsRecentOne() {
        Order2 first = draft("store-olive", line("olive-soup", "Soup", 1, null));
        orders.storeOrder(first);
        // This second draft of the same store merges into first: soup goes from 1 + 2 to 3 and
        // ragu is added, which gives two lines.
        orders.storeOrder(draft("store-olive", line("olive-soup", "Soup", 2, null), line("olive-ragu", "Ragu", 1, null)));
        Order2 other = draft("store-forno", line("forno-cola", "Cola", 1, null));
        // Set one second after first so that other is the newest draft across all stores.
        other.updatedAt = new Date(first.updatedAt.getTime() + 1000);
        orders.storeOrder(other);

        Order2 cart = orders.findRecentDraft("store-olive", true);
        // The merged cart is the very object stored first, not a copy.
        assertSame(first, cart);
        assertEquals(2, cart.getItemsCount());
        assertEquals(Integer.valueOf(3), cart.items.get(0).quantity);
        assertSame(other, orders.findRecentDraft("store-forno", true));
        // Not strict: a store without a draft widens to the newest of any store.
        assertSame(other, orders.findRecentDraft("store-bean", false));
        assertNull(orders.findRecentDraft("store-bean", true));
    }

    @Test
    public void aDraftUntouchedForADayIsDropped() {
        Order2 stale = draft("store-olive", line("olive-soup", "Soup", 1, null));
        // 25 hours back is past the one-day limit. The draft goes in through cacheOrder rather
        // than being stored as a new draft.
        stale.updatedAt = new Date(System.currentTimeMillis() - 25 * 3600 * 1000L);
        orders.cacheOrder(stale);

        assertNull(orders.findRecentDraft("store-olive", true));
        // Finding the draft stale also removes it from the cache.
        assertNull(orders.getCachedOrder(stale.id));
        // A new draft of the store then starts afresh instead of merging.
        Order2 fresh = draft("store-olive", line("olive-ragu", "Ragu", 1, null));
        orders.storeOrder(fresh);
        assertSame(fresh, orders.findRecentDraft("store-olive", true));
    }

    @Test
    public void stockErrorsAreSpelledOutPerLine() {
        // Loads the menu of store-olive before any order of that store is sent.
        await(MenuApi.getInstance().getMenu("store-olive"));
        // The stand-in has 4 tiramisu: a placed order takes them all.
        Order2 placed = draft("store-olive", line("olive-tiramisu", "Tiramisu", 4, null));
        placed.pickupTime = tomorrowAt(13);
        orders.cacheOrder(placed);
        assertTrue(await(orders.checkout(placed.id)) instanceof Order2);

        Order2 order = draft("store-olive",
                line("olive-bruschetta", "Bruschetta", 5, new ModifierSelection("olive-mozzarella", 1)),
                line("olive-ribeye", "Ribeye steak", 5, null),
                line("olive-tiramisu", "Tiramisu", 1, null));
        // saveOrder with false fails here, and await returns the Single's error.
        Throwable error = (Throwable) await(orders.saveOrder(order, false));

        // Mozzarella is asked for 5 times, once for each bruschetta at quantity 1. Partial lines
        // show the available count against the asked count, and tiramisu is out because the order
        // above took all four.
        assertEquals("Not enough in stock.\nOnly partly available:\nMozzarella 4 of 5\nRibeye steak 3 of 5\nOut of stock:\nTiramisu",
                error.getMessage());
        // A refused order is not kept in the cache.
        assertNull(orders.getCachedOrder(order.id));
    }

    @Test
    public void aTableIsKeptOnlyOnceTheServerAssignedIt() {
        Order2 order = draft("store-olive", line("olive-soup", "Soup", 1, null));
        orders.storeOrder(order);
        await(orders.saveOrder(order, false));

        // Table 99 is refused and leaves tableId null. Table 2 is accepted and is only then
        // written into the cached order.
        assertTrue(await(orders.assignTable(order.id, 99)) instanceof Throwable);
        assertNull(orders.getCachedOrder(order.id).tableId);

        assertNotNull(await(orders.assignTable(order.id, 2)));
        assertEquals(Integer.valueOf(2), orders.getCachedOrder(order.id).tableId);
    }

    @Test
    public void checkoutPlacesTheSyncedDraftAndEvictsIt() {
        Order2 order = draft("store-olive", line("olive-ragu", "Tagliatelle ragu", 2, null));
        order.pickupTime = tomorrowAt(13);
        orders.storeOrder(order);

        Order2 placed = (Order2) await(orders.checkout(order.id));

        assertEquals(Order2.OrderStatus.NEW, placed.status);
        // The total is the server's figure: two lines priced at 1 on the device would give 2, not
        // 27.
        assertEquals(Long.valueOf(1003), placed.number);
        assertEquals(0, new BigDecimal("27").compareTo(placed.totalAmount));
        // Checkout removes the draft both from the cache and from the recent drafts.
        assertNull(orders.getCachedOrder(order.id));
        assertNull(orders.findRecentDraft("store-olive", true));
        // Without a cached draft nothing is sent.
        assertTrue(await(orders.checkout(order.id)) instanceof NullPointerException);
    }

    @Test
    public void anItemOfAnEvictedDraftIsNotUpdated() {
        Order2 order = draft("store-olive", line("olive-soup", "Soup", 1, null));
        orders.storeOrder(order);
        // Evicting before the update shows that updateItem does not bring a missing order back
        // into the cache.
        orders.evictOrder(order.id);

        orders.updateItem(line("olive-soup", "Soup", 2, null), order.id);
        assertNull(orders.getCachedOrder(order.id));
    }
}
