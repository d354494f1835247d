/*
 * Immutable value for the menu's cart buttons; the one-argument constructor means an item count of
 * zero.
 */
package app.menu.cart;

/**
 * What the cart buttons of the menu show: whether the cart can be opened and how many items it
 * holds.
 */
public class CartState {
    public final boolean cartVisible;
    public final int itemCount;

    public CartState(boolean cartVisible, int itemCount) {
        this.cartVisible = cartVisible;
        this.itemCount = itemCount;
    }

    public CartState(boolean cartVisible) {
        this(cartVisible, 0);
    }
}
