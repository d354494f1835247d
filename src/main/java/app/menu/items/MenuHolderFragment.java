/*
 * Hosts one store's menu screen. It injects a presenter scoped to the store id from its arguments,
 * loads the store details through that presenter, and places either a categories screen or a
 * combined items-and-categories screen as the root of one child container, depending on the
 * store's layout. The presenter calls back through the listener methods to set the toolbar title,
 * redraw the cart badge, open the item, measure and modifier screens, and report menu changes. The
 * search and cart views are found or inflated in updateCartButton, so that method must run before
 * anything that touches searchView. The menu snapshot is saved as JSON under "menu_state" and
 * restored in onViewCreated before the first load.
 */
package app.menu.items;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.fragment.HolderFragment;
import app.common.util.CollectionUtils;
import app.common.util.DelayedTask;
import app.core.dialog.DateDialogFactory;
import app.core.error.ErrorMessages;
import app.core.model.Currency2;
import app.core.model.NavDrawerItem;
import app.core.util.AppLog;
import app.core.util.ContentStateController;
import app.core.util.IntentUtils;
import app.core.util.NotificationCenter;
import app.core.util.ResourceUtils;
import app.core.util.StoreFormatter;
import app.data.repository.OrderModel;
import app.menu.api.MenuApi;
import app.menu.api.MenuState;
import app.store.cart.CartItem;
import app.menu.cart.CartState;
import app.menu.model.ItemPriceOption;
import app.store.menu.StoreMenuComponentProvider;
import app.store.menu.controller.StoreMenuPresenter;
import app.store.menu.di.StoreMenuComponent;
import app.store.menu.view.MenuActionListener;
import app.store.menu.module.StoreMenuModule;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.component.AppComponent;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.MenuItem2;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.mirotra.customer.R;

import java.math.BigDecimal;

import javax.inject.Inject;

public class MenuHolderFragment extends HolderFragment implements StoreMenuComponentProvider, MenuActionListener,
        ModifiersFragment.ModifierChoiceListener {

    /**
     * Both injected fields are package-private so that MenuHolderFragmentMembersInjector can
     * assign them. StoreMenuComponent fills them in onCreate, before any view callback uses
     * menuController.
     */
    @Inject
    StoreMenuPresenter menuController;
    @Inject
    OrderModel menuRepository;

    private Toolbar toolbar;
    /**
     * cartButton and searchView stay null until updateCartButton finds them in the toolbar or
     * inflates them.
     */
    private View cartButton;
    private SearchView searchView;
    TextView errorLabel;
    private ContentStateController stateLayout;

    /**
     * Passed as the key to every DelayedTask.debounce call from the query listener, so all search
     * tasks share this one object.
     */
    private Object searchToken = new Object();
    private static final String TAG = "MenuHolderFragment";

    /**
     * Set by onMenuChanged while the fragment is not resumed. onResume clears it and then reloads
     * once.
     */
    private boolean refreshPending;
    /**
     * True from the moment the search field gains focus until the search view closes.
     * refreshCurrentFragment uses it to choose which back-stack entry to return to.
     */
    private boolean searchActive = false;

    /**
     * Collapses the categories fragment and returns true only if it was visible, so a back press
     * is consumed only then. With resetMenuSnapshot it does nothing while the presenter has no
     * menu name, and otherwise syncs the menu name before collapsing.
     */
    private boolean popMenuFragment(boolean resetMenuSnapshot) {
        if (resetMenuSnapshot && getPresenter().getMenuName() == null) {
            return false;
        }

        CategoriesFragment categoriesFragment = (CategoriesFragment) findFragmentByTag(NavDrawerItem.MENU.tag);
        if (categoriesFragment != null && categoriesFragment.isVisible()) {
            if (resetMenuSnapshot) {
                getPresenter().syncMenuName();
            }
            categoriesFragment.setExpanded(false);
            return true;
        }
        return false;
    }

    /**
     * The layout id is stored under "layoutIdArg" for the base holder. The store id is stored
     * under "store_id", and injectComponent reads it back in onCreate.
     */
    public static MenuHolderFragment newInstance(final String storeId) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.base_f_fragments_holder);
        args.putString("store_id", storeId);

        final MenuHolderFragment fragment = new MenuHolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A missing or empty store id reaches StoreMenuModule as null. For example, both an absent
     * "store_id" and "" produce null.
     */
    private void injectComponent(AppComponent appComponent) {
        String storeId = null;
        Bundle args = getArguments();
        if (args != null) {
            storeId = args.getString("store_id");
        }

        StoreMenuComponent
            .builder()
            .appComponent(appComponent)
            .storeMenuModule(new StoreMenuModule(this, !TextUtils.isEmpty(storeId) ? storeId : null))
            .build()
            .inject(this);
    }

    /**
     * Shows the loading view, then subscribes through addSubscription. On success,
     * applyMenuLoadResult picks the root screen. On failure, the error view shows the message that
     * ErrorMessages builds from the throwable.
     */
    private void reloadMenu() {
        stateLayout.showLoading();

        addSubscription(menuController.loadStore(false).subscribe(
                storeDetails -> applyMenuLoadResult(storeDetails),
                error -> {
                    // A result can arrive after the view is destroyed. Returning here keeps the
                    // error branch away from stateLayout and errorLabel of a layout that is gone.
                    if (getView() == null) {
                        return;
                    }
                    AppLog.logException(error);
                    stateLayout.showError();
                    errorLabel.setText(ErrorMessages.fromThrowable(error, this).getMessage());
                })
        );
    }

    /**
     * The child back stack is cleared first, so the new root replaces everything pushed above the
     * old one. commitNowAllowingStateLoss applies the change at once and does not throw if the
     * state was already saved. The drawer indicator is refreshed afterwards because the stack
     * depth changed.
     */
    private void showCategoriesFragment() {
        Fragment categoriesFragment = CategoriesFragment.newInstance();

        FragmentManager fm = getChildFragmentManager();
        clearChildBackStack();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentHolder, categoriesFragment, NavDrawerItem.MENU.tag);
        ft.commitNowAllowingStateLoss();
        getDrawerActivity().updateDrawerIndicator();
    }

    /**
     * Uses the same tag as the categories root, so lookups by NavDrawerItem.MENU.tag find
     * whichever root is installed. Otherwise it follows the same clear, replace and commit steps.
     */
    private void showItemsAndCategoriesFragment() {
        Fragment fragment = MenuItemsAndCategoriesFragment.newInstance();

        FragmentManager fm = getChildFragmentManager();
        clearChildBackStack();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentHolder, fragment, NavDrawerItem.MENU.tag);
        ft.commitNowAllowingStateLoss();
        getDrawerActivity().updateDrawerIndicator();
    }

    private void applyMenuLoadResult(StoreDetails storeDetails) {
        stateLayout.showContent();
        // A store with future menus lets the title open the menu date choice.
        if (Boolean.TRUE.equals(storeDetails.showFutureMenu)) {
            menuController.showTitleWithAction(storeDetails.name, menuController::showFutureDateDialog);
        } else {
            menuController.showTitle(storeDetails.name);
        }
        // The store's layout flag alone decides which of the two root screens is shown.
        if(storeDetails.isItemsAndCategoriesLayout()) {
            showItemsAndCategoriesFragment();
        } else {
            showCategoriesFragment();
        }
    }

    @Override
    public void resetMenuFragment() {
        clearChildBackStack();
        if (getCurrentChildFragment() instanceof CategoriesFragment) {
            ((CategoriesFragment) getCurrentChildFragment()).setExpanded(false);
        }
    }

    @Override
    public void refreshCurrentFragment() {
        FragmentManager fragManager = getChildFragmentManager();
        Fragment f = getCurrentChildFragment();
        if (f instanceof MenuItemsAndCategoriesFragment) {
            MenuItemsAndCategoriesFragment frag = (MenuItemsAndCategoriesFragment) f;
            frag.updateCartButton(menuController.getCartState());
        } else if (searchActive) {
            f = fragManager.findFragmentByTag("MenuItemsFragment");
            if (f != null) {
                MenuItemsFragment frag = (MenuItemsFragment) f;
                fragManager.popBackStack("MenuItemsFragment", 0);
                frag.updateCartButton(menuController.getCartState());
            }
        } else {
            f = fragManager.findFragmentByTag("MenuItemsAndCategoriesFragment");
            if (f != null) {
                MenuItemsAndCategoriesFragment frag = (MenuItemsAndCategoriesFragment) f;
                fragManager.popBackStack("MenuItemsAndCategoriesFragment", 0);
                frag.updateCartButton(menuController.getCartState());
            }
        }

        getDrawerActivity().updateDrawerIndicator();
    }

    @Override
    public void openMeasure(final CartItem cartItem, Currency2 currency) {
        MenuItemMeasureFragment fragment = MenuItemMeasureFragment.newInstance(cartItem, cartItem.amount, currency);
        showOverlay(fragment);
    }

    @Override
    public void openCart(String storeId) {
        // The presenter passes the store id; the cart screen opens on the latest draft order.
        IntentUtils.handleNavItem(getActivity(), NavDrawerItem.CART);
    }

    @Override
    public void setSearchVisibility(int visibility) {
        searchView.setVisibility(visibility);
    }

    @Override
    public void setToolbarTitleAndAction(String title, rx.functions.Action0 action) {
        toolbar.setTitle(title);
        toolbar.setSubtitle(R.string.about_us);
        toolbar.setOnClickListener(v -> action.call());
    }

    @Override
    public NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance();
    }

    @Override
    public StoreMenuPresenter getPresenter() {
        return menuController;
    }

    @Override
    protected void initViews(View view) {
        toolbar = (Toolbar) findView(R.id.app_toolbar);
        errorLabel = (TextView) findView(R.id.error_label);

        setClickListener(R.id.try_again_button, v -> {
            retryLoad();
        });
    }

    public void retryLoad() {
        reloadMenu();
    }

    /**
     * When searchView.isIconified() is false, back clears the query, iconifies the search view and is
     * consumed. Otherwise it falls through to collapsing the categories.
     */
    @Override
    public boolean handleBackPressed() {
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            return true;
        }

        // Passes true, so a back press collapses the categories only when the presenter has a menu
        // name, and syncs that name first.
        return popMenuFragment(true);
    }

    @Override
    public void onMenuChanged() {
        // reload right away when visible, otherwise on the next resume
        if (isResumed()) {
            reloadMenu();
        } else {
            refreshPending = true;
        }
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    /**
     * The dialog starts on the menu date MenuApi holds for storeId.
     */
    @Override
    public void showFutureDateDialog(String storeId) {
        DateDialogFactory dialogFactory = DateDialogFactory.newInstance(MenuApi.getInstance().getOrderDate(storeId), getString(R.string.future_menu_date_label));
        showInContainer(dialogFactory, R.id.dialogContainer, R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    /**
     * cartItem.weightable is unboxed here, so it must not be null. Only items sold by weight get
     * a quantity description with a unit; all others pass null. The measure and order item id are
     * not used here.
     */
    @Override
    public void onModifiersChosen(CartItem cartItem, BigDecimal quantity, ItemPriceOption option, String measure, String orderItemId) {
        String quantityDescription = cartItem.weightable.booleanValue() ? StoreFormatter.formatQuantityWithUnit(getContext(), quantity, cartItem.uom) : null;
        menuController.addItem(cartItem, quantity, option, quantityDescription);
    }

    @Override
    public void setPlainToolbarTitle(String title) {
        toolbar.setTitle(title);
        toolbar.setSubtitle("");
        toolbar.setOnClickListener(null);
    }

    @Override
    public void shareText(final String subject, final String text) {
        IntentUtils.shareText(getActivity(), subject, text);
    }

    @Override
    public void onItemCountChanged(Integer count) {
        Fragment fragment = findFragmentByTag("MenuItemFragment");
        if (fragment instanceof MenuItemFragment && fragment.isVisible()) {
            MenuItemFragment menuItemFragment = (MenuItemFragment) fragment;
            menuItemFragment.updateItemCount(count);
        }
    }

    @Override
    public void openMeasure(final CartItem cartItem, final BigDecimal selectedCount, Currency2 currency) {
        MenuItemMeasureFragment fragment = MenuItemMeasureFragment.newInstance(cartItem, selectedCount, currency);
        showOverlay(fragment);
    }

    @Override
    public void updateCartButton(CartState cartState) {
        // Without a context the fragment is detached and nothing can be inflated, so the call is
        // logged and dropped.
        if (getContext() == null) {
            AppLog.logWarning(TAG, "Context is null for order button drawing");
            return;
        }

        LinearLayout layout = toolbar.findViewById(R.id.toolbarArea);
        cartButton = toolbar.findViewById(R.id.toolbar_cartButton);
        searchView = toolbar.findViewById(R.id.searchView);
        // If either view is missing, toolbarArea is emptied and pinned to the top right. Then the
        // search view and the cart button are inflated into it, in that order, and both fields are
        // looked up again.
        if (cartButton == null || searchView == null) {
            layout.removeAllViews();

            Toolbar.LayoutParams params = (Toolbar.LayoutParams) layout.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            layout.setLayoutParams(params);

            LayoutInflater.from(getContext()).inflate(R.layout.store_v_search_button, layout, true);
            searchView = toolbar.findViewById(R.id.searchView);
            LayoutInflater.from(getContext()).inflate(R.layout.store_v_cart_button, layout, true);
            cartButton = toolbar.findViewById(R.id.toolbar_cartButton);
        }
        cartButton.setVisibility(cartState.cartVisible ? View.VISIBLE : View.GONE);
        // Gaining focus enters search mode. It removes the subtitle and the title click action,
        // then adds MenuItemsFragment under a tag that refreshCurrentFragment later looks up.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                searchActive = true;
                toolbar.setSubtitle("");
                toolbar.setOnClickListener(null);

                addFragmentWithTag(MenuItemsFragment.newInstance(), "MenuItemsFragment");
            }
        });
        // Closing leaves search mode and reloads the store. applyMenuLoadResult then replaces the
        // root and clears the search screen from the stack, and the order summary is refreshed.
        // The error path mirrors reloadMenu. Returning false leaves SearchView's default close
        // handling in place.
        searchView.setOnCloseListener(() -> {
            searchActive = false;
            addSubscription(menuController.loadStore(false).subscribe(
                    storeDetails -> {
                        applyMenuLoadResult(storeDetails);
                        menuController.updateOrderSummary();
                    },
                    error -> {
                        if (getView() == null) {
                            return;
                        }
                        AppLog.logException(error);
                        stateLayout.showError();
                        errorLabel.setText(ErrorMessages.fromThrowable(error, this).getMessage());
                    })
            );
            return false;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting is not handled here. Results come only from text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // search only after typing pauses
                DelayedTask.debounce(() -> {
                        Fragment f = getCurrentChildFragment();
                        if (f instanceof MenuItemsFragment) {
                            MenuItemsFragment frag = (MenuItemsFragment) f;
                            frag.search(query);
                        }
                    },
                    700,
                    searchToken);

                return false;
            }
        });

        // The badge is touched only while the cart button is visible.
        if (cartButton.getVisibility() == View.VISIBLE) {
            TextView quantityView = toolbar.findViewById(R.id.toolbar_cartQuantity);
            String currentText = quantityView.getText().toString();
            // A count of 0 shows as empty text. Nothing animates when the text is unchanged, for
            // example 3 to 3. Going to empty hides the badge with alpha 0. Going from empty to a
            // count, such as "" to "2", pops it in from scale 0 over 300 with an overshoot, and
            // also restores alpha 1. A change between counts, such as 2 to 3, springs the view's Y
            // toward 0, starting with velocity -8.
            String newText = cartState.itemCount > 0 ? String.valueOf(cartState.itemCount) : "";
            if (!currentText.equals(newText)) {
                quantityView.setText(newText);

                if (newText.isEmpty()) {
                    quantityView.setAlpha(0f);
                } else if (currentText.isEmpty()) {
                    quantityView.setScaleX(0f);
                    quantityView.setScaleY(0f);
                    ViewPropertyAnimatorCompat update = ViewCompat.animate(quantityView);
                    update.scaleX(1f);
                    update.scaleY(1f);
                    update.alpha(1f);
                    update.setDuration(300);
                    update.setInterpolator(new OvershootInterpolator());
                    update.start();
                } else {
                    SpringAnimation animX = new SpringAnimation(quantityView, DynamicAnimation.Y, 0f);
                    animX.setStartVelocity(-8f);
                    animX.getSpring().setStiffness(200f);
                    animX.start();
                }
            }
        }

        // The click goes through the presenter, not straight to openCart.
        cartButton.setOnClickListener(buttonView -> menuController.openCart());

        // When search results are on screen, that fragment draws its own cart button and gets the
        // same state.
        Fragment frg = getCurrentChildFragment();
        if (frg instanceof MenuItemsFragment) {
            MenuItemsFragment mif = (MenuItemsFragment) frg;
            mif.updateCartButton(menuController.getCartState());
        }
    }

    /**
     * Categories with subcategories collapse the categories view without syncing the menu name.
     * Leaf categories push an items screen for that category.
     */
    @Override
    public void onCategorySelected(MenuCategory category) {
        if (!CollectionUtils.isEmpty(category.subcategories)) {
            popMenuFragment(false);
        } else {
            toolbar.setSubtitle("");
            toolbar.setOnClickListener(null);

            // A leaf category pushes its items screen under the back-stack name
            // "MenuItemsAndCategoriesFragment", which refreshCurrentFragment pops back to.
            Fragment fragment = MenuItemsAndCategoriesFragment.newInstanceForCategory(category.id, category.parentId);
            addFragmentToBackStack(fragment, "MenuItemsAndCategoriesFragment");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent appComponent = Application.getComponent();
        injectComponent(appComponent);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getChildFragmentManager().getFragments() != null)
            AppLog.log("child fragments " + getChildFragmentManager().getFragments().size());

        menuController.updateOrderSummary();
        if (refreshPending) {
            refreshPending = false;
            reloadMenu();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("menu_state", JsonUtils.getGson().toJson(menuController.getStoreSnapshot()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            String json = savedInstanceState.getString("menu_state");
            MenuState menuState = JsonUtils.getGson().fromJson(json, MenuState.class);
            if (menuState != null) {
                menuController.restoreState(menuState);
            }
        }

        // reloadMenu and both error paths use stateLayout, so it must be built before the load at
        // the end of this method.
        stateLayout = new ContentStateController.ContentStateBuilder()
                .setLoadingView(view.findViewById(R.id.holder_loadingUi))
                .setContentView(view.findViewById(R.id.fragmentHolder))
                .setErrorView(view.findViewById(R.id.holder_errorUi))
                .setCheckoutLoadingView(view.findViewById(R.id.order_checkoutLoadingUi))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        getDrawerActivity().setToolbar(toolbar);
        getActivity().setTitle(ResourceUtils.resolveString(getContext(), R.attr.yp_app_name));

        reloadMenu();
        menuController.updateOrderSummary();
    }

    @Override
    public void openModifiers(MenuItem2 menuItem, BigDecimal quantity, Currency2 currency) {
        addFragmentToBackStack(ModifiersFragment.newInstance(JsonUtils.getGson().toJson(menuItem), currency, quantity), "ModifiersFragment");
    }

    @Override
    public void openMenuItem(MenuItem2 item, StoreDetails storeDetails) {
        MenuItemFragment menuItemFragment = MenuItemFragment.newInstance(JsonUtils.getGson().toJson(item), storeDetails);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(menuItemFragment, "MenuItemFragment");
        ft.commit();
    }
}
