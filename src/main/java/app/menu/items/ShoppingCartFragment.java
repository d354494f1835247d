/*
 * Shows the shopping cart inside a parent fragment that implements HasOrderComponent and supplies
 * a ContactSource for navigation and store ids. When the view is created it loads the cart for the
 * host's store and asks the store repository whether notes may be used. It then fills the list
 * through OrderAdapter or shows the empty state. The loaded order is kept in the cart field: the
 * checkout button hands it to the repository, and the event-bus listener compares against it to
 * refresh prices. Clearing the cart, or the adapter becoming empty, switches to the empty state
 * and hides the button bar.
 */
package app.menu.items;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shop.mobile.client.base.fragment.BaseFragment;
import app.core.analytics.Analytics;
import app.core.util.AnimationUtils;
import app.core.util.AppLog;
import app.core.util.ContentStateController;
import app.core.util.IntentUtils;
import app.core.util.EventBus;
import app.data.repository.OrderModel;
import app.order.di.HasOrderComponent;
import app.order.presenter.ContactSource;
import app.catalog.adapter.OrderAdapter;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.R;

public class ShoppingCartFragment extends BaseFragment {

    private static final String TAG = "ShoppingCartFragment";

    /**
     * Package-private so CartFragmentMembersInjector can assign it; it is null until onCreate has
     * run the injection.
     */
    OrderModel cartRepository;

    private RecyclerView orderList;
    private ContentStateController stateLayout;
    private View buttonLayout;
    private Button checkoutButton;

    /**
     * Set from the getCart result before the store check, so the success and error paths of
     * onViewCreated, the bus listener and startCheckout all see the same object; it stays null
     * while loading or when getCart yields no cart.
     */
    private Order2 cart;

    /**
     * Rebinds the list when the order shown comes back from the server with its prices.
     */
    private final EventBus.Listener orderListener = (event, data) -> {
        // Compares by reference: an ORDER_UPDATED carrying a different Order2 instance, even one
        // with the same id, is ignored.
        if (EventBus.ORDER_UPDATED.equals(event) && data == cart && orderList != null && orderList.getAdapter() != null) {
            orderList.getAdapter().notifyDataSetChanged();
        }
    };

    private ContactSource getOrderHost() {
        // Requires a parent fragment that implements HasOrderComponent; with any other parent the
        // cast throws ClassCastException, and with no parent the null result fails on the call.
        return ((HasOrderComponent) getParentFragment()).getContactSource();
    }

    /**
     * The predicate yields true when the store has no tenant or its tenant is enabled. That
     * boolean reaches showCart as its notesEnabled flag.
     */
    private rx.Single<Boolean> isStoreEnabled(String storeId) {
        return Application.getComponent().getStoreRepository().getStore(storeId)
                .map(store -> store.tenant == null || store.tenant.isEnabled());
    }

    public static ShoppingCartFragment newInstance() {

        Bundle bundle = new Bundle();
        // The layout travels in the arguments bundle rather than a constructor, so it is still
        // there when the framework recreates the fragment with its no-argument constructor.
        bundle.putInt("layoutIdArg", R.layout.store_f_shopping_cart);

        ShoppingCartFragment sf = new ShoppingCartFragment();
        sf.setArguments(bundle);
        return sf;
    }

    private void browseStores() {
        getOrderHost().openStores();
    }

    private void showCart(Order2 cart, boolean notesEnabled) {
        // A null cart and a cart with zero items both take the empty branch.
        if (cart != null && cart.getItemsCount() != 0) {
            // The adapter gets whatever order the repository holds under this id rather than the
            // passed object; only the local parameter is replaced, the cart field is not.
            cart = cartRepository.getOrder(cart.id);
            orderList.setLayoutManager(new LinearLayoutManager(getContext()));
            OrderAdapter adapter = new OrderAdapter(getContext(), cart, notesEnabled);
            // When the adapter reports it has become empty, the empty state shows without the
            // button bar.
            adapter.setOnEmptyListener(this::onCartUpdated);
            adapter.setOnItemClickListener(getOrderHost()::onItemClick);
            adapter.setOnNoteClickListener(getOrderHost()::onItemEdit);
            orderList.setAdapter(adapter);
            stateLayout.showContent();
            AnimationUtils.slideIn(buttonLayout, null, R.anim.slide_from_bottom);
        } else {
            stateLayout.showEmpty();
            buttonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(View root) {
        orderList = (RecyclerView) findView(R.id.orderItems);
        buttonLayout = findView(R.id.buttonLayout);
        checkoutButton = (Button) findView(R.id.checkoutButton);
        setClickListener(R.id.cancelButton, v -> clearCart());
        setClickListener(R.id.checkoutButton, v -> startCheckout());
        setClickListener(R.id.empty_button, v -> browseStores());

        ((TextView) findView(R.id.empty_label)).setText(R.string.cart_empty);
        ((ImageView) findView(R.id.empty_icon)).setImageResource(R.drawable.ic_shopping_cart_empty);
        ((Button) findView(R.id.empty_button)).setText(R.string.start_shopping);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, which calls cartRepository.getCart.
        Application.getComponent().inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackScreen("mirotra.customer.cart.list.common");

        // Built before the cart request is subscribed, because a result delivered during subscribe
        // already calls showCart, which uses stateLayout.
        stateLayout = new ContentStateController.ContentStateBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.content_ui))
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        getActivity().setTitle(R.string.shopping_cart);

        final String storeId = getOrderHost().getStoreId();
        final String orderStoreId = getOrderHost().getOrderStoreId();

        cartRepository.getCart(storeId)
                .flatMap(cart -> {
                    this.cart = cart;

                    if (cart != null) {
                        // Notes are judged by the cart's own store when there is a cart, otherwise
                        // by the order store id from the host.
                        return isStoreEnabled(cart.getStoreId());
                    } else {
                        return isStoreEnabled(orderStoreId);
                    }
                })
                .subscribe(
                        notesEnabled -> showCart(cart, notesEnabled),
                        (error) -> {
                            // Without a store to ask about (no cart, no store chosen) the cart
                            // still shows, empty.
                            AppLog.log(TAG, error.getMessage());
                            showCart(cart, false);
                        });

        // The label follows the login state at view creation; startCheckout checks it again on
        // each click.
        checkoutButton.setText(AuthHelper.isLoggedIn() ? R.string.proceed : R.string.sign_in_button);
        EventBus.getInstance().register(orderListener);
    }

    @Override
    public void onDestroyView() {
        // Undoes the register from onViewCreated so the bus stops calling into a fragment whose
        // views are gone.
        EventBus.getInstance().unregister(orderListener);
        super.onDestroyView();
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    public void onCartUpdated() {
        stateLayout.showEmpty();
        buttonLayout.setVisibility(View.GONE);
    }

    /**
     * Clears by the host's store id and shows the empty state without the button bar at once,
     * without waiting for the repository.
     */
    public void clearCart() {
        cartRepository.clearCart(getOrderHost().getStoreId());
        Analytics.trackCartCleared();
        stateLayout.showEmpty();
        buttonLayout.setVisibility(View.GONE);
    }

    public void startCheckout() {
        // Logged out, the button reads "sign in" and opens the sign-in screen.
        if (!AuthHelper.isLoggedIn()) {
            IntentUtils.openAuth(getActivity());
            return;
        }
        // The cart loaded in onViewCreated becomes the repository's current order before the host
        // opens checkout.
        cartRepository.setCurrentOrder(cart);
        getOrderHost().openCheckout();
    }

}
