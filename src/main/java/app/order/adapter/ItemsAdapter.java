/*
 * Shows the lines of an Order2 followed by one total row, and hands a tapped line to the
 * ContactSource for editing. The row count is the order's item count plus one, and the last
 * position is always the total. The static bindLine fills a LineHolder from an OrderItem and is
 * also used by OrderAdapter, which shares this holder. setOrder swaps the order and redraws
 * everything.
 */
package app.order.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.util.StoreFormatter;
import app.order.presenter.ContactSource;

import com.mirotra.customer.R;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;

/**
 * The lines of a draft order followed by its total; a line opens the item in the presenter.
 */
public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.LineHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_TOTAL = 1;

    private final Context context;
    private final ContactSource presenter;
    /**
     * Replaced through setOrder; every count, view type and bind reads it, so it must not be null.
     */
    private Order2 order;

    public ItemsAdapter(Order2 order, Context context, ContactSource presenter) {
        this.order = order;
        this.context = context;
        this.presenter = presenter;
    }

    public void setOrder(Order2 order) {
        this.order = order;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the total, so an empty order still shows a total row.
        return order.getItemsCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, positions 0 to 2 are lines and position 3 is the total.
        return position < order.getItemsCount() ? TYPE_ITEM : TYPE_TOTAL;
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ITEM ? R.layout.order_li_item : R.layout.order_li_total;
        return new LineHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(LineHolder holder, int position) {
        if (getItemViewType(position) == TYPE_TOTAL) {
            // The total quantity both picks the plural form and is passed as its format argument.
            holder.name.setText(context.getResources().getQuantityString(R.plurals.item, order.getTotalQuantity(), order.getTotalQuantity()));
            holder.price.setText(StoreFormatter.formatCurrency(order.getTotalPrice()));
            return;
        }
        // Line positions map straight to order.items, so getItemsCount must match the size of
        // items.
        OrderItem item = order.items.get(position);
        bindLine(holder, item);
        // Tapping a line passes its OrderItem to the presenter; with no presenter the tap does
        // nothing.
        holder.itemView.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.onItemEdit(item);
            }
        });
    }

    /** An order line: quantity and name, its note when it has one, and its price. */
    static void bindLine(LineHolder holder, OrderItem item) {
        // The context comes from the row view, so this static helper works for holders from either
        // adapter.
        Context context = holder.itemView.getContext();
        holder.name.setText(context.getString(R.string.order_item_quantity, item.quantity, item.name));
        holder.description.setText(item.note);
        // The note view is hidden when the note is null or empty, so lines without notes take no
        // extra space.
        holder.description.setVisibility(TextUtils.isEmpty(item.note) ? View.GONE : View.VISIBLE);
        holder.price.setText(StoreFormatter.formatCurrency(item.getLinePrice()));
    }

    /**
     * Holds the name, description and price views; total rows only set name and price, and
     * description is touched only for line rows.
     */
    static class LineHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;
        final TextView price;

        LineHolder(View view) {
            super(view);
            name = view.findViewById(R.id.order_line_name);
            description = view.findViewById(R.id.order_line_description);
            price = view.findViewById(R.id.order_line_price);
        }
    }
}
