/*
 * Process-wide singleton. Listeners register and unregister themselves, and post calls each of
 * them synchronously on the posting thread.
 */
package app.core.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide events: each posted event goes to every registered listener.
 */
public final class EventBus {

    public static final String ORDER_UPDATED = "order_updated";

    private static final EventBus instance = new EventBus();

    /**
     * The list is copy-on-write, so a listener may register or unregister during post while the
     * running loop keeps its snapshot. A listener added twice is called twice.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onEvent(String event, Object data);
    }

    private EventBus() {
    }

    public static EventBus getInstance() {
        return instance;
    }

    public void register(Listener listener) {
        listeners.add(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void post(String event, Object data) {
        for (Listener listener : listeners) {
            listener.onEvent(event, data);
        }
    }
}
