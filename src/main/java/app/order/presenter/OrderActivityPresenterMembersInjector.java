/*
 * Dagger members injector that fills OrderActivityPresenter's orderService field after the
 * presenter has been built. The constructor and create only keep the provider. Each injectMembers
 * call asks that provider for an OrderModel and passes it to the static injectOrderService, which
 * generated component code may also call directly.
 */
package app.order.presenter;

import app.data.repository.OrderModel;

import dagger.MembersInjector;

/**
 * Assigns OrderActivityPresenter.orderService from the value returned by provider.get().
 */
public final class OrderActivityPresenterMembersInjector implements MembersInjector<OrderActivityPresenter> {

    private final javax.inject.Provider<OrderModel> provider;

    public OrderActivityPresenterMembersInjector(javax.inject.Provider<OrderModel> provider) {
        this.provider = provider;
    }

    public static MembersInjector<OrderActivityPresenter> create(javax.inject.Provider<OrderModel> provider) {
        return new OrderActivityPresenterMembersInjector(provider);
    }

    @Override
    public void injectMembers(OrderActivityPresenter instance) {
        // provider.get() runs on every injection, so whether presenters share one OrderModel
        // depends on how the provider is scoped.
        injectOrderService(instance, provider.get());
    }

    public static void injectOrderService(OrderActivityPresenter instance, OrderModel orderService) {
        instance.orderService = orderService;
    }
}
