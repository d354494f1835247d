package app.order.details;

import app.order.presenter.ContactSource;

import d.a_2;

/**
 * Sets OrderHolderFragment.presenter from the provider, taking a fresh provider.get() on each
 * injectMembers call. It must stay in app.order.details because the field is package-private.
 */
public final class OrderHolderFragmentMembersInjector implements a_2<OrderHolderFragment> {
    private final e.a.a_2<ContactSource> provider;

    public OrderHolderFragmentMembersInjector(e.a.a_2<ContactSource> provider) {
        this.provider = provider;
    }

    public static a_2<OrderHolderFragment> create(e.a.a_2<ContactSource> provider) {
        return new OrderHolderFragmentMembersInjector(provider);
    }

    public void injectMembers(OrderHolderFragment instance) {
        injectPresenter(instance, this.provider.get());
    }

    public void c(Object instance) {
        injectMembers((OrderHolderFragment) instance);
    }

    public static void injectPresenter(OrderHolderFragment instance, ContactSource presenter) {
        instance.presenter = presenter;
    }
}
