/*
 * Turns binder order into view types: the type is the index of the accepting binder, and the same
 * index later picks the binder that creates and binds the holder. Items that no binder accepts are
 * logged and shown as loading rows.
 */
package app.client.android.features.common.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.promo.listeners.PromoClickListener;

import java.util.List;

import app.core.util.AppLog;

/**
 * A paged list adapter whose rows are made by the binders from createDelegates: each item goes to
 * the first binder that accepts it. A row whose item is still loading uses the loading layout of
 * the first binder.
 */
public abstract class BaseAdapter<T> extends PagedListAdapter<T, RecyclerView.ViewHolder> {

    /**
     * -1 can never equal a binder index, since those start at 0.
     */
    private static final int LOADING_VIEW_TYPE = -1;

    protected final PromoClickListener listener;
    private final List<BaseItemBinder> delegates;

    protected BaseAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback, PromoClickListener listener) {
        super(diffCallback);
        this.listener = listener;
        // createDelegates runs inside this constructor, before subclass fields are set. The list
        // must hold at least one binder whenever a loading row can appear, because that row uses
        // index 0.
        this.delegates = createDelegates();
    }

    protected abstract List<BaseItemBinder> createDelegates();

    protected abstract String getTag();

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        if (item == null) {
            return LOADING_VIEW_TYPE;
        }
        for (int i = 0; i < delegates.size(); i++) {
            // Order settles ties: with binders [A, B] both accepting an item, the type is 0 and A
            // builds the row.
            if (delegates.get(i).isForViewType(position, item)) {
                return i;
            }
        }
        AppLog.logWarning(getTag(), "No binder for item at " + position);
        return LOADING_VIEW_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW_TYPE) {
            BaseItemBinder binder = delegates.get(0);
            // When the first binder loads in its own layout, its real holder is made so it can be
            // bound with a null item; otherwise a bare holder shows the loading layout.
            if (binder.getLoadingLayoutId() == binder.getLayoutId()) {
                return binder.createViewHolder(parent);
            }
            return new RecyclerView.ViewHolder(binder.inflate(parent, binder.getLoadingLayoutId())) {
            };
        }
        return delegates.get(viewType).createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == LOADING_VIEW_TYPE) {
            BaseItemBinder binder = delegates.get(0);
            if (binder.getLoadingLayoutId() == binder.getLayoutId()) {
                // A bare loading holder is left as inflated, since no binder knows its type.
                binder.bindViewHolder(holder, null);
            }
            return;
        }
        delegates.get(viewType).bindViewHolder(holder, getItem(position));
    }
}
