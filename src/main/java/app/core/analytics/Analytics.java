/*
 * Subclasses supply the actual logScreen and logEvent. The static helpers fetch the current
 * tracker from the app component and send a fixed event name, adding a one-string Bundle where the
 * event carries a value.
 */
package app.core.analytics;

import android.os.Bundle;

import com.mirotra.customer.core.common.application.Application;

/**
 * Screen views and user events. The static calls hand each event to the tracker that the app
 * component provides.
 */
public abstract class Analytics {

    /**
     * Event names and parameter keys as sent to the tracker; renaming one changes what the tracker
     * records under it.
     */
    public static final String EVENT_ITEM_ADDED = "add_to_cart";
    public static final String EVENT_ITEM_REMOVED = "remove_from_cart";
    public static final String EVENT_CART_CLEARED = "cart_cleared";
    public static final String EVENT_ORDER_UPDATED = "order_updated";
    public static final String EVENT_ORDER_DELETED = "order_deleted";
    public static final String EVENT_CART_ITEM = "cart_item";
    public static final String PARAM_ORDER_ID = "order_id";
    public static final String PARAM_ITEM = "item";

    public abstract void logScreen(String screenName);

    /**
     * params may be null when the event carries nothing but its name.
     */
    public abstract void logEvent(String eventName, Bundle params);

    private static Analytics tracker() {
        // Not cached: every event asks the component for its tracker again.
        return Application.getComponent().getAnalytics();
    }

    public static void trackScreen(String screenName) {
        tracker().logScreen(screenName);
    }

    public static void trackEvent(String eventName) {
        tracker().logEvent(eventName, null);
    }

    public static void trackItemAdded(String item) {
        tracker().logEvent(EVENT_ITEM_ADDED, param(PARAM_ITEM, item));
    }

    public static void trackItemRemoved() {
        tracker().logEvent(EVENT_ITEM_REMOVED, null);
    }

    public static void trackCartCleared() {
        tracker().logEvent(EVENT_CART_CLEARED, null);
    }

    public static void logOrderUpdated(String orderId) {
        tracker().logEvent(EVENT_ORDER_UPDATED, param(PARAM_ORDER_ID, orderId));
    }

    public static void logOrderDeleted() {
        tracker().logEvent(EVENT_ORDER_DELETED, null);
    }

    public static void logCartItem(String item) {
        tracker().logEvent(EVENT_CART_ITEM, param(PARAM_ITEM, item));
    }

    private static Bundle param(String key, String value) {
        // A fresh Bundle per event holds the single key; a null value is stored as a null string.
        Bundle params = new Bundle();
        params.putString(key, value);
        return params;
    }
}
