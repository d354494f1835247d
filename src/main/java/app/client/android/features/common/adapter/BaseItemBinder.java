/*
 * Defines one row type for BaseAdapter: whether it accepts an item, its layouts for loaded and
 * loading rows, and how its holder is made and filled.
 */
package app.client.android.features.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates and binds the rows of one view type of a BaseAdapter.
 */
public abstract class BaseItemBinder<T, VH extends RecyclerView.ViewHolder> {

    public abstract boolean isForViewType(int position, Object item);

    /**
     * Binds the item; it is null for a row whose item is still loading.
     */
    public abstract void bindViewHolder(VH vh, T item);

    public abstract VH createViewHolder(ViewGroup parent);

    public abstract int getLayoutId();

    public abstract int getLoadingLayoutId();

    protected View inflate(ViewGroup parent) {
        return inflate(parent, getLayoutId());
    }

    View inflate(ViewGroup parent, int layoutId) {
        // The view gets the parent's layout params but is not attached, because RecyclerView
        // attaches holders itself. BaseAdapter calls this overload for the loading layout.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
