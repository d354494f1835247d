/*
 * Checks StoreFilterProvider, which turns a StoreFilter and the login state into a flat list of
 * menu rows and writes a tapped row back into the filter. rows() flattens each list into short
 * strings: "-" for a header, otherwise the selector, "=value" when the row has a value and "*"
 * when it is checked, so one assertEquals compares the whole menu. row() finds the first
 * non-header row by selector and value and fails with the full menu when none matches. Every tap
 * rebuilds the list first, because the rows reflect the filter as it stands at that moment.
 */
package app.store.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.store.filter2.FilterSelector;
import app.store.filter2.StoreFilter;

import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.misc.GeoLocation;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.model.SortOrder;
import com.mirotra.customer.core.store.network.model.StringFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter menu's rows as the filter and the login give them, and what a tapped row writes into
 * the filter.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreFilterProviderTest {

    private final StoreFilterProvider provider = new StoreFilterProvider();

    private static List<String> rows(List<FilterItem> items) {
        List<String> rows = new ArrayList<>();
        for (FilterItem item : items) {
            rows.add(item.header ? "-" : item.selector + (item.value != null ? "=" + item.value : "") + (item.checked ? "*" : ""));
        }
        return rows;
    }

    private static FilterItem row(List<FilterItem> items, String selector, String value) {
        for (FilterItem item : items) {
            // A null value matches only a row with no value, so ServiceType with null is the "all"
            // row, not one of the numbered types.
            if (!item.header && item.selector.equals(selector) && (value == null ? item.value == null : value.equals(item.value))) {
                return item;
            }
        }
        throw new AssertionError("no row " + selector + "=" + value + " in " + rows(items));
    }

    @Test
    public void favouriteRowNeedsALoginAndDistanceRowsALocation() {
        StoreFilter filter = new StoreFilter();
        // With no login and no location, the favourite and distance rows are absent, and the
        // ServiceType "all" row is checked because no type is chosen.
        assertEquals(List.of("-", "OpeningDate", "-", "ServiceType*", "ServiceType=1", "ServiceType=2", "ServiceType=3", "-", "Rating"),
                rows(provider.buildFilters(filter)));

        TestApp.login();
        filter.setLocation(new GeoLocation(51.5, -0.1));
        filter.setSort(new SortOrder(FilterSelector.DISTANCE.selectorValue, false));
        // After login, a location and a distance sort, "Favorite=1" joins the first group, a
        // Distance row ends the second group, and the sort group gains "Distance*", checked by the
        // sort just set.
        assertEquals(List.of("-", "OpeningDate", "Favorite=1", "-", "ServiceType*", "ServiceType=1", "ServiceType=2", "ServiceType=3",
                "Distance", "-", "Rating", "Distance*"), rows(provider.buildFilters(filter)));
        // row() returns the first Distance row with no value, the unchecked one before the last
        // header, and that one is flagged as a setting.
        assertTrue(row(provider.buildFilters(filter), "Distance", null).setting);
    }

    @Test
    public void tappedRowsWriteTheFilter() {
        TestApp.login();
        StoreFilter filter = new StoreFilter();

        // Each tap acts on a freshly built list, so the row's checked state matches the filter as
        // the earlier taps left it.
        provider.applyFilter(filter, row(provider.buildFilters(filter), "OpeningDate", null));
        provider.applyFilter(filter, row(provider.buildFilters(filter), "Favorite", "1"));
        provider.applyFilter(filter, row(provider.buildFilters(filter), "ServiceType", "2"));
        provider.applyFilter(filter, row(provider.buildFilters(filter), "Rating", null));
        assertTrue(filter.isOpeningTimeEnabled());
        assertEquals(List.of("-", "OpeningDate*", "Favorite=1*", "-", "ServiceType", "ServiceType=1", "ServiceType=2*", "ServiceType=3", "-", "Rating*"),
                rows(provider.buildFilters(filter)));
        // Tapping Rating made it the first sorting, in descending order.
        assertTrue(filter.getSortings().get(0).desc);

        // A checked single row takes its condition away; the "all" row takes every service type away.
        provider.applyFilter(filter, row(provider.buildFilters(filter), "Favorite", "1"));
        provider.applyFilter(filter, row(provider.buildFilters(filter), "ServiceType", null));
        provider.applyFilter(filter, row(provider.buildFilters(filter), "OpeningDate", null));
        // Taking away favourite, every service type and the opening date leaves no conditions, so
        // the Rating sort is not counted among them.
        assertEquals(0, filter.getConditions().size());
    }

    @Test
    public void aCheckedServiceTypeRowIsUncheckedByATap() {
        StoreFilter filter = new StoreFilter();
        // The second tap finds the row checked by the first and removes the condition the first
        // tap added.
        provider.applyFilter(filter, row(provider.buildFilters(filter), "ServiceType", "2"));
        provider.applyFilter(filter, row(provider.buildFilters(filter), "ServiceType", "2"));

        assertEquals(0, filter.getConditions().size());
    }

    @Test
    public void aConditionWithAValueDoesNotMatchAMissingOne() {
        // An EQUALS condition with the value "2" is false for a store whose value is null.
        assertFalse(new StringFilter("2", "ServiceType", FilterCondition.Operator.EQUALS, FilterCondition.Relation.AND).matches(null));
    }
}
