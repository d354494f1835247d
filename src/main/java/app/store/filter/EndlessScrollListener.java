/*
 * Scroll listener for paging that keeps three pieces of state: a running offset, a loading flag
 * and an end-reached flag. It reports the two flags through the base class overrides. On loadMore
 * it advances the offset by one step before running the supplied action, so that action can read
 * getOffset for the next page. reset and rewindOffset let callers restart paging or undo a step.
 */
package app.store.filter;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.list.RecyclerScrollListener;

public class EndlessScrollListener extends RecyclerScrollListener {

    public static final int DEFAULT_PAGE_SIZE = 20;
    public final int threshold;

    private boolean loading;
    private boolean endReached;
    private final rx.functions.Action0 loadMoreAction;
    private int offset = 0;


    public EndlessScrollListener(LinearLayoutManager layoutManager, rx.functions.Action0 loadMoreAction, int threshold) {
        super(layoutManager);
        this.loadMoreAction = loadMoreAction;
        // The step is derived from the argument rather than taken as given: threshold 4 gives 20 /
        // 4 + 4 = 9, and threshold 20 gives 1 + 20 = 21. Integer division truncates the quotient,
        // and a threshold of 0 throws ArithmeticException.
        this.threshold = DEFAULT_PAGE_SIZE / threshold + threshold;
    }

    public EndlessScrollListener(LinearLayoutManager layoutManager, rx.functions.Action0 loadMoreAction, int threshold, int offset, boolean loading, boolean endReached) {
        super(layoutManager);
        this.loadMoreAction = loadMoreAction;
        this.threshold = DEFAULT_PAGE_SIZE / threshold + threshold;
        this.offset = offset;
        this.loading = loading;
        this.endReached = endReached;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isEndReached() {
        return endReached;
    }

    @Override
    public void loadMore() {
        offset += threshold;
        loadMoreAction.call();
    }

    public int getOffset() {
        return offset;
    }

    public void rewindOffset() {
        // Undoes one loadMore step; the offset goes negative if this is called more often than
        // loadMore.
        offset -= threshold;
    }

    public void reset() {
        offset = 0;
        loading = false;
        endReached = false;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
    }
}
