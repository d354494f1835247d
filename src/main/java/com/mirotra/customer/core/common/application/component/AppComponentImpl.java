/*
 * Builds the app's object graph from one AppModule and hands objects out through getters, or by
 * setting fields on targets passed to the inject methods. The builder chooses the module, and the
 * private constructor stores it. initialize then wraps fourteen module factories in caching
 * providers, so each of those objects is created on first request and reused for the component's
 * lifetime. The remaining getters call a static factory with the stored module on every call. Each
 * inject method except the one for MenuItemFragment sets one dependency through a members-injector
 * helper.
 */
package com.mirotra.customer.core.common.application.component;

import app.data.repository.OrderModel;
import app.menu.items.CartFragmentMembersInjector;
import app.menu.items.MenuItemFragment;
import app.menu.items.ShoppingCartFragment;
import app.catalog.adapter.OrderAdapter;
import app.catalog.adapter.OrderAdapterMembersInjector;
import app.order.presenter.OrderActivityPresenter;
import app.order.presenter.OrderActivityPresenterMembersInjector;
import app.location.LocationProvider;
import app.shop.mobile.client.core.drawer.DrawerAdapter;
import app.shop.mobile.client.core.drawer.DrawerAdapterMembersInjector;
import app.customer.core.features.wallet.data.local.WalletStore;
import app.core.analytics.Analytics;
import app.customer.core.features.order.basket.BasketSync;
import app.customer.core.features.catalog.api.CatalogApi;
import app.store.menu.StoreMenuComponentProvider;
import app.customer.core.features.store.settings.StoreSettings;
import app.customer.core.features.store.settings.SettingsApi;

import com.mirotra.customer.core.auth.network.AuthService;
import com.mirotra.customer.core.common.location.network.LocationService;
import com.mirotra.customer.core.common.services.NotificationService;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.main.activities.MainActivityMembersInjector;
import com.mirotra.customer.core.main.repositories.Repositories;
import com.mirotra.customer.core.order.network.OrderService;
import com.mirotra.customer.core.payment.network.PaymentService;
import com.mirotra.customer.core.profile.network.ProfileApi;
import com.mirotra.customer.core.promo.network.PromoService;
import com.mirotra.customer.core.store.network.StoreNetworkService;
import com.mirotra.customer.core.store.repositories.StoreRepository;
import com.mirotra.customer.core.common.application.component.country.CountryConfig;
import com.mirotra.customer.core.common.application.component.config.checkout.CheckoutPresenter;
import com.mirotra.customer.core.common.application.component.urls.UrlConfig;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppComponentImpl implements AppComponent {
  /**
   * Provider fields are written only by initialize, which the constructor runs, so every getter
   * sees them already set. Each one holds a DoubleCheck wrapper, never a raw factory.
   */
  private Provider<NotificationService> notificationServiceProvider;

  private Provider<OrderModel> orderModelProvider;

  private Provider<CatalogApi> catalogApiProvider;

  private Provider<StoreSettings> storeSettingsProvider;

  private Provider<SettingsApi> settingsApiProvider;

  private Provider<LocationProvider> locationProviderProvider;

  private Provider<AuthService> authProvider;

  private Provider<ProfileApi> profileApiProvider;

  private Provider<StoreNetworkService> storeApiProvider;

  private Provider<OrderService> orderApiProvider;

  private Provider<PromoService> promoApiProvider;

  private Provider<LocationService> locationApiProvider;

  private Provider<PaymentService> paymentApiProvider;

  private Provider<StoreRepository> storeRepositoryProvider;

  /**
   * The module given to the constructor. The uncached getters, getPushIconRes and the MainActivity
   * and DrawerAdapter injections read it on each call.
   */
  private final AppModule config;

  /**
   * Same as newBuilder().build() with no setConfig call, so the component runs on a new default
   * AppModule.
   */
  public static AppComponent create() {
    return new Builder().build();
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppModule module) {
    // DoubleCheck.provider makes the first get() run the factory and every later get() return that
    // instance, locking so that concurrent first calls still yield one object. Without the
    // wrapper, each get() would build a new object.
    this.notificationServiceProvider = DoubleCheck.provider(NotificationServiceFactory.create(module));
    this.orderModelProvider = DoubleCheck.provider(OrderModelFactory.create(module));
    this.catalogApiProvider = DoubleCheck.provider(CatalogApiFactory.create(module));
    this.storeSettingsProvider = DoubleCheck.provider(StoreSettingsFactory.create(module));
    this.settingsApiProvider = DoubleCheck.provider(SettingsApiFactory.create(module));
    this.locationProviderProvider = DoubleCheck.provider(LocationProviderFactory.create(module));
    this.authProvider = DoubleCheck.provider(AuthServiceFactory.create(module));
    this.profileApiProvider = DoubleCheck.provider(ProfileApiFactory.create(module));
    this.storeApiProvider = DoubleCheck.provider(StoreApiFactory.create(module));
    this.orderApiProvider = DoubleCheck.provider(OrderServiceFactory.create(module));
    this.promoApiProvider = DoubleCheck.provider(PromoServiceFactory.create(module));
    this.locationApiProvider = DoubleCheck.provider(LocationServiceFactory.create(module));
    this.paymentApiProvider = DoubleCheck.provider(PaymentServiceFactory.create(module));
    this.storeRepositoryProvider = DoubleCheck.provider(StoreRepositoryFactory.create(module));
  }

  @SuppressWarnings("unchecked")
  private MainActivity injectMainActivity(MainActivity instance) {
    // Not cached: each MainActivity injection calls the presenter factory again with the stored
    // module.
    MainActivityMembersInjector.injectPresenter(instance, MainPresenterFactory.provideMainPresenter(config));
    return instance;
  }

  @SuppressWarnings("unchecked")
  private DrawerAdapter injectDrawerAdapter(DrawerAdapter instance) {
    // The drawer's config strings are the checkout presenter, obtained anew from the factory on
    // each injection.
    DrawerAdapterMembersInjector.injectConfigStrings(instance, CheckoutPresenterFactory.provideCheckoutPresenter(config));
    return instance;
  }

  /**
   * The presenter, the order adapter, the cart fragment and getOrderModel all receive the one cached
   * OrderModel from orderModelProvider.
   */
  @SuppressWarnings("unchecked")
  private OrderActivityPresenter injectOrderActivityPresenter(OrderActivityPresenter instance) {
    OrderActivityPresenterMembersInjector.injectOrderService(instance, orderModelProvider.get());
    return instance;
  }

  @SuppressWarnings("unchecked")
  private OrderAdapter injectOrderAdapter(OrderAdapter instance) {
    // This is the same cached OrderModel the presenter receives, so the adapter and the presenter
    // hold one object.
    OrderAdapterMembersInjector.injectOrderService(instance, orderModelProvider.get());
    return instance;
  }

  @SuppressWarnings("unchecked")
  private ShoppingCartFragment injectShoppingCartFragment(ShoppingCartFragment instance) {
    // The cart fragment's repository is that same cached OrderModel, not a separate instance.
    CartFragmentMembersInjector.injectCartRepository(instance, orderModelProvider.get());
    return instance;
  }

  @Override
  public StoreSettings getStoreSettings() {
    // Cached getter: the first call anywhere in the component creates the settings, and later
    // calls return the same object.
    return storeSettingsProvider.get();
  }

  /**
   * Uncached, like getStoreMenuComponentProvider, getAnalytics, getCheckoutPresenter, getWalletStore,
   * getOrderHistory and getUrlConfig. Every call goes through a factory with the stored module.
   */
  @Override
  public CountryConfig getCountryConfig() {
    return CountryConfigFactory.provideCountryConfig(config);
  }

  @Override
  public StoreMenuComponentProvider getStoreMenuComponentProvider() {
    return StoreMenuComponentProviderFactory.provideStoreMenuComponentProvider(config);
  }

  @Override
  public int getPushIconRes() {
    // Read straight from the module on every call, with no factory or provider in between.
    return config.providePushIcon();
  }

  @Override
  public Analytics getAnalytics() {
    return AnalyticsFactory.provideAnalytics(config);
  }

  @Override
  public void inject(OrderActivityPresenter target) {
    injectOrderActivityPresenter(target);
  }

  @Override
  public void inject(OrderAdapter target) {
    injectOrderAdapter(target);
  }

  @Override
  public OrderService getOrderService() {
    // Returns the cached OrderService from orderApiProvider. The injectOrderService calls above
    // pass the OrderModel instead, not this object.
    return orderApiProvider.get();
  }

  @Override
  public CatalogApi getCatalogApi() {
    return catalogApiProvider.get();
  }

  @Override
  public LocationService getLocationService() {
    return locationApiProvider.get();
  }

  @Override
  public AuthService getAuthService() {
    return authProvider.get();
  }

  @Override
  public void inject(ShoppingCartFragment target) {
    injectShoppingCartFragment(target);
  }

  @Override
  public StoreNetworkService getStoreApi() {
    return storeApiProvider.get();
  }

  @Override
  public StoreRepository getStoreRepository() {
    return storeRepositoryProvider.get();
  }

  @Override
  public void inject(MenuItemFragment target) {
  }

  @Override
  public void inject(DrawerAdapter target) {
    injectDrawerAdapter(target);
  }

  @Override
  public PromoService getPromoService() {
    return promoApiProvider.get();
  }

  /**
   * Uses the same factory call that injectDrawerAdapter uses for the drawer adapter.
   */
  @Override
  public CheckoutPresenter getCheckoutPresenter() {
    return CheckoutPresenterFactory.provideCheckoutPresenter(config);
  }

  @Override
  public PaymentService getPaymentService() {
    return paymentApiProvider.get();
  }

  @Override
  public WalletStore getWalletStore() {
    return WalletStoreFactory.provideWalletStore(config);
  }

  @Override
  public BasketSync getOrderHistory() {
    return OrderHistoryFactory.provideOrderHistory(config);
  }

  @Override
  public LocationProvider getLocationProvider() {
    return locationProviderProvider.get();
  }

  @Override
  public ProfileApi getProfileApi() {
    return profileApiProvider.get();
  }

  @Override
  public OrderModel getOrderModel() {
    return orderModelProvider.get();
  }

  @Override
  public UrlConfig getUrlConfig() {
    return UrlConfigFactory.provideUrlConfig(config);
  }

  @Override
  public SettingsApi getSettingsApi() {
    return settingsApiProvider.get();
  }

  @Override
  public NotificationService getNotificationService() {
    return notificationServiceProvider.get();
  }

  @Override
  public void inject(MainActivity target) {
    injectMainActivity(target);
  }

  /**
   * Stores the module before initialize runs. initialize reads its parameter rather than the
   * field, so both refer to the same module.
   */
  private AppComponentImpl(AppModule module) {
    this.config = module;
    initialize(module);
  }

  /**
   * Holds an optional module until build. Each build creates a component with its own provider
   * caches.
   */
  public static final class Builder {
    private AppModule config;

    private Builder() {
    }

    public Builder setConfig(AppModule config) {
      // Preconditions.checkNotNull throws NullPointerException on null, so a null module fails
      // here instead of later inside a factory.
      this.config = Preconditions.checkNotNull(config);
      return this;
    }

    public AppComponent build() {
      // Reached only when setConfig was never called, since setConfig rejects null. The default
      // module is then kept in the field, so a second build reuses it.
      if (config == null) {
        this.config = new AppModule();
      }
      // Repeated builds share the module object, but each component gets its own provider caches.
      return new AppComponentImpl(config);
    }
  }

  @Override
  public Repositories getRepositories() {
    // Not cached: each call passes the stored module to the repositories factory.
    return RepositoriesFactory.provideRepositories(config);
  }
}
