/*
 * Wraps a CompositeSubscription. clear() unsubscribes everything added so far, yet leaves the
 * registry usable for new subscriptions.
 */
package app.core.util;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the subscriptions of observers that live as long as a screen; clear() ends them all.
 */
public class ObserverRegistry {

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void add(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void clear() {
        subscriptions.clear();
    }
}
