/*
 * Exposes a screen's ObserverRegistry so shared code can tie subscriptions to it.
 */
package app.core.util;

/**
 * A screen that owns the observers registered for its lifetime.
 */
public interface Navigable {

    ObserverRegistry getLifecycleHelper();
}
