/*
 * Models one order both as the local draft and as the server's copy: Gson maps its fields and
 * enums to the server's JSON, while the methods derive counts, totals and the pay button state
 * from the lines. applyDto copies the server's answer to a sync onto the draft, and applyResponse
 * copies a placed order, calling applyDto first for the shared fields. Store id lookups prefer the
 * embedded store over the plain storeId field.
 */
package com.mirotra.customer.core.order.network.model;

import android.content.Context;

import app.payment.model.PaymentProperties;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.R;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * An order of one store: the local draft the customer builds and the server's copy of it.
 */
public class Order2 {

    public enum DeliveryMode {
        /**
         * The SerializedName values are the JSON form; id holds the same number as an int and
         * filterValue as a string.
         */
        @SerializedName("1") TAKE_OUT(1, "1", R.string.delivery_mode_take_out),
        @SerializedName("2") DELIVERY(2, "2", R.string.delivery_mode_delivery),
        @SerializedName("3") DINE_IN(3, "3", R.string.delivery_mode_dine_in);

        public final int id;
        public final String filterValue;
        public final int nameRes;

        DeliveryMode(int id, String filterValue, int nameRes) {
            this.id = id;
            this.filterValue = filterValue;
            this.nameRes = nameRes;
        }
    }

    public enum OrderChannel {
        /**
         * Each constant reads and writes as the number in its SerializedName, not as its name.
         */
        @SerializedName("0") UNKNOWN,
        @SerializedName("1") MOBILE,
        @SerializedName("2") CASH,
        @SerializedName("3") CARD
    }

    public enum OrderStatus {
        @SerializedName("0") DRAFT,
        @SerializedName("1") NEW,
        @SerializedName("2") ACCEPTED,
        @SerializedName("3") READY,
        @SerializedName("4") CLOSED,
        @SerializedName("5") CANCELLED
    }

    public enum PaymentStatus {
        @SerializedName("0") UNPAID,
        @SerializedName("1") PAID
    }

    /**
     * The pay button of a draft: enabled once the order has items and is not placed yet.
     */
    public static class PayButtonState {
        public final boolean isEnabled;
        /**
         * True once the order has left DRAFT; getButtonLabel picks its label from this flag alone.
         */
        private final boolean submitted;

        PayButtonState(boolean isEnabled, boolean submitted) {
            this.isEnabled = isEnabled;
            this.submitted = submitted;
        }

        public String getButtonLabel(Context context, Order2 order) {
            return context.getString(submitted ? R.string.order_placed : R.string.place_order);
        }
    }

    @SerializedName("id")
    public String id;

    @SerializedName("storeId")
    public String storeId;

    @SerializedName("store")
    public StoreDetails store;

    @SerializedName("number")
    public Long number;

    /**
     * Defaults to DRAFT, so a new local order is a draft until the server says otherwise.
     */
    @SerializedName("status")
    public OrderStatus status = OrderStatus.DRAFT;

    @SerializedName("paymentStatus")
    public PaymentStatus paymentStatus;

    @SerializedName("channel")
    public OrderChannel channel;

    @SerializedName("paymentChannel")
    public OrderChannel paymentChannel;

    @SerializedName("serviceInfo")
    public ServiceInfo serviceInfo;

    @SerializedName("paymentProperties")
    public PaymentProperties paymentProperties;

    @SerializedName("deliveryMode")
    public DeliveryMode deliveryMode;

    @SerializedName("orderDate")
    public Date orderDate;

    @SerializedName("pickupTime")
    public Date pickupTime;

    @SerializedName("partySize")
    public Integer partySize;

    @SerializedName("tableId")
    public Integer tableId;

    @SerializedName("title")
    public String title;

    @SerializedName("info")
    public String info;

    @SerializedName("address")
    public String address;

    @SerializedName("promoCodes")
    public List<String> promoCodes;

    @SerializedName("items")
    public List<OrderItem> items;

    @SerializedName("extras")
    public List<OrderExtra> extras;

    @SerializedName("selectedFreeItems")
    public List<FreeItem> selectedFreeItems;

    @SerializedName("tipAmount")
    public BigDecimal tipAmount;

    @SerializedName("discountAmount")
    public BigDecimal discountAmount;

    @SerializedName("totalAmount")
    public BigDecimal totalAmount;

    @SerializedName("basePrice")
    public BigDecimal basePrice;

    @SerializedName("updatedAt")
    public Date updatedAt;

    /**
     * A new local draft: it gets its own id, under which the server also keeps it.
     */
    public Order2() {
        id = UUID.randomUUID().toString();
        // Stamped at creation; applyDto later moves it to the server's time or to now.
        updatedAt = new Date();
    }

    public Order2(String id) {
        // Runs the default constructor first, so a random id and the timestamp are made and the id
        // is then replaced by the given one.
        this();
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getStoreId() {
        // The embedded store's id wins when present; storeId is the fallback, e.g. after a sync
        // that sent only storeId.
        return store != null && store.storeId != null ? store.storeId : storeId;
    }

    /**
     * The branch is the store the order is placed with.
     */
    public String getBranchId() {
        return getStoreId();
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public boolean supportsChannel(OrderChannel orderChannel) {
        // False while no store is attached, whatever the channel.
        return store != null && store.supportsChannel(orderChannel);
    }

    public OrderItem findItem(String itemId) {
        if (items == null || itemId == null) {
            return null;
        }
        for (OrderItem item : items) {
            // Matches either the line's own id or its menu item id, and the first line that
            // matches wins.
            if (itemId.equals(item.id) || itemId.equals(item.menuItemId)) {
                return item;
            }
        }
        return null;
    }

    public int getItemsCount() {
        // Counts lines, not units; getTotalQuantity sums the quantities.
        return items == null ? 0 : items.size();
    }

    public int getTotalQuantity() {
        int total = 0;
        if (items != null) {
            for (OrderItem item : items) {
                // Lines with a null quantity add nothing.
                total += item.quantity == null ? 0 : item.quantity;
            }
        }
        return total;
    }

    /**
     * The sum of the item lines (unit price times quantity), plus extras and tip, less discount.
     */
    public BigDecimal getTotalPrice() {
        // Computed from the lines on every call, independent of the server's totalAmount. Example:
        // lines of 5 and 3, one extra at 2 with quantity 2, tip 1 and discount 1.5 give 5 + 3 + 4
        // + 1 - 1.5 = 11.5.
        BigDecimal total = BigDecimal.ZERO;
        if (items != null) {
            for (OrderItem item : items) {
                total = total.add(item.getLinePrice());
            }
        }
        if (extras != null) {
            for (OrderExtra extra : extras) {
                // An extra without a price adds nothing.
                if (extra.price != null) {
                    total = total.add(extra.price.multiply(BigDecimal.valueOf(extra.quantity)));
                }
            }
        }
        if (tipAmount != null) {
            total = total.add(tipAmount);
        }
        if (discountAmount != null) {
            total = total.subtract(discountAmount);
        }
        return total;
    }

    public PayButtonState getPayButtonState() {
        // A null status counts as not submitted, like DRAFT.
        boolean submitted = status != null && status != OrderStatus.DRAFT;
        // Enabled needs both a draft and at least one line; e.g. a draft with no items gives a
        // disabled button with the place_order label.
        return new PayButtonState(!submitted && getItemsCount() > 0, submitted);
    }

    /**
     * Takes the server's view of the draft: its id, status, lines, extras and amounts. The store
     * and the local choices not sent back stay.
     */
    public void applyDto(OrderDto dto) {
        if (dto == null) {
            return;
        }
        // Fields the server left null keep their local values here.
        if (dto.id != null) id = dto.id;
        if (dto.storeId != null) storeId = dto.storeId;
        if (dto.status != null) status = dto.status;
        if (dto.items != null) items = dto.items;
        // Extras and discount are always overwritten, so a null from the server clears them.
        extras = dto.extras;
        discountAmount = dto.discountAmount;
        if (dto.totalAmount != null) totalAmount = dto.totalAmount;
        if (dto.promoCodes != null) promoCodes = dto.promoCodes;
        // Without a server time the draft is stamped with now.
        updatedAt = dto.updatedAt != null ? dto.updatedAt : new Date();
    }

    /**
     * A placed order as the server returns it: the draft fields plus number and payment status.
     */
    public void applyResponse(OrderResponse response) {
        if (response == null) {
            return;
        }
        // OrderResponse is passed as an OrderDto, so the shared fields follow applyDto's rules,
        // including clearing extras and discount.
        applyDto(response);
        // From here each field changes only when the response has a value for it.
        if (response.number != null) number = response.number;
        if (response.paymentStatus != null) paymentStatus = response.paymentStatus;
        if (response.deliveryMode != null) deliveryMode = response.deliveryMode;
        if (response.pickupTime != null) pickupTime = response.pickupTime;
        if (response.tableId != null) tableId = response.tableId;
        if (response.tipAmount != null) tipAmount = response.tipAmount;
        if (response.info != null) info = response.info;
        if (response.store != null) store = response.store;
    }

    @Override
    public String toString() {
        // Shows the line count, not the total quantity.
        return "Order2{id=" + id + ", store=" + getStoreId() + ", status=" + status + ", items=" + getItemsCount() + "}";
    }
}
