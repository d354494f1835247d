/*
 * Pairs a filter with the menu rows built from it, so both travel together as one value, as when
 * StoreListOnMapFragment passes FilterNavigator.buildGroup's result to showFilter.
 */
package app.store.filter2.group;

import app.store.filter.FilterItem;
import app.store.filter2.AbstractStoreFilter;

import java.util.List;

/**
 * A filter together with the menu rows built from it.
 */
public class FilterGroup {

    public final AbstractStoreFilter filter;
    public final List<FilterItem> items;

    public FilterGroup(AbstractStoreFilter filter, List<FilterItem> items) {
        this.filter = filter;
        this.items = items;
    }
}
