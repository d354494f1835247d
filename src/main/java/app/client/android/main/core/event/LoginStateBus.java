/*
 * Holds one process-wide list of listeners and calls each one on the thread that reports the
 * change.
 */
package app.client.android.main.core.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells registered listeners that the user logged in or out. Listeners read the new state
 * themselves; the event carries nothing.
 */
public final class LoginStateBus {

    public interface Listener {
        void onLoginStateChanged();
    }

    private static final LoginStateBus INSTANCE = new LoginStateBus();

    /**
     * Copy-on-write lets a listener register or unregister while being notified; the running loop
     * still sees the old list.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private LoginStateBus() {
    }

    public static LoginStateBus getInstance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        // Duplicates, judged by equals, are ignored, so a listener is called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Called where the session is set or cleared.
     */
    public void notifyLoginStateChanged() {
        for (Listener listener : listeners) {
            listener.onLoginStateChanged();
        }
    }
}
