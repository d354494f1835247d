package app.menu.items;

import app.data.repository.OrderModel;

import d.a_2;

/**
 * Assigns the package-private cartRepository field directly, so that field must stay non-private
 * and in this package.
 */
public final class CartFragmentMembersInjector implements a_2<ShoppingCartFragment> {
    private final e.a.a_2<OrderModel> cartRepositoryProvider;

    public CartFragmentMembersInjector(e.a.a_2<OrderModel> cartRepositoryProvider) {
        this.cartRepositoryProvider = cartRepositoryProvider;
    }

    public static a_2<ShoppingCartFragment> create(e.a.a_2<OrderModel> cartRepositoryProvider) {
        return new CartFragmentMembersInjector(cartRepositoryProvider);
    }

    public void injectMembers(ShoppingCartFragment fragment) {
        injectCartRepository(fragment, cartRepositoryProvider.get());
    }

    /**
     * Writes the value straight to the field with no null check.
     */
    public static void injectCartRepository(ShoppingCartFragment instance, OrderModel cartRepository) {
        instance.cartRepository = cartRepository;
    }

    public void c(Object instance) {
        injectMembers((ShoppingCartFragment) instance);
    }
}
