/*
 * Defines how the store filter menu is produced: buildFilters turns a filter into menu rows, and
 * applyFilter writes one tapped row back into that filter.
 */
package app.store.contract;

import app.store.filter.FilterItem;
import app.store.filter2.AbstractStoreFilter;

import java.util.List;

/**
 * The store filter menu: its rows are built from a filter, and a tapped row is written back.
 */
public interface StoreFilterContract {

    interface FilterBuilder {

        List<FilterItem> buildFilters(AbstractStoreFilter filter);

        boolean applyFilter(AbstractStoreFilter filter, FilterItem item);
    }
}
