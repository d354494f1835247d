/*
 * Builds the objects the application graph hands out. Except providePushIcon and
 * provideStoreMenuComponentProvider, each provide method takes no arguments and returns a new
 * object from a constructor call. Nothing is cached or shared between calls, and no method depends
 * on another. The Factory classes in this package wrap these methods and turn a null result into a
 * NullPointerException.
 */
package com.mirotra.customer.core.common.application.component;

import app.location.LocationProvider;
import app.customer.core.features.wallet.data.local.WalletStore;
import app.core.analytics.Analytics;
import app.customer.core.features.analytics.tracking.AnalyticsImpl;
import app.data.repository.OrderModel;
import app.customer.core.features.order.basket.BasketSync;
import app.customer.core.features.order.basket.BasketSyncImpl;
import app.customer.core.features.catalog.api.CatalogApi;
import app.store.menu.StoreMenuComponentProvider;
import app.menu.items.MenuHolderFragment;
import app.customer.core.features.store.settings.SettingsApi;
import app.customer.core.features.store.settings.StoreSettings;

import com.mirotra.customer.core.auth.network.AuthService;
import com.mirotra.customer.core.auth.network.AuthServiceImpl;
import com.mirotra.customer.core.common.application.component.country.CountryConfig;
import com.mirotra.customer.core.common.application.component.country.RussiaConfig;
import com.mirotra.customer.core.common.application.component.urls.UrlConfig;
import com.mirotra.customer.core.common.application.component.config.urls.RussiaUrls;
import com.mirotra.customer.core.common.application.component.config.checkout.CheckoutPresenter;
import com.mirotra.customer.core.common.application.component.config.checkout.CheckoutPresenterImpl;
import com.mirotra.customer.core.common.location.network.LocationService;
import com.mirotra.customer.core.common.services.NotificationService;
import com.mirotra.customer.core.common.services.NotificationServiceImpl;
import com.mirotra.customer.core.order.network.OrderService;
import com.mirotra.customer.core.order.network.OrderServiceImpl;
import com.mirotra.customer.core.payment.network.PaymentService;
import com.mirotra.customer.core.profile.network.ProfileApi;
import com.mirotra.customer.core.profile.network.ProfileApiImpl;
import com.mirotra.customer.core.promo.network.PromoService;
import com.mirotra.customer.core.promo.network.PromoServiceImpl;
import com.mirotra.customer.core.store.network.RetrofitStoreNetworkService;
import com.mirotra.customer.R;
import com.mirotra.customer.core.store.network.StoreNetworkService;
import com.mirotra.customer.core.main.repositories.Repositories;
import com.mirotra.customer.core.store.repositories.StoreRepository;
import com.mirotra.customer.core.main.presenters.MainPresenter;

/**
 * Has no fields, so every instance behaves the same and one instance can be swapped for another.
 */
public class AppModule {

    public WalletStore provideWalletStore() {
        return new WalletStore();
    }

    public LocationService provideLocationService() {
        return new LocationService();
    }

    /**
     * Callers see only the Analytics interface; the implementation chosen here is AnalyticsImpl.
     */
    public Analytics provideAnalytics() {
        return new AnalyticsImpl();
    }

    /**
     * Fixes the URL configuration to RussiaUrls. Together with provideCountryConfig returning
     * RussiaConfig, this decides the country setup for the whole graph.
     */
    public UrlConfig provideUrlConfig() {
        return new RussiaUrls();
    }

    /**
     * Returns BasketSync under the name provideOrderHistory; AppComponent.getOrderHistory and
     * OrderHistoryFactory use the same name.
     */
    public BasketSync provideOrderHistory() {
        return new BasketSyncImpl();
    }

    public OrderService provideOrderService() {
        return new OrderServiceImpl();
    }

    public StoreSettings provideStoreSettings() {
        return new StoreSettings();
    }

    public StoreRepository provideStoreRepository() {
        return new StoreRepository();
    }

    public MainPresenter provideMainPresenter() {
        return new MainPresenter();
    }

    /**
     * Binds the StoreNetworkService interface to RetrofitStoreNetworkService under the name
     * provideStoreApi, matching AppComponent.getStoreApi.
     */
    public StoreNetworkService provideStoreApi() {
        return new RetrofitStoreNetworkService();
    }

    /**
     * PaymentService is constructed as a concrete class, with no separate implementation type.
     */
    public PaymentService providePaymentService() {
        return new PaymentService();
    }

    public LocationProvider provideLocationProvider() {
        return new LocationProvider();
    }

    public PromoService providePromoService() {
        return new PromoServiceImpl();
    }

    public ProfileApi provideProfileApi() {
        return new ProfileApiImpl();
    }

    /**
     * Returns CheckoutPresenterImpl behind the CheckoutPresenter interface, a new presenter on
     * each call.
     */
    public CheckoutPresenter provideCheckoutPresenter() {
        return new CheckoutPresenterImpl();
    }

    public NotificationService provideNotificationService() {
        return new NotificationServiceImpl();
    }

    /**
     * AuthServiceImpl is created without arguments; each call makes a separate instance, so any
     * state kept inside one instance is not visible through another.
     */
    public AuthService provideAuthService() {
        return new AuthServiceImpl();
    }

    /**
     * OrderModel is a concrete class created directly; as with the rest, there is one instance per
     * call.
     */
    public OrderModel provideOrderModel() {
        return new OrderModel();
    }

    public CatalogApi provideCatalogApi() {
        return new CatalogApi();
    }

    /**
     * The only provide method that gets its object from a static factory method rather than a
     * constructor. It passes null as the argument to MenuHolderFragment.newInstance, and its
     * result is exposed as a StoreMenuComponentProvider.
     */
    public StoreMenuComponentProvider provideStoreMenuComponentProvider() {
        return MenuHolderFragment.newInstance(null);
    }

    public SettingsApi provideSettingsApi() {
        return new SettingsApi();
    }

    /**
     * CountryConfigFactory calls this method by name to get the CountryConfig, so a rename has
     * to be made there as well.
     */
    public CountryConfig provideCountryConfig() {
        return new RussiaConfig();
    }

    // Drawable resource used as the push notification icon
    public int providePushIcon() {
        // Returned as a primitive int, so it can never be null; PushIconFactory relies on that
        // and skips the null check.
        return R.drawable.ic_push;
    }

    public Repositories provideRepositories() {
        return new Repositories();
    }

}
