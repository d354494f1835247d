/*
 * Shows a placed OrderDetails as a status row, one row per item and a total row, all through
 * ItemsAdapter.LineHolder. Positions are shifted by one for the status row, so item rows read
 * order.items at position minus one. Item rows are filled by ItemsAdapter.bindLine, so lines look
 * the same in both adapters.
 */
package app.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.util.StoreFormatter;
import app.order.model.OrderDetails;
import app.order.presenter.ContactSource;

import com.mirotra.customer.R;

/**
 * A placed order: its status line, its items and its total.
 */
public class OrderAdapter extends RecyclerView.Adapter<ItemsAdapter.LineHolder> {

    private static final int TYPE_STATUS = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_TOTAL = 2;

    private final Context context;
    private final ContactSource presenter;
    private OrderDetails order;

    public OrderAdapter(OrderDetails order, Context context, ContactSource presenter) {
        this.order = order;
        this.context = context;
        this.presenter = presenter;
    }

    public OrderDetails getOrder() {
        return order;
    }

    public void setOrder(OrderDetails order) {
        this.order = order;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Status row plus total row: an order of 3 items gives 5 rows.
        return order.getItemsCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_STATUS;
        // With 3 items, position 0 is the status, positions 1 to 3 are items and position 4 is the
        // total.
        return position <= order.getItemsCount() ? TYPE_ITEM : TYPE_TOTAL;
    }

    @Override
    public ItemsAdapter.LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The status row uses the total layout as well, since it needs only a name and a price
        // view.
        int layout = viewType == TYPE_ITEM ? R.layout.order_li_item : R.layout.order_li_total;
        return new ItemsAdapter.LineHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemsAdapter.LineHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_STATUS) {
            // The status text is the enum constant's name, or empty when there is no status; paid
            // or unpaid is picked from the payment status.
            String status = order.orderStatus != null ? order.orderStatus.name() : "";
            String paid = context.getString(order.paymentStatus == com.mirotra.customer.core.order.network.model.Order2.PaymentStatus.PAID
                    ? R.string.order_status_paid : R.string.order_status_unpaid);
            holder.name.setText(order.storeName != null ? order.storeName : "");
            // The store name goes in the name view; the status and payment text go in the price
            // view, joined by a middle dot.
            holder.price.setText(status + " · " + paid);
        } else if (type == TYPE_TOTAL) {
            holder.name.setText(R.string.order_total);
            holder.price.setText(StoreFormatter.formatCurrency(order.totalAmount));
        } else {
            ItemsAdapter.bindLine(holder, order.items.get(position - 1));
        }
    }
}
