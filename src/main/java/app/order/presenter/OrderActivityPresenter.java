/*
 * Holds one store's order while the customer edits it in the cart and checkout, then places it and
 * takes payment, driving the screens through OrderView. Every method starts from currentOrder,
 * which resolves the order from orderId, the order cache or the store's most recent draft, and
 * keeps the order field and orderId in step. Edits change that Order2 in place and go through
 * saveAndShow, which caches it, refreshes checkout and, for a signed-in customer, syncs it with
 * the server. Placing runs in order: store open check, contact verification, save, checkout, then
 * payment for online orders, with flags on the presenter carrying state between those asynchronous
 * steps.
 */
package app.order.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.client.shared.core.common.model.floor.FloorTable;
import app.core.model.AddressModel;
import app.core.util.AppLog;
import app.data.repository.OrderModel;
import app.menu.api.MenuApi;
import app.menu.receipt.OrderReceipt;
import app.order.details.PromoCodesAddFragment;
import app.order.model.DraftOrder;
import app.order.model.OrderDetails;
import app.order.ui.OrderView;
import app.payment.model.PaymentMethod;
import app.payment.model.PaymentProperties;
import app.menu.model.ItemPriceOption;
import app.store.cart.CartItem;

import com.mirotra.customer.R;
import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.activities.OrderReviewActivity;
import com.mirotra.customer.core.order.network.model.FreeItem;
import com.mirotra.customer.core.order.network.model.FreeItemGroup;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.core.order.network.model.TipAmount;
import com.mirotra.customer.core.store.network.model.MenuItem2;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Runs the cart and checkout of a store's draft order, then places and pays it. Each view call is
 * made by what the view's method does (see OrderHolderFragment).
 */
public class OrderActivityPresenter implements ContactSource {

    private static final String TAG = "OrderActivityPresenter";

    /**
     * Set by OrderActivityPresenterMembersInjector.
     */
    OrderModel orderService;

    protected final OrderView view;
    /**
     * Id of the order on screen; currentOrder, openCheckout and placeOrder overwrite it with the
     * id of the order they land on.
     */
    protected String orderId;
    protected final String storeId;
    /**
     * Last resolved order, replaced by the server responses in sync, placeOrder and
     * onPaymentCompleted.
     */
    protected Order2 order;
    /**
     * The chosen payment method; getDraftOrder fills it from the order's payment channel while it
     * is null.
     */
    private PaymentMethod paymentMethod;
    /**
     * True once the profile check in placeOrder finds no contact to confirm, or once startPayment
     * consumes a confirmation; reloadProfile clears it.
     */
    private boolean contactVerified;
    /**
     * Set while the contact verification screen is showing, so that the next startPayment counts
     * the contact as confirmed.
     */
    private boolean awaitingVerification;
    /**
     * True from the start of placing until the checkout call ends, and reset by cancelPayment and
     * onPaymentCompleted. While set, it blocks placeOrder and the payment screen.
     */
    private boolean paymentInProgress;
    /**
     * Collects every Rx subscription started here.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public OrderActivityPresenter(OrderView view, String orderId, String storeId) {
        this.view = view;
        this.orderId = orderId;
        this.storeId = storeId;
        // Injection fills orderService, which almost every method uses, so it must run before the
        // presenter is handed out.
        Application.getComponent().inject(this);
    }

    /**
     * Starts on the cart.
     */
    @Override
    public void loadInitialData() {
        view.showCart();
    }

    @Override
    public void reload() {
        view.showOrderDetails();
    }

    protected Order2 currentOrder() {
        // The order is looked up again when none is held or when orderId names a different order.
        // The cache is tried first, then the store's most recent draft, with the flag telling
        // whether a store id was given.
        if (order == null || (orderId != null && !orderId.equals(order.id))) {
            order = orderId != null ? orderService.getCachedOrder(orderId) : null;
            if (order == null) {
                order = orderService.findRecentDraft(storeId, !TextUtils.isEmpty(storeId));
            }
            if (order != null) {
                // orderId follows the found order, so later calls reuse the held order without
                // another lookup.
                orderId = order.id;
            }
        }
        return order;
    }

    @Override
    public Single<Object> fetchOrder() {
        Order2 current = currentOrder();
        if (current == null) {
            return Single.error(new IllegalStateException(view.getString(R.string.cart_empty)));
        }
        // A null status counts as a draft, the same rule as isEditable. Only placed orders are
        // fetched from the server and wrapped in OrderDetails.
        if (current.status == null || current.status == Order2.OrderStatus.DRAFT) {
            return Single.just(current);
        }
        return orderService.fetchOrderDetails(current.id).map(response -> (Object) new OrderDetails(response));
    }

    @Override
    public DraftOrder getDraftOrder() {
        Order2 current = currentOrder();
        if (current == null) {
            return null;
        }
        // The method is read from the order's saved channel only while none is chosen, so a later
        // setPaymentMethod always wins.
        if (paymentMethod == null && current.paymentProperties != null) {
            paymentMethod = PaymentMethod.fromChannel(current.paymentProperties.channel);
        }
        return new DraftOrder(current, paymentMethod, current.status == null || current.status == Order2.OrderStatus.DRAFT);
    }

    @Override
    public String getStoreId() {
        return storeId;
    }

    @Override
    public String getOrderStoreId() {
        Order2 current = currentOrder();
        return current != null ? current.getStoreId() : storeId;
    }

    @Override
    public void openStores() {
        view.toggleStoreMap(null);
    }

    @Override
    public void openCheckout() {
        Order2 current = currentOrder();
        // An empty cart never opens checkout.
        if (current == null || current.getItemsCount() == 0) {
            return;
        }
        // Pinning the id and caching the order lets currentOrder resolve this same draft by id
        // while checkout is open.
        orderId = current.id;
        orderService.cacheOrder(current);
        view.showCheckout();
    }

    @Override
    public void openOrderHistory() {
        view.showOrderHistory();
    }

    /**
     * Opens the item's modifiers to change them.
     */
    @Override
    public void onItemClick(OrderItem item) {
        Order2 current = currentOrder();
        if (current == null || item == null) {
            return;
        }
        // The store's menu is loaded first when the cart is opened without it.
        subscriptions.add(MenuApi.getInstance().getMenu(current.getStoreId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categories -> {
                    // The menu item is looked up only after the menu has loaded; an item no longer
                    // on the menu opens nothing.
                    MenuItem2 menuItem = MenuApi.getInstance().findMenuItem(current.getStoreId(), item.menuItemId);
                    if (menuItem == null) {
                        return;
                    }
                    StoreDetails store = current.store;
                    // The currency comes from the store's tenant and is null when either the store
                    // or the tenant is missing.
                    view.showItemModifiers(item, store != null && store.tenant != null ? store.tenant.currency : null, menuItem);
                }, view::showError));
    }

    /**
     * Opens the item's note.
     */
    @Override
    public void onItemEdit(OrderItem item) {
        view.showItemNote(item.id, item.note, isEditable());
    }

    @Override
    public void addCartItem(CartItem cartItem, BigDecimal price, ItemPriceOption itemPriceOption, String measure, String orderItemId) {
        Order2 current = currentOrder();
        if (current == null) {
            return;
        }
        // The chosen price option may carry a serialized OrderItem with its modifiers; its other
        // fields are then overwritten below.
        OrderItem item = itemPriceOption != null && itemPriceOption.json != null
                ? JsonUtils.getGson().fromJson(itemPriceOption.json, OrderItem.class) : new OrderItem();
        OrderItem old = orderItemId != null ? current.findItem(orderItemId) : null;
        // Editing an existing item keeps its id and quantity. A new item gets a random id and the
        // cart quantity, where 0 means 1.
        item.id = old != null ? old.id : UUID.randomUUID().toString();
        item.menuItemId = cartItem.menuItemId;
        item.quantity = old != null ? old.quantity : (cartItem.quantity == 0 ? 1 : cartItem.quantity);
        item.name = cartItem.name;
        item.itemCode = cartItem.itemCode;
        // price is the weight of a weighed item, as the modifiers screen hands it on; others cost
        // the menu price.
        BigDecimal itemPrice = cartItem.weightable && price != null ? cartItem.price.multiply(price) : cartItem.price;
        item.weight = cartItem.weightable ? price : null;
        item.amount = itemPrice;
        item.price = item.finalPrice = itemPrice.add(itemPriceOption != null && itemPriceOption.extraPrice != null ? itemPriceOption.extraPrice : BigDecimal.ZERO);
        // Note precedence is the option's note, then the old item's note, then the cart's note.
        item.note = itemPriceOption != null && !TextUtils.isEmpty(itemPriceOption.note) ? itemPriceOption.note : (old != null ? old.note : cartItem.note);
        // An empty measure leaves the name exactly as the cart gives it.
        if (!TextUtils.isEmpty(measure)) {
            item.name += " " + measure;
        }
        // An existing item is saved through updateItem, while a new one is appended to the local
        // list, which is created on first use. In both cases the whole order is saved afterwards.
        if (old != null) {
            orderService.updateItem(item, current.id);
        } else {
            if (current.items == null) {
                current.items = new ArrayList<>();
            }
            current.items.add(item);
        }
        orderService.updateOrder(current);
        view.goBack();
    }

    @Override
    public void onEmptyOrder() {
        view.backToCart();
    }

    protected boolean isEditable() {
        Order2 current = currentOrder();
        return current != null && (current.status == null || current.status == Order2.OrderStatus.DRAFT);
    }

    private void saveAndShow() {
        Order2 current = currentOrder();
        if (current == null) {
            return;
        }
        // Stamping and caching come before the view update and sync, so the local edit stays in
        // the cache even if the sync fails.
        current.updatedAt = new Date();
        orderService.cacheOrder(current);
        // The view gets the local state at once; sync may update it again with the server's priced
        // order.
        view.updateCheckout(getDraftOrder());
        sync(current);
    }

    @Override
    public void openDeliveryMode() {
        Order2 current = currentOrder();
        if (current != null) {
            view.showDeliveryMode(current.getStoreId(), current.deliveryMode != null ? current.deliveryMode.name() : null, current.orderDate);
        }
    }

    @Override
    public void setDeliveryMode(Order2.DeliveryMode deliveryMode) {
        Order2 current = currentOrder();
        if (current != null) {
            current.deliveryMode = deliveryMode;
            saveAndShow();
        }
        // The screen goes back even when no order is found.
        view.goBack();
    }

    @Override
    public void openPickupTime() {
        Order2 current = currentOrder();
        if (current != null) {
            view.showPickupTime(current.pickupTime, current.getStoreId(), isEditable());
        }
    }

    @Override
    public void setPickupTime(Date pickupTime) {
        Order2 current = currentOrder();
        if (current != null) {
            current.pickupTime = pickupTime;
            saveAndShow();
        }
        view.goBack();
    }

    /**
     * Stores with floor plans pick a table on the plan; others take a typed table number.
     */
    @Override
    public void openTable() {
        Order2 current = currentOrder();
        if (current == null) {
            return;
        }
        if (current.store != null && current.store.hasFloorPlanTables()) {
            // Only the first floor plan is shown.
            view.showFloorPlan(current.store.floorPlans.get(0).id, isEditable());
        } else if (isEditable()) {
            view.showTable(current.tableId);
        } else {
            // A non-editable order shows its number read-only, and the null name makes
            // TableNameFragment format the number instead.
            view.showTableName(current.tableId, null);
        }
    }

    @Override
    public void setTable(String floorTableId) {
        Order2 current = currentOrder();
        if (current == null || current.store == null) {
            return;
        }
        FloorTable table = current.store.findTableById(floorTableId);
        // An unknown table id changes nothing and does not go back.
        if (table != null) {
            setTableNumber(table.number);
        }
    }

    @Override
    public void setTableNumber(Integer tableNumber) {
        Order2 current = currentOrder();
        if (current == null) {
            return;
        }
        // tableId holds the table number itself; null clears it.
        current.tableId = tableNumber;
        saveAndShow();
        view.goBack();
    }

    @Override
    public void openNotes() {
        Order2 current = currentOrder();
        if (current != null) {
            view.showOrderNote(current.info, isEditable());
        }
    }

    /**
     * A null item id is the order's own note.
     */
    @Override
    public void setNote(String orderItemId, String note) {
        Order2 current = currentOrder();
        if (current == null) {
            return;
        }
        // The order's own note is kept in info.
        if (orderItemId == null) {
            current.info = note;
        } else {
            OrderItem item = current.findItem(orderItemId);
            if (item != null) {
                item.note = note;
            }
        }
        saveAndShow();
        view.hideKeyboard();
        view.goBack();
    }

    @Override
    public void openTitle() {
        Order2 current = currentOrder();
        if (current != null) {
            view.showTitle(current.title);
        }
    }

    @Override
    public void setTitle(String title) {
        Order2 current = currentOrder();
        if (current != null) {
            current.title = title;
            saveAndShow();
        }
        view.hideKeyboard();
        view.goBack();
    }

    @Override
    public void openTips() {
        Order2 current = currentOrder();
        if (current != null) {
            view.showTips(current.getTotalPrice());
        }
    }

    /**
     * The tip is a percent of the items' total.
     */
    @Override
    public void setTip(TipAmount tipAmount) {
        Order2 current = currentOrder();
        if (current == null) {
            return;
        }
        // Clearing the tip first means a null tip or a 0 percent tip removes any earlier tip.
        current.tipAmount = null;
        if (tipAmount != null && tipAmount.percent > 0) {
            // Example: a 40.00 total at 12 percent stores 480.00 / 100 = 4.80; tipAmount holds
            // money, not the percent.
            current.tipAmount = current.getTotalPrice().multiply(BigDecimal.valueOf(tipAmount.percent))
                    .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        }
        saveAndShow();
        view.goBack();
    }

    @Override
    public void openPromoCodes() {
        Order2 current = currentOrder();
        if (current != null) {
            view.showPromoCodes(current.promoCodes, isEditable());
        }
    }

    @Override
    public void onPromoCodesChanged(List<String> promoCodes) {
        Order2 current = currentOrder();
        if (current == null) {
            return;
        }
        // The new list goes straight to sync without saveAndShow, so updatedAt is not stamped and
        // the order is not re-cached here.
        current.promoCodes = promoCodes;
        sync(current);
        view.goBack();
    }

    @Override
    public void onEditRequested(PromoCodesAddFragment.PromoCodesAddListener listener) {
        // The listener goes unused, because PromoCodesAddFragment finds the list by its tag
        // itself.
        view.showPromoCodeAdd();
    }

    @Override
    public void openFreeItems() {
        Order2 current = currentOrder();
        if (current != null) {
            view.showFreeItems(current);
        }
    }

    @Override
    public Single<List<FreeItemGroup>> fetchFreeItems(String branchId) {
        Order2 current = currentOrder();
        if (current == null) {
            return Single.error(new IllegalStateException("No order"));
        }
        // The server's free items are grouped by FreeItemGroup.group before the screen receives
        // them.
        return orderService.getAvailableFreeItems(current.id, branchId).map(FreeItemGroup::group);
    }

    @Override
    public void onFreeItemsChosen(List<FreeItem> freebies) {
        Order2 current = currentOrder();
        // A null choice keeps the earlier selection, but the screen still goes back.
        if (current != null && freebies != null) {
            current.selectedFreeItems = freebies;
            saveAndShow();
        }
        view.goBack();
    }

    @Override
    public void openPaymentMethods() {
        view.showPaymentMethods();
    }

    @Override
    public List<PaymentMethod> getPaymentMethods() {
        Order2 current = currentOrder();
        return PaymentMethod.availableFor(current != null ? current.store : null);
    }

    @Override
    public void setPaymentMethod(PaymentMethod method) {
        Order2 current = currentOrder();
        // The choice is kept even with no order, so getDraftOrder reports it later; null clears
        // the order's channel and properties.
        paymentMethod = method;
        if (current != null) {
            current.paymentChannel = method != null ? method.channel : null;
            current.paymentProperties = method != null ? new PaymentProperties(method.channel) : null;
            saveAndShow();
        }
        view.goBack();
    }

    @Override
    public void setAddress(AddressModel address) {
        Order2 current = currentOrder();
        if (current != null) {
            // Only the full address text is stored, and address must not be null. Neither address
            // method goes back.
            current.address = address.fullAddress;
            saveAndShow();
        }
    }

    @Override
    public void clearAddress() {
        Order2 current = currentOrder();
        if (current != null) {
            current.address = null;
            saveAndShow();
        }
    }

    @Override
    public void reloadProfile() {
        // Forgetting the verification makes the next placeOrder load the profile again.
        contactVerified = false;
        view.updateCheckout(getDraftOrder());
    }

    /**
     * Syncs the draft of a signed-in customer with the server, which prices it, then shows the result.
     */
    private void sync(Order2 current) {
        // A guest's draft stays local: the view is refreshed and nothing is sent.
        if (!AuthHelper.isLoggedIn()) {
            view.updateCheckout(getDraftOrder());
            return;
        }
        view.showLoading();
        subscriptions.add(orderService.saveOrder(current, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(synced -> {
                    // The server's order replaces the held one, so the totals the server
                    // calculated are shown. Both outcomes call onBack before showing the result or
                    // the error.
                    order = synced;
                    view.onBack();
                    view.updateCheckout(getDraftOrder());
                }, error -> {
                    AppLog.logException(error);
                    view.onBack();
                    view.showError(error);
                }));
    }

    /**
     * A signed-in customer whose profile has a contact to confirm confirms it once before placing;
     * the store must be open for the order's mode.
     */
    @Override
    public void placeOrder() {
        Order2 current = currentOrder();
        // Nothing is placed for an empty order or while a placement is already running.
        if (current == null || current.getItemsCount() == 0 || paymentInProgress) {
            return;
        }
        StoreDetails store = current.store;
        if (store != null && !store.isOrderingAllowed()) {
            view.showStoreClosed(store);
            return;
        }
        // The profile is loaded once per verification. If it has a contact to confirm, the
        // verification screen opens and its confirmation returns through startPayment. Otherwise
        // the flag is set and placeOrder runs again, now skipping this branch.
        if (AuthHelper.isLoggedIn() && !contactVerified) {
            subscriptions.add(Application.getComponent().getProfileApi().loadProfile(false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(profile -> {
                        if (profile != null && profile.getContactToVerify() != null) {
                            awaitingVerification = true;
                            view.showContactVerification();
                        } else {
                            contactVerified = true;
                            placeOrder();
                        }
                    }, view::showError));
            return;
        }
        // The flag is set before the async chain starts, so a second tap is ignored until checkout
        // answers.
        paymentInProgress = true;
        view.showLoading();
        // The draft is saved first and checkout runs on the saved order's id, so the order placed
        // is the one the server just stored.
        subscriptions.add(orderService.saveOrder(current, true)
                .flatMap(synced -> orderService.checkout(synced.id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(placed -> {
                    // The flag is cleared before startPayment, which opens no payment screen while
                    // it is set.
                    paymentInProgress = false;
                    order = placed;
                    orderId = placed.id;
                    view.onBack();
                    // Online orders go straight to startPayment, which opens the payment screen
                    // once the order is no longer a draft; other methods show the receipt and
                    // details.
                    if (paymentMethod == PaymentMethod.ONLINE) {
                        startPayment();
                    } else {
                        view.showOrderReceipt(new OrderReceipt(placed));
                        view.showOrderDetails();
                    }
                }, error -> {
                    paymentInProgress = false;
                    AppLog.logException(error);
                    view.onBack();
                    view.showError(error);
                }));
    }

    /**
     * A draft is placed first (a confirmed contact calls this too); a placed, unpaid order goes to the payment screen, whose result reaches onPaymentCompleted.
     */
    @Override
    public void startPayment() {
        Order2 current = currentOrder();
        if (current == null) {
            return;
        }
        if (current.status == null || current.status == Order2.OrderStatus.DRAFT) {
            // Returning from the verification screen consumes the pending flag and marks the
            // contact confirmed, so placeOrder skips the profile check.
            if (awaitingVerification) {
                awaitingVerification = false;
                contactVerified = true;
            }
            placeOrder();
            return;
        }
        // While a placement is running, the payment screen does not open.
        if (!paymentInProgress) {
            view.showPayment(current.id, PaymentMethod.ONLINE);
        }
    }

    @Override
    public void cancelPayment() {
        // Backing out drops a pending verification and unblocks placing; a contact that is already
        // confirmed stays confirmed.
        awaitingVerification = false;
        paymentInProgress = false;
    }

    @Override
    public boolean isPaymentInProgress() {
        return paymentInProgress;
    }

    @Override
    public void onPaymentCompleted() {
        // The flag is cleared first, so it is down even when no order is found.
        paymentInProgress = false;
        Order2 current = currentOrder();
        if (current == null) {
            return;
        }
        // The payment properties are set to the mobile channel, with the order total passed for
        // both amounts. The returned order replaces the held one before the receipt is shown.
        subscriptions.add(orderService.updatePaymentProperties(current.id, new PaymentProperties(Order2.OrderChannel.MOBILE),
                current.totalAmount, current.totalAmount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updated -> {
                    order = updated;
                    view.showOrderReceipt(new OrderReceipt(updated));
                    view.showOrderDetails();
                }, view::showError));
    }

    @Override
    public void cancelOrder() {
        Order2 current = currentOrder();
        if (current == null) {
            return;
        }
        // Once the server deletes the order, the history screen opens; errors go to the view.
        subscriptions.add(orderService.deleteOrder(current.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> view.showOrderHistory(), view::showError));
    }

    @Override
    public void leaveReview(boolean editable) {
        Order2 current = currentOrder();
        if (current == null) {
            return;
        }
        Context context = Application.getContext();
        // The activity is started from the application context, which is not an activity, so
        // FLAG_ACTIVITY_NEW_TASK is required.
        context.startActivity(new Intent(context, OrderReviewActivity.class)
                .putExtra("order_id", current.id)
                .putExtra("editable", editable)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void goBack() {
        view.goBack();
    }
}
