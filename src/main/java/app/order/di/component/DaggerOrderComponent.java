/*
 * Builds the order component by hand. The builder requires both an order module and an app
 * component, and every ContactSource request is answered by asking the module again through the
 * provide factory. Nothing is cached, so injectOrderTarget and getContactSource each get a new
 * source from createContactSource. The app component is checked but not kept, and injecting an
 * activity sets nothing.
 */
package app.order.di.component;

import app.order.details.OrderHolderFragment;
import app.order.details.OrderHolderFragmentMembersInjector;
import app.order.di.module.OrderModule;
import app.order.di.module.OrderModuleProvideFactory;
import app.order.presenter.ContactSource;

import com.mirotra.customer.core.common.application.component.AppComponent;
import com.mirotra.customer.core.order.activities.OrderActivity;

import dagger.internal.Preconditions;

public final class DaggerOrderComponent implements OrderComponent {
  private final OrderModule orderModule;

  private DaggerOrderComponent(OrderModule orderModuleParam, AppComponent appComponentParam) {
    this.orderModule = orderModuleParam;
  }

  public static OrderComponentBuilder builder() {
    return new OrderComponentBuilder();
  }

  private OrderHolderFragment injectWithSource(OrderHolderFragment instance) {
    OrderHolderFragmentMembersInjector.injectPresenter(instance, OrderModuleProvideFactory.provideContactSource(orderModule));
    return instance;
  }

  @Override
  public void injectOrderTarget(OrderHolderFragment target) {
    injectWithSource(target);
  }

  @Override
  public void injectActivity(OrderActivity activity) {
  }

  @Override
  public ContactSource getContactSource() {
    return OrderModuleProvideFactory.provideContactSource(orderModule);
  }

  public static final class OrderComponentBuilder {
    private OrderModule orderModule;

    private AppComponent appComponent;

    private OrderComponentBuilder() {
    }

    /**
     * build throws if either setter was skipped; each setter throws at once on null.
     */
    public OrderComponent build() {
      Preconditions.checkBuilderRequirement(orderModule, OrderModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerOrderComponent(orderModule, appComponent);
    }

    public OrderComponentBuilder setOrderModule(OrderModule orderModule) {
      this.orderModule = Preconditions.checkNotNull(orderModule);
      return this;
    }

    public OrderComponentBuilder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
