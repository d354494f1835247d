/*
 * Dagger members injector that fills OrderHolderFragment's package-private presenter field.
 * injectMembers calls provider.get() for each instance, and the static injectPresenter assigns a
 * given value directly.
 */
package app.order.details;

import app.order.presenter.ContactSource;

import dagger.MembersInjector;

public final class OrderHolderFragmentMembersInjector implements MembersInjector<OrderHolderFragment> {
    private final javax.inject.Provider<ContactSource> provider;

    public OrderHolderFragmentMembersInjector(javax.inject.Provider<ContactSource> provider) {
        this.provider = provider;
    }

    public static MembersInjector<OrderHolderFragment> create(javax.inject.Provider<ContactSource> provider) {
        return new OrderHolderFragmentMembersInjector(provider);
    }

    public void injectMembers(OrderHolderFragment instance) {
        // Whether this returns a new or a shared presenter depends on the provider's scope.
        injectPresenter(instance, this.provider.get());
    }

    public static void injectPresenter(OrderHolderFragment instance, ContactSource presenter) {
        instance.presenter = presenter;
    }
}
