package app.catalog.adapter;

import app.data.repository.OrderModel;
import d.a_2;

/**
 * Assigns OrderAdapter.orderService from the value returned by provider.get().
 */
public final class OrderAdapterMembersInjector implements a_2<OrderAdapter> {


    private final e.a.a_2<OrderModel> provider;

    public OrderAdapterMembersInjector(e.a.a_2<OrderModel> provider) {

        this.provider = provider;
    }

    public static a_2<OrderAdapter> create(e.a.a_2<OrderModel> provider) {
        return new OrderAdapterMembersInjector(provider);
    }

    public void injectMembers(OrderAdapter instance) {
        injectOrderService(instance, provider.get());
    }

    /**
     * Casts to OrderAdapter, so any other type throws ClassCastException.
     */
    public void c(Object instance) {
        injectMembers((OrderAdapter) instance);
    }

    /**
     * Injects the orderService field
     */
    public static void injectOrderService(OrderAdapter instance, OrderModel orderService) {
        instance.orderService = orderService;
    }
}
