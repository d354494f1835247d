/*
 * Supplies a ShoppingCartFragment with its OrderModel: injectMembers takes one instance from the
 * provider on each call and stores it through injectCartRepository.
 */
package app.menu.items;

import app.data.repository.OrderModel;

import dagger.MembersInjector;

public final class CartFragmentMembersInjector implements MembersInjector<ShoppingCartFragment> {
    private final javax.inject.Provider<OrderModel> cartRepositoryProvider;

    public CartFragmentMembersInjector(javax.inject.Provider<OrderModel> cartRepositoryProvider) {
        this.cartRepositoryProvider = cartRepositoryProvider;
    }

    public static MembersInjector<ShoppingCartFragment> create(javax.inject.Provider<OrderModel> cartRepositoryProvider) {
        return new CartFragmentMembersInjector(cartRepositoryProvider);
    }

    public void injectMembers(ShoppingCartFragment fragment) {
        injectCartRepository(fragment, cartRepositoryProvider.get());
    }

    /**
     * Writes the field directly, which works only because this injector shares the fragment's
     * package and cartRepository is package-private.
     */
    public static void injectCartRepository(ShoppingCartFragment instance, OrderModel cartRepository) {
        instance.cartRepository = cartRepository;
    }
}
