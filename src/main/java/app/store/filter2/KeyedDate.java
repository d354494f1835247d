/*
 * Pairs a date with a string key, which it exposes as its Identifiable id.
 */
package app.store.filter2;

import app.core.model.Identifiable;

import java.util.Date;

public class KeyedDate implements Identifiable{
    public final String key;
    public final Date date;

    public KeyedDate(String key, Date date) {
        this.key = key;
        this.date = date;
    }

    @Override
    public String getId() {
        return key;
    }
}
