/*
 * Static helpers that treat null like an empty collection and substitute a default for null; the
 * default itself may be null.
 */
package app.common.util;

import java.util.Collection;

/**
 * Null-safe checks on collections and values.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> T defaultIfNull(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
