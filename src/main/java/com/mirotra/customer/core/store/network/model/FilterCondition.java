/*
 * Gson-mapped base for one query filter: a selector, an operator, a relation that joins it to
 * other conditions, and either a single typed value or a list of values. Subclasses supply the
 * matching logic and the conversion to StringFilter. The constructors here never set value or
 * multipleValues, so each subclass fills those in.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class FilterCondition<T> {

    @SerializedName("relation")
    public Relation relation;

    @SerializedName("selector")
    public String selector;

    @SerializedName("method")
    public Operator method;

    @SerializedName("value")
    public T value;

    @SerializedName("multipleValues")
    public List<T> multipleValues;

    public FilterCondition(){}

    public FilterCondition(String selector, Operator method, Relation relation) {
        this.selector = selector;
        this.method = method;
        this.relation = relation;
    }

    public abstract StringFilter toStringFilter();
    public abstract boolean matches(Object object);

    /**
     * Serialized as numeric string codes, so JSON "5" reads as GREATER_EQUAL. Changing a code
     * changes the wire format, while reordering the constants does not.
     */
    public enum Operator {
        @SerializedName("0") EQUALS,
        @SerializedName("1") CONTAINS,
        @SerializedName("2") EXISTS,
        @SerializedName("3") NOT_EXISTS,
        @SerializedName("4") GREATER,
        @SerializedName("5") GREATER_EQUAL,
        @SerializedName("6") LESS,
        @SerializedName("7") LESS_EQUAL,
        @SerializedName("8") WHERE_IN,
        @SerializedName("9") DAY_EQUALS,
        @SerializedName("10") MONTH_EQUALS,
        @SerializedName("11") STARTS_WITH,
        @SerializedName("12") ENDS_WITH,
        @SerializedName("13") WHERE_NOT_IN
    }

    public enum Relation {
        @SerializedName("0") AND,
        @SerializedName("1") OR
    }

}
