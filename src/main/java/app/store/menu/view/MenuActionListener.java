/*
 * The callbacks the store menu screen exposes: opening items, modifiers, the cart and measure
 * screens, updating the cart button and the toolbar, and reporting menu and category changes.
 * openMeasure comes in two forms, with and without a selected count.
 */
package app.store.menu.view;

import app.core.model.Currency2;
import app.core.util.NotificationCenter;
import app.menu.cart.CartState;
import app.store.cart.CartItem;

import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.MenuItem2;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import rx.functions.Action0;

import java.math.BigDecimal;

/**
 * The store menu screen as StoreMenuPresenter drives it.
 */
public interface MenuActionListener {
    void openMenuItem(MenuItem2 item, StoreDetails storeDetails);

    void openCart(String storeId);

    NotificationCenter getNotificationCenter();

    void refreshCurrentFragment();

    void openModifiers(MenuItem2 menuItem, BigDecimal quantity, Currency2 currency);

    void updateCartButton(CartState cartState);

    void onItemCountChanged(Integer count);

    void setPlainToolbarTitle(String title);

    /**
     * Unlike setPlainToolbarTitle, this pairs the title with an Action0.
     */
    void setToolbarTitleAndAction(String title, Action0 action);

    void showFutureDateDialog(String storeId);

    void resetMenuFragment();

    void onMenuChanged();

    void setSearchVisibility(int visibility);

    void shareText(String subject, String text);

    void openMeasure(CartItem cartItem, Currency2 currency);

    /**
     * Differs from the two-argument form only by the selectedCount it passes along.
     */
    void openMeasure(CartItem cartItem, BigDecimal selectedCount, Currency2 currency);

    void onCategorySelected(MenuCategory category);
}
