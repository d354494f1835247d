/*
 * Scroll listener for endless lists. After each downward scroll it compares the last visible row
 * with the item count. It calls loadMore when five or fewer rows remain below, unless the subclass
 * reports a running load or the end.
 */
package app.core.list;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for more items when a list scrolled down to its last few rows, unless a load is running or
 * the end was reached.
 */
public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;

    public RecyclerScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract boolean isLoading();

    public abstract boolean isEndReached();

    public abstract void loadMore();

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // dy <= 0 skips upward scrolls and callbacks with no vertical movement.
        if (dy <= 0 || isLoading() || isEndReached()) {
            return;
        }
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // With 20 items, a last visible row of 15 gives 20 >= 20 and loads, while 14 gives 19 and
        // waits. isLoading should turn true inside loadMore, or every further scroll calls it
        // again.
        if (lastVisible + VISIBLE_THRESHOLD >= layoutManager.getItemCount()) {
            loadMore();
        }
    }
}
