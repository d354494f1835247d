/*
 * Holds a store search: string conditions keyed by selector, sort orders, a location, a distance
 * in kilometres capped at MAX_DISTANCE, and an opening-time flag. Adding a condition first removes
 * those with the same selector, ignoring case, so each selector keeps only the latest entries.
 * While the opening-time flag is on, an OPENING_TIME condition with the current time is kept, and
 * getConditions renews its timestamp on every call. equals and hashCode compare distance,
 * location, conditions and sortings, but not the key or the flag.
 */
package app.store.filter2;

import app.core.model.Identifiable;
import app.core.util.MetricUnits;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.GeoLocation;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.model.SortOrder;
import com.mirotra.customer.core.store.network.model.StringFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractStoreFilter implements Identifiable {

    /**
     * Returned by getDisplayDistance when the distance counts as unlimited.
     */
    private static final int UNKNOWN_DISTANCE = 100000000;

    public static final int MAX_DISTANCE = 250;

    public static final String DEFAULT_KEY = "default";

    /**
     * Read once when the class loads, so the application instance and its config must already
     * exist.
     */
    private static final int DEFAULT_DISTANCE = Application.getInstance().getConfig().getDefaultDistance();

    protected boolean openingTimeEnabled;

    /**
     * Identifier returned by getId; the no-argument constructor uses DEFAULT_KEY.
     */
    public final String key;

    protected List<StringFilter> conditions;

    protected List<SortOrder> sortings;

    protected GeoLocation location;

    private int distance;

    public AbstractStoreFilter() {
        key = DEFAULT_KEY;
        setDistance(DEFAULT_DISTANCE);
        conditions = new ArrayList<>();
        sortings = new ArrayList<>();
    }

    public AbstractStoreFilter(String key) {
        this.key = key;
        setDistance(DEFAULT_DISTANCE);
        conditions = new ArrayList<>();
        sortings = new ArrayList<>();
    }

    @Override
    public String getId() {
        return key;
    }

    /**
     * Removes existing conditions for the selector, then appends the given list as is, without
     * checking the selectors of its entries.
     */
    public void addConditions(String selector, List<StringFilter> conditions) {
        removeConditions(selector);
        this.conditions.addAll(conditions);
    }

    public void addCondition(StringFilter condition) {
        removeConditions(condition.selector);

        conditions.add(condition);
    }

    private void addOpeningTimeCondition() {
        addCondition(new StringFilter(new Date(), FilterSelector.OPENING_TIME.selectorValue, FilterCondition.Operator.EQUALS, FilterCondition.Relation.AND));
    }

    public void setSort(SortOrder sortOrder) {
        sortings.clear();
        sortings.add(sortOrder);
    }

    /**
     * A distance at or above 250 returns 100000000; otherwise the kilometre value is converted to
     * miles or kilometres by unit setting and rounded.
     */
    public long getDisplayDistance() {
        if (isUnlimitedDistance()) {
            return UNKNOWN_DISTANCE;
        }
        return MetricUnits.isImperial() ? Math.round(MetricUnits.toMiles(distance))
                : Math.round(MetricUnits.toKilometers(distance));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractStoreFilter that = (AbstractStoreFilter) o;

        if (that.distance != distance) return false;
        if (location != null ? !location.equals(that.location) : that.location != null) return false;
        if (conditions != null ? !conditions.equals(that.conditions) : that.conditions != null) return false;
        return sortings != null ? sortings.equals(that.sortings) : that.sortings == null;

    }

    public int getDistance() {
        return distance;
    }

    /**
     * Matching here is case-sensitive, unlike removeConditions; each match is returned as a
     * converted StringFilter in a new list.
     */
    public List<FilterCondition> getConditionValues(String selector) {
        List<FilterCondition> list = new ArrayList<>();
        for (FilterCondition<String> c : conditions) {
            if (c.selector.equals(selector)) {
                list.add(c.toStringFilter());
            }
        }
        return list;
    }

    /**
     * While the flag is on, each call replaces the opening-time condition with one stamped at the
     * call time; the returned list is a copy, so changing it does not change the filter.
     */
    public List<StringFilter> getConditions() {
        if (openingTimeEnabled) {
            addOpeningTimeCondition();
        }
        return new ArrayList<>(conditions);
    }

    @Override
    public int hashCode() {
        int result = location != null ? location.hashCode() : 0;
        result = 31 * result + (int) ((long) distance ^ ((long) distance >>> 32));
        result = 31 * result + (conditions != null ? conditions.hashCode() : 0);
        result = 31 * result + (sortings != null ? sortings.hashCode() : 0);
        return result;
    }

    public int getConditionCount() {
        return conditions.size();
    }

    /**
     * Returns the first condition whose selector equals the enum's selectorValue, or null when
     * none matches.
     */
    public FilterCondition findConditionBySelector(FilterSelector selector) {
        for (FilterCondition c : conditions) {
            if (c.selector.equals(selector.selectorValue))
                return c;
        }

        return null;
    }

    public FilterCondition findConditionByKey(String selector) {
        for (FilterCondition c : conditions) {
            if (c.selector.equals(selector))
                return c;
        }

        return null;
    }

    public StringFilter findCriterionByKey(String key) {
        for (FilterCondition c : conditions) {
            if (c.selector.equals(key))
                return c.toStringFilter();
        }

        return null;
    }

    public GeoLocation getLocation() {
        return location;
    }

    public List<SortOrder> getSortings() {
        return sortings;
    }

    /**
     * True only when the distance equals the config default.
     */
    public boolean isDefaultDistance() {
        return distance == DEFAULT_DISTANCE;
    }

    /**
     * The cap value itself counts as unlimited, since setDistance never stores more than 250.
     */
    public boolean isUnlimitedDistance() {
        return distance >= MAX_DISTANCE;
    }

    public boolean isOpeningTimeEnabled() {
        return openingTimeEnabled;
    }

    /**
     * Uses the iterator's remove to delete during the loop; selectors are compared ignoring case.
     */
    public void removeConditions(String selector) {
        Iterator<StringFilter> it = conditions.iterator();
        while (it.hasNext()) {
            StringFilter filter = it.next();
            if (filter.selector.equalsIgnoreCase(selector)) {
                it.remove();
            }
        }
    }

    /**
     * Clears conditions, distance and the opening-time flag, while sortings, location and key stay
     * as they are.
     */
    public void reset() {
        conditions.clear();
        distance = DEFAULT_DISTANCE;
        openingTimeEnabled = false;
    }

    public void clearSortings() {
        sortings.clear();
    }

    /**
     * Values above the cap are stored as the cap: 400 becomes 250.
     */
    public void setDistance(int distanceInKm) {
        this.distance = distanceInKm > MAX_DISTANCE ? MAX_DISTANCE : distanceInKm;
    }

    /**
     * Keeps the given list itself, so later additions and removals act on the caller's list.
     */
    public void setConditions(List<StringFilter> conditions) {
        this.conditions = conditions;
    }

    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    /**
     * Enabling adds an opening-time condition stamped now, replacing any older one; disabling
     * removes every OPENING_TIME condition.
     */
    public void setOpeningTimeEnabled(boolean openingTimeEnabled) {
        this.openingTimeEnabled = openingTimeEnabled;
        if (openingTimeEnabled) {
            addCondition(new StringFilter(new Date(), FilterSelector.OPENING_TIME.selectorValue, FilterCondition.Operator.EQUALS, FilterCondition.Relation.AND));
        } else {
            removeConditions(FilterSelector.OPENING_TIME.selectorValue);
        }
    }

    public void setSortings(List<SortOrder> sortings) {
        this.sortings = sortings;
    }

}
