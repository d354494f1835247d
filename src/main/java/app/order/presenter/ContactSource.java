/*
 * Declares everything the order screens ask of their presenter: loading the order, opening each
 * checkout field's screen and storing the value it returns, placing and paying, and going back.
 * Each open method shows a screen, and the matching set method saves the chosen value. Through the
 * two listener interfaces it extends, the same object also answers the free item and promo code
 * screens.
 */
package app.order.presenter;

import app.core.model.AddressModel;
import app.store.cart.CartItem;
import app.menu.model.ItemPriceOption;
import app.order.details.OrderFreeItemsFragment;
import app.order.details.PromoCodesListFragment;
import app.order.model.DraftOrder;
import app.payment.model.PaymentMethod;

import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.core.order.network.model.TipAmount;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import rx.Single;

/**
 * The presenter of the order screens: the cart, checkout and an order's details. The screens reach
 * it through HasOrderComponent.
 */
public interface ContactSource extends OrderFreeItemsFragment.FreeItemsListener, PromoCodesListFragment.PromoCodesListener {

    void loadInitialData();

    void reload();

    /**
     * Emits the draft (an Order2) while the order is not placed, its details (OrderDetails) after.
     */
    Single<Object> fetchOrder();

    DraftOrder getDraftOrder();

    String getStoreId();

    String getOrderStoreId();

    void openStores();

    void openCheckout();

    void openOrderHistory();

    void onItemClick(OrderItem item);

    void onItemEdit(OrderItem item);

    /**
     * For a weighed item, price is the weight rather than a money amount. orderItemId names an
     * existing item to replace, or is null to add a new one.
     */
    void addCartItem(CartItem cartItem, BigDecimal price, ItemPriceOption itemPriceOption, String measure, String orderItemId);

    void onEmptyOrder();

    void openDeliveryMode();

    void setDeliveryMode(Order2.DeliveryMode deliveryMode);

    void openPickupTime();

    void setPickupTime(Date pickupTime);

    void openTable();

    void setTable(String floorTableId);

    /**
     * Null clears the table.
     */
    void setTableNumber(Integer tableNumber);

    void openNotes();

    void setNote(String orderItemId, String note);

    void openTitle();

    void setTitle(String title);

    void openTips();

    void setTip(TipAmount tipAmount);

    void openPromoCodes();

    void openFreeItems();

    void openPaymentMethods();

    List<PaymentMethod> getPaymentMethods();

    void setPaymentMethod(PaymentMethod paymentMethod);

    void setAddress(AddressModel address);

    void clearAddress();

    void reloadProfile();

    void placeOrder();

    void startPayment();

    void cancelPayment();

    /**
     * True while an order is being placed; it keeps a second placement from starting.
     */
    boolean isPaymentInProgress();

    void onPaymentCompleted();

    void cancelOrder();

    void leaveReview(boolean editable);

    void goBack();
}
