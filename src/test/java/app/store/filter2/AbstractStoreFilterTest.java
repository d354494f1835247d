/*
 * Tests rules that StoreFilter keeps by itself, with no server or screen involved. Each test
 * builds a fresh StoreFilter, so nothing carries over between them.
 */
package app.store.filter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirotra.customer.core.common.misc.GeoLocation;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.model.SortOrder;
import com.mirotra.customer.core.store.network.model.StringFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The store filter's own rules: which conditions count, the distance cap, and what reset keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractStoreFilterTest {

    @Test
    public void conditionCountLeavesOutNameAndFavouriteAndCountsAChangedDistance() {
        StoreFilter filter = new StoreFilter();
        filter.addCondition(new StringFilter("olive", FilterSelector.NAME.selectorValue, FilterCondition.Operator.CONTAINS, FilterCondition.Relation.AND));
        filter.addCondition(new StringFilter(FilterSelector.FAVORITE.selectorValue, FilterCondition.Operator.EQUALS, FilterCondition.Relation.AND));
        filter.addCondition(new StringFilter("London", FilterSelector.CITY.selectorValue, FilterCondition.Operator.EQUALS, FilterCondition.Relation.AND));
        assertTrue(filter.isDefaultDistance());
        // Of the three conditions only the CITY one counts, since NAME and FAVORITE are left out
        // and the distance is still the default, so the count is 1.
        assertEquals(1, filter.getConditionCount());

        filter.setDistance(5);
        // A distance of 5 is no longer the default and adds one, giving 2.
        assertEquals(2, filter.getConditionCount());
        filter.setDistance(1000);
        // 1000 is above the cap, so getDistance gives MAX_DISTANCE and the filter then reads as
        // unlimited.
        assertEquals(AbstractStoreFilter.MAX_DISTANCE, filter.getDistance());
        assertTrue(filter.isUnlimitedDistance());
    }

    @Test
    public void resetDropsConditionsAndDistanceButKeepsSortingAndLocation() {
        StoreFilter filter = new StoreFilter();
        GeoLocation here = new GeoLocation(53.34, -6.26);
        filter.setLocation(here);
        filter.setDistance(3);
        filter.setOpeningTimeEnabled(true);
        filter.setSort(new SortOrder(FilterSelector.RATING.selectorValue, true));

        // reset clears the distance and the opening-time flag with its condition, while the
        // location and the one sorting set before it stay.
        filter.reset();

        assertTrue(filter.isDefaultDistance());
        assertFalse(filter.isOpeningTimeEnabled());
        assertNull(filter.findConditionBySelector(FilterSelector.OPENING_TIME));
        assertEquals(here, filter.getLocation());
        assertEquals(1, filter.getSortings().size());
    }
}
