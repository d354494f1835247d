/*
 * Drives the store menu screen. It works out which store to show, loads the customer's delivery
 * preference and the store details, turns item picks into draft orders, and forwards view actions
 * to a MenuActionListener. Every method shares one StoreMenuState plus the selected category.
 * Methods that read state.store, such as openModifiers, isOrderingAllowed, shareStore and addItem,
 * expect loadStore to have finished or restoreState to have supplied a store. Cart changes go
 * through the app component's order model, followed by the cart button, item count and fragment
 * refresh. openCart registers for ORDER_CHANGED, whose handler swaps in the order's store details.
 */
package app.store.menu.controller;

import android.text.TextUtils;

import app.core.analytics.Analytics;
import app.core.dialog.DateDialogFactory;
import app.common.util.CollectionUtils;
import app.core.util.AppLog;
import app.core.util.NotificationCenter;
import app.store.cart.CartItem;
import app.menu.cart.CartState;
import app.menu.model.ItemPriceOption;
import app.store.menu.view.MenuActionListener;
import app.menu.api.MenuApi;
import app.menu.api.MenuState;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.main.errors.StoreNotFoundException;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.MenuItem2;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import rx.Single;
import rx.functions.Action0;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StoreMenuPresenter implements NotificationCenter.Observer, DateDialogFactory.OnDateSelectedListener {
    private static final String TAG = "StoreMenuPresenter";
    /**
     * Replaced entirely by restoreState, which drops the id the constructor wrote here in favour
     * of the snapshot's id.
     */
    private StoreMenuState state = new StoreMenuState();
    /**
     * Category currently shown, set by filterMenus or setSelectedMenu; kept outside
     * StoreMenuState, so restoreState leaves it untouched.
     */
    private MenuCategory selectedMenu = null;
    private final MenuActionListener listener;

    /**
     * getStoreSnapshot carries only storeId, menuName and store, so a restored state starts with
     * no delivery option and customerLoaded false, and loadStore asks for customer settings again.
     */
    private static class StoreMenuState {
        /**
         * Null means addItem uses the store's default order type for the order date.
         */
        private Order2.DeliveryMode deliveryOption;
        /**
         * Set only after a successful settings response, so loadStore fetches settings once per
         * state; a failed request leaves it false and a later load retries.
         */
        private boolean customerLoaded;
        private String storeId;
        private String menuName;
        private StoreDetails store;

        public StoreMenuState(MenuState menuState) {
            storeId = menuState.getStoreId();
            menuName = menuState.getStoreName();
            store = menuState.getStore();
        }

        public StoreMenuState() {
        }
    }

    /**
     * The id may be empty, in which case loadStoreId derives one from local settings and drafts.
     */
    public StoreMenuPresenter(MenuActionListener listener, String storeId) {
        this.listener = listener;
        state.storeId = storeId;
    }

    public void openMenuItem(MenuItem2 menuItem) {
        listener.openMenuItem(menuItem, state.store);
    }

    /**
     * Registering after opening the cart lets order edits made there come back through
     * onNotification.
     */
    public void openCart() {
        listener.openCart(state.storeId);
        listener.getNotificationCenter().addObserver(this, NotificationCenter.ORDER_CHANGED);
    }

    public void refreshView() {
        listener.refreshCurrentFragment();
    }

    public void openModifiers(MenuItem2 menuItem, BigDecimal amount) {
        listener.openModifiers(menuItem, amount, state.store.tenant.currency);
    }

    /**
     * Ordering counts as allowed while no store is loaded yet; with no draft the quantity is 0.
     */
    public void updateOrderSummary() {
        Order2 order = Application.getComponent().getOrderModel().findRecentDraft(state.storeId, true);
        listener.updateCartButton(new CartState((state == null || state.store == null || state.store.isOrderingAllowed()), order != null ? order.getTotalQuantity() : 0));
    }

    /**
     * Without a draft nothing is reported; a draft lacking the item reports 0.
     */
    public void showItemQuantity(String menuItemId) {
        Order2 order = Application.getComponent().getOrderModel().findRecentDraft(state.storeId, true);
        if (order != null) {
            OrderItem item = order.findItem(menuItemId);
            listener.onItemCountChanged(item != null ? item.quantity : Integer.valueOf(0));
        }
    }

    /**
     * Takes one unit off the item's line in this store's draft and drops the line once the
     * quantity reaches 0; e.g. quantity 1 becomes 0 and the line is removed. The order is then
     * cached and the views refreshed.
     */
    public void removeOneItem(CartItem cartItem) {
        Order2 order = Application.getComponent().getOrderModel().findRecentDraft(state.storeId, true);
        if (order != null) {
            OrderItem item = order.findItem(cartItem.menuItemId);
            item.quantity = item.quantity - 1;
            if (item.quantity <= 0) {
                order.items.remove(item);
            }
            // Runs after the decrement, so analytics see the new quantity.
            Analytics.logCartItem(item.toAnalyticsItem());
            Application.getComponent().getOrderModel().cacheOrder(order);
            updateOrderSummary();
            showItemQuantity(item.menuItemId);
            refreshView();
        }
    }

    /**
     * A null snapshot keeps the current state.
     */
    public void restoreState(MenuState menuState) {
        if (menuState != null) {
            state = new StoreMenuState(menuState);
        }
    }

    public void showTitle(String title) {
        listener.setPlainToolbarTitle(title);
    }

    public void showTitleWithAction(String title, Action0 action) {
        listener.setToolbarTitleAndAction(title, action);
    }

    public void showFutureDateDialog() {
        listener.showFutureDateDialog(state.storeId);
    }

    @Override
    public void onDateSelected(Date date) {
        // addItem reads this date back as the order date for this store.
        MenuApi.getInstance().setOrderDate(state.storeId, date);
        listener.resetMenuFragment();
    }

    public boolean isOrderingAllowed() {
        return state.store.isOrderingAllowed();
    }

    /**
     * Builds a new one-item order for the loaded store and hands it to the order model's
     * storeOrder; no existing draft is looked up here.
     */
    public void addItem(CartItem item, BigDecimal qty, ItemPriceOption option, String weightModifierLabel) {
        // Prepare order
        Order2 order = new Order2();

        order.store = state.store;

        // Only a store taking mobile orders gets service info, picked by its processor hash;
        // without it the channel becomes UNKNOWN.
        if (order.supportsChannel(Order2.OrderChannel.MOBILE)) {
            order.serviceInfo = order.store.getPaymentProcessor2().findServiceInfo(order.store.paymentProcessorHash);
        }

        order.channel = order.serviceInfo != null ? order.serviceInfo.channel : Order2.OrderChannel.UNKNOWN;

        Date date = MenuApi.getInstance().getOrderDate(state.storeId);

        // The customer's saved delivery mode takes precedence over the store default for the
        // chosen date.
        order.deliveryMode = state.deliveryOption != null ? state.deliveryOption : order.store.getDefaultOrderType(date);
        order.orderDate = date;

        if (order.store.partySizeEnabled)
            order.partySize = 1;

        OrderItem orderItem;

        if (option != null) {
            // The option's JSON seeds the order item; the lines below then overwrite id, quantity,
            // prices and name.
            orderItem = JsonUtils.getGson().fromJson(option.json, OrderItem.class);
        } else
            orderItem = new OrderItem();

        orderItem.menuItemId = item.menuItemId;
        // A quantity of 0 is stored as 1.
        orderItem.quantity = item.quantity == 0 ? 1 : item.quantity;

        // Weightable items are priced by qty: price 4.50 with qty 0.5 gives 2.250. amount keeps
        // this base, while price and finalPrice add the option's extra price.
        BigDecimal itemPrice = item.weightable ? item.price.multiply(qty) : item.price;

        orderItem.amount = itemPrice;
        orderItem.price = orderItem.finalPrice = itemPrice.add(option != null ? option.extraPrice : BigDecimal.ZERO);
        orderItem.hasModifiers = !item.hasNoModifiers();
        orderItem.name = item.name;

        if (item.weightable) {
            orderItem.weight = qty;
            orderItem.name += " " + weightModifierLabel;
        }

        // An empty option note falls back to the item's own note.
        if (option != null && !TextUtils.isEmpty(option.note)) {
            orderItem.note = option.note;
        } else if (!TextUtils.isEmpty(item.note))
            orderItem.note = item.note;

        orderItem.itemCode = item.itemCode;

        order.items = new ArrayList<>();
        order.items.add(orderItem);

        Analytics.logCartItem(orderItem.toAnalyticsItem());

        Application.getComponent().getOrderModel().storeOrder(order);
        updateOrderSummary();
        showItemQuantity(orderItem.menuItemId);

        refreshView();
    }

    public CartState getCartState() {
        Order2 order = Application.getComponent().getOrderModel().findRecentDraft(state.storeId, true);

        // Unlike updateOrderSummary, a missing or empty draft gives the one-argument CartState,
        // and permission comes from the draft's store.
        if (order != null && order.getItemsCount() > 0) {
            return new CartState(order.store.isOrderingAllowed(), order.getTotalQuantity());
        }

        return new CartState(false);
    }

    public String getMenuName() {
        return state.menuName;
    }


    /**
     * Resolves the store id, then, for a logged-in customer whose settings aren't loaded, fetches
     * them for the delivery mode. It then fetches the store from the repository, saves it and
     * refreshes the cart button.
     */
    public Single<StoreDetails> loadStore(boolean showProgress) {
        return loadStoreId()
                .flatMap(id -> {
                    if (!state.customerLoaded && AuthHelper.isLoggedIn()) {
                        return Application.getComponent().getSettingsApi().getCustomerSettings(id).toSingle()
                                .map(response -> {
                                    state.customerLoaded = true;
                                    // A response without data clears any earlier delivery option.
                                    state.deliveryOption = response.data != null ? response.data.deliveryMode : null;
                                    return id;
                                })
                                .onErrorReturn(new StoreIdErrorHandler(id));
                    }

                    return Single.just(id);
                })
                .flatMap(id -> Application.getComponent().getStoreRepository().getStore(id, showProgress))
                .doOnSuccess(details -> {
                    state.store = details;
                    updateOrderSummary();
                });
    }

    public Single<String> loadStoreId() {
        return Application.getComponent().getStoreSettings().getLocalStoreId()
                .map(id -> {
                    // An id already in state wins over the local one.
                    if (!TextUtils.isEmpty(state.storeId)) {
                        return state.storeId;
                    }

                    // With a local id, the recent draft for that store is looked up; with none,
                    // findRecentDraft gets false, and any draft found supplies the id.
                    boolean showCurrentOrders = TextUtils.isEmpty(id);

                    Order2 order = Application.getComponent().getOrderModel().findRecentDraft(id, !showCurrentOrders);

                    if (order != null)
                        id = order.getStoreId();

                    // No id from either source fails the Single with StoreNotFoundException.
                    if (TextUtils.isEmpty(id))
                        throw new StoreNotFoundException();

                    AppLog.info(TAG, "Calculated storeId " + id);

                    return id;
                })
                .doOnSuccess(id -> {
                    state.storeId = id;
                });
    }

    /**
     * With no menu name the full list comes back and selectedMenu is left as it was. Otherwise the
     * named category is searched in the prepared list and its subcategories returned. If it is not
     * found, selectedMenu becomes null and the unprepared list is returned.
     */
    public List<MenuCategory> filterMenus(List<MenuCategory> menus) {
        List<MenuCategory> preparedMenus = MenuCategory.prepare(menus);

        if (getMenuName() == null) {
            return menus;
        }
        selectedMenu = MenuCategory.findByName(preparedMenus, getMenuName());
        if (selectedMenu != null)
            return selectedMenu.subcategories;

        return menus;
    }

    public String getSelectedMenuName() {
        // Empty string when no category is selected.
        return selectedMenu != null ? selectedMenu.name : "";
    }

    public MenuState getStoreSnapshot() {
        return new MenuState(state.store, state.storeId, state.menuName);
    }

    @Override
    public void onNotification(int id, Object... args) {
        // args[0] is the changed order and args[1] its store id; other stores' changes are
        // ignored.
        if (id == NotificationCenter.ORDER_CHANGED && args[1].equals(state.storeId)) {
            Order2 order = (Order2) args[0];

            // Only the store details come from the order; the current name and the delivery
            // option stay.
            state.store = order.store;

            listener.onMenuChanged();
        }
    }

    /**
     * With no selection or a null parentName the name becomes null, and filterMenus then returns
     * the full list.
     */
    public void syncMenuName() {
        // Stores the name of the shown menu's parent, so filterMenus goes one level up.
        state.menuName = selectedMenu != null ? selectedMenu.parentName : null;
    }

    public void setSearchVisibility(int visibility) {
        listener.setSearchVisibility(visibility);
    }

    public void shareStore() {
        listener.shareText(state.storeId, state.store.name);
    }

    /**
     * Items without modifiers are added right away with the measured amount as qty; otherwise the
     * modifier screen opens with that amount.
     */
    public void addOrUpdateItem(CartItem cartItem, BigDecimal measuredAmount, String measureLabel) {
        if (cartItem.hasNoModifiers()) {
            addItem(cartItem, measuredAmount, null, measureLabel);
        } else {
            MenuItem2 menuItem = new MenuItem2(cartItem);

            listener.openModifiers(menuItem, measuredAmount, state.store.tenant.currency);
        }
    }

    public void editItem(CartItem item) {
        listener.openMeasure(item, state.store.tenant.currency);
    }

    public void openMeasure(CartItem item, BigDecimal weight) {
        listener.openMeasure(item, weight, state.store.tenant.currency);
    }

    public void setSelectedMenu(MenuCategory menuCategory) {
        // Only a category with subcategories becomes the menu name, so choosing a leaf keeps the
        // name filterMenus uses.
        if (!CollectionUtils.isEmpty(menuCategory.subcategories)) {
            state.menuName = menuCategory.name;
        }

        selectedMenu = menuCategory;

        listener.onCategorySelected(menuCategory);
    }

    public void onItemSelected(CartItem item) {
        // Weightable items go to measure entry first; plain items are added with item.amount as
        // qty; items with modifiers open the modifier screen.
        if (item.weightable) {
            editItem(item);
        } else if (item.hasNoModifiers()) {
            addItem(item, item.amount, null, null);
        } else {
            openModifiers(new MenuItem2(item), item.amount);
        }
    }
}
