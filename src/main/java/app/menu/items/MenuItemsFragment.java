/*
 * Lists menu items that match a search query, using the same store presenter and cart button as
 * the category screen. onViewCreated sets up the list and runs a first load, and onResume shows
 * the search field and repeats search with the last accepted query. search reloads only for
 * queries of at least two characters. Each load fetches the store and then its menu, filters it
 * with MenuCategory.searchItems, and passes the result to showItems, which picks the content or
 * empty state and refreshes the cart button.
 */
package app.menu.items;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shop.mobile.client.base.fragment.BaseFragment;
import app.core.analytics.Analytics;
import app.core.util.ContentStateController;
import app.core.util.AnimationUtils;
import app.common.util.CollectionUtils;
import app.catalog.adapter.ProductListAdapter;
import app.store.menu.StoreMenuComponentProvider;
import app.store.menu.controller.StoreMenuPresenter;
import app.menu.api.MenuApi;
import app.menu.cart.CartState;

import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.MenuItem2;
import com.mirotra.customer.R;

import java.util.List;

public class MenuItemsFragment extends BaseFragment {
    public static final String TAG = "MenuItemsFragment";

    private String categoryId;
    private RecyclerView menuItemsList;
    /**
     * Last query of two or more characters, kept so onResume can repeat it.
     */
    private String searchQuery = "";

    private ContentStateController stateController;
    private ProductListAdapter adapter;

    /**
     * Read by onHiddenChanged for the title and by the load failure path for its items.
     */
    private MenuCategory category;
    private Button cartButton;

    public static Fragment newInstance() {
        Fragment frag = new MenuItemsFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.restaurants_f_menu_items);
        args.putBoolean("start_search", true);
        frag.setArguments(args);

        return frag;
    }

    private StoreMenuPresenter getController() {
        // requireActivity throws if the fragment is detached, and the cast throws if the activity
        // is not a StoreMenuComponentProvider.
        return ((StoreMenuComponentProvider) requireActivity()).getPresenter();
    }

    @Override
    protected String getScreenName() {
        return "MenuItemsFragment";
    }

    @Override
    protected void initViews(View view) {
        cartButton = (Button) findView(R.id.menu_cartButton);
        menuItemsList = (RecyclerView) findView(R.id.restaurantMenuItemsList);
        setClickListener(R.id.menu_cartButton, v -> getController().openCart());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // The title comes from category only when the screen is shown again and a category is
            // held.
            if (getActivity() != null && category != null) {
                getActivity().setTitle(category.name);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getController().setSearchVisibility(View.VISIBLE);

        // Repeats the last query, so an empty or one-character query shows the empty state on each
        // resume.
        search(searchQuery);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackScreen("mirotra.customer.menuItem.list");

        stateController = new ContentStateController.ContentStateBuilder()
                .setContentView(view.findViewById(R.id.restaurantMenuItemsList))
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .build();

        Bundle args = getArguments();
        categoryId = args.getString("category_id");
        String categoryName = args.getString("category_name");
        // The title is set twice; the later search string is the one that stays.
        requireActivity().setTitle(categoryName);
        menuItemsList.setHasFixedSize(true);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        menuItemsList.setItemAnimator(animator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        menuItemsList.setLayoutManager(layoutManager);
        adapter = new ProductListAdapter(requireActivity(), getController());
        menuItemsList.setAdapter(adapter);
        requireActivity().setTitle(R.string.search);

        loadMenuItems();
    }

    public void search(String query) {
        // Example: "p" shows the empty state and leaves searchQuery and the adapter's rows as they
        // were, while "pi" is stored and triggers a load.
        if (query.length() >= 2) {
            searchQuery = query;
            loadMenuItems();
        } else {
            stateController.showEmpty();
        }
    }

    /**
     * The filter lambda reads searchQuery when the menu arrives, not when this is called; every
     * call fetches the store and the menu again.
     */
    private void loadMenuItems() {
        getController().loadStore(false)
                .flatMap(s -> {
                    adapter.currency = s.tenant.currency;

                    return MenuApi.getInstance().getMenu(s.storeId)
                            .map(menu -> MenuCategory.searchItems(menu, searchQuery));
                })
                .subscribe(menu -> {
                    if (!isViewAttached()) {
                        return;
                    }

                    updateCartButton(getController().getCartState());
                    showItems(menu);
                    }, e -> {
                    if (!isViewAttached()) {
                        return;
                    }

                    updateCartButton(getController().getCartState());
                    // On failure, the held category's items are shown if there are any; otherwise
                    // null is passed, which showItems turns into the empty state.
                    showItems(category != null && !CollectionUtils.isEmpty(category.items) ? category.items : null);
                });
    }

    private void showItems(List<MenuItem2> items) {
        // The adapter always gets the new list, even when it is null or empty, so old rows are
        // replaced before the state switches.
        adapter.setProducts(items);
        if (CollectionUtils.isEmpty(items)) {
            stateController.showEmpty();
        } else {
            stateController.showContent();
        }
    }

    public void updateCartButton(CartState state) {
        if (!isViewAttached()) {
            return;
        }
        if (state.cartVisible) {
            cartButton.setText(getString(R.string.menu_button_cart_label, state.itemCount));
            if (cartButton.getVisibility() != View.VISIBLE) {
                // After the slide-in, a check 20 ms later shifts the list up by the button's
                // height only when the last adapter row is the last visible one; with 8 rows, that
                // means row 7.
                AnimationUtils.slideIn(cartButton, () -> {
                    new Handler().postDelayed(() -> {
                        LinearLayoutManager ll = (LinearLayoutManager) menuItemsList.getLayoutManager();
                        if (ll == null || menuItemsList.getAdapter() == null || ll.findLastVisibleItemPosition() != menuItemsList.getAdapter().getItemCount() - 1) {
                            return;
                        }
                        menuItemsList.smoothScrollBy(0, cartButton.getMeasuredHeight());
                    }, 20);
                }, R.anim.slide_from_bottom);
            }
        } else {
            // INVISIBLE keeps the button's layout space, unlike GONE in the categories screen.
            cartButton.setVisibility(View.INVISIBLE);
        }
    }
}
