/*
 * Declares what an order screen must support: showing parts of an order such as items, promo
 * codes, delivery mode, pickup time, table, tips and notes; moving to payment, receipt, history,
 * cart or checkout screens; and reporting loading, empty state, alerts and errors. It extends
 * Navigable and BaseView, so an implementation also meets those contracts. Several display methods
 * take an isEditable flag that says whether the shown part may be changed by the customer, and
 * others pass ids such as store, order or floor plan ids for the view to show.
 */
package app.order.ui;

import app.core.model.AddressModel;
import app.core.model.Currency2;
import app.core.ui.BaseView;
import app.core.util.Navigable;
import app.order.model.DraftOrder;
import app.order.model.OrderDetails;
import app.payment.model.PaymentMethod;
import app.menu.receipt.OrderReceipt;
import com.mirotra.customer.core.common.misc.MenuAction;
import com.mirotra.customer.core.common.misc.ChooserItem;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.core.store.network.model.MenuItem2;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * View contract for managing an order.
 */
public interface OrderView extends Navigable, BaseView {

    void goBack();

    void showLoading();

    void showStatus(String orderId, boolean returnToUIResult);

    /**
     * The promo codes are shown as given, and isEditable controls whether the customer may change
     * them.
     */
    void showPromoCodes(List<String> promoCodes, boolean isEditable);

    void showDeliveryMode(String storeId, String deliveryMode, Date orderDate);

    void showFloorPlan(String floorPlanId, boolean isEditable);

    void showActions(List<MenuAction> actions);

    void showItemsUnavailable(List<String> itemNames);

    void showPayment(String orderId, PaymentMethod paymentMethod);

    void showOrderReceipt(OrderReceipt orderReceipt);

    void showOrderHistory();

    void showPaymentMethods();

    void showOrderDetails();

    void showFreeItems(Order2 order);

    void backToCart();

    void showTitle(String title);

    void showTips(BigDecimal total);

    void showEmptyState();

    void hideKeyboard();

    void showOrderNote(String note, boolean isEditable);

    void showTable(Integer tableId);

    /**
     * Turns a string resource id into text through the view, for callers building messages.
     */
    String getString(int resId);

    void updateCheckout(DraftOrder draftOrder);

    /**
     * A table is identified here by both its number and a code, while showTable takes only the id.
     */
    void showTableName(Integer tableNumber, String tableCode);

    void showAlert(String title, String text);

    void showPromoCodeAdd();

    void showProceedButton();

    void showStoreClosed(StoreDetails store);

    void showCheckout();

    void refreshOrderDetails(OrderDetails orderDetails);

    void showContactVerification();

    void showItemNote(String orderItemId, String note, boolean isEditable);

    void showMenuItems(List<ChooserItem> menuEntries);

    void setOrderDetails(OrderDetails orderDetails);

    void toggleStoreMap(AddressModel address);

    void updateOrder(DraftOrder order);

    void showException(Throwable throwable);

    void showError(Throwable throwable);

    void showCart();

    /**
     * The currency is passed with the item and its menu entry, so modifier prices can be formatted
     * alongside them.
     */
    void showItemModifiers(OrderItem orderItem, Currency2 currency, MenuItem2 menuItem2);

    void showPickupTime(Date pickupTime, String storeId, boolean isEditable);
}
