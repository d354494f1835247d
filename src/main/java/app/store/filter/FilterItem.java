/*
 * An immutable menu row whose kind is fixed by its flags. header marks section titles, isFilter
 * with a value marks filter choices, isFilter false with desc marks sort choices, and setting
 * marks rows that open their own control. The public constructors and withSelector are the only
 * ways to make a row, and each passes a consistent set of flags through the private constructor.
 */
package app.store.filter;

/**
 * One row of the store filter menu: a section header, a filter choice (selector and value), a sort
 * choice (selector and direction) or a row that opens a setting of its own (the distance).
 * checked is the row's state when the menu was built.
 */
public class FilterItem {

    public final String selector;
    public final String value;
    public final boolean checked;
    /**
     * True for filter choices and setting rows, and false for headers and sort choices; sort rows
     * carry desc instead of a value.
     */
    public final boolean isFilter;
    /**
     * Sort choices are always single, and the constructor that takes no single flag leaves it
     * false.
     */
    public final boolean single;
    public final boolean desc;
    public final boolean header;
    public final boolean setting;
    /**
     * Zero when the row is labelled by label instead.
     */
    public final int nameRes;
    /**
     * Null except for rows built with the label constructor.
     */
    public final String label;

    private FilterItem(String selector, String value, boolean checked, boolean isFilter, boolean single,
                       boolean desc, boolean header, boolean setting, int nameRes, String label) {
        this.selector = selector;
        this.value = value;
        this.checked = checked;
        this.isFilter = isFilter;
        this.single = single;
        this.desc = desc;
        this.header = header;
        this.setting = setting;
        this.nameRes = nameRes;
        this.label = label;
    }

    /**
     * A section header.
     */
    public FilterItem(int nameRes) {
        this(null, null, false, false, false, false, true, false, nameRes, null);
    }

    /**
     * A filter choice labelled by a string resource.
     */
    public FilterItem(String selector, String value, Boolean checked, boolean single, int nameRes) {
        // A null checked counts as unchecked, so the Boolean is never unboxed while null.
        this(selector, value, checked != null && checked, true, single, false, false, false, nameRes, null);
    }

    /**
     * A filter choice labelled by a text of its own.
     */
    public FilterItem(String selector, String value, Boolean checked, boolean single, String label) {
        this(selector, value, checked != null && checked, true, single, false, false, false, 0, label);
    }

    /**
     * A filter choice that may be combined with others on the same selector.
     */
    public FilterItem(String selector, String value, Boolean checked, int nameRes) {
        this(selector, value, checked != null && checked, true, false, false, false, false, nameRes, null);
    }

    /**
     * A sort choice.
     */
    public FilterItem(String selector, boolean desc, Boolean checked, int nameRes) {
        // Sort rows have no value, isFilter is false and single is always true.
        this(selector, null, checked != null && checked, false, true, desc, false, false, nameRes, null);
    }

    /**
     * A row that opens its own setting, such as the distance, instead of being checked.
     */
    public static FilterItem withSelector(String selector, int nameRes) {
        // Never checked and carries no value; setting is the only flag that tells it apart from a
        // filter choice.
        return new FilterItem(selector, null, false, true, false, false, false, true, nameRes, null);
    }
}
