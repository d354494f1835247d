/*
 * Thread-safe, in-memory OrderCache keyed by order id, where every method holds the instance lock.
 * Entries keep insertion order, so getAll and filter list orders in the order they were first
 * saved. Orders without an id are never stored, and entries leave only through remove, evict or
 * clear.
 */
package app.data.repository;

import app.core.cache.OrderCache;

import com.mirotra.customer.core.order.network.model.Order2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

/**
 * Keeps orders in memory by their id, for the app's lifetime.
 */
public class InMemoryOrderCache implements OrderCache<String, Order2> {

    private final Map<String, Order2> orders = new LinkedHashMap<>();

    @Override
    public synchronized Order2 get(String key) {
        return key == null ? null : orders.get(key);
    }

    @Override
    public synchronized void save(Order2 order) {
        // Inserts or replaces. Replacing an id keeps its original position in the iteration order.
        if (order != null && order.id != null) {
            orders.put(order.id, order);
        }
    }

    @Override
    public synchronized void update(Order2 order) {
        // Replaces only an id that is already present, so updating an order that was never saved
        // does nothing.
        if (order != null && order.id != null && orders.containsKey(order.id)) {
            orders.put(order.id, order);
        }
    }

    @Override
    public synchronized void remove(String key) {
        // Both remove and evict drop the entry; a key that is absent is ignored.
        orders.remove(key);
    }

    @Override
    public synchronized void evict(String key) {
        orders.remove(key);
    }

    @Override
    public synchronized void clear() {
        orders.clear();
    }

    @Override
    public synchronized List<Order2> getAll() {
        // Returns a copy so that callers can iterate without holding the lock; the Order2 objects
        // inside are the same ones the cache holds.
        return new ArrayList<>(orders.values());
    }

    @Override
    public synchronized List<Order2> filter(Func1<Order2, Boolean> predicate) {
        List<Order2> result = new ArrayList<>();
        for (Order2 order : orders.values()) {
            // Boolean.TRUE.equals counts a null answer from the predicate as no match.
            if (Boolean.TRUE.equals(predicate.call(order))) {
                result.add(order);
            }
        }
        return result;
    }
}
