/*
 * Lists the lines of one Order2, followed by a single total row, and lets the customer change
 * quantities in place. Item rows change the OrderItem objects in the order's own list, and each
 * change goes through onQuantityChanged. That method drops a line whose quantity falls below 1,
 * saves the order through the injected OrderModel and refreshes the total row. The owner sets the
 * item click, note click and empty callbacks through the setters, and the empty callback is called
 * once the last line is removed.
 */
package app.catalog.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.analytics.Analytics;
import app.core.util.ImageLoader;
import app.core.util.StoreFormatter;
import app.core.view.BaseViewHolder;
import app.data.repository.OrderModel;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.ImageLoadCallback;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.R;

import rx.functions.Action0;
import rx.functions.Action1;

import java.math.BigDecimal;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    /**
     * Package-private so OrderAdapterMembersInjector can assign it during construction.
     */
    OrderModel orderService;

    private final Context context;
    private Order2 order;
    private Action1<OrderItem> onItemClickListener;
    private Action1<OrderItem> onNoteClickListener;
    private boolean notesEnabled = false;
    private Action0 onEmptyCallback;

    /**
     * The order reference is stored as given, so lines removed here are removed from the caller's
     * order object as well.
     */
    public OrderAdapter(Context context, Order2 order, boolean notesEnabled) {
        this.context = context;
        this.order = order;
        this.notesEnabled = notesEnabled;
        // Fills orderService, which onQuantityChanged needs before any button is pressed.
        Application.getComponent().inject(this);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        holder.bind(order, position);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // try to find order view type by id={viewType}
        OrderViewType type = OrderViewType.getById(viewType);
        return type.getViewHolder(LayoutInflater.from(context).inflate(type.layoutRes, parent, false), this);
    }

    @Override
    public int getItemCount() {
        // One row per order line plus the total: 3 lines give 4 rows, with positions 0 to 2 for
        // the lines and 3 for the total.
        return order.getItemsCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= order.getItemsCount()) return OrderViewType.TOTAL.id;
        else return OrderViewType.ORDER_ITEM.id;
    }

    /**
     * Receives an item whose quantity the holder has already changed. The index is read before
     * removal so notifyItemRemoved targets the right row; removing the line at index 1 of 3 drops
     * row 1 and moves the total from position 3 to 2.
     */
    private void onQuantityChanged(OrderItem item) {
        if (item.quantity.intValue() < 1
                && order.items != null) {
            int index = order.items.indexOf(item);
            order.items.remove(item);
            notifyItemRemoved(index);
            // Runs only when the last line has gone and the list is empty.
            if (order.getItemsCount() == 0) onEmptyCallback.call();
        }
        // Every change of a quantity is saved, and synced for a signed-in customer.
        orderService.updateOrder(order);
        // getItemCount is read after any removal, so this index is the total row's current
        // position.
        notifyItemChanged(getItemCount() - 1); // update the total row even when no item was removed
    }

    public void setOnItemClickListener(Action1<OrderItem> callback) {
        this.onItemClickListener = callback;
    }

    public void setOnNoteClickListener(Action1<OrderItem> callback) {
        this.onNoteClickListener = callback;
    }

    public void setOnEmptyListener(Action0 onEmptyListener) {
        onEmptyCallback = onEmptyListener;
    }

    /**
     * Pairs the line row and the total row with their layouts and holder factories; the id doubles
     * as the RecyclerView view type.
     */
    enum OrderViewType {
        ORDER_ITEM(R.layout.store_li_order_item) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new OrderItemViewHolder(view, adapter);
            }
        },
        TOTAL(R.layout.store_li_order_amount) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new TotalViewHolder(view, adapter);
            }
        };

        /**
         * Always unique id for a view
         * Should be bigger than {@link RecyclerView#INVALID_TYPE}
         */
        public int id;
        private final int layoutRes;

        /**
         * Get item type for a view type id
         *
         * @param id
         * @return null when no OrderViewType for this id
         */
        public static OrderViewType getById(int id) {
            for (OrderViewType type : values()) {
                if (id == type.id) return type;
            }
            return null;
        }

        OrderViewType(int layoutRes) {
            this.layoutRes = layoutRes;
            // Declaration order plus a counter starting at 0 gives ORDER_ITEM id 0 and TOTAL id 1.
            this.id = OrderViewType.IdCounter.nextId++; // increase counter
        }

        private static class IdCounter {
            public static int nextId;
        }

        abstract OrderViewHolder getViewHolder(View view, OrderAdapter adapter);
    }

    /**
     * Common base: bind gets the whole order, so each subclass picks what it needs by position.
     */
    abstract static class OrderViewHolder extends BaseViewHolder {
        protected final OrderAdapter adapter;

        OrderViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        abstract void bind(Order2 order, int position);
    }

    private static class OrderItemViewHolder extends OrderViewHolder {
        TextView countView;
        TextView name;
        TextView placeholderView;
        TextView description;
        TextView note;
        TextView price;
        Button removeButton;
        Button addButton;
        ImageView icon;
        ImageButton noteButton;
        private View clickableArea;

        OrderItemViewHolder(View v, OrderAdapter adapter) {
            super(v, adapter);
        }

        @Override
        protected void findViews() {
            icon = (ImageView) findView(R.id.icon);
            name = (TextView) findView(R.id.name);
            placeholderView = (TextView) findView(R.id.cart_iconPlaceholder);
            description = (TextView) findView(R.id.description);
            note = (TextView) findView(R.id.note);
            price = (TextView) findView(R.id.item_price);
            removeButton = (Button) findView(R.id.menuItemRemove);
            addButton = (Button) findView(R.id.menuItemAdd);
            countView = (TextView) findView(R.id.menuItemCount);
            noteButton = (ImageButton) findView(R.id.item_note);
            clickableArea = findView(R.id.itemClickableArea);
        }

        @Override
        void bind(Order2 order, int position) {
            // Binds nothing when the order has no item list.
            OrderItem item = order.items != null ? order.items.get(position) : null;
            if (item == null) return;
            name.setText(item.name);
            String initialLetter = TextUtils.isEmpty(item.name) ? "" : item.name.substring(0,1);
            placeholderView.setText(initialLetter);

            if (!TextUtils.isEmpty(item.description)) {
                // The base price line comes before the description, split by a newline; with no
                // description both are hidden.
                String desc = itemView.getContext().getString(R.string.base_price, StoreFormatter.formatCurrency(item.basePrice)) + "\n" + item.description;
                description.setText(desc);
                description.setVisibility(View.VISIBLE);
            }
            else description.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(item.note)) {
                note.setText(item.note);
                note.setVisibility(View.VISIBLE);
            }
            else note.setVisibility(View.GONE);

            // Line price is unit price times quantity, so 2.50 with quantity 3 shows 7.50.
            price.setText(StoreFormatter.formatCurrency(item.price.multiply(BigDecimal.valueOf(item.quantity.intValue()))));

            if (icon.getDrawable() != null && icon.getDrawable() instanceof BitmapDrawable)
                placeholderView.setVisibility(View.VISIBLE);

            if (item.image != null && item.image.url != null) {
                RequestCreator imageRequest = ImageLoader.loadImage(item.image.url, 70, true);
                imageRequest.placeholder(R.color.transparent);
                imageRequest.into(icon, new ImageLoadCallback(placeholderView));
            } else {
                ImageLoader.getPicasso().cancelRequest(icon);
                icon.setImageDrawable(null);
            }

            countView.setText(String.valueOf(item.quantity));
            // A quantity of 0 disables the minus button so the count cannot go negative.
            removeButton.setEnabled(item.quantity > 0);
            // Listeners are replaced on every bind and capture this item. After an increment,
            // onQuantityChanged only refreshes the total, since quantity is at least 1.
            addButton.setOnClickListener(view -> {
                // Updates this row's count and price text directly instead of rebinding, then lets
                // the adapter save the order and refresh the total.
                item.quantity++;
                countView.setText(String.valueOf(item.quantity));
                price.setText(StoreFormatter.formatCurrency(item.price.multiply(BigDecimal.valueOf(item.quantity.intValue()))));
                removeButton.setEnabled(true);
                Analytics.trackItemAdded(item.toAnalyticsItem());
                adapter.onQuantityChanged(item);
            });

            removeButton.setOnClickListener(view -> {
                // Quantity never goes below 0. Reaching 0 makes onQuantityChanged drop the row.
                if (item.quantity > 0) {
                    item.quantity--;
                    Analytics.trackItemRemoved();
                }

                if (item.quantity == 0)
                    removeButton.setEnabled(false);
                countView.setText(String.valueOf(item.quantity));
                price.setText(StoreFormatter.formatCurrency(item.price.multiply(BigDecimal.valueOf(item.quantity.intValue()))));
                adapter.onQuantityChanged(item);
            });

            // The note button shows only when the adapter was built with notesEnabled; taps do
            // nothing while no note listener is set.
            noteButton.setVisibility(adapter.notesEnabled ? View.VISIBLE : View.GONE);
            noteButton.setOnClickListener(view -> {
                if (adapter.onNoteClickListener != null)
                    adapter.onNoteClickListener.call(item);
            });

            // Taps pass this row's line to the item listener, or do nothing if none is set.
            clickableArea.setOnClickListener(view -> {
                if(adapter.onItemClickListener != null){
                    adapter.onItemClickListener.call(item);
                }
            });
        }
    }

    private static class TotalViewHolder extends OrderViewHolder {
        TextView itemCountView;
        TextView totalPriceView;

        TotalViewHolder(View v, OrderAdapter adapter) {
            super(v, adapter);
        }

        @Override
        protected void findViews() {
            itemCountView = (TextView) findView(R.id.totalItems);
            totalPriceView = (TextView) findView(R.id.totalPrice);
        }

        @Override
        void bind(Order2 order, int position) {
            // getTotalQuantity picks the plural form and also fills in the number; the amount is
            // formatted for order.store.
            String itemText = adapter.context.getResources().getQuantityString(R.plurals.item, order.getTotalQuantity(), order.getTotalQuantity());
            itemCountView.setText(itemText);
            totalPriceView.setText(StoreFormatter.formatStoreAmount(order.getTotalPrice(), order.store));
        }
    }
}
