/*
 * Declares the targets of the store menu graph, a fragment and an activity, under OrderScope.
 */
package app.store.menu.di;

import app.order.di.scope.OrderScope;
import app.menu.items.MenuHolderFragment;

import com.mirotra.customer.core.store.activities.StoreMenuActivity;

@OrderScope
public interface StoreMenuInjector {
    void inject(MenuHolderFragment fragment);

    void injectActivity(StoreMenuActivity storeMenuActivity);
}
