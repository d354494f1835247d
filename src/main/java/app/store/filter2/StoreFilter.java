/*
 * Filter with the fixed key store_filter whose condition count leaves out name, polyline and
 * favorite conditions and adds one for a non-default distance.
 */
package app.store.filter2;

public class StoreFilter extends AbstractStoreFilter {
    public static final String STORE_FILTER_KEY = "store_filter";

    public StoreFilter() {
        super(STORE_FILTER_KEY);
    }

    @Override
    public int getConditionCount() {
        // Each selector subtracts at most one: Name, City and Rating at the default distance give
        // 2, and with a non-default distance 3.
        int cnt = conditions.size();
        if (findConditionBySelector(FilterSelector.NAME) != null) {
            cnt--;
        }
        if (findConditionBySelector(FilterSelector.POLYLINE) != null) {
            cnt--;
        }
        if (findConditionBySelector(FilterSelector.FAVORITE) != null) {
            cnt--;
        }
        // distance counts as a condition only when it differs from the default
        if (!isDefaultDistance()) {
            cnt += 1;
        }
        return cnt;
    }

}
