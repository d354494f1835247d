/*
 * FilterCondition over strings whose value comes from a plain string, a fixed "1" flag, a
 * formatted date, or a list of values with a display label. It matches by case-insensitive
 * equality.
 */
package com.mirotra.customer.core.store.network.model;

import java.util.Date;
import java.util.List;

import app.core.util.StoreFormatter;

public class StringFilter extends FilterCondition<String> {

    public static final String TRUE_VALUE = "1";

    public String label;

    public StringFilter(String value, String selector, Operator method, Relation relation) {
        super(selector, method, relation);
        this.value = value;
    }

    public StringFilter(String selector, Operator method, Relation relation) {
        super(selector, method, relation);
        this.value = TRUE_VALUE;
    }

    public StringFilter(Date timestamp, String selector, Operator method, Relation relation) {
        super(selector, method, relation);
        // The date is stored as text via StoreFormatter.formatIsoDate, so it serializes like any
        // other string value.
        this.value = StoreFormatter.formatIsoDate(timestamp);
    }

    public StringFilter(String value, String selector, Operator method, Relation relation, String displayedLabel) {
        super(selector, method, relation);
        this.value = value;
        this.label = displayedLabel;
    }

    public StringFilter(List<String> values, String selector, Operator method, Relation relation, String displayedLabel) {
        super(selector, method, relation);
        this.multipleValues = values;
        this.label = displayedLabel;
    }

    @Override
    public StringFilter toStringFilter() {
        return this;
    }

    @Override
    public boolean matches(Object object) {
        // Equal references, including both null, match. Otherwise the object must be a String, so
        // value "Cafe" matches "cafe" but not the Integer 1. For a filter built from a list, value
        // is null, so only a null object matches; multipleValues is never checked.
        if (value == object) {
            return true;
        } else if (value == null || object == null || value.getClass() != object.getClass()) {
            return false;
        }

        String testedString = (String) object;
        return value.equalsIgnoreCase(testedString);
    }
}
