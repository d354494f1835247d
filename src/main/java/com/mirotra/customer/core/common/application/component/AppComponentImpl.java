package com.mirotra.customer.core.common.application.component;

import app.data.repository.OrderModel;
import app.menu.items.CartFragmentMembersInjector;
import app.menu.items.MenuItemFragment;
import app.menu.items.ShoppingCartFragment;
import app.catalog.adapter.OrderAdapter;
import app.catalog.adapter.OrderAdapterMembersInjector;
import app.order.presenter.OrderActivityPresenter;
import app.client.core.base.order.presenter.OrderActivityPresenterMembersInjector;
import app.location.LocationProvider;
import app.client.core.base.common.drawer.DrawerAdapter;
import app.client.core.base.common.drawer.DrawerAdapterMembersInjector;
import app.client.core.base.wallet.data.store.WalletStore;
import app.client.core.base.analytics.logger.Logger;
import app.client.core.base.order.history.OrderHistory;
import app.client.core.base.cart.repository.CartRepository;
import app.client.core.base.menu.basket.sync.BasketSync;
import app.client.core.base.menu.state.StateStore;
import app.client.core.base.menu.state.SyncState;

import com.mirotra.customer.core.auth.network.AuthApi;
import com.mirotra.customer.core.common.location.network.LocationApi;
import com.mirotra.customer.core.common.services.CommonServices;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.main.activities.MainActivityMembersInjector;
import com.mirotra.customer.core.order.network.OrderApi;
import com.mirotra.customer.core.payment.network.PaymentApi;
import com.mirotra.customer.core.profile.network.ProfileApi;
import com.mirotra.customer.core.promo.network.PromoApi;
import com.mirotra.customer.core.store.network.StoreNetworkService;
import com.mirotra.customer.core.common.application.component.country.CountryConfig;
import com.mirotra.customer.core.common.application.component.config.strings.ConfigStrings;
import com.mirotra.customer.core.common.application.component.urls.UrlConfig;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Application-wide object graph. Bindings set up in initialize are built once and then reused for
 * the life of this component. The other bindings go back to their factory on every call.
 */
public final class AppComponentImpl implements AppComponent {
  private Provider<CommonServices> servicesProvider;

  private Provider<OrderModel> coreProvider;

  private Provider<CartRepository> dataProvider;

  private Provider<StateStore> stateProvider;

  private Provider<SyncState> settingsProvider;

  private Provider<LocationProvider> sessionProvider;

  private Provider<AuthApi> authProvider;

  private Provider<ProfileApi> userProvider;

  private Provider<StoreNetworkService> storeApiProvider;

  private Provider<OrderApi> orderApiProvider;

  private Provider<PromoApi> promoApiProvider;

  private Provider<LocationApi> locationApiProvider;

  private Provider<PaymentApi> paymentApiProvider;

  private final AppModule config;

  /**
   * Same as newBuilder().build() without setConfig, so it uses a default AppModule.
   */
  public static AppComponent create() {
    return new Builder().build();
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * DoubleCheck defers creation until the first get() and then returns that same object on every
   * later call, including calls from other threads. Each factory takes only the module, so the
   * order of these lines does not matter.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule sdk) {
    this.servicesProvider = DoubleCheck.provider(NotificationServiceFactory.create(sdk));
    this.coreProvider = DoubleCheck.provider(EventBusFactory.create(sdk));
    this.dataProvider = DoubleCheck.provider(CatalogApiFactory.create(sdk));
    this.stateProvider = DoubleCheck.provider(StoreSettingsFactory.create(sdk));
    this.settingsProvider = DoubleCheck.provider(SettingsApiFactory.create(sdk));
    this.sessionProvider = DoubleCheck.provider(ImageLoaderFactory.create(sdk));
    this.authProvider = DoubleCheck.provider(AuthServiceFactory.create(sdk));
    this.userProvider = DoubleCheck.provider(ProfileApiFactory.create(sdk));
    this.storeApiProvider = DoubleCheck.provider(StoreApiFactory.create(sdk));
    this.orderApiProvider = DoubleCheck.provider(OrderServiceFactory.create(sdk));
    this.promoApiProvider = DoubleCheck.provider(PromoServiceFactory.create(sdk));
    this.locationApiProvider = DoubleCheck.provider(LocationServiceFactory.create(sdk));
    this.paymentApiProvider = DoubleCheck.provider(PaymentServiceFactory.create(sdk));
  }

  /**
   * No DoubleCheck here, so this component caches nothing for the presenter. Each injection asks
   * the factory again.
   */
  @SuppressWarnings("unchecked")
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivityMembersInjector.injectPresenter(instance, AnalyticsFactory.provideAnalytics(config));
    return instance;
  }

  @SuppressWarnings("unchecked")
  private DrawerAdapter injectBaseView(DrawerAdapter instance) {
    DrawerAdapterMembersInjector.injectConfigStrings(instance, CheckoutPresenterFactory.provideCheckoutPresenter(config));
    return instance;
  }

  /**
   * The presenter, the order adapter, the cart fragment and getDatabase all receive the one cached
   * OrderModel from coreProvider.
   */
  @SuppressWarnings("unchecked")
  private OrderActivityPresenter injectOrderActivityPresenter(OrderActivityPresenter instance) {
    OrderActivityPresenterMembersInjector.injectOrderService(instance, coreProvider.get());
    return instance;
  }

  @SuppressWarnings("unchecked")
  private OrderAdapter injectOrderAdapter(OrderAdapter instance) {
    OrderAdapterMembersInjector.injectOrderService(instance, coreProvider.get());
    return instance;
  }

  @SuppressWarnings("unchecked")
  private ShoppingCartFragment injectShoppingCartFragment(ShoppingCartFragment instance) {
    CartFragmentMembersInjector.injectCartRepository(instance, coreProvider.get());
    return instance;
  }

  @Override
  public StateStore getState() {
    return stateProvider.get();
  }

  /**
   * Uncached, like getLocale, getLogger, getConfigStrings, getPrefs, getGeoProvider and
   * getLinkConfig. Every call goes through a factory with the stored module.
   */
  @Override
  public CountryConfig getCountryConfig() {
    return SessionPresenterFactory.provideSessionPresenter(config);
  }

  @Override
  public BasketSync getLocale() {
    return BasketSyncFactory.provideBasketSync(config);
  }

  @Override
  public int getAppVersion() {
    return config.provideThemeColorRes();
  }

  @Override
  public Logger getLogger() {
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
  public OrderApi getOrderApi() {
    return orderApiProvider.get();
  }

  @Override
  public CartRepository getCartRepository() {
    return dataProvider.get();
  }

  @Override
  public LocationApi getLocationApi() {
    return locationApiProvider.get();
  }

  @Override
  public AuthApi getAuthApi() {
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

  /**
   * No members are injected, so the fragment is left exactly as passed in.
   */
  @Override
  public void inject(MenuItemFragment target) {
  }

  @Override
  public void injectFragment(DrawerAdapter target) {
    injectBaseView(target);
  }

  @Override
  public PromoApi getPromoApi() {
    return promoApiProvider.get();
  }

  /**
   * Uses the same factory call that injectBaseView uses for the drawer adapter.
   */
  @Override
  public ConfigStrings getConfigStrings() {
    return CheckoutPresenterFactory.provideCheckoutPresenter(config);
  }

  @Override
  public PaymentApi getPaymentApi() {
    return paymentApiProvider.get();
  }

  @Override
  public WalletStore getPrefs() {
    return WalletStoreFactory.provideWalletStore(config);
  }

  @Override
  public OrderHistory getGeoProvider() {
    return OrderHistoryFactory.provideOrderHistory(config);
  }

  @Override
  public LocationProvider getSession() {
    return sessionProvider.get();
  }

  @Override
  public ProfileApi getProfileApi() {
    return userProvider.get();
  }

  @Override
  public OrderModel getDatabase() {
    return coreProvider.get();
  }

  @Override
  public UrlConfig getLinkConfig() {
    return CartRepositoryFactory.provideCartRepository(config);
  }

  @Override
  public SyncState getSyncState() {
    return settingsProvider.get();
  }

  @Override
  public CommonServices getCommonServices() {
    return servicesProvider.get();
  }

  @Override
  public void injectActivity(MainActivity target) {
    injectMainActivity(target);
  }

  /**
   * The module is stored for the uncached bindings. initialize receives it as a parameter, so
   * these two steps do not depend on each other.
   */
  private AppComponentImpl(AppModule sdk) {
    this.config = sdk;
    initialize(sdk);
  }

  public static final class Builder {
    private AppModule config;

    private Builder() {
    }

    /**
     * Fails fast with a NullPointerException from checkNotNull. Passing null therefore never falls
     * through to the default module in build().
     */
    public Builder setConfig(AppModule config) {
      this.config = Preconditions.checkNotNull(config);
      return this;
    }

    public AppComponent build() {
      // If no module was supplied, a fresh default AppModule is used, just as create() does.
      if (config == null) {
        this.config = new AppModule();
      }
      return new AppComponentImpl(config);
    }
  }
}
