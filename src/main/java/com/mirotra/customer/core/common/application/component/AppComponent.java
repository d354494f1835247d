/*
 * Declares what the application graph exposes. The accessor methods return objects of the types
 * that AppModule's provide methods build, and the void inject methods take an existing
 * MainActivity, fragment, presenter or adapter and fill it. Each accessor pairs by name with a
 * provide method of the same type in AppModule, except getPushIconRes, which pairs with
 * providePushIcon.
 */
package com.mirotra.customer.core.common.application.component;

import app.core.analytics.Analytics;
import app.customer.core.features.catalog.api.CatalogApi;
import app.shop.mobile.client.core.drawer.DrawerAdapter;
import app.location.LocationProvider;
import app.customer.core.features.order.basket.BasketSync;
import app.data.repository.OrderModel;
import app.order.presenter.OrderActivityPresenter;
import app.catalog.adapter.OrderAdapter;
import app.store.menu.StoreMenuComponentProvider;
import app.menu.items.MenuItemFragment;
import app.menu.items.ShoppingCartFragment;
import app.customer.core.features.store.settings.SettingsApi;
import app.customer.core.features.store.settings.StoreSettings;
import app.customer.core.features.wallet.data.local.WalletStore;

import com.mirotra.customer.core.auth.network.AuthService;
import com.mirotra.customer.core.common.application.component.country.CountryConfig;
import com.mirotra.customer.core.common.application.component.urls.UrlConfig;
import com.mirotra.customer.core.common.location.network.LocationService;
import com.mirotra.customer.core.common.services.NotificationService;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.main.repositories.Repositories;
import com.mirotra.customer.core.order.network.OrderService;
import com.mirotra.customer.core.payment.network.PaymentService;
import com.mirotra.customer.core.profile.network.ProfileApi;
import com.mirotra.customer.core.promo.network.PromoService;
import com.mirotra.customer.core.store.network.StoreNetworkService;
import com.mirotra.customer.core.store.repositories.StoreRepository;
import com.mirotra.customer.core.common.application.component.config.checkout.CheckoutPresenter;

public interface AppComponent {

    /**
     * Returns an int resource id rather than an object, so PushIconFactory boxes it and does no
     * null check.
     */
    int getPushIconRes();

    CountryConfig getCountryConfig();

    WalletStore getWalletStore();

    AuthService getAuthService();

    Analytics getAnalytics();

    /**
     * Inject methods return nothing; they act on the instance passed in, which must already exist.
     */
    void inject(MainActivity activity);

    StoreSettings getStoreSettings();

    CheckoutPresenter getCheckoutPresenter();

    /**
     * Returns BasketSync, not an order history type; AppModule.provideOrderHistory backs it with
     * BasketSyncImpl.
     */
    BasketSync getOrderHistory();

    void inject(ShoppingCartFragment shoppingCartFragment);

    /**
     * Backed by AppModule calling MenuHolderFragment.newInstance(null), so this object comes from
     * that static factory method rather than a constructor.
     */
    StoreMenuComponentProvider getStoreMenuComponentProvider();

    NotificationService getNotificationService();

    SettingsApi getSettingsApi();

    void inject(MenuItemFragment menuItemFragment);

    PaymentService getPaymentService();

    OrderService getOrderService();

    ProfileApi getProfileApi();

    void inject(OrderActivityPresenter orderActivityPresenter);

    CatalogApi getCatalogApi();

    void inject(DrawerAdapter drawerAdapter);

    LocationProvider getLocationProvider();

    OrderModel getOrderModel();

    PromoService getPromoService();

    void inject(OrderAdapter orderAdapter);

    LocationService getLocationService();

    UrlConfig getUrlConfig();

    /**
     * Named for the store API but typed StoreNetworkService; the module supplies a
     * RetrofitStoreNetworkService.
     */
    StoreNetworkService getStoreApi();

    StoreRepository getStoreRepository();

    Repositories getRepositories();

}
