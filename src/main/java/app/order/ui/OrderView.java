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

    /**
     * Handle user actions from the view.
     */
    void onRetry();

    void onCancel();

    void showStatus(String status, boolean isFinishedOrderScreen);

    void showWarnings(List<String> warningTexts, boolean isStoreSelected);

    /**
     * The pickup time arrives twice: as preformatted HHmm text and as the raw Date.
     */
    void showPickup(String pickupLabel, String pickupTimeHHmm, Date pickupTime);

    void showDiscount(String discountText, boolean visible);

    void showModifiers(List<MenuAction> modifierItems);

    void showErrors(List<String> errorsTexts);

    void showPaymentMethod(String paymentMethodText, PaymentMethod properties);

    void showOrderReceipt(OrderReceipt orderReceipt);

    void showProgress();

    void hideProgress();

    void showSuccess();

    void showReceipt(Order2 order);

    void showItems();

    void showTitle(String title);

    void showTotal(BigDecimal value);

    void showEmptyState();

    void hideKeyboard();

    void showToast(String message, boolean visible);

    /**
     * tableId is an Integer, so it may be null.
     */
    void showTable(Integer tableId);

    String getString(int resId);

    void showCheckout(DraftOrder localOrder);

    /**
     * tableNumber is an Integer, so it may be null; the number and the code are passed separately.
     */
    void showTableName(Integer tableNumber, String tableCode);

    void showAlert(String title, String string);

    void dismissDialog();

    void showRetry();

    void showStore(StoreDetails store);

    void refresh();

    void showOrder(OrderDetails orderDetails);

    void showNoOrder();

    /**
     * Two separate texts, one for the added-to-cart case and one for items that need modifiers,
     * plus whether a store is selected.
     */
    void showMessage(String orderAddedToCartMessage, String requiresModifiersMessage, boolean isStoreSelected);

    void showMenuItems(List<ChooserItem> menuEntries);

    void showOrderDetails(OrderDetails orderDetails);

    void showPaymentResult(AddressModel paymentResult);

    void updateOrder(DraftOrder order);

    /**
     * There are two error entry points, showException and showError, with the same parameter type.
     */
    void showException(Throwable throwable);

    void showError(Throwable throwable);

    void showDone();

    void onItemAdded(OrderItem orderItem, Currency2 currency, MenuItem2 menuItem2);

    void showPickupTime(Date pickupTime, String pickupTimeMessage, boolean openStore);
}
