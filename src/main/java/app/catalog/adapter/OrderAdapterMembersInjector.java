/*
 * A dagger MembersInjector that fills OrderAdapter's orderService field with provider.get() each
 * time injectMembers runs.
 */
package app.catalog.adapter;

import app.data.repository.OrderModel;
import dagger.MembersInjector;

public final class OrderAdapterMembersInjector implements MembersInjector<OrderAdapter> {


    private final javax.inject.Provider<OrderModel> provider;

    public OrderAdapterMembersInjector(javax.inject.Provider<OrderModel> provider) {

        this.provider = provider;
    }

    public static MembersInjector<OrderAdapter> create(javax.inject.Provider<OrderModel> provider) {
        return new OrderAdapterMembersInjector(provider);
    }

    /**
     * The provider is asked again on each injection, so its scope decides whether adapters share
     * one OrderModel.
     */
    public void injectMembers(OrderAdapter instance) {
        injectOrderService(instance, provider.get());
    }

    /**
     * Injects the orderService field
     */
    public static void injectOrderService(OrderAdapter instance, OrderModel orderService) {
        instance.orderService = orderService;
    }
}
