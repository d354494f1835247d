/*
 * Flattens gift groups into one RecyclerView list where each group row is followed by its item
 * rows, and lets the user raise or lower an item's count with minus and plus buttons. The
 * constructor builds the flat rows list once; view type, layout and binding are all chosen by
 * whether a row is a FreeItemGroup. A count change goes through the item's setCount, redraws the
 * whole list and then calls the choice listener.
 */
package app.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.R;
import com.mirotra.customer.core.order.network.model.FreeItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Gift groups, each a header with its limit followed by its gifts and their counts.
 */
public class FreeItemsAdapter extends RecyclerView.Adapter<FreeItemsAdapter.RowHolder> {

    /**
     * Told after every count change, so the screen can enable or disable its accept button from
     * the new counts.
     */
    public interface ChoiceListener {
        void updateAcceptButton();
    }

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Public and optional; set it after construction. While it is null, count changes still apply
     * but nobody is told.
     */
    public ChoiceListener choiceListener;

    private final Context context;
    /**
     * Mixed list of FreeItemGroup and FreeItemGroup.ItemHolder objects; for example, two groups
     * with 2 and 3 items give 7 rows: group, 2 items, group, 3 items.
     */
    private final List<Object> rows = new ArrayList<>();

    public FreeItemsAdapter(List<FreeItemGroup> groups, Context context) {
        this.context = context;
        // A null list leaves the adapter empty. Each group's items are appended right after it,
        // and the binding casts every non-group row to ItemHolder.
        if (groups != null) {
            for (FreeItemGroup group : groups) {
                rows.add(group);
                rows.addAll(group.items);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof FreeItemGroup ? TYPE_GROUP : TYPE_ITEM;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_GROUP ? R.layout.order_li_free_group : R.layout.order_li_free_item;
        return new RowHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof FreeItemGroup) {
            FreeItemGroup group = (FreeItemGroup) row;
            // Group header: the group name, or empty text when it is null, and the group's
            // maxCount are passed into the free_items_group string.
            holder.name.setText(context.getString(R.string.free_items_group, group.name != null ? group.name : "", group.maxCount));
            return;
        }
        FreeItemGroup.ItemHolder item = (FreeItemGroup.ItemHolder) row;
        holder.name.setText(item.item.name);
        holder.count.setText(String.valueOf(item.count));
        // The listeners capture this row's item, so they are set again on every bind because
        // holders are recycled between rows.
        holder.minus.setOnClickListener(v -> change(item, -1));
        holder.plus.setOnClickListener(v -> change(item, 1));
    }

    private void change(FreeItemGroup.ItemHolder item, int delta) {
        // Asks setCount for the shown count plus delta; for example, a count of 2 with minus gives
        // setCount(1).
        item.setCount(item.count + delta);
        // Redraws every row rather than one position, so no row index is needed here.
        notifyDataSetChanged();
        if (choiceListener != null) {
            choiceListener.updateAcceptButton();
        }
    }

    /**
     * Shared by both layouts; group rows use only name, so count and the buttons are read only for
     * item rows and may be null in a group holder.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;
        final Button minus;
        final Button plus;

        RowHolder(View view) {
            super(view);
            name = view.findViewById(R.id.free_item_name);
            count = view.findViewById(R.id.free_item_count);
            minus = view.findViewById(R.id.free_item_minus);
            plus = view.findViewById(R.id.free_item_plus);
        }
    }
}
