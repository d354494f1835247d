/*
 * One process-wide instance maps each notification id to a copy-on-write list of observers. Adding
 * and removing lock the SparseArray, while posting locks only to fetch the list and then calls the
 * observers outside the lock, on the poster's thread. Because iteration runs over a snapshot, an
 * observer can remove itself during delivery without breaking the loop.
 */
package app.core.util;

import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers numbered notifications to the observers added for that number.
 */
public class NotificationCenter {

    public static final int ORDER_CHANGED = 1;

    private static final NotificationCenter instance = new NotificationCenter();

    private final SparseArray<List<Observer>> observers = new SparseArray<>();

    public interface Observer {
        void onNotification(int id, Object... args);
    }

    public static NotificationCenter getInstance() {
        return instance;
    }

    public synchronized void addObserver(Observer observer, int id) {
        List<Observer> list = observers.get(id);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            observers.put(id, list);
        }
        // Adding the same observer twice is ignored, so it is called once per post.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(Observer observer, int id) {
        List<Observer> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void postNotification(int id, Object... args) {
        List<Observer> list;
        synchronized (this) {
            list = observers.get(id);
        }
        if (list != null) {
            for (Observer observer : list) {
                observer.onNotification(id, args);
            }
        }
    }
}
