/*
 * Shows a store's menu as one vertical list of category header rows and item rows, with a
 * horizontal row of chips, one per listed category, that stays in step with the list.
 * onViewCreated loads the store and then its menu, picks which categories to list, and hands them
 * to setupCategories. setupCategories builds the rows, records their spans in categoryPositions,
 * and adds chips whose ids are indices into those spans. Checking a chip scrolls the list to that
 * category's header, and when list scrolling settles, scrollToCurrentCategory checks the chip of
 * the span at the top. The chipListenerEnabled flag, shared by both paths, keeps a chip checked by
 * code from moving the list. The host activity must implement StoreMenuComponentProvider, and the
 * parent fragment must be a MenuHolderFragment.
 */
package app.menu.items;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shop.mobile.client.base.fragment.BaseFragment;
import app.core.analytics.Analytics;
import app.core.error.ErrorMessages;
import app.common.util.DelayedTask;
import app.common.util.CollectionUtils;
import app.core.util.ContentStateController;
import app.core.util.AnimationUtils;
import app.catalog.adapter.MenuAdapter;
import app.store.filter2.NamedSpan;
import app.store.menu.StoreMenuComponentProvider;
import app.store.menu.controller.StoreMenuPresenter;
import app.menu.api.MenuApi;
import app.menu.cart.CartState;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItemsAndCategoriesFragment extends BaseFragment {
    public static final String TAG = "MenuItemsAndCategoriesFragment";

    private MenuAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ContentStateController stateController;
    private Button cartButton;
    private ChipGroup categoryChips;
    private HorizontalScrollView categoryScrollView;
    private RecyclerView menuItemsList;
    private String categoryId;
    private String categoryParentId;

    public static Fragment newInstance() {
        Fragment frag = new MenuItemsAndCategoriesFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.restaurants_f_menu_items_and_categories);
        frag.setArguments(args);

        return frag;
    }

    /**
     * onViewCreated reads both ids: categoryParentId decides which part of the menu is listed, and
     * categoryId decides which chip is checked first and which row the list opens at.
     */
    public static Fragment newInstanceForCategory(String categoryId, String categoryParentId) {
        Fragment frag = new MenuItemsAndCategoriesFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.restaurants_f_menu_items_and_categories);
        args.putString("category_id", categoryId);
        args.putString("category_parent_id", categoryParentId);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Casts the host activity, so this throws if the fragment is detached or the activity does not
     * implement StoreMenuComponentProvider; the same presenter is handed to the adapter and serves
     * the cart button.
     */
    private StoreMenuPresenter getController() {
        return ((StoreMenuComponentProvider) getActivity()).getPresenter();
    }

    @Override
    protected String getScreenName() {
        return "MenuItemsAndCategoriesFragment";
    }

    @Override
    protected void initViews(View view) {
        cartButton = (Button) findView(R.id.menu_cartButton);
        categoryScrollView = (HorizontalScrollView) findView(R.id.category_scroll_view);
        categoryChips = (ChipGroup) findView(R.id.menu_categories_list);
        menuItemsList = (RecyclerView) findView(R.id.restaurant_menu_items_and_categories_list);

        setClickListener(R.id.menu_cartButton, v -> getController().openCart());
        // The menu holder, the parent of this screen, loads the menu again.
        setClickListener(R.id.error_retry, v -> ((MenuHolderFragment) getParentFragment()).retryLoad());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackScreen("mirotra.customer.menuItem.list");

        // The error view is included because the failure path writes its message into error_label
        // and then switches to it.
        stateController = new ContentStateController.ContentStateBuilder()
                .setContentView(view.findViewById(R.id.restaurant_menu_items_and_categories_list))
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .setErrorView(view.findViewById(R.id.error_ui))
                .build();

        Bundle args = getArguments();
        categoryId = args.getString("category_id");
        categoryParentId = args.getString("category_parent_id");

        menuItemsList.setHasFixedSize(true);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        menuItemsList.setItemAnimator(animator);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        menuItemsList.setLayoutManager(layoutManager);
        adapter = new MenuAdapter(getActivity(), getController());
        menuItemsList.setAdapter(adapter);
        // Only scroll state changes trigger the chip sync; onScrolled adds nothing beyond the
        // default.
        menuItemsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // sync the checked chip with the list once scrolling settles
                DelayedTask.debounce(() -> scrollToCurrentCategory(), 50, scrollToken);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Both lists are created empty for each new view, before the load starts, because
        // setupCategories and addCategorySection append to them when the result arrives.
        listItems = new ArrayList<>();
        categoryPositions = new ArrayList<>();

        // Loading stays on screen until setupCategories switches to content or the failure path
        // switches to error.
        stateController.showLoading();
        getController().loadStore(true)
                .flatMap(s -> {
                    // The currency is copied onto the adapter before the menu request, so rows
                    // bound from the result can use it.
                    adapter.currency = s.tenant.currency;
                    return MenuApi.getInstance().getMenu(s.storeId);
                })
                .subscribe(menu -> {
                    // The response can arrive after the view is gone; both handlers then return
                    // without touching any view.
                    if (!isViewAttached()) {
                        return;
                    }

                    // A parent category that is found but has no items of its own is replaced by
                    // its subcategories; in every other case the whole top-level menu is listed.
                    MenuCategory category = MenuCategory.findById(MenuCategory.flatten(menu), categoryParentId);
                    if (category != null && CollectionUtils.isEmpty(category.items)) {
                        menuCategories = category.subcategories;
                        addCategorySection(category);
                    } else {
                        menuCategories = menu;
                    }

                    setupCategories();
                }, e -> {
                    if (!isViewAttached()) {
                        return;
                    }

                    // menuCategories is still null here, so setupCategories adds no rows or chips;
                    // showError must come after it because setupCategories ends by showing
                    // content.
                    setupCategories();
                    ((TextView) view.findViewById(R.id.error_label)).setText(ErrorMessages.fromThrowable(e, this).getMessage());
                    stateController.showError();
                });
    }

    private List<MenuCategory> menuCategories;
    /**
     * One span per listed category, in list order; a chip's id is its index in this list.
     */
    private List<NamedSpan> categoryPositions;

    /**
     * Adapter rows in list order: each is either a category name String used as a header or one of
     * that category's items.
     */
    private List<Object> listItems;

    /**
     * Starts false, so the programmatic check at the end of setupCategories leaves the list at the
     * top unless a category matched categoryId; the chip listener and scrollToCurrentCategory also
     * change it.
     */
    private boolean chipListenerEnabled = false;
    private Integer categoryItemPosition = 0;
    /**
     * Index of the chip that should be checked; the listener checks it again when the group's
     * selection is cleared.
     */
    private Integer selectedChipIndex = 0;

    /**
     * Key passed to DelayedTask.debounce for the scroll-to-chip sync.
     */
    private Object scrollToken = new Object();

    /**
     * Adds a header row holding the category name, then its items, and records their span.
     * Example: with 5 rows already listed and 3 items, the span gets 5, 5 and 9, the header lands
     * at row 5 and the items at rows 6 to 8; the end is exclusive.
     */
    private void addCategorySection(MenuCategory category) {
        if (category.items.size() > 0) {
            categoryPositions.add(new NamedSpan(category.name, listItems.size(), listItems.size(), listItems.size() + category.items.size() + 1));
            listItems.add(category.name);
            listItems.addAll(category.items);
        }
    }

    private NamedSpan currentCategory;

    /**
     * Only categories without subcategories get rows and a chip, and one with no items is skipped.
     * Example: A with 2 items and C with 1 give rows A, a1, a2, C, c1 and chips 0 and 1; if
     * categoryId names C, categoryItemPosition becomes 3 and selectedChipIndex becomes 1.
     */
    private void setupCategories() {
        for (int i = 0; menuCategories != null && i < menuCategories.size(); i++) {
            MenuCategory category = menuCategories.get(i);
            if (CollectionUtils.isEmpty(category.subcategories)) {
                // Read before addCategorySection so both values point at the header row and span
                // this category is about to get.
                if (category.id.equals(categoryId)) {
                    chipListenerEnabled = true;
                    categoryItemPosition = listItems.size();
                    selectedChipIndex = categoryPositions.size();
                }
                if (category.items.size() > 0) {
                    addCategorySection(category);
                }
            }
        }
        // Cart state is applied first, then the finished row list is handed to the adapter.
        updateCartButton(getController().getCartState());
        adapter.setItems(listItems);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // chip ids are the indices into categoryPositions
        for (int i = 0; i < categoryPositions.size(); i++) {
            currentCategory = categoryPositions.get(i);
            Chip chip = (Chip) inflater.inflate(R.layout.category_li, categoryChips, false);
            chip.setText(currentCategory.name);
            chip.setId(i);
            categoryChips.addView(chip);
            // Once its chip is added, each span's startPosition is set to the chip index i;
            // scrollToCurrentCategory compares that value with the first visible row.
            currentCategory.startPosition = i;
        }

        // A change that arrives while chipListenerEnabled is false only re-enables it and leaves
        // the list where it is. A cleared selection passes selectedChipIndex back to
        // categoryChips.check.
        categoryChips.setOnCheckedChangeListener((group, checkedId) -> {
            if (!chipListenerEnabled || checkedId == View.NO_ID) {
                chipListenerEnabled = true;
                if (checkedId == View.NO_ID) categoryChips.check(selectedChipIndex);
                return;
            }

            selectedChipIndex = checkedId;

            // The listed category's header row is scrolled to the top with offset 0.
            if (categoryPositions.get(checkedId) != null) {
                categoryItemPosition = categoryPositions.get(checkedId).position;
                layoutManager.scrollToPositionWithOffset(categoryItemPosition, 0);
            }
        });
        // This runs the listener above: if a category matched in the loop, the list jumps to it;
        // otherwise the listener only sets chipListenerEnabled and the list stays at the top.
        categoryChips.check(selectedChipIndex);
        scrollChipIntoView(selectedChipIndex);

        stateController.showContent();
    }

    /**
     * Picks the first span that holds the position from layoutManager.findFirstVisibleItemPosition() and makes its chip
     * current. chipListenerEnabled becomes false when that chip is not the checked one, so the
     * listener leaves the list in place.
     */
    private void scrollToCurrentCategory() {
        // findFirstVisibleItemPosition returns -1 when no row is shown; the test below then skips
        // every span, so nothing is checked.
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        for (int i = 0; i < categoryPositions.size(); i++) {
            NamedSpan current = categoryPositions.get(i);
            if (current.startPosition > firstItem || current.endPosition <= firstItem) {
                continue;
            }

            chipListenerEnabled = categoryChips.getCheckedChipId() == i;
            selectedChipIndex = i;
            categoryChips.check(i);
            scrollChipIntoView(i);
            break;
        }
    }

    /**
     * Chip ids are span indices, so the chip is looked up by id, and an id with no chip does
     * nothing. The chip's left edge is in its parent's coordinates: a chip at 340 gives
     * scrollTo(240, 0), and one at 60 gives -40, which HorizontalScrollView clamps to 0.
     */
    private void scrollChipIntoView(Integer position) {
        Chip chip = categoryChips.findViewById(position);
        if (chip != null) {
            Rect visibleArea = new Rect();
            Rect chipArea = new Rect();
            categoryScrollView.getDrawingRect(visibleArea);
            chip.getHitRect(chipArea);
            categoryScrollView.scrollTo(chipArea.left - 100, 0);
        }
    }

    /**
     * Sets the count on the cart button and slides it in only if it is not already visible. 20 ms
     * after the slide-in, the list scrolls by the button's height, but only when ll.findLastVisibleItemPosition() equals
     * the last adapter position. An empty cart hides the button with GONE.
     */
    public void updateCartButton(CartState state) {
        if (!isViewAttached()) {
            return;
        }
        if (state.cartVisible) {
            cartButton.setText(getString(R.string.menu_button_cart_label, state.itemCount));
            if (cartButton.getVisibility() != View.VISIBLE) {
                AnimationUtils.slideIn(cartButton, () -> {
                    new Handler().postDelayed(() -> {
                        LinearLayoutManager ll = (LinearLayoutManager) menuItemsList.getLayoutManager();
                        // Nothing scrolls if the list has no layout manager or adapter. With 12
                        // rows, the shift happens only when row 11 is the last one visible.
                        if (ll == null || menuItemsList.getAdapter() == null || ll.findLastVisibleItemPosition() != menuItemsList.getAdapter().getItemCount() - 1) {
                            return;
                        }
                        menuItemsList.smoothScrollBy(0, cartButton.getMeasuredHeight());
                    }, 20);
                }, R.anim.slide_from_bottom);
            }
        } else {
            cartButton.setVisibility(View.GONE);
        }
    }
}
