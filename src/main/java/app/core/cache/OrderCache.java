/*
 * Contract for a generic key-value store. Values carry their own key, which save and update use.
 * get, remove and evict take the key directly, and filter returns the values that match the
 * predicate.
 */
package app.core.cache;

import java.util.List;

import rx.functions.Func1;

/**
 * Orders kept on the device, by key.
 */
public interface OrderCache<K, V> {

    V get(K key);

    /**
     * Stores the value under its own key, replacing any earlier one.
     */
    void save(V value);

    /**
     * Replaces the value only when one is stored under its key.
     */
    void update(V value);

    void remove(K key);

    void evict(K key);

    void clear();

    List<V> getAll();

    List<V> filter(Func1<V, Boolean> predicate);
}
