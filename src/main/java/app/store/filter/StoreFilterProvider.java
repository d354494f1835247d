/*
 * Turns the current store filter into an ordered list of rows for a filter screen, and turns a
 * tapped row back into a change on that filter. buildFilters reads the filter's conditions,
 * opening-time flag, sortings and location to decide which rows appear and which are ticked.
 * applyFilter reads the row's selector, value and flags, then adds or removes conditions, toggles
 * opening time or sets the sort. The store criterion is looked up once and cached in storeFilter,
 * so later builds reuse it.
 */
package app.store.filter;

import android.text.TextUtils;

import app.store.contract.StoreFilterContract;
import app.store.filter2.AbstractStoreFilter;
import app.store.filter2.FilterSelector;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.model.SortOrder;
import com.mirotra.customer.core.store.network.model.StringFilter;
import com.mirotra.customer.R;

import java.util.ArrayList;
import java.util.List;

public class StoreFilterProvider implements StoreFilterContract.FilterBuilder {

    /**
     * Cached by the first buildFilters call that finds a store-id criterion; after that it is
     * never looked up again or cleared for this instance.
     */
    private StringFilter storeFilter;

    private Boolean isFavoriteFilterOn(AbstractStoreFilter currentFilter) {

        FilterCondition condition = currentFilter.findConditionBySelector(FilterSelector.FAVORITE);
        // Ticked only when a favourite condition exists and uses EQUALS; any other operator counts
        // as off.
        return condition != null && condition.method == FilterCondition.Operator.EQUALS;
    }

    private Boolean isFilterEmpty(AbstractStoreFilter currentFilter, String selectorValue) {

        FilterCondition condition = currentFilter.findConditionByKey(selectorValue);
        // Having no condition under the key and having one whose value is null both count as
        // empty; this result ticks the all-service-types row.
        return condition == null || condition.value == null;
    }

    private Boolean hasFilterValue(AbstractStoreFilter currentFilter, String selectorValue, String value) {

        // Scans every condition under the selector, skipping nulls, and stops at the first one
        // whose matches accepts the value.
        for (FilterCondition condition : currentFilter.getConditionValues(selectorValue)) {
            if (condition != null
                    && condition.matches(value)) {
                return true;
            }
        }
        return false;
    }

    private Boolean isOpenNow(AbstractStoreFilter currentFilter) {
        return currentFilter.isOpeningTimeEnabled();
    }

    private Boolean isSortedBy(AbstractStoreFilter currentFilter, String selector) {

        List<SortOrder> sorts = currentFilter.getSortings();
        // Only the first sort counts, and its selector is compared ignoring case; with no sortings
        // the answer is false.
        return sorts.isEmpty() ? false : sorts.get(0).selector.equalsIgnoreCase(selector);
    }

    @Override
    public List<FilterItem> buildFilters(AbstractStoreFilter currentFilter) {

        // Rows go in this order: the show header, open-now, favourite (logged-in users only), the
        // store block, then a service-type header with an all row and take-out, delivery and
        // dine-in rows. After those come the distance filter and a sort header with rating and
        // distance rows; both distance rows appear only when the filter has a location.
        List<FilterItem> filters = new ArrayList<>();

        filters.add(new FilterItem(R.string.filter_show_label));

        String itemSelector = FilterSelector.OPENING_TIME.selectorValue;
        Boolean itemChecked = isOpenNow(currentFilter);
        filters.add(new FilterItem(itemSelector, null, itemChecked, true, R.string.show_only_open));

        if (AuthHelper.isLoggedIn()) {
            itemSelector = FilterSelector.FAVORITE.selectorValue;
            itemChecked = isFavoriteFilterOn(currentFilter);
            filters.add(new FilterItem(itemSelector, "1", itemChecked, true, R.string.show_only_favorite));
        }

        if (storeFilter == null) {
            storeFilter = currentFilter.findCriterionByKey(FilterSelector.STORE_ID.selectorValue);
        }

        // The store block appears only when a cached criterion exists and its label is non-empty.
        // Its value is cast to String, so a non-String value throws ClassCastException.
        if (storeFilter != null && !TextUtils.isEmpty(storeFilter.label)) {
            filters.add(new FilterItem(R.string.promo_filter_title));
            itemSelector = storeFilter.selector;
            itemChecked = hasFilterValue(currentFilter, storeFilter.selector, (String) storeFilter.value);
            itemSelector = storeFilter.selector;
            filters.add(new FilterItem(itemSelector, (String) storeFilter.value, itemChecked, true, storeFilter.label));
        }

        int nameRes = FilterSelector.SERVICE_TYPES.nameRes;
        filters.add(new FilterItem(nameRes));
        String menuSelector = FilterSelector.SERVICE_TYPES.selectorValue;
        itemChecked = isFilterEmpty(currentFilter, menuSelector);
        filters.add(new FilterItem(menuSelector, null, itemChecked, R.string.all_service_types));

        menuSelector = FilterSelector.SERVICE_TYPES.selectorValue;
        filters.add(new FilterItem(
                menuSelector,
                Order2.DeliveryMode.TAKE_OUT.filterValue,
                hasFilterValue(currentFilter, FilterSelector.SERVICE_TYPES.selectorValue, Order2.DeliveryMode.TAKE_OUT.filterValue),
                Order2.DeliveryMode.TAKE_OUT.nameRes
        ));
        menuSelector = FilterSelector.SERVICE_TYPES.selectorValue;

        filters.add(new FilterItem(
                menuSelector,
                Order2.DeliveryMode.DELIVERY.filterValue,
                hasFilterValue(currentFilter, FilterSelector.SERVICE_TYPES.selectorValue, Order2.DeliveryMode.DELIVERY.filterValue),
                Order2.DeliveryMode.DELIVERY.nameRes
        ));
        menuSelector = FilterSelector.SERVICE_TYPES.selectorValue;

        filters.add(new FilterItem(
                menuSelector,
                Order2.DeliveryMode.DINE_IN.filterValue,
                hasFilterValue(currentFilter, FilterSelector.SERVICE_TYPES.selectorValue, Order2.DeliveryMode.DINE_IN.filterValue),
                Order2.DeliveryMode.DINE_IN.nameRes
        ));

        if (currentFilter.getLocation() != null) {
            //add distance filter
            filters.add(FilterItem.withSelector(FilterSelector.DISTANCE.selectorValue, R.string.store_filter_selector_distance));
        }

        //sorting
        filters.add(new FilterItem(R.string.browseFilterSortByLabel));
        menuSelector = FilterSelector.RATING.selectorValue;
        itemChecked = isSortedBy(currentFilter, menuSelector);
        filters.add(new FilterItem(menuSelector, true, itemChecked, FilterSelector.RATING.nameRes));

        if (currentFilter.getLocation() != null) {
            menuSelector = FilterSelector.DISTANCE.selectorValue;
            itemChecked = isSortedBy(currentFilter, menuSelector);
            filters.add(new FilterItem(menuSelector, false, itemChecked, FilterSelector.DISTANCE.nameRes));
        }

        return filters;
    }

    @Override
    public boolean applyFilter(AbstractStoreFilter filter, FilterItem item) {

        // Returns false for the opening-time row and for single-choice rows, and true for every
        // other path.
        if (item.selector.equals(FilterSelector.OPENING_TIME.selectorValue)) {
            // Uses the row's state from before the tap: a checked row turns opening time off, and
            // an unchecked row turns it on.
            filter.setOpeningTimeEnabled(!item.checked);
            return false;

        } else if (item.isFilter) {

            // A row with no value, such as the all-service-types row, clears every condition under
            // its selector.
            if (item.value == null) {
                filter.removeConditions(item.selector);

            } else {
                if (item.single) {

                    // Single-choice rows add an EQUALS condition joined with AND when unchecked,
                    // and remove every condition for the selector when checked.
                    if (!item.checked) {
                        filter.addCondition(
                                new StringFilter(item.value, item.selector, FilterCondition.Operator.EQUALS,
                                        FilterCondition.Relation.AND, item.label));
                    } else {
                        filter.removeConditions(item.selector);
                    }
                    return false;
                } else if (item.checked) {
                    // addCondition keeps one condition per selector, so this is the row's own.
                    filter.removeConditions(item.selector);
                } else {
                    // An unchecked multi-choice row adds its condition.
                    filter.addCondition(
                            new StringFilter(item.value, item.selector, FilterCondition.Operator.EQUALS,
                                    FilterCondition.Relation.AND, item.label));
                }

            }

        } else {
            // Rows that are neither opening time nor filters are sort rows; each row's desc flag
            // goes into the new SortOrder.
            filter.setSort(new SortOrder(item.selector, item.desc));

        }

        return true;
    }
}
